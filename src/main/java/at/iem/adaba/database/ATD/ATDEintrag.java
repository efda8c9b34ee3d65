/*
 * Converts a transcription entry to and from a compact binary record. The byte-array constructor
 * reads a 16-bit header. If the header equals the array length, the record uses the unversioned
 * layout. If it is zero, the third byte selects one of the interpreters for layouts 1 to 4. Each
 * interpreter fills the inherited fields: timestamp, type codes, flags, comment, and an IPA map
 * keyed by language, where the null key holds the default transcription. getBytes always writes
 * layout 4, so a written record is read back by interpreteBytes_4.
 */
package at.iem.adaba.database.ATD;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.linguistic.IPA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ATDEintrag extends TranscriptionEintrag  {

    /**
     * Used only by the layout 1 reader, to translate stored flag numbers through their names into
     * shared flag indices. When null, stored numbers are kept as they are.
     */
    protected TranscriptionDBInfo dbinfo = null;
    /**
     * Stays 4 for entries not built from bytes. The byte constructor sets it to 0, and then to the
     * stored version byte for versioned records.
     */
    protected int version = 4;
    
    public ATDEintrag(String key) {
	super(key);
    }
    public ATDEintrag(TranscriptionEintrag entry){
	super(entry);
    }
    public ATDEintrag(String oldKey, TranscriptionEintrag entry){
        super(oldKey, entry);
    }
    
    /**
     * creates an entry from its binary representation
     */
    public ATDEintrag(String key, byte [] bytes, TranscriptionDBInfo dbi) {
	super(key);
	dbinfo = dbi;

	// set default
	version = 0;
	timestamp = 0;
	// get original length
	int orgLen = (bytes[0] << 8) + bytes[1];
	// Shifting a signed byte sign-extends it, so these corrections recover the unsigned 16-bit
	// value. For bytes 0x01,0xF4: 256 + (-12) = 244, plus 256 gives 500.
	if(bytes[1] < 0)
	    orgLen += 256;
	if(bytes[0] < 0)
	    orgLen += 65536;

	// A header equal to the array length marks the unversioned layout, and a zero header marks a
	// versioned one. Any other header is only logged and leaves the defaults in place.
	if(bytes.length == orgLen) {
	    interpreteBytes_0(bytes);
	} else if(orgLen == 0){
	    // get version
	    version = bytes[2];
	    switch(version) {
	    case 1: interpreteBytes_1(bytes);break;	
	    case 2: interpreteBytes_2(bytes);break;	
	    case 3: interpreteBytes_3(bytes);break;	
            case 4: interpreteBytes_4(bytes);break;
	    // An unsupported version is logged but still kept in the version field, so
	    // getBinaryVersion reports it even though nothing was read.
	    default:
                Logger.println("ATDEintrag: '"+key
                        +"' "+"current bytes version #"+version+" is not supported!");
		break;
	    }
	}
	 else {
	    Logger.println("couldn't read byte[]-struct!");
        }
	
	// set the key as in db, keeping the stored timestamp
	long stored = timestamp;
	setKey(key);
	// For the unversioned layout this puts back the 0 set above, since that layout carries no
	// timestamp.
	timestamp = stored;
    }
    
    /**
     * Without dbinfo, layout 1 flags keep their stored numbers.
     */
    public ATDEintrag(String key, byte [] bytes) {
	this(key, bytes, null);
    }
    
    /**
     * Returns the layout this entry was read from: 0 for the unversioned layout or an unreadable
     * header, otherwise the stored version byte, and 4 when the entry was not built from bytes.
     */
    int getBinaryVersion(){
        return version;
    }
    
    /**
     * Fixed header: bytes 0-1 hold the total length, and bytes 2-4 hold the lengths of the AT, DE
     * and CH transcriptions. Then come variant, entry type, grammar type and edited, and bytes
     * 9-12 hold the comment length and three further block lengths. All lengths are single
     * unsigned bytes.
     */
    private void interpreteBytes_0(byte [] bytes) {
	char orgLen = (char)bytes.length;
	// The char cast keeps the low 16 bits of the array length. A header mismatch returns with no
	// field filled, although the constructor only calls this after checking the same equality.
	if(bytes[0] != (byte)(orgLen>>>8)) {
	    return;
	}
	if(bytes[1] != (byte)orgLen) {
	    return;
	}
	
	int tLen = bytes[2];
	if(tLen < 0) tLen += 256;
	int gLen = bytes[3];
	if(gLen < 0) gLen += 256;
	int bLen = bytes[4];
	if(bLen < 0) bLen += 256;
	variant = bytes[5] != 0;
	eTyp	 = bytes[6];
	gTyp	 = bytes[7];
	// Codes outside the shared type tables fall back to index 0.
	if(eTyp < 0 || eTyp >= AdabaShared.E_TYPEN.length) eTyp = 0;
	if(gTyp < 0 || gTyp >= AdabaShared.G_TYPEN.length) gTyp = 0;
	edited	 = bytes[8] != 0;
	int kLen = bytes[9];
	if(kLen < 0) kLen += 256;
	int lLen = bytes[10];
	if(lLen < 0) lLen += 256;
	int mLen = bytes[11];
	if(mLen < 0) mLen += 256;
	int nLen = bytes[12];
	if(nLen < 0) nLen += 256;
	
	// Variable data starts after the 13 header bytes, in this order: AT, DE and CH transcriptions,
	// three skipped blocks, then the comment.
	int pos = 13;
	
	byte [] helpbytes = new byte[tLen];
	System.arraycopy(bytes, pos, helpbytes, 0, tLen);
	pos += tLen;
	// change IPA chars from newer IPA class
	String tmpNorm = StringX.replace(new IPA(helpbytes).toString(), "{", "[[");
	tmpNorm = StringX.replace(tmpNorm, "}", "]]");
	ipa.put("AT", new IPA(tmpNorm));
	// AT also serves as the default entry
	ipa.put(null, new IPA(tmpNorm));
	
	helpbytes = new byte[gLen];
	System.arraycopy(bytes, pos, helpbytes, 0, gLen);
	pos += gLen;
	// change IPA chars from newer IPA class
	tmpNorm = StringX.replace(new IPA(helpbytes).toString(), "{", "[[");
	tmpNorm = StringX.replace(tmpNorm, "}", "]]");
	ipa.put("DE", new IPA(tmpNorm));

	helpbytes = new byte[bLen];
	System.arraycopy(bytes, pos, helpbytes, 0, bLen);
	pos += bLen;
	// change IPA chars from newer IPA class
	tmpNorm = StringX.replace(new IPA(helpbytes).toString(), "{", "[[");
	tmpNorm = StringX.replace(tmpNorm, "}", "]]");
	ipa.put("CH", new IPA(tmpNorm));
	    
	// The blocks sized by lLen, mLen and nLen are never decoded; their lengths only move pos on to
	// the comment.
	pos += lLen + mLen + nLen;
	
	// Decoded with the platform default charset, whereas the versioned layouts use UTF-8.
	Kommentar = new String(bytes, pos, kLen);
	pos += kLen;
	
	fixMS2Unicode();
    }
    
    /**
     * After the 3 version bytes come 16 hex characters of timestamp, then edited, variant, entry
     * type and grammar type. A one-byte flag count and two bytes per flag follow. Next are a
     * one-byte length plus UTF-8 comment and a one-byte length plus default IPA text, then
     * key/value pairs with one-byte lengths until the end. Any exception is logged, and fields
     * read before it stay set.
     */
    private void interpreteBytes_1(byte[] bytes) {
	try {
	    // first 3 bytes are the version information
	    int pos = 3;
	    @SuppressWarnings("unused")
	    int nLen = 0;
	    byte[] helpbytes;
	    String tmpKey = null;
	    @SuppressWarnings("unused")
            String tmpNorm = null;
	    
	    helpbytes = new byte[16];
	    System.arraycopy(bytes, pos, helpbytes, 0, 16);
	    pos += 16;
	    // The 16 characters are trimmed and parsed as base 16. For example, "00000000000001f4"
	    // becomes 500.
	    timestamp = Long.parseLong((new String(helpbytes)).trim(), 16);

	    edited= bytes[pos] != 0; pos++;
	    variant = bytes[pos] != 0; pos++;

	    eTyp = bytes[pos];pos++;
	    gTyp = bytes[pos];pos++;

	    // get Flags
	    byte flagLen = bytes[pos];pos++;
	    helpbytes = new byte [flagLen * 2];
	    System.arraycopy(bytes, pos, helpbytes, 0, flagLen * 2);
	    pos += flagLen * 2;
	    short [] tmpFlags = new short[flagLen];

	    flags =	new ArrayList<Short>(flagLen);
	    {
		for(int i=0; i<flagLen*2; i+=2) {
		    tmpFlags[i/2] = bytes2short(helpbytes[i], helpbytes[i+1]);
		    // When dbinfo names the stored flag number with a non-empty name, the number is
		    // replaced by the shared index for that name. Otherwise it is added unchanged.
		    if( null != dbinfo ) {
			String dbinfoName = dbinfo.getEntryFlag(tmpFlags[i/2]);
			if (null != dbinfoName && ! "".equals(dbinfoName) ) {
			    tmpFlags[i/2] = AdabaShared.getEntryFlagIndex(dbinfoName);
			}
		    }
			flags.add(new Short((tmpFlags[i/2])));
		}
	    }


	    // get Comment
	    byte kLen = bytes[pos]; pos++;
	    helpbytes = new byte[kLen];
	    System.arraycopy(bytes, pos, helpbytes, 0, kLen);
	    pos += kLen;
	    Kommentar = new String(helpbytes, "UTF-8");
  
	    // first entry is the IPA string without an explicit key
	    byte len = bytes[pos]; pos++;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    ipa.put(null, new IPA(new String(helpbytes, "UTF-8")));
	    
	    // all other entries should be explicit language keys
	    while(pos < bytes.length) {
		len = bytes[pos]; pos++;
		helpbytes = new byte[len];
		System.arraycopy(bytes, pos, helpbytes, 0, len);
		pos += len;
		tmpKey = new String(helpbytes, "UTF-8");
		len = bytes[pos]; pos++;
		helpbytes = new byte[len];
		System.arraycopy(bytes, pos, helpbytes, 0, len);
		pos += len;
		ipa.put(tmpKey, new IPA(new String(helpbytes, "UTF-8")));
	    }
	}
	catch (Exception e) {
	    Logger.println("key='"+key+"':\terror(readbytes1): "+e);
	}
	fixMS2Unicode();
    }
    
    /**
     * Big-endian, high byte first: 500 becomes 0x01, 0xF4.
     */
    private static byte [] short2bytes(short in) {
	byte [] bytes = new byte[2];
	
	bytes[0] = (byte)(in >>> 8);
	bytes[1] = (byte)in;
	
	return(bytes);
    }

    /**
     * Only the low 16 bits are kept, so 70000 (0x11170) is written as 0x1170, which is 4464.
     */
    private static byte [] short2bytes(int in) {
        return short2bytes( (short) in );
    }

    
    /**
     * Returns 0 unless given exactly two bytes. Both bytes are combined with their signs as they
     * are.
     */
    @SuppressWarnings("unused")
    private static short bytes2short(byte [] in) {
	short ret = 0;

	if(in == null || in.length != 2) {
	    return(ret);
	}

	return((short) ((short) (in[0] << 8) + (short) in[1]));
    }

    /**
     * Both bytes are first widened to 0..255, so 0x01,0xF4 gives 500. The final short cast makes
     * results from 32768 upward negative: 0x80,0x00 gives -32768. Passing (byte)0 first reads one
     * unsigned byte, 0 to 255.
     */
    private static short bytes2short(byte a0, byte a1) {
	short [] s = new short[2];
        
        s[0] = (short) a0;
        if (s[0] < 0) s[0] += 256;
        s[1] = a1;
        if (s[1] < 0) s[1] += 256;
        
	return((short) ((short) (s[0] << 8) + s[1]));
    }

    /**
     * Same order as layout 1, but the flag count is an unsigned byte, and the comment, default IPA
     * text and each pair's value have two-byte lengths. Language keys keep a one-byte length, and
     * flags are stored without dbinfo translation.
     */
    @SuppressWarnings("unused")
    private void interpreteBytes_2(byte[] bytes) {
	try {
	    // first 3 bytes are the version information
	    int pos = 3;
	    int nLen = 0;
	    byte[] helpbytes;
	    String tmpKey = null;
	    String tmpNorm = null;
	    short len;
	    
	    helpbytes = new byte[16];
	    System.arraycopy(bytes, pos, helpbytes, 0, 16);
	    pos += 16;
	    timestamp = Long.parseLong((new String(helpbytes)).trim(), 16);

	    edited= bytes[pos] != 0; pos++;
	    variant = bytes[pos] != 0; pos++;

	    eTyp = bytes[pos];pos++;
	    gTyp = bytes[pos];pos++;

	    // get Flags
	    short flagLen = bytes2short((byte)0,bytes[pos]);
	    pos++;
	    // Each flag takes two bytes, so the flag block spans twice the count.
	    helpbytes = new byte [flagLen * 2];
	    System.arraycopy(bytes, pos, helpbytes, 0, flagLen * 2);
	    pos += flagLen * 2;
	    short [] tmpFlags = new short[flagLen];

	    flags =	new ArrayList<Short>(flagLen);
	    for(int i=0; i<flagLen*2; i+=2) {
		tmpFlags[i/2] = bytes2short(helpbytes[i], helpbytes[i+1]);
		flags.add(new Short(tmpFlags[i/2]));
	    }

	    // get Comment
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    Kommentar = new String(helpbytes, "UTF-8");
  
	    // first entry is the IPA string without an explicit key
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    ipa.put(null, new IPA(new String(helpbytes, "UTF-8")));
	    
	    // all other entries should be explicit language keys
	    while(pos < bytes.length) {
		// Key length is one unsigned byte here, while the value length that follows takes two
		// bytes.
		len = bytes2short((byte)0,bytes[pos]);
		pos++;
		helpbytes = new byte[len];
		System.arraycopy(bytes, pos, helpbytes, 0, len);
		pos += len;
		tmpKey = new String(helpbytes, "UTF-8");
                len = bytes2short(bytes[pos], bytes[pos+1]);
                pos+=2;
		helpbytes = new byte[len];
		System.arraycopy(bytes, pos, helpbytes, 0, len);
		pos += len;
		ipa.put(tmpKey, new IPA(new String(helpbytes, "UTF-8")));
	    }
	}
	catch (Exception e) {
	    Logger.println("key='"+key+"':\terror(readbytes2): "+e);
	}
	fixMS2Unicode();
    }

    /**
     * Layout 2 plus a files byte after the flags. Both key and value lengths in the trailing pairs
     * take two bytes.
     */
    private void interpreteBytes_3(byte[] bytes) {
	try {
	    // first 3 bytes are the version information
	    int pos = 3;
	    @SuppressWarnings("unused")
	    int nLen = 0;
	    byte[] helpbytes;
	    String tmpKey = null;
	    String tmpNorm = null;
	    short len;
	    
	    helpbytes = new byte[16];
	    System.arraycopy(bytes, pos, helpbytes, 0, 16);
	    pos += 16;
	    timestamp = Long.parseLong((new String(helpbytes)).trim(), 16);

	    edited= bytes[pos] != 0; pos++;
	    variant = bytes[pos] != 0; pos++;

	    eTyp = bytes[pos];pos++;
	    gTyp = bytes[pos];pos++;

	    // get Flags
	    short flagLen = bytes2short((byte)0,bytes[pos]);
	    pos++;
	    helpbytes = new byte [flagLen * 2];
	    System.arraycopy(bytes, pos, helpbytes, 0, flagLen * 2);
	    pos += flagLen * 2;
	    short [] tmpFlags = new short[flagLen];

	    flags =	new ArrayList<Short>(flagLen);
	    for(int i=0; i<flagLen*2; i+=2) {
		tmpFlags[i/2] = bytes2short(helpbytes[i], helpbytes[i+1]);
		flags.add(new Short(tmpFlags[i/2]));
	    }

	    // get files--yes or no?
	    have_files = (short) (bytes[pos] != 0 ? 1 : 0);pos++;

	    // get Comment
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    Kommentar = new String(helpbytes, "UTF-8");
  
	    // first entry is the IPA string without an explicit key
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    ipa.put(null, new IPA(new String(helpbytes, "UTF-8")));
	    
	    // all other entries should be explicit language keys
	    while(pos < bytes.length) {
                tmpKey = null;
		len = bytes2short(bytes[pos], bytes[pos+1]);
                pos+=2;
                // A zero key length leaves the key null, so such a pair replaces the default
                // transcription stored before the loop.
                if (len>0) {
                    helpbytes = new byte[len];
                    System.arraycopy(bytes, pos, helpbytes, 0, len);
                    pos += len;
                    tmpKey = new String(helpbytes, "UTF-8");
                }
                len = bytes2short(bytes[pos], bytes[pos+1]);
                pos+=2;
		helpbytes = new byte[len];
		System.arraycopy(bytes, pos, helpbytes, 0, len);
		pos += len;
		tmpNorm = new String(helpbytes, "UTF-8");
		ipa.put(tmpKey, new IPA(tmpNorm));
	    }
	}
	catch (Exception e) {
	    Logger.println("key='"+key+"':\terror(readbytes3): "+e);
	}
    }

    /**
     * Layout 3 with a wordform name and a one-byte word variant inserted after the timestamp. Its
     * field order matches what getBytes writes, step for step.
     */
    private void interpreteBytes_4(byte[] bytes) {
	try {
	    // first 3 bytes are the version information
	    int pos = 3;
	    @SuppressWarnings("unused")
	    int nLen = 0;
	    byte[] helpbytes;
	    String tmpKey = null;
	    String tmpNorm = null;
	    short len;
	    
	    helpbytes = new byte[16];
	    System.arraycopy(bytes, pos, helpbytes, 0, 16);
	    pos += 16;
	    timestamp = Long.parseLong((new String(helpbytes)).trim(), 16);

	    // get wordform
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    // The name has a two-byte length prefix and is UTF-8 encoded.
	    setName(new String(helpbytes, "UTF-8"));

	    // get wordVariant
	    wortVariant = bytes[pos]; pos++;
	    
	    edited= bytes[pos] != 0; pos++;
	    variant = bytes[pos] != 0; pos++;

	    eTyp = bytes[pos];pos++;
	    gTyp = bytes[pos];pos++;

	    // get Flags
	    short flagLen = bytes2short((byte)0,bytes[pos]);
	    pos++;
	    helpbytes = new byte [flagLen * 2];
	    System.arraycopy(bytes, pos, helpbytes, 0, flagLen * 2);
	    pos += flagLen * 2;
	    short [] tmpFlags = new short[flagLen];

	    flags =	new ArrayList<Short>(flagLen);
	    for(int i=0; i<flagLen*2; i+=2) {
		tmpFlags[i/2] = bytes2short(helpbytes[i], helpbytes[i+1]);
		flags.add(new Short(tmpFlags[i/2]));
	    }

	    // get files
	    have_files = (short) (bytes[pos] != 0 ? 1 : 0);pos++;

	    // get Comment
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    Kommentar = new String(helpbytes, "UTF-8");
  
	    // first entry is the IPA string without an explicit key
	    len = bytes2short(bytes[pos], bytes[pos+1]); pos+=2;
	    helpbytes = new byte[len];
	    System.arraycopy(bytes, pos, helpbytes, 0, len);
	    pos += len;
	    ipa.put(null, new IPA(new String(helpbytes, "UTF-8")));
	    
	    // all other entries should be explicit language keys
	    while(pos < bytes.length) {
                tmpKey = null;
		len = bytes2short(bytes[pos], bytes[pos+1]);
                pos+=2;
                if (len>0) {
                    helpbytes = new byte[len];
                    System.arraycopy(bytes, pos, helpbytes, 0, len);
                    pos += len;
                    tmpKey = new String(helpbytes, "UTF-8");
                }
                len = bytes2short(bytes[pos], bytes[pos+1]);
                pos+=2;
		helpbytes = new byte[len];
		System.arraycopy(bytes, pos, helpbytes, 0, len);
		pos += len;
		tmpNorm = new String(helpbytes, "UTF-8");
		ipa.put(tmpKey, new IPA(tmpNorm));
	    }
	}
	catch (Exception e) {
	    Logger.println("key='"+key+"':\terror(readbytes4): "+e);
	}
    }

    // return an ipa string as bytes
    private byte[] getIpaBytes(String key) {
        IPA tmpIPA = null;
        tmpIPA = ipa.get(key);
        if (null == tmpIPA) {
            return(null);
        }
        return(tmpIPA.getBytes("UTF-8"));
    }

    // write a byte array into the output stream, prepending the
    // length of the byte array as 2 bytes
    private static int outByteWrite(ByteArrayOutputStream out, byte [] ar) throws IOException {
        int i = 0;
        if (null == ar) {
            i = 0;
        } else {
            i = ar.length;
        }
        out.write( short2bytes(i) );
        if (i>0) {
            out.write(ar);
        }
        return(i);
    }

    // write a string into the output stream, prepending the
    // length of the byte array as 2 bytes
    private static int outStringWrite(ByteArrayOutputStream out, String s) throws IOException {
        // A null string makes getBytes throw here. The exception reaches the catch in this class's
        // getBytes, which then returns null.
        return(outByteWrite(out, s.getBytes("UTF-8")));
    }

    /**
     * The header 0,0,4 makes the byte constructor see a zero length and dispatch to
     * interpreteBytes_4. Any I/O or encoding failure is logged and yields null.
     */
    public byte [] getBytes(){
	String tmpKey = null;
	ByteArrayOutputStream by = new ByteArrayOutputStream();

        try{
	    short size;
    
            // version information is easy...
	    by.write((byte)0);
	    by.write((byte)0);
	    by.write((byte)4);
    
            // timestamp is always the same length, so no problem
	    String time = Long.toHexString(timestamp);
	    // Left-pads the lowercase hex timestamp with '0' characters to exactly 16. For example,
	    // 0x1f4 becomes thirteen zeros followed by "1f4", and the reader parses it back to 500.
	    time = new String("0000000000000000".getBytes(), 0, 16-time.length()) + time;
	    by.write( time.trim().getBytes() );

            // name has length information
            outStringWrite(by, getName());

	    by.write(wortVariant);
	    
	    by.write( (byte)(edited?1:0) );
	    by.write( (byte)(variant?1:0) );
	    
	    by.write(eTyp);
	    by.write(gTyp);
    
	    // Flags have also length information
	    by.write((byte) flags.size());
	    // The count was written as a single byte and is read back as unsigned, so only 0 to 255
	    // flags fit. Each flag is then written in two big-endian bytes.
	    for(int i=0; i<flags.size(); i++) {
                by.write( short2bytes( ((short)(flags.get(i)).shortValue()) ) );
	    }

            // check if files available
            size=0;
            long time1, time2;
            time1 = System.currentTimeMillis();
            // The files byte is 1 when hasMedia reports media and 0 otherwise, matching the
            // have_files value read back.
            if( hasMedia() ) {
                size = 1;
            }
            by.write((byte)(size));
            time2 = System.currentTimeMillis()-time1;
	    // Comment has length information
	    outStringWrite(by, Kommentar);

	    // first is the IPA text without explicit language key
            outByteWrite(by, getIpaBytes(null));
		
	    // all other entries should be explicit language keys
	    for(String mapKey : ipa.keySet()) {
		// The null key was already written first as the default transcription, and entries mapped
		// to null are left out. Keys use two-byte lengths, which the layout 3 and 4 readers
		// expect.
		if( null == mapKey || null == ipa.get(mapKey) )
		    continue;

                // write ipa text for this key
                outStringWrite(by, mapKey);
                outByteWrite(by, getIpaBytes(mapKey));
	    }
	    // Field order here must stay in step with interpreteBytes_4, or stored records will be
	    // misread.
	    return(by.toByteArray());
	}
	catch(Exception e){
	    Logger.println("error converting to buffer: "+e);
	    return(null);
	}
    }	
}
