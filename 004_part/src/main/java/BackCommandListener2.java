/*
 * Rebuilds the bookmark picker's form whenever any command reaches this listener, ignoring which
 * command and screen fired it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener2 implements CommandListener {
   private final BookmarkPicker menu;

   BackCommandListener2(BookmarkPicker menu) {
      this.menu = menu;
   }

   public final void commandAction(Command c, Displayable d) {
      this.menu.buildForm();
   }
}
