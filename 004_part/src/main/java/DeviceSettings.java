/*
 * Implements an editable text field for a keypad canvas: it holds the text in a buffer, wraps it
 * into lines for painting, tracks the caret both as a character index and as a pixel position, and
 * turns key codes into characters either directly or by multitap cycling through a shared keymap.
 * A multitap character sits uncommitted at the caret until a different key, a navigation action, a
 * backspace or enough isFocusable ticks commits it. Suggestions come from an attached WordTrie or
 * from a history list kept in the "Mem3Tap" record store, and are painted as a menu above the
 * field that the up and down actions walk through. Nothing is written to the store unless onFocus
 * or loadRecord(int) ran before saveRecord, and handleKey reads the static keymap for text keys,
 * so loadKeymap has to have run first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DeviceSettings implements TextEditor {
    private final TextRenderer font;
    private StringBuffer text;
    /**
     * Current suggestion list, or null when no menu should be painted.
     */
    private String[] candidates;
    private Vector lines;
    private boolean masked;
    private boolean candidatesShown;
    private final int lineHeight;
    /**
     * Caret as a character index into text, from 0 to text.length().
     */
    private int caret;
    /**
     * Pixel offset of the caret's line from the top of the text, always a multiple of lineHeight
     * once updateCaret has run.
     */
    private int caretLine;
    private int caretX;
    /**
     * Pixels the text is shifted up so the caret line stays inside the field; changed one
     * lineHeight at a time.
     */
    private int scrollOffset;
    /**
     * -1 means no key is pending; a digit key code means that key's character sits uncommitted at
     * the caret; -2 marks a finished insertion or deletion that commitPendingKey clears without
     * moving the caret.
     */
    private int lastKey;
    /**
     * Index, within the pending key's symbol group, of the character the next press of that same
     * key writes.
     */
    private int cycleIndex;
    /**
     * Counts isFocusable ticks since the last key press; a count above three commits a pending
     * multitap key.
     */
    private int tapCount;
    /**
     * Upper bound on visible candidate rows: 5 after onFocus, 4 after attach, 1 after
     * loadRecord(int).
     */
    private int mode;
    private int recordKind;
    /**
     * Id of the history record in the store, or -1 when none was found, in which case storeRecord
     * adds a record and keeps the new id.
     */
    private int recordId;
    private final int height;
    private final int width;
    private boolean cursorVisible;
    private byte visibleCount;
    /**
     * -1 means no candidate is highlighted.
     */
    private byte selectedCandidate;
    /**
     * Index of the topmost candidate in the painted window; the window spans visibleCount entries
     * from here.
     */
    private byte firstCandidate;
    private RecentList recordCodec;
    private final int backgroundColor;
    private final int altBackgroundColor;
    private final int borderColor;
    private final int maxSize;
    private boolean savePending;
    private boolean loadPending;
    private boolean candidateMode;
    private boolean directEntry;
    private WordTrie chooser;
    /**
     * Shared by every field: entry d holds the characters for digit key d, and in the twelve-entry
     * form entries 10 and 11 hold the '*' and '#' symbols.
     */
    private static char[][] keySymbols;
    /**
     * Static, so setting it switches every field to the behaviour where LEFT deletes the character
     * before the caret.
     */
    public static boolean locked;
    
    /** Creates a new instance of DeviceSettings */
    public DeviceSettings(TextRenderer renderer,
            String initialValue, int maxSize, int height, int width,
            int backgroundColor, int altBackgroundColor, int borderColor) {
        font = renderer;
        directEntry = true;
        // -1 so no multitap character is treated as pending at start.
        lastKey = -1;
        cycleIndex = 0;
        tapCount = 0;
        this.maxSize = maxSize;
        this.backgroundColor = backgroundColor;
        this.altBackgroundColor = altBackgroundColor;
        this.borderColor = borderColor;
        lines = new Vector();
        savePending = false;
        loadPending = false;
        candidateMode = false;
        this.height = height;
        this.width = width;
        cursorVisible = false;
        // Row pitch used for caret, scrolling and candidate rows, including the renderer's gap
        // between lines.
        lineHeight = renderer.getFontHeight() + renderer.getLineGap();
        // Puts the caret after the last character and builds the wrapped lines and caret position
        // before the first paint.
        setText(initialValue);
        
    }
    
    public static void loadKeymap(DataInputStream in) throws IOException {
        // Parse keymap
        String spec = in.readUTF();
        // A spec of at most ten characters gives one character per digit key, digit i taking
        // character i; slots past the spec's length keep the default char value.
        if (spec.length() <= 10) {
            // Load basic key mapping
            keySymbols = new char[10][1];
            for(int i = 0; i < spec.length(); i++) {
                keySymbols[i][0] = spec.charAt(i);
            }
        } else {
            // Longer specs are split on '|' into twelve groups; once no separator is left, every
            // remaining slot receives all of the remaining text. For example a group "abc2" in
            // position 2 makes key '2' cycle a, b, c, 2.
            keySymbols = new char[12][];
            for(int i = 0; i < 12; i++) {
                int idx;
                if ((idx = spec.indexOf("|")) != -1) {
                    keySymbols[i] = spec.substring(0, idx).toCharArray();
                    spec = spec.substring(idx + 1);
                } else {
                    keySymbols[i] = spec.toCharArray();
                }
            }
        }        
    }
    
    public final void onFocus(int value) {
        // History mode: savePending makes saveRecord store the text, and the loaded codec stays
        // held so refreshCandidates offers earlier entries starting with the typed prefix.
        mode = 5;
        savePending = true;
        recordKind = value;
        loadRecord();
    }
    
    public final void loadRecord(int value) {
        loadPending = true;
        // Prefill mode: the first entry of the stored list becomes the text, then the codec is
        // dropped so no history suggestions appear while editing.
        mode = 1;
        recordKind = value;
        loadRecord();
        if (recordCodec != null) {
            candidates = recordCodec.getEntriesWithPrefix(null);
            // setText runs while recordCodec is still set, so it fills candidates from the codec;
            // the next line clears them again.
            if (candidates.length > 0) setText(candidates[0]);
            candidates = null;
            recordCodec = null;
        }
        
    }
    
    public final void attach(WordTrie chooser, boolean filenames) {
        // Suggestions come from the WordTrie; with filenames true, typing no longer edits text and
        // FIRE toggles the full list instead.
        mode = 4;
        candidateMode = filenames;
        this.chooser = chooser;
        refreshCandidates();
    }
    
    public final void toggleNumeric() {
        // From here on the painted text is built by masked() instead of the real characters.
        masked = true;
        updateLines();
        updateCaret();
    }
    
    public final void togglePassword() {
        // With this off, keys insert digits instead of mapped letters, and '*' and '#' insert
        // nothing.
        directEntry = false;
    }
    
    public final boolean isFocusable() {
        // Acts as a periodic tick: it blinks the cursor and, since handleKey resets tapCount, four
        // ticks with no key press commit a pending multitap character. Returns whether a commit
        // happened.
        cursorVisible = !cursorVisible;
        tapCount++;
        if (tapCount > 3) {
            return commitPendingKey();
        }
        return false;
    }
    
    public final String getString() {
        return text.toString();
    }
    
    private void setText(String value) {
        // The caret always lands at the end of the new text.
        text = new StringBuffer(value);
        caret = text.length();
        updateLines();
        updateCaret();
        refreshCandidates();
    }
    
    public final int size() {
        return text.length();
    }
    
    public final int getMaxSize() {
        return maxSize;
    }
    
    public final boolean backspace() {
        // Committing first moves the caret past any pending multitap character, so the deletion
        // removes that character rather than the one before it.
        commitPendingKey();
        if (caret > 0) {
            text.deleteCharAt(caret - 1);
            updateLines();
            moveCaretLeft();
            refreshCandidates();
            // Marks the edit as finished so the next commit only resets state.
            lastKey = -2;
            return true;
        }
        return false;
    }
    
    public final boolean handleKey(int keyCode, int action) {
        boolean result = false;
        boolean numericKey = true;
        // Any key press restarts the multitap timeout counted by isFocusable.
        tapCount = 0;
        // The two branches differ only in LEFT: here it deletes the character before the caret,
        // below it only moves the caret.
        if (locked || masked) {
            // Locked or masked input: the left key deletes instead of moving
            if (keyCode >= '0' && keyCode <= '9') {
                // Process a number key
                numericKey = false;
            } else {
                // numericKey stays true only for the navigation actions handled in this switch;
                // digits and every other key fall through to text entry below.
                switch(action) {
                    case Canvas.LEFT:
                        // Delete character rather than move left
                        commitPendingKey();
                        if (caret > 0) {
                            text.deleteCharAt(caret - 1);
                            updateLines();
                            moveCaretLeft();
                            lastKey = -2;
                        }
                        refreshCandidates();
                        break;
                    case Canvas.RIGHT:
                        commitPendingKey();
                        moveCaretRight();
                        break;
                    case Canvas.UP:
                        commitPendingKey();
                        result = moveUp();
                        break;
                    case Canvas.DOWN:
                        commitPendingKey();
                        result = moveDown();
                        break;
                    case Canvas.FIRE:
                        // candidatesShown only turns true once the menu has been painted, so FIRE
                        // accepts only a selection the user could see.
                        if (candidatesShown && selectedCandidate != -1) {
                            // Accept the highlighted candidate
                            selectCandidate();
                            result = true;
                        } else if (candidateMode){
                            // Show the list of available options
                            if (candidates == null) {
                                // FIRE toggles the complete list, asking the chooser with an empty
                                // prefix.
                                candidates = chooser.complete("");
                            } else {
                                candidates = null;
                            }
                            result = true;
                        }
                        break;
                    default:
                        numericKey = false;
                }
            }
        } else {
            // Plain input: the left key moves the caret
            if (keyCode >= '0' && keyCode <= '9') {
                // Process a number key
                numericKey = false;
            } else {
                switch(action) {
                    case Canvas.LEFT:
                        commitPendingKey();
                        // Only moves when there is text; moveCaretLeft also clamps at 0.
                        if (text.length() > 0) {
                            moveCaretLeft();
                        }
                        refreshCandidates();
                        break;
                    case Canvas.RIGHT:
                        commitPendingKey();
                        moveCaretRight();
                        break;
                    case Canvas.UP:
                        commitPendingKey();
                        result = moveUp();
                        break;
                    case Canvas.DOWN:
                        commitPendingKey();
                        result = moveDown();
                        break;
                    case Canvas.FIRE:
                        if (candidatesShown && selectedCandidate != -1) {
                            // Accept the highlighted candidate
                            selectCandidate();
                            result = true;
                        } else if (candidateMode){
                            // Show the list of available options
                            if (candidates == null) {
                                candidates = chooser.complete("");
                            } else {
                                candidates = null;
                            }
                            result = true;
                        }
                        break;
                    default:
                        numericKey = false;
                }
            }
        }
        // In filename mode typed keys never change the text; only navigation results are reported.
        if (candidateMode) {
            return result;
        }
        if (!numericKey) {
            // A ten-entry keymap means one character per key, so no multitap cycling takes place.
            if (keySymbols.length == 10) {
                // Simple key mapping, handle key presses as text
                if (text.length() < maxSize) {
                    if (directEntry) {
                        insertChar((char)keyCode);
                    } else {
                        // The key code is matched against each key's character in either case and
                        // replaced by that key's digit; if keySymbols[2][0] is 'a', codes 'a' and
                        // 'A' both insert '2'.
                        for(int c = 0; c < 10; c++) {
                            if (keyCode == keySymbols[c][0] || keyCode == Character.toUpperCase(keySymbols[c][0])) {
                                insertChar((char)(c + '0'));
                            }
                        }
                    }
                    // The insertion is complete, so the next commit only resets state.
                    lastKey = -2;
                    moveCaretRight();
                }
            } else {
                // Complex key mapping, apply Multitap logic
                if (lastKey != keyCode) {
                    // Pressing a different key fixes the previous pending character in place
                    // before handling this one.
                    commitPendingKey();
                }
                switch(keyCode) {
                    case '*':
                        if (text.length() < maxSize && directEntry) {
                            insertChar(keySymbols[10][0]);
                            moveCaretRight();
                        }
                        break;
                    case '#':
                        if (text.length() < maxSize && directEntry) {
                            insertChar(keySymbols[11][0]);
                            moveCaretRight();
                        }
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // With the buffer full, only cycling the character already pending for
                        // this same key is allowed.
                        if (text.length() >= maxSize && lastKey != keyCode) {
                            break;
                        }
                        if (directEntry) {
                            // Repeat press: the caret still sits on the pending character, so it
                            // is overwritten with the next symbol. With key '2' mapped to "abc",
                            // presses give a, b, c, then a again as cycleIndex wraps through 1, 2,
                            // 0, 1.
                            if (lastKey == keyCode) {
                                // Cycle through characters for this key
                                text.setCharAt(caret, keySymbols[keyCode - '0'][cycleIndex]);
                                cycleIndex = (cycleIndex + 1) % keySymbols[keyCode - '0'].length;
                                lastKey = keyCode;
                                updateLines();
                            } else {
                                // New key or timed-out commit
                                if (keySymbols[keyCode - '0'].length == 1) {
                                    // Just insert character and advance to next
                                    insertChar(keySymbols[keyCode - '0'][0]);
                                    moveCaretRight();
                                    lastKey = -2;
                                } else {
                                    // cycleIndex is 0 here, so the group's first symbol is
                                    // inserted and the caret stays on it as the pending character.
                                    commitPendingKey();
                                    lastKey = keyCode;
                                    insertChar(keySymbols[keyCode - '0'][cycleIndex]);
                                    cycleIndex = (cycleIndex + 1) % keySymbols[keyCode - '0'].length;
                                }
                            }
                        } else {
                            // Without directEntry a digit key inserts its own digit.
                            insertChar((char)(keyCode - '0' + '0'));
                            moveCaretRight();
                        }
                        break;
                }
            }
            // Suggestions follow every text change, including cycled characters.
            refreshCandidates();
        }
        return result;
    }
    
    public final int drawField(Graphics g, int x, int y, int maxWidth, boolean selected) {
        // Background and border
        if (selected) {
            // The selected field is painted with backgroundColor and other fields with
            // altBackgroundColor.
            Theme.drawGradient(g, backgroundColor, x, y, width, height);
        } else {
            Theme.drawGradient(g, altBackgroundColor, x, y, width, height);
        }
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        // Clipping to the field interior keeps lines scrolled above or below the field from being
        // drawn outside it.
        g.clipRect(x, y + 1, width, height - 1);
        
        // Text
        font.drawLines(g, lines, x + 2, y + 3 - scrollOffset, maxWidth,
                Graphics.TOP | Graphics.LEFT);
        
        // Cursor
        if (cursorVisible && selected) {
            // The caret is a vertical line one text row tall, shifted by the same 2 pixel inset
            // and scroll offset as the text.
            g.drawLine(x + 2 + caretX, y + 1 + caretLine - scrollOffset,
                    x + 2 + caretX, y + caretLine + lineHeight - scrollOffset);
        }
        
        g.setClip(oldX, oldY, oldW, oldH);
        
        // Candidate list, if available
        if (candidates != null && selected) {
            // Height of the scroll arrow triangles; for lineHeight 14 this gives 5 rows.
            int iconSize = (lineHeight >> 1) - 2;
            // Build candidate display
            if (!candidatesShown) {
                // The window is sized once per list; refreshCandidates and hiding the menu reset
                // candidatesShown so it is computed again.
                candidatesShown = true;
                // Number of lines that fit above the field
                int availableHeight = Math.max(1,
                        (y - (lineHeight - 4)) / lineHeight);
                // Find out how many entries can fit on the menu and
                // then adjust as necessary
                visibleCount = (byte)Math.min(candidates.length, Math.min(
                            availableHeight, mode));
                // The window starts at the end of the list, nearest the field. With y 100 and
                // lineHeight 12, (100 - 8) / 12 = 7 rows fit; mode 5 and ten candidates give
                // visibleCount 5 and firstCandidate 5.
                firstCandidate = (byte)(candidates.length - visibleCount);
            }
            
            int candidateHeight = 0;
            // Space for an upward arrow when entries are hidden above the window.
            if (firstCandidate > 0) {
                // Top arrow
                candidateHeight += iconSize + 2;
            }
            if ((firstCandidate + visibleCount) < candidates.length) {
                // Bottom arrow
                candidateHeight += iconSize + 2;
            }
            
            // Calculate final menu size
            candidateHeight += lineHeight * visibleCount;
            // The menu is drawn upward from the field's top edge.
            y -= candidateHeight;
            
            // Draw the menu
            g.setClip(x, y, width + 1, candidateHeight);
            Theme.drawGradient(g, backgroundColor, x, y, width + 1,
                    candidateHeight);
            
            int cY = y;
            int horizontalLineLength = 1;
            if (firstCandidate > 0) {
                // Display arrow to indicate scrollability
                g.setColor(font.getColor());
                cY++;
                // Each row of the top arrow is two pixels wider than the one before, so it points
                // up; for iconSize 4 the widths are 1, 3, 5, 7.
                for(int c = 0; c < iconSize; c++) {
                    g.drawLine(x + (width >> 1) - (horizontalLineLength >> 1),
                            cY, x + (width >> 1) + (horizontalLineLength >> 1),
                            cY);
                    horizontalLineLength += 2;
                    cY++;
                }
                cY++;
            }
            // Display the candidate entries
            for(int i = firstCandidate, j = 0; j < visibleCount; i++, j++) {
                // selectedCandidate indexes the whole list, so it is compared with i rather than
                // j.
                if (i == selectedCandidate) {
                    // Highlight this candidate
                    g.setColor(borderColor);
                    g.fillRect(x, cY, width + 1, lineHeight);
                }
                font.drawString(g, candidates[i], x + 2, cY + 1, Graphics.TOP | Graphics.LEFT);
                cY += lineHeight;
            }
            if ((firstCandidate + visibleCount) < candidates.length) {
                // Display arrow to indicate scrollability
                g.setColor(font.getColor());
                // The bottom arrow starts at the widest row and narrows, so for iconSize 4 the
                // widths are 7, 5, 3, 1.
                horizontalLineLength = ((iconSize - 1) << 1) + 1;
                cY++;
                for(int c = 0; c < iconSize; c++) {
                    g.drawLine(x + (width >> 1) - (horizontalLineLength >> 1),
                            cY, x + (width >> 1) + (horizontalLineLength >> 1),
                            cY);
                    horizontalLineLength -= 2;
                    cY++;
                }
            }
            // Reapply saved clipping
            g.setClip(oldX, oldY, oldW, oldH);
        } else {
            // Hiding the menu makes the arrow keys move the caret again and forces the window to
            // be recomputed next time.
            candidatesShown = false;
        }
        
        // The field always reports its fixed height, whether or not a menu was painted above it.
        return height;
    }
    
    /**
     * Only fields set up by onFocus or loadRecord(int) write to the store.
     */
    public final void saveRecord() {
        // Save record for this object if needed
        if (savePending) {
            storeRecord();
        } else if (loadPending) {
            // The same record id found at load time is reused, so the stored record is replaced
            // rather than duplicated.
            storeRecord();
            recordCodec = null;
            candidates = null;
        }
    }
    
    private void refreshCandidates() {
        // A WordTrie takes precedence over the stored history when both are present.
        if (chooser != null) {
            if (candidateMode) {
                // The full list is only shown on request
            } else if (text.length() == 0) {
                candidates = null;
            } else {
                candidates = chooser.complete(text.toString());
                selectedCandidate = -1;
            }
        } else if (recordCodec != null) {
            if (text.length() == 0) {
                candidates = null;
            } else {
                candidates = recordCodec.getEntriesWithPrefix(text.toString());
                selectedCandidate = -1;
            }
        }
        // Forces drawField to size the menu window again for the new list.
        candidatesShown = false;
    }
    
    private void selectCandidate() {
        // setText refreshes suggestions, which in filename mode leaves the old list in place, so
        // it is cleared here.
        setText(candidates[selectedCandidate]);
        if (candidateMode) {
            // Clear candidate list
            candidates = null;
        }
    }
    
    private void insertChar(char c) {
        // The caret does not move; callers advance it once the character is no longer pending.
        if (caret < text.length()) {
            text.insert(caret, c);
        } else {
            text.append(c);
        }
        updateLines();
    }
    
    private void updateLines() {
        int numLines = lines.size();
        // Wrapping to width - 2 matches the 2 pixel left inset used when painting text and cursor.
        lines = font.wrapText(masked ? masked() : getString(), width - 2, false);
        // When the line count changes the caret may now fall on another line, so its pixel
        // position is recomputed.
        if (lines.size() != numLines && lines.size() != 0) {
            // A change in the number of lines will shift the cursor, so
            // update caret position
            updateCaret(); 
        }
    }
    
    private String masked() {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        // While lastKey is not -1, which includes the -2 finished state, the last character stays
        // readable; "abc" shows as "**c".
        if (lastKey != -1) {
            // The character still being entered stays visible
            length--;
        }
        for (int i = 0; i < length; i++) {
            buffer.append('*');
        }
        if (lastKey != -1) {
            buffer.append(text.charAt(length));
        }
        return buffer.toString();
    }
    
    private void updateCaret() {
        // Caret at 0 is always the top left corner, whatever the lines hold.
        if (caret == 0) {
            caretX = 0;
            caretLine = 0;
        } else if (text.length() != caret) {
            // Character mode
            int pos = caret;
            for (int i = 0; i < lines.size(); i++) {
                caretLine = i;
                int len = ((String)lines.elementAt(i)).length();
                if (pos < len) {
                    break;
                } else {
                    pos -= len;
                }
            }
            String line = (String)lines.elementAt(caretLine);
            caretX = font.stringWidth(line.substring(0, pos));
            // Converts the line index into pixels.
            caretLine *= lineHeight;
        } else {
            // Append mode
            caretLine = (lines.size() - 1) * lineHeight;
            caretX = font.stringWidth(
                    (String)lines.elementAt(lines.size() - 1));
        }
        // Scrolls one row at a time; with lineHeight 12, height 30 and caretLine 24, 24 + 12 - 2
        // >= 30, so scrollOffset becomes 12.
        if ((caretLine + lineHeight - 2) - scrollOffset >= height) {
            scrollOffset += lineHeight;
        } else if (caretLine - scrollOffset < 0) {
            scrollOffset -= lineHeight;
        }
    }
    
    private boolean commitPendingKey() {
        if (lastKey > -1) {
            // Key pending, so commit its use
            lastKey = -1;
            cycleIndex = 0;
            // Once lastKey is -1, masked() hides the committed character too, so the lines are
            // wrapped again.
            if (masked) {
                updateLines();
            }
            // The committed character stays and the caret steps past it.
            moveCaretRight();
            tapCount = 0;
            return true;
        } else if (lastKey == -2) {
            // Deletion flag from moving the caret
            lastKey = -1;
            cycleIndex = 0;
            tapCount = 0;
            return true;
        }
        // No key pending so do nothing
        return false;        
    }
    
    private void moveCaretRight() {
        caret = Math.min(caret + 1, text.length());
        updateCaret();
    }
    
    private void moveCaretLeft() {
        caret = Math.max(caret - 1, 0);
        updateCaret();
    }
    
    private boolean moveUp() {
        // Arrow keys move the caret only while no menu is painted; otherwise they move the
        // highlight.
        if (!candidatesShown) {
            int pos = caret;
            int lineID = 0;
            for(int i = 0; i < lines.size(); i++) {
                lineID = i;
                int len = ((String)lines.elementAt(i)).length();
                if (pos < len) {
                    break;
                } else {
                    pos -= len;
                }
            }
            if (lineID == 0) {
                // At the top, so return "the focus" to the menu item that
                // lies above this text.  This is an automatic wrap.
                return true;
            }
            // Move up a line
            caret -= pos;
            int prevLineLength = ((String)lines.elementAt(
                    lineID - 1)).length();
            if (prevLineLength > pos) {
                caret = Math.max(caret - (prevLineLength - pos),
                        0);
            } else {
                // A previous line no longer than pos takes the caret to its last character.
                caret -= 1;
            }
            updateCaret();
            return false;
        } else {
            // Iterate up through the candidates
            if (selectedCandidate == 0) {
                // Off the top
                selectedCandidate = -1;
                firstCandidate = (byte)(candidates.length - visibleCount);
                return true;
            } else if (selectedCandidate == -1) {
                // Wrap around to last candidate
                selectedCandidate = (byte)(candidates.length - 1);
            } else {
                selectedCandidate--;
            }
            // Scrolls the window up so the highlighted entry stays visible.
            firstCandidate = (byte)Math.min(firstCandidate, selectedCandidate);
            return false;
        }
    }
    
    private boolean moveDown() {
        if (!candidatesShown) {
            int pos = caret;
            int lineID = -1;
            int len = 0;
            for(int i = 0; i < lines.size(); i++) {
                lineID = i;
                len = ((String)lines.elementAt(i)).length();
                if (pos < len) {
                    // len becomes the number of characters left on the caret's line after pos.
                    len -= pos;
                    break;
                } else {
                    pos -= len;
                }
                len = 0;
            }
            if (lineID == (lines.size() - 1)) {
                // At the bottom, so return "the focus" to the menu item that
                // lies below this text.  This is an automatic wrap.
                return true;
            }
            // Move down a line
            caret += len;
            int nextLineLength = ((String)lines.elementAt(
                    lineID + 1)).length();
            if (nextLineLength < pos) {
                // A shorter next line takes the caret to its last character.
                caret += (nextLineLength - 1);
            } else {
                caret += pos;
            }
            updateCaret();
            return false;
        } else {
            // Iterate down through the candidates
            if (selectedCandidate == -1) {
                // Off the bottom
                return true;
            } else {
                selectedCandidate++;
                if (selectedCandidate >= candidates.length) {
                    // Stepping past the last entry removes the highlight instead of wrapping.
                    selectedCandidate = -1;
                }
                if (selectedCandidate - firstCandidate >= visibleCount) {
                    // Scrolls the window down by one entry when the highlight passes its bottom.
                    firstCandidate++;
                }
            }
            return false;
        }
    }
    
    private void loadRecord() {
        RecordStore store = null;
        RecordEnumeration re = null;
        try {
            // Opened without creating it, so a missing store throws and ends in the catch with
            // recordId -1.
            store = RecordStore.openRecordStore("Mem3Tap", false);
            re = store.enumerateRecords(new RecordIdFilter(recordKind), null,
                    false);
            if (re.numRecords() > 0) {
                // nextRecordId advances the enumeration, so reset returns to the same first
                // matching record before its bytes are read.
                recordId = re.nextRecordId();
                re.reset();
                recordCodec = new RecentList(this, re.nextRecord());
            } else {
                recordId = -1;
            }
        } catch (Exception ex) {
            recordId = -1;
            return;
        } finally {
            // The enumeration is released and the store closed on every path, including the early
            // return from the catch.
            if (re != null) {
                re.destroy();
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ignoreME) {
            }
        }
    }
    
    /**
     * The candidate row cap, for the history list.
     */
    static int getMode(DeviceSettings settings) {
        return settings.mode;
    }

    private void storeRecord() {
        // Empty text is never stored, so no blank entry enters the history.
        if (text.length() <= 0) {
            // Do not save anything
            return;
        }

        RecordStore store = null;
        try {
            // After loadRecord(int) the codec was dropped, so a new one is built here for the same
            // kind.
            if (recordCodec == null) {
                recordCodec = new RecentList(this, recordKind);
            }
            recordCodec.addEntry(getString());
            byte[] newRecord = recordCodec.toBytes();
            store = RecordStore.openRecordStore("Mem3Tap", true);
            // An existing record is replaced in place; otherwise a new one is added and its id
            // kept so later saves replace it.
            if (recordId != -1) {
                store.setRecord(recordId, newRecord, 0, newRecord.length);
            } else {
                recordId = store.addRecord(newRecord, 0, newRecord.length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ignoreME) {
            }
        }
    }
}
