/*
 * Connects a ConfigurationGUI to an AudioSubSystem: the constructor registers this object as the
 * GUI's UserGestureListener, and every method forwards its call unchanged to the audio subsystem.
 * The setter callbacks only change the shared in-memory Configuration. configChanged is what
 * reopens the audio lines on the chosen mixers and writes the settings to disk.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror;

import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.AudioSubSystem;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.ui.ConfigurationGUI;

import javax.sound.sampled.AudioFormat;

public class MyControl implements  UserGestureListener {	
	private AudioSubSystem audioSubSystem;
	private ConfigurationGUI configGUI;
	
	public MyControl(AudioSubSystem audioSubSystem, ConfigurationGUI configGUI) {
		this.audioSubSystem = audioSubSystem;
		this.configGUI = configGUI;
		// The GUI can call back into the audio subsystem as soon as this constructor finishes.
		this.configGUI.setUserGestureListener(this);
	}
	
	public void configChanged() {
		audioSubSystem.configChanged();
	}
	
	public void requestRepeat() {
		audioSubSystem.requestRepeat();
	}
	
	public void requestInterrupt() {
		audioSubSystem.requestInterrupt();
	}
	
	
	public AudioFormat getAudioFormat() {
		return audioSubSystem.getAudioFormat();
	}

	@Override
	public void setRunning(boolean isRunning) {
		// Takes effect on the next captured chunk, because the capture loop reads the running flag
		// from the shared Configuration every time.
		audioSubSystem.setRunning(isRunning);
	}

	@Override
	public void setRegistrationKey(String registrationKey) {
		audioSubSystem.setRegistrationKey(registrationKey);
	}

	@Override
	public void setEndDelay(int endDelay) {
		audioSubSystem.setEndDelay(endDelay);
	}

	@Override
	public void setPreferredInputMixer(String inputMixer) {
		audioSubSystem.setPreferredInputMixer(inputMixer);
	}

	@Override
	public void setPreferredOutputMixer(String outputMixer) {
		audioSubSystem.setPreferredOutputMixer(outputMixer);
	}

	@Override
	public void setClarityThreshold(float clarityThreshold) {
		audioSubSystem.setClarityThreshold(clarityThreshold);
	}
}
