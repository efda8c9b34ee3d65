/*
 * Starts the transcriber on its own. main takes an optional database path and loads the stored
 * settings in transcriber mode; the constructor then opens the database and shows a TransGUI
 * frame. Without a usable path a file chooser asks for one. Cancelling it, or failing to open the
 * database, ends the program.
 */
import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.AdabaVersion;
import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.transcriber.TransGUI;
import at.iem.tools.gui.CustomFileFilter;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
   Transcriber-only
*/
public class Transcriber
    extends JPanel {

    JFrame frame;
    TranscriptionDataBase dataBase;
    
    public Transcriber( File file )
	throws Exception {

        AdabaConstants.setLook( 0 );
        if( null == file ) {
            JFileChooser chooser = new JFileChooser( "." );
            chooser.addChoosableFileFilter( new CustomFileFilter(
								 "adaba-Transkriptions-Datenbanken",
								 ".atd" ) );
            int returnVal = chooser.showDialog( Transcriber.this, "adaba" );
            if( returnVal == JFileChooser.APPROVE_OPTION ) {
                file = chooser.getSelectedFile();
                if( !file.exists() && !file.getName().toLowerCase().endsWith( ".atd" ) )
                    file = new File
			(
			 file.getParent(),
			 file.getName() + ".atd"
			 );
            } else {
                System.exit(0);
	    }
        }
	// When no data path is stored, the database file itself is taken as the path.
	if( AdabaShared.getPWD() == null ) {
	    AdabaShared.setPWD( file );
	}
        dataBase = Factory.open(
				file.getAbsolutePath(),
				"",
				"",
				false);

        if( null == dataBase ) {
            JOptionPane.showMessageDialog( this, "Konnte Datenbank nicht öffnen !" );
            System.exit(0);
        }
	frame = new JFrame( AdabaShared.Labels.getString("TranscriberTitle") + " "
			    + AdabaVersion.getTranscriberVersion() + "   -   "
			    + file.toString() );
	TransGUI gui = new TransGUI( frame, dataBase );
        frame.getContentPane().add("Center",gui);
        // The close button does nothing on this frame.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args)
        throws Exception {

	File file = null;
        // look out for Datenbank
        if( args.length != 0 && args[ 0 ].length() != 0 ) {
            file = new File( args[ 0 ] );
            // A path that is not an existing regular file is dropped, so the chooser is shown
            // instead.
            if( false == file.isFile() )
                file = null;
        }
        // the stored settings, as Adaba loads them for --transcriber
        AdabaShared.wantTranscriber = true;
        AdabaShared.read();
        Transcriber transcriber = new Transcriber( file );
    }

    static final long serialVersionUID = 1L;
}
