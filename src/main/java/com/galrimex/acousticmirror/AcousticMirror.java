package com.galrimex.acousticmirror;

import com.galrimex.acousticmirror.com.galrimex.acousticmirror.MyControl;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.AudioSubSystem;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.ui.ConfigurationGUI;
import com.galrimex.registration.RegistrationManager;
import com.galrimex.registration.Startable;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The program's start. Everything goes through the registration manager, which starts the mirror
 * only once its licence and trial check has passed.
 */
public class AcousticMirror implements Startable {

	public static void main(String[] args) {
		new RegistrationManager(new AcousticMirror()).startApplication();
	}

	/**
	 * The audio subsystem comes first, then the GUI, then MyControl, which registers itself as the
	 * GUI's gesture listener before the GUI builds any control.
	 */
	public void startApplication() {
		AudioSubSystem audioSubSystem = new AudioSubSystem();
		ConfigurationGUI gui = new ConfigurationGUI(this, audioSubSystem);
		new MyControl(audioSubSystem, gui);
		gui.go();
	}

	public String getApplicationName() {
		return "Acoustic Mirror";
	}

	public Image getIconImage() {
		return new ImageIcon("icons/power_on.png").getImage();
	}

	public int getModulus() {
		return 17;
	}

	/**
	 * The capture thread is no daemon, so the program only ends here.
	 */
	public void exit() {
		System.exit(0);
	}
}
