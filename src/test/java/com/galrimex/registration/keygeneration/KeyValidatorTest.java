/*
 * Checks KeyValidator through its main method's printout and through isValid on inputs of the
 * wrong shape or with one group changed.
 */
package com.galrimex.registration.keygeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class KeyValidatorTest {

	@Test
	public void mainPrintsThatItsExampleIsValid() {
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			KeyValidator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("true", printed.toString().trim());
	}

	@Test
	public void rejectsNullWrongShapesAndWrongGroupSums() {
		// Modulus 1, the one the example code passes under, so each false below comes from the
		// input alone.
		KeyValidator validator = new KeyValidator(1);
		assertFalse(validator.isValid(null));
		assertFalse(validator.isValid(""));
		// Three groups, and a last group of five letters, are both refused.
		assertFalse(validator.isValid("LWEQ-TLIP-RFLU"));
		assertFalse(validator.isValid("LWEQ-TLIP-RFLU-ROVBA"));
		// The example with one group's sum moved off the remainder.
		assertFalse(validator.isValid("LWEQ-TLIP-RFLU-ROVC"));
	}
}
