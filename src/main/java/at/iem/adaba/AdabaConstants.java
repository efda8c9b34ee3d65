/*
 * Shared colours and look-and-feel setup. setLook installs a Swing look and feel chosen by index.
 * For the default cross-platform one, it also overrides selection and background colours of
 * several component types through UIManager.
 */
package at.iem.adaba;

import java.awt.Color;

import javax.swing.UIManager;

public class AdabaConstants {

	// Wert fuer unterschiedliche Hintergruende bei den
	// Ergebnislisten der Suche
	public static final boolean COLOUR = false;

	public static final Color SearchBackground = null;

	public static final Color TranscriptionBackground =
	new Color( 184, 207, 229 );
			

	public static final Color AdabaSelectionBackground =
	new Color( 86, 147, 207 );

	public static final Color AdabaSelectionForeground = Color.WHITE;

	public static final Color AdabaGreyBackground = new Color( 229, 229, 229 ); 

	// set the look and feel
	public static boolean setLook( int index ) {
	    try {
		// -1 leaves the current look and feel. 1 to 3 pick Windows, Mac and Motif. 0 or any other
		// index picks the cross-platform one.
		switch( index ) {
		case -1:    /* no LookAndFeel */
		    break;
		case 1:
		    UIManager.setLookAndFeel(
			"com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
		    break;
		case 2:
		    UIManager.setLookAndFeel(
			"javax.swing.plaf.mac.MacLookAndFeel" );
		    break;
		case 3:
		    UIManager.setLookAndFeel(
			"com.sun.java.swing.plaf.motif.MotifLookAndFeel" );
		    break;

		    // defaults to Cross-Plattform LookAndFeel (index = 0)
		default:
		    UIManager.setLookAndFeel(
			UIManager.getCrossPlatformLookAndFeelClassName() );
			// These colour overrides apply only in the default branch.
			UIManager.put("TabbedPane.selected", AdabaSelectionBackground);
			UIManager.put("TabbedPane.selectionBackground", AdabaSelectionBackground);
			UIManager.put("TabbedPane.selectionForeground",AdabaSelectionForeground);
			UIManager.put("List.selectionBackground", AdabaSelectionBackground);
			UIManager.put("List.selectionForeground", AdabaSelectionForeground);
			UIManager.put("ComboBox.selectionBackground", AdabaSelectionBackground);
			UIManager.put("ComboBox.selectionForeground", AdabaSelectionForeground);
			UIManager.put("Panel.background",AdabaGreyBackground);
			UIManager.put("RadioButton.background",AdabaGreyBackground);
			UIManager.put("CheckBox.background",AdabaGreyBackground);	
			UIManager.put("ComboBox.background",AdabaGreyBackground);
			UIManager.put("EditorPane.background", AdabaGreyBackground);
		    break;
		}
		return( true );
	    } catch( Exception e ) {
		// Any failure, e.g. a look-and-feel class that cannot be loaded on this platform, returns
		// false instead of throwing.
		return( false );
	    }
	}

    public static boolean getUseBasicPlayer() {
	return( true ); }

    public static String getPreferenceRoot() {
	    // root node in the Preferences hierarchy
	    return( new String( "/adaba" ) );
    }

	// dieser Konstruktor ist sinnlos, weil alles statisch ist
	private AdabaConstants() {}
}
