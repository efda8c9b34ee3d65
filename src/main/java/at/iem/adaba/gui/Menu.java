/*
 * Builds the application's menu bar and carries out each menu action by passing the item's
 * action-command string from actionPerformed to runCommand, which chains string comparisons.
 * Export commands share one sequence: pick a file in a save dialog, add the format's extension if
 * it is missing, confirm the overwrite or save, then write the database through a format-specific
 * file class. List exports take their entries from the Selectable set with setEntrySelector and
 * stop before the file chooser when nothing is selected. Help pages reuse one lazily created
 * TextWindow, and the IPA group table lives in one frame that is reopened only after it has been
 * closed.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaMessages;
import at.iem.adaba.AdabaSAMPAhelp;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.SampaConverter;
import at.iem.adaba.database.TIPA.TIPAfile;
import at.iem.adaba.database.TXT.TXTfile;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.XML.XMLfile;
import at.iem.adaba.transcriber.TransProperties;
import at.iem.tools.Logger;
import at.iem.tools.Selectable;
import at.iem.tools.StringX;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.gui.CustomFileFilter;
import at.iem.tools.gui.Refreshable;
import at.iem.tools.gui.TextWindow;
import at.iem.tools.linguistic.IPA;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A menu bar that also serves as a Selectable, so that setSelected can open help pages by key.
 */
public class Menu
	extends JMenuBar
	implements ActionListener,
		Selectable {
	/**
	 * Receives refresh() after the properties dialog has been created by the "configure" command;
	 * may be null when the no-argument constructor is used.
	 */
	Refreshable parent;
	
	/**
	 * Supplies the entries for the list exports; it stays null until setEntrySelector is called,
	 * and in that case both list exports show the empty-list error.
	 */
	Selectable sel;
	
	/**
	 * Created on the first help request and then retargeted with setURL, so repeated help requests
	 * never open a second help window.
	 */
	private TextWindow helpwindow;
	
	/**
	 * Non-null while the IPA group frame is open; the frame's closing listener resets it to null
	 * so the next request builds a new frame.
	 */
	private JFrame ipagroups_frame = null;
	
	private static final long  serialVersionUID = 1L;
	
	/**
	 * Without a Refreshable, the "configure" command opens the properties dialog but refreshes
	 * nothing.
	 */
	public Menu() {
		this(null);
	}
	
	/**
	 * Every item gets an action command and this object as its listener, so all menu clicks end in
	 * runCommand; the accelerators are Ctrl+Q to quit, F4 for properties, F8 for SAMPA help, F9
	 * for IPA groups and F1 for search help.
	 */
	public Menu( Refreshable parent) {
		super();

		this.parent = parent;

		JMenu m, submenu;
		JMenuItem mi;

		m = new JMenu( AdabaShared.getLabel("MenuFile"));
		this.add( m);

		submenu = new JMenu( AdabaShared.getLabel("MenuEntrysExport"));
		m.add(submenu);

		mi = new JMenuItem( AdabaShared.getLabel("MenuEntrysExportXML"));
		submenu.add( mi);
		mi.setActionCommand( "list_exportXML");
		mi.addActionListener( this);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuEntrysExportTXT"));
		submenu.add( mi);
		mi.setActionCommand( "list_exportTEXT");
		mi.addActionListener( this);
		
		m.addSeparator();
				
		mi = new JMenuItem( AdabaShared.getLabel("MenuFileQuit"));
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, 
				ActionEvent.CTRL_MASK));
		m.add( mi);
		mi.setActionCommand( "quit");
		mi.addActionListener( this);
		

		// **** PROPERTY
		m = new JMenu( AdabaShared.getLabel("MenuProperty"));
		this.add( m);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuPropertyStandard"));
		mi.setActionCommand( "configureDefault");
		m.add( mi);
		mi.addActionListener( this); 
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuPropertyChange"));
		m.add( mi);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 
				0));
		mi.setActionCommand( "configure");
		mi.addActionListener( this);
		
		// **** TOOLS
		m = new JMenu( AdabaShared.getLabel("MenuTools"));
		this.add( m);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpSAMPA2IPA"));
		mi.setActionCommand( "sampa2ipa");
		mi.addActionListener( this);
		m.add( mi);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpSAMPA"));
		m.add( mi);
		mi.setActionCommand( "sampa");
		mi.addActionListener( this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 
				0));

		m.addSeparator();
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpIPAGroups"));
		m.add( mi);
		mi.setActionCommand( "ipagroups");
		mi.addActionListener( this);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));

		
		// **** HELP
		m = new JMenu(AdabaShared.getLabel("MenuHelp"));
		this.add( m);
		
		mi = new JMenuItem(AdabaShared.getLabel("MenuHelpIntro"));
		mi.setActionCommand( "help_intro");
		mi.addActionListener( this);
		mi.setEnabled( true);
		m.add( mi);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpSearch"));
		mi.setActionCommand( "help");
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		mi.addActionListener( this);
		mi.setEnabled( true);
		m.add( mi);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpPhonetic"));
		mi.setActionCommand( "help_phonetic");
		mi.addActionListener( this);
		mi.setEnabled( true);
		m.add( mi);	
	
		m.addSeparator();	
		// **** LICENSES	
		submenu = new JMenu( AdabaShared.getLabel("MenuHelpLicense"));
		m.add( submenu);
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpLicenseAdaba"));
		mi.setActionCommand( "license_adaba");
		mi.addActionListener( this);
		submenu.add(mi); 
		
		mi = new JMenuItem( AdabaShared.getLabel("MenuHelpLicenseFont"));
		mi.setActionCommand( "license_font");
		mi.addActionListener( this);
		submenu.add(mi);
	}


	/**
	 * Forwards the item's action command; runCommand ignores a null command and logs any command
	 * it does not know.
	 */
	public void actionPerformed( ActionEvent e) {
		String cmd = e.getActionCommand();
		runCommand(cmd);
	}
	
	/**
	 * The local variable parent shadows the field and stays null, so the choosers and dialogs
	 * below open without an owner component; only "configure" uses the Refreshable field.
	 */
	private void runCommand( String cmd) {
		Component parent=null;
		if ( cmd == null) {
			return;
		}
		else if ( cmd.equals( "quit")) {
			AdabaShared.exit();
		}
		else if ( cmd.equals( "exportXML")) {
			JFileChooser chooser;
			File file;
			
			TranscriptionDataBase db = AdabaShared.getDB();
			chooser = new JFileChooser(".");
			chooser.setFileFilter(
					new CustomFileFilter(AdabaShared.getLabel("FileXML"), ".xml"));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(parent)) {
				file = chooser.getSelectedFile();

				// The check ignores case, so "Data.XML" is kept as it is, while "notes" becomes
				// "notes.xml" in the same directory.
				if ( !file.getName().toLowerCase().endsWith(".xml")) {
					String s = file.getName() + ".xml";
					file = new File(file.getParent(), s);
				}

				// The text warns about overwriting when the file exists and otherwise confirms
				// saving, with "%s" replaced by the file name.
				if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
						file.exists() ? 
								StringX.replace(
										AdabaShared.getLabel("WarningOverwriteDB"),
										"%s", file.getName())
								: 
									StringX.replace(
											AdabaShared.getLabel("WarningSaveDB"),
											"%s", file.getName()), 
								AdabaShared.getLabel("TitleExportXML"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE))
				{
					// b starts as false, so an exception thrown by the constructor or by
					// exportFrom is logged and then reported as a failed export in the result
					// dialog.
					boolean b = false;
					try {
						XMLfile f = new XMLfile( file);
						b = f.exportFrom( db);
						Logger.println( "exported: " + b);
					} catch ( Exception ee) {
						Logger.println( "an error occured: " + ee);
					}
					JOptionPane.showMessageDialog( parent, AdabaMessages.exportResult(b, file));
				}
			}
		}
		else if ( cmd.equals( "exportTIPA")) {
			JFileChooser chooser;
			File file;
			
			TranscriptionDataBase db = AdabaShared.getDB();
			chooser = new JFileChooser(".");
			chooser.setFileFilter(
					new CustomFileFilter(AdabaShared.getLabel("FileTIPA"), ".tex"));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(parent)) {
				file = chooser.getSelectedFile();

				if ( !file.getName().toLowerCase().endsWith(".tex")) {
					String s = file.getName() + ".tex";
					file = new File(file.getParent(), s);
				}

				if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
						file.exists() ? 
								StringX.replace(
										AdabaShared.getLabel("WarningOverwriteDB"),
										"%s", file.getName())
										: 
											StringX.replace(
													AdabaShared.getLabel("WarningSaveDB"),
													"%s", file.getName()), 
													AdabaShared.getLabel("TitleExportTIPA"),
													JOptionPane.YES_NO_OPTION,
													JOptionPane.WARNING_MESSAGE))
				{
					// The TIPA export uses the same chooser and confirmation steps as the XML
					// export, but with the .tex extension.
					TIPAfile f = new TIPAfile( file);
					boolean b = false;
					try {
						b = f.exportFrom( db);
						Logger.println( "exported: " + b);
					} catch ( Exception ee) {
						Logger.println( "an error occured: " + ee);
					}
					JOptionPane.showMessageDialog( parent, AdabaMessages.exportResult(b, file));
				}
			}
		}
		else if ( cmd.equals( "exportSAMPA")) {
			JFileChooser chooser;
			File file;
			
			TranscriptionDataBase db = AdabaShared.getDB();
			chooser = new JFileChooser(".");
			chooser.setFileFilter(
					new CustomFileFilter(AdabaShared.getLabel("FileSAMPA"), ".txt"));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(parent)) {
				file = chooser.getSelectedFile();

				if ( !file.getName().toLowerCase().endsWith(".txt")) {
					String s = file.getName() + ".txt";
					file = new File(file.getParent(), s);
				}

				if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
						file.exists() ? 
								StringX.replace(
										AdabaShared.getLabel("WarningOverwriteDB"),
										"%s", file.getName())
	      							: 
	      							StringX.replace(
	      									AdabaShared.getLabel("WarningSaveDB"),
	      									"%s", file.getName()), 
	      							AdabaShared.getLabel("TitleExportSAMPA"),
	      							JOptionPane.YES_NO_OPTION,
	      							JOptionPane.WARNING_MESSAGE))
				{
					// The choice list holds the standard-transcription label first, followed by
					// the display name (column 1) of each region; with three regions, for example,
					// it has four options.
					Object[] tmp = new Object[AdabaShared.region.length+1];
					tmp[0] = AdabaShared.getLabel("LabelStandardTranscription");
					for ( int i=1; i<tmp.length; i++) {
						tmp[i] = AdabaShared.region[i-1][1];
					}
					Object o =
						JOptionPane.showInputDialog( parent,
								AdabaShared.getLabel("MessageExportSampaRegion"),
								AdabaShared.getLabel("MessageSampaRegionTitle"),
								JOptionPane.PLAIN_MESSAGE,
								null,
								tmp,
								AdabaShared.getLabel("LabelStandardTranscription"));
					// region stays null when the user cancels (o becomes ""), picks the standard
					// label, or picks a name that matches no row, so exportSAMPA receives null in
					// each of those cases.
					String region = null, region_name = "";
					if ( o == null) {
						o = "";
					}
					region_name = o.toString();
					for ( int i=0; i<AdabaShared.region.length; i++) {
						// Display names are matched against column 1, and the region code from
						// column 0 of the first matching row is passed on.
						if ( region_name.equals( AdabaShared.region[i][1])) {
							region = AdabaShared.region[i][0];
							break;
						}
					}
					db.exportSAMPA( file, region);
				}
			}
		}
		else if ( cmd.equals( "exportTEXT")) {
			JFileChooser chooser;
			File file;
			
			TranscriptionDataBase db = AdabaShared.getDB();
			chooser = new JFileChooser(".");
			chooser.setFileFilter(
					new CustomFileFilter(AdabaShared.getLabel("FileTXT"), ".txt"));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(parent)) {
				file = chooser.getSelectedFile();

				if ( !file.getName().toLowerCase().endsWith(".txt")) {
					String s = file.getName() + ".txt";
					file = new File(file.getParent(), s);
				}

				if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
							file.exists() ? 
								StringX.replace(
										AdabaShared.getLabel("WarningOverwriteDB"),
										"%s", file.getName())
	      							: 
	      							StringX.replace(
	      									AdabaShared.getLabel("WarningSaveDB"),
	      									"%s", file.getName()), 
	      							AdabaShared.getLabel("TitleExportTXT"),
	      							JOptionPane.YES_NO_OPTION,
	      							JOptionPane.WARNING_MESSAGE))
				{
					// The result of the text export is only logged; unlike the XML and TIPA
					// exports, no result dialog is shown.
					TXTfile f = new TXTfile( file);
					try {
						boolean b = f.exportFrom( db);
						Logger.println( "exported: " + b);
					} catch ( Exception ee) {
						Logger.println( "an error occured: " + ee);
					}
				}
			}
		}
		else if ( cmd.equals( "list_exportXML")) {
			JFileChooser chooser;
			File file;
			String[] entries=null;
			
			// Each selected object becomes its toString() value and null items stay null, so the
			// entry count equals the selection length.
			if ( sel != null) {
				Object[] tmp = sel.getSelection();
				if ( tmp != null  && tmp.length > 0) {
					entries = new String[tmp.length];
					for ( int i=0; i<entries.length; i++) {
						if ( tmp[i] == null) {
							entries[i] = null;
						} else {
							entries[i] = tmp[i].toString();
						}
					}
				}
			}
			// Reached when there is no selector, or when it returns null or an empty array; the
			// error appears before any file dialog is opened.
			if ( entries == null) {
				// no words selected
				JOptionPane.showMessageDialog( parent,
						AdabaShared.getLabel("ErrorExportEmptyList"),
						null,
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			TranscriptionDataBase db = AdabaShared.getDB();
			chooser = new JFileChooser(".");
			chooser.setFileFilter(
					new CustomFileFilter(AdabaShared.getLabel("FileXML"), ".xml"));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(parent)) {
				file = chooser.getSelectedFile();

				if ( !file.getName().toLowerCase().endsWith(".xml")) {
					String s = file.getName() + ".xml";
					file = new File(file.getParent(), s);
				}

				if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
						file.exists() ? 
								StringX.replace(
										AdabaShared.getLabel("WarningOverwriteDB"),
										"%s", file.getName())
								: 
									StringX.replace(
											AdabaShared.getLabel("WarningSaveDB"),
											"%s", file.getName()), 
									AdabaShared.getLabel("TitleExportXML"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE))
				{
					boolean b = false;
					try {
						XMLfile f = new XMLfile( file);
						// Unlike the full XML export, only the selected entries are passed to
						// exportFrom.
						b = f.exportFrom( db, entries);
						Logger.println( "exportedxml: " + b);
					} catch ( Exception ee) {
						Logger.println( "an error occured: " + ee);
					}
					JOptionPane.showMessageDialog( parent, AdabaMessages.exportResult(b, file));
				}
			}
		}
		else if ( cmd.equals( "list_exportTEXT")) {
			JFileChooser chooser;
			File file;
			String[] entries=null;
			
			if ( sel != null) {
				Object[] tmp = sel.getSelection();
				if ( tmp != null  && tmp.length > 0) {
					entries = new String[tmp.length];
					for ( int i=0; i<entries.length; i++) {
						if ( tmp[i] == null) {
							entries[i] = null;
						} else {
							entries[i] = tmp[i].toString();
						}
					}
				}
			}
			if ( entries == null) {
				// no words selected
				JOptionPane.showMessageDialog( parent,
						AdabaShared.getLabel("ErrorExportEmptyList"),
						null,
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			TranscriptionDataBase db = AdabaShared.getDB();
			chooser = new JFileChooser(".");
			chooser.setFileFilter(
					new CustomFileFilter(AdabaShared.getLabel("FileTXT"), ".txt"));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(parent)) {
				file = chooser.getSelectedFile();

				if ( !file.getName().toLowerCase().endsWith(".txt")) {
					String s = file.getName() + ".txt";
					file = new File(file.getParent(), s);
				}

				if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
						file.exists() ? 
								StringX.replace(
										AdabaShared.getLabel("WarningOverwriteDB"),
										"%s", file.getName())
								: 
									StringX.replace(
											AdabaShared.getLabel("WarningSaveDB"),
											"%s", file.getName()), 
									AdabaShared.getLabel("TitleExportTXT"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE))
				{
					try {
						// Constructing the TXTfile inside the try means a constructor failure is
						// logged like an export failure.
						TXTfile f = new TXTfile( file);
						boolean b = f.exportFrom( db, entries);
						Logger.println( "exportedtxt: " + b);
					} catch ( Exception ee) {
						Logger.println( "an error occured: " + ee);
					}
				}
			}
		}
		else if ( cmd.equals( "exportTXT")) {
			// Writes to a fixed path without a dialog, and only when a database is loaded; the
			// outcome appears only in the log.
			TranscriptionDataBase db = AdabaShared.getDB();
			if (db != null) {
				TXTfile f = new TXTfile( new File( "/tmp/adaba.txt"));
				try {
					boolean b = f.exportFrom( db);
					Logger.println( "exported: " + b);	
				} catch ( Exception ee) {
					Logger.println( "an error occured: " + ee);
				}
			}
		}
		else if ( cmd.equals( "configure")) {
			// refresh() runs right after the properties dialog has been constructed, so the parent
			// picks up whatever state exists at that moment.
			new TransProperties();
			if ( null != this.parent) {
				this.parent.refresh();
			}
		}
		else if ( cmd.equals( "configureDefault")) {
			// This menu bar owns the confirmation dialog here; AdabaShared.clear() runs only when
			// the user answers Yes.
			if ( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
					this, AdabaShared.getLabel("WarningConfigureDefault"),
					AdabaShared.getLabel("TitleConfigureDefault"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE)) {
				AdabaShared.clear();
			}
		}
		else if ( cmd.equals( "license_adaba")) {
			Logger.println( "menu width: " + this.getSize());
			// The license text is loaded as a resource through the system class loader, so the
			// resources directory has to be on the classpath.
			URL url = ClassLoader.getSystemResource( "resources/licenses/GPL-2"); 
			new TextWindow( url,
					AdabaShared.getLabel("MenuHelpLicenseAdaba"),
					AdabaShared.getLabel("MenuHelpLicenseAccepted"),
					null, true);
		}
		else if ( cmd.equals( "license_font")) {
			URL url = ClassLoader.getSystemResource( "resources/licenses/SIL_OpenFontLicense.txt"); 
			new TextWindow( url,
					AdabaShared.getLabel("MenuHelpLicenseFont"),
					AdabaShared.getLabel("MenuHelpLicenseAccepted"),
					null, true);
		}
		else if ( cmd.equals( "sampa2ipa")) {
			new SampaConverter();
		}
		else if ( cmd.equals( "sampa")) {
			new AdabaSAMPAhelp();
		}
		else if ( cmd.equals( "ipagroups")) {
			showIPAgroups();
		}
		// HELP
		else if ( cmd.equals( "help")) {
			openHelp( "search");
		}
		else if ( cmd.equals( "help_intro")) {
			openHelp( "intro");
		}
		else if ( cmd.equals( "help_phonetic")) {
			openHelp( "phonetic");
		}
		else {
			Logger.println( "adaba:gui:Menu:: I do not know, what to do!!!!");	
		}
	}
	
	/**
	 * Maps a help key to an HTML resource, and any unknown key falls back to the search page, so
	 * setSelected always shows some page for a non-null key.
	 */
	private void openHelp( String help) {
		
		String f = null;
		
		if ( help.equals( "search")) {
			f = "resources/texts/hilfe2.htm";
		}
		else if ( help.equals( "intro")) {
			f = "resources/texts/hilfe1.htm";
		}
		else if ( help.equals( "phonetic")) {
			f = "resources/texts/hilfe3.htm";
		}
		else {
			f = "resources/texts/hilfe2.htm";
		}
		URL url = ClassLoader.getSystemResource( f);
		// reuse the help window once it exists
		if ( helpwindow == null) {
			helpwindow = new TextWindow( url,
					AdabaShared.getLabel("MenuHelp"),
					AdabaShared.getLabel("ButtonDone"),
					null,
					false);
		} else {
			helpwindow.setURL( url);
		}
			
	}
	
	
	/**
	 * Disposes the IPA group frame if one exists and does nothing when none has been opened.
	 */
	private void hideIPAgroups() {
		if ( null == ipagroups_frame) {
			return;
		}
		ipagroups_frame.dispose();
	}
	
	/**
	 * A second request while the frame is open only brings it to the front instead of building
	 * another table.
	 */
	private void showIPAgroups() {
		if ( null != ipagroups_frame) {
			ipagroups_frame.toFront();
			return;
		}
	
		ipagroups_frame = new JFrame( AdabaShared.getLabel("MenuHelpIPAGroups"));
		ipagroups_frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE);
		
		// Each replacement row holds a group key in column 0 and its abbreviation in column 1; the
		// table adds the localized group name and the group's characters joined by spaces.
		String[][] repl = AdabaShared.getIPAgroupReplacement();
		String[][] tabledata = new String[repl.length][3];
		for ( int i=0; i<tabledata.length; i++) {
			tabledata[i][0] = 
				AdabaShared.getLabel("PropertiesChar_"+repl[i][0]);
			tabledata[i][1] = repl[i][1];
			tabledata[i][2] = StringX.merge( IPA.getGroup(repl[i][0]), " ");
		}
	
		// The editable-column list {-1} matches no real column index, so every cell is read-only;
		// an empty or null list would make every cell editable instead.
		PropTableModel model =
			new PropTableModel( tabledata,
				new String[] { 
					AdabaShared.getLabel("PropertiesCharTableGroup"),
					AdabaShared.getLabel("PropertiesCharTableAbbrev"),
					AdabaShared.getLabel("PropertiesCharTableChars")
				},
				new int[] {-1});

		JTable table = new JTable( model);
		table.setFont( AdabaShared.AdabaFONT);
		// Multiplying the row height by 1.5 (for example 16 becomes 24) leaves room for IPA
		// glyphs; the cast truncates any fraction.
		table.setRowHeight( (int) (1.5 * table.getRowHeight()));
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		AntiAliasing.enable( renderer);
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}
		
		JScrollPane sp = new JScrollPane( table);
		
		JPanel pane = new JPanel();
		pane.setLayout( new BoxLayout( pane, BoxLayout.X_AXIS));
		pane.add( sp);
		
		// The listener runs on a user close and clears the field, so showIPAgroups then builds a
		// new frame rather than bringing a disposed one to the front.
		ipagroups_frame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e) {
				ipagroups_frame = null;
			}
		});
		ipagroups_frame.getContentPane().add( pane);
		ipagroups_frame.pack();
		ipagroups_frame.setVisible( true);
	}
	
	
	/**
	 * A DefaultTableModel whose editability is limited to the column indices passed to its
	 * constructor.
	 */
	private class PropTableModel
		extends DefaultTableModel {
		int[] editable_columns;
		
		PropTableModel( String[][] data, String[] names, int[] editable) {
			super( data, names);
			editable_columns = editable;
		}
		
		/**
		 * Editability depends only on the column, never on the row; with {0, 2}, for example,
		 * columns 0 and 2 are editable and column 1 is not.
		 */
		public boolean isCellEditable( int row, int column) {
			if ( editable_columns == null ||
					editable_columns.length < 1) {
				return true;
			}
			for ( int i=0; i<editable_columns.length; i++) {
				if ( column == editable_columns[i]) {
					return true;
				}
			}
			return false;
		}
	}


	/**
	 * Sets the source of the entries used by list_exportXML and list_exportTEXT; passing null
	 * turns both into the empty-list error.
	 */
	public void setEntrySelector(Selectable sel) {
		this.sel = sel;
	}


	/**
	 * As a Selectable this menu holds no selection of its own, so it returns null.
	 */
	public Object[] getSelection() {
		return null;
	}


	/**
	 * Always -1, since there is nothing to select.
	 */
	public int getSelectedIndex() {
		return -1;
	}


	/**
	 * Does nothing; selecting by index has no meaning for the menu.
	 */
	public void setSelectedIndex(int i) {
	}


	/**
	 * Treats the string as a help key ("search", "intro" or "phonetic"), so other components can
	 * open a help page through the Selectable interface.
	 */
	public void setSelected(String s) {
		if ( s == null) {
			return;
		}
		openHelp( s);
	}
}
