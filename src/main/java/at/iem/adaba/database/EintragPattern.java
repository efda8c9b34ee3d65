package at.iem.adaba.database;

import at.iem.tools.Logger;
import at.iem.tools.linguistic.IPA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * a wrapping class for TranscriptionEintrag to specify 
 * the search and matching in an object oriented fashion 
 */
public class EintragPattern 
{
  /**
   * Each criterion pairs a value with one of these match types; matches() skips any criterion
   * whose type is PATTERN_IGNORE.
   */
  public final static byte PATTERN_IGNORE = 0;
 // matches everithing

  public final static byte PATTERN_EQ  = 1;
 // matches equality

  public final static byte PATTERN_NEQ = 2;
 // matches inequality

  public final static byte PATTERN_GT  = 3;
 // matches greater than

  public final static byte PATTERN_LT  = 4;
 // matches less than

  private String Key = null;
  /**
   * Setters raise this from PATTERN_IGNORE to PATTERN_EQ when a value is given, but never replace
   * a type that was set explicitly.
   */
  private byte matchKey = PATTERN_IGNORE;

  private byte eType = 0;
  private byte matchEType = PATTERN_IGNORE;

  private byte gType = 0;
  private byte matchGType = PATTERN_IGNORE;

  private ArrayList<Short> flags = null;
  private byte matchFlags = PATTERN_IGNORE;

  private IPA ipa = null;
  private byte matchIPA = PATTERN_IGNORE;

  protected HashMap<String, IPA> IPAs = new HashMap<String, IPA>();
  protected byte matchIPAs = PATTERN_IGNORE;

  private boolean variant = false;
  private byte matchVariant = PATTERN_IGNORE;

  private boolean edited = false;
  private byte matchEdited = PATTERN_IGNORE;

  private long timeStamp = 0;
  private byte matchTimeStamp = PATTERN_IGNORE;

  private boolean have_files = false;
  private byte matchFiles = PATTERN_IGNORE;

  /**
   * returns the stored key
   *
   * @return key
   */
  public String getKey()
    { return Key; }

  /**
   * sets the key to match against
   * if key is != null and the matching type is PATTERN_IGNORE
   * it is set to PATTERN_EQ
   *
   * @param key
   */
  public void setKey( String key )
  {
    // A null key leaves the current match type unchanged, so it does not switch the key criterion
    // off.
    this.Key = key;
    if( this.Key != null && matchKey == PATTERN_IGNORE )
      matchKey = PATTERN_EQ;
  }

  /**
   * gets the matching type for the key
   *
   * @return matching type
   */
  public byte getMatchKey()
    { return matchKey; }

  /**
   * sets the matching type for the key
   * 
   * @param type matching type
   */
  public void setMatchKey( byte type )
    { matchKey = type; }

  /**
   * gets the entry type
   *
   * @return entry type
   */
  public byte getEType()
    { return eType; }

  /**
   * sets the entry type
   * if type is > 0 and the matching type is PATTERN_IGNORE
   * the matching type is set to PATTERN_EQ
   * if type is <= 0 the matching type is set to PATTERN_IGNORE
   *
   * @param type entry type
   */
  public void setEType( byte type )
  { 
    // Byte is signed, so a type above 127 arrives negative and counts as "<= 0". For example,
    // (byte)200 is -56 and sets the match type to PATTERN_IGNORE.
    this.eType = type;
    if( this.eType > 0 && matchEType == PATTERN_IGNORE )
      matchEType = PATTERN_EQ;
    // This overrides even an explicit type. For example, setMatchEType(PATTERN_NEQ) then
    // setEType(0) leaves PATTERN_IGNORE, while setEType(3) keeps PATTERN_NEQ.
    if( this.eType <= 0 )
      matchEType = PATTERN_IGNORE;
  }

  /**
   * gets the matching type for the entry type
   *
   * @return matching type
   */
  public byte getMatchEType()
    { return matchEType; }

  /**
   * sets the matching type for the entry type
   * 
   * @param type matching type
   */
  public void setMatchEType( byte type )
    { matchEType = type; }

  /**
   * gets the grammatical type
   *
   * @return grammatical type
   */
  public byte getGType()
    { return gType; }

  /**
   * sets the grammatical type
   * if type is > 0 and the matching type is set to PATTERN_IGNORE
   * the matching type is set to PATTERN_EQ
   * if type is <= 0 the matching type is set to PATTERN_IGNORE
   *
   * @param type grammatical type
   */
  public void setGType( byte type )
  { 
    this.gType = type;
    // Same rules as setEType: a positive value promotes IGNORE to EQ, and zero or negative forces
    // IGNORE.
    if( this.gType > 0 && matchGType == PATTERN_IGNORE )
      matchGType = PATTERN_EQ;
    if( this.gType <= 0 )
      matchGType = PATTERN_IGNORE;
  }

  /**
   * gets the matching type for the grammatical type
   *
   * @return matching type
   */
  public byte getMatchGType()
    { return matchGType; }

  /**
   * sets the matching type for the grammatical type
   * 
   * @param type matching type
   */
  public void setMatchGType( byte type )
    { matchGType = type; }

  /**
   * gets all the flags to match againast in an arraylist
   *
   * @return TranscriptionEitrag.FLAG kons
   */
  public ArrayList<Short> getFlags()
    { return flags; }

  /**
   * if add is true the flag is added to the match flag
   * otherwise, it is removed from the list. the invocation
   * allocates an arraylist for the flags if neccessary.
   * If the number of flags in the flag list is > 0, the
   * matching type is set to PATTER_EQ
   *
   * @param f the flag to de/select
   * @param add add or remove the flag
   * @see TranscriptionEintrag
   */
  public void setFlags( short f, boolean add )
  {
    // The list is created lazily here, so getFlags() returns null until the first call.
    if( flags == null )
      flags = new ArrayList<Short>(1);

    if( add )
    {
      // contains() boxes f to Short, so it compares against the Short elements. Adding a flag
      // twice keeps one entry.
      if( !flags.contains(f) )
        flags.add(f);
    }
    else
    {
      // n is an int, so remove(n) removes by position, not by value. Passing the boxed flag
      // instead would call remove(Object).
      int n = -1;
      while( (n=flags.indexOf(f)) > -1 )
        flags.remove(n);
    }

    // Removing the last flag does not reset the match type; clearFlags() is what returns it to
    // PATTERN_IGNORE.
    if( flags.size() > 0 )
      matchFlags = PATTERN_EQ;
  }

  /**
   * clears the flag list and resets the matching type to PATTERN_IGNORE
   */
  public void clearFlags()
  { 
    if( flags != null )
      flags.clear();
    matchFlags = PATTERN_IGNORE;
  }

  /**
   * gets the matching type for the flags
   *
   * @return matching type
   */
  public byte getMatchFlags()
    { return matchFlags; }

  /**
   * sets the matching type for the flags
   * 
   * @param type matching type
   */
  public void setMatchFlags( byte type )
    { matchFlags = type; }

  /**
   * gets the IPA to match against
   *
   * @return IPA 
   */
  public IPA getIPA()
    { return ipa; }

  /**
   * sets the IPA to match against. If
   * ipa is != null and the matching type is
   * PATTERN_IGNORE it is set to PATTERN_EQ
   * 
   * @param ipa the IPA
   */
  public void setIPA( IPA ipa )
  {
    this.ipa = ipa;
    // A null IPA leaves the current match type unchanged.
    if( this.ipa != null && matchIPA == PATTERN_IGNORE )
      matchIPA = PATTERN_EQ;
  }

  /**
   * gets the matching type for the IPA
   *
   * @return matching type
   */  public byte getMatchIPA()
    { return matchIPA; }

  /**
   * sets the matching type for the IPA
   * 
   * @param type matching type
   */
  public void setMatchIPA( byte type )
    { matchIPA = type; }

  /**
   * gets the alternative IPA for the given group
   *
   * @param gr name of the group
   * @return the IPA
   */
  public IPA getIPAs( String gr )
    { return IPAs.get(gr); }

  /**
   * sets the alternative IPA for the given group. If
   * ipa is != null and the matching type is
   * PATTERN_IGNORE it is set to PATTERN_EQ
   *
   * @param gr name of the group
   * @param ipa the IPA
   */  
  public void setIPAs( String gr, IPA ipa )
  {
    IPAs.put(gr, ipa);
    // A null IPA is stored under the group but does not switch matching on.
    if( ipa != null && matchIPAs == PATTERN_IGNORE )
      matchIPAs = PATTERN_EQ;
  }

  /**
   * clears the IPAs
   */
  public void clearIPAs()
  { 
    // Groups are kept with null values rather than removed, so later matching still iterates over
    // them.
    Iterator<String> i = IPAs.keySet().iterator();
    while( i.hasNext() )
      IPAs.put(i.next(), null);

    matchIPAs = PATTERN_IGNORE;
  }

  /**
   * gets the matching type for the IPAs
   *
   * @return matching type
   */
  public byte getMatchIPAs()
    { return matchIPAs; }

  /**
   * sets the matching type for the alternative IPAs
   * 
   * @param type matching type
   */
  public void setMatchIPAs( byte type )
    { matchIPAs = type; }

  /**
   * gets the variant state
   *
   * @return variant state
   */
  public boolean getVariant()
    { return variant; }

  /**
   * sets the variant state
   * if the matchtype is IGNORE its set to EQEAL
   *
   * @param variant variant state
   * @see TranscriptionEintrag
   */
  public void setVariant( boolean variant )
  { 
    // Both true and false are meaningful here, so any call switches this criterion on.
    this.variant = variant; 
    if( matchVariant == PATTERN_IGNORE )
      matchVariant = PATTERN_EQ;
  }

  /**
   * gets the matching type for the variant state
   *
   * @return matching type
   */
  public byte getMatchVariant()
    { return matchVariant; }

  /**
   * sets the matching type for the variant state
   * 
   * @param type matching type
   */
  public void setMatchVariant( byte type )
    { matchVariant = type; }


  /**
   * gets the edited state
   *
   * @return edited state
   */
  public boolean getEdited()
    { return edited; }

  /**
   * sets the edited state
   * if the matchtype is IGNORE its set to EQEAL
   *
   * @param edited 
   * @see TranscriptionEintrag
   */
  public void setEdited( boolean edited )
  { 
    this.edited = edited; 
    if( matchEdited == PATTERN_IGNORE )
      matchEdited= PATTERN_EQ;
  }

  /**
   * gets the matching type for the edited state
   *
   * @return matching type
   */
  public byte getMatchEdited()
    { return matchEdited; }

  /**
   * sets the matching type for the edited state
   * 
   * @param type matching type
   */
  public void setMatchEdited( byte type )
    { matchEdited = type; }

  /**
   * gets the timestamp
   *
   * @return timestamp
   */
  public long getTimeStamp()
    { return timeStamp; }

  /**
   * sets the timestamp
   * if timestamp > 0 and the matching type is IGNORE
   * the matchtype is set to EQUAL
   *
   * @param timeStamp timestamp 
   * @see TranscriptionEintrag
   */
  public void setTimeStamp( long timeStamp )
  { 
    this.timeStamp = timeStamp;
    // A timestamp of zero or less does not turn matching on, but it replaces the stored value.
    if( this.timeStamp > 0 && matchTimeStamp == PATTERN_IGNORE )
      matchTimeStamp = PATTERN_EQ;
  }

  /**
   * gets the matching type for the timestamp
   *
   * @return matching type
   */
  public byte getMatchTimeStamp()
    { return matchTimeStamp; }

  /**
   * sets the matching type for the timestamp
   * 
   * @param type matching type
   */
  public void setMatchTimeStamp( byte type )
    { matchTimeStamp = type; }

  /**
   * gets wether to match files
   *
   * @return wether to match files
   */
  public boolean getFiles()
    { return have_files; }

  /**
   * sets wether to match files.
   * if the matchtype is IGNORE it is set to PATTER_EQ
   *
   * @param have_files wether match files
   * @see TranscriptionEintrag
   */
  public void setFiles( boolean have_files )
  { 
    this.have_files = have_files;

    // Like setVariant, any call switches this criterion on, including false.
    if( matchFiles == PATTERN_IGNORE )
      matchFiles = PATTERN_EQ;
  }

  /**
   * gets the matching type for files
   *
   * @return matching type
   */
  public byte getMatchFiles()
    { return matchFiles; }

  /**
   * sets the matching type for files
   * 
   * @param type matching type
   */
  public void setMatchFiles( byte type )
    { matchFiles = type; }

  public EintragPattern()
   {;}

  /**
   * A null key leaves the key criterion at PATTERN_IGNORE.
   */
  public EintragPattern( String key )
  { 
    this();
    this.setKey(key);
  }

  /**
   * A null IPA leaves the IPA criterion at PATTERN_IGNORE.
   */
  public EintragPattern( IPA phon )
  { 
    this();
    this.setIPA(phon);
  }


  /**
   * tests the interntal matchtypes with geven TranscriptionEintrag
   *
   * @param entry entry to match
   * @return result of the match
   */
  public boolean matches( TranscriptionEintrag entry )
  {
    Logger.println("matching....");

    // Criteria are tested in this fixed order, and the first rejecting test ends the match.
    if( matchKey != PATTERN_IGNORE )
      if( !match( matchKey, Key, entry.getName() ) )
        return false;

    if( matchEType != PATTERN_IGNORE )
      if( !match( matchEType, eType, entry.getEtyp() ) )
        return false;

    if( matchGType != PATTERN_IGNORE )
      if( !match( matchGType, gType, entry.getGtyp() ) )
        return false;

    if( matchFlags != PATTERN_IGNORE )
      if( !match( matchFlags, flags, entry.getFlag() ) )
        return false;

    if( matchIPA != PATTERN_IGNORE )
      Logger.println( "EintragPattern should match with IPA: not yet implemented!");

    // Every stored group is checked. A group holding a null pattern IPA gets true from the helper,
    // because of its null rule.
    if( matchIPAs != PATTERN_IGNORE )
    {
      Iterator<String> i = IPAs.keySet().iterator();
      String gr;

      while( i.hasNext() )
      {
        gr = i.next();
        if( !match( matchIPAs, IPAs.get(gr), entry.getIPA(gr) ) )
          return false;
      }
    }

    if( matchVariant != PATTERN_IGNORE )
      if( !match( matchVariant, variant, entry.isVariant() ) )
        return false;

    if( matchEdited != PATTERN_IGNORE )
      if( !match( matchEdited, edited, entry.isEdited() ) )
        return false;

    if( matchTimeStamp != PATTERN_IGNORE )
      if( !match( matchTimeStamp, timeStamp, entry.getTimestamp() ) )
        return false;

    if( matchFiles != PATTERN_IGNORE )
      if( !match( matchFiles, have_files, entry.hasMedia() ) )
        return false;

    return true;
  }

  /**
   * A null value on either side returns true. Only EQ and NEQ are handled; GT, LT and unknown
   * types fall through to true.
   */
  private static boolean match( byte type, String p, String e )
  {
    if( p == null )
      return true;
    if( e == null )
      return true;

    switch( type )
    {
      case PATTERN_EQ : return p.equals(e);
      case PATTERN_NEQ: return !p.equals(e);
    }
    
    return true;
  }

  /**
   * Same rules as the String variant; comparison relies on IPA.equals.
   */
  private static boolean match( byte type, IPA p, IPA e )
  {
    if( p == null )
      return true;
    if( e == null )
      return true;

    switch( type )
    {
      case PATTERN_EQ : return p.equals(e);
      case PATTERN_NEQ: return !p.equals(e);
    }
    
    return true;
  }

  private static boolean match( byte type, boolean p, boolean e )
  {
    switch( type )
    {
      case PATTERN_EQ : return p == e;
      case PATTERN_NEQ: return p != e;
    }
    
    return true;
  }

  /**
   * An unknown type returns true.
   */
  private static boolean match( byte type, int p, int e )
  {
    switch( type )
    {
      case PATTERN_EQ :  return p == e;
      case PATTERN_NEQ:  return p != e;
      case PATTERN_GT:   return p >  e;
      case PATTERN_LT:   return p <  e;
    }
    
    return true;
  }

  /**
   * GT compares the pattern value against the entry value. For example, p=10 and e=5 gives true
   * for PATTERN_GT.
   */
  private static boolean match( byte type, long p, long e )
  {
    switch( type )
    {
      case PATTERN_EQ : return p == e;
      case PATTERN_NEQ: return p != e;
      case PATTERN_GT:  return p >  e;
      case PATTERN_LT:  return p <  e;
    }
    
    return true;
  }

  /**
   * EQ passes when every flag of the entry is in the pattern list; NEQ passes when none is. With
   * pattern [1,2], entry {1} passes EQ and entry {1,3} fails. An entry with no flags passes both.
   */
  private static boolean match( byte type, ArrayList<Short> p, short[] e )
  {
    Logger.println("amtchflags..."+e );
    int i;

    switch( type )
    {
      case PATTERN_EQ : 
        for( i=0; i<e.length; ++i )
          if( !p.contains(e[i]) )
            return false;
        return true;

      case PATTERN_NEQ: 
        for( i=0; i<e.length; ++i )
          if( p.contains(e[i]) )
            return false;
        return true;
    }
    
    return true;
  }
}
