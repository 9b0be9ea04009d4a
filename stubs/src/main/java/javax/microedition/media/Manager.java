package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's media engine (JSR-135 Manager), put before MicroEmulator's own on the
 * class path. MicroEmulator has no player for a locator (its createPlayer(String) answers null)
 * nor for video: those get a StreamPlayer, which plays by the clock. Every other call is handed on
 * as MicroEmulator hands it: wav, basic and mpeg bytes to its SampledAudioPlayer, MIDI to its
 * MidiAudioPlayer. The camera (capture://) is the Camera stand-in.
 */
public final class Manager {

	private Manager() {
	}

	/** What the phone plays: audio by MicroEmulator's players, the rest by StreamPlayer. */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[] { "audio/x-wav", "audio/midi", "audio/amr", "video/3gpp", "video/mp4" };
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[] { "http", "rtsp" };
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://")) {
			return new Camera();
		}
		return new StreamPlayer(locator.endsWith(".3gp") || locator.endsWith(".mp4") ? "video/3gpp" : "audio/amr");
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.startsWith("video/")) {
			return new StreamPlayer(type);
		} else if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		} else if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}
}
