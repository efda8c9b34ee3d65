/*
 * Copies the program's settings between AdabaShared's static fields and a java.util.prefs node.
 * The constructor reads them in, write() stores them all and flushes, and clear() empties the node
 * and reads again so that the values captured at class initialisation apply. Tables are stored as
 * text, with rows split by newlines and columns by tabs. The selected GUI tab is written only by
 * writePreferencesTabOpen.
 */
package at.iem.adaba;

import at.iem.tools.Logger;

import java.awt.Font;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The stored settings of AdabaShared, kept with java.util.prefs under the node that
 * AdabaConstants.getPreferenceRoot() names. Creating it loads the stored values into AdabaShared;
 * wantTranscriber is never stored, since the command line decides it.
 */
class AdabaProperties {
  /** the values AdabaShared had before anything stored was read: what clear() puts back */
  private static final File DEFAULT_DB = AdabaShared.db_file;
  private static final File DEFAULT_PWD = AdabaShared.getPWD();
  private static final Font DEFAULT_FONT = AdabaShared.AdabaFONT;
  private static final boolean DEFAULT_FIXMS = AdabaShared.fixMSFonts;
  private static final boolean DEFAULT_SEARCH = AdabaShared.TranscriberSearch;
  /**
   * Tables are kept joined so that they serve directly as the fallback of prefs.get and pass
   * through the same split as stored text.
   */
  private static final String DEFAULT_REGION = join(AdabaShared.region);
  private static final String DEFAULT_FLAGS = String.join("\n", AdabaShared.EntryFlag);
  private static final String DEFAULT_EDITORS = join(AdabaShared.SoundEditors);
  private static final String DEFAULT_GROUPS = join(AdabaShared.getIPAgroupReplacement());
  /** seconds between the editor's backups (ATDataBase turns them off at 0 or less) */
  private static final int DEFAULT_BACKUP = 300;

  private final Preferences prefs =
      Preferences.userRoot().node(AdabaConstants.getPreferenceRoot());

  AdabaProperties() {
    read();
  }

  private void read() {
    AdabaShared.setDB(new File(prefs.get("dbFile", DEFAULT_DB.getPath())));
    String pwd = prefs.get("pwd", null);
    // write() stores a null directory as "", which comes back as null here, while a missing key
    // keeps the current value.
    if (pwd != null)
      AdabaShared.setPWD(pwd.length() == 0 ? null : new File(pwd));
    String name = prefs.get("fontName", null);
    if (name != null) {
      int style = prefs.getInt("fontStyle", Font.PLAIN);
      // A missing size falls back to 20 points and a missing style to plain.
      int size = prefs.getInt("fontSize", 20);
      Font f = AdabaShared.AdabaFONT;
      // a font loaded from the resources is only known by its object, so it is derived
      AdabaShared.AdabaFONT = f.getName().equals(name) ? f.deriveFont(style, (float) size)
                                                       : new Font(name, style, size);
    }
    // A missing key keeps the current value, which is why clear() resets these two fields before
    // it calls read().
    AdabaShared.fixMSFonts = prefs.getBoolean("fixMSFonts", AdabaShared.fixMSFonts);
    AdabaShared.TranscriberSearch = prefs.getBoolean("transcriberSearch", AdabaShared.TranscriberSearch);
    AdabaShared.region = split(prefs.get("region", DEFAULT_REGION));
    AdabaShared.EntryFlag = split(prefs.get("flags", DEFAULT_FLAGS), "\n");
    AdabaShared.SoundEditors = split(prefs.get("soundEditors", DEFAULT_EDITORS));
    // Each row is key, tab, replacement, and a row with no tab sets an empty replacement.
    for (String[] g : split(prefs.get("ipaGroups", DEFAULT_GROUPS)))
      AdabaShared.setIPAgroupReplacement(g[0], g.length > 1 ? g[1] : "");
    AdabaShared.selectedGuiTab = prefs.getInt("selectedGuiTab", 0);
    AdabaShared.backupTime = prefs.getInt("backupTime", DEFAULT_BACKUP);
  }

  void write() {
    prefs.put("dbFile", AdabaShared.getDBfile().getPath());
    File pwd = AdabaShared.getPWD();
    prefs.put("pwd", pwd == null ? "" : pwd.getPath());
    Font f = AdabaShared.AdabaFONT;
    prefs.put("fontName", f.getName());
    prefs.putInt("fontStyle", f.getStyle());
    prefs.putInt("fontSize", f.getSize());
    prefs.putBoolean("fixMSFonts", AdabaShared.fixMSFonts);
    prefs.putBoolean("transcriberSearch", AdabaShared.TranscriberSearch);
    prefs.put("region", join(AdabaShared.region));
    prefs.put("flags", String.join("\n", AdabaShared.EntryFlag));
    // A null list is stored as no key at all, so the next read() takes DEFAULT_EDITORS.
    if (AdabaShared.SoundEditors == null)
      prefs.remove("soundEditors");
    else
      prefs.put("soundEditors", join(AdabaShared.SoundEditors));
    prefs.put("ipaGroups", join(AdabaShared.getIPAgroupReplacement()));
    prefs.putInt("backupTime", AdabaShared.backupTime);
    flush();
  }

  /** removes what is stored and puts the defaults back */
  void clear() {
    try {
      prefs.clear();
    } catch (BackingStoreException e) {
      Logger.println("could not clear the settings: " + e);
    }
    flush();
    // read() leaves pwd and the font alone when their keys are missing and takes the two flags
    // from their current values, so these are reset first; read() then rebuilds the rest from the
    // defaults.
    AdabaShared.db_file = DEFAULT_DB;
    AdabaShared.pwd = DEFAULT_PWD;
    AdabaShared.AdabaFONT = DEFAULT_FONT;
    AdabaShared.fixMSFonts = DEFAULT_FIXMS;
    AdabaShared.TranscriberSearch = DEFAULT_SEARCH;
    read();
  }

  /**
   * Stores only the tab index and flushes at once, apart from write().
   */
  void writePreferencesTabOpen(int tab) {
    prefs.putInt("selectedGuiTab", tab);
    flush();
  }

  /**
   * Failures are only logged, so callers are not told whether the settings reached the backing
   * store.
   */
  private void flush() {
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      Logger.println("could not store the settings: " + e);
    }
  }

  /** rows as lines, columns separated by tabs; null stays null */
  private static String join(String[][] table) {
    // Example: {{"a","b"},{"c"}} becomes "a\tb\nc".
    if (table == null)
      return null;
    String[] rows = new String[table.length];
    for (int i = 0; i < table.length; i++)
      rows[i] = String.join("\t", table[i]);
    return String.join("\n", rows);
  }

  private static String[][] split(String s) {
    if (s == null)
      return null;
    String[] rows = split(s, "\n");
    String[][] table = new String[rows.length][];
    // The -1 limit keeps empty trailing columns, e.g. "k\t" gives {"k", ""}.
    for (int i = 0; i < rows.length; i++)
      table[i] = rows[i].split("\t", -1);
    return table;
  }

  private static String[] split(String s, String sep) {
    // An empty string gives no rows instead of one empty row, so an empty table survives join and
    // split; sep is a regex, and newline and tab match literally.
    return s.length() == 0 ? new String[0] : s.split(sep, -1);
  }
}
