package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for JSR-135's VideoControl, which MicroEmulator 2.0.4 lacks: the members 004_part and 001_unnamed call.
 * A player that shows video hands one out from getControl; MicroEmulator's own players answer null.
 */
public interface VideoControl extends Control {

	/** Direct video, drawn on the canvas passed as arg. */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplaySize(int width, int height) throws javax.microedition.media.MediaException;

	void setDisplayLocation(int x, int y);

	int getDisplayWidth();

	int getDisplayHeight();

	void setVisible(boolean visible);

	/** The frame shown now, encoded as imageType asks (null: the player's own format). */
	byte[] getSnapshot(String imageType) throws javax.microedition.media.MediaException;
}
