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

		// The peak index is a lag in samples: 44100 / 100 gives 441 Hz. With no peak the
		// frequency stays 0.
		if (pick_index >= 0)
			ret_freq = samplingRate / pick_index;

		float prob = 0;

		// Probability stays 0 when no peak was found.
		if (pick_index >= 0)
		{
			prob = nsdfData[pick_index];
		}

		res[0] = ret_freq;

		res[1] = prob;

		return res;
	}

}
