package at.iem.tools.sound;

/**
 * A player's change of state; the codes are those of SoundPlayer.stateUpdated: 0 opening,
 * 1 opened, 2 playing, 3 stopped, 4 paused, 5 resumed, 6 seeking, 7 seeked, 8 end of media,
 * 9 pan, 10 gain, -1 unknown.
 */
public class AbstractPlayerEvent
{
	private int code;

	public AbstractPlayerEvent(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
