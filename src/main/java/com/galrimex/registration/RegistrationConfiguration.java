package com.galrimex.registration;

import java.io.Serializable;

/**
 * This class contains information on how many times the program has been run,
 * and if this player has been registered, the registration key entered. This is
 * so that we can store it out to a file and check to see if the user has paid
 * for the software or not at subsequent startups.
 */
public class RegistrationConfiguration implements Serializable {

	private int numStarts = -1;
	private String registrationKey = "";

	public int getNumStarts() {
		return numStarts;
	}

	public void setNumStarts(int numStarts) {
		this.numStarts = numStarts;
	}

	public String getRegistrationKey() {
		return registrationKey;
	}

	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}

}
