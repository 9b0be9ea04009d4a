import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This class handles the keypress of going back to last page
 */
final class BackListener implements CommandListener {

	private final GenericReader reader;

	BackListener(final GenericReader client) {
		this.reader = client;
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(final Command command, final Displayable displayableScreen) {
		// Any command on any screen returns the display to the reader's canvas; the command itself
		// is never checked.
		GenericReader.displayOf(reader).setCurrent(reader.canvas);
	}

}
