/*
 * Builds small ELAN texts on disk, each an .eaf beside a silent WAV of the same name, and checks
 * ElanDatabase's reading of tiers, times and text positions, SoundPlayer playing a passage, and
 * the text GUI stopping playback when another text is chosen. writeText is static so a test can
 * add further texts to the same folder; setUp writes BIO__ATWI_W before each test. Player states
 * arrive as AbstractPlayerEvent codes through listeners, so the tests poll with short sleeps and
 * time limits.
 */
package at.iem.adaba.elan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iem.adaba.Dialogs;
import at.iem.tools.sound.SoundPlayer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The text tabs: reading .eaf files and playing a passage of their audio. */
class ElanTest {

  @TempDir
  File dir;
  File eaf;

  /** an .eaf with three contiguous segments and a phonetic tier that refers to them */
  static File writeText(File dir, String name) throws Exception {
    // Four seconds of audio, matching the last time slot at 4000 ms.
    writeWav(new File(dir, name + ".wav"), 4);
    String[] ortho = {"Ich wohne", "in einem Haus", "am Fluss."};
    String[] phon = {"\u026A\u00E7 vo\u02D0n\u0259", "\u026An a\u026An\u0259m ha\u028As", "am fl\u028As"};
    StringBuilder o = new StringBuilder(), p = new StringBuilder();
    for (int i = 0; i < 3; i++) {
      // Segment i runs from slot t i to slot t i+1, so neighbouring segments share borders: 0 to
      // 1000, 1000 to 2500 and 2500 to 4000 ms.
      o.append("<ANNOTATION><ALIGNABLE_ANNOTATION ANNOTATION_ID=\"a" + i + "\" TIME_SLOT_REF1=\"t" + i
          + "\" TIME_SLOT_REF2=\"t" + (i + 1) + "\"><ANNOTATION_VALUE>" + ortho[i]
          + "</ANNOTATION_VALUE></ALIGNABLE_ANNOTATION></ANNOTATION>");
      // Each phonetic annotation refers to the orthographic one with the same index and has no
      // time slots of its own.
      p.append("<ANNOTATION><REF_ANNOTATION ANNOTATION_ID=\"p" + i + "\" ANNOTATION_REF=\"a" + i
          + "\"><ANNOTATION_VALUE>" + phon[i] + "</ANNOTATION_VALUE></REF_ANNOTATION></ANNOTATION>");
    }
    // MEDIA_URL points nowhere, so the media file can only be found through RELATIVE_MEDIA_URL,
    // which names the WAV beside the .eaf.
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ANNOTATION_DOCUMENT><HEADER>"
        + "<MEDIA_DESCRIPTOR MEDIA_URL=\"file:///nowhere/x.wav\" RELATIVE_MEDIA_URL=\"./" + name + ".wav\"/>"
        + "</HEADER><TIME_ORDER><TIME_SLOT TIME_SLOT_ID=\"t0\" TIME_VALUE=\"0\"/>"
        + "<TIME_SLOT TIME_SLOT_ID=\"t1\" TIME_VALUE=\"1000\"/><TIME_SLOT TIME_SLOT_ID=\"t2\" TIME_VALUE=\"2500\"/>"
        + "<TIME_SLOT TIME_SLOT_ID=\"t3\" TIME_VALUE=\"4000\"/></TIME_ORDER>"
        + "<TIER TIER_ID=\"ortho\">" + o + "</TIER><TIER TIER_ID=\"phon\" PARENT_REF=\"ortho\">" + p
        + "</TIER></ANNOTATION_DOCUMENT>";
    File f = new File(dir, name + ".eaf");
    Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /** 16-bit PCM silence, 8 kHz mono */
  static void writeWav(File f, int seconds) throws Exception {
    AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
    // Two bytes per 16-bit sample at 8000 samples a second; the stream length is given in frames,
    // 8000 per second.
    byte[] data = new byte[8000 * 2 * seconds];
    AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(data), format, 8000 * seconds),
                      AudioFileFormat.Type.WAVE, f);
  }

  @BeforeEach
  void setUp() throws Exception {
    eaf = writeText(dir, "BIO__ATWI_W");
  }

  @Test
  void readsTiersTimesPositionsAndMedia() throws Exception {
    ElanDatabase db = new ElanDatabase(eaf);
    // Canonical files are compared because the media path is built from a relative URL.
    assertEquals(new File(dir, "BIO__ATWI_W.wav").getCanonicalFile(), db.mediaFile.getCanonicalFile());
    assertEquals("BIO__ATWI_W", db.getTitle());
    // There are only two tiers, so index 2 gives null.
    assertNull(db.getTranscription(2));
    ElanTranscription ortho = db.getTranscription(0);
    ElanTranscription phon = db.getTranscription(1);
    assertEquals("Ich wohne in einem Haus am Fluss.", ortho.getText());
    // Positions index the joined text, segments separated by one space: "in einem Haus" starts at
    // 10 (nine characters of "Ich wohne" plus the space) and stops at 23; segment 3 does not
    // exist, giving -1.
    assertEquals(10, ortho.getStartPosition(1));
    assertEquals(23, ortho.getStopPosition(1));
    assertEquals(-1, ortho.getStopPosition(3));
    // the reference annotation takes the times of the one it refers to
    assertEquals(1000, phon.getStartTime(1));
    assertEquals(1, ortho.positionToId(23));   // the space after "Haus"
    assertEquals(2, ortho.positionToId(24));
    // a segment's stop time maps back to it, not to the segment that starts there
    assertEquals(1, phon.timeToId(ortho.getStopTime(1)));
    assertEquals(2, phon.timeToId(ortho.getStartTime(2)));
    // A missing .eaf is expected to give a database whose first transcription is null, not an
    // exception.
    assertNull(new ElanDatabase(new File(dir, "missing.eaf")).getTranscription(0));
    // the texts tab lists a file named without "__" too
    writeText(dir, "Vortrag");
    assertNotNull(Dialogs.find(new GUI(dir, 1), GUITextSelector.class, 0));
  }

  @Test
  void playsASelectedPassage() throws Exception {
    SoundPlayer player = new SoundPlayer();
    // A CopyOnWriteArrayList because the listener adds codes on the player's thread while the test
    // thread reads them.
    List<Integer> codes = new CopyOnWriteArrayList<Integer>();
    player.addAbstractPlayerStateListener((src, e) -> codes.add(e.getCode()));
    assertTrue(player.load(new File(dir, "BIO__ATWI_W.wav")));
    long start = System.currentTimeMillis();
    // Plays from 1000 to 2000 ms; the loop then waits up to five seconds for the stop code 3.
    assertTrue(player.play(1000, 2000));
    while (!codes.contains(3) && System.currentTimeMillis() - start < 5000)
      Thread.sleep(20);
    long took = System.currentTimeMillis() - start;
    assertTrue(codes.contains(2), codes.toString());
    assertTrue(codes.contains(3), codes.toString());
    // stopped at the end of the passage, at the real rate, before the end of the media (8)
    assertTrue(took >= 800, "played for " + took + " ms");
    assertFalse(codes.contains(8), codes.toString());
  }

  /** a SoundPlayer that records the order of the stops and loads the GUI asks for */
  static class RecordingPlayer extends SoundPlayer {
    /**
     * Each call is recorded before delegating, so the list keeps the order in which the GUI asked,
     * whatever the superclass call returns.
     */
    final List<String> calls = new CopyOnWriteArrayList<String>();

    @Override
    public boolean stop() {
      calls.add("stop");
      return super.stop();
    }

    @Override
    public boolean load(File file) {
      calls.add("load " + file.getName());
      return super.load(file);
    }
  }

  @Test
  void choosingAnotherTextStopsPlayback() throws Exception {
    // A second text gives the selector a second radio button to choose.
    writeText(dir, "LIT__DEND_M");
    GUI gui = new GUI(dir, 0);
    ElanSelector selector = Dialogs.find(gui, ElanSelector.class, 0);
    assertNotNull(selector);
    RecordingPlayer player = new RecordingPlayer();
    player.addAbstractPlayerStateListener(gui);
    // The recording player replaces the GUI's private soundplayer, so the GUI's own stop and load
    // calls are captured.
    java.lang.reflect.Field field = GUI.class.getDeclaredField("soundplayer");
    field.setAccessible(true);
    field.set(gui, player);
    List<Integer> codes = new CopyOnWriteArrayList<Integer>();
    player.addAbstractPlayerStateListener((src, e) -> codes.add(e.getCode()));
    // the player reports asynchronously: let the report of opening arrive before playing
    assertTrue(player.load(new File(dir, "BIO__ATWI_W.wav")));
    for (int i = 0; i < 100 && !codes.contains(1); i++)
      Thread.sleep(20);
    Thread.sleep(300);
    gui.startPlaying(); // no selection: the whole text
    for (int i = 0; i < 100 && (!codes.contains(2) || gui.playstate != GUI.STATE_PLAYING); i++)
      Thread.sleep(20);
    assertEquals(GUI.STATE_PLAYING, gui.playstate);
    // Calls from loading and starting are dropped, so index 0 is the first call caused by the
    // change of text.
    player.calls.clear();
    Dialogs.find(selector, javax.swing.JRadioButton.class, 1).setSelected(true);
    // Selects the second radio button, then sends the action the selector would, with the command
    // radio.
    gui.actionPerformed(new ActionEvent(selector, 0, "radio"));
    // the text that played is stopped before the other one is opened
    assertEquals("stop", player.calls.get(0), player.calls.toString());
    assertEquals("load LIT__DEND_M.wav", player.calls.get(1), player.calls.toString());
    // The stop report reaches the GUI later, so playstate is polled for up to a second.
    for (int i = 0; i < 50 && gui.playstate != GUI.STATE_STOPPED; i++)
      Thread.sleep(20);
    assertEquals(GUI.STATE_STOPPED, gui.playstate);
  }
}
