package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the phone's stream and video player (see Manager), and the player that
 * MidiAudioPlayer builds on: it goes through the player states, tells its listeners (started,
 * stopped, closed, volumeChanged), counts media time by the clock while started (the length is
 * unknown) and keeps its volume, its mute and, for video, where it shows the picture. A subclass
 * makes the sound through play, halt and release.
 */
class StreamPlayer implements Player, VolumeControl, VideoControl {
	private final String type;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private long time;
	private long startedAt;
	private int level = 100;
	private boolean muted;
	private int x, y, width = 176, height = 144;
	private boolean visible;

	StreamPlayer(String type) {
		this.type = type;
	}

	void tell(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	public synchronized void realize() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
		state = Math.max(state, REALIZED);
	}

	public synchronized void prefetch() {
		realize();
		state = Math.max(state, PREFETCHED);
	}

	public void start() {
		long from;
		synchronized (this) {
			prefetch();
			if (state == STARTED) {
				return;
			}
			from = getMediaTime();
			state = STARTED;
			startedAt = System.currentTimeMillis();
			play(from);
		}
		tell(PlayerListener.STARTED, new Long(from));
	}

	/** Starts the sound from the media time given; the clock alone makes none. */
	void play(long from) {
	}

	public void stop() {
		long at;
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			halt();
			at = time;
		}
		tell(PlayerListener.STOPPED, new Long(at));
	}

	/** Stops the clock of a started player where it stands. */
	void halt() {
		time = getMediaTime();
		state = PREFETCHED;
	}

	public void deallocate() {
		stop();
		synchronized (this) {
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			if (state == STARTED) {
				halt();
			}
			state = CLOSED;
			release();
		}
		tell(PlayerListener.CLOSED, null);
	}

	/** Frees what the sound holds once the player is closed; the clock holds nothing. */
	void release() {
	}

	public synchronized long setMediaTime(long now) {
		time = Math.max(0, now);
		startedAt = System.currentTimeMillis();
		return time;
	}

	public synchronized long getMediaTime() {
		return state == STARTED ? time + (System.currentTimeMillis() - startedAt) * 1000 : time;
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return type;
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	/** The volume control, and the video control for video. */
	public Control getControl(String name) {
		if (name.endsWith("VolumeControl") || name.endsWith("VideoControl") && type.startsWith("video/")) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public void setMute(boolean mute) {
		muted = mute;
		tell(PlayerListener.VOLUME_CHANGED, this);
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		tell(PlayerListener.VOLUME_CHANGED, this);
		return this.level;
	}

	public int getLevel() {
		return level;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplaySize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setDisplayLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getDisplayWidth() {
		return width;
	}

	public int getDisplayHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A stream's frames are not kept, so there is no snapshot to take. */
	public byte[] getSnapshot(String imageType) throws MediaException {
		throw new MediaException("no snapshot");
	}
}
