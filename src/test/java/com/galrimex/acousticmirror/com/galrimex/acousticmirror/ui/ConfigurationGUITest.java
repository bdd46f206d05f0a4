/*
 * Builds the audio subsystem, the GUI and MyControl in the program's order and works the GUI on
 * the event thread, then checks the settings in AudioSubSystem or in the saved configuration file.
 * Each test starts with silence captured and no settings file, and switches the audio off and
 * hides every window afterwards. Since saved() gives null until the file can be read, tests that
 * wait for a save poll it rather than read it once.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.ui;

import static com.galrimex.acousticmirror.TestSupport.all;
import static com.galrimex.acousticmirror.TestSupport.button;
import static com.galrimex.acousticmirror.TestSupport.capture;
import static com.galrimex.acousticmirror.TestSupport.dialog;
import static com.galrimex.acousticmirror.TestSupport.waitFor;
import static com.galrimex.acousticmirror.TestSupport.windowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrimex.acousticmirror.AcousticMirror;
import com.galrimex.acousticmirror.TestSupport;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.MyControl;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.AudioSubSystem;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.Configuration;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 6, 7 and 10: the GUI joined to the audio subsystem through MyControl, as the program
 * joins them. Only the program's exit is the tests' own, so that closing the window does not end
 * the test run.
 */
public class ConfigurationGUITest {
	/**
	 * Counted down once by the overridden exit, so a test can await the program's end without the
	 * JVM stopping.
	 */
	private final CountDownLatch exited = new CountDownLatch(1);
	private AudioSubSystem audio;
	private ConfigurationGUI gui;

	@Before
	public void clean() throws Exception {
		capture(false);
		Files.deleteIfExists(Paths.get("configuration"));
	}

	@After
	public void powerOff() throws Exception {
		if (audio != null)
			audio.setRunning(false);
		TestSupport.hideWindows();
	}

	private void start() {
		audio = new AudioSubSystem();
		gui = new ConfigurationGUI(new AcousticMirror() {
			public void exit() {
				exited.countDown();
			}
		}, audio);
		new MyControl(audio, gui);
	}

	/**
	 * A missing or unreadable file gives null instead of an exception, which lets waitFor poll it.
	 */
	private static Configuration saved() {
		try {
			return (Configuration) TestSupport.read("configuration");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void configureDialogSetsMixersDelayAndClarityAndSavesThem() throws Exception {
		start();
		SwingUtilities.invokeAndWait(() -> gui.go());
		SwingUtilities.invokeAndWait(() -> button(windowWith("Power"), "Configure").doClick());
		Window configuration = dialog("Configuration");
		List<JSlider> sliders = all(configuration, JSlider.class);
		SwingUtilities.invokeAndWait(() -> {
			// 3000 on the first slider is expected back as an end delay of 3000, and 16 on the
			// second as a clarity threshold of 0.83.
			sliders.get(0).setValue(3000);
			sliders.get(1).setValue(16);
			button(configuration, "Input").doClick();
			button(configuration, "Output").doClick();
		});

		// Looked up at once, so the Input and Output clicks are expected to have shown their
		// dialogs by the time invokeAndWait returns.
		Dialog input = dialog("Input");
		String inputMixer = (String) all(input, JList.class).get(0).getModel().getElementAt(0);
		SwingUtilities.invokeAndWait(() -> all(input, JList.class).get(0).setSelectedIndex(0));
		// Choosing a mixer is expected to save the file, so it is polled until the first listed
		// mixer is stored.
		waitFor(() -> saved() != null && inputMixer.equals(saved().getPreferredInputMixer()));

		Dialog output = dialog("Output");
		String outputMixer = (String) all(output, JList.class).get(0).getModel().getElementAt(0);
		SwingUtilities.invokeAndWait(() -> all(output, JList.class).get(0).setSelectedIndex(0));
		waitFor(() -> saved() != null && outputMixer.equals(saved().getPreferredOutputMixer()));

		// Read after both mixer saves, so the slider values must have survived each later save.
		assertEquals(3000, saved().getEndDelay());
		assertEquals(0.83f, saved().getClarityThreshold(), 0.0001f);
	}

	@Test
	public void closingSavesTheSettingsEndsTheProgramAndTheNextStartReadsThem() throws Exception {
		start();
		SwingUtilities.invokeAndWait(() -> gui.go());
		Window main = windowWith("Power");
		SwingUtilities.invokeAndWait(() -> {
			// Power is clicked before closing, in the same event-thread task, so the saved running
			// state is off.
			button(main, "Power").doClick();
			main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(exited.await(10, TimeUnit.SECONDS));
		assertFalse(saved().getRunning());
		// A fresh AudioSubSystem is expected to read that saved file and so start switched off.
		assertFalse(new AudioSubSystem().isRunning());
	}

	@Test
	public void damagedSettingsFileFallsBackToTheDefaults() throws Exception {
		// Not an object stream, so reading it fails; the asserts below are the defaults the
		// subsystem must fall back to, power on included.
		Files.write(Paths.get("configuration"), "damaged".getBytes());
		start();
		assertEquals(1000, audio.getEndDelay());
		assertEquals(0.99f, audio.getClarityThreshold(), 0);
		assertTrue(audio.isRunning());
	}

	@Test
	public void panelControlsReachTheGestureListener() throws Exception {
		start();
		JPanel panel = gui.getConfigurationPanel();
		JPanel registration = gui.getRegistrationPanel();
		SwingUtilities.invokeAndWait(() -> {
			// The first radio button is expected to switch the power off, and Configure to swap
			// the panel's content so that its own button is gone.
			all(panel, JRadioButton.class).get(0).doClick();
			button(panel, "Configure").doClick();
		});
		assertFalse(audio.isRunning());
		assertNull(button(panel, "Configure"));

		SwingUtilities.invokeAndWait(() -> {
			JTextField endLag = all(panel, JTextField.class).get(0);
			endLag.setText("2500");
			// postActionEvent fires the field's action listeners as pressing Enter would.
			endLag.postActionEvent();
			// Index 0 in every combo box picks the first listed mixer; the asserts below read the
			// first box as input and the second as output.
			for (JComboBox<?> mixers : all(panel, JComboBox.class))
				mixers.setSelectedIndex(0);
			JTextField key = all(registration, JTextField.class).get(0);
			key.setText("ABCD");
			// The registration panel's key field reaches the audio subsystem through the same
			// listener.
			key.postActionEvent();
		});
		assertEquals(2500, audio.getEndDelay());
		List<JComboBox> mixers = all(panel, JComboBox.class);
		assertEquals(mixers.get(0).getItemAt(0), audio.getPreferredInputMixer());
		assertEquals(mixers.get(1).getItemAt(0), audio.getPreferredOutputMixer());
		assertEquals("ABCD", audio.getRegistrationKey());

		// Use is expected to bring the Configure button back, undoing the swap above.
		SwingUtilities.invokeAndWait(() -> button(panel, "Use").doClick());
		assertNotNull(button(panel, "Configure"));
	}
}
