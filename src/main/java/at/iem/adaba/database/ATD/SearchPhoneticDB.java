/*
 * Builds the phonetic search index. Each entry in db other than the header record is parsed with
 * ATDEintrag, and every IPA transcription it yields is split into the formulae and
 * sub-transcriptions delimited by [[ and ]]. Each piece becomes a search word mapped to the keys
 * of all entries containing it, with each entry listed once in order of appearance; searchwords
 * gets the distinct pieces in the order first seen.
 */
package at.iem.adaba.database.ATD;

import at.iem.adaba.AdabaShared;
import at.iem.tools.Logger;
import at.iem.tools.SetOperator;
import at.iem.tools.StringX;
import at.iem.tools.linguistic.IPA;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.tools.dbm.jdbm;

/** constructs the search DB for the phonetic representation
	<br> keys: any *sub*transcription in square brackets [[...]]
	<br> values: Entry-Keys of this entry
	@see SearchDataBase
*/
public class SearchPhoneticDB extends SearchDataBase{

	public SearchPhoneticDB(jdbm db)
	{
		super(db);
		Logger.println("SearchPhoneticDB");
	}

	public SearchPhoneticDB(File f, jdbm db)
	{
		super(f,db);
		Logger.println("SearchPhoneticDB_file: "+f);
	}

	//workhorse method!
	@SuppressWarnings("unchecked")
	protected void buildDB(jdbm db)
	{
		AdabaShared.openSplash("resources/splashPhonetic.gif");

		Logger.println("SearchPhoneticDB:buildDB");
		keyhash=new HashMap();
		ArrayList v=new ArrayList();
		IPA ip;
		//iterate over all entries...
		Enumeration k=db.keys();
		byte[] value;
		String entry;
		String mainKey,ipa;
		int i,len;

		try
		{
			int n=0;
			mainKey=new String(TranscriptionDBInfo.getKey(),"UTF-8");
			while(k.hasMoreElements())
			{
				entry=StringX.fromBytesUTF8((byte[])k.nextElement());
				if(entry.equals(mainKey))continue;
 				value=db.lookup(StringX.getBytesUTF8(entry));
				n++;
				if (value == null) continue;

				IPA ipas[] = (new ATDEintrag(entry, value)).getIPAs();
				if (ipas == null) continue;

				for (i = 0; i < ipas.length; i++)
				{
					if (null == ipas[i]) continue;
					ipa = new String(ipas[i].toString());
					// '...' and '..' become one ellipsis character while IPA splits the
					// transcription, and each piece is turned back into '...' below, so a '..' in
					// the source is indexed as '...'.
					ipa = StringX.replace(ipa,"...","\u2026");
					ipa = StringX.replace(ipa,"..","\u2026");
					ip = new IPA(ipa);
					String[] formulae = ip.getFormulae("[[","]]");

					String[] subs = ip.getSubTranscriptions("[[","]]");
					String[] ss = SetOperator.union(formulae, subs);

					if (ss == null) continue;

					len = ss.length;
					// iterate over all
					for(;len-->0;)
					{
						String[] s1 = null;

						ipa = new String(ss[len]);
						ipa = StringX.replace(ipa,"\u2026","..."); //replace my tricky character back

						if (!v.contains(ipa)) v.add(ipa);

						// *everything* between [[...]]

						if (keyhash.containsKey(ipa))
						{
							String[] str = keyhash.get(ipa);
							// An entry already in the list leaves s1 null, so the put below is
							// skipped and the old list stays.
							if (!StringX.contains(str, entry))
							{
								keyhash.remove(ipa);
								s1 = new String[str.length + 1];
								System.arraycopy(str, 0, s1, 0, str.length);
								s1[str.length] = entry;
							}
						}else
						{
							s1 = new String[1];
							s1[0] = entry;
						}

						if (s1 != null)
							keyhash.put(ipa, s1);
					}
				}
			}
			Logger.println(n+" entries parsed");
		}catch(Exception e){Logger.println(e);}

		Logger.println("phoneticDB-infrastructure built with "+v.size()+" subentries");
		searchwords = new String[v.size()];
		for(i=0;i<searchwords.length;i++)searchwords[i]=(String)v.get(i);
	}

	/**
	 * Queries are only uppercased, so exact and prefix lookups hit only words indexed in uppercase
	 * form.
	 */
	protected String unifyString(String s)
	{
		return new String(s).toUpperCase();
	}
}
