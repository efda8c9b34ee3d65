/*
 * Shows an always-on-top dialog with an indeterminate progress bar as soon as it is constructed,
 * and keeps it until done() is called or the user stops it. When a button label is given, clicking
 * the button or closing the window reaches userStopped, which sends a "stop" action event to the
 * registered listeners and then disposes the dialog. The running flag is shared by the sleeper
 * thread, done and userStopped, so listeners hear "stop" once at most and not after done().
 */
package at.iem.tools.gui;

import at.iem.tools.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class ProgressBar extends JDialog implements Runnable, ActionListener, WindowListener {
	String title;
	JProgressBar pb;
	JButton but;
	/**
	 * Volatile because the sleeper thread reads it while done() writes it from another thread.
	 */
	volatile boolean running;

	private ArrayList<ActionListener> m_listeners = null;

	public ProgressBar() {
		this(null);
	}
	public ProgressBar(String title) {
		this(title,null);
	}
	/**
	 * A null butt gives a dialog with no button that the user cannot close; only done() removes
	 * it.
	 */
	public ProgressBar(String title, String butt) {
		this.title=title;
		this.running=true;

		JPanel top=new JPanel();
		top.setLayout(new BoxLayout(top,BoxLayout.PAGE_AXIS));
		top.add(Box.createRigidArea(new Dimension(0,5)));
		pb=new JProgressBar();
		pb.setIndeterminate(true);
		pb.setAlignmentX(Component.CENTER_ALIGNMENT);
		top.add(pb);
		top.add(Box.createRigidArea(new Dimension(0,5)));
		if (null!=butt) {
			but = new JButton(butt);
			but.addActionListener(this);
			but.setAlignmentX(Component.CENTER_ALIGNMENT);
			top.add(but);
			top.add(Box.createRigidArea(new Dimension(0,5)));
		/* if we have a button, closing the window stops as well; without one the window cannot be closed */
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		} else {
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		setLabel(title);
		setTitle(title);
		

		setAlwaysOnTop(true);
		addWindowListener(this);

		getContentPane().add(top);

		// This thread only sleeps in 100 ms steps until running turns false.
		Thread t= new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

		pack();
		setLocationRelativeTo(null);
		// The dialog is not modal, so this returns at once and the caller keeps working while the
		// bar is shown.
		setVisible(true);
	}
	public void run() {
		while(running) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	public void setLabel(String label) {
		pb.setString(label);
	}
	public void done() {
		// Cleared before dispose(), so the windowClosed callback that dispose triggers finds
		// running false and notifies no listener.
		running=false;
		setVisible(false);
		dispose();
	}
	public void addActionListener(ActionListener al) {
		if (m_listeners==null)
			m_listeners = new ArrayList<ActionListener>();

		m_listeners.add(al);
	}
	/**
	 * Listeners run in the order they were added, on the caller's thread.
	 */
	protected void notifyActionListeners(int id, String cmd) {
		java.awt.event.ActionEvent e = new java.awt.event.ActionEvent(this, id, cmd);
		if (m_listeners==null) return;
		for (int i=0; i<m_listeners.size(); i++) {
			ActionListener a = m_listeners.get(i);
			a.actionPerformed(e);
		}
	}

	/** this is called whenever the user clicks the button
	 * or closes the window
	 * it can be overridden, and we do stuff *IF* we are still running
	 */
	void userStopped() {
		/* if we don't have a button, 
		 * we are not supposed to handle window-closing
		 */
		if(!running) return;
		/* notify our listeners
		 */
		notifyActionListeners(0, "stop");
		done();
	}
	/* **********************
	 * implement actionListener
	 */
	public void actionPerformed(ActionEvent e) {
		Logger.println("ProgressBar: action");
		userStopped();
	}

	/* **********************
	 * implement windowListener
	 */

	public void windowActivated(WindowEvent e) {
	}
	/**
	 * Fires both after the user closes the window and after done() disposes it; the running check
	 * in userStopped tells the two apart.
	 */
	public void windowClosed(WindowEvent e) {
		Logger.println("window closed!");
		userStopped();
	}
	public void windowClosing(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

}
