/*
 * Connects the platform canvas to the shared application model. Key presses, key releases and size
 * changes go to the midlet's event queue. keyToAction turns raw key codes into the program's
 * action numbers. Painting redraws the model into one shared offscreen image and then copies that
 * image to the screen. The model, the offscreen image, the midlet and the paint lock are static
 * AppState fields shared with the rest of the program. Painting merges the model's dirty
 * rectangles, renders each one clipped to the model's clip area through the Dispatcher singleton,
 * and then empties the dirty list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

    /**
     * Set on the first paint and never cleared in this class, so it shows whether the canvas has
     * painted at least once.
     */
    public boolean painted;

    /**
     * Model taken from AppState.model at construction. paint sets this object's bounds and
     * graphics target, but the dirty-rectangle work reads AppState.model again, so the two are the
     * same object only while the model is not replaced.
     */
    public Element world;

    public int tickCount;

    /**
     * Full-screen mode is switched on before the shared buffer is sized, because on MIDP the
     * canvas area can grow in full-screen mode. The buffer is created only once and any later
     * canvas reuses it, so a size change does not resize it here.
     */
    public GameCanvas() {
        ((Canvas) this).setFullScreenMode(true);

        if (AppState.offscreen == null) {
            AppState.offscreen = Image.createImage(screenWidth(), screenHeight());
        }

        this.world = AppState.model;
    }
    
    /**
     * Turns a raw key code into an action number, where 0 means no action. The checks run in a
     * fixed order: keypad blocking, fixed device codes, letter remapping by input mode, a general
     * character table, and last the platform game-action lookup. The first match wins, so moving a
     * check changes the result for any key that more than one stage accepts.
     */
    public final int keyToAction(int keyCode) {
        // When the model refuses keypad input, star (42), pound (35) and the digits 48 to 57
        // return 0 before any table is read. They are dropped, not translated.
        if (!AppState.model.acceptsKeypad()) {
            if (keyCode == 42) {
                return 0;
            }
            if (keyCode == 35) {
                return 0;
            }
            if (keyCode >= 48 && keyCode <= 57) {
                return 0;
            }
        }
        // Fixed negative codes and 99999 are handled before the element lookup. Codes -5, -6 and
        // -9996 all give action 5, and -7 and -9997 both give action 6.
        if (keyCode == -1) {
            return 1;
        }
        if (keyCode == -2) {
            return 2;
        }
        if (keyCode == -3) {
            return 3;
        }
        if (keyCode == -4) {
            return 4;
        }
        if (keyCode == 99999) {
            return 22;
        }
        if (keyCode == -8) {
            return 23;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 5;
        }
        if (keyCode == -6) {
            return 5;
        }
        if (keyCode == -9996) {
            return 5;
        }
        if (keyCode == -7) {
            return 6;
        }
        if (keyCode == -9997) {
            return 6;
        }
        // The element in slot 1 of the application's references supplies the input-mode flags.
        // That slot must hold an Element, or the cast fails.
        final Element element = (Element) AppState.app.refs[1];
        int action;
        // The labelled block lets any matching case set action and jump straight to the zero check
        // below, skipping the later mode tables and the general table.
        mapped: {
            // Letter keys are remapped while one of these input modes is active
            if (element.inputModes[2] != 0) {
                // Modes 2 and 6 share one table that sends lowercase letters to action numbers the
                // general table gives to digits and punctuation. For example, with mode 2 set, 'r'
                // (114) gives 11, the same as '4' (52), and 'p' (112) gives 7, the same as '0';
                // both 'a' and 'h' give 79. Keys outside 97 to 122 fall through to the next mode
                // check and then to the general table.
                switch (keyCode) {
                case 97: {
                    action = 79;
                    break mapped;
                }
                case 98: {
                    action = 85;
                    break mapped;
                }
                case 99: {
                    action = 92;
                    break mapped;
                }
                case 100: {
                    action = 83;
                    break mapped;
                }
                case 101: {
                    action = 10;
                    break mapped;
                }
                case 102: {
                    action = 84;
                    break mapped;
                }
                case 103: {
                    action = 89;
                    break mapped;
                }
                case 104: {
                    action = 79;
                    break mapped;
                }
                case 105: {
                    action = 15;
                    break mapped;
                }
                case 106: {
                    action = 88;
                    break mapped;
                }
                case 107: {
                    action = 81;
                    break mapped;
                }
                case 108: {
                    action = 90;
                    break mapped;
                }
                case 109: {
                    action = 93;
                    break mapped;
                }
                case 110: {
                    action = 86;
                    break mapped;
                }
                case 111: {
                    action = 16;
                    break mapped;
                }
                case 112: {
                    action = 7;
                    break mapped;
                }
                case 113: {
                    action = 8;
                    break mapped;
                }
                case 114: {
                    action = 11;
                    break mapped;
                }
                case 115: {
                    action = 98;
                    break mapped;
                }
                case 116: {
                    action = 12;
                    break mapped;
                }
                case 117: {
                    action = 14;
                    break mapped;
                }
                case 118: {
                    action = 91;
                    break mapped;
                }
                case 119: {
                    action = 9;
                    break mapped;
                }
                case 120: {
                    action = 18;
                    break mapped;
                }
                case 121: {
                    action = 13;
                    break mapped;
                }
                case 122: {
                    action = 17;
                    break mapped;
                }
                }
            }
            // Mode 7 maps 97 to 122 onto 26 to 51, the same values the general table gives. It is
            // tested after mode 2, so when both modes are set, mode 2's table wins.
            if (element.inputModes[7] != 0) {
                switch (keyCode) {
                case 97: {
                    action = 26;
                    break mapped;
                }
                case 98: {
                    action = 27;
                    break mapped;
                }
                case 99: {
                    action = 28;
                    break mapped;
                }
                case 100: {
                    action = 29;
                    break mapped;
                }
                case 101: {
                    action = 30;
                    break mapped;
                }
                case 102: {
                    action = 31;
                    break mapped;
                }
                case 103: {
                    action = 32;
                    break mapped;
                }
                case 104: {
                    action = 33;
                    break mapped;
                }
                case 105: {
                    action = 34;
                    break mapped;
                }
                case 106: {
                    action = 35;
                    break mapped;
                }
                case 107: {
                    action = 36;
                    break mapped;
                }
                case 108: {
                    action = 37;
                    break mapped;
                }
                case 109: {
                    action = 38;
                    break mapped;
                }
                case 110: {
                    action = 39;
                    break mapped;
                }
                case 111: {
                    action = 40;
                    break mapped;
                }
                case 112: {
                    action = 41;
                    break mapped;
                }
                case 113: {
                    action = 42;
                    break mapped;
                }
                case 114: {
                    action = 43;
                    break mapped;
                }
                case 115: {
                    action = 44;
                    break mapped;
                }
                case 116: {
                    action = 45;
                    break mapped;
                }
                case 117: {
                    action = 46;
                    break mapped;
                }
                case 118: {
                    action = 47;
                    break mapped;
                }
                case 119: {
                    action = 48;
                    break mapped;
                }
                case 120: {
                    action = 49;
                    break mapped;
                }
                case 121: {
                    action = 50;
                    break mapped;
                }
                case 122: {
                    action = 51;
                    break mapped;
                }
                }
            }
            // A lowercase letter reaches this table only when modes 2 and 7 are both zero. The
            // table is identical to mode 2's.
            if (element.inputModes[6] != 0) {
                switch (keyCode) {
                case 97: {
                    action = 79;
                    break mapped;
                }
                case 98: {
                    action = 85;
                    break mapped;
                }
                case 99: {
                    action = 92;
                    break mapped;
                }
                case 100: {
                    action = 83;
                    break mapped;
                }
                case 101: {
                    action = 10;
                    break mapped;
                }
                case 102: {
                    action = 84;
                    break mapped;
                }
                case 103: {
                    action = 89;
                    break mapped;
                }
                case 104: {
                    action = 79;
                    break mapped;
                }
                case 105: {
                    action = 15;
                    break mapped;
                }
                case 106: {
                    action = 88;
                    break mapped;
                }
                case 107: {
                    action = 81;
                    break mapped;
                }
                case 108: {
                    action = 90;
                    break mapped;
                }
                case 109: {
                    action = 93;
                    break mapped;
                }
                case 110: {
                    action = 86;
                    break mapped;
                }
                case 111: {
                    action = 16;
                    break mapped;
                }
                case 112: {
                    action = 7;
                    break mapped;
                }
                case 113: {
                    action = 8;
                    break mapped;
                }
                case 114: {
                    action = 11;
                    break mapped;
                }
                case 115: {
                    action = 98;
                    break mapped;
                }
                case 116: {
                    action = 12;
                    break mapped;
                }
                case 117: {
                    action = 14;
                    break mapped;
                }
                case 118: {
                    action = 91;
                    break mapped;
                }
                case 119: {
                    action = 9;
                    break mapped;
                }
                case 120: {
                    action = 18;
                    break mapped;
                }
                case 121: {
                    action = 13;
                    break mapped;
                }
                case 122: {
                    action = 17;
                    break mapped;
                }
                }
            }
            // In the general table, lowercase 97 to 122 give 26 to 51, uppercase 65 to 90 give 52
            // to 77, and digits 48 to 57 give 7 to 16. The other printable characters get 78 and
            // up, with 9 and 32 both giving 78. Code 8 gives 23, as -8 does above. Code 96 and any
            // unlisted code give 0.
            switch (keyCode) {
            case -21: {
                action = 111;
                break;
            }
            case -20: {
                action = 109;
                break;
            }
            case 8: {
                action = 23;
                break;
            }
            case 9: {
                action = 78;
                break;
            }
            case 32: {
                action = 78;
                break;
            }
            case 33: {
                action = 79;
                break;
            }
            case 34: {
                action = 80;
                break;
            }
            case 35: {
                action = 18;
                break;
            }
            case 36: {
                action = 81;
                break;
            }
            case 37: {
                action = 82;
                break;
            }
            case 38: {
                action = 83;
                break;
            }
            case 39: {
                action = 84;
                break;
            }
            case 40: {
                action = 85;
                break;
            }
            case 41: {
                action = 86;
                break;
            }
            case 42: {
                action = 17;
                break;
            }
            case 43: {
                action = 87;
                break;
            }
            case 44: {
                action = 88;
                break;
            }
            case 45: {
                action = 89;
                break;
            }
            case 46: {
                action = 90;
                break;
            }
            case 47: {
                action = 91;
                break;
            }
            case 48: {
                action = 7;
                break;
            }
            case 49: {
                action = 8;
                break;
            }
            case 50: {
                action = 9;
                break;
            }
            case 51: {
                action = 10;
                break;
            }
            case 52: {
                action = 11;
                break;
            }
            case 53: {
                action = 12;
                break;
            }
            case 54: {
                action = 13;
                break;
            }
            case 55: {
                action = 14;
                break;
            }
            case 56: {
                action = 15;
                break;
            }
            case 57: {
                action = 16;
                break;
            }
            case 58: {
                action = 92;
                break;
            }
            case 59: {
                action = 93;
                break;
            }
            case 60: {
                action = 94;
                break;
            }
            case 61: {
                action = 95;
                break;
            }
            case 62: {
                action = 96;
                break;
            }
            case 63: {
                action = 97;
                break;
            }
            case 64: {
                action = 98;
                break;
            }
            case 65: {
                action = 52;
                break;
            }
            case 66: {
                action = 53;
                break;
            }
            case 67: {
                action = 54;
                break;
            }
            case 68: {
                action = 55;
                break;
            }
            case 69: {
                action = 56;
                break;
            }
            case 70: {
                action = 57;
                break;
            }
            case 71: {
                action = 58;
                break;
            }
            case 72: {
                action = 59;
                break;
            }
            case 73: {
                action = 60;
                break;
            }
            case 74: {
                action = 61;
                break;
            }
            case 75: {
                action = 62;
                break;
            }
            case 76: {
                action = 63;
                break;
            }
            case 77: {
                action = 64;
                break;
            }
            case 78: {
                action = 65;
                break;
            }
            case 79: {
                action = 66;
                break;
            }
            case 80: {
                action = 67;
                break;
            }
            case 81: {
                action = 68;
                break;
            }
            case 82: {
                action = 69;
                break;
            }
            case 83: {
                action = 70;
                break;
            }
            case 84: {
                action = 71;
                break;
            }
            case 85: {
                action = 72;
                break;
            }
            case 86: {
                action = 73;
                break;
            }
            case 87: {
                action = 74;
                break;
            }
            case 88: {
                action = 75;
                break;
            }
            case 89: {
                action = 76;
                break;
            }
            case 90: {
                action = 77;
                break;
            }
            case 91: {
                action = 99;
                break;
            }
            case 92: {
                action = 100;
                break;
            }
            case 93: {
                action = 101;
                break;
            }
            case 94: {
                action = 102;
                break;
            }
            case 95: {
                action = 103;
                break;
            }
            case 97: {
                action = 26;
                break;
            }
            case 98: {
                action = 27;
                break;
            }
            case 99: {
                action = 28;
                break;
            }
            case 100: {
                action = 29;
                break;
            }
            case 101: {
                action = 30;
                break;
            }
            case 102: {
                action = 31;
                break;
            }
            case 103: {
                action = 32;
                break;
            }
            case 104: {
                action = 33;
                break;
            }
            case 105: {
                action = 34;
                break;
            }
            case 106: {
                action = 35;
                break;
            }
            case 107: {
                action = 36;
                break;
            }
            case 108: {
                action = 37;
                break;
            }
            case 109: {
                action = 38;
                break;
            }
            case 110: {
                action = 39;
                break;
            }
            case 111: {
                action = 40;
                break;
            }
            case 112: {
                action = 41;
                break;
            }
            case 113: {
                action = 42;
                break;
            }
            case 114: {
                action = 43;
                break;
            }
            case 115: {
                action = 44;
                break;
            }
            case 116: {
                action = 45;
                break;
            }
            case 117: {
                action = 46;
                break;
            }
            case 118: {
                action = 47;
                break;
            }
            case 119: {
                action = 48;
                break;
            }
            case 120: {
                action = 49;
                break;
            }
            case 121: {
                action = 50;
                break;
            }
            case 122: {
                action = 51;
                break;
            }
            case 123: {
                action = 104;
                break;
            }
            case 124: {
                action = 105;
                break;
            }
            case 125: {
                action = 106;
                break;
            }
            case 126: {
                action = 107;
                break;
            }
            default: {
                action = 0;
                break;
            }
            }
        }
        // Zero here means no table matched, so the code falls back to the digit checks below and
        // then to the platform lookup.
        if (action != 0) {
            return action;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        // Code 0 is filtered out before getGameAction, which throws IllegalArgumentException for
        // codes that are not valid keys. The catch below turns that exception, and any other, into
        // 0.
        if (keyCode == 0) {
            return 0;
        }
        try {
            // In the game-action fallback, FIRE gives 5, UP 1, RIGHT 4, DOWN 2 and LEFT 3. These
            // are the same numbers the fixed codes -5, -1, -4, -2 and -3 return above.
            switch (((Canvas)this).getGameAction(keyCode)) {
            case 8: {
                return 5;
            }
            case 1: {
                return 1;
            }
            case 5: {
                return 4;
            }
            case 6: {
                return 2;
            }
            case 2: {
                return 3;
            }
            default: {
                return 0;
            }
            }
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Pauses the midlet when the canvas leaves the screen and only then sets its paused flag, so
     * the flag reads true only after pauseApp has returned.
     */
    public final void hideNotify() {
        AppState.midlet.pauseApp();
        AppState.midlet.paused = true;
    }
    
    /**
     * Restarts the midlet, then refreshes the element in application slot 1, which is the same
     * element keyToAction reads input modes from.
     */
    public final void showNotify() {
        AppState.midlet.startApp();
        ((Element) AppState.app.refs[1]).refresh();
    }

    /**
     * Width as reported by Canvas. In full-screen mode this is the whole usable display area, and
     * the constructor sizes the offscreen buffer from it.
     */
    public final int screenWidth() {
        return super.getWidth();
    }

    public final int screenHeight() {
        return super.getHeight();
    }
    
    /**
     * Packs width into the upper 16 bits and height into the lower 16 bits, sent as event type 8.
     * For example, a 240 by 320 size becomes 240 << 16 | 320 = 15728960. Both values pass through
     * a short cast, so each must be below 32768; a negative short would sign-extend over the width
     * bits.
     */
    public final void sizeChanged(int width, int height) {
        AppState.midlet.enqueueEvent((short)width << 16 | (short)height, 8);
    }

    /**
     * Key presses are queued as type 0 and releases as type 1 rather than handled here. The raw
     * key code is passed on, not an action number.
     */
    public final void keyPressed(int keyCode) {
        AppState.midlet.enqueueEvent(keyCode, 0);
    }
    
    public final void keyReleased(int keyCode) {
        AppState.midlet.enqueueEvent(keyCode, 1);
    }
    
    /**
     * Redraws the dirty parts of the model into the shared offscreen image while holding
     * AppState.syncLock, then copies the whole image to the screen after the lock is released. The
     * dirty list is emptied on every call, so each rectangle is drawn once.
     */
    public final void paint(Graphics graphics) {
        final Graphics offscreenGraphics = AppState.offscreen.getGraphics();
        synchronized (AppState.syncLock) {
            if (!this.painted) {
                this.painted = true;
            }
            // The model's bounds follow the current canvas size on every paint. Slot 7 receives
            // the offscreen Graphics so that rendering draws into the buffer, not onto the screen.
            this.world.setBounds((short)0, (short)0, (short)this.screenWidth(), (short)this.screenHeight());
            this.world.refs[7] = offscreenGraphics;
            final Element model = AppState.model;
            // With partial repainting off, any queued rectangles are discarded and a single
            // rectangle covering the model's screen size replaces them, which gives a full redraw.
            if (model.partialRepaint == 0) {
                model.dirtyState[2] = 0;
                model.addDirtyRect((short)0, (short)0, (short)model.getScreenSize()[0], (short)model.getScreenSize()[1]);
            }
            // The dirty list is kept as parallel arrays in the model's reference slots: slot 3
            // holds x, 4 holds y, 5 holds width, 2 holds height and 0 holds the stored area.
            // dirtyState[2] is the count, and dirtyState[1] is the wasted area allowed when
            // merging.
            final int[] areas = (int[])model.refs[0];
            // Merge dirty rectangles whose bounding box wastes no more than the allowed area
            for (int i = 0; i < model.dirtyState[2] - 1; ++i) {
                short x = ((short[])model.refs[3])[i];
                short y = ((short[])model.refs[4])[i];
                short width = ((short[])model.refs[5])[i];
                short height = ((short[])model.refs[2])[i];
                for (int j = i + 1; j < model.dirtyState[2]; ++j) {
                    final short otherX = ((short[])model.refs[3])[j];
                    final short otherY = ((short[])model.refs[4])[j];
                    final short otherWidth = ((short[])model.refs[5])[j];
                    final short otherHeight = ((short[])model.refs[2])[j];
                    final short left = (x < otherX) ? x : otherX;
                    final short top = (y < otherY) ? y : otherY;
                    // Right and bottom edges are computed in short arithmetic, so each coordinate
                    // plus its size must stay within 32767, or the edge wraps.
                    final short right = ((short)(x + width) <= (short)(otherX + otherWidth)) ? ((short)(otherX + otherWidth)) : ((short)(x + width));
                    final short bottom = ((short)(y + height) <= (short)(otherY + otherHeight)) ? ((short)(otherY + otherHeight)) : ((short)(y + height));
                    final short mergedWidth = (short)(right - left);
                    final short mergedHeight = (short)(bottom - top);
                    final int mergedArea = mergedWidth * mergedHeight;
                    // Two rectangles merge when their bounding box exceeds the sum of their stored
                    // areas by no more than dirtyState[1]. For example, (0,0,10,10) and
                    // (10,0,10,10) have areas of 100 each, and their bounding box (0,0,20,10) has
                    // area 200. The waste is 0, so they merge for any limit of 0 or more.
                    if (mergedArea - (((int[])model.refs[0])[i] + ((int[])model.refs[0])[j]) <= model.dirtyState[1]) {
                        ((short[])model.refs[3])[i] = left;
                        ((short[])model.refs[4])[i] = top;
                        ((short[])model.refs[5])[i] = mergedWidth;
                        ((short[])model.refs[2])[i] = mergedHeight;
                        areas[i] = mergedArea;
                        // Removing entry j shifts every later entry down one place in all five
                        // arrays. The count decrement and the j decrement below then make the next
                        // comparison use the entry that moved into slot j.
                        for (int k = j + 1; k < model.dirtyState[2]; ++k) {
                            ((short[])model.refs[3])[k - 1] = ((short[])model.refs[3])[k];
                            ((short[])model.refs[4])[k - 1] = ((short[])model.refs[4])[k];
                            ((short[])model.refs[5])[k - 1] = ((short[])model.refs[5])[k];
                            ((short[])model.refs[2])[k - 1] = ((short[])model.refs[2])[k];
                            areas[k - 1] = areas[k];
                        }
                        // Reloading x, y, width and height lets later values of j compare against
                        // the enlarged rectangle. Entries between i and the old j are not compared
                        // again in this pass.
                        x = ((short[])model.refs[3])[i];
                        y = ((short[])model.refs[4])[i];
                        width = ((short[])model.refs[5])[i];
                        height = ((short[])model.refs[2])[i];
                        --model.dirtyState[2];
                        --j;
                    }
                }
            }
            // dirtyState[0] becomes the cursor over the dirty list. The model's clip is saved so
            // that every rectangle is intersected with the same original area.
            model.dirtyState[0] = 0;
            final short savedX = model.clipX;
            final short savedY = model.clipY;
            final short savedWidth = model.clipWidth;
            final short savedHeight = model.clipHeight;
            // Render each dirty rectangle intersected with the current clip
            boolean more;
            do {
                boolean hasRect = false;
                if (model.dirtyState[0] < model.dirtyState[2]) {
                    final int index = model.dirtyState[0];
                    final short rectX = ((short[])model.refs[3])[index];
                    final short rectY = ((short[])model.refs[4])[index];
                    final int rectRight = rectX + ((short[])model.refs[5])[index];
                    // Clip right and bottom are taken before clipX and clipY are moved, because
                    // moving the origin first would shrink them. For example, clip (0,0,240,320)
                    // and rectangle (200,300,100,50) give origin (200,300), right min(300,240) =
                    // 240 and bottom min(350,320) = 320, so a 40 by 20 area is drawn.
                    final int clipRight = model.clipX + model.clipWidth;
                    final int rectBottom = rectY + ((short[])model.refs[2])[index];
                    final int clipBottom = model.clipY + model.clipHeight;
                    if (rectX > model.clipX) {
                        model.clipX = rectX;
                    }
                    if (rectY > model.clipY) {
                        model.clipY = rectY;
                    }
                    ++model.dirtyState[0];
                    final int right = (rectRight < clipRight) ? rectRight : clipRight;
                    final int bottom = (rectBottom < clipBottom) ? rectBottom : clipBottom;
                    model.clipWidth = (short)(right - model.clipX);
                    model.clipHeight = (short)(bottom - model.clipY);
                    hasRect = true;
                }
                more = hasRect;
                // When the cursor passes the count, the cursor is set to -1 and the count to 0,
                // which empties the dirty list before the loop ends.
                if (!hasRect) {
                    model.dirtyState[0] = -1;
                    model.dirtyState[2] = 0;
                    break;
                }
                // An intersection without positive width and height is skipped. For example,
                // rectangle (250,0,10,10) against a clip of width 240 gives width 240 - 250 = -10.
                // In both branches the saved clip is restored before the next rectangle.
                if (model.clipWidth > 0 && model.clipHeight > 0) {
                    Dispatcher.getInstance().render(model);
                    model.setClip(savedX, savedY, savedWidth, savedHeight);
                }
                else {
                    model.setClip(savedX, savedY, savedWidth, savedHeight);
                }
            } while (more);
        }
        // ready is cleared on every paint and set again only on the first paint after a resume.
        // That paint also refreshes the slot 1 element and clears the resumed flag, so this
        // happens once per resume.
        AppState.ready = false;
        if (AppState.midlet.resumed) {
            AppState.ready = true;
            ((Element) AppState.app.refs[1]).refresh();
            AppState.midlet.resumed = false;
        }
        // The offscreen buffer is copied to the top-left corner in both branches. Anchor 20 is
        // Graphics.TOP | Graphics.LEFT.
        final boolean fullSize = ((Displayable)this).getWidth() == this.screenWidth() && ((Displayable)this).getHeight() == this.screenHeight();
        if (!fullSize && !AppState.active) {
            graphics.drawImage(AppState.offscreen, 0, 0, 20);
            return;
        }
        graphics.drawImage(AppState.offscreen, 0, 0, 20);
    }
    
}
