package com.galrimex.acousticmirror;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Shared by the tests, which run in a working folder of their own (see the pom). The sound
 * stand-in in stubs/asoundrc captures from stubs/held-note.raw and plays into playback.raw there.
 */
public class TestSupport {

	public static final Path CAPTURE = Paths.get("stubs", "held-note.raw");
	public static final Path PLAYBACK = Paths.get("playback.raw");
	/**
	 * The stand-in's playback keeps the last half second played, the size of the line's buffer,
	 * out of the file until more is played.
	 */
	public static final int HELD_BACK = 44100;

	/**
	 * The next lines opened hear the shipped held note, or as much silence.
	 */
	public static void capture(boolean heldNote) throws Exception {
		Path note = Paths.get(System.getProperty("basedir"), "stubs", "held-note.raw");
		Files.createDirectories(CAPTURE.getParent());
		if (heldNote)
			Files.copy(note, CAPTURE, StandardCopyOption.REPLACE_EXISTING);
		else
			Files.write(CAPTURE, new byte[(int) Files.size(note)]);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/**
	 * Waits until the playback file grows past the given length and then stays the same for a
	 * second, and gives how much it grew.
	 */
	public static long played(long before) throws Exception {
		waitFor(() -> PLAYBACK.toFile().length() > before);
		long last;
		long length = PLAYBACK.toFile().length();
		do {
			last = length;
			Thread.sleep(1000);
			length = PLAYBACK.toFile().length();
		} while (length != last);
		return length - before;
	}

	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton button : all(root, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		return null;
	}

	/**
	 * The showing window that holds a button with this text, or null.
	 */
	public static Window windowWith(String buttonText) {
		for (Window window : Window.getWindows())
			if (window.isShowing() && button(window, buttonText) != null)
				return window;
		return null;
	}

	public static Dialog dialog(String title) {
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle()))
				return (Dialog) window;
		return null;
	}

	/**
	 * Hides every window; disposing the main window would end the program.
	 */
	public static void hideWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.setVisible(false);
		});
	}

	public static Object read(String fileName) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
			return in.readObject();
		}
	}

	public static void write(String fileName, Object object) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
			out.writeObject(object);
		}
	}
}
