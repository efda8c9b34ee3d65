/*
 * Exercises ATDataBase as Factory.open returns it with false as its last argument: importing TXT,
 * SAMPA and ATD files, exporting XML, TXT, SAMPA and TIPA, the timed backup, rename and merge,
 * EintragPattern matching, and reading one entry from raw bytes. Each test opens its own databases
 * in a JUnit temporary folder, and the Dialogs thread answers any option pane with option 0.
 * backupTime is reset before each test because one test lowers it to one second to watch a backup
 * file appear.
 */
package at.iem.adaba.database.ATD;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.Dialogs;
import at.iem.adaba.database.EintragPattern;
import at.iem.adaba.database.Factory;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.adaba.database.SAMPA.SAMPAfile;
import at.iem.adaba.database.TIPA.TIPAfile;
import at.iem.adaba.database.TXT.TXTfile;
import at.iem.adaba.database.XML.XMLfile;
import at.iem.tools.linguistic.IPA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's database jobs, through ATDataBase as Factory opens it for the editor. */
class DatabaseJobsTest {

  @TempDir
  File dir;

  @BeforeEach
  void setUp() {
    AdabaShared.backupTime = 300; // the stored settings' default: the editor rebuilds its index
    Dialogs.answer = 0;
    Dialogs.start();
  }

  private TranscriptionDataBase open(String name) {
    // A null result fails the test here, at the open, rather than later at the first database
    // call.
    TranscriptionDataBase db = Factory.open(new File(dir, name).getPath(), "", "", false);
    assertNotNull(db);
    return db;
  }

  private File write(String name, String text) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private static String ipa(TranscriptionDataBase db, String key, String region) {
    // Takes the first entry that lookup returns for the key and renders that region's IPA as text.
    return db.lookup(key)[0].getIPA(region).toString();
  }

  @Test
  void importTxtAndSampaThenLookUpAndSearch() throws Exception {
    TranscriptionDataBase db = open("db.atd");
    db.importTXT(write("w.txt", "Haus\t[[ha\u028As]]\t[[ha\u028As]]\t[[ha\u028As]]\nHausboot\t[[ha\u028Asbo\u02D0t]]\n"));
    // The SAMPA import writes into CH only: Haus's CH transcription is replaced while DE keeps the
    // value from the TXT line, as the two assertions below show.
    db.importSAMPA(write("w.sampa", "Haus;hy:s\nRad;ra:t\n"), "CH");

    assertEquals("[[hy\u02D0s]]", ipa(db, "Haus", "CH"));
    assertEquals("[[ha\u028As]]", ipa(db, "Haus", "DE"));
    // a one-word entry is listed once under its word
    assertArrayEquals(new String[] {"Haus"}, db.isExactly("Haus"));
    // Lower-case hau finds both capitalised words, in this order.
    assertArrayEquals(new String[] {"Haus", "Hausboot"}, db.startsWith("hau"));
    assertArrayEquals(new String[] {"Hausboot"}, db.search(new EintragPattern(".*boot")));
    // Two IPA vowels in a row between h and s match Haus but not Hausboot, which goes on after the
    // s.
    String[] found = db.search(new EintragPattern(new IPA("h\\p{IPAvowel}\\p{IPAvowel}s")));
    assertArrayEquals(new String[] {"Haus"}, found);
    assertArrayEquals(new String[] {"Rad"}, db.search(new EintragPattern(new IPA("r\\p{IPAvowel}.*"))));
  }

  @Test
  void exportsAndXmlReimport() throws Exception {
    TranscriptionDataBase db = open("db.atd");
    TranscriptionEintrag e = new TranscriptionEintrag("Tom");
    e.setIPA("AT", new IPA("[[t\u0254m]]"));
    e.setIPA("DE", new IPA("[[t\u0254\u02D0m]]"));
    e.setIPA("CH", new IPA(""));
    e.setKommentar("Tom & Jerry");
    String key = db.add(e);

    File xml = new File(dir, "db.xml");
    assertTrue(new XMLfile(xml).exportFrom(db));
    TranscriptionDataBase db2 = open("db2.atd");
    new XMLfile(xml).importTo(db2, true);
    // isExactly with lower-case tom is expected to find the reimported entry under its original
    // key, with its comment and DE transcription intact.
    assertArrayEquals(new String[] {key}, db2.isExactly("tom"));
    assertEquals("Tom & Jerry", db2.lookup(key)[0].getKommentar());
    assertEquals("[[t\u0254\u02D0m]]", ipa(db2, key, "DE"));

    File txt = new File(dir, "db.txt");
    assertTrue(new TXTfile(txt).exportFrom(db));
    // The exported line begins with the word, then an empty column, then AT's and DE's
    // transcriptions, then empty columns, so the column order can be checked from the prefix.
    assertTrue(new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8)
        .startsWith("Tom\t\t[[t\u0254m]]\t[[t\u0254\u02D0m]]\t\t"));

    File sampa = new File(dir, "db.sampa");
    db.exportSAMPA(sampa, "DE");
    // The first line is the key, a semicolon and DE's transcription in SAMPA symbols.
    assertEquals(key + ";[[tO:m]]", Files.readAllLines(sampa.toPath()).get(0));

    File tex = new File(dir, "db.tex");
    assertTrue(new TIPAfile(tex).exportFrom(db));
    // The TIPA file is read as ISO-8859-1, the line that opens Tom's transcription list is
    // located, and the three lines after it are compared.
    List<String> lines = Files.readAllLines(tex.toPath(), StandardCharsets.ISO_8859_1);
    int begin = lines.indexOf("\\begin{transcriptionlist}{Tom}");
    // one line for each region with a transcription, none for CH's empty one
    assertEquals(Arrays.asList("\\transcription{AT}{\\textipa{tOm}}",
                               "\\transcription{DE}{\\textipa{tO:m}}",
                               "\\end{transcriptionlist}"),
                 lines.subList(begin + 1, begin + 4));
  }

  @Test
  void exportsIntoAMissingFolderReportFailure() throws Exception {
    TranscriptionDataBase db = open("db.atd");
    db.add(new TranscriptionEintrag("Rad", "[[ra:t]]"));
    File missing = new File(dir, "missing/db.txt");
    // Both exporters are expected to return false rather than throw when the target folder is
    // missing.
    assertFalse(new TXTfile(missing).exportFrom(db));
    assertFalse(new SAMPAfile(missing).exportFrom(db));
  }

  @Test
  void converterAndAtdImportWithNewerEntryWinning() throws Exception {
    TranscriptionDataBase db = open("db.atd");
    TranscriptionEintrag old = new TranscriptionEintrag("Rad");
    old.setKommentar("alt");
    String key = db.add(old);
    // The pause gives the second entry a later timestamp, so the ATD import below, called as here,
    // is expected to keep other's newer comment.
    Thread.sleep(20);
    TranscriptionDataBase other = open("other.atd");
    TranscriptionEintrag newer = new TranscriptionEintrag("Rad");
    newer.setKommentar("neu");
    other.add(newer);

    File converted = new File(dir, "converted.atd");
    // updateATD converts other.atd into converted.atd on construction; the converted file must
    // hold the same entries.
    new updateATD(new File(dir, "other.atd").getPath(), converted.getPath());
    assertArrayEquals(other.getAllEntries(), open("converted.atd").getAllEntries());

    db.importATD(converted, false, 2, false);
    assertEquals("neu", db.lookup(key)[0].getKommentar());
  }

  @Test
  void atdImportKeepsTheFileFlagNames() throws Exception {
    // The two databases name their flags differently; after import the target's list must contain
    // geprueft, and the entry's first flag must be its index there, so flags are mapped by name
    // rather than by number.
    AdabaShared.EntryFlag = new String[] {"neu", "geprueft"};
    TranscriptionDataBase other = open("other.atd");
    TranscriptionEintrag e = new TranscriptionEintrag("Rad");
    e.setFlag(1, true);
    String key = other.add(e);
    other.save();

    AdabaShared.EntryFlag = new String[] {"alt"};
    TranscriptionDataBase db = open("db.atd");
    db.importATD(new File(dir, "other.atd"), false, 0, false);
    assertEquals(Arrays.asList(AdabaShared.EntryFlag).indexOf("geprueft"), db.lookup(key)[0].getFlag()[0]);
  }

  private static Timer timer(TranscriptionDataBase db) throws Exception {
    // Reads ATDataBase's private timer field; a null value means the database runs no timed
    // backups.
    Field f = ATDataBase.class.getDeclaredField("timer");
    f.setAccessible(true);
    return (Timer) f.get(db);
  }

  @Test
  void editorStartMakesTimedBackupsAndTheViewerNone() throws Exception {
    // Even with a one-second backup time the viewer open must create no timer, while the editor
    // open is expected to write db.atd.bak.0 within fifty polls of 100 ms.
    AdabaShared.backupTime = 1;
    assertNull(timer(Factory.open(new File(dir, "viewer.atd").getPath(), "", "", true)));
    TranscriptionDataBase db = open("db.atd");
    AdabaShared.backupTime = 300;
    File bak = new File(dir, "db.atd.bak.0");
    for (int i = 0; i < 50 && !bak.exists(); i++)
      Thread.sleep(100);
    // The timer is cancelled so no further backups run after the test, and the pause lets a run
    // already started end.
    timer(db).cancel();
    Thread.sleep(200);
    assertTrue(bak.exists());
  }

  @Test
  void renameToTheSameNameKeepsTheEntry() {
    TranscriptionDataBase db = open("db.atd");
    String key = db.add(new TranscriptionEintrag("Rad"));
    // Renaming a key to itself must return the same key and leave the entry in place.
    assertEquals(key, db.rename(key, key));
    assertNotNull(db.lookup(key)[0]);
  }

  @Test
  void mergingIntoAnExistingEntryIsStored() {
    TranscriptionDataBase db = open("db.atd");
    String key = db.add(new TranscriptionEintrag("Rad"));
    TranscriptionEintrag more = new TranscriptionEintrag("Rad");
    more.setKommentar("neu");
    // Merging into an existing key must carry the new comment into the stored entry.
    db.merge(key, more);
    assertEquals("neu", db.lookup(key)[0].getKommentar());
  }

  /** an entry as the pattern below asks for it; the tests change one value at a time */
  private static TranscriptionEintrag wanted() {
    TranscriptionEintrag e = new TranscriptionEintrag("Rad");
    e.setEtyp(1);
    e.setGtyp(1);
    e.setFlag(1, true);
    e.setVarianz(true);
    e.setFertig(true);
    e.setIPA("AT", new IPA("[[ra:t]]"));
    e.haveMedia(true);
    // A timestamp of 1000 matches the pattern's time stamp set in the test below.
    e.touch(1000);
    return e;
  }

  @Test
  void patternPassesEqualValuesAndRejectsOthers() {
    EintragPattern p = new EintragPattern("Rad");
    p.clearFlags();
    p.setEType((byte) 1);
    p.setGType((byte) 1);
    p.setFlags((short) 1, true);
    p.setVariant(true);
    p.setEdited(true);
    p.setIPAs("AT", new IPA("[[ra:t]]"));
    p.setFiles(true);
    p.setTimeStamp(1000);
    assertTrue(p.matches(wanted()));

    // Each change alters one field of an otherwise matching entry, and each must make the match
    // fail; setting flag 0 adds a flag the pattern does not ask for.
    List<Consumer<TranscriptionEintrag>> changes = Arrays.asList(e -> e.setKey("Rat"),
        e -> e.setEtyp(0), e -> e.setGtyp(0), e -> e.setFlag(0, true), e -> e.setVarianz(false),
        e -> e.setFertig(false), e -> e.setIPA("AT", new IPA("[[rat]]")), e -> e.haveMedia(false));
    for (Consumer<TranscriptionEintrag> change : changes) {
      TranscriptionEintrag e = wanted();
      change.accept(e);
      // Touching again with 1000 keeps the timestamp equal to the pattern's, so only the changed
      // field can decide the result.
      e.touch(1000);
      assertFalse(p.matches(e));
    }
    TranscriptionEintrag e = wanted();
    // With the pattern's default comparison a stamp of 2000 fails against 1000; after PATTERN_LT
    // it passes.
    e.touch(2000);
    assertFalse(p.matches(e));
    p.setMatchTimeStamp(EintragPattern.PATTERN_LT); // the pattern's 1000 is less than 2000
    assertTrue(p.matches(e));
  }

  @Test
  void anEntryWithoutItsDefaultTranscriptionPrintsAndExports() throws Exception {
    TranscriptionEintrag e = new TranscriptionEintrag("Rad");
    e.setIPA("AT", new IPA("[[ra:t]]"));
    // The entry has only AT; print and exportTXT must still work, the TXT line leaving the column
    // before AT empty.
    e.print();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    assertTrue(e.exportTXT(new OutputStreamWriter(b, StandardCharsets.UTF_8)));
    assertEquals("Rad\t\t[[ra:t]]", b.toString("UTF-8"));
  }

  @Test
  void soundFileNamesPadTheWordVariantToThreeDigits() {
    TranscriptionEintrag e = new TranscriptionEintrag("Rad");
    // Variant 10 gives _010__ and variant 100 gives _100__ after the base file name, the number
    // padded with zeros to three digits.
    e.setVariant((byte) 10);
    assertTrue(e.getFilename(0, true).startsWith(e.getFilename() + "_010__"));
    e.setVariant((byte) 100);
    assertTrue(e.getFilename(0, true).startsWith(e.getFilename() + "_100__"));
  }

  /** an entry in the version 1 layout, whose flags are numbers in the database's flag names */
  @Test
  void readingKeepsTheStoredTimestampAndTranslatesFlags() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(new byte[] {0, 0, 1});
    b.write("00000000000003e8".getBytes(StandardCharsets.US_ASCII)); // 1000
    b.write(new byte[] {1, 0, 0, 0});           // edited, variant, eTyp, gTyp
    b.write(new byte[] {1, 0, 1});              // one flag: number 1
    b.write(new byte[] {0});                    // no comment
    b.write(new byte[] {4});
    b.write("[[a]]".getBytes(StandardCharsets.UTF_8), 0, 4);
    // The global flag list holds only geprueft while the file's info lists neu then geprueft, so
    // stored flag number 1 names geprueft, which is index 0 globally: flag 0 is expected set and
    // flag 1 not.
    AdabaShared.EntryFlag = new String[] {"geprueft"};
    TranscriptionDBInfo info = new TranscriptionDBInfo();
    info.EntryFlag = new String[] {"neu", "geprueft"};

    // Builds the entry from the raw bytes, translating its flag numbers through info.
    ATDEintrag e = new ATDEintrag("a", b.toByteArray(), info);
    assertEquals(1000, e.getTimestamp());
    assertTrue(e.getFlag(0));
    assertFalse(e.getFlag(1));
  }
}
