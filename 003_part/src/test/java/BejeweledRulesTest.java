import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import testkit.Phone;

/** The rules the engine shell's jobs rest on. */
public class BejeweledRulesTest {

    private Shell shell;

    @After
    public void stop() throws Exception {
        shell.stop();
    }

    /**
     * The event queue: presses wait 5 deep and releases 6; a pause drops what waits and, until a
     * resume, every event but the resume; a pending resume takes no other; the first release
     * after a pause is dropped; then keys are taken again.
     */
    @Test
    public void eventQueueLimitsPauseAndResume() {
        shell = new Shell();
        Object midlet = shell.phone.midlet();
        int[] sizes = new int[7];
        long[] types = new long[2];
        shell.phone.onEventThread(() -> {
            for (int i = 0; i < 6; i++) {
                Phone.call(midlet, "enqueueEvent", -5, 0);
            }
            sizes[0] = (Integer) shell.midlet("queueSize");
            Phone.call(midlet, "enqueueEvent", -5, 1);
            Phone.call(midlet, "enqueueEvent", -5, 1);
            sizes[1] = (Integer) shell.midlet("queueSize");
            Phone.call(midlet, "enqueueEvent", -1, 2);
            sizes[2] = (Integer) shell.midlet("queueSize");
            Phone.call(midlet, "enqueueEvent", -5, 0);
            sizes[3] = (Integer) shell.midlet("queueSize");
            Phone.call(midlet, "enqueueEvent", -1, 4);
            Phone.call(midlet, "enqueueEvent", -1, 4);
            sizes[4] = (Integer) shell.midlet("queueSize");
            long[] queue = (long[]) shell.midlet("eventQueue");
            types[0] = queue[0] >> 32;
            types[1] = queue[1] >> 32;
        });
        assertArrayEquals(new int[] {5, 6, 1, 1, 2, 0, 0}, sizes);
        assertArrayEquals(new long[] {2, 4}, types);
        Phone.waitFor("the resume handled", 10000, () -> !(Boolean) shell.midlet("stopped")
                && !(Boolean) shell.midlet("suspended") && (Integer) shell.midlet("queueSize") == 0);
        assertEquals("the queued presses were dropped", 0, shell.values(shell.state())[1]);
        shell.phone.onEventThread(() -> {
            Phone.call(midlet, "enqueueEvent", -5, 1);
            sizes[5] = (Integer) shell.midlet("queueSize");
        });
        assertEquals("a release after the pause", 0, sizes[5]);
        shell.pressUntil(-5, 5);
        shell.releaseUntilFree(-5);
    }

    void tap(int keyCode, int action) {
        shell.pressUntil(keyCode, action);
        shell.releaseUntilFree(keyCode);
    }

    /**
     * Letters map through the character table or, in a letter input mode, through that mode's
     * table; keys -20 (109, flags[2]) and -21 (111, flags[7]) toggle their flag when tapped and
     * hold it only while held over another key; turning one on clears the other.
     */
    @Test
    public void lettersInputModesAndModifierKeys() {
        shell = new Shell();
        Object state = shell.state();
        tap('a', 26);
        tap('A', 52);
        ((byte[]) Phone.get(state, "inputModes"))[2] = 1;
        tap('a', 79);
        ((byte[]) Phone.get(state, "inputModes"))[2] = 0;

        short[] flags = shell.flags(state);
        modifier(-20, 109, flags, 2);
        assertEquals(0, flags[1]);
        modifier(-21, 111, flags, 7);
        tap(-20, 109);
        tap(-21, 111);
        assertEquals(0, flags[2]);
        assertEquals(1, flags[7]);
    }

    /** A tap turns the key's flag on and the next off; held over another key, it is on until let go. */
    void modifier(int keyCode, int action, short[] flags, int flag) {
        tap(keyCode, action);
        assertEquals(1, flags[flag]);
        tap(keyCode, action);
        assertEquals(0, flags[flag]);
        shell.pressUntil(keyCode, action);
        tap('b', 27);
        assertEquals(1, flags[flag]);
        shell.phone.release(keyCode);
        Phone.waitFor("the modifier let go", 10000, () -> flags[flag] == 0);
    }

    /**
     * The painter draws each dirty rectangle inside the screen's clip, merges two only where
     * their bounding box covers no more, and leaves the dirty list empty.
     */
    @Test
    public void painterDrawsDirtyRectanglesInsideTheClip() {
        shell = new Shell();
        Object model = shell.app("model");
        Image offscreen = (Image) shell.app("offscreen");
        int[][] rects = {{0, 0, 10, 10}, {0, 20, 10, 10}, {10, 0, 10, 10}, {230, 310, 20, 20},
            {-5, 100, 10, 10}};
        int[][] expected = {{5, 5, 0}, {15, 5, 0}, {5, 15, 0xffffff}, {5, 25, 0}, {235, 315, 0},
            {225, 315, 0xffffff}, {2, 105, 0}, {7, 105, 0xffffff}, {100, 200, 0xffffff}};
        int[] seen = new int[expected.length];
        int[][] dirtyState = new int[1][];
        shell.phone.onEventThread(() -> {
            Graphics g = offscreen.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            Phone.set(model, "partialRepaint", 1);
            for (int[] r : rects) {
                Phone.call(model, "addDirtyRect", (short) r[0], (short) r[1], (short) r[2], (short) r[3]);
            }
            Phone.call(shell.phone.current(), "paint", Image.createImage(240, 320).getGraphics());
            for (int i = 0; i < expected.length; i++) {
                seen[i] = BejeweledTest.pixel(offscreen, expected[i][0], expected[i][1]);
            }
            dirtyState[0] = ((int[]) Phone.get(model, "dirtyState")).clone();
        });
        for (int i = 0; i < expected.length; i++) {
            assertEquals("pixel " + expected[i][0] + "," + expected[i][1], expected[i][2], seen[i]);
        }
        assertEquals(-1, dirtyState[0][0]);
        assertEquals(0, dirtyState[0][2]);
    }

    /**
     * The more-games mode follows MoreGames_Impl, in any case, and a usable MoreGames_WAP_URI; a
     * launch does nothing unless Browser-Launch-Enabled is exactly 1 and there is a URL.
     */
    @Test
    public void moreGamesModesAndLaunchesThatDoNothing() {
        shell = new Shell();
        Attributes jad = ((Manifest) Phone.get(MIDletBridge.getMicroEmulator(), "jad")).getMainAttributes();
        Object[][] cases = {{"WapStatic", "http://localhost/more", 3}, {"wapstatic", null, 1},
            {"wapstatic", "NULL", 1}, {"wap", "http://localhost/more", 2}, {"wap", " ", 0},
            {"static", null, 1}, {"web", "http://localhost/more", 0}, {null, "http://localhost/more", 0}};
        for (Object[] c : cases) {
            put(jad, "MoreGames_Impl", (String) c[0]);
            put(jad, "MoreGames_WAP_URI", (String) c[1]);
            assertEquals(c[0] + " " + c[1], c[2], Phone.call(shell.phone.midlet(), "getMoreGamesMode"));
        }
        Object[][] launches = {{"0", "http://localhost/more"}, {null, "http://localhost/more"}, {"1", null}};
        for (Object[] l : launches) {
            put(jad, "Browser-Launch-Enabled", (String) l[0]);
            assertEquals(false, Phone.call(shell.phone.midlet(), "tryBrowserLaunch", l[1], true));
        }
        assertNull(Phone.get(shell.phone.type("com.sprintpcs.util.System"), "exitURI"));
        assertFalse(shell.phone.destroyed());
    }

    static void put(Attributes attributes, String name, String value) {
        if (value == null) {
            attributes.remove(new Attributes.Name(name));
        } else {
            attributes.putValue(name, value);
        }
    }

    /** exitGame saves nothing without the save flag, nor for a game state of type 54. */
    @Test
    public void exitSavesNothingUnlessAskedOrForType54() {
        shell = new Shell();
        shell.flags(shell.state())[17] = 1;
        exitAndRestart();
        Phone.set(shell.state(), "type", 54);
        shell.flags(shell.state())[16] = 1;
        exitAndRestart();
    }

    void exitAndRestart() {
        shell.phone.onEventThread(() -> Phone.call(shell.phone.midlet(), "exitGame"));
        Phone.waitFor("the MIDlet ended", 10000, () -> shell.phone.destroyed());
        shell.restart();
        assertNull(shell.record("state"));
    }

    /**
     * A save replaces the store with one record of the given length (-1: the whole array); a
     * load from a store that is not there gives back the data passed in.
     */
    @Test
    public void aSaveReplacesTheStoreAndAMissingStoreGivesBackTheData() throws Exception {
        shell = new Shell();
        Class<?> app = shell.phone.type("AppState");
        Object name = Phone.call(shell.phone.type("Dispatcher"), "stringToBytes", "scores");
        Phone.call(app, "accessRecordStore", name, new byte[] {9, 9, 9}, -1, true);
        Phone.call(app, "accessRecordStore", name, new byte[] {1, 2, 3, 4}, 2, true);
        assertArrayEquals(new byte[] {1, 2}, shell.record("scores"));
        RecordStore store = RecordStore.openRecordStore("scores", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        byte[] given = {5};
        assertSame(given, Phone.call(app, "accessRecordStore",
                Phone.call(shell.phone.type("Dispatcher"), "stringToBytes", "none"), given, 0, false));
    }
}
