package at.iem.adaba.database;

import java.io.File;
import java.net.URI;

/**
 * Interface und Prozedurliste für Datenbankobjekte. 
 *
 */

public interface TranscriptionDataBase 
{
  /**
   * ThreadedSearch calls search() on a worker thread and calls stopSearch() from another thread
   * while a search may still be running.
   */
  public URI getURI();
  public int getNumEntries();
  public String getName();
  public String toText();
  public void startAsync();

  public boolean load( String fileName );
  public boolean load( File file );
  public void save();
  /**
   * merge tries to combine the IPA and the alternative-language IPAs with an existing entry, and
   * returns the merged entry.
   */
  public TranscriptionEintrag merge( String name, TranscriptionEintrag entry );
  // a goo method to add entries without overwriting old ones...
  // especially for editing purposes
  // tries to merge IPA and IPAs for alt. languages.
  // returns the merged entry (or a well known one if needed)
  public String add( TranscriptionEintrag entry );
  // tries to add the entry given. if it fails (exists already)
  // then return the exiting entry, rename using the givven key
  // and add it to the database. returns the key or null
  // if something went wrong.
  public String rename( String fromName, String toName );
  // renames an entry. returns null for success, otherwise
  // the real name of the entry with the confictin 'toName'
  // or if fromName==toName, then the name that is used in the
  // database. This is a sane method that returns a 'real'
  // name (not a name added as suffix like in the former database
  // to prevent name conflicts). thus the returnvalue (if != null)
  // should be used as the name for the entry when informing the 
  // user about the possible name conflict!
  
  public boolean delete( String name );
  public void delete( String name[] );

  public void stopAsync();
  public TranscriptionEintrag[] lookup( String name );
  public TranscriptionEintrag[] lookup( String names[] );
  public String[] getAllEntries();
  /**
   * Exceptions thrown here reach ThreadedSearch, which passes them to the listeners'
   * searchErrorCallback.
   */
  public String[] search( EintragPattern pat ) throws Exception;
  public String[] startsWith( String str );
  public String[] isExactly( String str );
  public void stopSearch();

  public String[] importATD( File filename[], boolean edited_only, 
                             int how, boolean useVariants );
  public String[] importATD( File fileName, boolean edited_only, 
                             int how, boolean useVariants ); 

  public void exportATD( File filename );
  public void exportATD( File filename, String entryNames[] );

  public void importSAMPA( File filename );
  public void importSAMPA( File filename, String region );
  public void importSAMPA( String filename );
  public void importSAMPA( String filename, String region );

  public void exportSAMPA( File filename, String region);
  public void exportSAMPA( File filename, String[] lst, String region);


  public void importTXT( File filename );
  public void importTXT( String filename );

}
