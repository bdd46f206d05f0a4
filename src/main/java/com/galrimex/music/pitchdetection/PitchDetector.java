package com.galrimex.music.pitchdetection;

public class PitchDetector
{
	private NSDF nsdf;
	private PeakPicker peakPicker;

	private float[] nsdfData;

	public PitchDetector(int dataSize)
	{
		nsdf = new NSDF(dataSize);
		peakPicker = new PeakPicker();
		nsdfData = new float[dataSize / 2];
	}

	public float[] processChunk(short[] data, float samplingRate, float[] res)
	{
		float ret_freq = 0;

		nsdf.getNSDF(data, nsdfData);

		int pick_index = peakPicker.pickPeak(nsdfData);

		float prob = 0;

		// Frequency and probability stay 0 when no peak was found. The peak index is a lag in
		// samples: 44100 / 100 gives 441 Hz.
		if (pick_index >= 0)
		{
			ret_freq = samplingRate / pick_index;
			prob = nsdfData[pick_index];
		}

		res[0] = ret_freq;

		res[1] = prob;

		return res;
	}

}
