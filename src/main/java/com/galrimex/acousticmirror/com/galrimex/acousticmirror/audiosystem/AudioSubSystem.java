/*
 * Owns the settings and the audio pipeline. The constructor loads a serialized Configuration from
 * the file "configuration" in the working directory. It falls back to defaults when that file is
 * missing or reading it throws an I/O or class-not-found error. It then fixes the audio format and
 * builds the AudioControlSystem, which starts capture at once. The same Configuration object
 * reaches InputSystem, so setters change live values, while mixer choices are applied and saved
 * only by configChanged.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class AudioSubSystem{
	// Properties
	private Configuration configuration;
	
	//Constants
	private String configFileName = "configuration";
	
	// Private fields
	private AudioFormat audioFormat;
	private AudioControlSystem audioControlSystem;
	
	
	
	public AudioSubSystem()  {
		configuration = null;
		
		File file = new File(configFileName);
		
		if(file.exists()) {
			try (FileInputStream fis = new FileInputStream(configFileName)) {
				ObjectInputStream in = new ObjectInputStream(fis);
				// A failed read leaves defaults instead of aborting startup; the next save
				// overwrites the file.
				configuration = (Configuration)in.readObject();
				in.close();
			} 
			catch (IOException ex) {
				ex.printStackTrace();
				configuration = new Configuration();
			} 
			catch (ClassNotFoundException ex) {
				ex.printStackTrace();
				configuration = new Configuration();
			}	
		}
		else {
			configuration = new Configuration();
		}

		float sampleRate = 44100.0f;
		// Signed 16-bit mono PCM at 44100 Hz with 2-byte frames, little-endian: the low-byte-first
		// layout the sample decoders in AudioControlSystem and InputSystem assume.
		audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,sampleRate,16,1,2,sampleRate,false);
		audioControlSystem = new AudioControlSystem(configuration, audioFormat);
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}
	
	public void saveConfiguration() {
		try (FileOutputStream fos = new FileOutputStream(configFileName)) {
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(configuration);
			out.close();
		}catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void configChanged() {
		// Reopens the capture and playback lines on the preferred mixers first, then writes every
		// current setting to the file.
		audioControlSystem.configChanged();
		
		saveConfiguration();
	}
	
	
	public boolean isRunning() {
		return configuration.getRunning();
	}
	
	public void requestRepeat() {
		audioControlSystem.requestRepeat();
	}
	
	public void requestInterrupt() {
		audioControlSystem.requestInterrupt();
	}
	
	public AudioFormat getAudioFormat() {
		return audioFormat;
	}
	
	/**
	 * Lists each mixer that can supply a capture line in the fixed format;
	 * getMixersSupportingOutput does the same for playback lines. A mixer's Info name is what the
	 * preferred-mixer settings must equal exactly.
	 */
	public List<Mixer> getMixersSupportingInput() {
		List<Mixer> result = new LinkedList<Mixer>();
		Line.Info targetLineInfo = new DataLine.Info(TargetDataLine.class, getAudioFormat());
		
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		
		for (int i = 0; i < mixerInfo.length; i++) {
			Mixer.Info currentMixerInfo = mixerInfo[i];
			Mixer mixer = AudioSystem.getMixer(currentMixerInfo);
			
			if(mixer.isLineSupported(targetLineInfo)) {
				result.add(mixer);
			}
		}
		return result;
	}
	
	public List<Mixer> getMixersSupportingOutput() {
		List<Mixer> result = new LinkedList<Mixer>();
		Line.Info sourceLineInfo = new DataLine.Info(SourceDataLine.class, getAudioFormat());
		
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		
		for (int i = 0; i < mixerInfo.length; i++) {
			Mixer.Info currentMixerInfo = mixerInfo[i];
			Mixer mixer = AudioSystem.getMixer(currentMixerInfo);
			if(mixer.isLineSupported(sourceLineInfo)) {
				result.add(mixer);
			}
		}
		return result;
	}
	
	
	//passtroughs
	public String getRegistrationKey() {
		return configuration.getRegistrationKey();
	}
	/**
	 * This and the other setters below change only the in-memory Configuration; it reaches disk
	 * through configChanged or saveConfiguration.
	 */
	public void setRunning(boolean isRunning) {
		configuration.setRunning(isRunning);
	}
	public void setRegistrationKey(String registrationKey) {
		configuration.setRegistrationKey(registrationKey);
	}
	public int getEndDelay() {
		return configuration.getEndDelay();
	}
	public String getPreferredInputMixer() {
		return configuration.getPreferredInputMixer();
	}
	public String getPreferredOutputMixer() {
		return configuration.getPreferredOutputMixer();
		
	}
	public void setEndDelay(int endDelay) {
		configuration.setEndDelay(endDelay);
	}
	/**
	 * Mixer names are read only when lines are opened, at startup or in configChanged, so this
	 * alone does not switch devices.
	 */
	public void setPreferredInputMixer(String inputMixer) {
		configuration.setPreferredInputMixer(inputMixer);
	}
	public void setPreferredOutputMixer(String outputMixer) {
		configuration.setPreferredOutputMixer(outputMixer);
	}
	public void setClarityThreshold(float clarityThreshold) {
		configuration.setClarityThreshold(clarityThreshold);
	}
	public float getClarityThreshold() {
		return configuration.getClarityThreshold();
	}
		
}
