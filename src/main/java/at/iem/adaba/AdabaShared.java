/*
 * Holds application-wide state in static fields and static methods: the current transcription
 * database and its file, the working data directory, the display font, lookup tables for word
 * types, regions, text types and IPA group codes, the label bundle, the splash window and the
 * startup progress bar. Every caller reads and writes the same state, so a change through any
 * setter or public field is seen everywhere. Preferences exist only after read() creates them, and
 * write(), clear() and exit() skip them until then. openSplash first closes any earlier splash and
 * progress bar, so createStartupProgressBar has to be called after it.
 */
package at.iem.adaba;

import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.tools.Logger;
import at.iem.tools.gui.ProgressBar;
import at.iem.tools.gui.SplashWindow;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to shared references
 * (e.g. currently used dataBase, path etc.)
 * (static methods only)
 */
@SuppressWarnings(value = {"serial"})
public class AdabaShared {
  private static TranscriptionDataBase tdb = null;
  // Relative path, so it resolves against the process working directory until setDB(File) replaces
  // it.
  static File db_file = new File("db/db.atd");
  static File pwd = new File("data");

  public static boolean wantTranscriber = false;
  public static boolean TranscriberSearch = false;

  private AdabaShared() {
  }

  public static TranscriptionDataBase getDB() {
    return tdb;
  }

  public static void setDB(TranscriptionDataBase tdb) {
    AdabaShared.tdb = tdb;
  }

  // Returns the folder holding the database file, e.g. "db/db.atd" gives "db".
  public static File getDBpath() {
    if (null == db_file)
      return null;
    return db_file.getParentFile();
  }

  public static File getDBfile() {
    return AdabaShared.db_file;
  }

  // Null and anything that is not an existing regular file are ignored and the previous path is
  // kept, so db_file only changes to a file that exists at call time.
  public static void setDB(File db_filename) {
    if ((null == db_filename) || !db_filename.isFile())
      return;
    AdabaShared.db_file = db_filename;
  }

  public static File getPWD() {
    return pwd;
  }

  // Null clears the directory, and an existing directory is stored as is. Anything else, including
  // a file or a path that does not exist, is replaced by its parent, e.g. "data/a.txt" becomes
  // "data".
  public static void setPWD(File pwd) {
    if (pwd == null) {
      AdabaShared.pwd = null;
      return;
    }
    if (pwd.isDirectory()) {
      AdabaShared.pwd = pwd;
    } else {
      AdabaShared.pwd = pwd.getParentFile();
    }
  }

  public static Font AdabaFONT = new Font("Gentium", Font.PLAIN, 20);
  public static boolean fixMSFonts = false;

  // Loads a TrueType font from resources/<fontfile> on the class path and, on success, replaces
  // AdabaFONT with a plain 20-point copy. The do/while(false) loop lets each failure break out and
  // skip the later steps. A FontFormatException does not break, so the stream is still closed and
  // AdabaFONT keeps its earlier value.
  public static void createAdabaFont(String fontfile) {
    final String package_name = "resources/";
    final URL url = ClassLoader.getSystemResource(package_name + fontfile);
    if (null == url) {
      Logger.println("'" + fontfile + "' not found in system resources");
    }
    InputStream is = null;
    do {
      try {
        is = url.openStream();
      } catch (Exception e) {
        Logger.println("failed reading font '" + fontfile + "': " + e);
        break;
      }
      try {
        Font font = Font.createFont(Font.TRUETYPE_FONT, is);
        AdabaFONT = font.deriveFont(Font.PLAIN, 20.0f);
      } catch (FontFormatException e) {
        Logger.println("failed creating font '" + fontfile + "': " + e);
      } catch (Exception e) {
        Logger.println("failed reading font '" + fontfile + "': " + e);
        break;
      }
      try {
        is.close();
      } catch (Exception e) {
        Logger.println("failed reading font '" + fontfile + "': " + e);
      }
    } while (false);
  }

  public static String[][] SoundEditors;

  public static String[] G_TYPEN = new String[]{
          "unbestimmt", "Substantiv", "Verb", "Adjektiv", "Präposition", "Adverb",
          "Konjunktion", "Pronomen", "Mehrwort", "andere"
  };
  public static String[] E_TYPEN = new String[]{
          "unbestimmt", "Erbwort", "Lehnwort", "Fremdwort", "Eigenname", "andere"
  };
  public static String[][] region = new String[][]{
          {"AT", "Österreich"},
          {"DE", "Deutschland"},
          {"CH", "Schweiz"},
          {"ATBU", "Burgenland"},
          {"ATKA", "Kärnten"},
          {"ATNO", "Niederösterreich"},
          {"ATOO", "Oberösterreich"},
          {"ATOS", "Ostösterreich"},
          {"ATSA", "Salzburg"},
          {"ATST", "Steiermark"},
          {"ATTI", "Tirol"},
          {"ATVO", "Vorarlberg"},
          {"ATWI", "Wien"},
          {"CHDR", "Schweiz"},
          {"DEND", "Norddeutschland"}
  };

  /** textual IDs of data-fields. */
  public static String[] EntryFlag = new String[]{
  };

  // Registers each id in order; ids already present keep their position, so repeating the call
  // changes nothing.
  public static void addEntryFlags(String[] id) {
    for (int i = 0; i < id.length; i++) {
      getEntryFlagIndex(id[i]);
    }
  }

  // Returns the position of id in EntryFlag, appending it when absent. Example: starting empty,
  // "a" gets 0, "b" gets 1, and "a" again returns 0 without growing the array. Appending copies
  // the whole array but never moves existing ids, so stored short indices stay valid.
  public static short getEntryFlagIndex(String id) {
    int i;
    for (i = 0; i < EntryFlag.length; i++) {
      if (id.equals(EntryFlag[i])) {
        return (short) i;
      }
    }
    String s[] = new String[EntryFlag.length + 1];
    for (i = 0; i < EntryFlag.length; i++) {
      s[i] = EntryFlag[i];
    }
    s[i] = id;
    EntryFlag = s;
    return (short) (s.length - 1);
  }

  public static String[][] textTypes = new String[][]{
          {"BIO", "Biographischer Text"},
          {"PRS", "Phonetisch reichhaltige Sätze"},
          {"LIT", "Literarischer Text"},
          {"NRT", "Nachrichtentext"},
          {"INT", "Interview"},
  };

  /**
   * Ordered(!) List of replacement strings for IPA groups.
   * Each Replacement is a pair of {key, value}.
   */
  private static String[][] IPAgroupReplacements = new String[][]{
          {"IPAvowel", "V"},
          {"IPAconsonant", "K"},
          {"IPAdiacritic", "D"},
          {"IPAsuprasegmental", "S"},
          {"IPAplosive", "P"},
          {"IPAnasal", "N"},
          {"IPAtrill", "R"},
          {"IPAflap", "T"},
          {"IPAfricative", "F"},
          {"IPAlfricative", "Z"},
          {"IPAapproximant", "J"},
          {"IPAlapproximant", "M"},
          {"IPAlateral", "L"},
          {"IPAclick", "X"},
          {"IPAimplosive", "H"},
          {"IPAbilabial", "1"},
          {"IPAlabiodental", "2"},
          {"IPAdental", "3"},
          {"IPAalveolar", "4"},
          {"IPApostalveolar", "5"},
          {"IPAretroflex", "6"},
          {"IPApalatal", "7"},
          {"IPAvelar", "8"},
          {"IPAuvular", "9"},
          {"IPApharyngal", "Y"},
          {"IPAglottal", "G"},
          {"IPAepiglottal", "O"},
          {"IPAejective", "E"},
          {"IPAtone", "I"},
          {"IPAcombined", "C"},
  };

  /**
   * How many search-panes do you want?
   */
  public static int numSearchPanes = 5;

  public static boolean dirty = false;

  public static ResourceBundle Labels = ResourceBundle.getBundle("resources/AdabaLabels");

  public static int backupTime = -1;
  private static AdabaProperties properties = null;

  public static void read() {
    properties = new AdabaProperties();
  }

  public static void write() {
    if (properties != null) {
      properties.write();
    }
  }

  public static void clear() {
    if (properties != null) {
      properties.clear();
    }
  }

  private static ProgressBar pb = null;

  /**
   * Redefine the 'Replacements' of IPA characters.
   * If no combination is found, the key is ignored.
   */
  public static boolean setIPAgroupReplacement(String key, String value) {
    // Only the first pair whose key matches is changed. An unknown key returns false, and the
    // table's order and length never change.
    for (int i = 0; i < IPAgroupReplacements.length; i++) {
      if (key.equals(IPAgroupReplacements[i][0])) {
        IPAgroupReplacements[i][1] = value;
        return true;
      }
    }
    return false;
  }

  // Index follows table order, e.g. 0 is IPAvowel and 4 is IPAplosive; any other index returns
  // false.
  public static boolean setIPAgroupReplacement(int index, String value) {
    if ((index >= 0) && (index < IPAgroupReplacements.length)) {
      IPAgroupReplacements[index][1] = value;
      return true;
    }
    return false;
  }

  // Returns null for an unknown key, unlike getLabel, which falls back to the key.
  public static String getIPAgroupReplacement(String key) {
    for (int i = 0; i < IPAgroupReplacements.length; i++) {
      if (key.equals(IPAgroupReplacements[i][0]))
        return IPAgroupReplacements[i][1];
    }
    return null;
  }

  // Returns a fresh copy of all pairs in table order, so editing the result leaves the shared
  // table untouched.
  public static String[][] getIPAgroupReplacement() {
    String[][] r = new String[IPAgroupReplacements.length][2];
    for (int i = 0; i < IPAgroupReplacements.length; i++) {
      r[i][0] = IPAgroupReplacements[i][0];
      r[i][1] = IPAgroupReplacements[i][1];
    }
    return r;
  }

  // Returns subdir under the working directory only if it is an existing directory, otherwise
  // null. When pwd is null, java.io.File treats subdir as a path on its own.
  public static File getPath(String subdir) {
    File pwd = getPWD();

    File dir = new File(pwd, subdir);
    if (dir.exists() && dir.isDirectory())
      return dir;
    return null;
  }

  /** @deprecated */
  @Deprecated
  public static File getTextsPath() {
    return getPath("texts");
  }

  /** @deprecated */
  @Deprecated
  public static File getSoundsPath() {
    return getPath("sounds");
  }

  // A null key gives null. A key missing from the bundle is logged and returned itself, so the UI
  // shows the raw key instead of failing.
  public static String getLabel(String key) {
    if (key == null)
      return null;
    String result = null;
    try {
      result = Labels.getString(key);
    } catch (MissingResourceException e) {
      Logger.println("resources do not contain key: " + key);
    }
    if (result == null) {
      return key;
    }
    return result;
  }

  static Frame splashFrame = null;

  public static void openSplash(String file) {
    closeSplash();
    final URL url = ClassLoader.getSystemResource(file);
    if (url != null) {
      Image splash = Toolkit.getDefaultToolkit().createImage(url);
      splashFrame = SplashWindow.splash(splash);
    } else {
      Logger.println("Splash image not found");
    }
  }

  // Calls a static closeSplash on a class named AdabaSplash by reflection when it can be loaded.
  // Every Throwable, including a missing class, is ignored so that the local cleanup below always
  // runs: disposing the splash frame and finishing the progress bar.
  public static void closeSplash() {
    try {
      Class<?> clazz = Class.forName("AdabaSplash");
      Method meth = clazz.getMethod("closeSplash");
      meth.invoke(null);
    } catch (Throwable t) {
    }
    if (splashFrame != null)
      splashFrame.dispose();
    splashFrame = null;
    if (pb != null) {
      pb.done();
      pb = null;
    }
  }

  // Moves the bar to half its initial vertical position, e.g. y 400 becomes 200, keeping x.
  public static void createStartupProgressBar() {
    pb = new ProgressBar(getLabel("AdabaLoadingPleaseWait"), null);
    Point p = pb.getLocation();
    pb.setLocation((int) p.getX(), (int) (p.getY() / 2.0));
  }

  public static int selectedGuiTab;

  // Saves the selected tab index only when read() has created the preferences, then ends the JVM
  // with status 0.
  public static void exit() {
    if (AdabaShared.properties != null) {
      AdabaShared.properties.writePreferencesTabOpen(AdabaShared.selectedGuiTab);
    }
    System.exit(0);
  }


}
