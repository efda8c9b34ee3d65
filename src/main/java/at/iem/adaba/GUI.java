/*
 * Main panel that stacks four tabs: an introduction text, the word database, and two text browsers
 * loaded from the "texts" and "etexts" folders under the working directory. The tab to open comes
 * from AdabaShared.selectedGuiTab, and every tab change writes the index back there, so exit() can
 * save it as a preference. The selected tab's title is coloured with AdabaSelectionForeground and
 * all others are reset.
 */
package at.iem.adaba;

import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.tools.Logger;
import at.iem.tools.Quittable;
import at.iem.tools.Selectable;
import at.iem.tools.gui.Refreshable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GUI extends JPanel implements Quittable, Refreshable, Selectable, ChangeListener {
  at.iem.adaba.gui.GUI wdbGUI;
  at.iem.adaba.elan.GUI tdbGUI;
  at.iem.adaba.elan.GUI etdbGUI;

  at.iem.adaba.gui.Text einleitungGUI;
  JTabbedPane TabPane;
  /**
   * Order must match the addTab calls, because setSelected and getSelection map ids to tab
   * positions, e.g. "dict" is index 1, the word database.
   */
  String[] tabIDs = new String[]{"start", "dict", "texts", "etexts",};
  private static final long serialVersionUID = 1L;

  public GUI(TranscriptionDataBase tdb) {
    long t0 = System.currentTimeMillis();
    wdbGUI = new at.iem.adaba.gui.GUI(tdb);
    long t1 = System.currentTimeMillis();
    // getPath returns null when the folder is missing, and that null is passed on unchanged.
    tdbGUI = new at.iem.adaba.elan.GUI(AdabaShared.getPath("texts"), 1);
    long t2 = System.currentTimeMillis();

    etdbGUI = new at.iem.adaba.elan.GUI(AdabaShared.getPath("etexts"), 0);
    long t3 = System.currentTimeMillis();

    einleitungGUI = new at.iem.adaba.gui.Text("resources/texts/start.htm");
    einleitungGUI.setParent(this);
    long t4 = System.currentTimeMillis();
    Logger.println("creating GUI took: "
            + (t1 - t0) + "(db)+"
            + (t2 - t1) + "(texts)+"
            + (t3 - t2) + "(etexts)+"
            + (t4 - t3) + "(einleitung)"
            + " = " + (t4 - t0));
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    TabPane = new JTabbedPane();
    TabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    TabPane.addTab(AdabaShared.getLabel("MainTabEinleitung"), einleitungGUI);
    TabPane.addTab(AdabaShared.getLabel("MainTabWordDatabase"), wdbGUI);
    TabPane.addTab(AdabaShared.getLabel("MainTabTextDatabase"), tdbGUI);
    TabPane.addTab(AdabaShared.getLabel("MainTabExtraTextDatabase"), etdbGUI);
    TabPane.addChangeListener(this);

    // An out-of-range stored index makes setSelectedIndex throw; this is logged and the default
    // first tab stays selected. Tab 0 is coloured by hand because selecting the already selected
    // tab fires no change event, so stateChanged would not colour it.
    int selected = AdabaShared.selectedGuiTab; // which tab will be selected
    try {
      TabPane.setForegroundAt(0, AdabaConstants.AdabaSelectionForeground);
      TabPane.setSelectedIndex(selected);
    } catch (Exception e) {
      Logger.println("accessing tab index " + selected + " failed: " + e);
    }
    this.add(TabPane);
  }

  public void setHelpSelection(Selectable h) {
    einleitungGUI.setHelp(h);
  }

  public void refresh() {
    wdbGUI.refresh();
    tdbGUI.refresh();
    etdbGUI.refresh();
  }

  public void quit() {
    AdabaShared.exit();
  }

  /**
   * On every tab switch, clears all tab colours, highlights the new tab, records its index for the
   * preferences, and calls stop on both text tabs.
   */
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() != null) {
      if (e.getSource().getClass() == JTabbedPane.class) {
        JTabbedPane tp = (JTabbedPane) e.getSource();
        for (int i = 0; i < tp.getTabCount(); i++) {
          tp.setForegroundAt(i, null);
        }
        tp.setForegroundAt(tp.getSelectedIndex(), AdabaConstants.AdabaSelectionForeground);
      }
    }
    AdabaShared.selectedGuiTab = TabPane.getSelectedIndex();
    tdbGUI.stop();
    etdbGUI.stop();
  }

  public void setSelected(String obj) {
    Logger.println("setting tab to: " + obj);
    if (obj == null)
      return;
    for (int i = 0; i < tabIDs.length; i++)
      if (obj.equals(tabIDs[i])) {
        TabPane.setSelectedIndex(i);
        return;
      }
    Logger.println("no tab id found: " + obj);
  }

  public void setSelectedIndex(int index) {
    if ((index < 0) || (index >= TabPane.getTabCount()))
      return;
    TabPane.setSelectedIndex(index);
  }

  public int getSelectedIndex() {
    return TabPane.getSelectedIndex();
  }

  public Object[] getSelection() {
    Object[] r = new Object[1];
    r[0] = tabIDs[TabPane.getSelectedIndex()];
    return r;
  }

  public Selectable getResultSelector() {
    return wdbGUI.getResultSelector();
  }
}
