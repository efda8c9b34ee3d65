/*
 * Writes a transcription database as a LaTeX document encoded in ISO-8859-15, using the tipa
 * packages. A fixed header defines a \transcription macro and a transcriptionlist environment,
 * then each entry of each requested name becomes one such environment, and a footer closes the
 * document. When every region holds the same IPA transcription, one unlabeled item is written;
 * otherwise each region with a transcription gets its own item labeled with the region. A failure
 * on one name is logged and the next name continues. Only failures opening or closing the file
 * return false.
 */
package at.iem.adaba.database.TIPA;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.Exporter;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.linguistic.IPA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TIPAfile implements Exporter {
	private File file = null;
	
	/**
	 * creates an exporter writing to the given file
	 */
	public TIPAfile(File file) {
		this.file=file;
	}

	public boolean exportFrom(TranscriptionDataBase db) throws Exception {
		return this.exportFrom(db, db.getAllEntries());
	}
	
	public boolean exportFrom(TranscriptionDataBase db, String list[]) throws Exception {
		// A null list throws NullPointerException here, outside the try, so it reaches the caller
		// instead of returning false.
		Logger.println("exporting database to TIPA: "+list.length);
		try {
			String encoding = "ISO-8859-15";
			FileOutputStream fout = new FileOutputStream(file);
			OutputStreamWriter out = new OutputStreamWriter(fout, encoding);
			String newline = System.getProperty("line.separator");

			// write the LaTex-header
			out.write("\\documentclass{article}"+newline+
					  "\\usepackage[latin1]{inputenc}"+newline+
					  "\\usepackage[T1]{tipa}"+newline+
					  "\\usepackage{tipx}"+newline+
					  newline+
					  "\\def\\transcription#1#2{\\item[#1:] #2}"+newline+
					  "\\newenvironment{transcriptionlist}[1]{\\paragraph{#1}\\begin{description}\\setlength{\\itemsep}{1pt}\\setlength{\\parskip}{0pt}\\setlength{\\parsep}{0pt}}{\\end{description}}"+newline+
					  newline+
					  "\\begin{document}"+newline+
					  "\\twocolumn"+newline+
					  "\\title{adaba-export: "+file+"}"+newline+
					  "\\author{}"+newline+
					"\\date{}"+newline+newline+
					newline);

			for (int i=0; i<list.length; i++) {
				try {
					// Each name has its own try, so one failing lookup or write is logged and the
					// loop goes on to the next name.
					TranscriptionEintrag temp[]  = db.lookup(list[i]);
					if (null!=temp) {
						for( int j=0; j<temp.length; j++) {
							TranscriptionEintrag tE = temp[j];
							out.write("\\begin{transcriptionlist}{"+tE.getName()+"}"+newline);

							// the idea is to minimize the number of columns (aka regions)
							int j_max=AdabaShared.region.length;

							boolean same=true;
							// Region row 0 is the reference; an empty region table throws here and
							// is caught by the per-name handler below.
							IPA commonTranscription=tE.getIPA(AdabaShared.region[0][0]);
							if (null==commonTranscription) {
								// A missing reference transcription is compared as an empty IPA.
								commonTranscription=new IPA("");
							}
							// Stops at the first region that differs: with regions A, B, C holding
							// x, x, y, same becomes false at k=2.
							for (int k=1; k<j_max; k++) {
								if (!commonTranscription.equals(tE.getIPA(AdabaShared.region[k][0]))) {
									same=false;
									break;
								}
							}
							try {
								if (same==true) {
										// Null region gives an empty label, so the item shows no
										// region name.
										export_transTIPA(out, commonTranscription, null);	
									
								} else {
									for (int k=0; k<j_max; k++) {
										IPA tmp= tE.getIPA(AdabaShared.region[k][0]);
										// Regions without a transcription are skipped so no empty
										// item is written.
										if ((null==tmp) || tmp.equals("")) continue;
										export_transTIPA(out, tmp, AdabaShared.region[k][0]);
										out.write(newline);
									}
								}
							} catch (Exception e) {
								Logger.println("tipa-transexport-exception for '"+list[i]+"': '"+e+"'");
							}
							
							out.write("\\end{transcriptionlist}"+newline);
						}
						// A blank line separates the groups of different names.
						out.write(newline);
					} else {
						Logger.println("skipping empty entry for '"+list[i]+"'");
					}
				} catch (Exception e) {
					Logger.println("tipa-exportexception for '"+list[i]+"': '"+e+"'");
				}
			}

			// write the LaTex-footer
			out.write("\\end{document}"+newline);

			out.close();
			
		} catch (Exception e) {
			Logger.println("couldn't save database as TIPA...\n--> "+e);
			return false;
		}
						
		return true;
	}
	
	/**
	 * region becomes the label in \transcription{label}{...}; null or empty gives an empty label.
	 */
	private void export_transTIPA(OutputStreamWriter out, IPA transcription, String region) throws IOException {
		if (null==out) return;
		if ((null==transcription) || (transcription.equals("")))
			return;
		// Marks IPA segments with [[ and ]] so they can be swapped for \textipa{ and } below:
		// "[[abc]]" becomes "\textipa{abc}".
		transcription.fixDelimiters("[[", "]]");
		String a=transcription.getTIPA("[[", "]]");
		if (null==a) return;
		a=a.trim();
		// Nothing is written when the result is empty or holds only an empty marker pair.
		if ("".equals(a) || "[[]]".equals(a))
			return;
		a=StringX.replace(a, "[[", "\\textipa{");
		a=StringX.replace(a, "]]", "}");
		
		// The header macro turns \transcription{label}{text} into a description item "label:"
		// followed by the text.
		out.write("\\transcription{");
		if ((region!=null) && (!"".equals(region))) {
			out.write(region);
		}
		out.write("}{");
		out.write(a);
		out.write("}");
	}
}
