package at.iem.tools.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A font chooser dialog
 */
public class FontChooser extends JDialog {

	/**
	 * a font object
	 */
	private Font myfont;

	/**
	 * a combo-box containing all valid fonts
	 */
	private JComboBox fonts;

	/**
	 * a combo-box containing all valid font-sizes
	 */
	private JComboBox sizes;

	/**
	 * a combo-box containing all valid font-shapes
	 */
	private JComboBox styles;

	/**
	 * an option-pane
	 */
	private JOptionPane optionPane;

	static final long serialVersionUID=1;
	/**
	 * will create a font-chooser parented to _frame_
	 * @param _frame the frame to be used when opening the font
	 */
	public FontChooser(JFrame _frame) {
		super(_frame, true);

		JPanel mypanel=new JPanel();

		GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] myfontstrs=ge.getAvailableFontFamilyNames();
		Vector<String> myfontvector=new Vector<String>();
		for(int i=0; i<myfontstrs.length; i++) {
			myfontvector.addElement(myfontstrs[i]);
		}
		fonts = new JComboBox(myfontvector);
		fonts.setMaximumRowCount(9);
		mypanel.add(fonts);

		sizes = new JComboBox(new Object[] {"10", "12", "14", "16", "18", "20", "22", "24"} );
		sizes.setMaximumRowCount(9);
		mypanel.add(sizes);

		styles = new JComboBox(new Object[] {"PLAIN", "BOLD", "ITALIC", "BOLD & ITALIC"} );
		styles.setMaximumRowCount(9);
		mypanel.add(styles);

		optionPane=  new JOptionPane(mypanel,
			JOptionPane. QUESTION_MESSAGE,
			JOptionPane. OK_CANCEL_OPTION);

		setContentPane(optionPane);
		// Closing the window goes through the option pane as CLOSED_OPTION, so the listener below
		// hides the dialog and clears the font.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			/**
			 * will hide the dialog depending on what button was hit
			 * @param e an event
			 */
			public void propertyChange(PropertyChangeEvent e) {

				String prop = e.getPropertyName();

				if(!(isVisible() && (e.getSource() == optionPane) &&
					(prop.equals(JOptionPane.VALUE_PROPERTY) ||
					 prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)) ) ) return;

				if (optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
					return;
				int wert=((Integer)optionPane.getValue()).intValue();
				// Resetting the value lets the same button fire a change again the next time the
				// dialog is shown. The reset itself fires an event, which the UNINITIALIZED check
				// above ignores.
				optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

				if (wert == JOptionPane.OK_OPTION) {
					String fontstr=(String)fonts.getSelectedItem();
					// The list index is used directly as the Font style: 0 PLAIN, 1 BOLD, 2
					// ITALIC, 3 BOLD|ITALIC, in the order of the list.
					int fontstyle=styles.getSelectedIndex();
					Integer intfontsize=new Integer((String)sizes.getSelectedItem());
					int fontsize=intfontsize.intValue();
					myfont=new Font(fontstr, fontstyle, fontsize);
				} else {
					myfont=null;
				}
				setVisible(false);
			}
		});
	}

	/**
	 * Get the font of the chooser
	 *
	 * @return the (new) font
	 */
	public Font getFont(){
		return myfont;
	}

	/**
	 * Set the default font
	 * 
	 * @param font the font to be set as default font
	 */
	public void setDefaultFont(Font font){
		if (null==font) return;
		System.out.println("FONT: "+font.getName() + " "+font.getSize()+" "+font.getStyle());
		fonts.setSelectedItem(font.getName());
		// setSelectedItem leaves the selection unchanged for a name that is not in the list, so
		// that name is inserted at the top and selected.
		if (!((String)fonts.getSelectedItem()).equals(font.getName()) ) {
			fonts.insertItemAt(font.getName(),0);
			fonts.setSelectedIndex(0);
		}
		sizes.setSelectedItem(font.getSize()+"");
		// Sizes outside the fixed list, such as 11, are added the same way, so every entry still
		// parses as an integer on OK.
		if (!((String)sizes.getSelectedItem()).equals(font.getSize()+"") ) {
			sizes.insertItemAt(font.getSize()+"",0);
			sizes.setSelectedIndex(0);
		}
		// Relies on the style constant matching the list index, as when reading the style on OK.
		styles.setSelectedIndex(font.getStyle());
	}

	/**
	 * Will pop up a Font-Chooser-Dialog
	 *
	 * @param frame the frame for the chooser to be parented
	 * @param font a default font
	 * @return the selected font
	 */
	public static Font showFontChooser(JFrame frame, Font font) {
		FontChooser fc = new FontChooser(frame);
		fc.pack();
		fc.setDefaultFont(font);
		// The dialog is modal, so this blocks until the listener hides it. The result is null
		// after cancel or close.
		fc.setVisible(true);
		return fc.getFont();
	}
}
