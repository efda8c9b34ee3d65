/*
 * Shows one transcription entry as simplified IPA text, with a play button and a variant selector
 * for the male recordings and another pair for the female ones. The constructor builds the panel
 * once. set stores an entry and display recomputes the file arrays, the text, the highlight and
 * which controls are enabled. A button press or a combo box choice goes through actionPerformed to
 * play, which loads the chosen file into that side's own player. fileW and fileM are state shared
 * between display, which writes them, and play, which reads them.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.gui.Refreshable;
import at.iem.tools.linguistic.IPA;
import at.iem.tools.sound.AbstractPlayer;
import at.iem.tools.sound.SoundPlayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Displays a Transcription as IPA-text and a playbutton
 */

class DisplayTranscription extends JPanel implements ActionListener,
		Refreshable {

	private int langID;
	private TranscriptionEintrag Entry;
	/**
	 * There is one player per side, so the male and female controls each load and play their own
	 * file.
	 */
	private AbstractPlayer PlayerM, PlayerW;
	private JButton PlayM, PlayW;
	private JTextField IPAfield;
	private JTextArea commentField;
	private JComboBox c_variantM, c_variantW;
	/**
	 * These hold the current entry's recordings, indexed like the combo box items. display sets
	 * them to null when there is no entry or the array is empty.
	 */
	private File[] fileW, fileM;
	private Color defaultBgColor;

	/**
	 * <code>true</code> means, the button is above
	 * <code>false</code> means, the button is to the right of the IPAField
	 * (smaller sized area)
	 */
	private static boolean BUTABOVE = false;

	JPanel textPane, buttonPane, mainPane;

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor and intializer
	 * 
	 * @param title
	 *            the title shown in the border of this panel
	 * @param langID
	 *            the source of the IPA (usually the speaker)
	 * @param length
	 *            the initial number of variants
	 * @param showIPA
	 *            whether to show the IPA text
	 * @param extra
	 *            currently unused
	 */
	public DisplayTranscription(String title, int langID, int length,
			boolean showIPA, boolean extra) {
		this.langID = langID;
		PlayerM = new SoundPlayer();
		PlayerW = new SoundPlayer();

		// A negative length is clamped to zero. The shorter constructors pass -1 to mean empty
		// variant boxes.
		if (length < 0)
			length = 0;

		// The combo boxes must exist before createGUI, because createPlayButton adds them to the
		// button row.
		c_variantM = new JComboBox();
		c_variantW = new JComboBox();
		createGUI(title, showIPA);
		// Each box is filled with one letter item per variant. For example, length 3 gives A, B
		// and C and enables the box.
		enableVariants(true, length);
		enableVariants(false, length);

	}

	/**
	 * These convenience constructors all end in the five-argument one. By default they use an
	 * empty title, -1 for length (no variants) and false for showIPA.
	 */
	public DisplayTranscription(int langID) {
		this("", langID, -1);
	}

	public DisplayTranscription(int langID, int length) {
		this("", langID, length, false);
	}

	public DisplayTranscription(int langID, boolean showIPA) {
		this("", langID, -1, showIPA);
	}

	public DisplayTranscription(int langID, int length, boolean showIPA) {
		this("", langID, length, showIPA);
	}

	public DisplayTranscription(String title, int langID) {
		this(title, langID, -1);
	}

	public DisplayTranscription(String title, int langID, int length) {
		this(title, langID, length, false);
	}

	public DisplayTranscription(String title, int langID, boolean showIPA) {
		this(title, langID, -1, showIPA);
	}

	public DisplayTranscription(String title, int langID, int length,
			boolean showIPA) {
		this(title, langID, length, showIPA, false);

	}

	private JPanel createPlayButton(JPanel buttonPanel, JButton b,
			JComboBox var, String icon) {
		URL imgURL;
		ImageIcon im;

		// The icon is looked up on the class path first. If it is not found there, the same string
		// is used as a file path.
		imgURL = ClassLoader.getSystemResource(icon);
		if (imgURL != null) {
			im = new ImageIcon(imgURL, "Play!");
		} else {
			im = new ImageIcon(icon, "Play!");
		}

		// Callers pass the field buttons, so the instance added here stays the one that
		// actionPerformed compares the event source against.
		if (b == null) {
			b = new JButton(im);
		} else {
			b.setIcon(im);
		}
		
		
		// The button starts disabled. display enables it only when the entry has recordings for
		// that side.
		b.setEnabled(false);
		b.addActionListener(this);
		b.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonPanel.add(b);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 1)));

		buttonPanel.add(var);
		var.addActionListener(this);
		return buttonPanel;
	}

	/**
	 * 
	 * @param title
	 */
	private void createGUI(String title, boolean showIPA) {

		setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createRaisedBevelBorder(), title,
				TitledBorder.LEFT,
				TitledBorder.TOP));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		/* * * create TextPane * */
		textPane = new JPanel();
		textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));

		IPAfield = new JTextField(20);
		AntiAliasing.enable(IPAfield);
		IPAfield.setEditable(false);
		IPAfield.setPreferredSize(new Dimension(400, 30));
		IPAfield.setFont(AdabaShared.AdabaFONT);

		commentField = new JTextArea(3, 10);
		commentField.setEditable(false);

		// The IPA field is always created, so display and refresh can use it, but it is only
		// placed on screen when showIPA is true.
		if (showIPA)
			textPane.add(IPAfield);

		/* * * create buttonPane * */
		buttonPane = new JPanel();
		PlayW = new JButton();
		PlayM = new JButton();

		// BUTABOVE is false, so the buttons and boxes sit in one horizontal row.
		buttonPane.setLayout(new BoxLayout(buttonPane,
				BUTABOVE ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));

		createPlayButton(buttonPane, PlayM, c_variantM,
				"resources/playbuttons/play_m.gif");

		// Both branches add the same gap, sized to an empty button's preferred size, between the
		// male and female groups.
		if (BUTABOVE)
			buttonPane.add(Box.createRigidArea(PlayW.getPreferredSize()));
		else
			buttonPane.add(Box.createRigidArea(PlayW.getPreferredSize()));

		createPlayButton(buttonPane, PlayW, c_variantW,
				"resources/playbuttons/play_f.gif");

		/* * * add everything to the DisplayPanel * */
		mainPane = new JPanel();
		mainPane.add(textPane);
		mainPane.add(buttonPane);
		add(Box.createVerticalGlue());
		add(mainPane);
		add(Box.createVerticalGlue());

		defaultBgColor = IPAfield.getBackground();

		// The panel starts unhighlighted until an entry with text is shown.
		setColor(false);

	}

	private void display() {
		long t1 = System.currentTimeMillis();
		if (Entry != null) {
			// Passing true fills fileW and passing false fills fileM, each for the speaker source
			// langID.
			fileW = Entry.getFile(langID, true, null);
			fileM = Entry.getFile(langID, false, null);

			// An empty array is turned into null, so the later checks treat "no files" and "none
			// returned" alike.
			if (fileW != null && fileW.length == 0)
				fileW = null;
			if (fileM != null && fileM.length == 0)
				fileM = null;
		} else {
			fileW = null;
			fileM = null;
		}

		// Every control is reset before the early return below, so setting a null entry leaves a
		// blank, disabled panel.
		PlayW.setEnabled(false);
		PlayW.setToolTipText(AdabaShared.getLabel("ToolTip_PlayDisabled"));
		PlayM.setEnabled(false);
		PlayM.setToolTipText(AdabaShared.getLabel("ToolTip_PlayDisabled"));

		enableVariants(true, 1);
		enableVariants(false, 1);

		IPAfield.setText("");
		commentField.setText("");

		if (Entry == null)
			return;

		// The first column of the region row for langID is the key used to fetch the IPA.
		String ID = AdabaShared.region[langID][0];

		IPA ipa = Entry.getIPA(ID);
		String o = new String("");
		if (null != ipa) {
			o = IPA.simplify(ipa);
		}
		if (AdabaShared.fixMSFonts) {
			o = IPA.fixUnicode2MS(o);
		}
		// Doubled brackets are collapsed, for example "[[a]]" becomes "[a]".
		o = StringX.replace(o, "[[", "[");// doppelte eckige klammer vereinfachen
		o = StringX.replace(o, "]]", "]");// doppelte eckige klammer vereinfachen
		o = o.trim();
		// If the last '[' comes after the last ']', a bracket is still open. For example, "[a] [b"
		// gives 4 > 2, so the text becomes "[a] [b ]". With no brackets both indexes are -1 and
		// nothing is added.
		if (o.lastIndexOf("[") > o.lastIndexOf("]"))// wenn eckige klammer
														// nicht geschlossen ist
			o += " ]";

		IPAfield.setText(o);
		// The background is highlighted only when there is IPA text to show.
		if ("".equals(o))
			setColor(false);
		else
			setColor(true);

		long t2 = System.currentTimeMillis();

		if (fileW != null && fileW.length > 0) {
			PlayW.setEnabled(true);
			PlayW.setToolTipText(AdabaShared.getLabel("ToolTip_PlayF"));

			// The box gets letters A, B and so on, one per file, and is enabled only for two or
			// more files.
			enableVariants(true, fileW.length);
		}
		if (fileM != null && fileM.length > 0) {
			PlayM.setEnabled(true);
			PlayM.setToolTipText(AdabaShared.getLabel("ToolTip_PlayM"));
			enableVariants(false, fileM.length);
		}

		long t3 = System.currentTimeMillis();

		// The log splits the time into the text part (t1 to t2) and the button part (t2 to t3).
		Logger.println("display took " + (t2 - t1) + "+" + (t3 - t2) + "="
				+ (t3 - t1) + " ms");
	}

	/**
	 * 
	 * @param isFemale
	 *            true for Female, false for Male
	 * @param length
	 *            the number of File-Variants
	 */
	private void enableVariants(boolean isFemale, int length) {

		// A box that is still null is created on demand, so this works even before the constructor
		// has set the fields.
		if (isFemale) {
			if (null == c_variantW)
				c_variantW = new JComboBox();
			enableVariants(c_variantW, length);
		} else {
			if (null == c_variantM)
				c_variantM = new JComboBox();
			enableVariants(c_variantM, length);
		}

	}

	/**
	 * 
	 * @param cBox
	 *            the variant box to fill
	 * @param length
	 *            the number of File-Variants
	 */
	private void enableVariants(JComboBox cBox, int length) {
		// The listener is removed while items are rebuilt, so the selection changes caused by
		// removeAllItems and addItem do not start playback. It is added back at the end.
		cBox.removeActionListener(this);
		cBox.removeAllItems();
		for (int i = 0; i < length; i++) {

			// Index 0 becomes "A", 1 becomes "B" and so on, since 65 is the code of 'A'.
			cBox.addItem(new String("" + (char) (65 + i)));
		}

		cBox.setEditable(false);
		// With a single variant there is nothing to choose, so the box stays disabled.
		cBox.setEnabled(length > 1);
		if (length > 1)
			cBox.setToolTipText(AdabaShared.getLabel("ToolTip_PlayAlternative"));
		else
			cBox.setToolTipText(AdabaShared
					.getLabel("ToolTip_PlayAlternative0"));// fewer than 2 variants
		cBox.addActionListener(this);
	}

	/**
	 * The new entry is redrawn straight away, replacing any earlier one.
	 */
	public void set(TranscriptionEintrag e) {
		Entry = e;
		display();
	}

	/**
	 * A negative index is ignored; an unselected combo box reports -1. An index past the end falls
	 * back to the first file: with 2 files, index 2 plays file 0. The matching array must be
	 * non-null.
	 */
	private void play(int i, boolean isFemale) {

		if (i < 0)
			return;

		if (isFemale) {
			if (i > fileW.length - 1)
				i = 0;
			PlayerW.load(fileW[i]);
			PlayerW.play();

		} else {
			if (i > fileM.length - 1)
				i = 0;
			PlayerM.load(fileM[i]);
			PlayerM.play();
		}

	}

	/**
	 * Called for the Playbuttons
	 */

	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		// Choosing a combo box item also plays at once, using that side's selected index.
		if (source == PlayM || source == c_variantM) {
			play(c_variantM.getSelectedIndex(), false);
		} else if (source == PlayW || source == c_variantW) {
			play(c_variantW.getSelectedIndex(), true);
		} else {
			Logger.println("an unknown ACTION occured!");
		}
	}

	// -------------------------------------------------------------implements
	// Refreshable-------------------------------------------------------------

	/**
	 * refresh the fonts
	 */
	public void refresh() {
		IPAfield.setFont(AdabaShared.AdabaFONT);
	}

	/**
	 * designate that an entry exists
	 * 
	 * @param isSelected
	 */
	public void setColor(boolean isSelected) {
		// A null background makes a component take its parent's background. The IPA field is then
		// forced to white when highlighted, so only the area around it shows the transcription
		// colour.
		Color col = isSelected ? AdabaConstants.TranscriptionBackground : null;
		mainPane.setBackground(col);
		buttonPane.setBackground(col);
		IPAfield.setBackground(col);
		if(isSelected){
			IPAfield.setBackground(Color.WHITE);
		}
	}

	/**
	 * ActionListener that plays the variant given by the action command
	 */
	@SuppressWarnings("unused")
	class RadioListener implements ActionListener {

		/**
		 * Holds the last decoded variant index. It is -1 after a command that is not a number,
		 * which play then ignores.
		 */
		int selected = 0;
		boolean isFemale;
		DisplayTranscription DT;

		RadioListener(DisplayTranscription DT, boolean isFemale) {
			this.DT = DT;
			this.isFemale = isFemale;
			selected = 0;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				selected = Integer.decode(e.getActionCommand()).intValue();
			} catch (NumberFormatException e1) {
				selected = -1;
			}
			DT.play(selected, isFemale);
		}

		public int getSelected() {
			return selected;
		}
	}

}
