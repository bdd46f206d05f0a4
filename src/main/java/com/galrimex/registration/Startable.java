/*
 * Contract for the application that RegistrationManager launches: a start hook, display name, icon
 * and key modulus.
 */
package com.galrimex.registration;

import java.awt.Image;

public interface Startable
{

	public void startApplication();
	public String getApplicationName();
	public Image getIconImage();
	
	public int getModulus();
}
