/*
 * Base for sound players: each load overload turns a path, file or URL into the SoundFile URL and
 * then returns the result of do_load, which subclasses may override. The play variants with
 * offsets and pause return false unless overridden, and listeners registered here receive the
 * state events passed to the notify method.
 */
package at.iem.tools.sound;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public abstract class AbstractPlayer {

	/**
	 * Created on the first registration; it stays null while no listener is added.
	 */
	private ArrayList<AbstractPlayerStateListener> m_listeners	= null;
	protected URL	SoundFile;

	
	public boolean	load(String path)
	{
		if(path == null)
		{
			return false;
		}
		
		try
		{
			// relative paths are resolved against the working directory
			URL	baseUrl = new URL("file:" + System.getProperty("user.dir") + "/");
			SoundFile = new URL(baseUrl, path);
		}
		catch(Exception e)
		{
			System.err.println(e);
			return false;
		}
		return do_load();
	}

	public boolean load(File file)
	{
		if(file == null) return false;
		try
		{
			// Builds a file URL from the absolute path, so a relative File resolves against the
			// working directory.
			SoundFile = new URL("file:" + file.getAbsolutePath());
		}
		catch(Exception e)
		{
			System.err.println(e);
			return false;
		}
		return do_load();
	}

	public boolean load(URL url)
	{
		if(url == null) return false;
		SoundFile = url;
		
		return do_load();
	}
	
	
	/**
	 * Hook run after SoundFile is set; its result becomes the result of load, and the default
	 * accepts every URL.
	 */
	protected boolean do_load()
	{
		return true;
	}
	
	public abstract boolean	play();

	
	public boolean	play(long offset_ms)
	{
		return false;
	}
	
	
	public boolean	play(long offset_ms, long length_ms)
	{
		return false;
	}
	
	
	public boolean	pause()
	{
		return false;
	}

	
	public void addAbstractPlayerStateListener(AbstractPlayerStateListener listener)
	{
		if(m_listeners == null)
		{
			m_listeners = new ArrayList<AbstractPlayerStateListener>();
		}
		m_listeners.add(listener);
	}


	
	protected void notifyAbstractPlayerStateListeners(AbstractPlayerEvent e)
	{
		// With no listener ever added, events are dropped.
		if(m_listeners == null)
			return;
		
		
		for(int i = 0;i < m_listeners.size();i++)
		{
			m_listeners.get(i).stateUpdated(this, e);
		}
	}
	
	
}
