/*
 * Runs RegistrationManager against TestApplication, which only counts its starts, and reads the
 * licence file regconf and the manager's frame to see which branch the gate took. Each test
 * removes regconf first, so the missing-file case needs no setup, and hides every window
 * afterwards. A test either asserts at once after start, where the gate decides without user
 * input, or clicks and then polls for a dialog or the start count.
 */
package com.galrimex.registration;

import static com.galrimex.acousticmirror.TestSupport.all;
import static com.galrimex.acousticmirror.TestSupport.button;
import static com.galrimex.acousticmirror.TestSupport.dialog;
import static com.galrimex.acousticmirror.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrimex.acousticmirror.TestSupport;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The gate's branches, with an application of the tests' own. Only its remainder of 1 makes
 * KeyValidator's own example code valid; no code is valid for the program.
 */
public class RegistrationManagerTest {
	private static final String EXAMPLE_CODE = "LWEQ-TLIP-RFLU-ROVB";

	private static class TestApplication implements Startable {
		/**
		 * volatile so the test thread's polling sees starts made on another thread after a click.
		 */
		volatile int starts;

		public void startApplication() {
			starts++;
		}

		public String getApplicationName() {
			return "Test";
		}

		public Image getIconImage() {
			return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}

		public int getModulus() {
			return 1;
		}
	}

	private final TestApplication application = new TestApplication();
	private RegistrationManager manager;

	@Before
	public void clean() throws Exception {
		Files.deleteIfExists(Paths.get("regconf"));
	}

	@After
	public void hide() throws Exception {
		TestSupport.hideWindows();
	}

	private void writeLicence(int numStarts, String key) throws Exception {
		RegistrationConfiguration regConfig = new RegistrationConfiguration();
		regConfig.setNumStarts(numStarts);
		regConfig.setRegistrationKey(key);
		TestSupport.write("regconf", regConfig);
	}

	private RegistrationConfiguration savedLicence() throws Exception {
		return (RegistrationConfiguration) TestSupport.read("regconf");
	}

	private void start() {
		manager = new RegistrationManager(application);
		manager.startApplication();
	}

	private JTextField field() {
		// manager.frame is read directly, which this package allows; the first text field is the
		// licence code field.
		return all(manager.frame, JTextField.class).get(0);
	}

	/**
	 * Clicks without waiting, as the click may open a modal dialog.
	 */
	private void click(String text) {
		SwingUtilities.invokeLater(() -> button(manager.frame, text).doClick());
	}

	@Test
	public void missingLicenceFileSaysSoAndPaySoonStartsWithoutCounting() throws Exception {
		start();
		// Read straight after start, so the frame's text is expected to be set by the time
		// startApplication returns.
		String text = all(manager.frame, JTextPane.class).get(0).getText();
		assertTrue(text, text.contains("Your license file seems to be missing"));
		assertEquals(0, application.starts);

		click("I'll pay soon");
		waitFor(() -> application.starts == 1);
		// Paying soon with no licence file starts the application but writes no file.
		assertFalse(new File("regconf").exists());
	}

	@Test
	public void invalidCodeIsRefusedAndTheFieldSelectedAgain() throws Exception {
		writeLicence(15, "");
		start();
		// Shaped like a code, four groups of four letters, yet expected to be refused.
		SwingUtilities.invokeAndWait(() -> field().setText("ABCD-ABCD-ABCD-ABCD"));
		click("Register");
		waitFor(() -> dialog("Invalid License Code") != null);
		// Closing the error dialog lets the manager go on, after which the whole field text must
		// be selected for retyping.
		SwingUtilities.invokeAndWait(() -> dialog("Invalid License Code").dispose());

		SwingUtilities.invokeAndWait(() -> assertEquals("ABCD-ABCD-ABCD-ABCD", field().getSelectedText()));
		assertEquals(0, application.starts);
		assertEquals("", savedLicence().getRegistrationKey());
	}

	@Test
	public void validCodeIsSavedAndThankedBeforeTheStart() throws Exception {
		writeLicence(15, "");
		start();
		// The surrounding spaces must be dropped, as the saved key is the bare code.
		SwingUtilities.invokeAndWait(() -> field().setText(" " + EXAMPLE_CODE + " "));
		click("Register");
		waitFor(() -> dialog("Thank You!") != null);
		// The key is already saved while the thanks dialog shows, and the application starts only
		// once it is closed.
		assertEquals(0, application.starts);
		assertEquals(EXAMPLE_CODE, savedLicence().getRegistrationKey());

		Dialog thanks = dialog("Thank You!");
		SwingUtilities.invokeAndWait(() -> thanks.dispose());
		waitFor(() -> application.starts == 1);
	}

	@Test
	public void storedValidCodeStartsAtOnceWithoutCounting() throws Exception {
		writeLicence(15, EXAMPLE_CODE);
		start();
		// Checked without waiting: with a valid stored key the application is expected to start at
		// once, the frame never shown and the count left at 15.
		assertEquals(1, application.starts);
		assertFalse(manager.frame.isShowing());
		assertEquals(15, savedLicence().getNumStarts());
	}

	@Test
	public void getLicenseKeyOpensThePurchasePageInTheBrowser() throws Exception {
		// The tests' BROWSER (see the pom) is this script; xdg-open hands it the page.
		File browser = new File("browser");
		// The script writes its first argument, the page it is handed, to browser-opened.
		Files.write(browser.toPath(), "#!/bin/sh\necho \"$1\" > browser-opened\n".getBytes());
		browser.setExecutable(true);
		// A leftover file from an earlier run would satisfy the wait below at once.
		Files.deleteIfExists(Paths.get("browser-opened"));

		writeLicence(15, "");
		start();
		click("Get License Key");
		// The page may reach the script through a separate opener process, so the file is polled
		// for.
		waitFor(() -> new File("browser-opened").length() > 0);
		assertEquals("http://www.licenses.example/buy.html",
				new String(Files.readAllBytes(Paths.get("browser-opened"))).trim());
	}
}
