/*
 * Builds the Swing interface through which the user switches audio processing on and off, asks for
 * a repeat or an interrupt, picks the input and output mixers and tunes the end delay and the
 * clarity threshold. Each widget takes its starting value from the AudioSubSystem when it is
 * built. Setting changes and playback commands go to the UserGestureListener, so
 * setUserGestureListener has to be called before any widget can fire. getConfigurationPanel
 * returns one shared panel whose content swaps between a control view and a configuration view. go
 * builds a frame with icon buttons and three draggable dialogs that the frame owns. This object is
 * also the frame's window listener, so closing the frame saves the configuration and then exits.
 */
package com.galrimex.acousticmirror.com.galrimex.acousticmirror.ui;

import com.galrimex.acousticmirror.AcousticMirror;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.UserGestureListener;
import com.galrimex.acousticmirror.com.galrimex.acousticmirror.audiosystem.AudioSubSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.sound.sampled.Mixer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Extends WindowAdapter only so that go can register it on the main frame and receive
 * windowClosed. The other window callbacks keep the adapter's empty bodies.
 */
public class ConfigurationGUI extends WindowAdapter {
    private AcousticMirror acousticMirror;
    private JRadioButton onOffButton;
    /**
     * The single container behind getConfigurationPanel. The Configure and Use buttons empty it
     * and refill it, so after a swap it holds exactly one view.
     */
    private JPanel mainConfigPanel = new JPanel();
    private AudioSubSystem audioSubSystem;
    /**
     * Null until setUserGestureListener is called, and every listener built below calls it
     * directly.
     */
    private UserGestureListener userGestureListener;
    /**
     * Each icon is loaded when this object is constructed, from a path resolved against the
     * working directory. ImageIcon does not throw for a missing file; it just has no image to
     * paint.
     */
    private Icon powerOnIcon = new ImageIcon("icons/power_on.png");
    private Icon powerOffIcon = new ImageIcon("icons/power_off.png");
    private Icon replayIcon = new ImageIcon("icons/replay.png");
    private Icon stopIcon = new ImageIcon("icons/stop.png");
    private Icon configIcon = new ImageIcon("icons/spanner.png");
    private Icon exitIcon = new ImageIcon("icons/x.png");
    private Icon microphoneIcon = new ImageIcon("icons/microphone.png");
    private Icon headphonesIcon = new ImageIcon("icons/headphones.png");
    /**
     * Each window keeps its own record of where the pointer was at the last press inside it, so a
     * press in one window cannot shift the anchor that another window is dragged by. Only the
     * mouse listeners in getMainScreen read and write these points.
     */
    private final Point mainScreenDragStart = new Point();
    private final Point configDialogDragStart = new Point();
    private final Point outputDialogDragStart = new Point();
    private final Point inputDialogDragStart = new Point();

    /**
     * Only stores the two collaborators. No widget exists until getConfigurationPanel or go is
     * called.
     */
    public ConfigurationGUI(AcousticMirror acousticMirror, AudioSubSystem audioSubSystem) {
        super();
        this.acousticMirror = acousticMirror;
        this.audioSubSystem = audioSubSystem;
    }

    /**
     * Call this before go. In the main screen, the starting list selections can already fire
     * selection events, and those start threads that call this listener.
     */
    public void setUserGestureListener(UserGestureListener userGestureListener) {
        this.userGestureListener = userGestureListener;
    }

    /**
     * The toggle starts from the running state read at build time. Nothing here updates it if that
     * state changes elsewhere.
     */
    private JPanel getParameterConfigPanel() {
        JPanel result = new JPanel();
        result.setLayout(new GridLayout(0,2));
        JPanel onOffPanel = new JPanel();
        JLabel onOffLabel = new JLabel("On");
        // The field is reassigned on every call, so it refers to the most recently built toggle.
        onOffButton = new JRadioButton();
        onOffButton.setSelected(audioSubSystem.isRunning());
        onOffButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reads the field rather than the event source; after a swap the newest toggle
                // replaces the old one, so the two agree. Unlike the main screen's power button,
                // this path also calls configChanged after setRunning.
                if(onOffButton.isSelected())
                    userGestureListener.setRunning(true);
                else
                    userGestureListener.setRunning(false);
                userGestureListener.configChanged();
            }
        });
        onOffPanel.add(onOffLabel);
        onOffPanel.add(onOffButton);
        result.add(onOffPanel);
        return result;
    }

    /**
     * When Enter is pressed in the field, its text goes to the listener unchanged, even when it is
     * empty. This code never changes the "Unregistered" label.
     */
    public JPanel getRegistrationPanel() {
        JPanel result = new JPanel();
        result.add(new JLabel("Unregistered"));
        final JTextField keyField = new JTextField(20);
        keyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userGestureListener.setRegistrationKey(keyField.getText());
            }
        });
        result.add(keyField);
        return result;
    }

    /**
     * Adds a fresh control view to the shared panel and returns the panel. The caller places it,
     * and the Configure and Use buttons later replace its content in place.
     */
    public JPanel getConfigurationPanel() {
        mainConfigPanel.add(getControlPanel());
        return mainConfigPanel;
    }

    /**
     * Configure swaps to the configuration view. Repeat and Interrupt go straight to the listener
     * on the event thread. A newly built on/off toggle comes last.
     */
    private JPanel getControlPanel() {
        JPanel result = new JPanel();
        JButton configureButton = new JButton("Configure");
        configureButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each swap discards the current components and builds new ones with new
                // listeners. onOffButton is replaced by a fresh button that shows the running
                // state.
                mainConfigPanel.removeAll();
                mainConfigPanel.add(getConfigPanel());
                // revalidate lays out the new child. updateUI reinstalls the panel's look-and-feel
                // delegate, which also repaints the swapped content.
                mainConfigPanel.revalidate();
                mainConfigPanel.updateUI();
            }
        });
        result.add(configureButton);
        JButton repeatButton = new JButton("Repeat");
        repeatButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userGestureListener.requestRepeat();
            }
        });
        result.add(repeatButton);
        JButton interruptButton = new JButton("Interrupt");
        interruptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userGestureListener.requestInterrupt();
            }
        });
        result.add(interruptButton);
        result.add(getParameterConfigPanel());
        return result;
    }

    /**
     * Use swaps back by building a new control view rather than restoring the old one. Its toggle
     * is therefore read fresh from isRunning.
     */
    private JPanel getConfigPanel() {
        JPanel result = new JPanel();
        JButton useButton = new JButton("Use");
        useButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mainConfigPanel.removeAll();
                mainConfigPanel.add(getControlPanel());
                mainConfigPanel.revalidate();
                mainConfigPanel.updateUI();
            }
        });
        result.add(useButton);
        result.add(getMixerConfigPanel());
        return result;
    }

    /**
     * Every widget here is initialised from audioSubSystem when this runs, so each swap to this
     * view shows the values stored at that moment.
     */
    private JPanel getMixerConfigPanel() {
        JPanel result = new JPanel();
        JPanel endLagPanel = new JPanel();
        JLabel endLagLabel = new JLabel("End lag");
        final JTextField endLagField = new JTextField(Integer.toString(
                audioSubSystem.getEndDelay()));
        endLagField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = endLagField.getText();
                // Runs when Enter is pressed. Empty or non-numeric text makes parseInt throw
                // NumberFormatException on the event thread, and setEndDelay is then not called.
                userGestureListener.setEndDelay(Integer.parseInt(text));
            }
        });
        endLagPanel.add(endLagLabel);
        endLagPanel.add(endLagField);
        result.add(endLagPanel);

        JPanel inputButtonPanel = new JPanel();
        inputButtonPanel.setLayout(new GridLayout(0, 1));
        JLabel inputLabel = new JLabel("Mixers supporting input");
        inputButtonPanel.add(inputLabel);
        final JComboBox inputComboBox = new JComboBox();

        // The box holds mixer names rather than Mixer objects, so the listener later receives a
        // name string. The first name added becomes the default selection.
        for (Mixer inputMixer : audioSubSystem.getMixersSupportingInput())
            inputComboBox.addItem(inputMixer.getMixerInfo().getName());
        // Runs before the action listener is attached, so the listener is not notified. A non-null
        // value that equals none of the names leaves the first name selected.
        inputComboBox.setSelectedItem(audioSubSystem.getPreferredInputMixer());
        inputComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends the chosen name and then calls configChanged, both on the event thread.
                userGestureListener.setPreferredInputMixer((String) inputComboBox.getSelectedItem());
                userGestureListener.configChanged();
            }
        });
        inputButtonPanel.add(inputComboBox);
        JPanel outputButtonPanel = new JPanel();
        outputButtonPanel.setLayout(new GridLayout(0, 1));
        JLabel outputLabel = new JLabel("Mixers supporting output");
        outputButtonPanel.add(outputLabel);
        final JComboBox outputComboBox = new JComboBox();
        for (Mixer outputMixer : audioSubSystem.getMixersSupportingOutput()) {
            String itemToAdd = outputMixer.getMixerInfo().getName();
            outputComboBox.addItem(itemToAdd);
        }
        // Follows the same rules as the input box: it is set before the listener exists, and only
        // a matching name changes the default first selection.
        outputComboBox.setSelectedItem(audioSubSystem.getPreferredOutputMixer());
        outputComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userGestureListener.setPreferredOutputMixer((String)
                        outputComboBox.getSelectedItem());
                userGestureListener.configChanged();
            }
        });
        outputButtonPanel.add(outputComboBox);
        result.add(inputButtonPanel);
        result.add(outputButtonPanel);
        return result;
    }

    /**
     * Builds the main frame and its three owned dialogs (input mixer, output mixer and
     * configuration), wires them up, then packs and places everything. It returns the frame
     * without showing it.
     */
    private JFrame getMainScreen() {
        final JFrame result = new JFrame();
        JPanel centrePanel = new JPanel();
        // Selection starts from isRunning at build time. setSelectedIcon makes the button show the
        // on icon while selected and the off icon otherwise. Its listener calls only setRunning,
        // without configChanged.
        final JRadioButton powerButton = new JRadioButton("Power", powerOffIcon, audioSubSystem.isRunning());
        powerButton.setToolTipText("Switch the software on or off");
        powerButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        powerButton.setHorizontalTextPosition(SwingConstants.CENTER);
        powerButton.setSelectedIcon(powerOnIcon);
        powerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userGestureListener.setRunning(powerButton.isSelected());
            }
        });

        // JDialog(frame) makes a non-modal dialog owned by the frame, so showing it does not block
        // and it is disposed along with the frame. OK only hides the dialog, so its list keeps its
        // selection between showings.
        final JDialog inputMixerConfig = new JDialog(result);
        inputMixerConfig.setTitle("Input");
        JButton inputOK = new JButton("OK");
        inputOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputMixerConfig.setVisible(false);
            }
        });
        final JPanel inputConfigPanel = new JPanel();
        final JList inputMixerList = new JList();
        Vector<String> inputMixerNames = new Vector<String>();
        for (Mixer inputMixer : audioSubSystem.getMixersSupportingInput())
            inputMixerNames.add(inputMixer.getMixerInfo().getName());

        inputMixerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        inputMixerList.setListData(inputMixerNames);

        // Every selection event, adjusting ones included, starts a new thread, so the setter and
        // configChanged run off the event thread. getSelectedValue is read inside that thread when
        // it runs, not when the event fired.
        inputMixerList.addListSelectionListener(new ListSelectionListener() {
                                            public void valueChanged
                                                    (ListSelectionEvent e) {
                                                new Thread() {
                                                    public void run() {
                                                        userGestureListener
                                                                .setPreferredInputMixer
                                                                        ((String) inputMixerList.getSelectedValue());
                                                        userGestureListener.configChanged();
                                                    }
                                                }.start();
                                            }
                                        });
        // The listener is already attached. If the preferred name matches an entry, this fires
        // valueChanged and starts a thread that reports that same name and calls configChanged.
        // Otherwise the list stays unselected.
        inputMixerList.setSelectedValue(audioSubSystem.getPreferredInputMixer(), true);
        inputConfigPanel.add(inputMixerList);
        JPanel inputContainment = new JPanel();
        inputContainment.setLayout(new BorderLayout(20,20));
        inputContainment.add(new JLabel(microphoneIcon),"North");
        inputContainment.add(inputConfigPanel, "Center");
        JPanel inputOkButtonPanel = new JPanel();
        inputOkButtonPanel.add(inputOK);
        inputContainment.add(inputOkButtonPanel, "South");
        inputMixerConfig.add(inputContainment);
        // The press records the pointer position inside the dialog. Each drag then moves the
        // dialog by how far the pointer has moved from that spot, which keeps the grabbed point
        // under the pointer. For example, a press at (50, 10) with the dialog at (200, 100),
        // followed by a drag event at (60, 15), moves the dialog to (210, 105).
        inputMixerConfig.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                inputDialogDragStart.x = e.getX();
                inputDialogDragStart.y = e.getY();
            }
        });
        inputMixerConfig.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point p = inputMixerConfig.getLocation();
                inputMixerConfig.setLocation(p.x + e.getX() - inputDialogDragStart.x,
                        p.y + e.getY() - inputDialogDragStart.y);
            }
        });
        inputMixerConfig.setResizable(false);
        // The frame is not showing yet, so the packed dialog is centred on the screen.
        inputMixerConfig.pack();
        inputMixerConfig.setLocationRelativeTo(result);

        // Built the same way as the input dialog, but from the output mixers and the output
        // preference, with its own drag anchor.
        final JDialog outputMixerConfig = new JDialog(result);
        outputMixerConfig.setTitle("Output");
        JButton outputOK = new JButton("OK");
        outputOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outputMixerConfig.setVisible(false);
            }
        });
        final JPanel outputConfigPanel = new JPanel();
        final JList outputMixerList = new JList();
        Vector<String> outputMixerNames = new Vector<String>();
        for (Mixer outputMixer : audioSubSystem.getMixersSupportingOutput())
            outputMixerNames.add(outputMixer.getMixerInfo().getName());

        outputMixerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        outputMixerList.setListData(outputMixerNames);

        outputMixerList.addListSelectionListener(new ListSelectionListener() {
                                            public void valueChanged
                                                    (ListSelectionEvent e) {
                                                new Thread() {
                                                    public void run() {
                                                        userGestureListener
                                                                .setPreferredOutputMixer
                                                                        ((String) outputMixerList.getSelectedValue());
                                                        userGestureListener.configChanged();
                                                    }
                                                }.start();
                                            }
                                        });
        // As with the input list, this starting selection can fire the listener and start a
        // thread.
        outputMixerList.setSelectedValue(audioSubSystem.getPreferredOutputMixer(), true);
        outputConfigPanel.add(outputMixerList);
        JPanel outputContainmentPanel = new JPanel();
        outputContainmentPanel.setLayout(new BorderLayout(20, 20));
        outputContainmentPanel.add(new JLabel(headphonesIcon),"North");
        outputContainmentPanel.add(outputConfigPanel, "Center");
        JPanel okButtonPanel = new JPanel();
        okButtonPanel.add(outputOK);
        outputContainmentPanel.add(okButtonPanel, "South");
        outputMixerConfig.add(outputContainmentPanel);
        outputMixerConfig.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                outputDialogDragStart.x = e.getX();
                outputDialogDragStart.y = e.getY();
            }
        });
        outputMixerConfig.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point p = outputMixerConfig.getLocation();
                outputMixerConfig.setLocation(p.x + e.getX() - outputDialogDragStart.x,
                        p.y + e.getY() - outputDialogDragStart.y);
            }
        });
        outputMixerConfig.setResizable(false);
        outputMixerConfig.pack();
        outputMixerConfig.setLocationRelativeTo(result);

        // Holds the Input and Output buttons that open the two mixer dialogs, plus the end-lag and
        // clarity sliders.
        final JDialog configDialog = new JDialog(result);
        configDialog.setTitle("Configuration");
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configDialog.setVisible(false);
            }
        });

        JPanel midPanel = new JPanel();
        midPanel.setLayout(new BorderLayout(0, 20));
        JPanel ioPanel = new JPanel();
        JButton inputConfigButton = new JButton("Input", microphoneIcon);
        inputConfigButton.setToolTipText("Change source for audio input");
        inputConfigButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        inputConfigButton.setHorizontalTextPosition(SwingConstants.CENTER);
        inputConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputMixerConfig.setVisible(true);
            }
        });
        JButton outputConfigButton = new JButton("Output", headphonesIcon);
        outputConfigButton.setToolTipText("Change destination for audio output");
        outputConfigButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        outputConfigButton.setHorizontalTextPosition(SwingConstants.CENTER);
        outputConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outputMixerConfig.setVisible(true);
            }
        });
        ioPanel.add(inputConfigButton);
        ioPanel.add(outputConfigButton);
        midPanel.add(ioPanel, "Center");
        JPanel sliderContainer = new JPanel();
        sliderContainer.setLayout(new GridLayout(2, 1));
        JPanel endLagPanel = new JPanel();
        String tip = "Longest silence at the end of a phrase " +
                "before playback starts";
        JLabel lagLabel = new JLabel("Wait before playback (seconds)");
        lagLabel.setToolTipText(tip);
        endLagPanel.add(lagLabel);
        // Slider units are thousandths of the labelled seconds. Values run up to 10000, and every
        // multiple of 1000 gets a label equal to the value divided by 1000, so 3000 sits under
        // "3".
        int sliderMax = 10000;
        int sliderIncrement = 1000;
        // The constructor checks the starting delay against 0 to 10000, so a delay outside that
        // range makes it throw IllegalArgumentException.
        JSlider endLagSlider = new JSlider(JSlider.HORIZONTAL,0, sliderMax,
                audioSubSystem.getEndDelay());
        endLagSlider.setToolTipText(tip);
        endLagSlider.setMajorTickSpacing(sliderIncrement);
        Dictionary<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        for (int i = 0; i <= sliderMax; i += sliderIncrement) {
            labelTable.put(i, new JLabel(Integer.toString(i / sliderIncrement)));
        }
        // Raising the minimum after construction clamps the value. A stored delay of 400 now shows
        // as 1000, and the store is not told, because no change listener is attached yet. The
        // label for 0 stays in the table even though it is below the new minimum.
        endLagSlider.setMinimum(sliderIncrement);
        endLagSlider.setLabelTable(labelTable);
        endLagSlider.setPaintTicks(true);
        endLagSlider.setPaintLabels(true);
        endLagSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Sends only the value at release, not every position passed during a drag.
                // setEndDelay receives raw slider units (4000 for the "4" mark), and configChanged
                // is not called.
                if(!endLagSlider.getValueIsAdjusting())
                    userGestureListener.setEndDelay(endLagSlider.getValue());
            }
        });
        endLagPanel.add(endLagSlider);
        JPanel clarityPanel = new JPanel();
        // A major tick every 16 gives ticks at 0, 16 and 32, which line up with the Low, Medium
        // and High labels.
        int claritySliderMax = 32;
        int claritySliderIncrement = claritySliderMax/2;
        // The slider shows 99 minus the threshold in hundredths, so a higher position means a
        // lower threshold. Over 0 to 32 the reachable thresholds run from 0.99 down to 0.67; a
        // threshold of 0.83 starts the knob at 16, "Medium". The position is rounded to whole
        // hundredths, so a threshold saved from the knob brings it back to the same place. A
        // threshold above 0.99 or below 0.67 puts the start value out of range, and the
        // constructor throws IllegalArgumentException.
        JSlider claritySlider = new JSlider(JSlider.HORIZONTAL,
                0, claritySliderMax,
                Math.round(99-100*audioSubSystem.getClarityThreshold()));

        claritySlider.setMajorTickSpacing(claritySliderIncrement);
        JLabel clarityLabel = new JLabel("Sound Complexity");
        String clarityTip = "Chordal instruments have a more complex sound";
        claritySlider.setToolTipText(clarityTip);
        clarityLabel.setToolTipText(clarityTip);
        clarityPanel.add(clarityLabel);
        clarityPanel.add(claritySlider);
        Dictionary<Integer, JLabel> clarityLabelTable =
                new Hashtable<Integer, JLabel>();
        clarityLabelTable.put(0,new JLabel("Low"));
        clarityLabelTable.put(claritySliderMax/2,new JLabel("Medium"));
        clarityLabelTable.put(claritySliderMax,new JLabel("High"));
        claritySlider.setLabelTable(clarityLabelTable);
        claritySlider.setPaintLabels(true);
        claritySlider.setPaintTicks(true);
        // Sets the same value the constructor used, now that the label table is in place. No
        // listener is attached yet, so nothing is sent.
        claritySlider.setValue(Math.round(99-100*audioSubSystem.getClarityThreshold()));
        claritySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!claritySlider.getValueIsAdjusting())
                    userGestureListener.setClarityThreshold(0.99F-claritySlider.getValue() / 100.0F);
            }
        });

        sliderContainer.add(endLagPanel);
        sliderContainer.add(clarityPanel);
        JPanel configContainmentPanel = new JPanel();
        configContainmentPanel.setLayout(new BorderLayout(0, 20));
        midPanel.add(sliderContainer, "South");
        configContainmentPanel.add(midPanel, "Center");
        JPanel configOkButtonPanel = new JPanel();
        configOkButtonPanel.add(okButton);
        configContainmentPanel.add(configOkButtonPanel, "South");
        configDialog.add(configContainmentPanel);
        configDialog.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                configDialogDragStart.x = e.getX();
                configDialogDragStart.y = e.getY();
            }
        });
        configDialog.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point p = configDialog.getLocation();
                configDialog.setLocation(p.x + e.getX() - configDialogDragStart.x,
                                         p.y + e.getY() - configDialogDragStart.y);
            }
        });
        configDialog.setResizable(false);
        configDialog.pack();
        configDialog.setLocationRelativeTo(result);

        // These buttons call the listener directly on the event thread, unlike the mixer lists,
        // which hand the work to new threads.
        centrePanel.add(powerButton);
        JButton replayButton = new JButton("Repeat", replayIcon);
        replayButton.setToolTipText("Replay the last recorded segment");
        replayButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        replayButton.setHorizontalTextPosition(SwingConstants.CENTER);
        centrePanel.add(replayButton);
        replayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userGestureListener.requestRepeat();
            }
        });
        JButton stopButton = new JButton("Interrupt",stopIcon);
        stopButton.setToolTipText("Stop playback");
        stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
        stopButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
                userGestureListener.requestInterrupt();
            }
        });
        centrePanel.add(stopButton);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Only shows the dialog built earlier. Its sliders were initialised once, when
        // getMainScreen ran, so they show the values from that time.
        JButton configButton = new JButton("Configure", configIcon);
        configButton.setToolTipText("Adjust program settings");
        configButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        configButton.setHorizontalTextPosition(SwingConstants.CENTER);
        configButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configDialog.setVisible(true);
            }
        });
        centrePanel.add(configButton);
        // topPanel and bottomPanel hold no components. They fill the north and south edges around
        // the buttons in centrePanel.
        JPanel containmentPanel = new JPanel();
        containmentPanel.setLayout(new BorderLayout());
        containmentPanel.add(topPanel, "North");
        containmentPanel.add(centrePanel, "Center");
        containmentPanel.add(bottomPanel, "South");
        containmentPanel.setBackground(Color.GRAY.darker());
        result.getContentPane().add(containmentPanel);
        // Same drag-to-move scheme for the main frame, anchored on mainScreenDragStart.
        result.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mainScreenDragStart.x = e.getX();
                mainScreenDragStart.y = e.getY();
            }
        });
        result.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point p = result.getLocation();
                result.setLocation(p.x + e.getX() - mainScreenDragStart.x,
                        p.y + e.getY() - mainScreenDragStart.y);

            }
        });

        // The window icon and the title both come from the application object.
        result.setIconImage(acousticMirror.getIconImage());
        result.setResizable(false);
        result.pack();

        // Places the frame a quarter of the free space from the top-left corner instead of
        // centring it. On a 1920 by 1080 screen, a 400 by 200 frame lands at (380, 220). pack must
        // run first so that getWidth and getHeight return real sizes.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int screenWidth = (int)screenSize.getWidth();
        int screenHeight = (int)screenSize.getHeight();
        int frameWidth = result.getWidth();
        int frameHeight = result.getHeight();
        result.setLocation((screenWidth - frameWidth) / 4,
                (screenHeight - frameHeight) / 4);
        result.setTitle(acousticMirror.getApplicationName());
        return result;
    }

    /**
     * Builds, packs and shows the main screen. Packing again keeps the location set in
     * getMainScreen. The close operation and this window listener are added after setVisible, so a
     * user close disposes the frame and then reaches windowClosed.
     */
    public void go() {
        JFrame mainScreen = getMainScreen();
        mainScreen.pack();
        mainScreen.setVisible(true);
        mainScreen.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        mainScreen.addWindowListener(this);
    }

    /**
     * Runs after the frame has been disposed, which DISPOSE_ON_CLOSE does when the user closes it.
     * The owned dialogs are disposed along with the frame.
     */
    public void windowClosed(WindowEvent e) {
        exitOperation();
    }

    /**
     * Saving comes first, so the stored settings are written before acousticMirror.exit is called.
     */
    private void exitOperation() {
        audioSubSystem.saveConfiguration();
        acousticMirror.exit();
    }
}
