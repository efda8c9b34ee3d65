/*
 * Starts the desktop application over a transcription database in one of two modes: the full
 * search GUI or the transcriber. The constructor does all the work in order: command-line
 * arguments, stored settings, the database file (from arguments, settings or a file chooser),
 * opening the database, checking the data directory that holds adaba.id, then building and showing
 * the frame. The mode parsed from the arguments is copied into AdabaShared.wantTranscriber both
 * before and after the settings are read, so the command line decides it. In full mode this panel
 * listens to the window and asks the GUI to quit when the window closes.
 */
import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.AdabaVersion;
import at.iem.adaba.GUI;
import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.gui.Menu;
import at.iem.adaba.transcriber.TransGUI;
import at.iem.tools.Logger;
import at.iem.tools.Quittable;
import at.iem.tools.gui.CustomFileFilter;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Adaba
    extends JPanel
	implements WindowListener
{
    JFrame frame;
    TranscriptionDataBase dataBase;

    /**
     * Mode from the command line: 1 for --transcriber, -1 for --adaba, 0 when neither was given.
     * Only a value above zero selects the transcriber.
     */
    private byte wantTranscriber;

    File file;
    /**
     * Holds the full-mode GUI so windowClosing can ask it to quit; null in transcriber mode.
     */
    Quittable guiquit;

    public Adaba( String[] args )
        throws Exception
    {
	AdabaShared.createStartupProgressBar();
	// look out for data path
	parseArgs( args );
	// experimental: test heap size
	heapTest();

	AdabaShared.createAdabaFont( "fonts/Gentium.ttf" );

	// update static wantTranscriber property of AdabaShared
	AdabaShared.wantTranscriber = (wantTranscriber > 0);
	// next line may not change wantTranscriber !!!
	AdabaShared.read();
	// A file named on the command line takes precedence over the one stored in the settings.
	if( file == null )
	    file = AdabaShared.getDBfile();
	// set wantTranscriber again after reading the settings
	AdabaShared.wantTranscriber = (wantTranscriber > 0);
        AdabaConstants.setLook( 0 );
	if( null == file ) {
	    // user did not provide a filename,
	    // therefore ask what to open
	    // disable progressbar
	    AdabaShared.closeSplash();
	    JFileChooser chooser = new JFileChooser( "." );
	    chooser.addChoosableFileFilter( new CustomFileFilter(AdabaShared.getLabel("FileATD"),".atd" ) );
	    if( chooser.showDialog( Adaba.this, "adaba" ) == JFileChooser.APPROVE_OPTION ) {
		file = chooser.getSelectedFile();
		// A typed name for a file that does not exist gets the .atd extension, e.g. notes becomes
		// notes.atd. An existing file is used exactly as chosen.
		if( !file.exists() && !file.getName().toLowerCase().endsWith( ".atd" ) )
		    file = new File( file.getParent(),   file.getName() + ".atd" );
	    } else
		System.exit(0);
        }
	Logger.println( "opening database" );
        dataBase = Factory.open(file.getAbsolutePath(), "", "", !AdabaShared.wantTranscriber);
        AdabaShared.setDB( dataBase );
	Logger.println( "opened database" );

        // A null database is fatal: the user is told, and the process ends before any frame is
        // built.
        if( null == dataBase ) {
	    AdabaShared.closeSplash();
            JOptionPane.showMessageDialog( this, AdabaShared.getLabel("ErrorLoadFatal") );
            System.exit(0);
        }
	// The result is not used. Answering No still lets startup continue, while cancelling the
	// dialog ends the program.
	checkDataPath(); Logger.println( "checked data path" );

	if( AdabaShared.wantTranscriber ) {
	    frame = new JFrame( AdabaShared.getLabel("TranscriberTitle") + " "
		    + AdabaVersion.getTranscriberVersion() + "   -   "
		    + file.toString() );
	    TransGUI transGUI = new TransGUI( frame, dataBase );
	    frame.getContentPane().add( "Center", transGUI );
	    // The transcriber frame ignores the close button and gets no window listener; TransGUI
	    // receives the frame instead.
	    frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
	    guiquit = null;
	} else {
	    frame = new JFrame( AdabaShared.getLabel("AdabaTitle") + " "
		    + AdabaVersion.getAdabaVersion() + "   -   "
		    + file.toString() );
	    GUI gui = new GUI( dataBase );
	    Menu menu = new Menu( gui );
	    gui.setHelpSelection( menu );
	    menu.setEntrySelector( gui.getResultSelector() );
	    frame.setJMenuBar( menu );
	    frame.getContentPane().add( "Center", gui );
	    frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
	    // Hiding on close plus this listener makes windowClosing call gui.quit().
	    frame.addWindowListener( this );
	    guiquit = gui;
	}
	frame.pack();
        frame.setVisible( true );
	frame.toFront();

	// The icon is optional: a missing resource or image leaves the default icon.
	URL url = ClassLoader.getSystemResource( "resources/icons/adaba.gif" );
	if( url != null ) {
	    java.awt.Image image = Toolkit.getDefaultToolkit().createImage( url );
	    if( image != null )
		frame.setIconImage( image );
	}
    }

    /** ask and check the current path of the DB */
    boolean checkDataPath() {
	File pwd = AdabaShared.getPWD();
	// The data path counts as valid only when it holds an adaba.id file. Otherwise the user is
	// asked again and again until a valid directory is chosen, No is answered, or the dialog is
	// cancelled or closed.
	if( pwd == null || !(new File( pwd, "adaba.id" )).exists() ) {
	    AdabaShared.closeSplash();
	    int result = -1;
	    Component dummypar = null;
	    String title = AdabaShared.getLabel("TitleMediumMissing");
	    String msg   = AdabaShared.getLabel("MsgMediumMissing");
	    CustomFileFilter filter = 
		new CustomFileFilter( "adaba-ID file", "adaba", ".id" );
	    do {
                result = JOptionPane.showConfirmDialog( dummypar,
                                                        msg, title,
                                                        JOptionPane.YES_NO_CANCEL_OPTION );
		switch( result ) {
		// OK_OPTION has the same value as YES_OPTION, so this branch handles Yes. The chosen
		// file's directory becomes the new path if it contains adaba.id. A cancelled chooser, or a
		// directory without that file, reaches break and the question repeats.
		case JOptionPane.OK_OPTION:
		    File newPWD = AdabaShared.getPWD();
		    JFileChooser chooser = new JFileChooser( "." );
                    chooser.setFileFilter( filter );
                    chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                    if( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
			newPWD = chooser.getSelectedFile().getParentFile();
		    else
			newPWD = null;
		    if( newPWD != null &&
			(new File( newPWD, "adaba.id" )).exists() ) {
			// DataPath OK.
			AdabaShared.setPWD( newPWD );
			return true;
		    } else
			break;
		case JOptionPane.NO_OPTION:
		    return false;
		// Cancel, or closing the dialog, exits the program.
		default:
		    System.exit( 0 );
	    }
	    System.out.println( "result: " + result );
	    } while( true );
	} else
	    return true;
    }

    void parseArg( String arg ) {
        if( arg.startsWith( "--logfile=" ) ) {
	    // 10 is the length of "--logfile=", so "--logfile=run.log" logs to run.log.
	    String filn = new String( arg.substring( 10 ) );
	    Logger.setLogfile( new File( filn ) );
        } else if( arg.equalsIgnoreCase( "--transcriber" ) )
	    wantTranscriber = 1;
        else if( arg.equalsIgnoreCase( "--adaba" ) )
	    wantTranscriber = -1;
	else if( arg.length() > 0 )
	    file = new File( arg );
    }

    void parseArgs( String[] args ) {
	// look out for data path
	file = null;
	if( args.length == 0 )
	    return;
	else {
	    // Counts i from 0 to args.length - 1.
	    for( int i = -1; ++i < args.length; ) {
		parseArg( args[ i ] );
	    }
	}
	return;
    }

    /** test the heap size
     */
    static void heapTest() {
        // totalMemory is the heap currently reserved, maxMemory the most the JVM will try to use,
        // and freeMemory the unused part of the current heap.
        long currentHeap = Runtime.getRuntime().totalMemory();
        long maximumHeap = Runtime.getRuntime().maxMemory();
        long toFreeHeap = Runtime.getRuntime().freeMemory();
        Logger.println( "current heap size: " + currentHeap );
        Logger.println( "maximum heap size: " + maximumHeap );
        Logger.println( "to-free heap size: " + toFreeHeap );
    }

    /** standard main method */
    public static void main(String[] args)
        throws Exception
    {
        // The instance is not kept; the visible frame keeps the program running.
        Adaba adaba = new Adaba( args );
    }

    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}

    public void windowOpened(WindowEvent evt) {}
    /**
     * Registered only in full mode, where guiquit is the GUI.
     */
    public void windowClosing(WindowEvent evt) {
	heapTest();
	if( null != guiquit )
	    guiquit.quit();
    }
    public void windowClosed(WindowEvent evt) {}
    public void windowActivated(WindowEvent evt) {}
    public void windowDeactivated(WindowEvent evt) {}

    static final long serialVersionUID = 1L;

}
