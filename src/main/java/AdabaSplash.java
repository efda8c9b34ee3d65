import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.ATD.updateATD;
import at.iem.tools.gui.SplashWindow;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/** more flexible wrapper for launching Adaba or Transcriber
  *
  * opens a splash screen if a proper splash-image is found.
  * the splash screen disappears automatically when the main
  * app has been initiatised. this is done by invoking
  * AdabaShared.closeSplash() after e.g. gui building
  *
  */
public class AdabaSplash {

    /* the SplashFrame
     * to be closed by AdabaShared
     */
    static Frame splashFrame = null;

    /**
     * "-converter" with exactly two more arguments runs updateATD and exits without opening any
     * GUI.
     */
    public static void main (String[] args) {
	boolean open_splash = true;

	if( args.length > 0 ) {

	    /* run the database converter
	     */
	    if( args.length == 3 && args[ 0 ].equals("-converter") ) {
		updateATD change = new updateATD( args[ 1 ], args[ 2 ] );
		System.exit( 0 );
	    }

	    /* check if splash should be displayed
	     */ 
	    for( int i = -1; ++i < args.length; ) {
		String arg = args[ i ].toLowerCase();
		if( arg.equals( "-nosplash" ) ||
		    arg.equals( "--nosplash" ) ) {
		    // The argument is blanked, not removed, so the array keeps its length; Adaba.parseArg
		    // skips empty strings.
		    args[ i ] = "";
		    open_splash = false;
		}
	    }
	}

	/* open splash frame if desired
	 */ 
	if (open_splash) {
	    URL imgURL = AdabaSplash.class.getResource("resources/splash.gif");
	    if (imgURL != null) {
		Image splashImage = Toolkit.getDefaultToolkit().createImage(imgURL);
		splashFrame = SplashWindow.splash(splashImage);
	    }
	    else {
		System.err.println ("Splash image not found");
	    }
	}
	
	/* try to start either Adaba or Transcriber
	 */ 	
	try {
	    // Adaba is looked up by name in the default package. Any failure there, Errors included,
	    // prints the trace and exits with status 10.
	    Class cls = Class.forName ("Adaba");
	    cls.getMethod ("main", new Class[] {String[].class}).invoke (
									 null, new Object[] { args });
        }
	catch (Throwable e) {
	    e.printStackTrace ();
	    System.err.flush ();
	    System.exit (10);
	}

	/* close the Splash Window if it's still open
	 */
	AdabaShared.closeSplash();
    }
	
	
    /**
     * Does nothing when no splash was opened, for example with -nosplash or a missing image.
     */
    public static void closeSplash() {
	if (splashFrame != null) {
	    splashFrame.dispose();
	}
    }

}
