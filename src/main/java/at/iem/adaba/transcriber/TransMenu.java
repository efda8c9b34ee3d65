/*
 * Builds the transcriber window's menu bar and handles every menu action in one dispatcher. The
 * constructor creates the File, Entry, Entries, Settings and Help menus and tags each item with an
 * action-command string, and actionPerformed compares that string to pick a branch. Most branches
 * show a file chooser and confirm dialogs, then call the transcription database shared with the
 * parent window; the entry commands are handed back to the parent. After an import, the parent
 * receives the keys that changed. The nested ImportOptions dialog is modal and shows itself in its
 * constructor, so its getters can be read as soon as construction returns.
 */
package at.iem.adaba.transcriber;

import at.iem.adaba.AdabaMessages;
import at.iem.adaba.AdabaSAMPAhelp;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.ATD.ATDataBase;
import at.iem.adaba.database.TIPA.TIPAfile;
import at.iem.adaba.database.TXT.TXTfile;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.adaba.database.XML.XMLfile;
import at.iem.tools.GnuGPL;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.CustomFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Menu bar that is also its own listener: every enabled item registers this object, so the command
 * string is the only thing that tells the items apart.
 */
public class TransMenu extends JMenuBar implements ActionListener {
	
	/**
	 * Owner window, used as the parent of all dialogs and as the target for title changes,
	 * refreshes and the entry-level operations.
	 */
	private TransGUI parent;
	private JMenu menu;
	/**
	 * Scratch reference that is reassigned for each new item; each earlier item stays reachable
	 * through the menu it was added to.
	 */
	private JMenuItem menuItem;
	/**
	 * Taken from parent.dataBase once in the constructor, so a later reassignment of the parent's
	 * field is not seen here.
	 */
	private TranscriptionDataBase dataBase;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Menus and items appear in the order they are added, and each setActionCommand string must
	 * match a branch in actionPerformed exactly, or the click falls through to the "do not know"
	 * log line.
	 */
	public TransMenu(TransGUI parent){
		this.parent = parent;
		dataBase = parent.dataBase;
		
		// 	Datei
		menu = new JMenu(AdabaShared.getLabel("MenuFile"));
		add(menu);
		
		// Laden
		menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileLoad"));
		// Ctrl+O opens the load flow without using the menu.
		menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        menu.add(menuItem);
        menuItem.setActionCommand("load");
        menuItem.addActionListener(this);
        
        // Speichern
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileSave"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        menu.add(menuItem);
        menuItem.setActionCommand("save");
        menuItem.addActionListener(this);
        
        // SEPERATOR
        menu.addSeparator();
        
        // Import
        JMenu submenu = new JMenu(AdabaShared.getLabel("MenuFileImport"));
        menu.add(submenu);
        
        // Import ATD
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileImportATD"));
	    menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.CTRL_MASK));
	    submenu.add(menuItem);
	    menuItem.setActionCommand("import");
	    menuItem.addActionListener(this);
	    
        // Import XML
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileImportXML"));
        submenu.add(menuItem);
	    menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.CTRL_MASK|ActionEvent.SHIFT_MASK ));
        menuItem.setActionCommand("importXML");
        menuItem.addActionListener(this);
	    
	    // Import SAMPA
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileImportSAMPA"));
	    menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK ));
	    menuItem.setActionCommand("importSampa");
	    menuItem.addActionListener(this);
	    submenu.add(menuItem);
	    
	    // Import TXT
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileImportTXT"));
	    menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK|ActionEvent.SHIFT_MASK ));
        menuItem.setActionCommand("importTxt");
        menuItem.addActionListener(this);
	    submenu.add(menuItem);
	    

	    
	    // AUSGABE
        submenu = new JMenu(AdabaShared.getLabel("MenuFileExport"));
        menu.add(submenu);
	    
	    // EXPORT ATD
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileExportATD"));
        submenu.add(menuItem);
        menuItem.setActionCommand("exportATD");
        menuItem.addActionListener(this);
	    
        // EXPORT XML
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileExportXML"));
        submenu.add(menuItem);
        menuItem.setActionCommand("exportXML");
        menuItem.addActionListener(this);
        
	    // EXPORT SAMPA
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileExportSAMPA"));
        submenu.add(menuItem);
        menuItem.setActionCommand("exportSAMPA");
        menuItem.addActionListener(this);
	    
	    // EXPORT TXT
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileExportTXT"));
        submenu.add(menuItem);
        // The command is "exportTEXT", not "exportTXT"; the dispatcher must use this exact
        // spelling.
        menuItem.setActionCommand("exportTEXT");
        menuItem.addActionListener(this);
	    
	    // EXPORT TIPA
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileExportTIPA"));
        submenu.add(menuItem);
        menuItem.setActionCommand("exportTIPA");
        menuItem.addActionListener(this);
	    
	    // SEPERATOR
	    menu.addSeparator();
	    
	    // DB-INFO
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileDBinfo"));
	    menu.add(menuItem);
	    menuItem.setActionCommand("DBinfo");
	    menuItem.addActionListener(this);
	    
	    // ZEIGE ALLES
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileShowText"));
	    menu.add(menuItem);
	    menuItem.setActionCommand("showText");
	    menuItem.addActionListener(this);
	    
	    // SEPERATOR
	    menu.addSeparator();
        
	    // BEENDEN
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuFileQuit"));
	    menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
	    menu.add(menuItem);
	    menuItem.setActionCommand("quit");
	    menuItem.addActionListener(this);
	    
	    // EINTRAG
	    menu = new JMenu(AdabaShared.getLabel("MenuEntry"));
		add(menu);
		
		// EINTRAG NEU
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuEntryInsert"));
	    menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.ALT_MASK));
	    menuItem.setActionCommand("entryinsert");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
        
        // EINTRAG LOESCHEN
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuEntryDelete"));
	    menuItem.setActionCommand("entrydelete");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    
	    // EINTRAEGE
	    menu = new JMenu(AdabaShared.getLabel("MenuEntrys"));
		add(menu);
		
	    // EINTRAEGE EXPORT
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuEntrysExportATD"));
	    menuItem.setActionCommand("entrysexport");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    
	    // EINTRAEGE EXPORT SAMPA
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuEntrysExportSAMPA"));
	    menuItem.setActionCommand("entrysexportSAMPA");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
	    
	    // SEPERATOR
	    menu.addSeparator();
	    
	    // EINTRAEGE LOESCHEN
	    menuItem = new JMenuItem(AdabaShared.getLabel("MenuEntrysDelete"));
	    menuItem.setActionCommand("entrysdelete");
	    menuItem.addActionListener(this);
	    menu.add(menuItem);
		
		
		// Einstellungen
		menu = new JMenu(AdabaShared.getLabel("MenuProperty"));
		add(menu);
        
        // Properties
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuPropertyChange"));
        menuItem.setActionCommand("properties");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        // The glue takes up the free width of the bar's box layout, so the Help menu added next
        // sits at the right edge.
        add(Box.createHorizontalGlue());
		// Hilfe
		menu = new JMenu(AdabaShared.getLabel("MenuHelp"));
		add(menu);
        
        // Help (disabled)
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuHelp"));
        // Disabled and given no listener, so this item cannot fire a command.
        menuItem.setEnabled(false);
        menu.add(menuItem);
        
        // About
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuHelpAbout"));
        menu.add(menuItem);
        menuItem.setActionCommand("about");
        menuItem.addActionListener(this);
        
        // SAMPA HILFE
        menuItem = new JMenuItem(AdabaShared.getLabel("MenuHelpSAMPA"));
        menu.add(menuItem);
        menuItem.setActionCommand("sampa");
        menuItem.addActionListener(this);
        
	}
	
	/**
	 * Dispatches on the exact action-command string through an if/else chain; the first matching
	 * branch runs, and an unmatched string is only logged.
	 */
	public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        
        // on Quit
        if (command.equals("quit")) {
        	// The database is saved before System.exit ends the JVM, so pending changes are
        	// written when the program quits.
        	dataBase.save();
            System.exit(0);
        }
        else if(command.equals("importSampa")){
        	// The chooser opens in the process's working directory, and this also holds for every
        	// other chooser here.
        	JFileChooser chooser = new JFileChooser(".");
        	chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileSAMPA")+" (*.txt)", ".txt"));
			int returnVal = chooser.showOpenDialog(parent);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				
				// Builds the region choices: index 0 is the standard-transcription label and index
				// i holds the display name AdabaShared.region[i-1][1]. For example, two regions
				// give a three-element array.
				Object[] regions = new Object[AdabaShared.region.length + 1];
				regions[0] = AdabaShared.getLabel("LabelStandardTranscription");
				for(int i = 1; i < regions.length; i++)
					regions[i] = AdabaShared.region[i-1][1];
				String region = (String)JOptionPane.showInputDialog(
                        parent,
                        AdabaShared.getLabel("MessageImportSampaRegion"),
                        AdabaShared.getLabel("MessageSampaRegionTitle"),
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        regions,
                        AdabaShared.getLabel("LabelStandardTranscription"));
				
				// Cancelling the dialog returns null, and this line turns it into a string so that
				// the equals calls below cannot throw.
				if(region == null || "".equals(region)) region = "";
				String abbrev = null;
				// Maps the chosen display name (column 1) to its abbreviation (column 0), and the
				// first match wins. If no region name matches, as with the standard label, abbrev
				// stays null and importSAMPA receives null.
				for(int i = 0; i < AdabaShared.region.length; i++){
					if(region.equals(AdabaShared.region[i][1])){
						abbrev = AdabaShared.region[i][0];
						break;
					}
				}
				dataBase.importSAMPA(chooser.getSelectedFile(), abbrev);
			}
        }
        else if(command.equals("importTxt")){
        	JFileChooser chooser = new JFileChooser(".");
        	chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileTXT")+" (*.txt)", ".txt"));
			int returnVal = chooser.showOpenDialog(parent);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				dataBase.importTXT(chooser.getSelectedFile());
			}
        }
        else if(command.equals("DBinfo")){
        	// Counts and joins the non-empty entry strings for the details dialog.
        	String[] entries = dataBase.getAllEntries();
        	String message = new String("");
        	int length = entries.length;
        	int pointer = 0;
    		int dropped = 0;
        	// Because of the post-increment, the body sees pointer one past the current index,
        	// hence pointer-1. With length 3 the body runs with pointer 1, 2 and 3, so elements 0
        	// to 2 are read.
        	while(pointer++ < length){
        		// Null or empty entries are counted in dropped and left out of the joined text.
        		if(entries[pointer-1]==null || entries[pointer-1].length() < 1) dropped++;
       			else{
       				message = message + entries[pointer-1];
       				// A newline is appended unless this is the last array element, so a non-empty
       				// last element ends the text without a trailing newline.
       				if(pointer < length) message = message + "\n";
       			}
        	}
        	// The literal tokens %s and %d in the label are replaced by the database name and by
        	// length minus dropped, the number of non-empty entries.
        	AdabaMessages.showMessageDetails(
        			StringX.replace(
        				StringX.replace(
        					AdabaShared.getLabel("MessageDBNumEntries"),
        					"%s", dataBase.getName()),
        				"%d", ""+(length-dropped)),
        			message);
        }
        else if(command.equals("showText")){
        	// Shows the whole database text in a separate, non-modal, read-only frame at a fixed
        	// preferred size of 1250 by 1250.
        	JTextArea textArea = new JTextArea(dataBase.toText());
        	textArea.setEditable(false);
            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setPreferredSize(new Dimension(1250, 1250));
            JFrame theFrame = new JFrame(AdabaShared.getLabel("TitleExportText"));
            theFrame.getContentPane().add(scrollPane);
            theFrame.pack();
            theFrame.setVisible(true);
        }
        
        // on Load
        else if (command.equals("load")) {
            // Loading replaces the current database, so the user must confirm first; any answer
            // other than Yes, including closing the dialog, aborts the load.
            int decision = JOptionPane.showConfirmDialog(
                    parent,
                    AdabaShared.getLabel("MessageNewDB"),
                    AdabaShared.getLabel("TitleLoading"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if(JOptionPane.YES_OPTION != decision) return;
            
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileATD"), ".atd"));
        	
            /// Load the data into GUI
            
            boolean failed = true;
            // Repeats the chooser until a load succeeds, the chooser is cancelled, or the user
            // answers No to the retry question.
            while(failed) {
				int returnVal = chooser.showOpenDialog(parent);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    // ".atd" is appended only when the selected file does not exist and lacks that
                    // extension. An existing file without the extension is therefore loaded as
                    // named.
                    if(!file.exists() && !file.getName().toLowerCase().endsWith(".atd")){
                    	file = new File(file.getParent(), file.getName()+".atd");
                    }
                    // load reports success as a boolean, and the loop condition is its negation.
                    failed = !dataBase.load(file);
                    if(failed){
                    	// ask whether to retry; "no" gives up
                    	decision = JOptionPane.showConfirmDialog(
                                parent,
                                AdabaShared.getLabel("ErrorLoad"),
                                AdabaShared.getLabel("TitleLoadError"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                    	// Only an explicit No ends the loop. Closing the error dialog leaves
                    	// failed true, so the chooser opens again.
                    	if(JOptionPane.NO_OPTION == decision) failed = false;
                    }
                    // The window title is set to the chosen path after each attempt, whether it
                    // succeeded or not.
                    if(file != null) parent.setTitle(file.toString());
				}
                else failed = false;
            }
        }
        
        // on Save
        else if (command.equals("save")) {
            // Saves to the database's current location with no chooser, then confirms with a
            // message.
            dataBase.save();
            JOptionPane.showMessageDialog(parent, AdabaShared.getLabel("MessageSaved"));
        }
        else if (command.equals("exportATD_old")) {
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileATD"), ".atd"));
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
            	// The extension check ignores case: "words" becomes "words.atd", while "WORDS.ATD"
            	// is kept as it is.
            	if(!file.getName().toLowerCase().endsWith(".atd")){
            		String dummyName = file.getName()+".atd";
            		file = new File(file.getParent(), dummyName);
            	}
            	
            	// Picks the overwrite wording when the target exists and the save wording when it
            	// does not, with the file name substituted for %s.
            	String question = file.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", file.getName())
            									: StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", file.getName());
            	int decision = JOptionPane.showConfirmDialog(
                        parent,
                        question,
                        AdabaShared.getLabel("TitleExportATD"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            	if(JOptionPane.YES_OPTION == decision){
            		dataBase.exportATD(file);
            		JOptionPane.showMessageDialog(parent, AdabaShared.getLabel("MessageExported"));
            	}
            }
        }
        // on Export
        else if (command.equals("exportATD")) {
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileATD"), ".atd"));
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
            	if(!file.getName().toLowerCase().endsWith(".atd")){
            		String dummyName = file.getName()+".atd";
            		file = new File(file.getParent(), dummyName);
            	}
            	
            	String question = file.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", file.getName())
            									: StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", file.getName());
            	int decision = JOptionPane.showConfirmDialog(
                        parent,
                        question,
                        AdabaShared.getLabel("TitleExportATD"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            	if(JOptionPane.YES_OPTION == decision){
            		// ok starts false, so if the ATDataBase constructor or exportFrom throws, the
            		// result dialog reports failure.
            		boolean ok = false;
            		try {
            			// Write failures are logged through the catch below, and the user is told
            			// that the export failed.
            			ATDataBase atd = new ATDataBase(file, false);
						ok = atd.exportFrom(dataBase);
						Logger.println("exported: "+ok);
					} catch (Exception e1) {
						Logger.println("an error occured: "+e1);
					}
            		
            		// The same result dialog appears for success and failure, and its text is
            		// built from ok and the target file.
            		JOptionPane.showMessageDialog(parent, AdabaMessages.exportResult(ok, file));
            	}
            }
        }
        // on Export
        else if (command.equals("exportXML")) {
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileXML"), ".xml"));
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
            	// The same sequence as the ATD export: add ".xml" when it is missing, confirm,
            	// export, then report the boolean result.
            	if(!file.getName().toLowerCase().endsWith(".xml")){
            		String dummyName = file.getName()+".xml";
            		file = new File(file.getParent(), dummyName);
            	}
            	
            	String question = file.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", file.getName())
            									: StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", file.getName());
            	int decision = JOptionPane.showConfirmDialog(
                        parent,
                        question,
                        AdabaShared.getLabel("TitleExportXML"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            	if(JOptionPane.YES_OPTION == decision){
            		boolean ok = false;
            		try {
            			// Construction happens inside the try, so an exception from the XMLfile
            			// constructor is logged and reported as a failed export.
            			XMLfile atd = new XMLfile(file);
						ok = atd.exportFrom(dataBase);
						Logger.println("exported: "+ok);
					} catch (Exception e1) {
						Logger.println("an error occured: "+e1);
					}
            		
            		JOptionPane.showMessageDialog(parent, AdabaMessages.exportResult(ok, file));
            	}
            }
        }
        // on Export TIPA
        else if (command.equals("exportTIPA")) {
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileTIPA"), ".tex"));
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
            	if(!file.getName().toLowerCase().endsWith(".tex")){
            		String dummyName = file.getName()+".tex";
            		file = new File(file.getParent(), dummyName);
            	}
            	
            	String question = file.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", file.getName())
            									: StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", file.getName());
            	int decision = JOptionPane.showConfirmDialog(
                        parent,
                        question,
                        AdabaShared.getLabel("TitleExportTIPA"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            	if(JOptionPane.YES_OPTION == decision){
            		// Unlike the ATD and XML branches, the TIPAfile is created outside the try, so
            		// an exception from its constructor is not caught in this method.
            		TIPAfile atd = new TIPAfile(file);
            		boolean ok = false;
					try {
						ok = atd.exportFrom(dataBase);
						Logger.println("exported: "+ok);
					} catch (Exception e1) {
						Logger.println("an error occured: "+e1);
					}
            		
            		JOptionPane.showMessageDialog(parent, AdabaMessages.exportResult(ok, file));
            	}
            }
        }
        // on Export SAMPA
        else if (command.equals("exportSAMPA")) {
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileSAMPA"), ".txt"));
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
            	if(!file.getName().toLowerCase().endsWith(".txt")){
            		String dummyName = file.getName()+".txt";
            		file = new File(file.getParent(), dummyName);
            	}
            	
            	String question = file.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", file.getName())
            									: StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", file.getName());
            	int decision = JOptionPane.showConfirmDialog(
                        parent,
                        question,
                        AdabaShared.getLabel("TitleExportSAMPA"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            	if(JOptionPane.YES_OPTION == decision){
            		// After confirmation, the same region choice as the SAMPA import is offered,
            		// and an unmatched choice passes a null abbreviation.
            		Object[] regions = new Object[AdabaShared.region.length + 1];
    				regions[0] = AdabaShared.getLabel("LabelStandardTranscription");
    				for(int i = 1; i < regions.length; i++)
    					regions[i] = AdabaShared.region[i-1][1];
    				String region = (String)JOptionPane.showInputDialog(
                            parent,
                            AdabaShared.getLabel("MessageExportSampaRegion"),
                            AdabaShared.getLabel("MessageSampaRegionTitle"),
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            regions,
                            AdabaShared.getLabel("LabelStandardTranscription"));
    				
                	
            		
            		if(region == null || "".equals(region)) region = "";
    				String abbrev = null;
    				for(int i = 0; i < AdabaShared.region.length; i++){
    					if(region.equals(AdabaShared.region[i][1])){
    						abbrev = AdabaShared.region[i][0];
    						break;
    					}
    				}
    				// No result dialog follows; any outcome is left to exportSAMPA.
    				dataBase.exportSAMPA(file, abbrev);
            	}
            }
        }
        // on Export Text
        else if (command.equals("exportTEXT")) {
            JFileChooser chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileTXT"), ".txt"));
            int returnVal = chooser.showSaveDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
            	File file = chooser.getSelectedFile();
            	if(!file.getName().toLowerCase().endsWith(".txt")){
            		String dummyName = file.getName()+".txt";
            		file = new File(file.getParent(), dummyName);
            	}
            	
            	String question = file.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", file.getName())
            									: StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", file.getName());
            	int decision = JOptionPane.showConfirmDialog(
                        parent,
                        question,
                        AdabaShared.getLabel("TitleExportTXT"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            	if(JOptionPane.YES_OPTION == decision){
            		// The TXT export result and any exception are only written to the log, and the
            		// user sees no result dialog.
            		TXTfile atd = new TXTfile(file);
					try {
						boolean ok = atd.exportFrom(dataBase);
						Logger.println("exported: "+ok);
					} catch (Exception e1) {
						Logger.println("an error occured: "+e1);
					}
            	}
            }
        }
        // on Import 
        else if (command.equals("import")) {
            JFileChooser		chooser;
            int					returnVal;
            
            chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileATD"), ".atd"));
            // Several ATD files can be chosen and are passed to importATD together in one call.
            chooser.setMultiSelectionEnabled(true);
            returnVal = chooser.showOpenDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
    			/// Load the data into GUI
                String[] imported;
                File[] selFiles;
                
                // Constructing the dialog shows it modally and blocks until it is closed, so the
                // three getters below return the user's final choices.
                ImportOptions options = new ImportOptions();
                
                selFiles = chooser.getSelectedFiles();
                imported = dataBase.importATD(selFiles, options.onlyEdited(), options.mergeMode(), options.storeAsAlternate());
                // The imported keys go to the parent only when there are some; a null or empty
                // result changes nothing in the window.
                if(imported != null && imported.length > 0) parent.clearSet(imported, -1);
            }
        }
        else if (command.equals("importXML")) {
            JFileChooser		chooser;
            int					returnVal;
            
            chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileXML"), ".xml"));

            returnVal = chooser.showOpenDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
    			/// Load the data into GUI
                String[] imported;
                XMLfile atd;
                File file;
            	
                try {
    				file = chooser.getSelectedFile();
    				atd = new XMLfile(file);
    				// Only one XML file can be chosen here, since multi-selection is left off.
    				imported = atd.importTo(dataBase, true);
    				if(imported != null && imported.length > 0) parent.clearSet(imported, -1);
    			} catch (Exception e1) {
    				// import errors are ignored
    			}
            }
        }
        // on Insert Entry
        else if (command.equals("entryinsert")) {
        	// Cancel returns null and an empty string is also rejected, so no entry is created in
        	// either case.
        	String newEntry = JOptionPane.showInputDialog(
                    parent,
                    AdabaShared.getLabel("MessageEntryNew"),
                    AdabaShared.getLabel("TitleEntryNew"),
                    JOptionPane.QUESTION_MESSAGE);
        	if(newEntry!=null && newEntry.length() > 0){
        		TranscriptionEintrag neueintrag = new TranscriptionEintrag(newEntry);
			
        		// The add runs between startAsync and stopAsync, and stopAsync is called after the
        		// branch on both outcomes.
        		dataBase.startAsync();
				String newKey = dataBase.add(neueintrag);
				// A null key means the add failed. The failure is logged and nothing is shown.
				if(null == newKey){
					Logger.println("neueintrag failed!");
				}else{
					// On success the new entry is displayed by its key.
					dataBase.stopAsync();
					parent.show(newKey);
				}
				dataBase.stopAsync();
        	}
        }
    	// on Delete Entry
        else if (command.equals("entrydelete")) {
            // Deleting a single entry, deleting or exporting a selection, and exporting a
            // selection as SAMPA are all handled by the parent, which holds the current selection.
            parent.singleDelete();
        }
        // on Delete Entries
        else if (command.equals("entrysdelete")) {
            parent.selectedDelete();
        }
        // on Export Entries
        else if (command.equals("entrysexport")) {
            parent.selectedExport();
        }
        // on Export Entries SAMPA
        else if (command.equals("entrysexportSAMPA")) {
            parent.selectedExportSAMPA();
        }
        // on About
        else if (command.equals("about")) {
            // The About action constructs the GnuGPL view and keeps no reference to it.
            new GnuGPL(true);
        }
        // Sampa hilfe
        else if (command.equals("sampa")) {
        	new AdabaSAMPAhelp();
        }
        // on Preferences
        else if (command.equals("properties")) {
            // parent.refresh() runs as soon as the TransProperties constructor returns.
            new TransProperties();
            parent.refresh();
        }
        else{
        	// Reached for any command string that no branch above matches.
        	Logger.println("I do not know, what to do!!!!");
        }
	}
	
	/**
	 * Modal dialog that collects the three ATD import options. Its constructor shows it and
	 * returns only after it is closed, so the caller reads the options right after creating it.
	 */
	class ImportOptions extends JDialog implements ActionListener{
		JCheckBox editedBut;
		JCheckBox altBut;
		/**
		 * Three mutually exclusive merge choices; their index is what mergeMode returns.
		 */
		JRadioButton[] mergeBut = new JRadioButton[3];
		
		JButton doneBut;
		private static final long serialVersionUID = 1L;
		
		public ImportOptions(){
			super();
			setModal(true);
			setTitle(AdabaShared.getLabel("ImportDBTitle"));
			JPanel content = new JPanel(new BorderLayout());
			JPanel mergePanel = new JPanel(new GridLayout(0,1));
			
			// select only edited
			editedBut = new JCheckBox(AdabaShared.getLabel("ImportDBButtonEdit"));
			// The defaults are: only edited entries, merge choice 0, and storing as alternate,
			// each selected before the dialog is shown.
			editedBut.setSelected(true);
			content.add(editedBut, BorderLayout.NORTH);
			
			// how to merge
			ButtonGroup bG = new ButtonGroup();
			for (int i = 0; i < mergeBut.length; i++) {
				// Each label key is "ImportDBButtonMerge" plus the index, for example
				// "ImportDBButtonMerge0" for the first button.
				mergeBut[i] = new JRadioButton(AdabaShared.getLabel("ImportDBButtonMerge"+i));
				bG.add(mergeBut[i]);
				mergePanel.add(mergeBut[i]);
			}
			mergeBut[0].setSelected(true);
			
			// select keep as alternative
			altBut = new JCheckBox(AdabaShared.getLabel("ImportDBButtonStoreAlt"));
			altBut.setSelected(true);
			mergePanel.add(altBut);
			
			content.add(mergePanel, BorderLayout.CENTER);
			
			// done button
			doneBut = new JButton(AdabaShared.getLabel("ImportDBButtonOK"));
			doneBut.addActionListener(this);
			content.add(doneBut, BorderLayout.SOUTH);
			
			getContentPane().add(content);
			pack();
			// On a modal dialog this call blocks until the dialog is hidden or disposed, which is
			// why pack and all setup must come first.
			setVisible(true);
		}
		public boolean onlyEdited(){
			return editedBut.isSelected();
		}
		/**
		 * Returns the index of the selected radio button, 0 to 2. Since one button is preselected
		 * and the group keeps at most one selected, -1 is returned only if none is selected.
		 */
		public int mergeMode(){
			for (int i = 0; i < mergeBut.length; i++) {
				if(mergeBut[i].isSelected()) return i;
			}
			return -1;
		}
		public boolean storeAsAlternate(){
			return altBut.isSelected();
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// The OK button is this dialog's only listener source; disposing the dialog ends the
			// modal block, so the constructor returns to the import branch.
			dispose();
		}
	}

}
