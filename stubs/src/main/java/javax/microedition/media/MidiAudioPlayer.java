package javax.microedition.media;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

import org.microemu.MIDletBridge;

/**
 * Stand-in for MicroEmulator 2.0.4's MIDI player, the class of this name that its
 * Manager.createPlayer(stream, "audio/midi") makes: a part that lists stubs/ before MicroEmulator
 * gets this one. MicroEmulator's posts none of the events a MIDP player posts (started, stopped,
 * endOfMedia, closed, volumeChanged), and on a machine without a sound device it has no sequencer
 * and its time stands still. This one plays the sequence on the machine's MIDI sequencer where
 * there is one, else keeps its media time by the clock; it goes through the MIDP player states,
 * posts the events to its listeners, and its VolumeControl keeps the level and the mute.
 */
class MidiAudioPlayer implements Player, VolumeControl, MetaEventListener {

    private final Vector listeners = new Vector();
    private Sequence sequence;
    private Sequencer sequencer;
    private Timer timer;
    private int state = UNREALIZED;
    private int loops = 1;
    private long mediaTime;
    private long startedAt;
    private int level = 100;
    private boolean muted;

    /** Reads the sequence; a stream that holds none throws MediaException. */
    public boolean open(InputStream stream, String type) throws MediaException {
        try {
            sequence = MidiSystem.getSequence(stream);
        } catch (Exception e) {
            throw new MediaException("not a MIDI sequence: " + e);
        }
        try {
            sequencer = MidiSystem.getSequencer();
            sequencer.open();
            sequencer.setSequence(sequence);
            sequencer.addMetaEventListener(this);
        } catch (Exception e) {
            sequencer = null;
        }
        return true;
    }

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        synchronized (this) {
            prefetch();
            if (state != PREFETCHED) {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            if (sequencer != null) {
                sequencer.start();
            } else {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        ended();
                    }
                }, Math.max(0, sequence.getMicrosecondLength() - mediaTime) / 1000);
            }
        }
        post(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public void stop() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            halt();
        }
        post(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    private void halt() {
        mediaTime = getMediaTime();
        state = PREFETCHED;
        if (sequencer != null) {
            sequencer.stop();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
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
            if (sequencer != null) {
                sequencer.close();
            }
            MIDletBridge.removeMediaPlayer(this);
        }
        post(PlayerListener.CLOSED, null);
    }

    /** The end of the sequence: again from the start while loops remain, else endOfMedia. */
    private void ended() {
        boolean again;
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            halt();
            setMediaTime(0);
            again = loops == -1 || --loops > 0;
            if (!again) {
                loops = 1;
            }
        }
        if (again) {
            start();
        } else {
            post(PlayerListener.END_OF_MEDIA, new Long(sequence.getMicrosecondLength()));
        }
    }

    public void meta(MetaMessage message) {
        if (message.getType() == 47) {
            ended();
        }
    }

    public synchronized long setMediaTime(long now) {
        mediaTime = Math.max(0, Math.min(now, sequence.getMicrosecondLength()));
        startedAt = System.currentTimeMillis();
        if (sequencer != null) {
            sequencer.setMicrosecondPosition(mediaTime);
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (sequencer != null) {
            return sequencer.getMicrosecondPosition();
        }
        return state == STARTED ? mediaTime + (System.currentTimeMillis() - startedAt) * 1000 : mediaTime;
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return sequence.getMicrosecondLength();
    }

    public String getContentType() {
        return "audio/midi";
    }

    public void setLoopCount(int count) {
        loops = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void post(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VolumeControl") ? this : null;
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (sequencer != null) {
            for (int i = 0; i < sequence.getTracks().length; i++) {
                sequencer.setTrackMute(i, mute);
            }
        }
        post(PlayerListener.VOLUME_CHANGED, this);
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(level, 100));
        post(PlayerListener.VOLUME_CHANGED, this);
        return this.level;
    }

    public int getLevel() {
        return level;
    }
}
