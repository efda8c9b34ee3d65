package at.iem.adaba.database.ATD;

import at.iem.adaba.AdabaMessages;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.EintragPattern;
import at.iem.adaba.database.Exporter;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.FileX;
import at.iem.tools.Logger;
import at.iem.tools.StringX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.tools.dbm.jdbm;

/** ADABA-transcription database as a jdbm-database
 * 
 * ADABA supports multiple database types.
 * This one is a IPA-Database based on the org.w3c jdbm package.
 *
 */
public class ATDataBase implements TranscriptionDataBase, Exporter {
	private jdbm db;
	private SearchOrthoDB odb = null;
	private SearchPhoneticDB pdb = null;
	private File file = null;
	private File odbFile = null, pdbFile = null;
	private boolean doBackup = true;
	int numEntries;
	private Timer timer = null;	
	private TimerTask backupTask = null;
	private boolean async = false;

	// cleared by stopSearch() to abort running searches
	private volatile boolean keep_searching = false;

	/**
	 * Constructor: load DB and search-indices from passed file-location.
	 * @param fs database file-location as string
	 * @throws Exception
	 */
	public ATDataBase(String fs, boolean backup) throws Exception {
		doBackup = backup;
		// A backupTime of zero or less turns timed backups off whatever the flag says. doBackup
		// also decides whether the search indices use the index files.
		if (AdabaShared.backupTime<=0) doBackup = false;
		Logger.println("ATdb: start loading");
		if (!load(fs))
			throw new Exception("ATD: failed to load database");
		Logger.println("ATdb: loaded");
	}

	/**
	 * Constructor: load DB and search-indices from passed file-location.
	 * @param f database file-location
	 * @throws Exception
	 */
	public ATDataBase(File f, boolean backup) throws Exception {
		doBackup = backup;
		if (AdabaShared.backupTime<=0) doBackup = false;
		if (!load(f))
			throw new Exception("ATD: failed to load database");
	}

	/**
	 * Constructor: load DB and search-indices from passed file-location.
	 * Defaults to timed-backups of the ATD.
	 * @param fs database file-location as string
	 * @throws Exception
	 */	
	public ATDataBase(String fs) throws Exception {
		this(fs, true);
	}

	/**
	 * Constructor: load DB and search-indices from passed file-location.
	 * Defaults to timed-backups of the ATD.
	 * @param f database file-location
	 * @throws Exception
	 */
	public ATDataBase(File f) throws Exception {
		this(f, true);
	}
	
	/**
	 * starts asynchronous import of several thousand entries.
	 * MUST match stopAsync().
	 */
	public void startAsync() {
		async = true;		
	}
	
	/**
	 * stops asynchronous import of entries.
	 * MUST match startAsync().
	 */
	public void stopAsync() {
		// Rebuilds only if startAsync() came first; otherwise nothing happens.
		if (true == async) buildSearchDB(true);  // build silently when async-import stopped!
		async = false;
	}

	/**
	 * private function: (re-)builds the search-databases for the ATDataBase.
	 * @param force if true search-db is rebuilt from scratch.
	 */
	private void buildSearchDB(boolean force) {
		readDBInfo();
		Logger.println("buildSearchDB");
		if (force) {
			if (!doBackup) {
				Logger.println("using prebuilt");
				odb = new SearchOrthoDB(odbFile, db);
				pdb = new SearchPhoneticDB(pdbFile, db);
			} else {
				Logger.println("with backups");
				odb = new SearchOrthoDB(db);
				pdb = new SearchPhoneticDB(db);
			}
		}
	}

	/**
	 * private function: (re-)builds the search-databases for the ATDataBase.
	 */
	private void buildSearchDB() {
		buildSearchDB(true);
	}	
	
	/**
	 * private function: store an entry under a given key. optionally an alternative entry
	 * is stored under the next free numbered variant of the key.
	 * @param key  the key as byte[] that should be used in jdbm
	 * @param entry  the entry to be stored under key as byte[]
	 * @param alternative  the entry to be stored under a numbered variant of the key as byte[]
	 * @param useVariants true, if the alternative should be stored under a numbered key.
	 * @return the stored alternative ATDEintrag, or null
	 */
	TranscriptionEintrag storeAlternative(byte[] key,byte[] entry,byte[] alternative, boolean useVariants) {
		String s = StringX.fromBytesUTF8(key);
		ATDEintrag e = null;
		try {
			if (useVariants) {
				int i = 1;
				byte[] ba = null;
				// strip a number trailing the key, numbered variants are searched from 1 on
				int num = -1;
				int p = s.lastIndexOf(' ');
				// p>0 keeps a key that only starts with a space whole; a tail that is not an
				// integer leaves the key unchanged.
				if (p>0) {
					try { num = Integer.parseInt(s.substring(p + 1)); } catch (Exception doh) { num = -1; };
					if (num!=-1) s = s.substring(0,p).trim();
				}
				
				// Finds the first free numbered key from 1 on. With "Haus 1" and "Haus 2" taken, a
				// key "Haus" or "Haus 7" puts the alternative under "Haus 3".
				while (null != (ba=db.lookup(StringX.getBytesUTF8(s+' '+i))))
					i++;
				db.store(StringX.getBytesUTF8(s+' '+i),alternative,1); // overwrite
				e = new ATDEintrag(s+' '+i,alternative);
			}
			// The entry always goes under the original key, after the alternative is placed. With
			// useVariants false nothing else is stored and null is returned.
			db.store(key,entry,1);
		} catch (Exception e1) {
			Logger.println("couldnt store entry (or alternatives) for "+s);
			e = null;
		}

		return e;
	}

	public TranscriptionEintrag replaceKey(TranscriptionEintrag entry, String newKey) {
		String oldKey = entry.getKey();
		TranscriptionEintrag e = new TranscriptionEintrag(newKey, entry);
		// The entry is inserted under the new key before the old one is deleted. If inserting
		// fails, the original entry is returned under its old key; if deleting fails, it is
		// returned and both keys exist.
		if (!this.insert(e))
			return entry;
		try {
			db.delete(StringX.getBytesUTF8(oldKey));
		} catch (Exception e2) {
			Logger.println("couldn't delete old key\n --> "+e2);
			return entry;
		}
		this.save();
		buildSearchDB();
		return e;
	}

	public String rename(String oldname, String newname) {
		Logger.println("renaming '"+oldname+"' to '"+newname+"'");
		ATDEintrag old = this.fetch(oldname);
		
		if (null == old) {
			Logger.println("refusing to rename nonexistant entry: "+oldname);
			return null;
		}
		if (oldname.equals(newname))
			return newname;
		
		// An entry already under newname is removed and replaced by the renamed one.
		if (null != this.fetch(newname))
			this.delete(newname);
		
		try {
			db.store(StringX.getBytesUTF8(newname),old.getBytes(),2);
			this.save();	
		} catch (Exception e) {
			Logger.println("error storing renamed entry...\n--> "+e);
			return null;			
		}
		
		// The old key is removed only after the new one is stored and saved; a store failure
		// returns null with the old entry intact.
		this.delete(oldname);
		return newname;
	}

	public TranscriptionEintrag merge(String key, TranscriptionEintrag merga) {
		TranscriptionEintrag old = this.fetch(key);
		TranscriptionEintrag newGuy = null;
		
		// For a new key, the returned entry is read back from the database, or null if insert
		// failed. For an existing key, the merged old entry is stored and returned, or null if its
		// merge or storing reports failure.
		if (null == old) {
			// new entry...
			if (this.insert(key,merga)) {
				byte[] ba = null;
				try {
					ba=db.lookup(StringX.getBytesUTF8(key));
				} catch (Exception e2) {
					Logger.println("merging failed for unknown key: '"+key+"'");
					return null;
				}
				if ((null != ba) && (ba.length>0))
					newGuy = new ATDEintrag(key,ba);
			}
			return newGuy;
		}
		
		if (old.merge(merga) && this.replace(old))
			return old;
		else
			return null;
		
	}

	public boolean delete(String key) {
		byte[] kk = StringX.getBytesUTF8(key);
		try {
			db.delete(kk);
			return true;
		} catch (Exception e) {
			Logger.println("error deleting entry...\n-->"+e);
			return false;
		}
	}
	
	public void delete(String[] kk) {
		if ((kk==null) || (kk.length==0)) return;
		
		// Single failures are logged by delete(String) and don't stop the loop.
		for (int i = 0 ; i<kk.length ; i++) {
			this.delete(kk[i]);
		}
	}	

	public boolean replace(TranscriptionEintrag e) {
		return replace(e.getKey(),e);
	}
	
	/**
	 * private function: store new entry to database under given key. overwrites existing entry.
	 * 
	 * @param key the key.
	 * @param e  the TranscriptionEintrag to be stored.
	 * 
	 * @return wether chagne was successful or not.
	 */
	private boolean replace(String key,TranscriptionEintrag e) {
		try {		
			ATDEintrag ae = new ATDEintrag(e);
			db.store(StringX.getBytesUTF8(key),ae.getBytes(),1);
			this.save();
			return true;
		} catch (Exception e2) {
			Logger.println("error replacing entry...\n-->"+e2);
			return false;
		}
	}

	/**
	 * Each insert or replace saves the whole database at once.
	 */
	public boolean insert(TranscriptionEintrag e) {
		return insert(e.getKey(),e);
	}

	/**
	 *  private function: store new entry to database under given key.
	 * 
	 * @param key the key.
	 * @param e  the TranscriptionEintrag to be stored.
	 * 
	 * @return wether chagne was successful or not.
	 */
	private boolean insert(String key,TranscriptionEintrag e) {
		try {		
			ATDEintrag ae = new ATDEintrag(e);
			db.store(StringX.getBytesUTF8(key),ae.getBytes(),2);
			this.save();
			return true;
		} catch (Exception e2) {
			Logger.println("error inserting entry...\n--> "+e2);
			return false;
		}
	}
	
	/**
	 * Every entry is stored under a numbered key "name [n]" with n of at least 1, never under the
	 * bare name. With variant 0 the first free of "Haus [1]", "Haus [2]", ... is taken. With
	 * variant 3, "Haus [3]" is tried first and, if taken, counting goes on from "Haus [4]".
	 * Returns the key used, or null if storing fails.
	 */
	public String add(TranscriptionEintrag e) {
		ATDEintrag ae = new ATDEintrag(e);
		String key = ae.getName();
		String s = key;
		byte ba = ae.getVariant();
		boolean alreadyused = true;
		if (ba>0) {
			s = key+" ["+ba+']';
			alreadyused = (null!=fetch(s));
			if (alreadyused) {
				s = key;
			}
		}
		
		while (alreadyused) {
			ba++;
			s = key+" ["+ba+']';
			alreadyused = (null!=fetch(s));
		}
		
		ae.setKey(s);
		ae.setVariant(ba);
		ae.setName(key);
		
		try {		
			db.store(StringX.getBytesUTF8(ae.getKey()),ae.getBytes(),2);
			this.save();
		} catch (Exception e2) {
			Logger.println("error inserting entry...\n--> "+e2);
			return null;
		}
		return ae.getKey();
	}

	/**
	 * private function: returns ATDEintrag for a given key.
	 * 
	 * @param key  key for requested ATDEintrag
	 * @return ATDEintrag for given key.
	 */
	private ATDEintrag fetch(String key) {
		try {
			ATDEintrag r = null;
			byte[] ba = db.lookup(StringX.getBytesUTF8(key));
			if ((ba!=null) && (ba.length>0))
				r = new ATDEintrag(key,ba);
			return r;
		} catch (Exception e) {
			Logger.println("error searching key: "+key);
			return null;
		}
	}
	
	/**
	 * odb and pdb exist only after a successful load, so this must not be called before one.
	 */
	public void stopSearch() {
		keep_searching = false;
		odb.stopSearch();
		pdb.stopSearch();
	}	

	/**
	 * Result slots line up with the keys, and a missing key leaves null in its slot. The whole
	 * result is null if stopSearch() intervened.
	 */
	public TranscriptionEintrag[] lookup(String[] key) {
		if (key==null) return null;
		keep_searching = true;
		TranscriptionEintrag[] result = new TranscriptionEintrag[key.length];
		int i = key.length;
		while ( --i >= 0) {
			result[i] = fetch(key[i]);
			if (!keep_searching) return null;
		}
		return result;
	}

	public TranscriptionEintrag[] lookup(String key) {
		String[] sa = new String[1];
		sa[0] = key;
		return lookup(sa);
	}	
	
	public String[] startsWith(String st){
		Logger.println("ATD:startsWith("+st+")...");
		keep_searching = true;
		String[] result = odb.startsWith(st);
			Logger.println("ATD:startsWith("+st+"): "+result);
		if ((result==null) || (result.length<1)) return null;
		Arrays.sort(result, Collator.getInstance());
		return result;
	}
	
	public String[] isExactly(String st){
		Logger.println("ATD:isExactly("+st+")...");
		keep_searching = true;
		String[] result = odb.findExactly(st);
		if ((result==null) || (result.length<1)) return null;
		Arrays.sort(result, Collator.getInstance());
		return result;
	}

	public String[] search(String st, boolean ipa, int gtyp, int etyp, boolean var) throws Exception{
		return search(st, ipa, gtyp, etyp, var, false, null);
	}

	public String[] search(String st, boolean ipa, int gtyp, int etyp, boolean var, boolean haveFiles, ArrayList<Short> systemFlags) throws Exception{
		keep_searching = true;
		String[] result = null;
		long start = System.currentTimeMillis(); 
		if (ipa) {
			result = pdb.findRegex(st);
		} else {
			result = odb.findRegex(st);
		}
		
		// No hits give null; a filtered search where nothing passes gives an empty array.
		if ((result == null) || (result.length==0)) return null;

		long end = System.currentTimeMillis();
		Logger.println("raw results: #"+ result.length+" took "+((end-start))+" [ms]");
			
		
		if (!keep_searching) return null;
		
		// With no filter the raw index hits are only sorted; otherwise each hit is read from the
		// database and checked.
		if ((gtyp==0) && (etyp==0) && (haveFiles==false) && (var==false) && systemFlags==null) {
			Arrays.sort(result, Collator.getInstance());
			return result;
		}
		
		Logger.println("argh: do some filtering...");
		ArrayList<String> al = new ArrayList<String>(result.length);
		for (int i=0;i<result.length;i++) {
			// Rechecked per hit so that stopSearch() from another thread ends the search with
			// null.
			if (!keep_searching) return null;
			ATDEintrag cat = null;
			// entries that can't be read are logged and skipped
			try {
				byte[] ba = db.lookup(StringX.getBytesUTF8(result[i]));
				cat = new ATDEintrag(result[i],ba);
			} catch (Exception e) {
				Logger.println("ATDatabase.search:: error checking entry( "+i+") "+result[i]+": "+e);
				cat = null;
			}
			
			if (cat == null) continue;
			// A hit listed twice by the index is kept once.
			if (al.contains(result[i])) continue;

			if (!keep_searching) return null;
			

			if (!cat.isEtyp(etyp)) continue;
			if (!cat.isGtyp(gtyp)) continue;
			
			if ((var==true) && (!cat.isVariant())) continue;			
			if ((haveFiles==true) && (!(cat.hasMedia()))) continue;
			
			
			if (systemFlags!=null) {
				boolean flag = true;
				for (Short flg : systemFlags) {
					if (!cat.getFlag(flg)) {
						flag = false;
						break;
					}
				}
				if (!flag) {
						continue;
				}
			}		
			
			al.add(result[i]);
		}
	
		String[] res2 = new String[al.size()];
		for (int i=0; i<res2.length;i++) { 
			String s =  al.get(i);
			if (s==null) Logger.println("found null-result: "+i);
			res2[i] = s; 
		}
		try {
			if (res2!=null) Arrays.sort(res2, Collator.getInstance());
		} catch (Exception e) {
			Logger.println("ATDsearch-sort-exception: "+e);
		}
		return res2;
	
	}

	/**
	 * A criterion counts only when its match type is not PATTERN_IGNORE, and flags only when it is
	 * PATTERN_EQ. The key takes precedence over IPA; with neither set, null is returned.
	 */
	public String[] search(EintragPattern p) throws Exception {
		byte etyp = 0;
		byte gtyp = 0;
		boolean var = false;
		boolean haveFile = false;
		ArrayList<Short> systemFlags = null;
		
		if (p.getMatchEType()!=EintragPattern.PATTERN_IGNORE) {
			etyp = p.getEType();
		}		
		
		if (p.getMatchGType()!=EintragPattern.PATTERN_IGNORE)
			gtyp = p.getGType();
		if (p.getMatchVariant()!=EintragPattern.PATTERN_IGNORE)
			var = p.getVariant();
		if (p.getMatchFiles()!=EintragPattern.PATTERN_IGNORE) {
			haveFile = (p.getFiles());
		}
		
		if (p.getMatchFlags()==EintragPattern.PATTERN_EQ) {
			systemFlags = p.getFlags();
		}		
		
		String[] r = null;
		
		if (p.getMatchKey()!=EintragPattern.PATTERN_IGNORE) {
			r=search(p.getKey(),false, gtyp, etyp, var, haveFile,systemFlags);
		} else if (p.getMatchIPA()!=EintragPattern.PATTERN_IGNORE) {
			r=search(p.getIPA().toString(),true, gtyp, etyp, var, haveFile,systemFlags);
		}
		
		return r;
	
	}

	
	/**
	 * public function: returns number of entries in the database.
	 * @return number of entries in the database
	 */
	public int getNumEntries() {
		int numEntries = 0;
		try {
			Enumeration en = db.keys();
			boolean more   = en.hasMoreElements();
			while (more) {
				en.nextElement();
				numEntries++;
				more = en.hasMoreElements();
			}
			return numEntries;
		} catch (Exception e) {
			Logger.println("an error occured!\n"+e);
			return -1;
		}
	}


	/**
	 * public function: returns Array of Strings with all entries in the database.
	 * @return String[] with all entries in the database. if empty database or reading error, String-Array is empty.
	 */
	public String[] getAllEntries() {
		// A first pass counts keys to size the array. The i<numEntries guard keeps keys added
		// between the passes from overrunning it.
		String[] list = null;
		int numEntries = 0;
		try {
			Enumeration en = db.keys();
			boolean more   = en.hasMoreElements();
			while (more) {
				byte[] key=(byte[]) en.nextElement();
				if ( (key!=null) && (key.length>=1) ) 
					numEntries++;
				more = en.hasMoreElements();
			}
		} catch (Exception e) {
			Logger.println("an error occured!\n"+e);
		}

		try {
			list = new String[numEntries];
			int i = 0;
			Enumeration en = db.keys();
			boolean more   = en.hasMoreElements();
			while (more) {
				byte[] key=(byte[]) en.nextElement();
				if ( (key!=null) && (key.length>=1) ) {
					if ( i<numEntries ) {
						list[i] = StringX.fromBytesUTF8(key);
					}
					i++;
				}
				more = en.hasMoreElements();
			}
		} catch (Exception e) {
			Logger.println("an error occured!\n"+e);
		}     
		if ( (list != null) && (list.length >0) ) Arrays.sort(list, Collator.getInstance());
		return list;
	}

	/**
	 * public function: is the current ATDataBase valid?
	 * @return true, if DB, ODB, PDB and Filepointer are not null.
	 */
	public boolean isValid() {
		boolean ok = (file!=null) && (db!=null) 
					&& (odb!=null) && (pdb!=null);
		return ok;
	}

	/**
	 * public function: returns name of ATDataBase as filename.
	 * @return filename of ATDataBase as string; else, returns an empty string
	 */	
	public String getName() {
		return ( file!=null ) ? file.toString() : "";
	}

	/**
	 * public function: returns a URI with the location of the database.
	 * @return a URI with the location of the database.
	 */	
	public URI getURI() {
		// A path that is not valid URI syntax, such as one containing spaces, yields null.
		URI uri = null;
		if ( file!=null ) {
			try { uri = new URI(file.toString());
			} catch (Exception e){ uri = null ; }
		}
		return uri;
	}

	/**
	 * public function: load associated DB and search-indices from passed file-location.
	 * @param f   File-location as "File"-object
	 * @return true (if successful) or false otherwise;
	 */
	public boolean load(File f) {

		file = null;

		try {
			Logger.println("find database");
			db = new jdbm(FileX.fallbackToTempSystemResource(f));
			Logger.println("found database");
			String filename = f.toString();
			// Only a trailing ".atd" is cut: "words.atd" gives "words_ortho.jdb" and
			// "words_phonetic.jdb", while "words.db" gives "words.db_ortho.jdb".
			filename = filename.replaceAll("\\.atd$","");
			Logger.println("filename="+filename);
			odbFile = new File(filename+"_ortho.jdb");
			pdbFile = new File(filename+"_phonetic.jdb");
			buildSearchDB();
			// file is set last, so it stays null if opening or indexing failed. That null also
			// goes to AdabaShared.setDB and makes isValid() false.
			file = f;
		} catch (Exception e) {
			Logger.println(e);
		}

		AdabaShared.setDB(file);

		if (file == null) return false;

		scheduleBackups();
		return true;
	}

	/**
	 * private function: schedules the timed backups of a loaded database, unless doBackup is off.
	 * The period is backupTime seconds: 300 gives a first backup after 300000 ms and one every
	 * 300000 ms after.
	 */
	private void scheduleBackups() {
		if (doBackup) {
			if (timer == null) timer = new Timer();
			// a new load replaces the task scheduled by the one before
			if (backupTask != null) backupTask.cancel();
			backupTask = new TDBbak(this);
			timer.schedule(backupTask,AdabaShared.backupTime*1000,AdabaShared.backupTime*1000);
		}
	}

	/**
	 * public function: load associated DB and search-indices from passed file-location.
	 * @param fs   File-location as string
	 * @return true (if successful) or false otherwise;
	 */
	public boolean load(String fs) {

		file = null;
		try {
			Logger.println("open jdbm");
			db = new jdbm(fs);
			Logger.println("opened jdbm");
			String filename = fs;
			filename = filename.replaceAll("\\.atd$","");

			Logger.println("filename="+filename);

			odbFile = new File(filename+"_ortho.jdb");
			pdbFile = new File(filename+"_phonetic.jdb");
			Logger.println("now building search-dbs");
			buildSearchDB();
			Logger.println("search-dbs done");
			file = new File(fs);

		} catch (Exception e) {
			Logger.println(e);
		}

		AdabaShared.setDB(file);

		if (file == null) return false;

		scheduleBackups();
		return true;
	}

	/**
	 * public function: commit changes in current database by forcing rewrite of info and db.
	 */
	public void save() {
		try {
			db.forceWriting(true);
			// The info record is rewritten before db.save(), so each saved file carries a current
			// one.
			writeDBInfo();
			db.save();
		} catch (Exception e) {
			Logger.println(e);
		}
	}

	/**
	 * public function: save current DB as new file.
	 * @param f Location & filename of the new database as "File"-object.
	 */
	public void saveas(File f){
		try {
			jdbm n = new jdbm(f);
			if (!copyToJDBM(n)) return;
			n.save();
			// Only after a successful copy and save does this object switch to the new file; on
			// failure the current database stays in use.
			db = n;
			file = f;
			AdabaShared.setDB(f);
		} catch (Exception e) {
			Logger.println("couldn't create new database...\n--> "+e);
			AdabaMessages.showMessage(StringX.replace(AdabaShared.getLabel("ErrorSaveAs"),"%s",f.getName()));
		}
	}
	
	/**
	 * private function: copy the entire current database to a new database.
	 * @param n the new database.
	 * @return whether every entry was copied.
	 */
	private boolean copyToJDBM(jdbm n){

		if (null == n)
			return false;
		boolean copied = true;

		// Writing is deferred during the bulk copy and switched back on afterwards, also when
		// copying stopped partway.
		n.forceWriting(false);

		try {
			Enumeration en = db.keys();
			// The info record is refreshed in the source first, so the copy gets the current one.
			writeDBInfo();
			boolean more   = en.hasMoreElements();
			while (more) {
				byte[] key=(byte[]) en.nextElement();
				if ( (key!=null) && (key.length>0) ) {
					byte[] lk = db.lookup(key);
					if ((lk!=null)) {
						n.store(key,lk,1);
					}
				}
				more = en.hasMoreElements();
			}
		} catch (Exception e) {
			Logger.println("couldn't copy old DB to new DB...\n--> "+e);
			AdabaMessages.showMessage(StringX.replace(AdabaShared.getLabel("ErrorCopyDB"),"%s",getName()));
			copied = false;
		}

		n.forceWriting(true);
		return copied;

	}
	
	/**
	 * build a backup of the database at the periodical time-interval
	 * and copy it to ".bak.#" (rotating 8 levels of backups)
	 */
	public void backup() {
		if (!doBackup) {
			Logger.println("skipping backup!");		
			return;
		}
		File bak = new File(file.getAbsolutePath()+".bak."+backupnum);
		Logger.println("doing backup: "+bak.getName());
		
		// save current db and build copy from saved data
		save();
		if (!FileX.copy(file,bak)) {
			Logger.println("couldn't backup ...\n--> ");
			// Answering no turns doBackup off, so later timer runs return at once without saving.
			doBackup=AdabaMessages.showYesNoMessage(AdabaShared.getLabel("TitleErrorBackup"), StringX.replace(AdabaShared.getLabel("ErrorBackup"),"%d",""+backupnum));
			if (!doBackup) AdabaMessages.showMessage(AdabaShared.getLabel("MessageBackupOff"));
		}
		// The slot advances even when copying failed; after .bak.7 the next backup overwrites
		// .bak.0.
		backupnum++;
		backupnum%=8;
	}

	int backupnum = 0;
	
	/**
	 * public function: returns the database as text-only String.
	 * @return the database as text-only String.
	 */
	public String toText(){
		String[] entries = getAllEntries();
		int i = -1;
		String txt = "";
		while ( ( ++i ) < entries.length ){
			try {
				ATDEintrag e2 = new ATDEintrag(entries[i],db.lookup(StringX.getBytesUTF8(entries[i])));
				txt += e2.toString();
			} catch (Exception e) {
				Logger.println("an error occured when converting to text at position "+i);
				Logger.println(e);
			}
		}
		return txt;
	}

	private void readDBInfo() {
		try {
			byte[] bKey = db.lookup(TranscriptionDBInfo.getKey());
			if (bKey == null) {
				Logger.println("couldn't find DB-Info");
			} else {
				// constructed for its side effect, the object itself is not kept
				new TranscriptionDBInfo(bKey);
			}
		} catch (Exception e) {
			Logger.println("error reading db-info\n --> "+e);
		}
	}

	private void writeDBInfo() {
		try { 
			TranscriptionDBInfo info = new TranscriptionDBInfo();
			db.store(TranscriptionDBInfo.getKey(),info.getBytes(),1);
		} catch (Exception e) {
			Logger.println("error writing db-info\n --> "+e);
		}	
	}
	
	public void exportATD(File f) {
		exportATD(f, getAllEntries());
	}
	
	public void exportATD(File f, String[] entries) {
		if ((entries==null) || (entries.length==0)) return;
		
		try {
			jdbm n = new jdbm(f);
			try {
				byte[] bt,lk;
				for (int i=0;i<entries.length;i++) {
					bt = StringX.getBytesUTF8(entries[i]);
					if ( (null != bt) && (bt.length>=1) ) {
						lk = db.lookup(bt);	
						if (lk!=null) {
							String key = StringX.fromBytesUTF8(bt);
							if ("".equals(key)) continue;
							ATDEintrag e2 = new ATDEintrag(key,lk);
							//// check for old key
							if (e2.getBinaryVersion()==0) key = new String(bt);
							e2 = new ATDEintrag(key,e2);
							e2.checkSoundFiles();
							n.store(StringX.getBytesUTF8(e2.getKey()),e2.getBytes(),2);
						}
					}
				}
			} catch (Exception e) {
				Logger.println("exportATD:  "+e);
			}
			// Runs even if the loop stopped partway, so a partial export is still written.
			n.save();	
		} catch (Exception e) {
			Logger.println("exportATD:: "+e);
		}
	}
	
	public void exportSAMPA(File f,String region) {
		exportSAMPA(f, getAllEntries(),region);
	}	
	
	public void exportSAMPA(File f,String[] entries, String region) {
		try {
			Logger.println("exporting database as SAMPA");
			if ((entries==null) || (entries.length==0)) return;
			FileOutputStream out = new FileOutputStream(f);
			// The writer uses the platform default charset; region selects the transcription
			// from getSampa. Lines are "entry;sampa" with the platform line separator, and entries
			// without SAMPA are left out.
			OutputStreamWriter osw = new OutputStreamWriter(out);
			String separator   = System.getProperty("line.separator");
			String separator2  = ";";
			String word;
			try {
				byte[] bt,lk;
				for (int i=0;i<entries.length;i++) {
					bt = StringX.getBytesUTF8(entries[i]);
					if ( (null != bt) && (bt.length>=1) ) {
						lk = db.lookup(bt);	
						if (lk!=null) {
							String key = StringX.fromBytesUTF8(bt);
							if ("".equals(key)) continue;
							ATDEintrag e2 = new ATDEintrag(key,lk);
							word = e2.getSampa(region);
							if ( (word!=null) && (word.length()>0) ) {
								osw.write(entries[i]+separator2+word+separator);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.println("exportSAMPA:  "+e);
			}
			osw.close();
		} catch (Exception e) {
			Logger.println("exportSAMPA:: "+e);
		}
	}
	
	/**
	 * Splits at the first ';', so "Haus;haUs" gives {"Haus","haUs"} and any later ';' stays in the
	 * second part. A line without ';' throws, which ends the loop in importSAMPAfile and skips its
	 * save().
	 */
	private String[] line2wort_sampa(String line){
		String ipa = null;
		String[] wort = new String[2];
		int sep  = line.indexOf(';');
		String entry = line.substring(0,sep);
		ipa   = line.substring(sep+1);
		wort[0] = entry.trim();
		wort[1] = ipa.trim();
		return wort;
	}

	private void importSAMPAfile(File f, String region){
		int charInt,charInt2;
		char separator = ';';
		char separator2 = '\t';
		Logger.println("trying to import SAMPA-file '"+f.getName()+"'");
		FileReader fr;
		String s,s2;
		int cur_entry = 0;
		try {
			// FileReader decodes with the platform default charset, whereas importTXT reads UTF-8.
			fr  = new FileReader(f);
			s=""; s2="";
		} catch (Exception e) {
			Logger.println("file not found...");
			return;
		}
		try {
			// Reading stops at end of file and also at a NUL character, since read() must be above
			// 0. Control characters other than tab are skipped before each line; a line then runs
			// until the next control character other than tab, so a newline ends it.
			while ((charInt=fr.read()) > 0) {
				while (((charInt!=separator)&&(charInt!=separator2)&&(charInt<32))&&(charInt>=0)) // skip control characters...
					charInt=fr.read();
				if (charInt<0) break;
				StringBuffer sb = new StringBuffer();
				sb.append((char)charInt);
				while ((((charInt2=fr.read())==separator)||(charInt2==separator2)||(charInt2>=32))) { // read entry
					sb.append((char)charInt2);
				}
				s = new String(sb);     
				String[] word = line2wort_sampa(s);
				// rebuildDB false reduces the per-entry buildSearchDB call to rereading the info
				// record; indices are rebuilt once at the end.
				if (true==addSAMPAentry(word[0],word[1],region,false)) {
					cur_entry++;
					s2 = s2+word[0]+'\n';
				}
			}
			save();
		} catch (Exception e) {
			Logger.println("an error occured while reading...\n--> "+e);
		}
		try { fr.close(); } catch (Exception e) {}
		String message1 = StringX.replace(AdabaShared.getLabel("MessageImportedSampa"),"%d",cur_entry+"");
		if (null != region)
			message1 = StringX.replace(message1,"%s",region);
		else 
			message1 = StringX.replace(message1,"%s","---");
		AdabaMessages.showMessageDetails(message1, s2);				
		buildSearchDB();
	}
	
	public void importSAMPA(File f,String region) {
		importSAMPAfile(f, region);
	}

	public void importSAMPA(String f,String region) {
		importSAMPA(new File(f),region);
	}
	
	public void importSAMPA(File f) {
		importSAMPA(f,null);
	}
	
	public void importSAMPA(String f) {
		importSAMPA(new File(f),null);
	}	
	
	public void importTXT(File f) {
		int charInt,charInt2;
		char separator = ';';
		char separator2 = '\t';
		FileInputStream fi;
		Logger.println("trying to import TXT-file '"+f.getName()+"'");
		String s,s2;
		int cur_entry = 0;
		s=""; s2="";
		try {
			  /* Read contents of file */
			  String encoding="UTF-8";
			  
			  fi = new FileInputStream(f);
			  InputStreamReader fr = new InputStreamReader(fi, encoding);
			try {
				while ((charInt=fr.read()) > 0) {
					while (((charInt!=separator)&&(charInt!=separator2)&&(charInt<32))&&(charInt>=0)) // skip control characters...
						charInt=fr.read();
					if (charInt<0) break;
					StringBuffer sb = new StringBuffer();
					sb.append((char)charInt);
					while ((((charInt2=fr.read())==separator)||(charInt2==separator2)||(charInt2>=32))) { // read entry
						sb.append((char)charInt2);
					}
					s = new String(sb);     
					// String.split drops trailing empty columns. A line without a tab gives one
					// item, which addTXTentry rejects, so it is not counted.
					String[] word = s.split("\t");
					if (true==addTXTentry(word,false)) {
						cur_entry++;
						s2 = s2+word[0]+'\n';
					}
				}
				save();
			} catch (Exception e) {
				Logger.println("an error occured while reading...\n--> "+e);
			}
			fr.close();
		} catch (Exception e) {
			Logger.println("error reading file...\n--> "+e);
		}
		String message1 = StringX.replace(AdabaShared.getLabel("MessageImportedTXT"),"%d",cur_entry+"");
		AdabaMessages.showMessageDetails(message1, s2);				
		buildSearchDB();
	}
	
	public void importTXT(String f) {
		importTXT(new File(f));
	}

	public boolean addSAMPAentry(String word,String sampa, String region, boolean rebuildDB){
		ATDEintrag e2;
		boolean success = true;
		byte[] bt = StringX.getBytesUTF8(word);
		e2 = new ATDEintrag(word);
		// Wraps the transcription in double brackets once: "haUs" and "[[haUs]]" both become
		// "[[haUs]]".
		String sampa2 = StringX.replace(StringX.replace("[["+sampa+"]]","[[[[","[["),"]]]]","]]");
		e2.setSampa(region,sampa2);
		try {
			byte[] lk=db.lookup(bt);
			if (lk == null) {
				db.store(bt,e2.getBytes(),2); // add
			}
			else {
			e2 = new ATDEintrag(word,lk);
				e2.setSampa(region,sampa2);
				db.store(bt,e2.getBytes(),1); // replace
			}

		} catch (Exception e) {
			Logger.println("error adding entry...'"+word+"'");
			Logger.println(e);
			success = false;
		}
		// With rebuildDB false only the info record is reread; the search indices stay as they
		// were until a forced rebuild.
		buildSearchDB(rebuildDB);  // skip rebuild if entering many values
		return success;
	}

	public void addSAMPAentry(String word,String sampa, boolean rebuildDB){
		addSAMPAentry(word, sampa, null, rebuildDB);
	}
	
	public void addSAMPAentry(String word,String sampa){
		addSAMPAentry(word, sampa, true);
	}

	public boolean addTXTentry(String[] items, boolean rebuildDB) {
		ATDEintrag e2;
		boolean success = true;
		if ( (null == items) || (items.length<2) ) return false;
		String word = items[0];
		byte[] bt = StringX.getBytesUTF8(word);
		
		// items[0] is the word, items[1] the default IPA, and items[2..] the IPA per
		// AdabaShared.region in order. Columns beyond the region count are ignored: 5 items with 2
		// regions use items[2] and items[3] only. Empty cells leave the stored value untouched.
		int m = items.length-2;
		if (m>AdabaShared.region.length)
			m = AdabaShared.region.length;
		
		try {
			byte[] lk=db.lookup(bt);
			if (lk == null) {
				e2 = new ATDEintrag(word);
				int i;
				if ( (null != items[1]) && (items[1].length()>0) )
					e2.setIPA(null,items[1]);
				for (i=0;i<m;i++) {
					if ( (null != items[i+2]) && (items[i+2].length()>0) )
						e2.setIPA(AdabaShared.region[i][0],items[i+2]);
				}
				db.store(bt,e2.getBytes(),2); // add
			} else {
				e2 = new ATDEintrag(word,lk);
				int i;
				if ( (null != items[1]) && (items[1].length()>0) )
					e2.setIPA(null,items[1]);
				for (i=0;i<m;i++) {
					if ( (null != items[i+2]) && (items[i+2].length()>0) )
						e2.setIPA(AdabaShared.region[i][0],items[i+2]);
				}
				db.store(bt,e2.getBytes(),1); // replace
			}

		} catch (Exception e) {
			Logger.println("error adding entry...'"+word+"'");
			Logger.println(e);
			success = false;
		}
		buildSearchDB(rebuildDB);  // skip rebuild if entering many values
		return success;
	}
	
	public void addTXTentry(String[] items) {
		addTXTentry(items, true);
	}	

	public String[] importATD(File f, boolean edited_only, int how, boolean useVariants) {
		File[] fa = new File[1];
		fa[0] = f;
		return importATD(fa,edited_only, how, useVariants);
	}	
	
	public String[] importATD(File[] f, boolean edited_only, int how, boolean useVariants) {
		TranscriptionDBInfo dbInfo = null;

		
		final boolean all   = !edited_only;
		ArrayList<String> overwritten = new ArrayList<String>();
		
		if (f==null) return null;
		if (f.length==0) return null;

		// A file that fails to open or read is logged, and the remaining files are still imported;
		// entries stored before the failure stay.
		for (int i=0;i<f.length;i++) {
			try {
				jdbm n = new jdbm(f[i]);
				
				try {
					byte[] bKey = n.lookup(TranscriptionDBInfo.getKey());
					if (bKey != null) {
						dbInfo = new TranscriptionDBInfo(bKey);
						if (dbInfo != null) AdabaShared.addEntryFlags(dbInfo.getEntryFlags());
					}
				} catch (Exception doh) {};

				
				Enumeration en = n.keys();
				String dbname = new String(TranscriptionDBInfo.getKey(),"UTF-8");
				while (en.hasMoreElements()) {
					byte[] nkey=(byte[]) en.nextElement();
					Logger.println("importing: "+(new String(nkey)));					
					String skey = StringX.fromBytesUTF8(nkey);
					byte[] nk;
					ATDEintrag ce;

					// The source file's info record is not imported as an entry.
					if (dbname.equals(skey)) {
						Logger.println("skipping imported db definition");
						continue;
					}
					nk=n.lookup(nkey);
					if (nk==null) continue;
					ce = new ATDEintrag(skey,nk,dbInfo); 
					if ( (all) || (ce.isEdited()) ) {
						// For binary version 0 the key is re-decoded from the raw key bytes with
						// the platform default charset, as in exportATD.
						if (ce.getBinaryVersion()==0)
							ce.setKey(new String(nkey));
						byte[] key = StringX.getBytesUTF8(ce.getKey());
						byte[] entry = ce.getBytes();

						byte[] lk = db.lookup(key); // lookup in current database
						
						if (lk==null) {
							db.store(key,entry,2); // add
						}
						else if (Arrays.equals(entry,lk)) {
							// nothing changed
						}
						else {
							overwritten.add(skey);
							// Only keys whose stored bytes differ reach here and are listed as
							// overwritten. With useVariants false, storeAlternative keeps just the
							// winner under the key and the other entry is dropped.
							switch ( how ) {
							case 1:
								// new entry under the key, old one as alternative
								storeAlternative(key,entry,lk, useVariants);
								break;
							case 2:
								// newer entry under the key, the other one as alternative
								ATDEintrag curEntry = new ATDEintrag(skey,lk);
								// Equal timestamps keep the current entry under the key.
								if (ce.getTimestamp()>curEntry.getTimestamp()) {
									storeAlternative(key,entry,lk, useVariants);
								} else {
									storeAlternative(key,lk,entry, useVariants);
								};
								break;
							default:
								// old entry stays under the key, new one as alternative
								storeAlternative(key,lk,entry, useVariants);
								break;
							}
						}

					}
				}

			} catch (Exception e) {
				Logger.println("couldn't open new database...\n--> "+e);
			}
		}
		buildSearchDB();
		
		// null means no conflicts, and is also returned for a null or empty file list.
		if (overwritten.size()==0) return null;
		
		String[] rValue = new String[overwritten.size()];
		for (int i=0;i<rValue.length;i++) rValue[i] = overwritten.get(i); 
		return rValue;
		
	}	
	
	public boolean exportFrom(TranscriptionDataBase exportDB) throws Exception {
		String[] s = exportDB.getAllEntries();
		return exportFrom(exportDB,s);
	}
	
	public boolean exportFrom(TranscriptionDataBase exportDB, String[] entries) throws Exception {
		boolean success = true;
		
		if (null==exportDB) return false;
		if ((null==entries) || (entries.length<1)) return false;
		
		Logger.println("ATD::exportFrom #entries="+entries.length);
		
		try {
			int i = 0;
			while (i<entries.length) {
				Logger.println("ATD::exportFrom key="+entries[i]);
				TranscriptionEintrag[] foreignEntries = exportDB.lookup(entries[i]); 
				if (foreignEntries!=null) {
					for (int j=0;j<foreignEntries.length;j++) {
						// Each foreign entry replaces the local one under its key, with its own
						// save. A failure is recorded and the remaining keys continue.
						if (! replace(foreignEntries[j])) success = false;
					}
				}
				i++;
			}
		} catch (Exception ex){
			Logger.println("ATD::exportFrom failed...\n--> "+ex);
			success = false;
		}
		
		buildSearchDB();
			
		return success;
	}

	private class TDBbak extends TimerTask {
		private ATDataBase TDB = null;
		public TDBbak(ATDataBase t) {
			super();
			TDB = t;
		}
		@Override
		public void run() {
			if (null != TDB) TDB.backup();
		}
	}	
	
}
