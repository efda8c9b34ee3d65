/*
 * Starts the viewer and the editor through their launchers, each on a database in a temporary
 * folder, while Dialogs answers any option pane the start shows. The first test expects the viewer
 * to create the named database file and show a frame with four menus and a GUI of four tabs. The
 * second stores settings through AdabaShared, changes them in memory, and expects Transcriber.main
 * to bring the stored values back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.Dialogs;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's and the editor's starts, as their launchers run them. */
class StartTest {

  @TempDir
  File dir;

  @BeforeEach
  void answerDialogs() {
    Dialogs.start();
    Dialogs.answer = JOptionPane.NO_OPTION; // no data folder here: go on without it
  }

  @AfterEach
  void forgetSettings() {
    AdabaShared.clear();
  }

  @Test
  void viewerOpensANewDatabaseWithFourTabsAndTheMenu() throws Exception {
    File db = new File(dir, "new.atd");
    Adaba adaba = new Adaba(new String[] {"--nosplash", db.getPath()});
    assertTrue(db.isFile());
    assertTrue(adaba.frame.isShowing());
    assertEquals(4, adaba.frame.getJMenuBar().getMenuCount());
    at.iem.adaba.GUI gui = (at.iem.adaba.GUI) adaba.frame.getContentPane().getComponent(0);
    assertEquals(4, ((JTabbedPane) gui.getComponent(0)).getTabCount());
    adaba.frame.dispose();
  }

  @Test
  void editorLauncherLoadsTheStoredSettings() throws Exception {
    File db = new File(dir, "db.atd");
    new Adaba(new String[] {"--transcriber", db.getPath()}).frame.dispose();
    AdabaShared.fixMSFonts = true;
    AdabaShared.write();
    AdabaShared.fixMSFonts = false;
    // Both values are changed in memory after writing, so the assertions below can only pass if
    // Transcriber.main reads or sets them again.
    AdabaShared.wantTranscriber = false;
    Transcriber.main(new String[] {db.getPath()});
    assertTrue(AdabaShared.fixMSFonts);
    assertTrue(AdabaShared.wantTranscriber);
  }
}
