/*
 * Serializable settings record shared by the audio classes and saved whole by AudioSubSystem;
 * setters apply no checks.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem;

import java.io.Serializable;

public class Configuration implements Serializable {
	/**
	 * A take starts only when a chunk's clarity value from PitchDetector is above this.
	 */
	private float clarityThreshold = 0.99f;	
	/**
	 * Milliseconds of low clarity after the last clear chunk before a take ends and plays.
	 */
	private int endDelay = 1000;
	/**
	 * Bytes kept before a take: 44100 is 22050 samples, half a second. A quarter, 11025, is the
	 * playback fade length in samples.
	 */
	private int preRecordSize = 44100;
	private boolean isRunning = true;
	private String registrationKey;
	private String preferredInputMixer = "";
	/**
	 * Matched exactly against mixer names when lines open.
	 */
	private String preferredOutputMixer = "";
	
	public Configuration() {

	}
	
	public int getPreRecordSize() {
		return preRecordSize;
	}
	
	public String getRegistrationKey() {
		return registrationKey;
	}
	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}
	public void setClarityThreshold(float clarityThreshold) {
		this.clarityThreshold = clarityThreshold;
	}
	public void setEndDelay(int endDelay) {
		this.endDelay = endDelay;
	}
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	public void setPreferredInputMixer(String preferredInputMixer) {
		this.preferredInputMixer = preferredInputMixer;
	}
	public void setPreferredOutputMixer(String preferredOutputMixer) {
		this.preferredOutputMixer = preferredOutputMixer;
	}
	public float getClarityThreshold() {
		return clarityThreshold;
	}
	
	public int getEndDelay() {
		return endDelay;
	}
	public boolean getRunning() {
		return isRunning;
	}
	public String getPreferredInputMixer() {
		return preferredInputMixer;
	}
	public String getPreferredOutputMixer() {
		return preferredOutputMixer;
	}
}
