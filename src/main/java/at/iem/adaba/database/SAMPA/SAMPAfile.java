/*
 * Writes a transcription database as a UTF-8 text file with ';' as the column separator. For each
 * requested name, every entry is written as its key followed by one column for the default SAMPA
 * transcription and one per row of AdabaShared.region. A line break follows only after all entries
 * of a name, so entries sharing a name run on one line. exportFrom(db) exports every name the
 * database lists and delegates to the list version. The list version returns false when nothing
 * could be written or any write failed.
 */
package at.iem.adaba.database.SAMPA;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.Exporter;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SAMPAfile implements Exporter {
	private File file = null;
	
	/**
	 * creates an exporter writing to the given file
	 */
	public SAMPAfile(File fn) {
		file = fn;
	}

	public boolean exportFrom(TranscriptionDataBase db) throws Exception {
		return this.exportFrom(db, db.getAllEntries());
	}
	
	public boolean exportFrom(TranscriptionDataBase db, String list[]) throws Exception {
		Logger.println("exporting database as SAMPA");
		// A null or empty list returns false before the file is created or truncated.
		if ((list==null)||(list.length==0))
			return false;
		char delimiter=';';
		
		boolean written = true;
		try {
			String encoding="UTF-8";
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
				// The first exception stops the remaining names; what was already written is still
				// closed below, and false is returned.
				Logger.println("exportSAMPA:  "+e);
				written = false;
			}
			out.close();
		} catch (Exception e) {
			Logger.println("exportSAMPA:: "+e);
			return false;
		}
		return written;
	}

	/**
	 * The delimiter is written before the value even when the value is null, so every entry has
	 * the same number of columns. Delimiters inside the text become spaces before trimming: " a;b
	 * " is written as ";a b".
	 */
	private void exportEintragTranscription(OutputStreamWriter out, String s, char delimiter) throws IOException {
		out.write(delimiter);

		if (s==null) return;
		String tmp=s.toString();
		if (null==tmp) return;

		tmp=tmp.replace(delimiter, ' ');
		tmp=tmp.trim();
		if (!"".equals(tmp)) {
			out.write(tmp);
		}
	}

	public boolean exportEintrag(OutputStreamWriter out, TranscriptionEintrag eintrag, String newline, char delimiter) {
		if ((null==out) || (null==eintrag))
			return false;
		try {
			Logger.println("file: "+eintrag.getPath()+"/"+eintrag.getFilename());
			// The key has no leading delimiter; with two regions a line reads key;default;r1;r2.
			out.write(eintrag.getKey());
			eintrag.getPhonetic();
			exportEintragTranscription(out, eintrag.getSampa(null), delimiter);
			// With no region table only the key and the default column are written.
			if (AdabaShared.region!=null) {
				for (int i=0; i<AdabaShared.region.length; i++) {
					exportEintragTranscription(out,eintrag.getSampa(AdabaShared.region[i][0]),delimiter);
				}
			}
			out.flush();
		} catch (IOException e) {
			Logger.println("exportSampa: "+e);
			return false;
		}
		return true;
	}

}
