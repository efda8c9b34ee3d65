package at.iem.adaba;

import at.iem.tools.StringX;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** static class to display messages in GUI's
 */
public class AdabaMessages {
    /**
     * Stays null until setParent is called; JOptionPane then uses its own default frame.
     */
    private static JPanel parent;
    
    /** set the component to use for the parent
     *  i.e. the root component that should hold the
     *  help dialog contents
     *
     * @param new_parent the diaplay root component
     */
    public static void setParent( JPanel new_parent ) {
	parent = new_parent;
    }

    /** the message after an export: done, or failed, naming the file
     */
    public static String exportResult( boolean ok, File file )
    {
	return ok ? AdabaShared.getLabel( "MessageExported" )
	    : StringX.replace( AdabaShared.getLabel( "ErrorExport" ), "%s", file.getName() );
    }

    /** display short message window
     */
    public static void showMessage( String msg )
    {
	JOptionPane.showMessageDialog( parent, msg );
    }

    /** display short message with additional button for details
     *
     * @param msg Text of error message to be displayed
     * @param details Detailed message or NULL if not present
     */
    public static void showMessageDetails( String msg, String details ) {
	
	if ( details == null ) {
	    /* show just simple dialog if no details, otherwise ask
	     * if details should be displayed 
	     */
	    showMessage( msg );
	} else {
	    String[] options = {  "OK", "Details"};
	    int answer = JOptionPane.showOptionDialog(
		parent,
		msg, "Information",
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE,
		null, options, options[ 0 ] );
	    // 1 is the index of "Details" in options. Closing the dialog returns -1 and is treated
	    // like OK.
	    if ( answer == 1 ) {
		/* TODO use HTML panel instead
		 */
		JTextArea text = new JTextArea( details );
		text.setWrapStyleWord( true );
		text.setEditable( false );
		JScrollPane scroll = new JScrollPane( text );
		scroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		// Preferred size is 250 by 250 pixels; long text scrolls inside that area.
		scroll.setPreferredSize( new Dimension( 250, 250 ) );
		JOptionPane.showMessageDialog( parent, scroll );
	    }
	}
    }

    /** ask Yes/No question
     *
     * @param msg title of dialog window
     * @param txt Text of question
     * @return true if answer is "yes"
     */
    public static boolean showYesNoMessage( String msg, String txt ) {
	// msg is the dialog title and txt the question; the dialog shows the error icon.
	int message = 
	    JOptionPane.showConfirmDialog( parent,
					   txt, msg,
					   JOptionPane.YES_NO_OPTION,
					   JOptionPane.ERROR_MESSAGE );
	// Closing the dialog counts as No.
	return( message == JOptionPane.YES_OPTION );
    }

}
