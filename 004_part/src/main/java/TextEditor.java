import javax.microedition.lcdui.Graphics;

/**
 * Text entry field painted on a canvas and fed key events directly by its owner.
 */
public interface TextEditor {

    void toggleNumeric();

    int size();

    void togglePassword();

    void onFocus(int recordKind);

    void loadRecord(int recordKind);

    int getMaxSize();

    String getString();

    /**
     * Toggles the cursor and commits a pending Multitap key after more than
     * three calls
     */
    boolean isFocusable();

    void saveRecord();

    boolean backspace();

    /**
     * Paints the text and associated cursor, or candidate entry menu if
     * relevant
     *
     * @param g
     *          The Graphics object to paint to
     * @param x
     *          Left edge of paintable zone
     * @param y
     *          Top edge of paintable zone
     * @param maxWidth
     *          Expected width of paintable zone
     * @param selected
     *          Set to true if the field is currently selected for input edits,
     *          otherwise set to false
     * @return used height
     */
    int drawField(Graphics g, int x, int y, int maxWidth,
            boolean selected);

    /**
     * True when the key moved focus out of the field or acted on the candidate list.
     */
    boolean handleKey(int keyCode, int action);

    void attach(WordTrie chooser, boolean filenames);
    
}
