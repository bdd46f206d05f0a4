/*
 * Feeds PitchDetector single windows made in the test and reads its two-element result, the
 * frequency at index 0 and the clarity at index 1.
 */
package com.galrimex.music.pitchdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * Job 9: windows of 2048 samples at 44.1 kHz, as AudioControlSystem hands them on.
 */
public class PitchDetectorTest {
	private final PitchDetector detector = new PitchDetector(2048);

	@Test
	public void sineGivesItsFrequencyAndAClearPitch() {
		short[] window = new short[2048];
		for (int i = 0; i < window.length; i++)
			window[i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		float[] result = detector.processChunk(window, 44100, new float[2]);
		assertEquals(440, result[0], 4.4);
		assertTrue(result[1] > 0.99);
	}

	@Test
	public void silenceAndNoiseAreNotClear() {
		// An all-zero window must give a clarity of exactly 0.
		assertEquals(0, detector.processChunk(new short[2048], 44100, new float[2])[1], 0);

		short[] noise = new short[2048];
		// Seed 1 makes the noise the same on every run, so the clarity bound is checked on fixed
		// data.
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++)
			noise[i] = (short) (random.nextGaussian() * 8000);
		assertTrue(detector.processChunk(noise, 44100, new float[2])[1] < 0.99);
	}
}
