/*
 * Callbacks for user actions: replay or cut off the current take, apply changed settings, and set
 * single configuration values.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror;

public interface UserGestureListener {
	void requestRepeat();
	void requestInterrupt();
	void configChanged();
	
	void setRunning(boolean isRunning);
	void setRegistrationKey(String registrationKey);
	void setEndDelay(int endDelay);
	void setPreferredInputMixer(String inputMixer);
	void setPreferredOutputMixer(String outputMixer);
	void setClarityThreshold(float clarityThreshold);
}
