/*
 * Handles the answer to a yes/no prompt raised from a BookmarkEditor. YES unhides the main canvas
 * frame, requests images under "_B_" plus the trimmed name field, resumes the canvas and shows it.
 * Any other command returns to the editor's form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ConfirmListener implements CommandListener {
	private final BookmarkEditor owner;
	
	ConfirmListener(BookmarkEditor owner) {
		this.owner = owner;
	}

	public final void commandAction(Command cmd, Displayable sender) {
		String label = cmd.getLabel();
		if("YES".equals(label)) {
			MainCanvas main = BookmarkEditor.getOwner(owner).canvas;
			
			main.setFrameHidden(false);
			BookmarkEditor.getOwner(owner).requestImages("_B_" + BookmarkEditor.getNameField(owner).getString().trim(), true);
			BookmarkEditor.getOwner(owner).canvas.requestResume();
			Display.getDisplay(BookmarkEditor.getOwner(owner)).setCurrent(BookmarkEditor.getOwner(owner).canvas);
		} else {
			owner.showForm();
		}

	}
}
