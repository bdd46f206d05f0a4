/*
 * While idle, keeps a rolling pre-record of the newest bytes. Once recording starts, it builds a
 * take that begins with that pre-record, followed by every later chunk.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.io;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Queue;

public class AudioRecorder {
	private boolean recording = false;	
	private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	private Queue<Byte> priorData  = new LinkedList<Byte>();	
	
	private int preRecordSize;
	public AudioRecorder(int preRecordSize) {
		this.preRecordSize = preRecordSize;
	}
	
	public void recordData(byte[] buffer, int numBytesRead) {
		if(recording) {
			outputStream.write(buffer, 0, numBytesRead);
		}
		else {
			for(int i = 0; i < numBytesRead ; i++) {
				priorData.add(buffer[i]);	
			}
		}

		// With 44100 and 4096-byte chunks, the eleventh chunk brings the total to 45056, and the
		// oldest 956 bytes are dropped.
		while(priorData.size() > preRecordSize) {
			priorData.remove();
		}
	}
	public boolean isRecording() {
		return recording;
	}
	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}
	public void stopRecording() {
		recording = false;
		// The take stays in outputStream after stopping, so it can be replayed until
		// startRecording resets it.
		priorData.clear();
	}
	public void startRecording() {
		recording = true;
		outputStream.reset();

		while(! priorData.isEmpty()) {
			outputStream.write(priorData.remove());
		}		
	}
}
