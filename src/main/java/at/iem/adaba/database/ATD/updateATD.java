/*
 * Copies every entry of one jdbm file into a new jdbm file, rebuilding each entry on the way. Each
 * raw key is decoded as UTF-8 and passed, with its stored bytes, to an ATDEintrag. That entry's
 * key, encoded as UTF-8, becomes the key in the new file, and the entry's bytes become the value.
 * main checks the argument count, the String constructor checks the files, and the File
 * constructor does the conversion and saves. Failing to open the files, a bad command line or a
 * failed save ends the process.
 */
package at.iem.adaba.database.ATD;

import at.iem.tools.Logger;

import java.io.File;
import java.util.Enumeration;

import org.w3c.tools.dbm.jdbm;

public class updateATD {
	jdbm newDB, oldDB;
	
	public updateATD(File inputFile, File outputFile) {
		// open the old and new databases
		try {
			oldDB = new jdbm(inputFile);
			newDB = new jdbm(outputFile);
			} catch (Exception e) {
			Logger.println("couldn't open database-files!");
			Logger.println(e);
			System.exit(-1);
		}
		Logger.println("umlaut-A = \u00c4");
		newDB.forceWriting(false);
		try {
			Enumeration e = oldDB.keys();
			while (e.hasMoreElements()) {
				// Keys come back as raw byte arrays; null or empty keys, and keys whose lookup
				// yields nothing, are skipped without logging.
				byte[] key = (byte[]) e.nextElement();
				// get the entry for the key
				if (key == null) {
					continue;
				}
				if (key.length <= 0) {
					continue;
				}
				byte[] bytes = oldDB.lookup(key);
				if (bytes == null) {
					continue;
				}
				String newKey;
				try {
					newKey = new String(key, "UTF-8");
					} catch (Exception ee) {
					// Fallback to the platform default charset when the UTF-8 decoding throws.
					newKey = new String(key);
					Logger.println("couldn't convert "+newKey+" to UTF-8");
				}
				Logger.println("konvertiere '"+newKey+"'  ('"+new String(key)+"')");
				ATDEintrag newEntry = new ATDEintrag(newKey, bytes);
				// For entries reporting binary version 0, the key is reset to the platform-default
				// decoding of the raw bytes instead of the UTF-8 one.
				if (newEntry.getBinaryVersion() == 0) {
					newEntry.setKey(new String(key));
				}
				bytes = null;
				try {
					bytes = newEntry.getKey().getBytes("UTF-8");
					} catch (Exception ee) {
					bytes = newEntry.getKey().getBytes();
					Logger.println("couldn't get entry "+bytes+" as UTF-8");
				}
				if (bytes != null) {
					newDB.store(bytes, newEntry.getBytes(), 1);
				}
			}
		} catch (Exception e) {
			Logger.println("an error occured while converting the DB...");
			Logger.println(e);
		}
		// Runs even after a failure in the loop, so the entries stored before the failure are
		// still written out.
		try {
			newDB.save();
			} catch (Exception e) {
			Logger.println("couldn't write new database!");
			Logger.println(e);
			System.exit(-1);
		}
	}
	
	public updateATD(String inputPath, String outputPath) {
		File inputFile, outputFile;
		inputFile = new File(inputPath);
		outputFile = new File(outputPath);
		// usage() exits the process, so an existing output file is never overwritten and a missing
		// input is never opened.
		if (!inputFile.exists()) usage();
		if (outputFile.exists()) usage();
		new updateATD(inputFile, outputFile);
	}

	private static void usage() {
		Logger.println("usage: updateATD infile.atd outfile.atd");
		System.exit(-1);
	}

	/**
	 * @param args is an array with infile.atd as the
	 * first argument and outfile.atd as the second
	 */
	public static void main(String[] args) throws Exception {
		String inputPath=null, outputPath=null;
		
		if (args.length < 2) {
			usage();
		}
		inputPath = args[0];
		outputPath = args[1];
		new updateATD(inputPath, outputPath);
	}
}
