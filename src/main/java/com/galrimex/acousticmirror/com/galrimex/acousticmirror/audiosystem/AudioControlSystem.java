/*
 * Turns captured audio chunks into recorded takes and plays them back. InputSystem's thread calls
 * processChunk for each chunk, which decodes the samples and asks PitchDetector for a result. It
 * starts the AudioRecorder when clarity exceeds the threshold. Once clarity has stayed low longer
 * than the end delay, it stops the recorder and plays the take through InputSystem. The
 * constructor starts that thread last, after every field it uses is set.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem;

import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.io.AudioRecorder;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.io.InputSystem;
import com.galrimex.music.pitchdetection.PitchDetector;

import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

public class AudioControlSystem {
	private InputSystem inputSystem;
	private AudioFormat audioFormat;
	private float sampleRate;
	private AudioRecorder recorder;
	/**
	 * Samples per analysis window; InputSystem reads twice this, 4096 bytes, per chunk, about 46
	 * ms at 44100 Hz.
	 */
	private int windowSize = 2048;
	
	private PitchDetector pitchDetector;
	private long lastClearPitchTime = 0;
	
	private short[] currentWindow;
	private float[] result = new float[2];
	
	private Configuration configuration;
	
	private volatile boolean repeatRequested = false;

	private List<Double> rmsBasket = new LinkedList<Double>();
	
	public AudioControlSystem(Configuration configuration, AudioFormat audioFormat) {
		this.configuration = configuration;
				
		recorder = new AudioRecorder(configuration.getPreRecordSize());
	
		pitchDetector = new PitchDetector(windowSize);
		
		currentWindow = new short[windowSize];

		this.audioFormat = audioFormat;
		sampleRate = audioFormat.getSampleRate();

		inputSystem = new InputSystem(this, configuration);
		inputSystem.start();
	}
	

	public void requestInterrupt() {
		inputSystem.requestInterrupt();
	}
	
	public void requestRepeat() {
		repeatRequested = true;
	} 
	
	
	public int getWindowSize() {
		return windowSize;
	}
	
	public AudioFormat getAudioFormat() {
		return audioFormat;
	}

	private void getPitchDetectionResults(byte[] abBuffer , float[] result) {
		int startIndex = 0;
		int numberOfSamplesToUse = windowSize;
		int endIndex = startIndex + numberOfSamplesToUse * 2;

		int index = 0;

		for (int sampleIndex = startIndex; sampleIndex < endIndex; sampleIndex += 2) {
			short sample = 0;

			int LSB = abBuffer[sampleIndex+0] & 0xFF;
			int MSB = abBuffer[sampleIndex+1] & 0xFF;

			// Little-endian 16-bit decoding of the first 2048 samples, whatever numBytesRead was:
			// bytes 0x34, 0x12 give 0x1234 = 4660, and 0xFF, 0xFF give -1 through the short cast.
			sample = (short)(LSB | (MSB << 8));

			currentWindow[index] = sample;
			index++;
		}

		pitchDetector.processChunk(currentWindow, sampleRate, result);
	}


	public void configChanged() {
		inputSystem.configChanged();
	}
	
	private void sendRMS(double rms) {
		rmsBasket.add(rms);
		
		if(rmsBasket.size() > 15) {
			rmsBasket.remove(0);
		}
		
		double sum = 0;
		for(int i = 0; i < rmsBasket.size(); i++) {
			sum += rmsBasket.get(i);
		}
		
		double result = sum / rmsBasket.size();
		
		System.out.println(result);
	}


	public void processChunk(byte[] abBuffer, int numBytesRead) {
		
		// The flag is cleared before playing, so a repeat requested during playback causes one
		// more replay. The take replayed is whatever the recorder last kept, since its stream is
		// reset only when a new recording starts.
		while(repeatRequested) {
			repeatRequested = false;
			inputSystem.playData(recorder.getOutputStream());
		}
		
		getPitchDetectionResults(abBuffer, result);
		// A clear pitch refreshes lastClearPitchTime, so recording continues through short gaps.
		if(result[1] > configuration.getClarityThreshold()) {
			if(!recorder.isRecording()) {
				recorder.startRecording();			
			}
			lastClearPitchTime = System.currentTimeMillis();
		}
		else {
			if(System.currentTimeMillis() - lastClearPitchTime > configuration.getEndDelay()) {		
				if(recorder.isRecording()) {
					recorder.stopRecording();
					// Playback runs on the capture thread, so no input is read until playData
					// returns and the 300 ms pause ends.
					inputSystem.playData(recorder.getOutputStream());
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	
		// Recorded after the decision above, so a starting chunk follows the pre-recorded bytes
		// and an ending chunk goes to the pre-record queue.
		recorder.recordData(abBuffer, numBytesRead);
	}
}
