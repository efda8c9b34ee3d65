/*
 * Holds one word entry of a transcription database: its key, split into a name and an optional
 * numbered variant, plus phonetic transcriptions per region, speaker-type and gender codes, a
 * comment, a done mark, numeric flags and a change timestamp. Transcriptions sit in a map from
 * region key to IPA, where the null key is the region-less default and also the fallback for any
 * region not in the map. Setters stamp the current time, `merge` fills gaps from another entry,
 * and the key drives the sound-file directory and name patterns searched by `getFile`. `toString`
 * and `exportTXT` write the entry as tab-separated text.
 */
package at.iem.adaba.database;

import at.iem.adaba.AdabaShared;
import at.iem.tools.FileX;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.CustomFileFilter;
import at.iem.tools.linguistic.IPA;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TranscriptionEintrag
{
	// /** ganzes Wort */
	protected String name;
	// /** Lautschrift SAMPA/Unicode je Region */
	protected HashMap<String, IPA> ipa;
	// /** Variante? [y/n] */
	protected boolean variant = false;
	// /** Wortvariante (belibige Zahl) */
	protected byte wortVariant = -1;
	// /** Sprechertyp (jung/alt) */
	protected byte eTyp;
	// /** GeschlechtsTyp */
	protected byte gTyp;
	// /** Kommentar */
	protected String Kommentar = "";
	// /** fertig (boolean) */
	protected boolean edited = false;

	/**
	 * Full key as given, trimmed, possibly with a " [n]" variant suffix; `setKey` splits it into
	 * `name` and `wortVariant`.
	 */
	protected String key;

	/**
	 * Flag numbers; `setFlag` keeps each value at most once.
	 */
	protected ArrayList<Short> flags;
	// marker for when the element has been changed (0 = never)
	protected long timestamp = 0;
	// flag for sound files existance (-1 = unknown)
	protected short have_files = -1;

	// default-Konstruktor
	public TranscriptionEintrag()
	{
		// Starts every string empty, so later code can concatenate and compare these fields
		// without null checks.
		name = "";
		key = "";
		Kommentar = "";
		ipa = new HashMap<String, IPA>(1 + AdabaShared.region.length);
		// falls man nachher keine regionen zuorndet:
		ipa.put(null, null);
		int i = 0;
		if (null != AdabaShared.region) i = AdabaShared.region.length;
		while (i-- > 0)
		{
			// Each known region gets a slot with a null value, so loops over `ipa.keySet()` in
			// `merge`, `toString` and `setIPAfrom` reach every region even before a transcription
			// is set.
			ipa.put(AdabaShared.region[i][0], null);
		}
		flags = new ArrayList<Short>();
	}

	// setzt Schlüssel gleich
	// timstamp wird auf 0 gesetzt
	public TranscriptionEintrag(String key)
	{
		this();
		setKey(key);
		// `setKey` stamps the current time; resetting it to 0 marks a freshly built entry as never
		// changed.
		this.timestamp = 0;
	}

	public TranscriptionEintrag(TranscriptionEintrag t)
	{
		// Reuses the template's own key, so this acts as a copy constructor.
		this(t.key, t);
	}

	public TranscriptionEintrag(String key, TranscriptionEintrag t)
	{
		this(key);
		// die Vorlage kopiertn
		this.Kommentar = t.Kommentar;
		this.variant = t.variant;
		this.eTyp = t.eTyp;
		this.gTyp = t.gTyp;
		this.edited = t.edited;
		// New map but the same IPA objects, so changing an IPA in place affects both entries.
		this.ipa = new HashMap<String, IPA>(t.ipa);
		// TODO: maybe deep copy IPA
		this.wortVariant = t.wortVariant;
		this.name = new String(t.name);
		// The template's variant wins over one parsed from the passed key; e.g. name "Haus" with
		// variant 2 rebuilds the key as "Haus [2]".
		if (this.wortVariant > 0)
		{
			setKey(this.name + " [" + this.wortVariant + "]");
		}
		this.Kommentar = new String(t.Kommentar);
		this.flags.addAll(t.flags);
		this.timestamp = t.timestamp;
		this.have_files = t.have_files;
	}

	public TranscriptionEintrag(String key, String ipa)
	{
		this(key);
		IPA i = new IPA();
		i.setSAMPA(ipa);
		// A bare SAMPA string goes into the region-less default slot.
		this.ipa.put(null, i);
	}

	/**
	 * übernimmt fehlende Werte aus dem anderen Eintrag
	 */
	public boolean merge(TranscriptionEintrag o)
	{
		// Fields count as missing when they hold their sentinel: null or empty strings, false
		// booleans, 0 for the type codes, -1 for the variant and file state. Only regions already
		// in this map are filled, and flags become the union of both sets. Returns true and
		// touches the timestamp whenever `o` is non-null.
		if (null == o) return false;
		this.Kommentar = defaultMerge(this.Kommentar, o.Kommentar);
		this.variant = defaultMerge(this.variant, o.variant, false);
		this.eTyp = defaultMerge(this.eTyp, o.eTyp, 0);
		this.gTyp = defaultMerge(this.gTyp, o.gTyp, 0);
		this.edited = defaultMerge(this.edited, o.edited, false);
		this.wortVariant = defaultMerge(this.wortVariant, o.wortVariant, -1);
		this.name = defaultMerge(this.name, o.name);
		this.have_files = defaultMerge(this.have_files, o.have_files, -1);

		for (String r : this.ipa.keySet())
		{
			this.setIPA(r, defaultMerge(this.ipa.get(r), o.ipa.get(r)));
		}
		for (int i = 0; i < o.flags.size(); i++)
		{
			this.setFlag(o.flags.get(i).shortValue(), true);
		}
		this.touch();
		return true;
	}

	/** Zeitstempel */
	public void touch(long t)
	{
		this.timestamp = t;
	}

	public void touch()
	{
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		if (wortVariant > 0)
		{
			return new String(name + " [" + wortVariant + "]");
		}
		else
			return name;
	}

	public byte getVariant()
	{
		return wortVariant;
	}

	public void setVariant(byte v)
	{
		// no check (-1 is OK)
		wortVariant = v;
	}

	public void setVariantUnknown()
	{
		setVariant((byte) -1);
	}

	/** interner Gebrauch, Lautschrift nach der Region */
	@Deprecated
	protected String getIpa(String region)
	{
		// The font-fix setting is read once per call and passed to `toStringMS`.
		boolean fixMs = AdabaShared.fixMSFonts; // just a faster access
		IPA i = getIPA(region);
		if (null == i) return null;
		return i.toStringMS(fixMs);
	}

	public IPA getIPA(String region)
	{
		// Unknown regions fall back to the region-less transcription.
		if (!ipa.containsKey(region)) region = null;
		return ipa.get(region);
	}

	public IPA[] getIPAs()
	{
		// Values come in HashMap order, include the null-key entry, and may contain nulls.
		IPA[] i = new IPA[ipa.size()];
		int idx = 0;
		for (String r : ipa.keySet())
		{
			i[idx] = ipa.get(r);
			idx++;
		}
		return i;
	}

	/** öffentlicher Gebrauch, Liste aller Regionen */
	public String[] getRegions()
	{
		// Returns the region keys sorted, leaving out null and empty keys, or null when there are
		// none.
		ArrayList<String> rs = new ArrayList<String>();
		for (String r : this.ipa.keySet())
			if (r != null && !"".equals(r)) rs.add(r);
		if (rs == null || rs.size() < 1) return null;
		String[] rr = new String[rs.size()];
		for (int i = 0; i < rr.length; i++)
			rr[i] = rs.get(i);
		if (rr != null && rr.length > 0) Arrays.sort(rr);
		return rr;
	}

	/** Lautschrift ohne variante nach der Region */
	public String getPhonetic(String region)
	{
		// Returns only the text of the first "[[...]]" group, e.g. "x[[ab]]/[[cd]]" gives "ab";
		// without "[[" it starts at 0, and without a closing "]]" it runs to the end.
		String s = getIpa(region);
		if (s == null) return null;
		int fin, start = 0;
		// get the first phonetic representation
		start = s.indexOf("[[");
		if (start < 0) start = 0;
		else
			start += 2;
		fin = s.indexOf("]]", start);
		if (fin < 1) fin = s.length();
		s = s.substring(start, fin);
		return s;
	}

	/** erste vorhandene Lautschrift ohne variante */
	public String getPhonetic()
	{
		String t;
		// Search order: region-less first, then regions in `AdabaShared.region` order, then any
		// other map key; the first non-empty result wins.
		if ((t = getPhonetic(null)) == null || t.length() == 0)
			for (int i = 0; i < AdabaShared.region.length; i++)
			{
				if ((t = getPhonetic(AdabaShared.region[i][0])) != null && t.length() != 0) break;
			}
		if (t != null && t.length() != 0) return t;
		for (String s : this.ipa.keySet())
		{
			if (null == s) continue;
			t = getPhonetic(s);
			if (t != null && t.length() != 0) return t;
		}
		return null;
	}

	/** Sampa nach der Region */
	public String getSampa(String region)
	{
		// Same null-key fallback as `getIPA`.
		if (!ipa.containsKey(region)) region = null;
		IPA i = ipa.get(region);
		if (null == i) return null;
		return i.getSAMPA();
	}

	public String getSampa(String region, String vst, String ven)
	{
		if (!ipa.containsKey(region)) region = null;
		IPA i = ipa.get(region);
		if (null == i) return null;
		return i.getSAMPA(vst, ven);
	}

	/**
	 * fertig bearbeitet?
	 * 
	 * @return true|false
	 */
	public boolean isEdited()
	{
		return edited;
	}

	/**
	 * Varianz?
	 * 
	 * @return true|false
	 */
	public boolean isVariant()
	{
		return variant;
	}

	/**
	 * The int is cast to short before lookup, so values outside the short range match their
	 * truncated form.
	 */
	public boolean getFlag(int i)
	{
		if (flags == null) return false;
		return flags.contains(new Short((short) i));
	}

	public short[] getFlag()
	{
		short[] a;

		a = new short[0];
		if (this.flags != null)
		{
			a = new short[flags.size()];
			for (int i = 0; i < a.length; i++)
			{
				a[i] = flags.get(i).shortValue();
			}
		}
		return a;
	}

	public void setFlag(int i, boolean set)
	{
		// A set flag is added once; clearing removes every occurrence.
		if (this.flags == null) this.flags = new ArrayList<Short>();
		Short s = new Short((short) i);
		if (set)
		{
			if (!flags.contains(s))
			{
				flags.add(s);
			}
		}
		else
		{
			int p = -1;
			while ((p = flags.indexOf(s)) > -1)
			{
				flags.remove(p);
			}
		}

	}

	/** Jung/Alt */
	public int getEtyp()
	{
		return eTyp;
	}

	public boolean isEtyp(int t)
	{
		// 0 acts as a wildcard that matches any speaker type.
		return (t == 0 || t == eTyp);
	}

	public boolean isEtyp(int[] t)
	{
		// Here 0 has no wildcard meaning, and an empty array matches nothing.
		for (int i = 0; i < t.length; i++)
		{
			if (t[i] == eTyp) return true;
		}
		return false;
	}

	/** Geschlecht */
	public int getGtyp()
	{
		return gTyp;
	}

	public boolean isGtyp(int t)
	{
		// As with `isEtyp`, 0 matches any gender type.
		return (t == 0 || t == gTyp);
	}

	public boolean isGtyp(int[] t)
	{
		for (int i = 0; i < t.length; i++)
		{
			if (t[i] == gTyp) return true;
		}
		return false;
	}


	/** Anmerkungen */
	public String getKommentar()
	{
		return Kommentar;
	}

	/** Unterverzeichnis aus den ersten beiden Zeichen des Schlüssels */
	public String getPath()
	{
		// Builds a two-level directory from the dot-free key, e.g. "Haus" gives "H" + separator +
		// "Ha"; a one-character key is padded with a space so `charAt(1)` exists. The key must
		// keep at least one character after dots are removed.
		String ret = StringX.replace(key, ".", "").trim();
		if (ret.length() == 1) ret = new String(ret + ' ');
		return FileX.makePosixName(ret.charAt(0) + File.separator + ret.charAt(0) + ret.charAt(1));
	}

	/** Workerfunction for getFilename(), strips the wortVariant */
	protected static String strip_wort(String w)
	{
		if (w == null) return null;
		String ret;
		int l = w.length();
		// When the second-to-last character is a space, the last character is dropped; dots are
		// removed after the POSIX conversion.
		if (l > 2 && w.charAt(l - 2) == ' ')
		{
			ret = new String(w.substring(0, l - 1));
		}
		else
			ret = new String(w);
		return StringX.replace(FileX.makePosixName(ret), ".", "");
	}

	protected static File[] sortFiles(File[] orig, File first)
	{
		// Puts `first` at index 0 and leaves it out of the rest; a missing or null `first` returns
		// the input untouched, and an empty input yields just `first`.
		if (first == null || !first.exists()) return orig;
		if (orig == null || orig.length == 0) return new File[]
			{ first };
		boolean have_it = false;
		int oi = 0;
		while (oi < orig.length && !have_it)
		{
			if (first.compareTo(orig[oi++]) == 0) have_it = true;
		}
		File[] ret = null;
		if (!have_it)
			ret = new File[orig.length + 1];
		else
			ret = new File[orig.length];
		ret[0] = first;
		int ri = 1;
		for (oi = 0; oi < orig.length; oi++)
			if (first.compareTo(orig[oi]) != 0)
			{
				ret[ri++] = orig[oi];
			}
		return ret;
	}

	/** Filename ohne Variante */
	public String getFilename()
	{
		return strip_wort(name);
	}

	public String getFilename(int region, boolean female)
	{
		String variantPost;
		// Variant numbers are zero-padded to three digits, e.g. name "Haus" with variant 7 and
		// female gives "Haus_007__" + region key + "_W"; variants 0 and -1 add nothing.
		if (wortVariant >= 100)
			variantPost = "_" + wortVariant;
		else if (wortVariant >= 10)
			variantPost = "_0" + wortVariant;
		else if (wortVariant > 0)
			variantPost = "_00" + wortVariant;
		else
			variantPost = "";
		return getFilename() + variantPost + "__" + AdabaShared.region[region][0] + "_" + (female ? "W" : "M");
	}

	protected File[] listFiles(File loc, String pre, String post)
	{
		if (loc == null) return null;
		// `File.listFiles` returns null when `loc` is not a readable directory, so callers must
		// test for null as well as empty.
		File[] ret = loc.listFiles(new CustomFileFilter("", pre, post));
		if (ret != null && ret.length > 0) Arrays.sort(ret);
		return ret;
	}

	public File[] getFile(int region, boolean female, String ext)
	{

		File[] result;
		String fname = getFilename(region, female);
		String fpath = getPath();
		String del = fpath + File.separator + getFilename();
		// finds the first place where it can find a file to be loaded& stored
		if (ext != null) ext = "." + ext;
		// first: check in the data dir
		result = listFiles(new File(AdabaShared.getSoundsPath(), del), fname, ext);
		if (result != null && result.length > 0) return result;

		result = listFiles(new File(AdabaShared.getSoundsPath(), fpath), fname, ext);
		if (result != null && result.length > 0) return result;

		result = listFiles(AdabaShared.getSoundsPath(), fname, ext);
		if (result != null && result.length > 0) return result;

		// second: check in the db dir
		result = listFiles(new File(AdabaShared.getDBpath(), del), fname, ext);
		if (result != null && result.length > 0) return result;

		result = listFiles(new File(AdabaShared.getDBpath(), fpath), fname, ext);
		if (result != null && result.length > 0) return result;

		result = listFiles(AdabaShared.getDBpath(), fname, ext);
		if (result != null && result.length > 0) return result;

		// check in the fallbacks
		result = listFiles(new File(del), fname, ext);
		if (result != null && result.length > 0) return result;

		result = listFiles(new File(fpath), fname, ext);
		if (result != null && result.length > 0) return result;

		result = listFiles(new File("."), fname, ext);
		if (result != null && result.length > 0) return result;
		return null;
	}

	public boolean hasMedia()
	{
		// `have_files` caches the result: -1 forces a scan over every region and both genders that
		// stops at the first hit, then stores 1 or 0.
		if (this.have_files < 0)
		{
			this.have_files = 0;
			for (int region = 0; region < AdabaShared.region.length; region++)
				for (int female = 0; female < 2; female++)
					if (null != this.getFile(region, female == 0 ? false : true, null))
					{
						this.have_files = 1;
						return true;
					}
		}
		return (have_files > 0);
	}

	public void haveMedia(boolean h)
	{
		have_files = (byte) (h ? 1 : 0);
	}

	public boolean checkSoundFiles()
	{
		// Clears the cache so `hasMedia` scans the disk again.
		have_files = -1;
		return hasMedia();
	}

	@Deprecated
	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key.trim();
		// Variante vom Wort trennen
		int s, e;
		// Parses a trailing " [n]"; e.g. "Haus [2]" gives name "Haus" and variant 2. A bracket at
		// index 0, a missing "]" or a number that does not fit a byte leaves the variant at -1 and
		// the name as the whole key.
		s = this.key.lastIndexOf(" [");
		e = this.key.indexOf(']', s);
		setVariantUnknown();
		setName(this.key);
		if (s > 0 && e > s)
		{
			try
			{
				setVariant(Byte.parseByte(this.key.substring(s + 2, e).trim()));
				setName(this.key.substring(0, s).trim());
			}
			catch (Exception ex)
			{
			}
		}
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	// ---------------------------------
	// Persistence
	public void setSampa(String region, String s)
	{
		IPA i = new IPA();
		i.setSAMPA(s);
		ipa.put(region, i);
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setSampa(String region, String s, String vst, String ven)
	{
		IPA i = new IPA();
		i.setSAMPA(s, vst, ven);
		ipa.put(region, i);
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	/** Lautschrift ohne Region setzen */
	public void setSampa(String s)
	{
		setSampa(null, s);
	}

	public void setSampa(String s, String vst, String ven)
	{
		setSampa(null, s, vst, ven);
	}

	@Deprecated
	public void setIPA(String r, String s)
	{
		// The string goes through the IPA constructor rather than `setSAMPA`.
		ipa.put(r, new IPA(s));
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	@Deprecated
	public void setIPA(String s)
	{
		setIPA(null, s);
	}

	public void setIPA(String r, IPA i)
	{
		ipa.put(r, i);
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setIPA(IPA i)
	{
		setIPA(null, i);
	}

	public void setIPAfrom(String r)
	{
		IPA ip;
		// Copies one region's IPA, or the region-less one when the region is absent, into every
		// slot including the null key. All slots then share one object.
		if (ipa.containsKey(r))
		{
			ip = ipa.get(r);
		}
		else
		{
			ip = ipa.get(null);
		}
		for (String rr : ipa.keySet())
			ipa.put(rr, ip);
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setKommentar(String k)
	{
		this.Kommentar = k;
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setVarianz(boolean v)
	{
		this.variant = v;
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setEtyp(int t)
	{
		byte b = (byte) t;
		// The cast happens before the range check, e.g. 300 becomes 44 and is then tested against
		// `E_TYPEN.length`; out-of-range values become 0.
		if (b < 0 || b >= AdabaShared.E_TYPEN.length) b = 0;
		this.eTyp = b;
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setGtyp(int t)
	{
		byte b = (byte) t;
		// Same casting and clamping as `setEtyp`, checked against `G_TYPEN`.
		if (b < 0 || b >= AdabaShared.G_TYPEN.length) b = 0;
		this.gTyp = b;
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	public void setFertig(boolean b)
	{
		this.edited = b;
		this.timestamp = java.lang.System.currentTimeMillis();
	}

	// ================================ end of persistence

	// interne tools
	protected void fixMS2Unicode()
	{
		IPA i;
		for (String r : this.ipa.keySet())
		{
			i = this.ipa.get(r);
			if (i == null) continue;
			// Converts each IPA in place; the `put` stores the same object back under its key.
			i.fixMS2Unicode();
			this.ipa.put(r, i);
		}
	}

	// get all variants
	protected static String[] getIPAvariants(IPA uis)
	{
		if (uis == null) return null;
		String s = uis.toString();
		if (s == null || s.length() == 0) return null;
		int start, fin, op = 0;
		int vc = 0; // variance count
		// The first pass counts "[[" openings to size the array; the second extracts each group,
		// e.g. "[[a]]/[[b]]" gives {"a", "b"}. Text without "[[" gives an empty array, while null
		// or empty text gives null.
		while ((start = s.indexOf("[[", op)) >= 0)
		{
			vc++;
			fin = s.indexOf("]]", start);
			if (fin == -1) fin = s.length();
			op = fin;
		}
		String[] ret = new String[vc];
		// ---------------------------------- make variants
		start = 0;
		fin = 0;
		int oi = -1;
		while (++oi < ret.length)
		{
			start = s.indexOf("[[", fin);
			fin = s.indexOf("]]", start + 2);
			if (start < 0) break;
			if (fin < 0) fin = s.length();
			ret[oi] = s.substring(start + 2, fin);
		}
		return ret;
	}

	@Override
	public String toString()
	{
		String s;
		s = new String();
		s += key + (char) 9;
		// Writes the key, then for each region a "/"-joined list of variants followed by a tab, in
		// HashMap order, and ends with a newline. The region-less entry is skipped.
		for (String r : this.ipa.keySet())
		{
			if (null == r) continue;
			String[] uis = getIPAvariants(ipa.get(r));
			if (uis != null)
			{
				for (int oi = 0; oi < uis.length; oi++)
				{
					s += uis[oi];
					if (oi + 1 != uis.length) s += "/";
				}
				s += (char) 9;
			}
		}
		s += (char) 10;
		return s;
	}

	public void print()
	{
		Logger.println("key: " + key);
		Logger.println("laut: " + ipa.get(null) + " -- " + (ipa.get(null) == null ? null : ipa.get(null).getSAMPA()));
		for (String r : ipa.keySet())
		{
			if (null == r) continue;
			Logger.println("laut(" + r + "): " + ipa.get(r) + " -- " + (ipa.get(r) == null ? null : ipa.get(r).getSAMPA()));
		}
		Logger.println("variant: " + variant);
		Logger.println("Kommentar: " + Kommentar);
		Logger.println("edited: " + edited);
	}

	public boolean exportTXT(OutputStreamWriter out)
	{
		try
		{
			final int TAB = 9;
			Logger.println("file: " + getPath() + "/" + getFilename());
			// Tabs inside transcriptions become spaces so they cannot break the column layout.
			// Regions follow in `AdabaShared.region` order, empty ones are skipped, and no line
			// terminator is written.
			out.write(key + (char) TAB + (getIpa(null) == null ? "" : getIpa(null).replace((char) TAB,' ').trim()));
			if (this.ipa != null && AdabaShared.region != null)
			{
				int i = 0;
				while (i < AdabaShared.region.length)
				{
					String s = getIpa(AdabaShared.region[i][0]);
					if (null != s)
					{
						s = s.replace((char) TAB, ' ').trim();
						if (!"".equals(s)) out.write((char) TAB + s);
					}
					i++;
				}
			}
			out.flush();
			return true;
		}
		catch (IOException e)
		{
			// An I/O error is logged and reported as false, not thrown.
			Logger.println("exportTxt: " + e);
			return false;
		}
	}

	private static String defaultMerge(String mine, String other)
	{
		// Keeps its own value unless that value is null or empty and the other is non-empty.
		if (null == other) return mine;
		if (null == mine) return other;
		if (!"".equals(other) && "".equals(mine)) return other;
		return mine;
	}

	private static IPA defaultMerge(IPA mine, IPA other)
	{
		if (null == other) return mine;
		if (null == mine) return other;
		if (!other.equals("") && mine.equals("")) return other;
		return mine;
	}

	private static boolean defaultMerge(boolean mine, boolean other, boolean invalid)
	{
		// `invalid` is the sentinel meaning "not set"; only then is the other value taken.
		return (mine != invalid ? mine : other);
	}

	private static byte defaultMerge(byte mine, byte other, int invalid)
	{
		return (mine != (byte) invalid ? mine : other);
	}

	private static short defaultMerge(short mine, short other, int invalid)
	{
		return (mine != (short) invalid ? mine : other);
	}

	// EoF
}
