import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Displays the bookmark creation form
 */
public final class BookmarkEditor implements CommandListener {
    private final GenericReader owner;
    private TextField nameField;
    private final String initialName;
    
    /**
     * The form is shown as soon as the editor is built.
     */
    public BookmarkEditor(GenericReader owner, String initialName) {
        this.owner = owner;
        this.initialName = initialName;
        showForm();
    }
    
    /**
     * Allows the user to modify the name of a new entry.
     *
     * @param command
     *          The action taken by the user
     * @param displayable
     *          The screen object
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Any command other than SAVE cancels and returns to the canvas.
        if ("SAVE".equals(command.getLabel())) {
            String test = nameField.getString().trim();
            if (test.length() > 0) {
                // Check to ensure name is valid
                char[] chars = test.toCharArray();
                boolean valid = true;
                int i = chars.length - 1;
                for(; i >= 0; i--) {
                    // Only characters 0x20 to 0x7F inclusive are accepted.
                    if (chars[i] < 0x20 || chars[i] > 0x7F) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    // Bookmarks are cached pages named "_B_" plus the trimmed name. An existing
                    // one needs confirmation first.
                    if (owner.hasCachedPage("_B_" + test)) {
                        // Duplicate record name. Verify the user wishes to write over it.
                        Form menu = new Form("REPLACE");
                        menu.append("Bookmark '" +
                                nameField.getString() + "' already exists.  Replace?");
                        menu.addCommand(new Command("YES", Command.OK, 1));
                        menu.addCommand(new Command("NO", Command.BACK, 1));                                              
                        menu.setCommandListener(new ConfirmListener(this));
                        Display.getDisplay(owner).setCurrent(menu);
                    } else {
                        // Return to canvas and request the bookmark store
                        owner.canvas.setFrameHidden(false);
                        owner.requestImages("_B_" + test, true);
                        owner.canvas.requestResume();
                        Display.getDisplay(owner).setCurrent(owner.canvas);
                    }
                    return;
                }
            }
            // The name of the new entry is invalid so notify the user
            Form menu = new Form("ERROR ");
            menu.append("Invaild name.  The name cannot be blank or contain special characters.");
            menu.addCommand(new Command("OK", Command.OK, 1));
            menu.setCommandListener(new CancelListener(this));
            Display.getDisplay(owner).setCurrent(menu);
        } else {
            // Stop the save UI
            owner.canvas.requestResume();
            Display.getDisplay(owner).setCurrent(owner.canvas);
        }
    }
    
    /**
     * Displays the form for naming a new bookmark
     */
    public final void showForm() {
        Form f = new Form("Add Bookmark");
        // Limited to 16 characters. A new field is built each time, so reopening restores
        // initialName.
        nameField = new TextField("Name:", initialName, 16, TextField.ANY);
        f.append(nameField);
        f.addCommand(new Command("SAVE", Command.OK, 1));
        f.addCommand(new Command("BACK", Command.BACK, 1));
        f.setCommandListener(this);
        Display.getDisplay(owner).setCurrent(f);
    }

    /**
     * Accessors for the separate listener classes.
     */
    static GenericReader getOwner(BookmarkEditor x) { return x.owner; }
    static TextField getNameField(BookmarkEditor x) { return x.nameField; }
}
