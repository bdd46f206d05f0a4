/*
 * Picks a lag from the NSDF values passed in: it skips the leading positive run, records the
 * highest point of each later positive run, then returns the first recorded index reaching 0.95 of
 * the highest recorded value.
 */
package com.galrimex.music.pitchdetection;

import java.util.LinkedList;
import java.util.List;

public class PeakPicker
{
	/**
	 * Cleared on each call; holds one index per positive run that closed before the data ended.
	 */
	private List<Integer> key_maxima = new LinkedList<Integer>();
	
	private static final float k = 0.95f;

	int pickPeak(float[] nsdf_data)
	{
		// skip the first positive section
		int i;
		int start = 0, end = 0;

		for (i = start; i < nsdf_data.length; i++)
		{
			if (nsdf_data[i] > 0)
			{
				start = i;
				break;
			}
		}
		for (i = start; i < nsdf_data.length; i++)
		{
			if (nsdf_data[i] <= 0)
			{
				end = i;
				break;
			}
		}

		key_maxima.clear();

		float last_zero_maximum = 0;
		int last_zero_maximum_index = 0;
		boolean back_in_positives = false;

		// A positive run still open at the end of the data is never recorded.
		for (i = end; i < nsdf_data.length; i++)
		{
			float this_pos_point = nsdf_data[i];

			if (this_pos_point > 0)
			{
				back_in_positives = true;

				if (this_pos_point > last_zero_maximum)
				{
					last_zero_maximum = this_pos_point;
					last_zero_maximum_index = i;
				}
			}
			else if (this_pos_point <= 0 && back_in_positives)
			{
				back_in_positives = false;
				key_maxima.add(last_zero_maximum_index);

				// reset
				last_zero_maximum = 0;
				last_zero_maximum_index = 0;
			}
		}

		float highest_key_max_val = 0;
		for (i = 0; i < key_maxima.size(); i++)
		{
			int this_key_max_index = key_maxima.get(i);
			float this_key_max_val = nsdf_data[this_key_max_index];
			if (this_key_max_val > highest_key_max_val)
			{
				highest_key_max_val = this_key_max_val;
			}
		}

		// Example: a highest value of 0.8 gives a threshold of 0.76, so an earlier maximum of 0.78
		// wins over the later 0.8.
		float first_key_max_threshold = k * highest_key_max_val;

		for (i = 0; i < key_maxima.size(); i++)
		{
			int this_key_max_index = key_maxima.get(i);
			float this_key_max_val = nsdf_data[this_key_max_index];
			if (this_key_max_val >= first_key_max_threshold)
			{
				// first key maximum at or above the threshold
				return this_key_max_index;
			}
		}

		// Reached only when no run was recorded.
		return -1;
	}
}
