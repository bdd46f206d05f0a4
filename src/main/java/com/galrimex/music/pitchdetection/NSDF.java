package com.galrimex.music.pitchdetection;

/**
 * The normalized square difference function of a window: for each lag tau,
 * 2 * sum(x[j] * x[j+tau]) / sum(x[j]^2 + x[j+tau]^2). Lag 0 gives 1, and every value lies
 * between -1 and 1.
 */
public class NSDF
{
	private int dataSize;

	public NSDF(int dataSize)
	{
		this.dataSize = dataSize;
	}

	/**
	 * Fills nsdfData for lags 0 to nsdfData.length - 1. A lag whose window is silent gives 0.
	 */
	public void getNSDF(short[] data, float[] nsdfData)
	{
		for (int tau = 0; tau < nsdfData.length; tau++)
		{
			double acf = 0;
			double divisor = 0;
			for (int j = 0; j < dataSize - tau; j++)
			{
				double x = data[j];
				double y = data[j + tau];
				acf += x * y;
				divisor += x * x + y * y;
			}
			nsdfData[tau] = divisor == 0 ? 0 : (float) (2 * acf / divisor);
		}
	}
}
