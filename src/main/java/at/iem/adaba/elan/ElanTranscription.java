package at.iem.adaba.elan;

import java.util.List;

/**
 * One tier of an ELAN file as one running text: its segments (annotations) in time order, joined
 * by a space. Segment ids are their indices; an unknown id gives -1.
 */
public class ElanTranscription {

	private final String text;
	private final int[] startTime, stopTime, startPos, stopPos;

	/** segments as {start ms, stop ms} with their texts, already in time order */
	ElanTranscription(List<int[]> times, List<String> values) {
		int n = times.size();
		startTime = new int[n];
		stopTime = new int[n];
		startPos = new int[n];
		stopPos = new int[n];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			if (i > 0) sb.append(' ');
			startTime[i] = times.get(i)[0];
			stopTime[i] = times.get(i)[1];
			startPos[i] = sb.length();
			sb.append(values.get(i));
			stopPos[i] = sb.length();
		}
		text = sb.toString();
	}

	public String getText() {
		return text;
	}

	private boolean known(int id) {
		return id >= 0 && id < startTime.length;
	}

	public int getStartTime(int id) {
		return known(id) ? startTime[id] : -1;
	}

	/**
	 * The last millisecond of the segment, so that the stop time of one segment does not fall on
	 * the start of the next when they touch.
	 */
	public int getStopTime(int id) {
		return known(id) ? Math.max(startTime[id], stopTime[id] - 1) : -1;
	}

	public int getStartPosition(int id) {
		return known(id) ? startPos[id] : -1;
	}

	/** the position after the segment's last character */
	public int getStopPosition(int id) {
		return known(id) ? stopPos[id] : -1;
	}

	/** the segment that holds the position, or that the space after it belongs to */
	public int positionToId(int pos) {
		return last(startPos, pos);
	}

	/** the last segment that starts at or before the time */
	public int timeToId(int ms) {
		return last(startTime, ms);
	}

	private static int last(int[] starts, int value) {
		if (starts.length == 0 || value < 0) return -1;
		int id = 0;
		while (id + 1 < starts.length && starts[id + 1] <= value) id++;
		return id;
	}
}
