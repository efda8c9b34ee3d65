/*
 * A Swing panel that shows and edits one region's transcription of an entry. It has a SAMPA text
 * field, a read-only IPA field derived from it, and two sound-file slots, each with a play button,
 * a file-choosing button, a label for the number of alternatives and an external-editor button or
 * combo box. The constructor builds the controls with all of them disabled, and set(entry) fills
 * the fields and enables them once an entry is given. get() hands the text back, and
 * actionPerformed dispatches every control's event by its source. Edits are reported by raising
 * both AdabaShared.dirty and parent.setDirty.
 */
package at.iem.adaba.transcriber;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.FileX;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.gui.CustomFileFilter;
import at.iem.tools.linguistic.IPA;
import at.iem.tools.sound.AbstractPlayer;
import at.iem.tools.sound.SoundPlayer;

import java.awt.BorderLayout;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TransPanel extends JPanel implements ActionListener
{
	/**
	 * Editable only while a non-null entry is set; its action event (Enter) regenerates the IPA
	 * field.
	 */
	JTextField SAMPAfield;
	/**
	 * Never editable; it holds the IPA text with three ligature characters spelled out as letter
	 * pairs (see simpleIpa).
	 */
	JTextField IPAfield;

	JButton FileSelector1, FileSelector2;

	/**
	 * Slot 1 takes its files from getFile(langID, false) and slot 2 from getFile(langID, true);
	 * slot 1 shows the play_m icon and the PlayM tooltip, slot 2 play_f and PlayF.
	 */
	JButton PlayButton1, PlayButton2;
	File PlayFile1, PlayFile2;
	/**
	 * Row index into AdabaShared.region: column 0 is the region code passed to getSampa/getIPA,
	 * and column 1 is the default frame title.
	 */
	private int langID;
	/**
	 * The entry's filename, null until the first non-null set(); set(null) leaves the old value.
	 * The file chooser builds its start directory and filters from it.
	 */
	private String WortName;
	/**
	 * Number of files getFile returned for each slot; the alt labels show it only when it is above
	 * one.
	 */
	int alternateFiles1, alternateFiles2;
	JLabel alt1, alt2;

	/**
	 * The buttons are added to the layout only when exactly one sound editor is configured, and
	 * the combos only when there are two or more.
	 */
	JButton EditButton1, EditButton2;
	JComboBox EditCombo1, EditCombo2;

	private TransGUI parent;
	private TranscriptionEintrag Eintrag;
	/**
	 * One player is shared by both slots; each play press loads its file before playing, replacing
	 * whatever was loaded.
	 */
	private AbstractPlayer SoundPlayer;

	private static final long	serialVersionUID	= 1L;
	
	public TransPanel( TransGUI parent, int langID )
	{
	   // Takes the frame title from column 1 of the region row.
	   this( parent, AdabaShared.region[ langID ][ 1 ], langID );
	}

	public TransPanel( TransGUI parent, String frameTitle, int langID )
	{
		this.parent = parent;
		this.Eintrag = null;
		this.SoundPlayer = new SoundPlayer();

		final ImageIcon IconPlay1;
		final ImageIcon IconPlay2;
		// Each icon is looked up on the classpath first and otherwise loaded from the working
		// directory.
		final URL IconPlayURL1 = ClassLoader.getSystemResource( "resources/playbuttons/play_f.gif" );
		if ( IconPlayURL1 != null )
		{
			// found on the classpath
			IconPlay1 = new ImageIcon( IconPlayURL1, AdabaShared.getLabel( "ButtonPlay" ));
		}
		else
		{
			// fall back to a path relative to the working directory
			IconPlay1 = new ImageIcon( "resources/playbuttons/play_f.gif", AdabaShared.getLabel( "ButtonPlay" ));
		}
		final URL IconPlayURL2 = ClassLoader.getSystemResource( "resources/playbuttons/play_m.gif" );
		if ( IconPlayURL2 != null )
		{
			// found on the classpath
			IconPlay2 = new ImageIcon( IconPlayURL2, AdabaShared.getLabel( "ButtonPlay" ));
		}
		else
		{
			// fall back to a path relative to the working directory
			IconPlay2 = new ImageIcon( "resources/playbuttons/play_m.gif", AdabaShared.getLabel( "ButtonPlay" ));
		}

		JPanel tempP;

		WortName = null;

		// ==== Panel-HIERARCHIE ====

		//                  Panel
		//                    |
		//         ------------------------
		//         |                      |
		//       tempP                  temp
		//         |                      |
		//    -----------        --------------------
		//    |         |        |                  |
		// leftSide  panelIPA  panelLeftAlt   panelRightAlt

		JPanel leftSide = new JPanel();

		leftSide.setLayout( new BorderLayout() );
		leftSide.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), AdabaShared.getLabel( "TitleSAMPApane" )));

		JPanel panelIPA = new JPanel();
		panelIPA.setLayout( new BorderLayout() );
		panelIPA.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), AdabaShared.getLabel( "TitleIPApane" )));

		JPanel panelLeftAlt = new JPanel();
		panelLeftAlt.setBorder( BorderFactory.createEmptyBorder() );
		JPanel panelRightAlt = new JPanel();
		panelRightAlt.setBorder( BorderFactory.createEmptyBorder() );

		JPanel temp = new JPanel();
		temp.setBorder( BorderFactory.createEmptyBorder() );
		temp.setLayout( new BoxLayout( temp, BoxLayout.Y_AXIS ));

		SAMPAfield = new JTextField();
		leftSide.add( SAMPAfield );
		IPAfield = new JTextField();
		IPAfield.setEditable( false );

		AntiAliasing.enable( SAMPAfield );
		AntiAliasing.enable( IPAfield );
		// Must run after both fields exist, since it sets their fonts.
		refreshFont();

		SAMPAfield
				.setToolTipText( AdabaShared.getLabel( "ToolTip_SAMPAregional" ));
		IPAfield.setToolTipText( AdabaShared.getLabel( "ToolTip_IPAregional" ));

		panelIPA.add( IPAfield, BorderLayout.CENTER );
		// A 40-pixel-tall strut keeps the IPA row from collapsing when the field is empty.
		panelIPA.add( Box.createRigidArea( new Dimension( 0, 40 )), BorderLayout.EAST );

		// FILE-SELECTION
		FileSelector1 = new JButton( AdabaShared.getLabel( "LabelNoFile" ));
		FileSelector2 = new JButton( AdabaShared.getLabel( "LabelNoFile" ));

		PlayFile1 = null;
		PlayFile2 = null;
		this.alternateFiles1 = 0;
		this.alternateFiles2 = 0;

		PlayButton1 = new JButton( IconPlay2 );
		PlayButton2 = new JButton( IconPlay1 );

		alt1 = new JLabel();
		alt2 = new JLabel();

		panelLeftAlt.add( PlayButton1 );
		panelLeftAlt.add( Box.createRigidArea( new Dimension( 10, 0 )));
		panelLeftAlt.add( alt1 );
		panelLeftAlt.add( FileSelector1 );

		panelRightAlt.add( PlayButton2 );
		panelRightAlt.add( Box.createRigidArea( new Dimension( 10, 0 )));
		panelRightAlt.add( alt2 );
		panelRightAlt.add( FileSelector2 );

		// EXTERNE EDITOREN
		EditButton1 = new JButton();
		EditButton2 = new JButton();

		EditCombo1 = new JComboBox();
		EditCombo2 = new JComboBox();

		EditButton1.setToolTipText( AdabaShared
				.getLabel( "ToolTip_externalScript" ));
		EditButton2.setToolTipText( AdabaShared
				.getLabel( "ToolTip_externalScript" ));
		
		EditCombo1.setToolTipText( AdabaShared
				.getLabel( "ToolTip_externalScript" ));
		EditCombo2.setToolTipText( AdabaShared
				.getLabel( "ToolTip_externalScript" ));

		// No editors: neither buttons nor combos are laid out. One editor: new buttons named after
		// it replace the earlier ones. More: both combos list every editor name.
		if ( AdabaShared.SoundEditors != null )
		{
			switch ( AdabaShared.SoundEditors.length )
			{
				case 0:
					break;

				case 1:
					EditButton1 = new JButton( AdabaShared.SoundEditors[ 0 ][ 0 ]);
					EditButton2 = new JButton( AdabaShared.SoundEditors[ 0 ][ 0 ]);

					panelLeftAlt.add( EditButton1 );
					panelRightAlt.add( EditButton2 );
					break;

				default:
					// Items are added in array order, so a combo's selected index is also the
					// SoundEditors row whose column 1 holds the command.
					for ( int x = 0; x < AdabaShared.SoundEditors.length; x++ )
					{
						EditCombo1.addItem( AdabaShared.SoundEditors[ x ][ 0 ]);
						EditCombo2.addItem( AdabaShared.SoundEditors[ x ][ 0 ]);
					}
					tempP = new JPanel();
					tempP.add( EditCombo1 );
					panelLeftAlt.add( tempP );

					tempP = new JPanel();
					tempP.add( EditCombo2 );
					panelRightAlt.add( tempP );
					break;
			}
		}
		// center all the buttons...
		PlayButton1.setAlignmentX( 0.5f );
		PlayButton2.setAlignmentX( 0.5f );
		FileSelector1.setAlignmentX( 0.5f );
		FileSelector2.setAlignmentX( 0.5f );
		EditButton1.setAlignmentX( 0.5f );
		EditButton2.setAlignmentX( 0.5f );
		EditCombo1.setAlignmentX( 0.5f );
		EditCombo2.setAlignmentX( 0.5f );

		// Must be stored before set() runs, since set reads the region row and the files through
		// it.
		this.langID = langID;

		PlayButton1.setToolTipText( AdabaShared.getLabel( "ToolTip_PlayM" ));
		PlayButton2.setToolTipText( AdabaShared.getLabel( "ToolTip_PlayF" ));
		alt1.setToolTipText( AdabaShared.getLabel( "ToolTip_alternateNumber" ));
		alt2.setToolTipText( AdabaShared.getLabel( "ToolTip_alternateNumber" ));
		FileSelector1.setToolTipText( AdabaShared.getLabel( "ToolTip_FileM" ));
		FileSelector2.setToolTipText( AdabaShared.getLabel( "ToolTip_FileF" ));

		this.setLayout( new BoxLayout( this, BoxLayout.X_AXIS ));

		this.setBorder( BorderFactory.createTitledBorder( frameTitle ));

		tempP = new JPanel();
		tempP.setLayout( new BoxLayout( tempP, BoxLayout.Y_AXIS ));
		tempP.add( leftSide );
		tempP.add( panelIPA );
		this.add( tempP );

		temp.add( panelLeftAlt );
		temp.add( Box.createRigidArea( new Dimension( 0, 20 )));
		temp.add( panelRightAlt );

		// GO ADD IT ALL TOGETHER
		this.add( Box.createRigidArea( new Dimension( 50, 0 )));
		this.add( temp );
		this.add( Box.createRigidArea( new Dimension( 50, 0 )));

		// Listeners are registered after the switch so they reach the button objects that were
		// actually laid out.
		SAMPAfield.addActionListener( this );
		FileSelector1.addActionListener( this );
		FileSelector2.addActionListener( this );
		PlayButton1.addActionListener( this );
		PlayButton2.addActionListener( this );
		EditButton1.addActionListener( this );
		EditButton2.addActionListener( this );
		EditCombo1.addActionListener( this );
		EditCombo2.addActionListener( this );

		// Everything stays disabled until set() receives an entry, so file and editor handlers
		// never run without Eintrag and WortName.
		SAMPAfield.setEditable( false );
		PlayButton1.setEnabled( false );
		PlayButton2.setEnabled( false );

		EditButton1.setEnabled( false );
		EditButton2.setEnabled( false );

		EditCombo1.setEnabled( false );
		EditCombo2.setEnabled( false );

		FileSelector1.setEnabled( false );
		FileSelector2.setEnabled( false );
	}

	/**
	 * Turns IPA text into display text by replacing U+02AB with "lz", U+02AA with "ls" and U+02A9
	 * with "f" + U+014B. Null stays null.
	 */
	private String simpleIpa( IPA ipa )
	{
		if ( ipa == null ) return null;

		return StringX.replace( StringX.replace( StringX.replace( new String( ipa
				.toString()), "\u02AB", "lz" ), "\u02AA", "ls" ), "\u02A9", "f\u014B" );
	}

	/**
	 * Reverse of simpleIpa, applied to the IPA field text. Any "ls", "lz" or "f" + U+014B in the
	 * field comes back as the single ligature character, whether or not it came from one.
	 */
	private String complexIpa( String s )
	{
		if ( s == null ) return null;

		return StringX.replace( StringX.replace( StringX.replace( new String( s ), "lz",
			"\u02AB" ), "ls", "\u02AA" ), "f\u014B", "\u02A9" );
	}

	/**
	 * Loads an entry into the panel, or clears and disables it for null. The file fields and
	 * counts are reset first so values from the previous entry never survive.
	 */
	public void set( TranscriptionEintrag e )
	{
		File fl[];

		this.Eintrag = e;

		this.PlayFile1 = null;
		this.PlayFile2 = null;
		this.alternateFiles1 = 0;
		this.alternateFiles2 = 0;

		if ( e == null )
		{
			PlayButton1.setEnabled( false );
			EditButton1.setEnabled( false );
			EditCombo1.setEnabled( false );
			FileSelector1.setText( AdabaShared.getLabel( "LabelNoFile" ));
			PlayButton2.setEnabled( false );
			EditButton2.setEnabled( false );
			EditCombo2.setEnabled( false );
			FileSelector2.setText( AdabaShared.getLabel( "LabelNoFile" ));

			SAMPAfield.setText( "" );
			IPAfield.setText( "" );

			SAMPAfield.setEditable( false );

			FileSelector1.setEnabled( false );
			FileSelector2.setEnabled( false );
		}
		else
		{
			this.WortName = e.getFilename();

			// The first file returned becomes the one played and edited; the rest are only
			// counted.
			fl = Eintrag.getFile( langID, false, null );
			if ( fl != null )
			{
				this.alternateFiles1 = fl.length;
				PlayFile1 = fl[ 0 ];
			}
			
			// For example, three files give "3:", while one or none give two spaces, which keeps
			// the label from vanishing.
			if ( alternateFiles1 > 1 )
				alt1.setText( this.alternateFiles1 + ":" );
			else
				alt1.setText( "  " );
			
			if ( PlayFile1 != null )
			{
				FileSelector1.setText( PlayFile1.getName());
				PlayButton1.setEnabled( true );
				EditButton1.setEnabled( true );
				EditCombo1.setEnabled( true );
			}
			else
			{
				FileSelector1.setText( AdabaShared.getLabel( "LabelNoFile" ));
				PlayButton1.setEnabled( false );
				EditButton1.setEnabled( false );
				EditCombo1.setEnabled( false );
			}

			fl = Eintrag.getFile( langID, true, null );
			if ( fl != null )
			{
				this.alternateFiles2 = fl.length;
				PlayFile2 = fl[ 0 ];
			}
			
			if ( alternateFiles2 > 1 )
				alt2.setText( this.alternateFiles2 + ":" );
			else
				alt2.setText( "  " );
			
			if ( PlayFile2 != null )
			{
				FileSelector2.setText( PlayFile2.getName());
				PlayButton2.setEnabled( true );
				EditButton2.setEnabled( true );
				EditCombo2.setEnabled( true );
			}
			else
			{
				FileSelector2.setText( AdabaShared.getLabel( "LabelNoFile" ));
				PlayButton2.setEnabled( false );
				EditButton2.setEnabled( false );
				EditCombo2.setEnabled( false );
			}

			String region = AdabaShared.region[ langID ][ 0 ];
			// Uses the same "[[" "]]" delimiters as the conversion in actionPerformed, so reloaded
			// and retyped SAMPA are read alike.
			SAMPAfield.setText( e.getSampa( region, "[[", "]]" ));
			IPAfield.setText( simpleIpa( e.getIPA( region )));

			SAMPAfield.setEditable( true );

			FileSelector1.setEnabled( true );
			FileSelector2.setEnabled( true );
		}
	}

	/** returns the transcription fields entered: [ SAMPA, IPA ] */
	public String[] get()
	{
		String[] transcription = new String[ 2 ];

		transcription[ 0 ] = SAMPAfield.getText();
		// The IPA part gets its ligatures back through complexIpa; the SAMPA part is returned as
		// typed.
		transcription[ 1 ] = complexIpa( IPAfield.getText());

		return transcription;
	}

	/**
	 * Dispatches on the identity of the event source; each control has exactly one branch.
	 */
	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();

		if ( source == SAMPAfield )
		{
			// convert automatically to IPA
			IPA ipa = new IPA();
			// Builds a fresh IPA from the current SAMPA text and shows its simplified form; the
			// stored entry is not changed here.
			ipa.setSAMPA( SAMPAfield.getText(), "[[", "]]" );
			IPAfield.setText( simpleIpa( ipa ));

			// has been changed so bring the flag up !
			AdabaShared.dirty = true; parent.setDirty( true );
		}
		else if (( source == FileSelector1 ) || ( source == FileSelector2 ))
		{
			// File-Selection...

			// which Button did we push?
			final boolean isSecond;
			// Selects slot 2 when its button fired; otherwise slot 1 is meant.
			isSecond = ( source == FileSelector2 );

			JFileChooser filechooser;

			CustomFileFilter filter_alt, filter_WAV, filter_FILE;
			String fs1, fzs;

			// we have to delete the '.' in the filenames...
			fzs = StringX.replace( new String( WortName ), ".", "" );

			// Starts in the sounds path, under the entry's path, in the directory named after
			// WortName.
			filechooser = new JFileChooser( new File( AdabaShared.getSoundsPath(), Eintrag.getPath() + File.separator + WortName ));

			fs1 = FileX.makePosixName( fzs );

			// Always offers two filters: every .WAV file, and the .WAV files matching the POSIX
			// form of the name, as its description shows.
			filter_WAV = new CustomFileFilter( "WAV-Files", ".WAV" );
			filter_FILE = new CustomFileFilter( "'" + fs1.toUpperCase() + "*.WAV'-Files",
					fs1, ".WAV" );

			filechooser.addChoosableFileFilter( filter_WAV );
			filechooser.addChoosableFileFilter( filter_FILE );

			if ( !isSecond )
			{
				// The alternatives filter, built from getFilename(langID, isSecond), is added only
				// when the slot has more than one file.
				if ( alternateFiles1 > 1 )
				{
					filter_alt = new CustomFileFilter( "Alternativen (" + fs1 + ")", Eintrag
							.getFilename( langID, isSecond ), ".WAV" );
					filechooser.addChoosableFileFilter( filter_alt );
				}

				if ( PlayFile1 != null )
				{
					filechooser.setSelectedFile( PlayFile1 );
				}

				// Only an approved choice changes the slot. The label then carries a "file: "
				// prefix, unlike the plain name set() shows.
				if ( filechooser.showOpenDialog( FileSelector1 ) == JFileChooser.APPROVE_OPTION )
				{
					File f = filechooser.getSelectedFile();
					FileSelector1.setText( "file: " + f.getName());

					PlayFile1 = f;
					PlayButton1.setEnabled( true );
					EditButton1.setEnabled( true );
					EditCombo1.setEnabled( true );
				}
			}
			else
			{
				// Same steps as slot 1, with the alternatives filter nested around the dialog in
				// one branch and left out in the other.
				if ( alternateFiles2 > 1 )
				{
					filter_alt = new CustomFileFilter( "Alternativen (" + fs1 + ")", Eintrag
							.getFilename( langID, isSecond ), ".WAV" );
					filechooser.addChoosableFileFilter( filter_alt );
					if ( PlayFile2 != null )
					{
						filechooser.setSelectedFile( PlayFile2 );
					}

					if ( filechooser.showOpenDialog( FileSelector2 ) == JFileChooser.APPROVE_OPTION )
					{
						File f = filechooser.getSelectedFile();
						FileSelector2.setText( "file: " + f.getName());

						PlayFile2 = f;
						PlayButton2.setEnabled( true );
						EditButton2.setEnabled( true );
						EditCombo2.setEnabled( true );
					}
				}
				else
				{
					if ( PlayFile2 != null )
					{
						filechooser.setSelectedFile( PlayFile2 );
					}

					if ( filechooser.showOpenDialog( FileSelector2 ) == JFileChooser.APPROVE_OPTION )
					{
						File f = filechooser.getSelectedFile();
						FileSelector2.setText( "file: " + f.getName());

						PlayFile2 = f;
						PlayButton2.setEnabled( true );
						EditButton2.setEnabled( true );
						EditCombo2.setEnabled( true );
					}
				}
			}

			// possible changes in Transcription-Filenames
			AdabaShared.dirty = true; parent.setDirty( true );
		}
		else if ( source == PlayButton1 )
		{
			if ( PlayFile1 != null )
			{
				// Loading the file replaces any clip the shared player held, so the two slots
				// can't play at once.
				SoundPlayer.load( PlayFile1 );
				SoundPlayer.play();
			}
		}
		else if ( source == PlayButton2 )
		{
			if ( PlayFile2 != null )
			{
				SoundPlayer.load( PlayFile2 );
				SoundPlayer.play();
			}
		}
		// external editor
		else if ( source == EditButton1 )
		{
			if ( PlayFile1 != null )
			{
				try
				{
					// Buttons exist only with exactly one editor configured, so row 0 is that
					// editor. Launch errors are logged, not rethrown.
					Runtime.getRuntime().exec( editorCommand( AdabaShared.SoundEditors[ 0 ][ 1 ], PlayFile1 ));
				}
				catch ( Exception ex )
				{
					Logger.println( "an error occured on execution: " + ex );
				}
			}
		}
		else if ( source == EditButton2 )
		{
			if ( PlayFile2 != null )
			{
				try
				{
					Runtime.getRuntime().exec( editorCommand( AdabaShared.SoundEditors[ 0 ][ 1 ], PlayFile2 ));
				}
				catch ( Exception ex )
				{
					Logger.println( "an error occured on execution: " + ex );
				}
			}
		}
		// external editor chosen from the list
		else if (( source == EditCombo1 ) || ( source == EditCombo2 ))
		{
			JComboBox combo;
			File PlayFile;

			// Pairs the combo with its own slot's file, so each combo edits only the file next to
			// it.
			combo = ( source == EditCombo1 ) ? EditCombo1 : EditCombo2;
			PlayFile = ( source == EditCombo1 ) ? PlayFile1 : PlayFile2;

			try
			{
				String[] command;
				int index;

				// A combo fires on every selection change, so picking an editor launches it right
				// away on that slot's file.
				index = combo.getSelectedIndex();

				command = editorCommand( AdabaShared.SoundEditors[ index ][ 1 ], PlayFile );

				Runtime.getRuntime().exec( command );
			}
			catch ( Exception ex )
			{
				Logger.println( "an error occured on execution: " + ex );
			}
		}
		else
		{
			// Reached only by a source registered here without a branch of its own.
			Logger.println( "TransPanel:: unknown event" );
		}
	}

	/**
	 * An editor's command line as an argument list, split at white space as exec splits a single
	 * string, with "%s" in each argument replaced by the file's absolute path.
	 */
	private static String[] editorCommand( String template, File file )
	{
		// Splitting happens before substitution, so a path with spaces stays one argument. For
		// example, "ed -o %s" with /a b.wav gives ["ed", "-o", "/a b.wav"].
		String[] args = template.trim().split( "\\s+" );
		for ( int i = 0; i < args.length; i++ )
			args[ i ] = StringX.replace( args[ i ], "%s", file.getAbsolutePath() );
		return args;
	}

	/**
	 * Applies the shared AdabaFONT to both text fields; called again whenever that font changes,
	 * as well as from the constructor.
	 */
	void refreshFont()
	{
		SAMPAfield.setFont( AdabaShared.AdabaFONT );
		IPAfield.setFont( AdabaShared.AdabaFONT );
	}
}
