package at.iem.adaba.gui;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.AdabaShowResultInterface;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.Selectable;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.gui.Refreshable;
import at.iem.tools.linguistic.IPA;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/** This class puts all the Components together, to display
 * the entry with all its recordings and phonetic representations.
 *
 * @see at.iem.adaba.gui.DisplayTranscription
 * @see at.iem.adaba.database.TranscriptionDataBase
*/

public class HauptAbfrage 
	extends JPanel 
	implements ActionListener, AdabaShowResultInterface, Refreshable, Selectable {
	
	private JComboBox SuchEintrag;		// zu suchender Eintrag
	private JTextField TextEintrag; 	// angezeigter, aus Compound SuchEintrag
	private JTextField Lautschrift;
	private JLabel gKategorie, eKategorie, Varianz;
	private JLabel[] flagLabel;			// label für Flaggen
	private JTextArea Kommentar;
	private JCheckBox isVariant;
	private DisplayTranscription[] Transkription;
	private TranscriptionDataBase dataBase;
	private TranscriptionEintrag[] results;
	private String[] result_keys;
	private static final long serialVersionUID = 1L;
	
	/** Creates a new HauptAbfrage
	 * @param base the database containing the transcriptions
	 * @param firstEntry the initial TranscriptionEintrag to be displayed
	 * some initialization will be done here
	*/
	public HauptAbfrage(TranscriptionDataBase base, TranscriptionEintrag firstEntry){
		super();
		JPanel wordInfo = new JPanel();
		JPanel transcriptions = new JPanel();
		dataBase = base;
		setLayout(new BorderLayout());
		SuchEintrag = new JComboBox();
		TextEintrag = new JTextField(10);
		Lautschrift = new JTextField(10);
		AntiAliasing.enable(Lautschrift);
		// The blank text gives the labels a non-zero initial width before any entry is set.
		gKategorie = new JLabel("                 ");
		eKategorie = new JLabel("                 ");
		Varianz = new JLabel("                 ");
		flagLabel = new JLabel[2];
		flagLabel[0] = new JLabel("                 ");
		flagLabel[1] = new JLabel("                 ");
		Kommentar = new JTextArea(3,20);
		isVariant = new JCheckBox(AdabaShared.getLabel("MainLabelVariant"), false);
		
		// Only regions 0 to 2 get a panel, whatever AdabaShared.region holds.
		Logger.println("WARNING: HauptAbfrage only displaying the 1st 3 regions!!");
		Transkription = new DisplayTranscription[3];
		initEntries(wordInfo, transcriptions);
		addItems(wordInfo, transcriptions);
		add(wordInfo, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		// init us with an entry
		simpleSet(firstEntry);
		// and listen
		SuchEintrag.addActionListener(this);
	}

	public HauptAbfrage(TranscriptionDataBase base){
		this(base, null);
	}

	/** initializes some internals,
	* create the GUI elements */
	private void initEntries(JPanel wordInfo, JPanel transcriptions){
		wordInfo.setLayout(new BoxLayout(wordInfo, BoxLayout.X_AXIS));
		wordInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
			AdabaShared.getLabel("MainTitle"), TitledBorder.LEFT,TitledBorder.TOP,
			new Font("",Font.BOLD,21)));
		transcriptions.setLayout(new BoxLayout(transcriptions, BoxLayout.Y_AXIS));
		
		SuchEintrag.setEditable(true);
		SuchEintrag.setPreferredSize(new Dimension(181,20));
		SuchEintrag.setFont(new Font("", Font.BOLD, 16));
		TextEintrag.setPreferredSize(new Dimension(181,20));
		TextEintrag.setFont(new Font("", Font.BOLD, 16));
		TextEintrag.setEditable(false);
		TextEintrag.setHorizontalAlignment(SwingConstants.CENTER);
		Lautschrift.setEditable(false);
		Lautschrift.setHorizontalAlignment(SwingConstants.CENTER);
		Lautschrift.setFont(AdabaShared.AdabaFONT.deriveFont(Font.PLAIN, 20f));
		Lautschrift.setText("");
		Kommentar.setEditable(false);
		Kommentar.setLineWrap(true);
		Kommentar.setWrapStyleWord(true);
		Kommentar.setFont(new Font("", Font.BOLD, 16));
		Kommentar.setBorder(BorderFactory.createLoweredBevelBorder());
		isVariant.setEnabled(false);

		for(int i=Transkription.length; i > 0; i--){
			// Panel i-1 shows region i-1 and receives the second column of that region's row.
			Transkription[i-1] = new DisplayTranscription(AdabaShared.region[i-1][1], i-1, 3, true, false );
		}
	}

	/** puts all the GUI elements together into sensibly organized panels, grouped
	* into JPanels */
	private void addItems(JPanel wordInfo, JPanel transcriptions){
		final JPanel leftPanel = new JPanel(); // holds wordPanel and infoPanel
		final JPanel wordPanel = new JPanel();
		final JPanel infoPanel = new JPanel();
		final JPanel iPanel = new JPanel(); // liegt in infoPanel
		final JPanel commentPanel = new JPanel(); // holds Kommentar, not placed in the layout

		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		wordPanel.setLayout(new BoxLayout(wordPanel, BoxLayout.Y_AXIS));
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		iPanel.setLayout(new GridLayout(2,2));
		commentPanel.setLayout(new BorderLayout());
		
		wordPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), 
			BorderFactory.createEmptyBorder(0,0,10,0)), 
			AdabaShared.getLabel("MainLabelWord"), 
			TitledBorder.LEFT, TitledBorder.TOP, new Font("", Font.BOLD, 19)));
		
		infoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AdabaShared.getLabel("MainLabelInformation")), BorderFactory.createEmptyBorder(10,10,10,10)));
			
		commentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		wordPanel.add(SuchEintrag);
		wordPanel.add(Box.createVerticalStrut(15));
		wordPanel.add(TextEintrag);

		infoPanel.add(Lautschrift);
		iPanel.add(gKategorie);    iPanel.add(flagLabel[0]);
		iPanel.add(eKategorie);    iPanel.add(flagLabel[1]);
		infoPanel.add(iPanel);
				
		leftPanel.add(wordPanel);
		leftPanel.add(infoPanel);
		commentPanel.add(Kommentar);

		// The post-increment adds the panels in index order 0, 1, 2.
		int i = 0;
		while(i++ < Transkription.length)
			transcriptions.add(Transkription[i-1]);
		wordInfo.add(leftPanel);
		wordInfo.add(transcriptions);
	}

	/** sets this object with one entry to be displayed
	* @param eintrag the entry to be displayed now, or null to clear the display */
	private void simpleSet(TranscriptionEintrag eintrag){
		// The flags are cleared first, so an entry with fewer flags, or a null entry, leaves no
		// labels from the previous entry.
		for (int i = 0; i < flagLabel.length; i++)
			flagLabel[i].setText("");
		if (eintrag == null){
			TextEintrag.setText("");
			Lautschrift.setText("[ ~ ]");
			gKategorie.setText("");
			eKategorie.setText("");
			Kommentar.setText("");
			isVariant.setSelected(false);
			Varianz.setText(AdabaShared.getLabel("MainLabelNotVariant"));
		}
		else {
			TextEintrag.setText(eintrag.getName());
			Lautschrift.setText("[ "+IPA.simplify(eintrag.getPhonetic())+" ]");
			int typ = eintrag.getGtyp();
			// A type of 0 or below means no category, and is never used as an index into G_TYPEN.
			if(typ > 0)
				gKategorie.setText(AdabaShared.G_TYPEN[typ]);
			else
				gKategorie.setText("");
			typ = eintrag.getEtyp();
			if(typ > 0)
				eKategorie.setText(AdabaShared.E_TYPEN[typ]);
			else
				eKategorie.setText("");
			Kommentar.setText(eintrag.getKommentar());
			isVariant.setSelected(eintrag.isVariant());
			Varianz.setText(eintrag.isVariant()
				? AdabaShared.getLabel("MainLabelVariant")
				: AdabaShared.getLabel("MainLabelNotVariant") );
			
			final short[] flag = eintrag.getFlag();
			int len = flag.length;
			// At most flagLabel.length flags, currently two, are shown. A flag value outside
			// EntryFlag is skipped and its label stays empty.
			for(int i = 0; i < len && i < flagLabel.length; i++)
				if(flag[i] < AdabaShared.EntryFlag.length)
					flagLabel[i].setText(AdabaShared.EntryFlag[flag[i]]);
		}
		// Every region panel is set, including with null, so all of them are cleared together.
		for (int i=0; i < Transkription.length; ++i) {
			long then = System.currentTimeMillis();
			Transkription[i].set( eintrag );
			long now = System.currentTimeMillis();
			Logger.println("setting transcription[" + i + "] took " + (now-then) + " ms");
		}
	}

	/** looks up the given key and displays the first result found */
	public void show(final String searchString){
		// Reset before the lookup so that getSelection() returns null when nothing is found.
		result_keys = null;
		SuchEintrag.removeAllItems();
		results = dataBase.lookup(searchString);
		if ((results != null) && (results.length > 0)){
			// Only the search string is kept as the key, even when the lookup returns several
			// results.
			result_keys = new String[1];
			result_keys[0] = searchString;
			SuchEintrag.addItem (searchString);
			simpleSet(results[0]);
		}
		else {
			simpleSet(null);
		}
	}

	/** sets this object with many entries to be displayed
	* @param result_keys the keys of the entries to be looked up
	* @param active_index the index of the entry to be displayed now */
	public void show(String[] result_keys, int active_index) {
		Logger.println("HauptAbfrage.show(" + active_index + ") of " 
			+ ((result_keys != null) ? result_keys.length : 0) + " entries");
		this.result_keys = null;
		if (SuchEintrag.getItemCount() > 0)
			SuchEintrag.removeAllItems();
		if ((result_keys == null) || (result_keys.length == 0))
			return;
		results = dataBase.lookup(result_keys);
		Logger.println("HauptAbfrage.show(): looked up...");
		if ((results == null) || (results.length == 0)){
			simpleSet(null);
			return;
		}
		this.result_keys = result_keys;
		// Walking backwards and inserting at position 0 leaves the combo items in the same order
		// as results, so a combo index can be passed straight to activate(). A null entry still
		// gets a placeholder item, which keeps the two indices aligned.
		for (int i = results.length; i-- > 0;)
			if (results[i] != null)
				SuchEintrag.insertItemAt (proxyString(results[i].getName()), 0);
			else
				SuchEintrag.insertItemAt (proxyString(null), 0);
				
		// An out-of-range index falls back to the first result.
		if ((active_index < 0) || (active_index >= results.length))
			active_index = 0;
		simpleSet (results[active_index]);
	}

	/**
	 * Combo items are wrappers whose toString() returns the title, so the list shows entry names.
	 * Each call makes a distinct object, even when two titles are equal.
	 */
	private Object proxyString(final String title){
		return new Object(){
				public String toString(){
					return(title);
			}
		};
	}

	/** activates the result with the given index,
	* i.e. presents it on the gui */
	private boolean activate (int index){
		if (results == null)
			return false;
		if ((index < 0) || (index >= results.length))
			return false;

		TranscriptionEintrag eintrag = results[index];
		Logger.println("HauptAbfrage.activate(" + index + "): " + eintrag);
		simpleSet(eintrag);
		return true;
	}

	/** shows the results, provided we already have stored some in the gui */
	private void showResults(){
		SuchEintrag.removeAllItems();
		if ((results == null) || (results.length == 0))
			return;

		// As in show(String[], int), a null result gets a placeholder item, which keeps the combo
		// index equal to the result index.
		for (int i = results.length; i-->0;)
			SuchEintrag.insertItemAt (proxyString(results[i] != null ? results[i].getName() : null), 0);

		activate(0);
	}


	/** searches exact matches for short strings, prefix matches otherwise */
	private void doSearch(final String searchString){
		if (searchString == null)
			return;

		String[] result_keys = null;
		long startTime = System.currentTimeMillis();
		Logger.println("starting search for "+searchString);
		
		// An empty string finds nothing. One or two characters must match a key exactly, because a
		// prefix that short would match too much. Three or more characters are treated as a
		// prefix.
		switch(searchString.length())
			{
			case 0:
				break;
			case 1:
			case 2:
				result_keys = dataBase.isExactly(searchString);
				break;
			default:
				result_keys = dataBase.startsWith(searchString);
			}

			long afterKeysTime = System.currentTimeMillis();
			Logger.println("resultkeys after "+ (afterKeysTime - startTime));
			
		if (result_keys == null)
			return;

		TranscriptionEintrag[] e = dataBase.lookup(result_keys);

		long afterResultsTime = System.currentTimeMillis();
		Logger.println("results after "+ (afterResultsTime - afterKeysTime));

		if (e == null)
			return;

		this.result_keys = result_keys;
		this.results = e;
		showResults();
		selectPattern (searchString);
		long afterShowTime = System.currentTimeMillis();
		Logger.println("showresults after another "+ (afterShowTime - afterKeysTime));
	}

	/**
	 * Shows the first item whose name starts with the pattern, ignoring case. If none does, the
	 * entry already activated by showResults() stays displayed.
	 */
	private void selectPattern (String pattern){
		if (null == SuchEintrag)
			return;
		pattern = pattern.toLowerCase();
		for (int i = 0; i < SuchEintrag.getItemCount(); i++){
			final Object	o = SuchEintrag.getItemAt(i);
			if (null != o){
				final String str = o.toString();
				if (null != str)
					if (str.toLowerCase().startsWith(pattern)){
					activate(i);
					return;
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// getSelectedIndex() is -1 when the editable field holds typed text that matches no item.
		// activate(-1) then fails, and the typed text is searched instead. The box may hand it back
		// as the item it last showed, so the text is taken with toString().
		if (e.getSource() == SuchEintrag){
			int index = SuchEintrag.getSelectedIndex();
			System.out.println("actionPerformed: "+index);
			if (index >= -1){
				if (!activate(index))
					doSearch(Objects.toString(SuchEintrag.getSelectedItem(), null));
			}
			else
				System.out.println("pattern: "+SuchEintrag.getSelectedItem());
		}
	}

	/** updates the fonts and refreshes the transcriptions */
	public void refresh(){
		// This uses the same derivation as initEntries, so a changed AdabaFONT takes effect here.
		Lautschrift.setFont(AdabaShared.AdabaFONT.deriveFont(Font.PLAIN, 20f));
		
		for (int i = 0; i < Transkription.length; ++i)
			Transkription[i].refresh();
	}

	/** gets the index
	*/
	public int getSelectedIndex(){
		return SuchEintrag.getSelectedIndex();
	}
	/** gets the Objects which are currently 'show'n
	*/
	public Object[] getSelection(){
		return result_keys;
	}

	/** sets the index
	* @param index the index to set
	*/
	public void setSelectedIndex(int index){
		activate (index);
	}
	

	/**
	 * Every key equal to the name is activated in turn, so with duplicates the last match stays on
	 * screen.
	 */
	public void setSelected(String objectName){
		for (int i = 0; i < result_keys.length; i++){
			if (objectName.equals(result_keys[i]))
				activate(i);
		}
	}
}
