/*
 * Holds the header record of the transcription database, a timestamp and a list of entry flag
 * names, and converts it to and from bytes. getBytes_2 writes two zero bytes, the format byte 2,
 * the timestamp as 16 hex characters, a two-byte flag count, then each flag as a two-byte length
 * followed by its UTF-8 bytes; the byte[] constructor reads this layout back. Both constructors
 * share the flags with AdabaShared.EntryFlag.
 */
package at.iem.adaba.database.ATD;

import at.iem.adaba.AdabaShared;
import at.iem.tools.Logger;
import at.iem.tools.StringX;

import java.io.ByteArrayOutputStream;

/** header record of the transcription database: timestamp and entry flags
	@see ATDataBase
*/
public class TranscriptionDBInfo {
	private long timestamp;
	private int version=2;
	public String[] EntryFlag=new String[0];

	public TranscriptionDBInfo()
	{
		EntryFlag=AdabaShared.EntryFlag;
	}

	public TranscriptionDBInfo(byte[] content)
	{
		version=0;
		timestamp=0;
		//check length
		int length=content.length;
		// b2 is the first two bytes read as an unsigned big-endian number, and the additions undo
		// Java's sign extension: for 0x01, 0x80 the sum is 256 + (-128) = 128, plus 256 gives 384
		// = 0x0180. A value equal to the array length is only logged; zero marks the layout
		// written by getBytes_2.
		int b2=(content[0]<<8)+content[1];
		if(content[1]<0)b2+=256;
		if(content[0]<0)b2+=256*256;
		if(length==b2){Logger.println("unknown bytes version");}
		else if(b2==0)
		{
			int specialByte=content[2];
			version=specialByte;
			switch(specialByte)
			{
				case 2:
					interpreteBytes_2(content);
					break;
				default:
					Logger.println("TranscriptionDBInfo: current bytes version #"+specialByte+" is not supported!");
			}
		}
		else
		{
			Logger.println("couldn't read byte[]-struct!");
			return;
		}
		// Also reached in the length-match and unsupported-version cases, where EntryFlag keeps
		// its empty initial array and that empty list is published.
		AdabaShared.EntryFlag=EntryFlag;
	}

	/**
	 * Big-endian: 300 gives 0x01, 0x2C.
	 */
	private byte[]short2bytes(short i)
	{
		byte b[]=new byte[2];
		b[0]=(byte)(i>>>8);
		b[1]=(byte)(i);
		return b;
	}
	private byte[]short2bytes(int i){return short2bytes((short)i);}
	private short bytes2short(byte b[])
	{
		if(null==b || b.length!=2)return (short)0;
		return (short)(((short)b[0] << 8) + (short)b[1]);
	}
	private short bytes2short(byte first, byte second)
	{
		int		firsti = first;
		int		secondi = second;

		if (firsti < 0)
			firsti += 256;
		if (secondi < 0)
			secondi += 256;
		return (short)((firsti << 8) + (short)secondi);
	}

	private void interpreteBytes_2(byte[] content)
	{
		int pos=3;
		try
		{
			//get timestamp
			byte[]b=new byte[16];
			// Copies the 16 timestamp bytes from offset 3 and leaves pos at 19, where the flag
			// count starts. On a parse error, fields set before it keep their values.
			System.arraycopy(content,pos,b,0,(pos+=b.length)-3);
			String s=(new String(b)).trim();
			timestamp=Long.parseLong(s,16);

			short l=bytes2short(content[pos],content[pos+1]);
			pos+=2;
			Logger.println("read flags: "+EntryFlag.length);
			int i,len;
			// l is a signed short, so a count of zero or one read as negative leaves EntryFlag
			// unchanged.
			if(l>0)EntryFlag=new String[l];
			for(i=0;i<l;i++)
			{
				//get char(len)
				len=bytes2short(content[pos],content[pos+1]);
				pos+=2;
				//get byte[len]
				b=new byte[len];
				System.arraycopy(content,pos,b,0,len);
				pos+=len;

				EntryFlag[i]=new String(b,"UTF-8");
			}
		}
		catch(Exception e)
		{
			Logger.println("error: "+e);
		}
	}

	public void touch(long timestamp)
	{
		this.timestamp=timestamp;
	}
	public void touch()
	{
		this.timestamp=System.currentTimeMillis();
	}

	public long getTimestamp()
	{
			return timestamp;
	}

	public int getBinaryVersion()
	{
		return version;
	}

	/**
	 * Every version number, including the -1 passed by getBytes(), produces format 2.
	 */
	public byte[] getBytes(int version)
	{
		switch(version)
		{
				default:
						return getBytes_2();
		}
	}

	public byte[] getBytes()
	{
		return getBytes(-1);
	}

	private byte[] getBytes_2()
	{
		byte[] b=null;
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		int i;
		try
		{
			//two placeholder length bytes
			baos.write(0);
			baos.write(0);
			//then the special-marker-byte comes (currently version 2)
			baos.write(2);

			//date
			String ts_str=Long.toHexString(timestamp);
			// Pads with leading '0' characters to 16, so timestamp 0x18f is written as
			// '000000000000018f' and the reader can take a fixed 16 bytes.
			String leading_zeros=new String("0000000000000000".getBytes(),0,16-ts_str.length());
			ts_str=leading_zeros+ts_str;
			ts_str=ts_str.trim();
			baos.write(ts_str.getBytes());

			//number of flags comes in bytes
			b=short2bytes(EntryFlag.length);
			baos.write(b);

			//all flags
			byte[]bb;
			for(i=0;i<EntryFlag.length;i++)
			{
				bb=StringX.getBytesUTF8(EntryFlag[i]);
				//write length as short
				baos.write(short2bytes(bb.length));
				//write string as bytes
				baos.write(bb);
			}

			b=baos.toByteArray();
		}
		catch(Exception e)
		{
			Logger.println("error converting to buffer: "+e);
			b=null;
		}
		return b;
	}

	public void print()
	{
		Logger.println("oops: nothing here yet");
	}

	public static byte[]getKey()
	{
		return StringX.getBytesUTF8("");
	}

	public String getEntryFlag(int idx)
	{
		if(null==EntryFlag) return null;
		if(idx<0 || idx>=EntryFlag.length) return null;
		return EntryFlag[idx];
	}

	public String[]getEntryFlags()
	{
		return EntryFlag;
	}

	public void addEntryFlags(String[] flags)
	{
		for(int i=0;i<flags.length;i++)
			getEntryFlagIndex(flags[i]);
	}

	/** searches for the index of the given flag name. if the given flag
		does not exist => new entry.
	*/
	public short getEntryFlagIndex(String flag)
	{
		int i;
		for(i=0;i<EntryFlag.length;i++)if(flag.equals(EntryFlag[i])) return (short)i;
		// A new name is appended by replacing the array, so arrays obtained earlier from
		// getEntryFlags or AdabaShared.EntryFlag do not show it; the returned index is its
		// position in the new array.
		String[]old=new String[EntryFlag.length+1];
		for(i=0;i<EntryFlag.length;i++)old[i]=EntryFlag[i];
		old[EntryFlag.length]=flag;
		EntryFlag=old;
		return (short)(EntryFlag.length-1);
	}
}
