/*
 * Checks parts of the viewer one at a time: the AdabaShared write, read and clear cycle, the start
 * page's links, the error pane shown when a list export fails, the word box's lookup, and the look
 * that AdabaConstants sets. The export test runs its menu action on the event thread with
 * invokeLater, so the test thread stays free to pick the file in the chooser that the action shows
 * and to wait for the pane. After each test, read then clear puts memory and the stored copy back
 * to defaults.
 */
package at.iem.adaba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.adaba.gui.HauptAbfrage;
import at.iem.adaba.gui.Menu;
import at.iem.tools.Selectable;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's settings, its start tab, its look and its export of a result list. */
class ViewerTest {

  @TempDir
  File dir;

  @AfterEach
  void forgetSettings() {
    AdabaShared.read();
    AdabaShared.clear();
  }

  @Test
  void settingsAreStoredReadAndReset() {
    // Read followed by clear gives the defaults, among them a backup time of 300.
    AdabaShared.read();
    AdabaShared.clear();
    assertEquals(300, AdabaShared.backupTime);
    AdabaShared.fixMSFonts = true;
    AdabaShared.setIPAgroupReplacement("IPAvowel", "W");
    AdabaShared.SoundEditors = new String[][] {{"audacity", "audacity %s"}};
    AdabaShared.setPWD(dir);
    AdabaShared.write();
    // The open preferences tab is stored through AdabaProperties, and read() is expected to bring
    // it into selectedGuiTab, as the assertion of 2 below shows.
    new AdabaProperties().writePreferencesTabOpen(2);

    // Every value is changed in memory after writing, so each assertion after read() can only pass
    // through the stored copy.
    AdabaShared.fixMSFonts = false;
    AdabaShared.setIPAgroupReplacement("IPAvowel", "V");
    AdabaShared.SoundEditors = null;
    AdabaShared.setPWD(null);
    AdabaShared.read();
    assertTrue(AdabaShared.fixMSFonts);
    assertEquals("W", AdabaShared.getIPAgroupReplacement("IPAvowel"));
    assertEquals("audacity %s", AdabaShared.SoundEditors[0][1]);
    assertEquals(dir, AdabaShared.getPWD());
    assertEquals(2, AdabaShared.selectedGuiTab);

    // clear() resets memory to the defaults (font flag false, replacement V, folder data, tab 0),
    // and the read() after it still gives false, so the stored copy is reset too.
    AdabaShared.clear();
    assertFalse(AdabaShared.fixMSFonts);
    assertEquals("V", AdabaShared.getIPAgroupReplacement("IPAvowel"));
    assertEquals(new File("data"), AdabaShared.getPWD());
    assertEquals(0, AdabaShared.selectedGuiTab);
    AdabaShared.read();
    assertFalse(AdabaShared.fixMSFonts);
  }

  @Test
  void startPageLinksSwitchTabsAndOpenHelp() throws Exception {
    TranscriptionDataBase db = Factory.open(new File(dir, "db.atd").getPath(), "", "", true);
    GUI gui = new GUI(db);
    // A one-element array lets the anonymous Selectable record the help topic it is handed.
    String[] help = new String[1];
    gui.setHelpSelection(new Selectable() {
      public void setSelectedIndex(int i) {}
      public void setSelected(String s) { help[0] = s; }
      public int getSelectedIndex() { return -1; }
      public Object[] getSelection() { return null; }
    });
    URL start = ClassLoader.getSystemResource("resources/texts/start.htm");
    // Links on the start page are anchors such as ##tab#texts or ##help#phonetic, resolved against
    // start.htm; texts is expected to select tab 2 and store it as the selected tab.
    click(gui, new URL(start, "##tab#texts"));
    assertEquals(2, gui.getSelectedIndex());
    assertEquals(2, AdabaShared.selectedGuiTab);
    click(gui, new URL(start, "##help#phonetic"));
    assertEquals("phonetic", help[0]);
  }

  @Test
  void aFailedExportOfTheListIsReported() throws Exception {
    TranscriptionDataBase db = Factory.open(new File(dir, "db.atd").getPath(), "", "", false);
    String rad = db.add(new TranscriptionEintrag("Rad"));
    AdabaShared.setDB(db);
    Menu menu = new Menu();
    menu.setEntrySelector(new Selectable() {
      public void setSelectedIndex(int i) {}
      public void setSelected(String s) {}
      public int getSelectedIndex() { return 0; }
      public Object[] getSelection() { return new Object[] {rad}; }
    });
    Dialogs.answer = JOptionPane.YES_OPTION;
    // Cleared so that awaitMessage cannot see the message of a pane answered in an earlier test.
    Dialogs.message = null;
    Dialogs.start();
    SwingUtilities.invokeLater(() -> menu.actionPerformed(new ActionEvent(menu, 0, "list_exportXML")));
    Dialogs.choose(new File(dir, "missing/list.xml"));
    // The folder "missing" does not exist, so writing fails; the expected text is the ErrorExport
    // label with %s replaced by the file name.
    String failed = AdabaShared.getLabel("ErrorExport").replace("%s", "list.xml");
    assertEquals(failed, Dialogs.awaitMessage(failed));
  }

  @Test
  void aWordTypedAgainInTheWordBoxIsLookedUp() throws Exception {
    TranscriptionDataBase db = Factory.open(new File(dir, "db.atd").getPath(), "", "", false);
    String[] keys = {db.add(new TranscriptionEintrag("Haus")), db.add(new TranscriptionEintrag("Hausaufgabe"))};
    db.load(new File(dir, "db.atd").getPath()); // builds the search index that typing uses
    HauptAbfrage word = new HauptAbfrage(db);
    word.show(keys, -1);
    JComboBox box = (JComboBox) Dialogs.field(word, "SuchEintrag");
    // Selecting the second key and showing again leaves Hausaufgabe as the box's word, so the text
    // typed below repeats it; the test expects the repeat still to fill TextEintrag.
    box.setSelectedIndex(1);
    word.show(keys, -1);
    JTextField typed = (JTextField) box.getEditor().getEditorComponent();
    typed.setText("Hausaufgabe");
    typed.postActionEvent();
    assertEquals("Hausaufgabe", ((JTextField) Dialogs.field(word, "TextEintrag")).getText());
  }

  private static void click(GUI gui, URL url) {
    // Sends an ACTIVATED event straight to the start page's listener, as a click on the link
    // would.
    gui.einleitungGUI.hyperlinkUpdate(
        new HyperlinkEvent(gui.einleitungGUI, HyperlinkEvent.EventType.ACTIVATED, url));
  }

  @Test
  void lookSetsTheEditorPaneBackground() {
    // Look 0 is expected to be accepted and to put AdabaGreyBackground under the
    // EditorPane.background key of UIManager.
    assertTrue(AdabaConstants.setLook(0));
    assertEquals(AdabaConstants.AdabaGreyBackground, UIManager.get("EditorPane.background"));
  }
}
