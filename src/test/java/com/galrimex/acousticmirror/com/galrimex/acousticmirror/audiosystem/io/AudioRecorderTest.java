/*
 * Checks AudioRecorder's pre-record buffer and the take cut from it, with a pre-record size of
 * four bytes.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.io;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AudioRecorderTest {

	@Test
	public void takeStartsWithTheLatestPreRecordBytesAndReplacesTheLastTake() {
		AudioRecorder recorder = new AudioRecorder(4);
		// Only the first 6 of the 7 bytes count; of 1 to 6 the latest four, 3 to 6, begin the
		// take, and 7 and 8 follow.
		recorder.recordData(new byte[] { 1, 2, 3, 4, 5, 6, 0 }, 6);
		recorder.startRecording();
		recorder.recordData(new byte[] { 7, 8 }, 2);
		recorder.stopRecording();
		assertArrayEquals(new byte[] { 3, 4, 5, 6, 7, 8 }, recorder.getOutputStream().toByteArray());

		// A new take holds only the byte heard since, with nothing of the earlier take.
		recorder.recordData(new byte[] { 9 }, 1);
		recorder.startRecording();
		assertArrayEquals(new byte[] { 9 }, recorder.getOutputStream().toByteArray());
	}
}
