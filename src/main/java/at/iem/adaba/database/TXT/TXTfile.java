/*
 * Writes a transcription database as a UTF-8 text file with tab-separated columns. For each
 * requested name, every entry is written as its name followed by the default IPA transcription and
 * then one IPA column per row of AdabaShared.region. A line break follows only after all entries
 * of a name. exportFrom(db) exports every name the database lists through the list version, which
 * returns false on an empty list or on any write failure.
 */
package at.iem.adaba.database.TXT;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.Exporter;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.linguistic.IPA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TXTfile implements Exporter {
	private File file = null;
	
	/**
	 * creates an exporter writing to the given file
	 */
	public TXTfile(File fn) {
		file=fn;
	}
	
	public boolean exportFrom(TranscriptionDataBase db) throws Exception {
		return this.exportFrom(db, db.getAllEntries());
	}
	
	public boolean exportFrom(TranscriptionDataBase db, String list[]) throws Exception {
		Logger.println("exporting database to TXT");
		// Nothing is created or truncated when there is nothing to export.
		if ((list==null) || (list.length==0)) return false;
		
		boolean written = true;
		try {
			String encoding="UTF-8";

			// delimiter is TAB
			char delimiter=9;
			
			// Opening the stream truncates any existing file at this path.
			FileOutputStream fout = new FileOutputStream(file);
			OutputStreamWriter out=new OutputStreamWriter(fout, encoding);
			String newline=System.getProperty("line.separator");
			
			try {
				for (int list_j=0; list_j<list.length; list_j++) {
					TranscriptionEintrag [] ease=db.lookup(list[list_j]);
					if (ease==null) continue;
					
					for (int ease_i=0; ease_i<ease.length; ease_i++) {
						this.exportEintrag(out, ease[ease_i], newline, delimiter);
					}
					out.write(newline);
				}
				
			} catch (Exception e) {
				// The first exception stops the remaining names; partial output is still closed
				// below, and false is returned.
				Logger.println("exportTXT:  "+e);
				written = false;
			}
			out.close();
		} catch (Exception e) {
			Logger.println("exportTXT:: "+e);
			return false;
		}
		return written;
	}

	/**
	 * Always emits the tab first, so a null IPA still leaves an empty column; tabs inside the text
	 * become spaces and the result is trimmed.
	 */
	private void exportEintragIPA(OutputStreamWriter out, IPA s, char delimiter) throws IOException {
		out.write(delimiter);

		if (s==null) return;
		String tmp=s.toString();
		if (tmp==null) return;

		tmp=tmp.replace(delimiter, ' ');
		tmp=tmp.trim();
		if (!"".equals(tmp)) {
			out.write(tmp);
		}
	}
	
	public boolean exportEintrag(OutputStreamWriter out, TranscriptionEintrag eintrag, String newline, char delimiter) {
		if ((out==null) || (eintrag==null))
			return false;
		try {
			Logger.println("file: "+eintrag.getPath()+"/"+eintrag.getFilename()+"\t"+eintrag.getFullName());
			// The name has no leading tab; with two regions a line reads name, default, r1, r2
			// separated by tabs.
			out.write(eintrag.getName());
			eintrag.getPhonetic();
			exportEintragIPA(out, eintrag.getIPA(null), delimiter);
			
			// Without a region table only the name and the default column are written.
			if (AdabaShared.region!=null) {
				for (int i=0; i<AdabaShared.region.length; i++) {
					exportEintragIPA(out, eintrag.getIPA(AdabaShared.region[i][0]),delimiter);
				}
			}
			// Flushed per entry, so output up to a later failure is already in the file.
			out.flush();
		} catch (IOException e) {
			Logger.println("exportTxt: "+e);
			return false;
		}
		return true;
	}
}
