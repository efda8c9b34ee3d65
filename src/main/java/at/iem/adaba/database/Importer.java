package at.iem.adaba.database;

/**
 * importTo blocks until finished, so the caller's thread waits for the whole import.
 */
public interface Importer
{
  /**
   * start importing, WARNING -- this function returns only after the 
   * importing is finished. To notify other objects, call startAsync()
   *
   * @param db the database to import to
   * @param overwrite whether existing entries are overwritten
   */
  public String[] importTo( TranscriptionDataBase db, boolean overwrite ) 
    throws Exception;
}
