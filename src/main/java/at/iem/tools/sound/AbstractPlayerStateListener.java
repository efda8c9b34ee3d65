package at.iem.tools.sound;

/**
 * Receives player state events; source is the player that raised them.
 */
public interface AbstractPlayerStateListener
{


/**
 * Interface for receiving <code>AbstractPlayerEvent</code> objects.
 */

public void stateUpdated(Object source, AbstractPlayerEvent event);
	

}
