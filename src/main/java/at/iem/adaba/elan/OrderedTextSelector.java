/*
 * Shows one radio button per ELAN database, in the order passed to addItem and labelled with the
 * database title, inside a scrolled titled panel. A button's position equals the database's index,
 * so getSelectedIndex answers directly with the selected position. Button clicks and settled list
 * selections are forwarded to registered listeners, with a flag that keeps those events from
 * re-entering the handlers.
 */
package at.iem.adaba.elan;

import at.iem.adaba.AdabaShared;
import at.iem.tools.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrderedTextSelector extends ElanSelector
	implements ActionListener, ListSelectionListener {

	private File[]			fileList;
	private String[]		titleList;
	private JRadioButton[]	textSelection;
	
	private boolean			ignoreAction = false;

	private static final long serialVersionUID = 1L;
	
	public void removeAllItems() {
		Logger.println("OrderedTextSelector:removeAllItems() not yet implemented");
	}
	
	/**
	 * Fills parallel arrays, so index f holds the file and title of data[f].
	 */
	private void createData(ElanDatabase[] data) {
		fileList  =	  new File[data.length];
		titleList = new String[data.length];

		for (int f = 0; f < data.length; f++) {
			fileList[f]  =	data[f].getEAFile();
			titleList[f] = data[f].getTitle();
		}
	}

	public void addItem(ElanDatabase[] data) {
		// Null or empty input returns at once without touching the layout.
		if ((null == data) || (data.length == 0)) return;
		
		setLayout(new GridLayout(0, 1));
		
		createData(data);
		
		textSelection = new JRadioButton[fileList.length];
		ButtonGroup group = new ButtonGroup();
		JPanel buttonPane	= new JPanel();
		for (int t = 0; t < textSelection.length; t++) {
			textSelection[t] = new JRadioButton(titleList[t]);
			// The first button starts selected, so getSelectedIndex returns 0 right after
			// building.
			if (t == 0) textSelection[t].setSelected(true);
			textSelection[t].addActionListener(this);
			// The action command is the file name, letting listeners tell files apart when titles
			// repeat.
			textSelection[t].setActionCommand(fileList[t].getName());
			group.add(textSelection[t]);
			buttonPane.add(textSelection[t]);
		}
		
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), AdabaShared.getLabel("TitleTextButtonPane")));
		
		JScrollPane scrollPane = new JScrollPane(buttonPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		buttonPanel.add(scrollPane);
		buttonPanel.setPreferredSize(new Dimension(500,150));
		
		add(buttonPanel);
	}
	
	
	/**
	 * Returns the position of the selected button, which is also the index into the array given to
	 * addItem, or -1 when none is selected.
	 */
	public int getSelectedIndex() {
		Logger.println("calculate selected index");
		int result = -1;
		for (int t = 0; t < textSelection.length; t++) {
			if (textSelection[t].isSelected()) {
				return t;
			}
		}
		return -1;
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (true == ignoreAction) return;

		// The guard above means oldState is always false here, so restoring it clears the flag.
		final boolean oldState = ignoreAction;
		ignoreAction = true;
		notifyActionListeners(0, "radio");
		ignoreAction = oldState;
	}

	/**
	 * Listeners are notified only once the list selection stops adjusting.
	 */
	public void valueChanged(ListSelectionEvent ae) {
		if (ignoreAction == true) return;
		ignoreAction = true;

		if(!ae.getValueIsAdjusting())
			notifyActionListeners(1, "list");
		
		ignoreAction = false;
	}
}
