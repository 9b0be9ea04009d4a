/*
 * Answers a delete confirmation: on a command labelled YES it removes the selected bookmark's
 * record and blanks its name, and any command then rebuilds the picker form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConfirmDeleteListener implements CommandListener {
   private final BookmarkPicker menu;

   ConfirmDeleteListener(BookmarkPicker menu) {
      this.menu = menu;
   }

   public final void commandAction(Command c, Displayable d) {
      if ("YES".equals(c.getLabel()) && BookmarkPicker.getNames(this.menu) != null) {
         int i = this.menu.getSelectedIndex();
         BookmarkPicker.getReader(this.menu).removeRecord(BookmarkPicker.getNames(this.menu)[i]);
         // The slot is emptied rather than removed, so later indexes keep their positions.
         BookmarkPicker.getNames(this.menu)[i] = "";
      }

      this.menu.buildForm();
   }
}
