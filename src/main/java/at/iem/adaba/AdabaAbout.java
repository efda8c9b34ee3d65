/*
 * Menu bar whose action handler ends the program on the "quit" command and ignores every other
 * command.
 */
package at.iem.adaba;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

public class AdabaAbout extends JMenuBar implements ActionListener {
    public void actionPerformed( ActionEvent e ) {
	String command = e.getActionCommand();
	if( command.equals( "quit" ) )
	    System.exit(0);
    }
    static final long serialVersionUID = 1L;
}
