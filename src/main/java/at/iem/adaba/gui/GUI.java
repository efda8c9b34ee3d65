/*
 * Builds the main window content: the main query panel above a titled, tabbed set of numbered
 * sub-search panels, all inside one scroll pane. Each sub-search gets the database, the main query
 * and this object, so it can fetch another tab's selection by index through
 * getResultFromSubSearch. stateChanged recolours the selected tab's title, and refresh is passed
 * on only to the main query panel.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaSearchInterface;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.tools.Selectable;
import at.iem.tools.gui.Refreshable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main GUI class
 */

public class GUI extends JPanel implements AdabaSearchInterface, Refreshable,
		ChangeListener {

	HauptAbfrage haupt;
	SuchAbfrage[] suche;
	TranscriptionDataBase dataBase;

	JTabbedPane SuchPane;

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor and intializer
	 * 
	 */
	public GUI(TranscriptionDataBase DB) {
		dataBase = DB;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel G = new JPanel();
		JScrollPane SP = new JScrollPane(G);

		SuchPane = new JTabbedPane();
		SuchPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		G.setLayout(new BoxLayout(G, BoxLayout.Y_AXIS));

		haupt = new HauptAbfrage(dataBase);

		G.add(haupt);
		G.add(Box.createRigidArea(new Dimension(0, 0)));

		// The number of tabs comes from shared settings. Titles are numbered from 1, while the
		// indexes start at 0.
		suche = new SuchAbfrage[AdabaShared.numSearchPanes];

		for (int i = 0; i < suche.length; i++) {
			suche[i] = new SuchAbfrage(dataBase, haupt, this, i);
			SuchPane.addTab(AdabaShared.getLabel("SearchTabTitle") + (i + 1),
					suche[i]);
			SuchPane.setToolTipTextAt(i, AdabaShared
					.getLabel("ToolTipMetaSearchTabs"));
		}

		JPanel G2 = new JPanel();
		G2.setLayout(new BorderLayout());
		JPanel searchPane = new JPanel();
		searchPane.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createRaisedBevelBorder(), AdabaShared.getLabel("SearchTitle"),
				TitledBorder.LEFT,
				TitledBorder.TOP, new Font("", Font.BOLD, 21)));
		searchPane.setLayout(new java.awt.BorderLayout());
		searchPane.add(SuchPane);
		G2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		G2.add(searchPane);
		G.add(G2);

		// The first tab is coloured by hand because stateChanged fires only when the selection
		// changes. This needs at least one search pane.
		SuchPane.setForegroundAt(0, AdabaConstants.AdabaSelectionForeground);
		SuchPane.addChangeListener(this);
		add(SP);

	}

	/**
	 * 
	 * @param num
	 *            the number of the SearchPanel (0..N)
	 * @return the selected Strings of the requested Search-Panel or
	 *         <code>null</code> if the index is out of range
	 */
	public String[] getResultFromSubSearch(int num, boolean forceAll) {
		if (suche == null)
			return null;

		// Any index out of range, such as -1, gives null instead of throwing.
		if (num >= 0 && num < suche.length)
			return suche[num].getSelected(forceAll);
		else
			return null;
	}

	public String[] getResultFromSubSearch(int num) {
		return getResultFromSubSearch(num, false);
	}

	public String[] getResultFromSearch() {
		// With no tabs the selected index is -1, which falls through to null.
		return getResultFromSubSearch(SuchPane.getSelectedIndex());
	}

	// ------------------------------------------------interface
	// Refreshable-----------------------------------------------------
	/**
	 * 
	 * @see at.iem.tools.gui.Refreshable#refresh()
	 */
	public void refresh() {
		haupt.refresh();
	}

	/**
	 * some bling bling effects for the selected tab
	 */
	public void stateChanged(ChangeEvent e) {

		// This is an exact class check, so events from a subclass of JTabbedPane are not
		// recoloured.
		if (e.getSource().getClass() == JTabbedPane.class) {
			JTabbedPane T = ((JTabbedPane) e.getSource());
			// All tab colours are cleared first, so only the newly selected tab keeps the
			// highlight.
			for (int i = 0; i < T.getTabCount(); i++) {
				T.setForegroundAt(i, null);
			}
			T.setForegroundAt(T.getSelectedIndex(),
					AdabaConstants.AdabaSelectionForeground);

		}

	}
	
	/**
	 * The main query panel is returned as the selector for results.
	 */
	public Selectable getResultSelector(){
		return haupt;
	}




}
