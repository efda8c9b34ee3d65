/*
 * Checks IPA text handling: SAMPA to Unicode IPA and back with the longest symbol matched first,
 * symbol groups inside regular expressions, transcriptions nested between delimiters, TIPA output
 * for LaTeX, the toStringMS form and simplify.
 */
package at.iem.tools.linguistic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iem.adaba.AdabaShared;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class IPATest {

  @Test
  void sampaConvertsLongestSymbolFirstAndBack() {
    assertEquals("\u0288", IPA.sampa2ipa("t'"));          // retroflex suffix
    assertEquals("\u02A7", IPA.sampa2ipa("tS"));          // affricate before t and S
    assertEquals("\u01C1", IPA.sampa2ipa("|\\|\\"));      // not two single clicks
    assertEquals("\u0253", IPA.sampa2ipa("b_<"));         // implosive
    assertEquals("a\u030C", IPA.sampa2ipa("a_L_H"));      // tone mark, not _L then _H
    assertEquals("\u025Bx", IPA.sampa2ipa("Ex"));
    IPA ipa = new IPA();
    // Only text inside [[ and ]] is converted, so the space between stays; \" is the stress mark,
    // ˈ, and getSAMPA then gives the input back unchanged.
    ipa.setSAMPA("[[h\"aUs]] [[ha:s]]");
    assertEquals("[[h\u02C8a\u028As]] [[ha\u02D0s]]", ipa.toString());
    assertEquals("[[h\"aUs]] [[ha:s]]", ipa.getSAMPA());
    // other delimiters pass through, even where they are SAMPA symbols themselves
    ipa.setSAMPA("{9}", "{", "}");
    assertEquals("{\u0153}", ipa.toString());
    assertEquals("{9}", ipa.getSAMPA("{", "}"));
  }

  @Test
  void everyGroupHasSymbolsAndRegexUsesThem() {
    // Each group named in getIPAgroupReplacement must have at least one symbol; g[0] is also the
    // failure message.
    for (String[] g : AdabaShared.getIPAgroupReplacement())
      assertTrue(IPA.getGroup(g[0]).length > 0, g[0]);
    // regex replaces \p{IPAvowel} and \P{IPAvowel} with IPA's vowel group; haʊs matches, as a and
    // ʊ are vowels and s is not, while haaʊ ends in a vowel and fails.
    Pattern p = Pattern.compile(IPA.regex("h\\p{IPAvowel}+\\P{IPAvowel}"));
    assertTrue(p.matcher("ha\u028As").matches());
    assertFalse(p.matcher("haa\u028A").matches());
    // unknown names and other text stay as they are
    assertEquals("\\p{Alpha}.*", IPA.regex("\\p{Alpha}.*"));
  }

  @Test
  void transcriptionsBetweenDelimiters() {
    IPA ipa = new IPA("[[a[[b]]c]] x [[d]]");
    // Inner transcriptions come before the one around them: b, then a[[b]]c; getFormulae keeps
    // only the outermost.
    assertArrayEquals(new String[] {"b", "a[[b]]c", "d"}, ipa.getSubTranscriptions("[[", "]]"));
    assertArrayEquals(new String[] {"a[[b]]c", "d"}, ipa.getFormulae("[[", "]]"));
    IPA plain = new IPA("haus");
    plain.fixDelimiters("[[", "]]");
    assertEquals("[[haus]]", plain.toString());
  }

  @Test
  void tipaKeepsDelimitersAndWrapsDiacritics() {
    IPA ipa = new IPA("[[\u02C8n\u0329\u0283t\u0361s]]");
    // The stress mark stays; the syllabic mark wraps the letter it follows, and the tie bar wraps
    // both letters it joins.
    assertEquals("[[\"\\textsyllabic{n}S\\t{ts}]]", ipa.getTIPA("[[", "]]"));
    // The empty braces end \o before the next symbol.
    assertEquals("[[\\o{}:l]]", new IPA("[[\u00F8\u02D0l]]").getTIPA("[[", "]]"));
  }

  @Test
  void msFontsSwapAndDisplayForm() {
    IPA ipa = new IPA("\u0261a\u02D0");
    assertEquals("ga:", ipa.toStringMS(true));
    assertEquals("\u0261a\u02D0", ipa.toStringMS(false));
    IPA old = new IPA("ga:");
    old.fixMS2Unicode();
    // fixMS2Unicode brings the old form ga: back to the same IPA as ɡaː.
    assertEquals(ipa, old);
    // simplify splits the ligatures into plain letters: ʦ gives ts and ʤ gives dʒ; null gives the
    // empty string.
    assertEquals("tsad\u0292", IPA.simplify(new IPA("\u02A6a\u02A4")));
    assertEquals("", IPA.simplify((String) null));
    assertTrue(new IPA("").equals(""));
  }
}
