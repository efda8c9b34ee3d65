package at.iem.adaba.transcriber;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.Dialogs;
import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's entry jobs, through TransGUI and its menu. */
class EditorTest {

  @TempDir
  File dir;
  TranscriptionDataBase db;
  TransGUI gui;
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
    gui.show(new String[] {haus, rad}, 0);
  }

  private Object field(String name) throws Exception {
    Field f = TransGUI.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(gui);
  }

  @Test
  void savingBeforeChoosingAnotherWordStoresTheEditedEntry() throws Exception {
    ((JTextField) field("Comment")).setText("geaendert");
    AdabaShared.dirty = true;
    Dialogs.answer = JOptionPane.YES_OPTION;
    ((JComboBox) field("SuchWort")).setSelectedIndex(1);
    assertEquals("geaendert", db.lookup(haus)[0].getKommentar());
    assertEquals("Rad", db.lookup(rad)[0].getName());
    assertEquals("", db.lookup(rad)[0].getKommentar());
  }

  @Test
  void settingsRefreshSetsNoFlag() throws Exception {
    gui.refresh();
    TranscriptionEintrag shown = (TranscriptionEintrag) field("currentEintrag");
    assertEquals(0, shown.getFlag().length);
  }

  @Test
  void deletingOneEntryKeepsTheOthersInStep() throws Exception {
    Dialogs.answer = JOptionPane.YES_OPTION;
    gui.singleDelete();
    assertArrayEquals(new String[] {rad}, gui.getSelectedEntries());
    assertEquals(null, db.lookup(haus)[0]);
  }

  @Test
  void newEntryIsShownUnderItsKey() {
    Dialogs.input = "Baum";
    gui.menue.actionPerformed(new ActionEvent(gui.menue, 0, "entryinsert"));
    String key = gui.getSelectedEntries()[0];
    assertEquals("Baum", db.lookup(key)[0].getName());
  }

  @Test
  void viewerSettingsKeepTheDataPath() throws Exception {
    AdabaShared.wantTranscriber = false;
    AdabaShared.setPWD(dir);
    SwingUtilities.invokeLater(TransProperties::new);
    TransProperties props = null;
    for (int i = 0; i < 100 && props == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w instanceof TransProperties && w.isShowing())
          props = (TransProperties) w;
    }
    assertNotNull(props);
    final TransProperties p = props;
    SwingUtilities.invokeAndWait(() -> p.actionPerformed(new ActionEvent(p, 0, "OK")));
    assertSame(dir, AdabaShared.getPWD());
    assertFalse(p.isShowing());
  }
}
