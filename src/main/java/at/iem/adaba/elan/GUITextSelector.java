/*
 * Lets the user pick one of several ELAN databases through two radio-button columns built from
 * their file names, rather than one button per file. addItem has createData split each name at its
 * first "__", collect and sort the distinct expanded labels of each part, and record for each file
 * the button index of both of its labels. It then builds the left group from the second parts and
 * the right group from the first parts. fixSelection, run after building and on each click,
 * enables only right-hand buttons that some file pairs with the chosen left-hand one, and
 * getSelectedIndex maps the two choices back to a file position.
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
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GUITextSelector extends ElanSelector
implements ActionListener, ListSelectionListener {

	/**
	 * Left-column buttons, one per entry of speakerInfo at the same index.
	 */
	private JRadioButton[]	speakerSelection;
	/**
	 * Sorted distinct second-part labels; each entry is also the action command of its button.
	 */
	private String[]		speakerInfo;
	private JRadioButton[]	textSelection;
	/**
	 * Sorted distinct first-part labels, parallel to textSelection.
	 */
	private String[]		textInfo;
	/**
	 * File of each database in the order given to addItem, so index f matches file2mapping[f] and
	 * the value getSelectedIndex returns.
	 */
	private File[]			fileList;
	private String[]		speakerList;
	private String[]		typeList;
	// per file: index of the speaker button and index of the text type button
	private int[][]			file2mapping;
	
	/**
	 * Set to the action command of the last clicked button, which may come from either column.
	 */
	private String			selectedSpeaker	= null;
	
	/**
	 * Set while a handler runs, so events raised during notification do not re-enter the handlers.
	 */
	private boolean			ignoreAction = false;
	
	private static final long serialVersionUID = 1L;

	public void removeAllItems() {
		Logger.println("GUITextSelector:removeAllItems() not yet implemented");
	}

	/**
	 * Fills speakerInfo, textInfo and file2mapping; must run before any buttons are built, since
	 * their counts and order come from these arrays.
	 */
	private void createData(ElanDatabase[] data) {
		ArrayList speakers	= new ArrayList(data.length);
		ArrayList types	= new ArrayList(data.length);
		
		fileList 		= new File[data.length];
		file2mapping	= new int[data.length][2];
		for (int f = 0; f < data.length; f++) {
			File file = data[f].getEAFile();
			fileList[f] = file;
			
			String[] tmpStrings = extractInfo(file.getName());
			String	typeLabel	= expandPersonInfo(tmpStrings[0]);
			String	speakerLabel	= expandTextInfo(tmpStrings[1]);
			
			// The contains check keeps each label once, so several files sharing a label share one
			// button.
			if (speakers.contains(speakerLabel) == false) {
				speakers.add(speakerLabel);
			}
			file2mapping[f][0] = speakers.indexOf(speakerLabel);
			
			if (types.contains(typeLabel) == false) {
				types.add(typeLabel);
			}
			file2mapping[f][1] = types.indexOf(typeLabel);
		}
		
		speakerInfo = toStringArray(speakers);
		textInfo	= toStringArray(types);
		// Sorting reorders the labels, so the indices stored in the first pass no longer point at
		// the right entries.
		Arrays.sort(speakerInfo);
		Arrays.sort(textInfo);
		
		ArrayList sortedSpeakers = new ArrayList();
		ArrayList sortedTypes = new ArrayList();
		for (int s = 0; s < speakerInfo.length; s++) {
			sortedSpeakers.add(speakerInfo[s]);
		}
		for (int s = 0; s < textInfo.length; s++) {
			sortedTypes.add(textInfo[s]);
		}

		// Recomputes both indices against the sorted lists; e.g. labels first seen as "B" then "A"
		// get 0 and 1 in the first pass but 1 and 0 here, matching the sorted button order.
		for (int f = 0; f < data.length; f++) {
			File file = data[f].getEAFile();
			
			String[] tmpStrings = extractInfo(file.getName());
			String	typeLabel	= expandPersonInfo(tmpStrings[0]);
			String	speakerLabel	= expandTextInfo(tmpStrings[1]);

			file2mapping[f][0] = sortedSpeakers.indexOf(speakerLabel);	// row of speaker choosen
			file2mapping[f][1] = sortedTypes.indexOf(typeLabel);	// column of text type choosen
		}
		
		for (int s = 0; s < speakerInfo.length; s++) Logger.println("speaker["+s+"]: "+speakerInfo[s]);
		for (int s = 0; s < textInfo.length; s++) Logger.println("text["+s+"]: "+textInfo[s]);
		for (int f = 0; f < data.length; f++) 
			Logger.println("file["+f+"]: "+data[f].getEAFile() + ": (" + file2mapping[f][0] + ", " +file2mapping[f][1]+")");
	}
	
	/**
	 * Drops a trailing ".eaf" and splits at "__": "A__B__C.eaf" gives {"A", "B__C"}. Without "__"
	 * the second element is empty.
	 */
	private static String[] extractInfo(String name) {
		if (name.endsWith(".eaf")) name = name.substring(0, name.lastIndexOf(".eaf"));
		
		String[] extract = name.split("__");
		if ((null==extract) || (extract.length < 1)) return null;
		
		String[] result = new String[2];
		result[0] = extract[0];
		result[1] = null;
		for (int e = 1; e < extract.length; e++) {
			if (null == result[1]) result[1] = extract[e];
			else								  result[1] = result[1] + "__" + extract[e];
		}
		if (null == result[1]) result[1] = "";
		
		return result;
	}

	/**
	 * Null or empty input returns at once and leaves the panel as it was.
	 */
	public void addItem(ElanDatabase[] data) {
		if ((null == data) || (data.length == 0)) return;
		
		// Two columns: the left-hand scrolled group is added first, the text type group second.
		setLayout(new GridLayout(0,2));
		
		createData(data);
		
		speakerSelection = new JRadioButton[speakerInfo.length];
		ButtonGroup group = new ButtonGroup();
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
		for (int s = 0; s < speakerSelection.length; s++) {
			// The button text runs expandPersonInfo over the label, while the action command keeps
			// the sorted label unchanged.
			speakerSelection[s] = new JRadioButton(expandPersonInfo(speakerInfo[s]));
			// Preselecting the first button of each group gives fixSelection and getSelectedIndex
			// a selection to start from.
			if (s == 0) speakerSelection[s].setSelected(true);
			speakerSelection[s].addActionListener(this);
			speakerSelection[s].setActionCommand(speakerInfo[s]);
			group.add(speakerSelection[s]);
			buttonPane.add(speakerSelection[s]);
		}
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), AdabaShared.getLabel("TitleTextButtonPane")));
		
		JScrollPane scrollPane = new JScrollPane(buttonPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		buttonPanel.add(scrollPane);
		buttonPanel.setPreferredSize(new Dimension(200,150));
		
		add(buttonPanel);

		String[] textNames = new String[textInfo.length];
		for (int t = 0; t < textInfo.length; t++) textNames[t] = expandTextInfo(textInfo[t]);
		
		textSelection = new JRadioButton[textInfo.length];
		group = new ButtonGroup();
		buttonPane	= new JPanel();
		for (int t = 0; t < textSelection.length; t++) {
			textSelection[t] = new JRadioButton(expandTextInfo(textInfo[t]));
			if (t == 0) textSelection[t].setSelected(true);
			textSelection[t].addActionListener(this);
			textSelection[t].setActionCommand(textInfo[t]);
			group.add(textSelection[t]);
			buttonPane.add(textSelection[t]);
		}
		
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
		buttonPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), AdabaShared.getLabel("TitleTextTypePane")));

		add(buttonPane);

		// Runs only after both groups exist, because it reads both button arrays; it disables text
		// types that no file pairs with the first speaker.
		fixSelection();
	}

	/**
	 * Splits at "_" and renders the first piece, replaced by its match in the region table if any,
	 * plus the rest in parentheses: "X_a_b" gives "X (a b)". A label without "_" is returned
	 * unchanged.
	 */
	private static String expandPersonInfo(String label) {
		String origLabel = label;
		
		String[] decompose = label.split("_");
		if ((null == decompose) || (decompose.length <= 1)) return origLabel;
		
		String tmpRegion = decompose[0];
		for (int r = 0; r < AdabaShared.region.length; r++) {
			if (decompose[0].equals(AdabaShared.region[r][0])) {
				tmpRegion = AdabaShared.region[r][1];
				break;
			}
		}
		label = tmpRegion + " (";
		for (int d = 1; d < decompose.length; d++) {
			label += decompose[d] + " ";
		}
		label = label.trim();
		label += ")";
		
		return label;
	}
	
	/**
	 * Looks the label up in the first column of the text type table and returns the second column
	 * of the first match, or the label itself if none matches.
	 */
	private static String expandTextInfo(String label) {		
		for (int t = 0; t < AdabaShared.textTypes.length; t++) {
			if (label.equals(AdabaShared.textTypes[t][0])) {
				return AdabaShared.textTypes[t][1];
			}
		}
		return label;
	}
	
	/**
	 * Returns the first file whose stored pair equals the two selected button indices, or -1 when
	 * no file has that combination.
	 */
	public int getSelectedIndex() {
		Logger.println("calculate selected index");
		int speakerSelected = -1;
		for (int s = 0; s < speakerSelection.length; s++)
			if (speakerSelection[s].isSelected()) {
				speakerSelected = s;
				break;
			}
		int textSelected = -1;
		for (int t = 0; t < textSelection.length; t++) 
			if (textSelection[t].isSelected()) {
				textSelected = t;
				break;
			}

		for (int f = 0; f < file2mapping.length; f++) {
			if ((speakerSelected == file2mapping[f][0]) && (textSelected == file2mapping[f][1])) {
				return f;
			}
		}
		
		return -1;
	}
	
	/**
	 * Disables every text type button, re-enables those paired with the selected speaker in at
	 * least one file, and moves the text selection to the first enabled button if the current one
	 * was disabled.
	 */
	private void fixSelection() {
		int speakerSelected = -1;
		for (int s = 0; s < speakerSelection.length; s++)
			if (speakerSelection[s].isSelected()) {
				speakerSelected = s;
				break;
			}
		int textSelected = -1;
		for (int t = 0; t < textSelection.length; t++) {
			if (textSelection[t].isSelected()) {
				textSelected = t;
			}
			textSelection[t].setEnabled(false);
		}
		for (int f = 0; f < file2mapping.length; f++) {
			if (speakerSelected == file2mapping[f][0]) {
				textSelection[file2mapping[f][1]].setEnabled(true);
			}
		}
		// At least one button is enabled here, because every speaker label was taken from some
		// file's name.
		if (!textSelection[textSelected].isEnabled()) {
			for (int t = 0; t < textSelection.length; t++) {
				if (textSelection[t].isEnabled()) {
					textSelection[t].setSelected(true);
					break;
				}
			}
		}

		Logger.println("selection: "+speakerSelected+" "+textSelected);
	}

	/**
	 * fixSelection runs before listeners are notified, so they see a speaker and text type pair
	 * that some file has.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (true == ignoreAction) return;
		ignoreAction = true;
		
		fixSelection();

		selectedSpeaker = ae.getActionCommand();
		notifyActionListeners(0, "radio");

		ignoreAction = false;
	}

	/**
	 * Adjusting events are skipped so listeners hear only the final list selection.
	 */
	public void valueChanged(ListSelectionEvent ae) {
		if (ignoreAction == true) return;
		ignoreAction = true;

		if(!ae.getValueIsAdjusting())
			notifyActionListeners(1, "list");
		
		ignoreAction = false;
	}

	/**
	 * Returns null for an empty list; createData only calls it with lists holding at least one
	 * label, since addItem rejects empty input.
	 */
	private String[] toStringArray(ArrayList al) {
		if ((null == al) || (al.size() < 1)) return null;
		
		String[] strings = new String[al.size()];
		for(int i=0;i<strings.length;i++) {
			strings[i] = (String) al.get(i);
		}
		return strings;
	}

}
