/*
 * Writes entries of a transcription database to an XML file with an inline DTD, and reads such a
 * file back into a database by acting as its own SAX handler. Export opens the file, writes the
 * DTD header and the adaba root, then writes each key's entries through exportEintrag, which calls
 * export_transXML once per region. Import sets the destination, switches it to async mode around a
 * validating parse, and relies on the callbacks sharing the xml_* fields. startElement pushes an
 * element name and an empty text slot, characters fills the top slot, and endElement applies the
 * text to the current entry before popping both. Unknown type and flag names found during import
 * are appended to the static lists in AdabaShared.
 */
package at.iem.adaba.database.XML;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.Exporter;
import at.iem.adaba.database.Importer;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.linguistic.IPA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A single instance serves as exporter, importer and SAX handler for the same file, so the import
 * fields below hold the state of one parse at a time.
 */
public class XMLfile extends org.xml.sax.helpers.DefaultHandler implements Exporter, Importer
{
  /**
   * Target of both export and import; it is set only by the constructor.
   */
  private File file                           = null;

  
  public  XMLfile(final File file)
  { this.file = file;
  }
  
  
  // ===================
  // = EXPORT-SOKRATES =
  // ===================
  
  public boolean exportFrom(final TranscriptionDataBase db)
  		throws Exception
  { return exportFrom(db, db.getAllEntries());
  }

  
  /**
   * A null key array or database returns false before the file is opened. Entries are written in
   * key order and in the order lookup returns them.
   */
  public boolean exportFrom(final TranscriptionDataBase db, final String keys[])
      throws Exception
  { if ((keys==null)||(db==null)) return false;
    
  	Logger.println("exporting database to XML: "+keys.length);
  	try
  	{ final String encoding = "UTF-8";
 	
  		// Opening the stream creates or truncates the file. A failure here or in the header
  		// reaches the outer catch and returns false.
  		FileOutputStream fos = new FileOutputStream(file);
  	  OutputStreamWriter os = new OutputStreamWriter(fos, encoding);
  		// The platform line separator is used for every line, so line endings in the output depend
  		// on the platform that exports.
  		final String sep = System.getProperty("line.separator");
  
  		// ===== codiere header des XML-files =====
  		exportHeader(os, encoding, sep);
			
  		// The root must follow the header because the DTD declares adaba as the document element.
  		os.write("<adaba>"+sep+sep);

  		// A failure while writing entries is logged. The closing tag is still written and the
  		// method returns false.
  		boolean written = true;
  		try
  	  { for (int i=0; i < keys.length; i++)
  		  { TranscriptionEintrag[] entries = db.lookup(keys[i]);
  		    // A key without entries is logged and gets no blank separator lines.
  		    if (null != entries)
  		    { for (int j = 0; j < entries.length; j++)
  		        if (!exportEintrag(os, entries[j], sep)) written = false;

  		      // Two separators leave a blank line between the groups of different keys.
  		      os.write(sep+sep);
  		    }
  		    else
  		    	Logger.println("skipping empty entry for '"+keys[i]+"'");
  			}  		 
  		}
  		catch (Exception e)
  		{ Logger.println("xml-exportexception: '"+e);
  		  // An exception here ends the loop, so the remaining keys are not written.
  		  written = false; }

  		// The root is closed even after a failed entry, which keeps the file closed off whenever
  		// the writer itself still works.
  		os.write("</adaba>"+sep);
  		os.close();
  		return written;
  	}
  	catch (Exception e)
  	{ Logger.println("couldn't save database as XML...\n--> "+e);
  		return false;
  	}
  }// end public boolean exportFrom

  
  /**
   * The DTD is embedded because importTo parses with validation. The element order written by
   * exportEintrag has to match the entry content model declared here, or reading the file back
   * fails.
   */
  private void exportHeader(final OutputStreamWriter os, final String encoding, final String sep)
  		throws IOException
  { os.write("<?xml version='1.0' encoding='"+encoding+"' ?>"+sep);
		os.write("<!DOCTYPE adaba ["+sep);
		os.write("<!ELEMENT adaba (SoundfileRoot?, entry+)>"+sep);
		os.write("<!ATTLIST adaba"+sep);
		os.write("            xml:lang   CDATA    'de'"+sep);
		os.write(">"+sep);
		os.write("<!ELEMENT SoundfileRoot (#PCDATA)>"+sep);
		os.write("<!ELEMENT entry (id, variant?, grammarType, etymologyType, Flag*, pronunciation, phoneticVariant?, done?, media?, timestamp?, comment?, transcription*) >"+sep);
		os.write("<!ATTLIST entry"+sep);
		os.write("            type      CDATA    'word'"+sep);
		os.write("            variant   CDATA    #IMPLIED"+sep);
		os.write("            xml:lang  CDATA    'de'"+sep);
		// Every entry must carry a version attribute; exportEintrag always writes 0.1.
		os.write("            version   CDATA    #REQUIRED"+sep);
		os.write(">"+sep);
		os.write("<!ELEMENT id (#PCDATA)>"+sep);
		os.write("<!ELEMENT variant (#PCDATA)>"+sep);
		os.write("<!ELEMENT grammarType (#PCDATA)>"+sep);
		os.write("<!ELEMENT etymologyType (#PCDATA)>"+sep);
		os.write("<!ELEMENT Flag (#PCDATA)>"+sep);
		os.write("<!ELEMENT pronunciation (#PCDATA)>"+sep);
		os.write("<!ELEMENT comment (#PCDATA)>"+sep);
		os.write("<!ELEMENT timestamp (#PCDATA)>"+sep);
		os.write("<!ELEMENT phoneticVariant EMPTY>"+sep);
		os.write("<!ELEMENT done EMPTY>"+sep);
		os.write("<!ELEMENT media (#PCDATA)>"+sep);
		os.write("<!ELEMENT transcription (pronunciation+, comment?)>"+sep);
		os.write("<!ATTLIST transcription"+sep);
		os.write("            region        CDATA    #REQUIRED"+sep);
		os.write(">"+sep);
		os.write("]>"+sep+sep);
  }// end private void exportHeader
  

  /**
   * A region is skipped without output when the region name or IPA is null or the IPA text is
   * empty, so empty regional transcriptions are not stored. Otherwise the block always holds the
   * one pronunciation the DTD requires.
   */
  protected void export_transXML(final OutputStreamWriter os, final IPA ipa,
		  													 final String region, 
  	  													 final String sep)
  		throws IOException
  { if (region==null) return; // PRECONDITION
  	if (null==ipa)      return; // PRECONDITION
  	final String sAll = ipa.toString();
  	if ((null==sAll)||("".equals(sAll))) return;
  
  	os.write("  <transcription region='"+StringX.toXML(region)+"'>"+sep);
  	os.write("    <pronunciation>"+StringX.toXML(sAll)+"</pronunciation>"+sep);

  	os.write("  </transcription>"+sep);
  }// end protected void export_transXML


  /**
   * Any exception is logged and turns into false, so the caller goes on with the next entry. Text
   * already written for the failed entry stays in the stream.
   */
  public boolean exportEintrag(final OutputStreamWriter os,
  														 final TranscriptionEintrag te,
  														 final String sep)
  { try
  	{ os.write(" <entry version='0.1'>"+sep);
  		
  		os.write("  <id>"+StringX.toXML(te.getName())+"</id>"+sep);
  			
      // A variant of 0 or below is left out, and the entry keeps its default when it is read back.
      final byte variant = te.getVariant();
      if (variant > 0)
      	os.write("  <variant>"+variant+"</variant>"+sep);

  		// ===== Grammatiken = Name(n) oder Code(s) =====
  		// ===== grammtyp
  		final int gtyp = te.getGtyp();
  		// A type inside the table is written by name, otherwise as its number: gtyp 7 with five
  		// names gives "7". Import accepts both forms.
  		String gName = ""+gtyp;
  		if ((gtyp >= 0)&&(gtyp < AdabaShared.G_TYPEN.length))
  			gName = AdabaShared.G_TYPEN[gtyp];

      os.write("  <grammarType>"+StringX.toXML(gName)+"</grammarType>"+sep);
  		
      // ===== etyptyp =====
      final int etyp = te.getEtyp();
      String eName = ""+etyp;
      if ((etyp >= 0)&&(etyp < AdabaShared.E_TYPEN.length))
  			eName = AdabaShared.E_TYPEN[etyp];

      os.write("  <etymologyType>"+StringX.toXML(eName)+"</etymologyType>"+sep);
  		
  		// ===== Flag =====
  		final short eFlag[] = te.getFlag();
  		if (eFlag != null)
  			for (int i=0; i < eFlag.length; i++)
  			{ final short efl = eFlag[i]; 
  				// Flag indices outside EntryFlag are dropped without a log message.
  				if ((efl < AdabaShared.EntryFlag.length)&&(efl >= 0))
  					os.write("  <Flag>"+StringX.toXML(AdabaShared.EntryFlag[efl])+"</Flag>"+sep);
  			}
  
  		// getIPA(null) yields the standard pronunciation. The element is written even when empty
  		// because the DTD requires it.
  		String pronun = te.getIPA(null).toString();
  		if (null==pronun) pronun = "";
  			
      // ===== pronunciation (STANDARD-(s)-Hochdeutsch) ====xml
  		os.write("  <pronunciation>"+StringX.toXML(pronun)+"</pronunciation>"+sep);
  		
      // ===== PhoneticVariant
  		if (te.isVariant())
  			os.write("  <phoneticVariant/>"+sep);

  		// Wort hat schon transkriptionen:
  		if (te.isEdited())
  			os.write("  <done/>"+sep);

      // ===== media
      if (te.hasMedia())
  			os.write("  <media>true</media>"+sep);
  		else
  			os.write("  <media/>"+sep);
  		
      // ===== (time-)stamp
      os.write("  <timestamp>"+te.getTimestamp()+"</timestamp>"+sep);
  			
  		// ===== Kommentar ausgeben =====
      final String kommentar = te.getKommentar();
  		if ((null != kommentar)&&(!"".equals(kommentar)))
  			os.write("  <comment>"+StringX.toXML(kommentar)+"</comment>"+sep);

  		// ===== *IPAs [= Regionen] ausgeben =====
  		final String regional[] = te.getRegions();
  		// The region names are used both to fetch each IPA and as the region attribute.
  		if (regional != null) 
  		{ for (int i=0; i < regional.length; i++)
  			export_transXML(os, te.getIPA(regional[i]), regional[i], sep);
  		}
  		os.write(" </entry>"+sep+sep);
  		// Flushing after each entry pushes completed entries to the file before the next entry is
  		// written.
  		os.flush();
  		return true;
  	}
  	catch (Exception e)
  	{ String error_word = te.getFullName();
  		// The log message must not fail on a missing name, so it falls back to a placeholder.
  		if (null==error_word)	error_word = "<null>";
  		Logger.println("error while xml-exporting '"+error_word+"': '"+e);
  		return false;
   	}
  }// end public boolean exportEintrag

  
  // ===================
  // = IMPORT-SOKRATES =
  // ===================
  // - for the sax-parser
  TranscriptionDataBase         xml_destination;
  /**
   * Parallel stacks: index i holds the name of the i-th open element and the text collected for
   * it.
   */
  private ArrayList<String>     xml_elements;
  private ArrayList<String>     xml_data;
  /**
   * The entry under construction, created by the entry start tag and handed to the database by its
   * end tag.
   */
  private TranscriptionEintrag  xml_eintrag;
  private long                  xml_timestamp;
  /**
   * Set by a transcription start tag and read by its nested pronunciation end tag.
   */
  String                        xml_regionID = null;
  private int                   xml_importcounter;
  
  /**
   * Created empty in startDocument; importTo returns its contents, or null when it is empty.
   */
  private ArrayList<String>     xml_clashes;
  private boolean               xml_clash; // indicates clash of the current import-item
  
  
  /** imports all the SAVED entries into <code>destination</code>
   */
  public String[] importTo(final TranscriptionDataBase destination, final boolean silent_mode)
  { xml_destination = destination;
  	// Async mode is started before parsing and stopped on both the error path and the normal path.
  	xml_destination.startAsync();
  	try
  	{ SAXParserFactory factory = SAXParserFactory.newInstance();
  		// Die ParserFactory erzeugen, die die konfigurierten Parser erzeugt
  		factory.setValidating(true);
  		// Die Validierung aktivieren
  		// keine externen Entities nachladen
  		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  		// External entities are turned off; validation still works because the exported DTD is
  		// internal.
  		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

  		SAXParser parser     = factory.newSAXParser();
  		// The parser drives the callbacks below on this object. Any validation error aborts the
  		// parse, but entries added before the error stay in the destination.
  		parser.parse(file, this);
  	}
  	catch (Exception e)
  	{ Logger.println("couldn't read XML-file '"+file+"': "+e);
  		xml_destination.stopAsync();
      return null;
    }
    
		xml_destination.stopAsync();
		if ((xml_clashes!= null)&&(xml_clashes.size() != 0))
		{ final String[] clashes = new String[xml_clashes.size()];
			for (int i=0; i < clashes.length; i++)
				clashes[i] = xml_clashes.get(i);
			return clashes;
		}
		return null;
  }// end public String[] importTo
  
  
  /**
   * Resetting here lets the same instance import again.
   */
  public void startDocument()
  		throws org.xml.sax.SAXException
  { xml_elements = new ArrayList<String>();
  	xml_data     = new ArrayList<String>();
  	xml_clashes  = new ArrayList<String>();
  	xml_clash    = false;
  	xml_importcounter = 0;
  }// end public void startDocument
  
  
  public void endDocument()
  		throws org.xml.sax.SAXException
  { 
  }// end  public void endDocument


  public void startElement(final String namespaceURI, final String lName,
  												 final String qName, final Attributes attrs)
      throws org.xml.sax.SAXException
  { final String name = "".equals(lName) ? qName : lName;
		if ("".equals(name)) throw new SAXException("empty element name!");
		
		// Only the first element is checked, so the root must be adaba.
		if ((xml_elements.size()==0)&&(!name.equals("adaba")))
			throw new SAXException("this is no adaba XML! (element='"+name+"')");
		
		// The name and text stacks are pushed together and popped together in endElement, keeping
		// their indices paired.
		xml_data.add("");
		xml_elements.add(name);
		
		if ("adaba".equals(name))
		{ // nothing want to do
		}
		else if ("entry".equals(name))
		{ xml_eintrag = new TranscriptionEintrag();
		}
		else if ("done".equals(name))
		{ xml_eintrag.setFertig(true);
		}
		else if ("transcription".equals(name))
		{ String regionID = null;
			// When several region attributes appear, the last one wins; with none the region is
			// null.
			for (int i=0; i < attrs.getLength(); i++)
			{ String a = attrs.getLocalName(i);
			  if ("".equals(a)) a = attrs.getQName(i);
			  if ("region".equals(a))
				  regionID = attrs.getValue(i);
			}
			xml_regionID = regionID;
		}
  }// end public void startElement
  
  
  public void endElement(final String namespaceURI, final String sName, final String qName)
      throws org.xml.sax.SAXException
  { final String name = xml_elements.get(xml_elements.size()-1);
  	final String data = xml_data.get(xml_data.size()-1).trim();
    if ("entry".equals(name))
    { // The timestamp element is only stored while parsing and is applied when the entry closes.
    	// It is reset to 0 afterwards, so an entry without a timestamp gets 0.
    	xml_eintrag.touch(xml_timestamp);
    	xml_importcounter++;
    	xml_destination.add(xml_eintrag);
      xml_timestamp = 0L;
    	xml_regionID = null;
    	xml_clash    = false;
    }
    else if ("id".equals(name))
    { xml_eintrag.setKey(data);
    }
    else if ("variant".equals(name))
  	{	byte variant = -1;
  		// An unparsable variant is logged and stored as -1.
  		try { variant = Byte.parseByte(data); } catch (Exception e) 
  		{ Logger.println("invalid variant: "+data); }
  		xml_eintrag.setVariant(variant);
    }
    else if ("grammarType".equals(name))
    { int gtyp = 0; 
			try { gtyp = Integer.parseInt(data); }
    	catch (Exception e)
    	{ // header-GType?
    		// A non-numeric value is looked up by name. With five known names and an unknown "X",
    		// the loop ends at 5, the array grows to 6, and "X" is stored at index 5. This changes
    		// the shared static table for all later code.
    		for (gtyp=0; (gtyp < AdabaShared.G_TYPEN.length)&&(!data.equals(AdabaShared.G_TYPEN[gtyp])); gtyp++);
				
    		// ... welcher g-Typ?
    		if (gtyp >= AdabaShared.G_TYPEN.length)
    		{ Logger.println("adding new g-type: "+data+" for "+xml_eintrag.getFullName());
    			final String[] new_gTypen = new String[gtyp+1];
    			System.arraycopy(AdabaShared.G_TYPEN, 0, new_gTypen, 0, gtyp);
    			AdabaShared.G_TYPEN = new_gTypen;
    			AdabaShared.G_TYPEN[gtyp] = data;
    		}
    	}
    	xml_eintrag.setGtyp(gtyp);
    }
    else if ("etymologyType".equals(name))
    { int etyp = 0; 
    	try { etyp = Integer.parseInt(data); }
  		catch (Exception e)
  		{ // header-EType?
  			// Same lookup and growth as for grammar types, applied to the etymology table.
  			for (etyp=0; (etyp < AdabaShared.E_TYPEN.length)&&(!data.equals(AdabaShared.E_TYPEN[etyp])); etyp++);

  			// ... valider etyp?
  			if (etyp >= AdabaShared.E_TYPEN.length)
  			{ Logger.println("adding new e-type: "+data+" for "+xml_eintrag.getFullName());
  				final String[] new_eTypen = new String[etyp+1];
  				System.arraycopy(AdabaShared.E_TYPEN, 0, new_eTypen, 0, etyp);
  				AdabaShared.E_TYPEN = new_eTypen;
  				AdabaShared.E_TYPEN[etyp] = data;
  			}
  		}
    	xml_eintrag.setEtyp(etyp);
    }
    else if ("Flag".equals(name))
    { if (AdabaShared.EntryFlag == null)
    	{ AdabaShared.EntryFlag = new String[1];
    		AdabaShared.EntryFlag[0] = data;
    		xml_eintrag.setFlag(0, true);
    	}
    	else
    	{ int index;
    		for (index = 0; (index < AdabaShared.EntryFlag.length)&&(!data.equals(AdabaShared.EntryFlag[index])); index++);
    		// The index is set before the table grows; a new name receives the old table length,
    		// which is where it is stored below.
    		xml_eintrag.setFlag(index, true);
    		if (index >= AdabaShared.EntryFlag.length)
    		{	// vergroesserung um 1, wenn neues element hinzukommt
    			final int max = AdabaShared.EntryFlag.length;
    			final String[] newEntryFlag = new String[max+1];
    			System.arraycopy(AdabaShared.EntryFlag, 0, newEntryFlag, 0, max);
    			AdabaShared.EntryFlag = newEntryFlag;
    			AdabaShared.EntryFlag[max] = data;
    		}
    	}
    }
    else if ("comment".equals(name))
    { xml_eintrag.setKommentar(data);
  	}
  	else if ("timestamp".equals(name))
  	{ xml_timestamp = Long.parseLong(data);
    }
    else if ("phoneticVariant".equals(name))
    { xml_eintrag.setVarianz(true);
    }
    else if ("media".equals(name))
  	{ if (("1".equals(data))||("true".equalsIgnoreCase(data))||("yes".equalsIgnoreCase(data)))
    		xml_eintrag.haveMedia(true);
  		else
  			xml_eintrag.haveMedia(false);
  	}
  	else if ("pronunciation".equals(name))
  	{ final String parent = xml_elements.get(xml_elements.size()-2);
  		if ("transcription".equals(parent))
  			xml_eintrag.setIPA(xml_regionID, data);
  		else
   	  	xml_eintrag.setIPA(data);
    }
    // remove the elements (the elements-array)-list
    xml_elements.remove(xml_elements.size()-1);
    xml_data.remove(xml_data.size()-1);
  }// end public void endElement


  public void characters(final char ch[], final int start, final int length)
      throws org.xml.sax.SAXException
  { final String s = new String(ch, start, length);
  	// Empty chunks add nothing, so they are skipped.
  	if ("".equals(s)) return;
  	// Text can arrive in several chunks. Each chunk is appended as it is to the text slot of the
  	// innermost open element; endElement trims the whole text.
  	xml_data.set(xml_data.size()-1, xml_data.get(xml_data.size()-1)+s);
  }// end public void characters
}
