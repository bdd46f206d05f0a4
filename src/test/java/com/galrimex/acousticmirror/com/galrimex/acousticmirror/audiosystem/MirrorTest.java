/*
 * Drives AudioSubSystem directly, with no GUI or licence gate, and judges it only by what reaches
 * playback.raw: how much is written, where the note begins in it and what pitch it holds. Each
 * test removes the playback and settings files first and switches the subsystem off afterwards.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem;

import static com.galrimex.acousticmirror.TestSupport.HELD_BACK;
import static com.galrimex.acousticmirror.TestSupport.PLAYBACK;
import static com.galrimex.acousticmirror.TestSupport.capture;
import static com.galrimex.acousticmirror.TestSupport.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrimex.music.pitchdetection.PitchDetector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 2 to 5, through AudioSubSystem on the sound stand-in: its capture reads the whole
 * recording at once and silence after it, and its playback lands in playback.raw.
 */
public class MirrorTest {
	private AudioSubSystem audio;

	@Before
	public void clean() throws Exception {
		Files.deleteIfExists(PLAYBACK);
		Files.deleteIfExists(Paths.get("configuration"));
	}

	@After
	public void powerOff() {
		if (audio != null)
			audio.setRunning(false);
	}

	@Test
	public void heldNoteIsPlayedBackWithTheHalfSecondBeforeIt() throws Exception {
		capture(true);
		audio = new AudioSubSystem();
		played(0);

		short[] take = new short[(int) Files.size(PLAYBACK) / 2];
		ByteBuffer.wrap(Files.readAllBytes(PLAYBACK)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(take);
		int onset = 0;
		// The take is little-endian 16-bit samples, and the onset is the first sample of magnitude
		// 1000 or more; it must fall between sample 17640 and 22050, that is 0.4 to 0.5 s in.
		while (Math.abs(take[onset]) < 1000)
			onset++;
		assertTrue("onset at sample " + onset, onset > 0.4 * 44100 && onset < 0.5 * 44100);

		short[] window = new short[2048];
		// Starts 4096 samples, about 93 ms, after the onset and takes 2048 samples, for which 440
		// Hz is expected within 1%.
		System.arraycopy(take, onset + 4096, window, 0, window.length);
		float[] result = new PitchDetector(window.length).processChunk(window, 44100, new float[2]);
		assertEquals(440, result[0], 4.4);
	}

	@Test
	public void silenceRecordsNothing() throws Exception {
		capture(false);
		audio = new AudioSubSystem();
		Thread.sleep(3000);
		// File.length gives 0 for a missing file as well, so this holds whether the file was never
		// made or made empty.
		assertEquals(0, PLAYBACK.toFile().length());
	}

	@Test
	public void repeatPlaysTheLastTakeAgain() throws Exception {
		capture(true);
		audio = new AudioSubSystem();
		long first = played(0);
		audio.requestRepeat();
		// If a take is T bytes, the file shows T - HELD_BACK after it; repeating the same T bytes
		// releases the held tail and holds back its own, so the file grows by T, which is first +
		// HELD_BACK.
		assertEquals(first + HELD_BACK, played(first));
	}

	@Test
	public void interruptCutsThePlaybackShortAfterOneBlock() throws Exception {
		capture(true);
		audio = new AudioSubSystem();
		long first = played(0);
		audio.requestInterrupt();
		audio.requestRepeat();
		// One 12800-byte block, faded out over twice its length, the second half silent.
		assertEquals(25600, played(first));
	}

	@Test
	public void powerOffIgnoresWhatIsHeardAndPowerOnListensAgain() throws Exception {
		capture(false);
		audio = new AudioSubSystem();
		// TestSupport's capture only reaches lines opened afterwards, so configChanged is what
		// lets the held note be heard at all; while switched off, three seconds of it must still
		// write nothing.
		audio.setRunning(false);
		capture(true);
		audio.configChanged();
		Thread.sleep(3000);
		assertEquals(0, PLAYBACK.toFile().length());

		// Power on is followed by another configChanged before any playback is expected.
		audio.setRunning(true);
		audio.configChanged();
		assertTrue(played(0) > 0);
	}
}
