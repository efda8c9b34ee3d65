/*
 * Fills the viewer's first two search panes with result lists, drives the set pane in the third
 * through its private boxes and button, and checks the third pane's result. The second test starts
 * the orthographic search with nothing entered after deleting the index files, so the viewer
 * builds them anew, and lets the Dialogs thread confirm with OK, expecting every entry back.
 */
package at.iem.adaba.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import at.iem.adaba.Dialogs;
import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;

import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's search panes: searching and set operations on the results. */
class SetOperationTest {

  @TempDir
  File dir;

  /** pane 3 gets pane 1 op pane 2; op 0 union, 1 intersection, 2 difference */
  private static String[] apply(GUI gui, int op) throws Exception {
    SuchMengeAbfrage sets = Dialogs.find(gui.suche[2], SuchMengeAbfrage.class, 0);
    ((JComboBox) Dialogs.field(sets, "MengeA")).setSelectedIndex(1);
    ((JComboBox) Dialogs.field(sets, "MengeB")).setSelectedIndex(2);
    ((JComboBox) Dialogs.field(sets, "Operator")).setSelectedIndex(op);
    ((JButton) Dialogs.field(sets, "StartSuche")).doClick();
    // The result is sorted so the comparisons do not depend on the order the operation returns; a
    // null result stays null.
    String[] r = gui.suche[2].getSelected(true);
    if (r != null)
      Arrays.sort(r);
    return r;
  }

  @Test
  void unionIntersectionDifferenceAndAnEmptySearch() throws Exception {
    TranscriptionDataBase db = Factory.open(new File(dir, "db.atd").getPath(), "", "", true);
    String haus = db.add(new TranscriptionEintrag("Haus"));
    String rad = db.add(new TranscriptionEintrag("Rad"));
    String tor = db.add(new TranscriptionEintrag("Tor"));
    GUI gui = new GUI(db);
    gui.suche[0].setErgebnis(new String[] {haus, rad});
    gui.suche[1].setErgebnis(new String[] {rad, tor});
    // From {Haus, Rad} and {Rad, Tor}: union gives all three, intersection Rad, difference Haus.
    assertArrayEquals(new String[] {haus, rad, tor}, apply(gui, 0));
    assertArrayEquals(new String[] {rad}, apply(gui, 1));
    assertArrayEquals(new String[] {haus}, apply(gui, 2));
    // a search without hits leaves nothing to subtract
    gui.suche[1].setErgebnis(null);
    assertArrayEquals(new String[] {haus, rad}, apply(gui, 2));
  }

  @Test
  void anEmptySearchConfirmedWithOkListsEveryEntry() throws Exception {
    TranscriptionDataBase db = Factory.open(new File(dir, "db.atd").getPath(), "", "", false);
    String haus = db.add(new TranscriptionEintrag("Haus"));
    String rad = db.add(new TranscriptionEintrag("Rad"));
    // the viewer builds its search index anew, as after the editor changed the database
    new File(dir, "db_ortho.jdb").delete();
    new File(dir, "db_phonetic.jdb").delete();
    GUI gui = new GUI(Factory.open(new File(dir, "db.atd").getPath(), "", "", true));
    Dialogs.answer = JOptionPane.OK_OPTION;
    Dialogs.start();
    // doSearch runs on the event thread through invokeLater so the test thread stays free while
    // the confirmation pane is open; the loop then polls the pane's selection for up to five
    // seconds.
    SwingUtilities.invokeLater(Dialogs.find(gui.suche[0], SuchOrthoAbfrage.class, 0)::doSearch);
    String[] found = null;
    for (int i = 0; i < 100 && found == null; i++) {
      Thread.sleep(50);
      found = gui.suche[0].getSelected(true);
    }
    assertArrayEquals(new String[] {haus, rad}, found);
  }
}
