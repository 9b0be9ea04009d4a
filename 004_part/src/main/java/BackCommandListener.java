/*
 * Handles any command by making the reader's canvas the current screen on the display returned by
 * GenericReader.displayOf, whatever command or screen fired it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {
    private final GenericReader reader;

    BackCommandListener(GenericReader reader) {
        this.reader = reader;
    }

    public final void commandAction(Command command, Displayable displayable) {
        GenericReader.displayOf(this.reader).setCurrent(this.reader.canvas);
    }
}
