/*
 * Plays audio through a BasicPlayer: each load overload opens the source directly with the
 * controller, and the play, pause, resume and stop methods drive it. As the player's listener,
 * this class maps each player state to a numbered AbstractPlayerEvent for its own listeners. It
 * uses the stream properties reported on open to compute a ms-to-bytes factor for seeking. It uses
 * progress callbacks to stop playback once a requested length is reached.
 */
package at.iem.tools.sound;

import at.iem.tools.Logger;

import java.io.File;
import java.net.URL;
import java.util.Map;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

public class SoundPlayer		extends	AbstractPlayer
							implements	BasicPlayerListener
{

	BasicPlayer		player;
	BasicController control;
	/**
	 * Bytes per millisecond, set in opened; while it is 0 every offset converts to 0 bytes and no
	 * seek is made.
	 */
	float			ms2bytes = 0;
	/**
	 * Playback limit in ms checked by progress; a value not above 0 means no limit, and play
	 * without a length and stop reset it to -1.
	 */
	long			length = -1;
	
	public SoundPlayer()
	{
		player = new BasicPlayer();
		control = player;
		// Registers this object so the player's state, progress and open callbacks reach the
		// methods below.
		player.addBasicPlayerListener(this);
	}
	
	
	public boolean	load(String path)
	{
		Logger.println("SoundPlayer.loadstring: " + path);
		
		if(path == null)
		{
			return false;
		}

		
		try
		{
			// Opens the file directly instead of going through the base class URL and do_load
			// path, so SoundFile is not set here.
			control.open(new File(path));
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}

	
	public boolean load(File file)
	{
		Logger.println("SoundPlayer.loadfile: " + file);
		
		try
		{
			control.open(file);
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}
	
	public boolean load(URL url)
	{
		Logger.println("SoundPlayer.loadurl: " + url);
		
		try
		{
			control.open(url);
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}
	
	
	public boolean	play()
	{
		length = -1;
		try
		{
			control.play();
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}

	
	public boolean	play(long offset_ms)
	{
		// For example, 2000 ms at 176.4 bytes per ms gives 352800 bytes.
		final long	offset_bytes = (long)(offset_ms * ms2bytes);
		length = -1;
		
		try
		{
			if(offset_bytes > 0)
			{
				control.seek(offset_bytes);
			}
			control.play();
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}

	
	
	public boolean play(long offset_ms, long length_ms)
	{
		final long offset_bytes = (long)(offset_ms * ms2bytes);
		
		// The limit is the difference of the two arguments; 3000 and 8000 give 5000 ms.
		length = length_ms - offset_ms;
		
		System.out.println("SoundPlayer: playing from "
				+offset_bytes +" for "+ length + " ms");
		
		try
		{
			long	seekoff = 0;
			if(offset_bytes > 0)
			{
				control.seek(offset_bytes);
			}
			control.play();
			return true;	    		
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}

	public boolean resume()
	{
		try
		{
			control.resume();
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}

	public boolean	pause()
	{
		try
		{
			control.pause();
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}

	
	public boolean	stop()
	{
		length = -1;
		try
		{
			control.stop();
			return true;
		}
		catch(BasicPlayerException e)
		{
			System.err.println(e);
			return false;
		}
	}
	
	public void setController(BasicController controller){}

	
	
	// forwards the player's state code unchanged; SEEKED also restarts playback
	public void stateUpdated(BasicPlayerEvent event)
	{
		AbstractPlayerEvent e;

		switch(event.getCode())
		{
			case BasicPlayerEvent.OPENING:
				e = new AbstractPlayerEvent(0);
				break;
			case BasicPlayerEvent.OPENED:
				e = new AbstractPlayerEvent(1);
				break;
			case BasicPlayerEvent.PLAYING:
				e = new AbstractPlayerEvent(2); 
				break;
			case BasicPlayerEvent.STOPPED:
				e = new AbstractPlayerEvent(3);
				break;
			case BasicPlayerEvent.PAUSED:
				e = new AbstractPlayerEvent(4); 
				break;
			case BasicPlayerEvent.RESUMED:
				e = new AbstractPlayerEvent(5); 
				break;
			case BasicPlayerEvent.SEEKING:
				e = new AbstractPlayerEvent(6); 
				break;
			case BasicPlayerEvent.SEEKED:
				e = new AbstractPlayerEvent(7); 
				try
				{
					control.play();
				}
				catch(BasicPlayerException exc)
				{
					System.err.println(exc);
				}
				break;
			case BasicPlayerEvent.EOM:
				e = new AbstractPlayerEvent(8);
				break;
			case BasicPlayerEvent.PAN:
				e = new AbstractPlayerEvent(9);
				break;
			case BasicPlayerEvent.GAIN:
				e = new AbstractPlayerEvent(10);
				break;
			default:
				e = new AbstractPlayerEvent(-1);
				break;
		}	
		
		notifyAbstractPlayerStateListeners(e);

	}


	
	public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties)
	{
		if(length > 0)
		{
			// Compares microseconds with ms times 1000; with a length of 5000, playback stops once
			// 5,000,000 µs are reported.
			if(microseconds >= (long)(1000 * length))
			{
				System.out.println("end reached: stopped at "+ microseconds +"[us] > "+ length +"[ms]");
				stop();
			}	  
		}
		
	}
	
	
	
	public void opened(Object stream, Map properties)
	{
		String audioformat = (String)properties.get("audio.type");
		
		
		// Reset first so that a failed computation for the new stream leaves 0 instead of the
		// previous stream's factor.
		ms2bytes = 0;
		
		
		// approach #1: linear fit of total byte length over duration
		try
		{
			// Total bytes times 1000 divided by the reported duration; a missing or differently
			// typed property throws and is ignored.
			ms2bytes = (long)((Integer)properties.get(new String("audio.length.bytes"))).intValue()
					* 1000.f
					/ ((Long)properties.get(new String("duration"))).longValue();	  
		}
		catch(Exception e) {}

		
		// approach #2: frames per time directly from file info
		// this approach does of course assume a fixed rate ...
		try
		{
			// When all three properties are present, this replaces the result above with total
			// bytes divided by the duration in ms, taken from frames over frame rate. For example,
			// 1,764,000 bytes and 441,000 frames at 44,100 fps give 10,000 ms and 176.4 bytes per
			// ms. If any lookup fails, the first result stays.
			ms2bytes = (long)((Integer)properties.get(new String("audio.length.bytes"))).intValue()
					/ ( ((Integer)properties.get(new String("audio.length.frames"))).intValue()
							/ ((Float)properties.get(new String("audio.framerate.fps"))).floatValue()
							*1000 );	  
			
			
		}
		catch(Exception e) {}

		
		
	}
	
	
	


}
