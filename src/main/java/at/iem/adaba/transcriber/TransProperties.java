/*
 * Builds a modal settings dialog that shows the shared settings held in AdabaShared, lets the user
 * edit copies of them, and writes them back only when OK or save is pressed. The constructor fills
 * a tabbed pane from the current shared values and then shows the dialog. Every button reports to
 * actionPerformed through an action-command string. Table edits and the path choice stay inside
 * the dialog (in the table models, pathstring and pathmode) until the commit branch copies them
 * into AdabaShared. The path panel, the application checkboxes and the region, flag and script
 * tabs exist only when wantTranscriber is true, so the commit code must guard for their absence.
 */
package at.iem.adaba.transcriber;

import at.iem.adaba.AdabaShared;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.linguistic.IPA;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * One instance handles both the button actions and the path radio buttons; the commit step reads
 * all the widgets and fields declared below.
 */
public class TransProperties extends JDialog implements ActionListener, ItemListener {

	JTable regions_table, flags_table, scripts_table, characters_table;
	DefaultTableModel regions_model, scripts_model, flags_model, characters_model;
	JCheckBox transcriberButton;
	JCheckBox searchButton;
	JCheckBox fixMSfontsButton;
	/**
	 * Stays null unless the transcriber is wanted; index 0 means the default location and index 1
	 * means a chosen directory, matching the values of pathmode.
	 */
	JRadioButton pathButtons[];
	/**
	 * "---" is a marker for no directory chosen yet; the commit step turns pathmode back to 0
	 * while the marker remains.
	 */
	String pathstring = "---";
	/**
	 * Besides recording the mode, it is used as an index into pathButtons to restore the previous
	 * radio selection when the directory chooser is cancelled.
	 */
	int pathmode = 0;
	JComboBox fontName;
	JComboBox fontSize;
	JComboBox fontStyle;
		
	private static final long serialVersionUID = 1L;

	public TransProperties () {
		super();
		
		// Because the dialog is modal, the setVisible(true) at the end of this constructor blocks
		// its caller until dispose() is called by OK, save or cancel.
		setModal(true);		
		setTitle(AdabaShared.getLabel("PropertiesTitle"));
		JPanel pane = new JPanel(new BorderLayout());
		JPanel main_panel = new JPanel(new GridLayout(0,1));
		JPanel regions_panel = new JPanel(new GridLayout(0,1));
		JPanel flags_panel = new JPanel(new GridLayout(0,1));
		JPanel scripts_panel = new JPanel(new GridLayout(0,1));
		JPanel characters_panel = new JPanel(new GridLayout(0,1));
				
		// the panels
		// --------------------------------------------
		JTabbedPane tp = new JTabbedPane();
		tp.addTab(AdabaShared.getLabel("PropertiesMain"), main_panel);
		if(AdabaShared.wantTranscriber) {
			tp.addTab(AdabaShared.getLabel("PropertiesRegions"), regions_panel);
			tp.addTab(AdabaShared.getLabel("PropertiesFlags"), flags_panel);
			tp.addTab(AdabaShared.getLabel("PropertiesScripts"), scripts_panel);
		}
		tp.addTab(AdabaShared.getLabel("PropertiesCharacters"), characters_panel);

		// Main
		//  path to WAV files
		// ---------------------------------------------		
		if(AdabaShared.wantTranscriber) {
			JPanel p = new JPanel(new GridLayout(0,1));
			p.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(AdabaShared.getLabel("PropertiesPathTitle")),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			pathButtons = new JRadioButton[2];		
			pathButtons[0] = new JRadioButton(AdabaShared.getLabel("PropertiesPathDefault"));
			// The label is a template whose "%s" is filled with the marker until a real directory
			// is known.
			pathButtons[1] = new JRadioButton(StringX.replace(AdabaShared.getLabel("PropertiesSoundPath"), "%s", "---"));
			int selected=0;
			Logger.println("global-dir: "+ AdabaShared.getPWD());
			//select the current path setting
			if(AdabaShared.getPWD()!=null) {
				selected=1;
				pathstring=AdabaShared.getPWD().getAbsolutePath();
				pathmode=1;
				pathButtons[1].setSelected(true);
				pathButtons[1].setText(StringX.replace(AdabaShared.getLabel("PropertiesSoundPath"), "%s",AdabaShared.getPWD().getAbsolutePath()));
			}
			pathButtons[selected].setSelected(true);
		
			//arrange in Group, add them to panel and add action Listener
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < pathButtons.length; i++) {
				group.add(pathButtons[i]);
				p.add(pathButtons[i]);
				// The commands "path0" and "path1" are dispatched in actionPerformed; clicking
				// option 1 opens the directory chooser each time.
				pathButtons[i].setActionCommand("path"+i);
				pathButtons[i].addActionListener(this);
			}
			
			p.setPreferredSize ( new Dimension ( 0, 400 ) );
			main_panel.add(p);
		}
		
		// extra panel: font
		JPanel pfont = new JPanel(); pfont.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(AdabaShared.getLabel("PropertiesFontTitle")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		String fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontName = new JComboBox(fonts);
		pfont.add(fontName);
		// Sizes are stored as strings because the commit step parses the selected item back with
		// new Integer, so every entry must stay a plain integer.
		fontSize = new JComboBox( new String[] { "10", "12", "14", "16", "18", "20", "22", "24" } );
		fontSize.setMaximumRowCount(9);
		pfont.add(fontSize);
		fontStyle = new JComboBox( new String[] { "PLAIN", "BOLD", "ITALIC", "BOLD & ITALIC" } );
		fontStyle.setMaximumRowCount(9);
		pfont.add(fontStyle);
		fontName.setSelectedItem(AdabaShared.AdabaFONT.getName()); 
		// The current size is matched as text, for example 14 becomes "14". A size missing from
		// the list leaves the combo box's earlier selection unchanged.
		fontSize.setSelectedItem(AdabaShared.AdabaFONT.getSize()+""); 
		// The index works as a style because the list order matches the Font constants: PLAIN 0,
		// BOLD 1, ITALIC 2, and BOLD|ITALIC 3 for "BOLD & ITALIC".
		fontStyle.setSelectedIndex(AdabaShared.AdabaFONT.getStyle());
		main_panel.add(pfont);


		//extra panel: windows hack
		fixMSfontsButton = new JCheckBox(AdabaShared.getLabel("PropertiesFixMSFonts"));
		fixMSfontsButton.setToolTipText(AdabaShared.getLabel("ToolTipsFixMSFonts"));
		fixMSfontsButton.setSelected(AdabaShared.fixMSFonts);
		main_panel.add(fixMSfontsButton);
		
		
		// extra panel: which application
		if(AdabaShared.wantTranscriber) {
			JPanel p = new JPanel(); 
			transcriberButton = new JCheckBox(AdabaShared.getLabel("PropertiesWhichApplication"));
			// This is always checked here because the branch runs only when wantTranscriber is
			// true; unchecking it turns the transcriber off at commit.
			transcriberButton.setSelected(AdabaShared.wantTranscriber);
			p.add(transcriberButton);
			searchButton = new JCheckBox(AdabaShared.getLabel("PropertiesWantSearch"));
			searchButton.setSelected(AdabaShared.TranscriberSearch);
			p.add(searchButton);
			main_panel.add(p);
		}
		
		// Tabs:
		// -----------------------------------------------
		// Regions		
		regions_model = new DefaultTableModel(AdabaShared.region, new String[]{AdabaShared.getLabel("PropertiesRegionTable0"), AdabaShared.getLabel("PropertiesRegionTable1")});
		regions_table = new JTable(regions_model);		
		init_table(regions_panel, regions_table, regions_model, "region");

		// Flags
		String[][] flaganz=new String[AdabaShared.EntryFlag.length][1];
		for (int i = 0; i < flaganz.length; i++) {
			flaganz[i][0]= AdabaShared.EntryFlag[i];
		}
		flags_model = new DefaultTableModel(flaganz, new String[] {AdabaShared.getLabel("PropertiesFlags")});
		flags_table = new JTable(flags_model);
		init_table(flags_panel, flags_table, flags_model, "flag");

		// Scripts		
		scripts_model = new DefaultTableModel(AdabaShared.SoundEditors, new String[]{AdabaShared.getLabel("PropertiesScriptsTable0"), AdabaShared.getLabel("PropertiesScriptsTable1")});
		scripts_table = new JTable(scripts_model);
		init_table(scripts_panel, scripts_table, scripts_model, "script");

		// Characters
		String[][] _chars = AdabaShared.getIPAgroupReplacement();
		String[][] chars = new String[_chars.length][3];
		// Row i stands for replacement group i; the commit step writes row i back with
		// setIPAgroupReplacement(i, ...). This table therefore gets no up, down, add or remove
		// buttons.
		for (int i=0;i<chars.length;i++){
			chars[i][0]=AdabaShared.getLabel("PropertiesChar_"+_chars[i][0]);
			chars[i][1]=_chars[i][1];
			chars[i][2]=StringX.merge(IPA.getGroup(_chars[i][0])," ");
		}	
		// only the abbreviation column is editable
		characters_model = new PropTableModel(chars,new String[]{AdabaShared.getLabel("PropertiesCharTableGroup"), AdabaShared.getLabel("PropertiesCharTableAbbrev"),AdabaShared.getLabel("PropertiesCharTableChars")},new int[]{1});
		characters_table = new JTable(characters_model);		
		characters_table.setFont(AdabaShared.AdabaFONT.deriveFont(characters_table.getFont().getSize2D()));
		
		//special Row height
		characters_table.setRowHeight((int)(1.5 * characters_table.getRowHeight()));
		//special Cells Renderer
		setupTable(characters_table);
		characters_panel.add(new JScrollPane(characters_table));
		

		// --------------------------------------------
		pane.add(tp, BorderLayout.CENTER);
		tp.setPreferredSize(new Dimension(520, 440));
		
		// OK-Button
		JPanel op  = new JPanel();
		JButton okbutton = new JButton(AdabaShared.getLabel("ButtonOK"));
		okbutton.setActionCommand("OK");
		okbutton.addActionListener(this);
		op.add(okbutton, BorderLayout.WEST);

		JButton savebutton = new JButton(AdabaShared.getLabel("ButtonSave"));
		savebutton.setActionCommand("save");
		savebutton.addActionListener(this);
		op.add(savebutton, BorderLayout.CENTER);

		JButton cancelbutton = new JButton(AdabaShared.getLabel("ButtonCancel"));
		cancelbutton.setActionCommand("cancel");
		cancelbutton.addActionListener(this);
		op.add(cancelbutton, BorderLayout.EAST);
		
		pane.add(op, BorderLayout.PAGE_END);
		// -------------------------------------------		
		getContentPane().add(pane);
		pack();
		setVisible(true);
	}

	
	/**
	 * Installs one shared, centered, anti-aliased renderer on every column and then applies the
	 * shared font.
	 */
	private static void setupTable(JTable _ct){
		DefaultTableCellRenderer mEditor=new DefaultTableCellRenderer();
		mEditor.setHorizontalAlignment(JLabel.CENTER);
	    AntiAliasing.enable(mEditor);
	    
		for (int i=0;i<_ct.getColumnModel().getColumnCount();i++){
			_ct.getColumnModel().getColumn(i).setCellRenderer(mEditor);
		}
		_ct.setFont(AdabaShared.AdabaFONT);
	}

	private void init_main() {
	}
	
	/**
	 * Puts the table in a scroll pane and adds four buttons whose commands are the table name plus
	 * "_up", "_down", "_add" or "_del". These must match the branches in actionPerformed exactly.
	 */
	private void init_table(JPanel panel, final JTable table_obj, DefaultTableModel table_model, String table_name) {

		JPanel buttonpanel = new JPanel();
		
		table_obj.setFont(AdabaShared.AdabaFONT);
		// With single selection, getSelectedRow names the one row that the up, down and remove
		// buttons act on.
		table_obj.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// --------------------------------------------
		
		panel.add(new JScrollPane(table_obj));
		
		JButton up_button = new JButton("up");
		up_button.setActionCommand(table_name+"_up");
		up_button.addActionListener(this);
		buttonpanel.add(up_button);
		
		JButton down_button = new JButton("down");
		down_button.setActionCommand(table_name+"_down");
		down_button.addActionListener(this);
		buttonpanel.add(down_button);

		JButton add_button = new JButton("add");
		add_button.setActionCommand(table_name+"_add");
		add_button.addActionListener(this);
		buttonpanel.add(add_button);

		JButton remove_button = new JButton("remove");
		remove_button.setActionCommand(table_name+"_del");
		remove_button.addActionListener(this);
		buttonpanel.add(remove_button);

		panel.add(buttonpanel);
	}
	
	
	/**
	 * Routes each button by its command string: row edits for the three editable tables, commit,
	 * cancel, and path selection.
	 */
	public void actionPerformed(ActionEvent e) {

		int i;
		int row;
		String cmd = e.getActionCommand();
		// Template for new rows. The two-column region and script tables use both values, while
		// the one-column flag table reads only the first.
		String[] def = {"", ""};

		if (cmd.equals("")) {
			// nothing to do

		} else if (cmd.equals("region_up")) {
			// Requiring a row above 0 rejects both the top row and no selection (-1). For example,
			// selected row 3 moves to 2, and the selection follows it so repeated clicks keep
			// moving the same entry.
			if ((row = regions_table.getSelectedRow()) > 0) {
				regions_model.moveRow(row, row, row - 1);
				regions_table.setRowSelectionInterval(row - 1, row - 1);
			}

		} else if (cmd.equals("region_down")) {
			if ((row = regions_table.getSelectedRow()) != -1) {
				// The last row cannot move further down; for example, with 5 rows, row 4 stays
				// put.
				if (row < regions_model.getRowCount() - 1) {
					regions_model.moveRow(row, row, row + 1);
					regions_table.setRowSelectionInterval(row + 1, row + 1);
				}
			}
		} else if (cmd.equals("region_add")) {
			regions_model.addRow(def);
		} else if (cmd.equals("region_del")) {
			// Removing without a selection is ignored instead of passing -1 to the model.
			if ((row = regions_table.getSelectedRow()) != -1)
				regions_model.removeRow(row);
		} else if (cmd.equals("flag_up")) {
			if ((row = flags_table.getSelectedRow()) > 0) {
				flags_model.moveRow(row, row, row - 1);
				flags_table.setRowSelectionInterval(row - 1, row - 1);
			}
		} else if (cmd.equals("flag_down")) {
			if ((row = flags_table.getSelectedRow()) != -1) {
				if (row < flags_model.getRowCount() - 1) {
					flags_model.moveRow(row, row, row + 1);
					flags_table.setRowSelectionInterval(row + 1, row + 1);
				}
			}
		} else if (cmd.equals("flag_add")) {
			flags_model.addRow(def);
		} else if (cmd.equals("flag_del")) {
			if ((row = flags_table.getSelectedRow()) != -1)
				flags_model.removeRow(row);
		} else if (cmd.equals("script_up")) {
			if ((row = scripts_table.getSelectedRow()) > 0) {
				scripts_model.moveRow(row, row, row - 1);
				scripts_table.setRowSelectionInterval(row - 1, row - 1);
			}
		} else if (cmd.equals("script_down")) {
			if ((row = scripts_table.getSelectedRow()) != -1) {
				if (row < scripts_model.getRowCount() - 1) {
					scripts_model.moveRow(row, row, row + 1);
					scripts_table.setRowSelectionInterval(row + 1, row + 1);
				}
			}
		} else if (cmd.equals("script_add")) {
			scripts_model.addRow(def);
		} else if (cmd.equals("script_del")) {
			if ((row = scripts_table.getSelectedRow()) != -1)
				scripts_model.removeRow(row);

		} else if (cmd.equals("OK")|| cmd.equals("save")) {
			// announce changes
			String fname = (String) fontName.getSelectedItem();
			int fstyle = fontStyle.getSelectedIndex();
			// Parses the selected size text; this only works because every entry in the size list
			// is numeric.
			int fsize  = new Integer((String)fontSize.getSelectedItem()).intValue();
			AdabaShared.AdabaFONT = new Font(fname, fstyle, fsize);
			// If no directory was ever picked, the custom option falls back to the default.
			if("---".equals(pathstring)) pathmode =0;
			// the path panel is built only for the transcriber; elsewhere the path stays as it is
			if (pathButtons != null) switch(pathmode) {
				case 1:  AdabaShared.setPWD(new File(pathstring)); break;
				default: AdabaShared.setPWD(null); break;
			}
			AdabaShared.fixMSFonts       = fixMSfontsButton.isSelected();
			// The transcriber-only tables and checkboxes exist only under this flag, so they are
			// read only when it is set.
			if(AdabaShared.wantTranscriber){
				AdabaShared.wantTranscriber  = transcriberButton.isSelected();
				AdabaShared.TranscriberSearch=searchButton.isSelected();
				// Stopping an active cell editor first moves a half-typed value into the model;
				// without this, the value being edited would be lost.
				if (regions_table!=null && regions_table.getCellEditor()!=null)regions_table.getCellEditor().stopCellEditing();		
				// The shared arrays are rebuilt at the tables' current sizes, so added, removed
				// and reordered rows all carry over; newly added rows contribute empty strings.
				AdabaShared.region = new String[regions_table.getRowCount()][2];
				for (i = 0; i < regions_table.getRowCount(); i++) {
					AdabaShared.region[i][0] = (String) regions_table.getValueAt(i, 0);
					AdabaShared.region[i][1] = (String) regions_table.getValueAt(i, 1);
				}
				
				if(flags_table!=null && flags_table.getCellEditor()!=null)flags_table.getCellEditor().stopCellEditing();
				AdabaShared.EntryFlag = new String[flags_table.getRowCount()];
				for (i = 0; i < flags_table.getRowCount(); i++)  AdabaShared.EntryFlag[i] = (String) flags_table.getValueAt(i, 0);
				
				if(scripts_table!=null && scripts_table.getCellEditor()!=null)scripts_table.getCellEditor().stopCellEditing();
				AdabaShared.SoundEditors = new String[scripts_table.getRowCount()][2];
				for (i = 0; i < scripts_table.getRowCount(); i++) {
					AdabaShared.SoundEditors[i][0] = (String) scripts_table.getValueAt(i, 0);
					AdabaShared.SoundEditors[i][1] = (String) scripts_table.getValueAt(i, 1);
				}
			}
			// This also commits any open edit in the abbreviation column before the rows are
			// copied back by index.
			if (characters_table!=null && characters_table.getCellEditor()!=null) characters_table.getCellEditor().stopCellEditing();
			for (i = 0; i < characters_table.getRowCount(); i++) {
				AdabaShared.setIPAgroupReplacement( i, (String)characters_table.getValueAt(i, 1));
			}
			
			// Both OK and save update the in-memory settings; only save also persists them with
			// AdabaShared.write().
			if (cmd.equals("save")) AdabaShared.write(); 
			dispose();
		} else if (cmd.equals("cancel")) {
			// Cancel
			dispose();
		} else if (cmd.equals("path0")) {
			pathmode = 0;
		} else if (cmd.equals("path1")) {
			// The chooser starts in the process's working directory and only accepts directories.
			JFileChooser chooser = new JFileChooser(".");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
				pathstring=chooser.getSelectedFile().getAbsolutePath();
				String ps=StringX.replace(AdabaShared.getLabel("PropertiesSoundPath"), "%s", pathstring);
				pathmode=1;
				pathButtons[1].setText(ps);				
			} else {
				// When the chooser is cancelled, the previous radio button is reselected, so the
				// display stays consistent with pathmode.
				pathButtons[pathmode].setSelected(true);
			}
		
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		final int pathButtonMAX =45;
		int i=0;

		ItemSelectable source = e.getItemSelectable();
		if (source==pathButtons[0] || source==pathButtons[1]) {
		}
	}

	/**
	 * A table model that allows edits only in the listed columns; a null or empty list leaves
	 * every cell editable.
	 */
	class PropTableModel extends DefaultTableModel{
		int[] editable_columns;
		PropTableModel(String[][] _v, String[] _s, int[] _editable){
			super(_v,_s);
			editable_columns=_editable;
		}
		public boolean isCellEditable(int _r,int _c){
			
			// For example, with {1} as used for the characters table, column 1 returns true while
			// columns 0 and 2 return false.
			if(editable_columns != null && editable_columns.length >= 1){
				for (int i=0;i<editable_columns.length;i++) if (_c==editable_columns[i])return true;
				return false;
			}
			
			return true;
		}
	}

}
