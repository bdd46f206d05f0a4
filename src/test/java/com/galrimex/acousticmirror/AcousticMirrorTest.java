/*
 * Runs the whole program through AcousticMirror.main with a licence file written beforehand, and
 * checks from the outside what the gate decided: whether the main window with its Power button
 * shows, whether the saved start count grows by one, and whether the held note comes back in the
 * playback file. Each test begins with the held note captured and with no playback or settings
 * file. Afterwards windows are only hidden, as the program itself stays running for the rest of
 * the test run.
 */
package com.galrimex.acousticmirror;

import static com.galrimex.acousticmirror.TestSupport.button;
import static com.galrimex.acousticmirror.TestSupport.capture;
import static com.galrimex.acousticmirror.TestSupport.waitFor;
import static com.galrimex.acousticmirror.TestSupport.windowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrimex.registration.RegistrationConfiguration;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 1: the program's start through the licence gate, with a trial licence file.
 */
public class AcousticMirrorTest {

	@Before
	public void clean() throws Exception {
		capture(true);
		Files.deleteIfExists(TestSupport.PLAYBACK);
		Files.deleteIfExists(Paths.get("configuration"));
	}

	@After
	public void hide() throws Exception {
		TestSupport.hideWindows();
	}

	/**
	 * Writes a fresh licence file with only the start count set, every other field left as a new
	 * RegistrationConfiguration has it.
	 */
	private static void writeStarts(int numStarts) throws Exception {
		RegistrationConfiguration regConfig = new RegistrationConfiguration();
		regConfig.setNumStarts(numStarts);
		TestSupport.write("regconf", regConfig);
	}

	private static int savedStarts() throws Exception {
		return ((RegistrationConfiguration) TestSupport.read("regconf")).getNumStarts();
	}

	@Test
	public void trialStartUnderFifteenStartsTheMirrorAndCountsIt() throws Exception {
		writeStarts(3);
		AcousticMirror.main(new String[0]);
		// Polled for up to twenty seconds, as the main window need not be showing yet when main
		// returns.
		waitFor(() -> windowWith("Power") != null);
		// 3 stored starts plus this one: a trial start below fifteen is counted and saved.
		assertEquals(4, savedStarts());
		// The mirror listens, and its window's controls reach it: the held note is played back,
		// and Repeat plays it again.
		long first = TestSupport.played(0);
		// played(first) waits for the file to grow past the first take's length, so Repeat must
		// produce a second take.
		SwingUtilities.invokeAndWait(() -> button(windowWith("Power"), "Repeat").doClick());
		TestSupport.played(first);
	}

	@Test
	public void fifteenthStartWaitsForThePaySoonAnswer() throws Exception {
		writeStarts(15);
		AcousticMirror.main(new String[0]);
		// Looked up without waiting, so the registration window is expected to be showing by the
		// time main returns.
		Window registration = windowWith("I'll pay soon");
		String text = TestSupport.all(registration, JTextPane.class).get(0).getText();
		assertTrue(text, text.contains("You seem to have run Acoustic Mirror 15 times now."));
		assertNull(windowWith("Power"));

		SwingUtilities.invokeAndWait(() -> button(registration, "I'll pay soon").doClick());
		waitFor(() -> windowWith("Power") != null);
		// 15 becomes 16 only after the answer, so the pay-soon path counts the start too.
		assertEquals(16, savedStarts());
	}
}
