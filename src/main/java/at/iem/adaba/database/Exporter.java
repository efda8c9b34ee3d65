package at.iem.adaba.database;

/**
 * Both calls block until the export ends, so running them on the event thread freezes the user
 * interface for that time.
 */
public interface Exporter
{
  /**
   * start exporting, WARNING -- this function returns only after the 
   * exporting is finished. To notify other objects, call startAsync()
   *
   * @param db the database to export from
   * @return true or false for success or failure
   */
  public boolean exportFrom( TranscriptionDataBase db ) 
    throws Exception;

  /**
   * start exporting, WARNING -- this function returns only after the 
   * exporting is finished. To notify other objects, call startAsync()
   *
   * @param db the database to export from
   * @param names names of the entries to export
   * @return true or false for success or failure
   */
  public boolean exportFrom( TranscriptionDataBase db, String names[] ) 
    throws Exception;
}
