/*
 * Decides at each launch whether the wrapped application starts at once or only after a
 * registration window. The constructor loads a serialized RegistrationConfiguration from the file
 * "regconf", falling back to a fresh one, and startApplication then tries the stored key with
 * KeyValidator, then the free-run counter. Only when both fail does it build and show the window,
 * whose buttons and key field are handled by actionPerformed. Every change to the count or key is
 * written back through saveConfiguration before control passes to Startable.startApplication, so
 * the constructor must run first and regConfig is the state both paths share.
 */
package com.galrimex.registration;

import com.galrimex.registration.keygeneration.KeyValidator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class RegistrationManager implements ActionListener
{

	/**
	 * The program being gated; it supplies the name, icon and modulus used here and is launched
	 * through its own startApplication.
	 */
	private Startable application;
	
	/**
	 * Created eagerly but filled and shown only when neither a valid key nor a free run remains;
	 * actionPerformed disposes it.
	 */
	final JFrame frame = new JFrame();
	
	private KeyValidator keyValidator;
	
	/**
	 * A relative path, so the file is read and written in the process's working directory.
	 */
	private String configFileName = "regconf";
	/**
	 * Holds the run count and key; the whole object is rewritten to the file on every save.
	 */
	private RegistrationConfiguration regConfig;
	
	/**
	 * Counts 0 through 14 pass the trial test, so a saved count starting at 0 allows fifteen free
	 * starts before the window appears.
	 */
	private int maxFreeStarts = 15;
	
	private JButton okButton;
	
	/**
	 * The placeholder shows the expected four groups of four characters and is selected on focus,
	 * so typing replaces it.
	 */
	private final JTextField field = new JTextField("XXXX-XXXX-XXXX-XXXX");
	
	private JButton registerButton;
	
	public RegistrationManager(Startable application)
	{
		this.application = application;
		
		// Built once from the application's modulus; every key check below goes through this
		// validator.
		keyValidator = new KeyValidator(application.getModulus());
		
		File file = new File(configFileName);
		// Without the file the default count of -1 is kept, which the trial test treats as no free
		// runs left.
		if (file.exists())
		{			
			try {
		        FileInputStream fis = new FileInputStream(configFileName);
		        ObjectInputStream in = new ObjectInputStream(fis);
		        regConfig = (RegistrationConfiguration)in.readObject();
		        in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				regConfig = new RegistrationConfiguration();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
				regConfig = new RegistrationConfiguration();
			}	
		}
		else
		{
			regConfig = new RegistrationConfiguration();
		}
		
	}
	
	/**
	 * Overwrites the file with the current regConfig; an I/O failure only prints the trace,
	 * leaving the change in memory alone.
	 */
	private void saveConfiguration()
	{
		try {
            FileOutputStream fos = new FileOutputStream(configFileName);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(regConfig);
            out.close();
        } catch(IOException ex) {
            ex.printStackTrace();
       }		
	}
	
	public void startApplication()
	{
		String registrationKey = regConfig.getRegistrationKey();
		// A valid stored key skips both the counting and the window.
		if (keyValidator.isValid(registrationKey))
		{
			application.startApplication();
			return;			
		}
		
		int numStarts = regConfig.getNumStarts();
		// Example: a saved count of 14 passes, becomes 15 and is saved before launch; at the next
		// start 15 fails the test and the window opens. A count of -1 never passes.
		if (0 <= numStarts && numStarts < maxFreeStarts)
		{
			regConfig.setNumStarts(numStarts + 1);
			saveConfiguration();
			application.startApplication();
			return;			
		}
		
        // Closing through the frame border is ignored, so the user must pick one of the buttons.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        
        JPanel registrationPanel = new JPanel();
        registrationPanel.setLayout(new BorderLayout());
        
        JTextPane textPane = new JTextPane();
        
        StringBuffer textAssembly = new StringBuffer();
        
        textAssembly.append("Thank you for your interest in " + application.getApplicationName() + ".");
        // -1 is the default from a fresh configuration, meaning no saved count was read.
        if (numStarts == -1)
        {
        	textAssembly.append("\n\nYour license file seems to be missing, so I can't tell how much \n" +
        			"you've been using the software.");
        }
        else
        {
        	textAssembly.append("\n\nYou seem to have run " + application.getApplicationName() + " " + numStarts +
        			" times now.");        	
        }
        
        textAssembly.append("\n\nIf you wish to continue using the software, please pay for a license \n" +
                "and enter the license code you receive below.");
        
        textAssembly.append("\n\nYou can obtain a license key by visiting http://www.licenses.example/buy.html, \n" +
        "or click the button below.");
        
        
        textPane.setText(textAssembly.toString());
        
        Font font = textPane.getFont();
        Font newFont = font.deriveFont(26);
        textPane.setFont(newFont);
        
        
        textPane.setEditable(false);
        registrationPanel.add(textPane, BorderLayout.CENTER);
        
        JLabel label = new JLabel("Enter license code:");
        // Pressing Enter in the field fires actionPerformed with the field as source, the same
        // path as the Register button.
        field.addActionListener(this);
        
        JPanel entryPanel = new JPanel();
        
        registerButton = new JButton("Register");
        registerButton.addActionListener(this);
        
        
        JButton getKeyButton = new JButton("Get License Key");
        // Opens the purchase page in a browser and returns focus to the key field, ready for
        // pasting.
        getKeyButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		BareBonesBrowserLaunch.openURL("http://www.licenses.example/buy.html");
                field.requestFocus();
                field.selectAll();
            }
        });
        
        
        // Two rows: the top holds the get-key, pay-later and quit buttons, the bottom the label,
        // key field and Register button.
        JPanel buttonWrapper = new JPanel();
        buttonWrapper.setLayout(new GridLayout(2,1));
        
        
        JPanel getKeyPanel = new JPanel();
        getKeyPanel.add(getKeyButton);
        buttonWrapper.add(getKeyPanel);
        
        buttonWrapper.add(entryPanel);
        
        entryPanel.add(label);
        entryPanel.add(field);
        entryPanel.add(registerButton);
        
        
        registrationPanel.add(buttonWrapper, BorderLayout.SOUTH);


		// Lets the user carry on without a key; handled in actionPerformed.
		okButton = new JButton("I'll pay soon");
        JButton quitButton = new JButton("Quit");
 
        quitButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                // Ends the whole process without starting the application.
                System.exit(0);
            }
        });
        
        okButton.addActionListener(this);
        
        JPanel buttonPanel = new JPanel();
        
        
        // getKeyPanel already sits in buttonWrapper, so these buttons appear beside the get-key
        // button.
        getKeyPanel.add(okButton);
        getKeyPanel.add(quitButton);
        
        frame.setIconImage(application.getIconImage());
        frame.setTitle(application.getApplicationName());
        frame.getContentPane().add(registrationPanel, BorderLayout.CENTER);
        frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH); // Button Panel
        // pack must come first, because the centring below reads the frame's packed size.
        frame.pack();
        frame.setResizable(false);
        
	    // Determine the screen size
	    Toolkit toolkit =  Toolkit.getDefaultToolkit ();
	    Dimension screenSize = toolkit.getScreenSize();
	    
	    // Determine the new location of the window
	    double w = screenSize.getWidth();
	    double h = screenSize.getHeight();
	    int windowWidth = frame.getWidth();
	    int windowHeight = frame.getHeight();
	    // Example: a 1920-pixel-wide screen and an 800-pixel frame give x = 560.
	    int x = (int) (w - windowWidth)/2;
	    int y = (int) (h - windowHeight)/2;
	    
	    // Move the window to the middle of the screen
		frame.setLocation(x, y);
	    
		
		frame.setVisible(true);
		
		// Done after the frame is shown so the placeholder is selected and the first keystroke
		// replaces it.
		field.requestFocus();
		field.selectAll();
		
	}

	/**
	 * Dispatches on the event source: the field and Register share the validation branch, while
	 * the pay-later button has its own.
	 */
	public void actionPerformed(ActionEvent e)
	{		
		Object source = e.getSource();
		if (source == okButton)
		{
			frame.dispose();
			
			// A -1 count is left unchanged and unsaved, so the next start shows the window again
			// with the missing-file wording.
			if (regConfig.getNumStarts() != -1)
			{
				regConfig.setNumStarts(regConfig.getNumStarts() + 1);	
				saveConfiguration();
			}
			
			application.startApplication();		
		}
		else if (source == field || source == registerButton)
		{
	        // Trimming keeps surrounding spaces from breaking the four-character group lengths.
	        String keyEntered = field.getText().trim();

			if (keyValidator.isValid(keyEntered))
			{
				// Saved so that every later startApplication call takes the valid-key path at
				// once.
				regConfig.setRegistrationKey(keyEntered);				
				
				saveConfiguration();
				
				ImageIcon icon = new ImageIcon(application.getIconImage());
				JOptionPane.showMessageDialog(frame,
						"Thank you very much for your registration, \n"+
						"and best of luck with your musical endeavours!",
					    "Thank You!",
					    JOptionPane.INFORMATION_MESSAGE,
					    icon);

				// Runs only after the modal thank-you dialog is closed; the window is disposed
				// afterwards.
				application.startApplication();
				frame.dispose();
			}
			else
			{
				ImageIcon icon = new ImageIcon(application.getIconImage());
				JOptionPane.showMessageDialog(frame,
						"The code entered is not valid for " + application.getApplicationName() + ".",
					    "Invalid License Code",
					    JOptionPane.ERROR_MESSAGE,
					    icon);
				
				// An invalid key keeps the window open and reselects the text for another try.
				field.requestFocus();
				field.selectAll();
			}
		}
	}
}
