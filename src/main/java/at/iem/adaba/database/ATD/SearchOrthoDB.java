package at.iem.adaba.database.ATD;

import at.iem.adaba.AdabaShared;
import at.iem.tools.Logger;
import at.iem.tools.StringX;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.tools.dbm.jdbm;

/** constructs the search DB for the orthographic representation
	<br> keys: orthographic expressions and their parts
	<br> values: Entry-Keys of this entry
	@see SearchDataBase
*/
public class SearchOrthoDB extends SearchDataBase{

	public SearchOrthoDB(jdbm db)
	{
		super(db);
		Logger.println("SearchOrthoDB");
	}

	public SearchOrthoDB(File f, jdbm db)
	{
		super(f,db);
		Logger.println("SearchOrthoDB_file: "+f);
	}

	//workhorse method!
	@SuppressWarnings("unchecked")
	protected void buildDB(jdbm db)
	{
		AdabaShared.openSplash("resources/splashOrthographic.gif");
		Logger.println("SearchOrthoDB:buildDB");
		keyhash=new HashMap();
		ArrayList v=new ArrayList();
		String[] s;

		//iterate over all entries and make word-list
		Enumeration k=db.keys();
		String key,entry;
		String[] keys;
		int len;

		String mainKey=null;
		int n=0;
		long t1=System.currentTimeMillis();
		try
		{
			mainKey=new String(TranscriptionDBInfo.getKey(),"UTF-8");
			while(k.hasMoreElements())
			{
				entry=StringX.fromBytesUTF8((byte[])k.nextElement());
				if(entry.equals(mainKey))continue;
				n++;
                keys=key2strings(entry);
				if(keys==null) continue;
				len=keys.length;
				// iterate over all keys, which consist of one or more words
                for(; len-->0;)
				{
					key=new String(keys[len]);
					if(!v.contains(key)) v.add(key);

					if(keyhash.containsKey(key))
					{
						String[]val=keyhash.get(key);
						// An entry is added to a key's list only once.
						if(StringX.contains(val, entry)) continue;
						keyhash.remove(key);
						String[]sNew=new String[val.length+1];
						if (key.equals(entry.toLowerCase()))
						{
							sNew[0] = entry;
							System.arraycopy(val, 0, sNew, 1, val.length);
						}else
						{
							System.arraycopy(val, 0, sNew, 0, val.length);
							sNew[val.length] = entry;
						}
						keyhash.put(key,sNew);
					}
					else
					{
						s=new String[1];
						s[0]=entry;
						keyhash.put(key,s);
					}
				}
			}
			Logger.println(n+" entries parsed");
		}
		catch(Exception e)
		{
			Logger.println(e);
		}
		long t2=System.currentTimeMillis();
		Logger.println("searchDB-infrastructure built in "+(t2-t1)+" [ms]");
		searchwords = new String[v.size()];
		for (int i = 0; i < searchwords.length; i++)
			searchwords[i]=(String)v.get(i);
	}

	public String[]key2strings(String k)
	{
		if(k==null)
			return null;
		k = new String(k.trim().toLowerCase());
		if(k.length()==0)
			return null;

		String[] ks = k.split(" -*");
		int count = 1;

		if (!k.equals(unifyString(k)))
			count++;
		int i;

		for (i = 0; i < ks.length; i++)
			if (!ks[i].equals(unifyString(ks[i])))
				count++;

		String[] ret = new String[ks.length + count];
		int idx = 0;

		ret[idx++] = k;
		if (!k.equals(unifyString(k)))
			ret[idx++] = unifyString(k);

		for (i = 0; i < ks.length; i++)
		{
			ret[idx++] = ks[i];
			if (!ks[i].equals(unifyString(ks[i])))
				ret[idx++] = unifyString(ks[i]);
		}

		return	ret;
	}

	protected String unifyString(String s)
	{
		//keep only letters, digits and dots
		String erg="";
		s=new String(s).trim();
		for(int i=0;i<s.length();i++)
		{
			if(Character.isLetterOrDigit((s.charAt(i))))
				erg+=s.charAt(i);
 			if(s.charAt(i)=='.')
 				erg+='.';
		}
		s=erg.trim().toLowerCase();
		
		s = StringX.replace(s, "é", "e");
		s = StringX.replace(s, "ä", "ae");
		s = StringX.replace(s, "æ", "ae");
		s = StringX.replace(s, "œ", "oe");
		s = StringX.replace(s, "ö", "oe");
		s = StringX.replace(s, "ü", "ue");
		s = StringX.replace(s,"...","…"); //protect '...' and '..' while single dots are removed
		s=StringX.replace(s,"..","…");
		s=StringX.replace(s,".","");
		s=StringX.replace(s,"…","..."); //convert back for indexbuilding

		return s;
	}

	private String[] unifyKey(String k[])
	{
		ArrayList v1=new ArrayList(k.length);
		String ks;
		for(int i=0;i<k.length;i++)
		{
			ks=unifyString(k[i]);
			if(ks==null || ks.length()==0)continue;
			//remove duplicates
			if(ks!=null && ks.length()!=0 && !v1.contains(ks))v1.add(ks);
		}
		String []as=new String[v1.size()];
		for(int i=0;i<as.length;i++)as[i]=(String)v1.get(i);
		return as;
	}

	protected String unifySearchPattern(String s)
	{
		s=StringX.replace(StringX.replace(s.trim(),"\\p{IPA","\u0001"),"\\P{IPA","\u0002").toLowerCase();
		s=StringX.replace(s,"é","e");
		s=StringX.replace(s,"ä","ae");
		s=StringX.replace(s,"æ","ae");
		s=StringX.replace(s,"ö","oe");
		s=StringX.replace(s,"ü","ue");
		s=StringX.replace(s,"\u0001","\\p{IPA");
		s=StringX.replace(s,"\u0002","\\P{IPA");
		return s;
	}
}
