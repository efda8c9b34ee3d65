package at.iem.adaba.elan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A panel that lets the user pick one of several texts; the listeners learn of each choice.
 */
public abstract class ElanSelector extends JPanel {

	private ArrayList<ActionListener> m_listeners = new ArrayList<ActionListener>();

	private static final long serialVersionUID = 1L;

	public ElanSelector() {
		super();
	}

	public void addActionListener(ActionListener al) {
		m_listeners.add(al);
	}

	protected void notifyActionListeners(int id, String command) {
		ActionEvent e = new ActionEvent(this, id, command);
		for (int i = 0; i < m_listeners.size(); i++)
			m_listeners.get(i).actionPerformed(e);
	}

	public abstract void addItem(ElanDatabase[] data);

	public abstract void removeAllItems();

	public abstract int getSelectedIndex();
}
