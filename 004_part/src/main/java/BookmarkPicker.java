/*
 * Lists the bookmark entries from a names array in an exclusive choice group and acts on the
 * chosen command. Only names containing "_B_" are listed, so getSelectedIndex maps a list row back
 * to its index in names. OK loads that entry through the reader and returns to its canvas. DELETE
 * opens a confirmation form, and other commands return to the canvas.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class BookmarkPicker implements CommandListener {
  private final GenericReader reader;
  private ChoiceGroup choiceGroup;
  private String[] names;
  private Form form;
  private final boolean readOnly;

  public BookmarkPicker(GenericReader reader, String[] names, boolean readOnly) {
    this.reader = reader;
    this.names = names;
    buildForm();
    this.readOnly = readOnly;
  }

  public final void commandAction(Command command, Displayable displayable) {
    String label = command.getLabel();
    if ("OK".equals(label)) {
      try {
        // names is null when nothing was listed, so OK then just goes back to the canvas; any
        // failure while loading shows an error form instead.
        if (names != null) reader.loadCachedPage(names[getSelectedIndex()], readOnly);
        reader.canvas.requestResume();
        Display.getDisplay(reader).setCurrent(reader.canvas);
      } catch (Throwable t) {
        Form form = new Form("Get Bookmark");
        form.append("Could not load selected bookmark.  Please try again later.");
        form.addCommand(new Command("OK", Command.OK, 1));
        form.setCommandListener(new BackCommandListener2(this));
        Display.getDisplay(reader).setCurrent(form);
      }
    } else if ("DELETE".equals(label)) {
      Form form = new Form("DELETE");
      form.append("Are you sure you want to permanently delete this bookmark?");
      form.addCommand(new Command("YES", Command.OK, 1));
      form.addCommand(new Command("NO", Command.BACK, 1));
      form.setCommandListener(new ConfirmDeleteListener(this));
      Display.getDisplay(reader).setCurrent(form);
    } else {
      reader.canvas.requestResume();
      Display.getDisplay(reader).setCurrent(reader.canvas);
    }
  }

  /**
   * Walks names, counting down the chosen row at each "_B_" entry, and returns the index of the
   * entry that takes the count below zero. Example: names {a_B_x, b_C_y, c_B_z} and row 1: t=0
   * gives 0, t=1 is skipped, t=2 gives -1, so 2 is returned.
   */
  public final int getSelectedIndex() {
    int index = choiceGroup.getSelectedIndex(), t = 0;
    for (t = 0; index >= 0 && t < names.length; t++) {
      if (names[t].indexOf("_B_") != -1) index--;
    }
    return t - 1;
  }

  public final void buildForm() {
    String title = "Get Bookmark";
    form = new Form(title);
    /* Update the choice group */
    int bookmarkCount = 0;
    if (names != null) {
      choiceGroup = new ChoiceGroup("Please Choose a Bookmark:", ChoiceGroup.EXCLUSIVE);
      for (int t = 0, initial; t < names.length; t++) {
        int finial = names[t].lastIndexOf('_');
        // The label is the text between the last two underscores, so "k_B_Home_3" is listed as
        // "Home".
        initial = names[t].lastIndexOf('_', finial - 1) + 1;
        if (names[t].indexOf("_B_") != -1) {
          choiceGroup.append(names[t].substring(initial, names[t].lastIndexOf('_')), null);
          bookmarkCount++;
        }
      }
    } else choiceGroup = null;
    if (bookmarkCount > 0) {
      choiceGroup.setSelectedIndex(0, true);
      form.append(choiceGroup);
      form.addCommand(new Command("BACK", Command.CANCEL, 1));
      form.addCommand(new Command("OK", Command.OK, 1));
      form.addCommand(new Command("DELETE", Command.OK, 2));
    } else {
      names = null;
      form.append("No Bookmarks");
      form.addCommand(new Command("BACK", Command.CANCEL, 1));
    }
    form.setCommandListener(this);
    Display.getDisplay(reader).setCurrent(form);
  }

  static String[] getNames(BookmarkPicker x) { return x.names; }
  static GenericReader getReader(BookmarkPicker x) { return x.reader; }
}
