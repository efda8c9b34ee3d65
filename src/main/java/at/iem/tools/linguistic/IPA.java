/*
 * Wraps one Unicode IPA string and converts it to and from SAMPA and to TIPA input for LaTeX,
 * using static tables of symbol pairs. SAMPA conversion in both directions runs through one greedy
 * longest-match scan over the SAMPA table, with the delimiter strings passed through unchanged.
 * TIPA output builds a token list in which combining marks and the tie mark rewrite the token
 * before them. Static helpers expand \p{IPAgroup} search patterns into character classes from the
 * group table, and instance methods pull out delimited sub-transcriptions or swap characters for
 * display.
 */
package at.iem.tools.linguistic;

import at.iem.tools.StringX;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One IPA text in Unicode. The text may hold several transcriptions, each between delimiters such
 * as "[[" and "]]". Converts from and to SAMPA (X-SAMPA, with ' as the retroflex suffix) and to
 * TIPA, and knows the classes of IPA symbols (vowels, plosives, ...) for search patterns.
 */
public class IPA
{
	/**
	 * Never null, because every setter maps null to the empty string, so the methods below use it
	 * without a null check.
	 */
	private String text = "";

	/**
	 * {SAMPA, IPA} in the order of the SAMPA help tables (consonants, vowels, diacritics); where
	 * several SAMPA symbols give one IPA symbol, the first is the one written back.
	 */
	private static final String[][] SAMPA = {
		{"p", "p"}, {"b", "b"}, {"t", "t"}, {"d", "d"}, {"t'", "\u0288"}, {"d'", "\u0256"},
		{"c", "c"}, {"J\\", "\u025F"}, {"k", "k"}, {"g", "\u0261"}, {"q", "q"}, {"G\\", "\u0262"},
		{"?", "\u0294"}, {"m", "m"}, {"F", "\u0271"}, {"n", "n"}, {"n'", "\u0273"}, {"J", "\u0272"},
		{"N", "\u014B"}, {"N\\", "\u0274"}, {"B\\", "\u0299"}, {"r", "r"}, {"R", "\u0280"},
		{"4", "\u027E"}, {"r'", "\u027D"}, {"p\\", "\u0278"}, {"B", "\u03B2"}, {"f", "f"},
		{"v", "v"}, {"T", "\u03B8"}, {"D", "\u00F0"}, {"s", "s"}, {"z", "z"}, {"S", "\u0283"},
		{"Z", "\u0292"}, {"s'", "\u0282"}, {"z'", "\u0290"}, {"C", "\u00E7"}, {"j\\", "\u029D"},
		{"x", "x"}, {"G", "\u0263"}, {"X", "\u03C7"}, {"R\\", "\u0281"}, {"X\\", "\u0127"},
		{"?\\", "\u0295"}, {"h", "h"}, {"h\\", "\u0266"}, {"K", "\u026C"}, {"K\\", "\u026E"},
		{"P", "\u028B"}, {"v\\", "\u028B"}, {"r\\", "\u0279"}, {"r\\'", "\u027B"}, {"j", "j"},
		{"M\\", "\u0270"}, {"l", "l"}, {"l'", "\u026D"}, {"L", "\u028E"}, {"L\\", "\u029F"},
		{"b_<", "\u0253"}, {"d_<", "\u0257"}, {"J\\_<", "\u0284"}, {"g_<", "\u0260"},
		{"G\\_<", "\u029B"}, {"W", "\u028D"}, {"w", "w"}, {"H", "\u0265"}, {"H\\", "\u029C"},
		{">\\", "\u02A1"}, {"<\\", "\u02A2"}, {"x\\", "\u0267"}, {"O\\", "\u0298"},
		{"|\\", "\u01C0"}, {"!\\", "\u01C3"}, {"=\\", "\u01C2"}, {"|\\|\\", "\u01C1"},
		{"l\\", "\u027A"}, {"s\\", "\u0255"}, {"z\\", "\u0291"}, {"_>", "\u02BC"}, {"_(", "\u0361"},
		{"'", "\u0322"}, {"t\\", "\u0287"}, {"S\\", "\u0286"}, {"k\\", "\u029E"}, {"5", "\u026B"},
		{"C\\", "\u0297"},
		// vowels, length, stress, boundaries and tones
		{"i", "i"}, {"e", "e"}, {"E", "\u025B"}, {"a", "a"}, {"A", "\u0251"}, {"O", "\u0254"},
		{"o", "o"}, {"u", "u"}, {"y", "y"}, {"2", "\u00F8"}, {"9", "\u0153"}, {"&", "\u0276"},
		{"Q", "\u0252"}, {"V", "\u028C"}, {"7", "\u0264"}, {"M", "\u026F"}, {"1", "\u0268"},
		{"}", "\u0289"}, {"I", "\u026A"}, {"Y", "\u028F"}, {"U", "\u028A"}, {"@", "\u0259"},
		{"8", "\u0275"}, {"6", "\u0250"}, {"{", "\u00E6"}, {"3", "\u025C"}, {"3\\", "\u025E"},
		{"@\\", "\u0258"}, {"\"", "\u02C8"}, {"%", "\u02CC"}, {":", "\u02D0"}, {":\\", "\u02D1"},
		{"_X", "\u0306"}, {".", "."}, {"|", "|"}, {"||", "\u2016"}, {"-\\", "\u203F"},
		{"<R>", "\u2197"}, {"</>", "\u2197"}, {"<F>", "\u2198"}, {"<\\>", "\u2198"},
		{"_T", "\u030B"}, {"_H", "\u0301"}, {"_M", "\u0304"}, {"_L", "\u0300"}, {"_B", "\u030F"},
		{"!", "\uA71C"}, {"<!>", "\uA71C"}, {"^", "\uA71B"}, {"<^>", "\uA71B"}, {"<T>", "\u02E5"},
		{"<H>", "\u02E6"}, {"<M>", "\u02E7"}, {"<L>", "\u02E8"}, {"<B>", "\u02E9"},
		{"_L_H", "\u030C"}, {"_/", "\u030C"}, {"_R", "\u030C"}, {"_H_L", "\u0302"},
		{"_\\", "\u0302"}, {"_F", "\u0302"}, {"_R_F", "\u1DC8"}, {"E\\", "\u029A"},
		{"i\\", "\u1D7B"},
		// diacritics and affricates
		{"_0", "\u0325"}, {"_v", "\u032C"}, {"_h", "\u02B0"}, {"_t", "\u0324"}, {"_k", "\u0330"},
		{"_N", "\u033C"}, {"_d", "\u032A"}, {"_a", "\u033A"}, {"_m", "\u033B"}, {"_O", "\u0339"},
		{"_c", "\u031C"}, {"_+", "\u031F"}, {"_-", "\u0320"}, {"_\"", "\u0308"}, {"_x", "\u033D"},
		{"_A", "\u0318"}, {"_q", "\u0319"}, {"`", "\u02DE"}, {"#", "\u02DE"}, {"@`", "\u025A"},
		{"_w", "\u02B7"}, {"_j", "\u02B2"}, {"_G", "\u02E0"}, {"_?\\", "\u02E4"}, {"~", "\u0303"},
		{"_n", "\u207F"}, {"_l", "\u02E1"}, {"_}", "\u031A"}, {"_e", "\u0334"}, {"l_e", "\u026B"},
		{"_r", "\u031D"}, {"_o", "\u031E"}, {"=", "\u0329"}, {"_^", "\u032F"}, {"_h\\", "\u02B1"},
		{"_y", "\u02B8"}, {"_s", "\u02E2"}, {"_?", "\u02C0"}, {"_r\\", "\u02B4"},
		{"_R\\", "\u02B6"}, {"dz", "\u02A3"}, {"dZ", "\u02A4"}, {"dz\\", "\u02A5"}, {"ts", "\u02A6"},
		{"tS", "\u02A7"}, {"ts\\", "\u02A8"},
	};

	/** the classes of IPA symbols, by the keys of AdabaShared's IPA group replacements */
	private static final String[][] GROUPS = {
		{"IPAvowel", "ie\u025Ba\u0251\u0254ouy\u00F8\u0153\u0276\u0252\u028C\u0264\u026F\u0268\u0289\u026A\u028F\u028A\u0259\u0275\u0250\u00E6\u025C\u025A\u025E\u0258\u029A\u1D7B"},
		{"IPAconsonant", "pbt\u0288d\u0256c\u025Fk\u0261gq\u0262\u0294m\u0271n\u0273\u0272\u014B\u0274\u0299r\u0280\u027E\u027D\u0278\u03B2fv\u03B8\u00F0sz\u0283\u0292\u0282\u0290\u00E7\u029Dx\u0263\u03C7\u0281\u0127\u0295h\u0266\u026C\u026E\u028B\u0279\u027Bj\u0270l\u026D\u028E\u029F\u0253\u0257\u0284\u0260\u029B\u028Dw\u0265\u029C\u02A1\u02A2\u0267\u0298\u01C0\u01C3\u01C2\u01C1\u027A\u0255\u0291\u0287\u0286\u029E\u026B\u0297\u02A3\u02A4\u02A5\u02A6\u02A7\u02A8\u02A9\u02AA\u02AB"},
		{"IPAdiacritic", "\u02BC\u0325\u032C\u02B0\u0324\u0330\u033C\u032A\u033A\u033B\u0339\u031C\u031F\u0320\u0308\u033D\u0318\u0319\u02DE\u02B7\u02B2\u02E0\u02E4\u0303\u207F\u02E1\u031A\u0334\u031D\u031E\u0329\u032F\u0361\u0322\u02B1\u02B8\u02E2\u02C0\u02B4\u02B6"},
		{"IPAsuprasegmental", "\u02C8\u02CC\u02D0\u02D1\u0306.|\u2016\u203F"},
		{"IPAplosive", "pbt\u0288d\u0256c\u025Fk\u0261gq\u0262\u0294"},
		{"IPAnasal", "m\u0271n\u0273\u0272\u014B\u0274"},
		{"IPAtrill", "\u0299r\u0280"},
		{"IPAflap", "\u027E\u027D\u027A"},
		{"IPAfricative", "\u0278\u03B2fv\u03B8\u00F0sz\u0283\u0292\u0282\u0290\u00E7\u029Dx\u0263\u03C7\u0281\u0127\u0295h\u0266\u0255\u0291\u0267\u028D\u029C\u02A2"},
		{"IPAlfricative", "\u026C\u026E"},
		{"IPAapproximant", "\u028B\u0279\u027Bj\u0270w\u0265"},
		{"IPAlapproximant", "l\u026D\u028E\u029F\u026B"},
		{"IPAlateral", "\u026C\u026El\u026D\u028E\u029F\u027A\u026B"},
		{"IPAclick", "\u0298\u01C0\u01C3\u01C2\u01C1\u0287\u0297\u029E"},
		{"IPAimplosive", "\u0253\u0257\u0284\u0260\u029B"},
		{"IPAbilabial", "pbm\u0299\u0278\u03B2\u0253"},
		{"IPAlabiodental", "\u0271fv\u028B"},
		{"IPAdental", "\u03B8\u00F0"},
		{"IPAalveolar", "tdnr\u027Esz\u026C\u026E\u0279l\u0257\u027A\u026B"},
		{"IPApostalveolar", "\u0283\u0292"},
		{"IPAretroflex", "\u0288\u0256\u0273\u027D\u0282\u0290\u027B\u026D"},
		{"IPApalatal", "c\u025F\u0272\u00E7\u029Dj\u028E\u0284"},
		{"IPAvelar", "k\u0261g\u014Bx\u0263\u0270\u029F\u0260"},
		{"IPAuvular", "q\u0262\u0274\u0280\u03C7\u0281\u029B"},
		{"IPApharyngal", "\u0127\u0295"},
		{"IPAglottal", "\u0294h\u0266"},
		{"IPAepiglottal", "\u029C\u02A2\u02A1"},
		{"IPAejective", "\u02BC"},
		{"IPAtone", "\u030B\u0301\u0304\u0300\u030F\u030C\u0302\u1DC8\u02E5\u02E6\u02E7\u02E8\u02E9\uA71C\uA71B\u2197\u2198"},
		{"IPAcombined", "\u02A3\u02A4\u02A5\u02A6\u02A7\u02A8\u02A9\u02AA\u02AB\u0361"},
	};

	/** the ligatures and the letters they are shown as */
	private static final String[][] DIGRAPHS = {
		{"\u02A3", "dz"}, {"\u02A4", "d\u0292"}, {"\u02A5", "d\u0291"}, {"\u02A6", "ts"},
		{"\u02A7", "t\u0283"}, {"\u02A8", "t\u0255"}, {"\u02A9", "f\u014B"}, {"\u02AA", "ls"},
		{"\u02AB", "lz"},
	};

	/** {IPA, look-alike}: code points the old Windows fonts lacked, and what they had instead */
	private static final String[][] MS_FONTS = {
		{"\u0261", "g"}, {"\u02C8", "'"}, {"\u02D0", ":"},
	};

	/**
	 * {IPA, TIPA input}; a command for a combining mark takes the symbol before it as argument.
	 * Symbols not listed (the ASCII letters among them) are written as they are.
	 */
	private static final String[][] TIPA = {
		{"\u025B", "E"}, {"\u0251", "A"}, {"\u0254", "O"}, {"\u00F8", "\\o{}"}, {"\u0153", "\\oe{}"},
		{"\u0276", "\\OE{}"}, {"\u0252", "6"}, {"\u028C", "\\textturnv{}"}, {"\u0264", "7"}, {"\u026F", "\\textturnm{}"},
		{"\u0268", "1"}, {"\u0289", "0"}, {"\u026A", "I"}, {"\u028F", "Y"}, {"\u028A", "U"},
		{"\u0259", "@"}, {"\u0275", "8"}, {"\u0250", "5"}, {"\u00E6", "\\ae{}"}, {"\u025C", "3"},
		{"\u025A", "\\textrhookschwa{}"}, {"\u025E", "\\textcloserevepsilon{}"}, {"\u0258", "9"},
		{"\u1D7B", "\\textbari{}"}, {"\u029A", "\\textcloseepsilon{}"},
		{"\u0288", "\\textrtailt{}"}, {"\u0256", "\\textrtaild{}"}, {"\u025F", "\\textbardotlessj{}"},
		{"\u0261", "g"}, {"\u0262", "\\;G"}, {"\u0294", "P"}, {"\u0271", "M"}, {"\u0273", "\\textrtailn{}"},
		{"\u0272", "\\textltailn{}"}, {"\u014B", "N"}, {"\u0274", "\\;N"}, {"\u0299", "\\;B"},
		{"\u0280", "\\;R"}, {"\u027E", "R"}, {"\u027D", "\\textrtailr{}"}, {"\u0278", "F"},
		{"\u03B2", "B"}, {"\u03B8", "T"}, {"\u00F0", "D"}, {"\u0283", "S"}, {"\u0292", "Z"},
		{"\u0282", "\\textrtails{}"}, {"\u0290", "\\textrtailz{}"}, {"\u00E7", "C"}, {"\u029D", "J"},
		{"\u0263", "G"}, {"\u03C7", "X"}, {"\u0281", "K"}, {"\u0127", "\\textcrh{}"}, {"\u0295", "Q"},
		{"\u0266", "H"}, {"\u026C", "\\textbeltl{}"}, {"\u026E", "\\textlyoghlig{}"}, {"\u028B", "V"},
		{"\u0279", "\\textturnr{}"}, {"\u027B", "\\textturnrrtail{}"}, {"\u0270", "\\textturnmrleg{}"},
		{"\u026D", "\\textrtaill{}"}, {"\u028E", "L"}, {"\u029F", "\\;L"}, {"\u0253", "\\texthtb{}"},
		{"\u0257", "\\texthtd{}"}, {"\u0284", "\\texthtbardotlessj{}"}, {"\u0260", "\\texthtg{}"},
		{"\u029B", "\\texthtscg{}"}, {"\u028D", "\\textturnw{}"}, {"\u0265", "4"}, {"\u029C", "\\textsch{}"},
		{"\u02A1", "\\textbarglotstop{}"}, {"\u02A2", "\\textbarrevglotstop{}"}, {"\u0267", "\\texththeng{}"},
		{"\u0298", "\\textbullseye{}"}, {"\u01C0", "\\textpipe{}"}, {"\u01C3", "!"},
		{"\u01C2", "\\textdoublebarpipe{}"}, {"\u01C1", "\\textdoublepipe{}"},
		{"\u027A", "\\textturnlonglegr{}"}, {"\u0255", "\\textctc{}"}, {"\u0291", "\\textctz{}"},
		{"\u026B", "\\textltilde{}"}, {"\u0287", "\\textturnt{}"}, {"\u0286", "\\textctesh{}"},
		{"\u029E", "\\textturnk{}"}, {"\u0297", "\\textstretchc{}"}, {"\u02A3", "\\textdzlig{}"},
		{"\u02A4", "\\textdyoghlig{}"}, {"\u02A5", "\\textdctzlig{}"}, {"\u02A6", "\\texttslig{}"},
		{"\u02A7", "\\textteshlig{}"}, {"\u02A8", "\\texttctclig{}"}, {"\u02A9", "\\textfengdigraph{}"},
		{"\u02AA", "ls"}, {"\u02AB", "lz"},
		{"\u02C8", "\""}, {"\u02CC", "\"\""}, {"\u02D0", ":"}, {"\u02D1", ";"}, {"\u2016", "||"},
		{"\u203F", "\\textbottomtiebar{ }"}, {"\uA71C", "\\textdownstep{}"}, {"\uA71B", "\\textupstep{}"},
		{"\u2197", "\\textglobrise{}"}, {"\u2198", "\\textglobfall{}"}, {"\u02E5", "\\tone{55}"},
		{"\u02E6", "\\tone{44}"}, {"\u02E7", "\\tone{33}"}, {"\u02E8", "\\tone{22}"}, {"\u02E9", "\\tone{11}"},
		{"\u02BC", "'"}, {"\u02DE", "\\textrhoticity{}"}, {"\u02B0", "\\super{h}"}, {"\u02B1", "\\super{H}"},
		{"\u02B7", "\\super{w}"}, {"\u02B2", "\\super{j}"}, {"\u02E0", "\\super{G}"}, {"\u02E4", "\\super{Q}"},
		{"\u207F", "\\super{n}"}, {"\u02E1", "\\super{l}"}, {"\u02C0", "\\super{P}"},
		{"\u02B4", "\\super{\\textturnr}"}, {"\u02B6", "\\super{K}"}, {"\u02B8", "\\super{y}"},
		{"\u02E2", "\\super{s}"},
		// combining marks
		{"\u0325", "\\textsubring"}, {"\u032C", "\\textsubwedge"}, {"\u0324", "\\textsubumlaut"},
		{"\u0330", "\\textsubtilde"}, {"\u033C", "\\textseagull"}, {"\u032A", "\\textsubbridge"},
		{"\u033A", "\\textinvsubbridge"}, {"\u033B", "\\textsubsquare"}, {"\u0339", "\\textsubrhalfring"},
		{"\u031C", "\\textsublhalfring"}, {"\u031F", "\\textsubplus"}, {"\u0320", "\\textsubbar"},
		{"\u0308", "\\\""}, {"\u033D", "\\textovercross"}, {"\u0318", "\\textadvancing"},
		{"\u0319", "\\textretracting"}, {"\u0303", "\\~"}, {"\u031A", "\\textcorner"},
		{"\u0334", "\\textsuperimposetilde"}, {"\u031D", "\\textraising"}, {"\u031E", "\\textlowering"},
		{"\u0329", "\\textsyllabic"}, {"\u032F", "\\textsubarch"}, {"\u030B", "\\H"}, {"\u0301", "\\'"},
		{"\u0304", "\\="}, {"\u0300", "\\`"}, {"\u030F", "\\textdoublegrave"}, {"\u030C", "\\v"},
		{"\u0302", "\\^"}, {"\u0306", "\\u"}, {"\u0361", "\\t"},
	};

	/**
	 * Starts with the empty text.
	 */
	public IPA()
	{
	}

	public IPA(String s)
	{
		setIPA(s);
	}

	/** the legacy 8-bit text of entry format 0, one character a byte */
	public IPA(byte[] b)
	{
		// ISO-8859-1 maps each byte value 0 to 255 to the char of the same number, so decoding
		// cannot fail and each byte becomes exactly one char; a null array gives the empty text.
		this(b == null ? "" : new String(b, StandardCharsets.ISO_8859_1));
	}

	public void setIPA(String s)
	{
		text = (s == null) ? "" : s;
	}

	@Override
	public String toString()
	{
		return text;
	}

	/**
	 * An unknown charset name does not throw; the text is then encoded with the platform default
	 * charset instead.
	 */
	public byte[] getBytes(String charset)
	{
		try
		{
			return text.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			return text.getBytes();
		}
	}

	/** equal to an IPA or a String with the same text */
	@Override
	public boolean equals(Object o)
	{
		// A String is compared by text alone, e.g. new IPA("a").equals("a") is true, and hashCode
		// returns the text's hash so that equal IPAs hash alike.
		if (o instanceof IPA) return text.equals(((IPA) o).text);
		return text.equals(o);
	}

	@Override
	public int hashCode()
	{
		return text.hashCode();
	}

	// ---------------------------------- SAMPA

	public static String sampa2ipa(String s)
	{
		// With no delimiters, every character of s is open to conversion; null stays null.
		return convert(s, 0, null, null);
	}

	public static String ipa2sampa(String s)
	{
		return convert(s, 1, null, null);
	}

	public void setSAMPA(String s)
	{
		setSAMPA(s, "[[", "]]");
	}

	/** the delimiters open and close pass through unchanged */
	public void setSAMPA(String s, String open, String close)
	{
		setIPA(convert(s, 0, open, close));
	}

	public String getSAMPA()
	{
		return getSAMPA("[[", "]]");
	}

	public String getSAMPA(String open, String close)
	{
		return convert(text, 1, open, close);
	}

	/**
	 * Replaces the symbols of column from of SAMPA by those of the other column, the longest
	 * symbol first; delimiters and unknown characters are kept.
	 */
	private static String convert(String s, int from, String open, String close)
	{
		// At each position the delimiters are tried first; otherwise every SAMPA row is tested and
		// the longest matching symbol wins. Example from SAMPA: at the start of "tSa" both "t" and
		// "tS" match, so "tS" is replaced as one symbol, and then "a" follows.
		if (s == null) return null;
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length())
		{
			String hit = null, to = null;
			// Open is tested before close, so when both match at one position the close delimiter
			// is the one taken.
			for (String d : new String[] { open, close })
				if (d != null && d.length() > 0 && s.startsWith(d, i)) hit = to = d;
			// Only a strictly longer match replaces the current hit, so among equal-length rows
			// the earlier one wins; this is what makes the first SAMPA row the one written back
			// for a shared IPA symbol.
			if (hit == null)
				for (String[] row : SAMPA)
					if (s.startsWith(row[from], i) && (hit == null || row[from].length() > hit.length()))
					{
						hit = row[from];
						to = row[1 - from];
					}
			// No delimiter or symbol matched, so the single char is copied as it is, e.g. a space.
			if (hit == null)
			{
				out.append(s.charAt(i++));
				continue;
			}
			// For a delimiter, to equals hit, so it is written back unchanged.
			out.append(to);
			i += hit.length();
		}
		return out.toString();
	}

	// ---------------------------------- groups and search patterns

	/** the IPA symbols of a group, empty for an unknown key */
	public static String[] getGroup(String key)
	{
		// The search is linear and the first row with an equal key wins.
		for (String[] g : GROUPS)
			if (g[0].equals(key))
			{
				// Indexing by char is enough because every group symbol is a single UTF-16 char,
				// e.g. "IPAtrill" gives three one-char strings.
				String[] r = new String[g[1].length()];
				for (int i = 0; i < r.length; i++)
					r[i] = g[1].substring(i, i + 1);
				return r;
			}
		return new String[0];
	}

	/**
	 * Group 1 captures the case of p (negated or not) and group 2 the key; the leading backslash
	 * is matched literally.
	 */
	private static final Pattern GROUP_PATTERN = Pattern.compile("\\\\([pP])\\{(IPA\\w+)\\}");

	/**
	 * Turns \p{IPAgroup} into a character class of the group's symbols and \P{IPAgroup} into its
	 * negation; everything else stays as it is.
	 */
	public static String regex(String pattern)
	{
		// Example: "\p{IPAtrill}" becomes "[\x{299}\x{72}\x{280}]", and "\P{IPAtrill}" gives the
		// same with "[^"; a key that getGroup does not know is written back unchanged.
		if (pattern == null) return null;
		Matcher m = GROUP_PATTERN.matcher(pattern);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String[] g = getGroup(m.group(2));
			String r = m.group();
			if (g.length > 0)
			{
				// Each symbol is written as a \x{hex} escape, so no symbol can close or alter the
				// class, whatever meaning it has in a regex.
				StringBuilder cls = new StringBuilder(m.group(1).equals("P") ? "[^" : "[");
				for (String c : g)
					cls.append(String.format("\\x{%x}", (int) c.charAt(0)));
				r = cls.append(']').toString();
			}
			// quoteReplacement keeps appendReplacement from reading the class's backslashes as
			// escapes or a $ as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// ---------------------------------- transcriptions between delimiters

	/** the text between each pair of delimiters, at any depth */
	public String[] getSubTranscriptions(String open, String close)
	{
		return delimited(open, close, false);
	}

	/** the text between each outermost pair of delimiters, inner delimiters kept */
	public String[] getFormulae(String open, String close)
	{
		return delimited(open, close, true);
	}

	/**
	 * A stack of content start positions pairs each close with the nearest open that is still
	 * unclosed. Example with "[[" and "]]" on "[[a [[b]] c]]": at any depth this gives {"b", "a
	 * [[b]] c"}, and outermost only gives {"a [[b]] c"}. A close with nothing open is skipped like
	 * any other char, and an open that is never closed yields nothing.
	 */
	private String[] delimited(String open, String close, boolean outermost)
	{
		ArrayList<String> r = new ArrayList<String>();
		ArrayList<Integer> starts = new ArrayList<Integer>();
		int i = 0;
		while (i < text.length())
		{
			if (text.startsWith(open, i))
			{
				// Content starts after the open delimiter, so delimiters appear in results only as
				// inner pairs kept in outermost mode.
				i += open.length();
				starts.add(i);
			}
			else if (text.startsWith(close, i) && !starts.isEmpty())
			{
				int start = starts.remove(starts.size() - 1);
				// Inner pairs close first, so results come out in the order of their closing
				// delimiters.
				if (!outermost || starts.isEmpty()) r.add(text.substring(start, i));
				i += close.length();
			}
			else
				i++;
		}
		return r.toArray(new String[r.size()]);
	}

	/** puts a text without delimiters between open and close */
	public void fixDelimiters(String open, String close)
	{
		// Only open is checked: a text that already holds it is left untouched and untrimmed, and
		// a blank text stays as it is. Example: " abc " becomes "[[abc]]" with the default
		// delimiters.
		String t = text.trim();
		if (t.length() > 0 && t.indexOf(open) < 0) text = open + t + close;
	}

	/** the text as TIPA input for LaTeX; the delimiters are kept */
	public String getTIPA(String open, String close)
	{
		// Output is kept as a list of tokens so that a later combining mark or tie can rewrite the
		// token before it.
		ArrayList<String> out = new ArrayList<String>();
		boolean tie = false;
		int i = 0;
		while (i < text.length())
		{
			String tok = null;
			if (text.startsWith(open, i)) tok = open;
			else if (text.startsWith(close, i)) tok = close;
			if (tok != null)
			{
				out.add(tok);
				i += tok.length();
				continue;
			}
			// One UTF-16 char is read per step.
			String c = text.substring(i, ++i);
			String t = c;
			// The whole table is scanned without stopping, so the last row for a char is the one
			// used.
			for (String[] row : TIPA)
				if (row[0].equals(c)) t = row[1];
			int last = out.size() - 1;
			// Only a non-spacing mark that has its own TIPA command and follows a token wraps that
			// token; a mark whose command is "\~" turns a preceding "a" into "\~{a}". A mark
			// without a command falls through and becomes a token of its own.
			if (Character.getType(c.charAt(0)) == Character.NON_SPACING_MARK && !t.equals(c) && last >= 0)
			{
				// The tie mark adds no token; it only records that the next symbol joins the
				// previous one.
				if (c.equals("\u0361")) tie = true;
				else out.set(last, t + "{" + out.get(last) + "}");
			}
			else if (tie && last >= 0)
			{
				// Example: "t", the tie mark, then "s" give the single token "\t{ts}".
				out.set(last, "\\t{" + out.get(last) + t + "}");
				tie = false;
			}
			else
				out.add(t);
		}
		// Tokens are joined with no separator.
		return String.join("", out);
	}

	// ---------------------------------- display

	/** with the MS-fonts fix, the symbols the old Windows fonts lacked are replaced */
	public String toStringMS(boolean fix)
	{
		return fix ? fixUnicode2MS(text) : text;
	}

	/** turns the look-alikes of the old Windows fonts back into IPA */
	public void fixMS2Unicode()
	{
		// Column 1, the look-alikes, is searched and replaced by column 0.
		text = replace(text, MS_FONTS, 1);
	}

	public static String fixUnicode2MS(String s)
	{
		// Column 0, the IPA symbols, is searched and replaced by their look-alikes.
		return replace(s, MS_FONTS, 0);
	}

	/** the display form: ligatures are shown as their letters */
	public static String simplify(String s)
	{
		// Null gives the empty string rather than null, unlike fixUnicode2MS and the SAMPA
		// converters.
		return (s == null) ? "" : replace(s, DIGRAPHS, 0);
	}

	public static String simplify(IPA i)
	{
		// A null IPA also gives the empty string.
		return simplify(i == null ? null : i.text);
	}

	private static String replace(String s, String[][] table, int from)
	{
		// Rows are applied one after another in table order through StringX.replace, so the output
		// of one row is the input of the next.
		if (s == null) return null;
		for (String[] row : table)
			s = StringX.replace(s, row[from], row[1 - from]);
		return s;
	}
}
