/*
 * Keeps a search index that maps each search word to the entry keys it occurs in, and answers
 * exact, prefix, suffix, infix and regular-expression queries against it. A subclass fills
 * searchwords and keyhash in buildDB, and each word in searchwords is expected as a key in
 * keyhash. Every list query first collects the matching words, then key2entry_fast merges their
 * entry lists through keyhash into one array without duplicates. The file-based constructor loads
 * a saved index from a jdbm file, and falls back to buildDB and saves the result when loading
 * fails or a rebuild is asked for.
 */
package at.iem.adaba.database.ATD;

import at.iem.tools.FileX;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.linguistic.IPA;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.tools.dbm.jdbm;

public abstract class SearchDataBase
{
	protected String searchwords[];
	/**
	 * Maps each search word to the keys of the entries it belongs to; on file these keys are
	 * joined by newlines.
	 */
	protected HashMap<String , String[]>keyhash;

	/**
	 * Volatile so that a stopSearch call from another thread is seen by the search loops, which
	 * return null once it is false.
	 */
	private volatile boolean keep_searching;

	public SearchDataBase()
	{

	}

	/**
	 * Builds the index straight from the entry database through the subclass's buildDB and times
	 * it; nothing is read from or written to disk.
	 */
	public SearchDataBase(jdbm db)
	{
		Logger.println("trying to build searchtree");
		long t1 = System.currentTimeMillis();
		buildDB(db);
		long t2 = System.currentTimeMillis();
		Logger.println("SearchDB: "+(t2-t1)+" ms needed to build searchtree");
	}

	public SearchDataBase(File f, jdbm db)
	{
		this(f,db,false);
	}


	/**
	 * When rebuild is false, the file is first passed to FileX.fallbackToTempSystemResource, and
	 * the file it returns is the one read and later written.
	 */
	@SuppressWarnings("unchecked")
	public SearchDataBase(File f, jdbm db, boolean rebuild)
	{
		String tag="SearchDataBase: ";
		Logger.println(tag+"rebuild="+rebuild);
		if(!rebuild)
			f=FileX.fallbackToTempSystemResource(f);

		if(f.exists() && f.canRead())
		{
			try
			{
				Logger.println(tag+"rebuild="+rebuild);
				jdbm dbs=new jdbm(f);
				keyhash=new HashMap();
				ArrayList v=new ArrayList();
				// Each record becomes one search word, and its value is split on newlines into the
				// entry-key list, the inverse of how the rebuild branch stores it. Words keep the
				// order in which the jdbm enumeration returns them.
				for(Enumeration k=dbs.keys();k.hasMoreElements();)
				{
					byte[]ab=(byte[])k.nextElement();
					if(ab==null)continue;
					byte[]value=dbs.lookup(ab);
					String key=StringX.fromBytesUTF8(ab);
					String val=StringX.fromBytesUTF8(value);
					v.add(key);
					keyhash.put(key, val.split("\n"));
				}
				Logger.println(tag+"reading done, now sorting keys");
				searchwords=new String[v.size()];
				for(int i=0;i<searchwords.length;i++)searchwords[i]=(String)v.get(i);
				Logger.println(tag+"sorting done");
			}
			catch(Exception e)
			{
				// A failure while reading switches to a rebuild, so the index is then built again
				// from the entry database.
				Logger.println("searchdb-exceoption: "+e);
				rebuild=true;
			}
		}
		else rebuild=true;


		if(rebuild)
		{
			// Rebuilds from db, then stores every indexed word in f with its entry keys joined by
			// newlines; write errors are only logged, and the in-memory index stays usable.
			buildDB(db);
			try
			{
				jdbm dbm = new jdbm(f);
				String k;
				for(int i=0;i<searchwords.length;i++)
				{
					k=searchwords[i];
					if(keyhash.containsKey(k))
					{
						String[]s=keyhash.get(k);
						dbm.store(StringX.getBytesUTF8(k), StringX.getBytesUTF8(StringX.merge(s,"\n")),1);
					}
				}
				dbm.forceWriting(true);
				dbm.save();
			}
			catch(Exception e){Logger.println(e);}
		}
	}

	/**
	 * The default only logs; subclasses override it to fill searchwords and keyhash. It runs
	 * inside the superclass constructor, before the body of the subclass constructor.
	 */
	protected void buildDB(jdbm db){Logger.println("someone called abstract function SearchDataBase::buildDB!");};

	/**
	 * The pattern is unified by the subclass, passed through IPA.regex and compiled; a syntax
	 * error becomes an Exception whose cause message holds the transformed pattern. Each word must
	 * match as a whole, and null is returned if stopSearch is called during the scan.
	 */
	public String[]findRegex(String pattern) throws Exception
	{
		keep_searching = true;
		pattern=unifySearchPattern(pattern);
		Logger.println("finding regex: "+pattern);
		pattern=IPA.regex(pattern);
		Pattern p;
		try
		{
			p = Pattern.compile(pattern);
		}catch (PatternSyntaxException e)
		{
			throw new Exception("invalid search pattern",
									  new Throwable(pattern));
		}
		Matcher m = p.matcher("");

		// Matching words fill ret from the front and idx counts them, so key2entry reads only the
		// first idx slots.
		String[] ret = new String[searchwords.length];
		int idx = 0;

		for (int i = 0; i < searchwords.length; i++)
		{
			if (!keep_searching)
				return null;
			if (m.reset(searchwords[i]).matches())
				ret[idx++] = searchwords[i];
		}
		Logger.println("searchdb found: "+idx+"; now getting keys...");
		long t1=System.currentTimeMillis();
		ret=key2entry(idx,ret);
		long t2=System.currentTimeMillis();
		Logger.println("key2entry took "+(t2-t1)+" [ms]");
		return ret;
	}

	/**
	 * Returns the array stored in keyhash itself, not a copy, or null when the unified key is not
	 * indexed.
	 */
	public String[] findExactly(String key)
	{
		key = unifyString(key);
		if(keyhash.containsKey(key))
			return keyhash.get(key);
		return null;
	}
	
	public String[] startsWith(String key)
	{
		if (searchwords == null ||
			  searchwords.length == 0)
			return null;
		key = unifyString(key);
		String[] ret = new String[searchwords.length];
		int idx = 0;

		for (int i = 0; i < searchwords.length; i++)
			if (searchwords[i].startsWith(key))
				ret[idx++] = searchwords[i];
		return key2entry(idx, ret);
	}

	public String[] endsWith(String key)
	{
		if (searchwords == null ||
			  searchwords.length == 0)
			return null;
		key = unifyString(key);
		String[] ret = new String[searchwords.length];
		int idx = 0;

		for (int i = 0, n = searchwords.length; i < n; i++)
			if (searchwords[i].endsWith(key))
				ret[idx++] = searchwords[i];
		return key2entry(idx, ret);
	}

	public String[] contains(String key)
	{
		if (searchwords == null ||
			  searchwords.length == 0)
			return null;
		key = unifyString(key);
		String[] ret = new String[searchwords.length];
		int idx = 0;
		int pos;

		for (int i = 0, n = searchwords.length; i < n; i++)
		{
			// Only matches strictly inside the word count: the search starts at index 1, and the
			// match must end before the last character. For word 'haus' and key 'au', pos is 1 and
			// 1 < 4 - 2, so it counts; for key 'us', pos 2 is not below 2.
			pos = searchwords[i].indexOf(key, 1);
			if (pos > 0 && pos < searchwords[i].length() - key.length())
				ret[idx++] = searchwords[i];
		}
		return key2entry(idx, ret);
	}

	public String[] search(String key, boolean bStart, boolean bEnd, boolean bAny)
	{
		if (searchwords == null ||
			  searchwords.length == 0)
			return null;
		if (key == null || key.length() == 0)
			return null;

		// The three flags form a number from 0 to 7 that picks the regex built around the key;
		// with no flag set, the key stays as it is and must match a whole word. For example,
		// bStart alone with 'haus' gives 'haus.*'. Any failure in findRegex, including a bad
		// pattern, ends in null.
		int wc = (bStart ? 1 : 0) + (bEnd ? 2 : 0) + (bAny ? 4 : 0);

		switch (wc)
		{
			case 1:
				key = key + ".*"; break;
			case 2:
				key = ".+" + key + ".+"; break;
			case 3:
				key = ".*" + key + ".+"; break;
			case 4:
				key = ".*" + key; break;
			case 5:
				key = "(.*" + key + ")|(" + key + ".*)"; break;
			case 6:
				key = ".+" + key + ".*"; break;
			case 7:
				key = ".*" + key + ".*"; break;
		}

		try
		{
			return findRegex(key);
		}catch (Exception e)
		{
		}
		return null;
	}

	private String[] key2entry(int l, String[] keys)
	{
		return key2entry_fast(l, keys);
	}

	private String[] key2entry_slow(int l, String[] keys)
	{
		keep_searching = true;
		long t1 = System.currentTimeMillis();
		ArrayList v = new ArrayList(l);
		if (l < 1)
			return null;
		String[]	s;
		int	j;
		int		max =	l;
		int		min =	0;

		if (!keep_searching)
			return null;

		keep_searching = true;

		for (int i = min; i < max; i++)
		{
			if (!keep_searching)
				return null;
			s = keyhash.get(keys[i]);
			for (String s1 : s)
			{
				if (!v.contains(s1))
					v.add(s1);
			}
		}

		s = new String[v.size()];
		for (j = s.length; j > 0; j--)
		{
			if (!keep_searching)
				return null;
			s[j-1] = (String)v.get(j - 1);
		}
		return s;
	}

	/**
	 * Merges the entry lists of the first len keys into a HashSet, so each entry appears once and
	 * the result follows the set's iteration order, not the word order. With len 0 the result is
	 * an empty array; a stopSearch call during the merge gives null.
	 */
	private String[] key2entry_fast(int len, String[] keys)
	{
		keep_searching=true;
		HashSet hs=new HashSet(len);
		System.out.println("key2entry: "+len+" <= "+keys.length);
		System.out.println("keepsearching: "+keep_searching);
		for(int i=0;i<len;i++)
		{
			if(!keep_searching)return null;
			Logger.println("adding key: "+keys[i]);
			String[]s=keyhash.get(keys[i]);
			for(int j=0;j<s.length;j++)hs.add(s[j]);
		}
		String[]ret=new String[hs.size()];
		int i=0;
		for(Iterator iter=hs.iterator();iter.hasNext();)
		{
			ret[i]=(String)iter.next();
			i++;
			if(i>=ret.length)break;
		}
		return ret;
	}

	protected String unifyString(String s){Logger.println("SearchDB: unifyString"); return s;}
	protected String unifySearchPattern(String s){Logger.println("SearchDB: unifySearchPattern: ..."); return s;}

	public void stopSearch()
	{
		keep_searching = false;
	}
}
