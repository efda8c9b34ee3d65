/*
 * Drives the transcription editor TransGUI and its menu against a real database file. setUp sets
 * static AdabaShared settings anew, since they outlive a test and one test turns wantTranscriber
 * off. It then opens db.atd in a fresh folder, adds the entries Haus and Rad, builds the GUI on
 * that database and shows both keys with Haus first. Tests reach the GUI's non-public widgets by
 * name through Dialogs.field, act on them as a user would, and check the result in the database
 * via lookup or in the shown fields. Answers, chosen files and messages go through Dialogs, and
 * steps that open modal windows run on the Swing thread so the test thread stays free.
 */
package at.iem.adaba.transcriber;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.Dialogs;
import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's entry jobs, through TransGUI and its menu. */
class EditorTest {

  /**
   * JUnit gives each test a new empty folder, so db.atd, the sound folders and the copied wav
   * never carry over from one test to the next.
   */
  @TempDir
  File dir;
  TranscriptionDataBase db;
  TransGUI gui;
  /**
   * Keys returned by db.add, not the words; lookups and show() take these keys.
   */
  String haus, rad;

  @BeforeEach
  void setUp() throws Exception {
    AdabaShared.wantTranscriber = true;
    AdabaShared.backupTime = 300;
    AdabaShared.dirty = false;
    AdabaShared.EntryFlag = new String[] {"neu", "geprueft"};
    Dialogs.start();
    db = Factory.open(new File(dir, "db.atd").getPath(), "", "", false);
    haus = db.add(new TranscriptionEintrag("Haus"));
    rad = db.add(new TranscriptionEintrag("Rad"));
    gui = new TransGUI(db);
    // Index 0 shows Haus first; the tests rely on this order, as singleDelete removes Haus and
    // SuchWort index 1 is Rad.
    gui.show(new String[] {haus, rad}, 0);
  }

  /**
   * The name is a string, so renaming a widget in TransGUI breaks these tests only at run time;
   * callers cast the result to the widget type they expect.
   */
  private Object field(String name) throws Exception {
    return Dialogs.field(gui, name);
  }

  @Test
  void savingBeforeChoosingAnotherWordStoresTheEditedEntry() throws Exception {
    ((JTextField) field("Comment")).setText("geaendert");
    // A changed entry with the YES answer preset is the case where choosing another word saves
    // first.
    AdabaShared.dirty = true;
    Dialogs.answer = JOptionPane.YES_OPTION;
    ((JComboBox) field("SuchWort")).setSelectedIndex(1);
    assertEquals("geaendert", db.lookup(haus)[0].getKommentar());
    assertEquals("Rad", db.lookup(rad)[0].getName());
    // Rad's comment stays empty, so the edited text went to Haus alone and was not carried over to
    // the newly chosen word.
    assertEquals("", db.lookup(rad)[0].getKommentar());
  }

  @Test
  void settingsRefreshSetsNoFlag() throws Exception {
    gui.refresh();
    TranscriptionEintrag shown = (TranscriptionEintrag) field("currentEintrag");
    // EntryFlag names two flags, yet after refresh the shown entry has a zero-length flag array.
    assertEquals(0, shown.getFlag().length);
  }

  @Test
  void deletingOneEntryKeepsTheOthersInStep() throws Exception {
    Dialogs.answer = JOptionPane.YES_OPTION;
    gui.singleDelete();
    // After Haus is removed, the list holds only Rad's key and Rad is shown in its place.
    assertArrayEquals(new String[] {rad}, gui.getSelectedEntries());
    assertEquals(null, db.lookup(haus)[0]);
    assertEquals("Rad", ((JTextField) field("Wort")).getText());
    // the last entry: the list is empty and nothing is shown
    gui.singleDelete();
    // An emptied list comes back as null, not as an empty array.
    assertEquals(null, gui.getSelectedEntries());
    assertEquals("", ((JTextField) field("Wort")).getText());
    assertFalse(((JButton) field("doneButton")).isEnabled());
  }

  @Test
  void deletingAllListedEntriesEmptiesTheList() {
    Dialogs.answer = JOptionPane.YES_OPTION;
    // Haus is still listed but its lookup now gives null, so selectedDelete must cope with a
    // missing entry.
    db.delete(haus); // a listed entry that is gone already
    gui.selectedDelete();
    assertEquals(null, db.lookup(rad)[0]);
    assertEquals(null, gui.getSelectedEntries());
    // Called with a null list; the test passes as long as neither call throws.
    gui.selectedDelete(); // nothing listed: nothing to look up
  }

  @Test
  void aDeletedWordTypedAgainIsSearchedAsText() throws Exception {
    db.load(new File(dir, "db.atd").getPath()); // builds the search index that typing uses
    JTextField typed = (JTextField) ((JComboBox) field("SuchWort")).getEditor().getEditorComponent();
    typed.setText("Rad");
    // postActionEvent fires the editor's action as pressing Enter would.
    typed.postActionEvent();
    Dialogs.answer = JOptionPane.YES_OPTION;
    gui.singleDelete();
    // the box hands back the deleted item, as its text equals the typed word
    typed.setText("Rad");
    typed.postActionEvent();
    typed.setText("Haus");
    typed.postActionEvent();
    // Passing shows that typing the deleted word, then another, still lands on Haus.
    assertEquals("Haus", ((JTextField) field("Wort")).getText());
  }

  @Test
  void appliedTranscriptionIsShownInEveryRegionAndStored() throws Exception {
    JTextField sampa = (JTextField) field("SAMPAfield");
    sampa.setText("ha:s");
    // "ha:s" in SAMPA becomes haːs in IPA, the length mark being U+02D0.
    sampa.postActionEvent();
    ((JButton) field("angleichenButton")).doClick();
    ((JButton) field("doneButton")).doClick();
    // Panel i is checked against region i, so the test expects the panels in the order of
    // AdabaShared.region.
    for (int i = 0; i < ((TransPanel[]) field("trans")).length; i++)
      assertEquals("[[ha\u02D0s]]", db.lookup(haus)[0].getIPA(AdabaShared.region[i][0]).toString());
  }

  @Test
  void soundFileChooserOpensInTheWordsFolder() throws Exception {
    // The test expects sound folders keyed by first letter, first two letters and whole word in
    // upper case: Haus gives H/HA/HAUS.
    File folder = new File(dir, "sounds/H/HA/HAUS");
    assertTrue(folder.mkdirs());
    AdabaShared.setPWD(dir);
    TransPanel panel = ((TransPanel[]) field("trans"))[0];
    // The chooser is modal and would block the caller, so the click runs later on the Swing thread
    // while shownChooser waits for the dialog.
    SwingUtilities.invokeLater(panel.FileSelector1::doClick);
    JFileChooser chooser = Dialogs.shownChooser();
    File shown = chooser.getCurrentDirectory();
    SwingUtilities.invokeAndWait(chooser::cancelSelection);
    // Canonical forms are compared so that a temp path reached through a link or written another
    // way still counts as equal.
    assertEquals(folder.getCanonicalFile(), shown.getCanonicalFile());
  }

  @Test
  void aFailedExportIsReported() throws Exception {
    Dialogs.answer = JOptionPane.YES_OPTION;
    Dialogs.message = null;
    // The export command opens a file chooser, which is modal, so it runs later on the Swing
    // thread.
    SwingUtilities.invokeLater(() -> gui.menue.actionPerformed(new ActionEvent(gui.menue, 0, "exportXML")));
    // The folder missing does not exist, so writing the file must fail.
    Dialogs.choose(new File(dir, "missing/db.xml"));
    // The message names only the file, db.xml, not its full path.
    String failed = AdabaShared.getLabel("ErrorExport").replace("%s", "db.xml");
    assertEquals(failed, Dialogs.awaitMessage(failed));
  }

  @Test
  void soundEditorGetsAPathWithSpacesWhole() throws Exception {
    File wav = new File(dir, "mit Leerzeichen/a.wav");
    assertTrue(wav.getParentFile().mkdirs());
    Files.write(wav.toPath(), new byte[] {1});
    File copy = new File(dir, "copy.wav");
    // The command relies on a cp program on the machine; the copy only appears if %s is replaced
    // by the wav path as one argument despite the space in it.
    AdabaShared.SoundEditors = new String[][] {{"cp", "cp %s " + copy}};
    TransPanel panel = ((TransPanel[]) field("trans"))[0];
    panel.PlayFile1 = wav;
    // The event names EditButton1 as its source, as the panel's own button would.
    panel.actionPerformed(new ActionEvent(panel.EditButton1, 0, ""));
    // The editor runs as a separate process, so the test polls for the copy for up to 100 × 50 ms
    // = 5 s.
    for (int i = 0; i < 100 && !copy.exists(); i++)
      Thread.sleep(50);
    assertTrue(copy.exists());
  }

  @Test
  void newEntryIsShownUnderItsKey() {
    Dialogs.input = "Baum";
    gui.menue.actionPerformed(new ActionEvent(gui.menue, 0, "entryinsert"));
    // The new entry's key comes first in the selection.
    String key = gui.getSelectedEntries()[0];
    assertEquals("Baum", db.lookup(key)[0].getName());
  }

  @Test
  void viewerSettingsKeepTheDataPath() throws Exception {
    AdabaShared.wantTranscriber = false;
    AdabaShared.setPWD(dir);
    SwingUtilities.invokeLater(TransProperties::new);
    TransProperties props = null;
    // The dialog is built later on the Swing thread, so the test looks among all windows for a
    // showing TransProperties for up to 5 s.
    for (int i = 0; i < 100 && props == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w instanceof TransProperties && w.isShowing())
          props = (TransProperties) w;
    }
    assertNotNull(props);
    final TransProperties p = props;
    SwingUtilities.invokeAndWait(() -> p.actionPerformed(new ActionEvent(p, 0, "OK")));
    // assertSame: confirming must leave the very File object in place, not even an equal path.
    assertSame(dir, AdabaShared.getPWD());
    assertFalse(p.isShowing());
  }
}
