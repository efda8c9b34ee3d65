/*
 * Builds a transcription database as an ATDataBase from its name, yielding null when construction
 * throws.
 */
package at.iem.adaba.database;

import at.iem.adaba.database.ATD.ATDataBase;
import at.iem.tools.Logger;

public class Factory
{
  /**
   * Utility Klasse. Habe keinen Konstruktor
   */
  private Factory()
   {;}

  public static TranscriptionDataBase open( String name, String host,
    String port, boolean local )
  {
    ATDataBase db = null;

    try
    {
      // The second argument is the inverse of local.
      db = new ATDataBase( name, !local );
    }
    catch( Exception e )
    {
      Logger.println("DEBUG: couldn't open database");
    }

    return db;
  }
}
