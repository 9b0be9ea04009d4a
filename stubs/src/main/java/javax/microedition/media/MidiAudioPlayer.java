package javax.microedition.media;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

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
 * and its time stands still. This one is a StreamPlayer, which keeps the MIDP player states, the
 * listeners and their events, the clock and the VolumeControl; it adds the sequence: it plays it
 * on the machine's MIDI sequencer where there is one, else ends it by a timer on the clock, loops
 * it, posts endOfMedia at its end, knows its length and mutes its tracks.
 */
class MidiAudioPlayer extends StreamPlayer implements MetaEventListener {

    private Sequence sequence;
    private Sequencer sequencer;
    private Timer timer;
    private int loops = 1;

    MidiAudioPlayer() {
        super("audio/midi");
    }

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

    void play(long from) {
        if (sequencer != null) {
            sequencer.start();
        } else {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    ended();
                }
            }, Math.max(0, sequence.getMicrosecondLength() - from) / 1000);
        }
    }

    void halt() {
        super.halt();
        if (sequencer != null) {
            sequencer.stop();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void release() {
        if (sequencer != null) {
            sequencer.close();
        }
        MIDletBridge.removeMediaPlayer(this);
    }

    /**
     * The end of the sequence: again from the start while loops remain, else endOfMedia. A player
     * closed meanwhile stays closed.
     */
    private void ended() {
        boolean again;
        synchronized (this) {
            if (getState() != STARTED) {
                return;
            }
            halt();
            setMediaTime(0);
            again = loops == -1 || --loops > 0;
            if (!again) {
                loops = 1;
            }
        }
        if (!again) {
            tell(PlayerListener.END_OF_MEDIA, new Long(sequence.getMicrosecondLength()));
        } else {
            try {
                start();
            } catch (IllegalStateException closed) {
            }
        }
    }

    public void meta(MetaMessage message) {
        if (message.getType() == 47) {
            ended();
        }
    }

    public synchronized long setMediaTime(long now) {
        long time = super.setMediaTime(Math.min(now, sequence.getMicrosecondLength()));
        if (sequencer != null) {
            sequencer.setMicrosecondPosition(time);
        }
        return time;
    }

    public synchronized long getMediaTime() {
        if (sequencer != null) {
            return sequencer.getMicrosecondPosition();
        }
        return super.getMediaTime();
    }

    public long getDuration() {
        return sequence.getMicrosecondLength();
    }

    public void setLoopCount(int count) {
        loops = count;
    }

    public void setMute(boolean mute) {
        if (sequencer != null) {
            for (int i = 0; i < sequence.getTracks().length; i++) {
                sequencer.setTrackMute(i, mute);
            }
        }
        super.setMute(mute);
    }
}
