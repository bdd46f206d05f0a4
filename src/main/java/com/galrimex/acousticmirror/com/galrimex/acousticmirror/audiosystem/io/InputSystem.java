/*
 * Thread that owns the audio lines. It opens a capture and a playback line on the preferred mixers
 * or the system defaults, reads capture chunks in run and passes them to AudioControlSystem. It
 * also plays finished takes with fades. playData runs on whichever thread calls it, here the
 * capture thread through processChunk. Another thread can cut playback short through the volatile
 * flag set by requestInterrupt. configChanged closes and reopens both lines in place.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.io;

import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.AudioControlSystem;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class InputSystem extends Thread {
	/**
	 * Bytes per playback write: 6400 samples, about 145 ms at 44100 Hz.
	 */
	private static final int EXTERNAL_BUFFER_SIZE = 12800;
	private AudioFormat audioFormat;

	private byte[] abBuffer;
	private volatile SourceDataLine outputLine;
	private volatile TargetDataLine inputLine;
	private boolean isRunning = true;
	private volatile boolean isInterrupted = false;
	private AudioControlSystem audioControlSystem;
	private Configuration configuration;

	public InputSystem(AudioControlSystem audioControlSystem, Configuration configuration) {
		this.audioControlSystem = audioControlSystem;
		this.configuration = configuration;

		abBuffer = new byte[2*audioControlSystem.getWindowSize()]; // One short is two bytes so we need double the buffer space
		audioFormat = audioControlSystem.getAudioFormat();

		String preferredInputMixer =  configuration.getPreferredInputMixer();
		String preferredOutputMixer =  configuration.getPreferredOutputMixer(); 
		
		// Both fields are still null here, so nothing is closed; calls from configChanged close
		// the old line first.
		inputLine = getPreferredInputLine(preferredInputMixer);
		outputLine = getPreferredOutputLine(preferredOutputMixer);
	}
	
	
	public void configChanged() {
		setRunning(false);
		
		String preferredInputMixer =  configuration.getPreferredInputMixer();
		String preferredOutputMixer =  configuration.getPreferredOutputMixer(); 
		
		// The fields are volatile, so run and playData use the new lines on their next read or
		// write.
		inputLine = getPreferredInputLine(preferredInputMixer);
		outputLine = getPreferredOutputLine(preferredOutputMixer);
		
		setRunning(configuration.getRunning());
	}
	
	
	public void requestInterrupt() {
		isInterrupted = true;
	}
	
	
	private SourceDataLine getPreferredOutputLine(String preferredHint) {
		if(outputLine != null) {
			outputLine.close();
		}
		SourceDataLine result = null;
		
		Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
		// A null mixer means no exact name match that supports this line, and the system's default
		// line for the format is used instead.
		Mixer selectedMixer = pickMixer(preferredHint, lineInfo);
		
		if(selectedMixer != null) {
			try {
				result = (SourceDataLine) selectedMixer.getLine(lineInfo);
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}	
		}
		else {
			try {
				result = (SourceDataLine) AudioSystem.getLine(lineInfo);
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}			
		}

		try {
			result.open();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}

		result.start();
		
		return result;
	}

	private TargetDataLine getPreferredInputLine(String preferredHint) {
		if(inputLine != null) {
			inputLine.close();
		}
		
		TargetDataLine result = null;

		Line.Info lineInfo = new DataLine.Info(TargetDataLine.class, audioFormat);
		Mixer selectedMixer = pickMixer(preferredHint, lineInfo);

		if(selectedMixer != null) {
			try {
				result = (TargetDataLine) selectedMixer.getLine(lineInfo);
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}	
		}
		else {
			try {
				result = (TargetDataLine) AudioSystem.getLine(lineInfo);
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}			
		}

		try {
			result.open();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}

		result.start();

		return result;
	}

	/**
	 * Returns the first mixer, in AudioSystem order, whose name equals the hint exactly and which
	 * supports the line; a null hint matches none.
	 */
	private Mixer pickMixer(String name, Line.Info lineInfo) {
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixerInfo.length; i++) {
			Mixer.Info currentInfo = mixerInfo[i];
			String currentName = currentInfo.getName();
			if(currentName.equals(name)) {
				Mixer currentMixer = AudioSystem.getMixer(currentInfo);
				if(currentMixer.isLineSupported(lineInfo)) {
					return currentMixer;	
				}
			}
		}
		return null;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning  = isRunning;
	}	
	

	public void run() {
		while(true) {
			int numBytesRead = 0; 

			// The inner loop ends only on a negative read count, and the outer loop then restarts
			// it.
			while ((numBytesRead) >= 0 ) {
				// TargetDataLine.read blocks until the whole 4096-byte buffer is filled, unless
				// the line is stopped, flushed or closed first.
				numBytesRead = inputLine.read(abBuffer, 0, abBuffer.length);

				// When not running, chunks are still read and dropped, so the line's buffer keeps
				// being emptied.
				if(configuration.getRunning()) {
					audioControlSystem.processChunk(abBuffer, numBytesRead);	
				}
			}
		}
	}


	/**
	 * Scales the last fadeLength samples by a linear ramp down to zero. Reversing puts the last
	 * sample first with factor 0, and the sample k places from the end gets k/fadeLength.
	 */
	private void addEndFade(byte[] data, int fadeLength) {
		short[] shortData = new short[data.length/2];

		//Convert bytes to sample values
		for (int sampleIndex = 0; sampleIndex < data.length; sampleIndex += 2) {
			short sample = 0;
			int LSB = data[sampleIndex+0] & 0xFF;
			int MSB = data[sampleIndex+1] & 0xFF;
			sample = (short)(LSB | (MSB << 8));
			shortData[sampleIndex/2] = sample;
		}

		float gradient = 1 / (float) fadeLength;

		reverse(shortData);
		for(int i = 0; i < fadeLength; i++) {
			float factor = i * gradient;
			shortData[i] = (short) (shortData[i] * factor);
		}
		reverse(shortData);


		//Convert sample values back to bytes
		for(int i = 0; i < shortData.length; i++) {
			short value = shortData[i];
			data[2 * i + 0] = (byte) (value & 0xff);
			data[2 * i + 1] = (byte) ((value >> 8) & 0xff);
		}

	}



	private void addFades(byte[] data) {
		short[] shortData = new short[data.length/2];



		//Convert bytes to sample values
		for (int sampleIndex = 0; sampleIndex < data.length; sampleIndex += 2) {
			short sample = 0;
			int LSB = data[sampleIndex+0] & 0xFF;
			int MSB = data[sampleIndex+1] & 0xFF;
			sample = (short)(LSB | (MSB << 8));
			shortData[sampleIndex/2] = sample;
		}



		// With the default pre-record of 44100, fades span 11025 samples, 0.25 s. The first sample
		// is scaled by 0 and sample 5512 by about 0.5, and the same ramp is applied from the end
		// after reversing.
		int fadeLength = configuration.getPreRecordSize()/4;
		float gradient = 1 / (float) fadeLength;

		for(int i = 0; i < fadeLength; i++) {
			float factor = i * gradient;
			shortData[i] = (short) (shortData[i] * factor);
		}
		reverse(shortData);
		for(int i = 0; i < fadeLength; i++) {
			float factor = i * gradient;
			shortData[i] = (short) (shortData[i] * factor);
		}
		reverse(shortData);


		//Convert sample values back to bytes
		for(int i = 0; i < shortData.length; i++) {
			short value = shortData[i];
			data[2 * i + 0] = (byte) (value & 0xff);
			data[2 * i + 1] = (byte) ((value >> 8) & 0xff);
		}

	}



	/**
	 * Reverses through a copy; the fade methods call it twice to restore the original order.
	 */
	private void reverse(short[] data) {
		int dataLength = data.length;
		short[] tmp = new short[dataLength];

		for(int i = 0; i < dataLength; i++) {
			tmp[i] = data[dataLength - i - 1];
		}

		for(int i = 0; i < dataLength; i++) {
			data[i] = tmp[i];
		}
	}



	public void playData(ByteArrayOutputStream outputStream) {
		byte[] takeData = outputStream.toByteArray();
		// Takes under 8 bytes, four samples, are not played.
		if(takeData == null || takeData.length < 8 ) {
			return; 
		}
		
		addFades(takeData);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(takeData);

		// Length in frames is bytes over the 2-byte frame size, so a 4096-byte take is 2048
		// frames.
		AudioInputStream audioInputStream = new AudioInputStream(byteArrayInputStream, audioFormat, takeData.length / audioFormat.getFrameSize());

		int nBytesRead = 0;
		byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];

		// SourceDataLine.write blocks until all bytes are queued, so playback paces this loop.
		while(nBytesRead != -1) {
			try {
				nBytesRead = audioInputStream.read(abData, 0, abData.length);

				// Checked after each read, so the chunk just read plays only in faded form. The
				// rest of the take is dropped, and the flag is cleared after a 1000 ms pause.
				if(isInterrupted) {
					int fadeLength = abData.length;
					// The bytes just read, at most 12800 or 6400 samples and none at the end of
					// the take, are followed by zero samples up to 12800. The ramp spans all 12800
					// samples, so the audio drops from full level to about half, then goes silent.
					byte[] fadeData = new byte[fadeLength * 2];

					for(int i = 0; i < nBytesRead; i++) {
						fadeData[i] = abData[i];
					}

					addEndFade(fadeData, fadeLength);

					outputLine.write(fadeData, 0, fadeData.length);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isInterrupted = false;
					return;
				}

			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			if (nBytesRead >= 0) {				
				outputLine.write(abData, 0, nBytesRead);
			}
		}
	}
}
