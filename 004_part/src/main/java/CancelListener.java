import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CancelListener implements CommandListener {
    private final BookmarkEditor owner;
    
    CancelListener(BookmarkEditor owner) {
        this.owner = owner;
    }
    
    /**
     * Returns the user to the naming form.
     *
     * @param command
     *          The action taken by the user
     * @param displayable
     *          The screen object
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Any command returns to a new naming form holding the initial name, not the typed one.
        owner.showForm();
    }
    
}
