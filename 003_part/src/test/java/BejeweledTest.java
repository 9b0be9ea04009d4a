import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

import testkit.Phone;

/** The engine shell's jobs, each from the MIDlet's start on MicroEmulator's phone. */
public class BejeweledTest {

    private Shell shell;

    @After
    public void stop() throws Exception {
        shell.stop();
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Whitens a pixel of the offscreen image and waits until a frame has drawn over it. */
    void waitForAFrameAt(int x, int y) {
        Image offscreen = (Image) shell.app("offscreen");
        shell.phone.onEventThread(() -> {
            offscreen.getGraphics().setColor(0xffffff);
            offscreen.getGraphics().fillRect(x, y, 1, 1);
        });
        Phone.waitFor("a frame drawn at " + x + "," + y, 10000, () -> pixel(offscreen, x, y) == 0);
    }

    /** Start: the full-screen canvas is shown and frames are painted, one after another. */
    @Test
    public void startShowsTheFullScreenCanvasAndPaintsFrames() {
        shell = new Shell();
        Canvas canvas = (Canvas) shell.phone.current();
        assertEquals("GameCanvas", canvas.getClass().getName());
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        waitForAFrameAt(100, 100);
        waitForAFrameAt(239, 319);
    }

    /** Keys: each key reaches the current element as its action on press and on release. */
    @Test
    public void keysReachTheCurrentElementAndAHeldKeyRepeats() throws Exception {
        shell = new Shell();
        assertSame(shell.state(), Phone.call(shell.phone.type("Dispatcher"), "currentElement"));
        int[][] keys = {{-1, 1}, {-2, 2}, {-3, 3}, {-4, 4}, {-5, 5}, {-6, 5}, {-7, 6}, {-8, 23},
            {'0', 7}, {'5', 12}, {'9', 16}, {'*', 17}, {'#', 18}};
        for (int[] key : keys) {
            shell.pressUntil(key[0], key[1]);
            shell.releaseUntilFree(key[0]);
        }
        // a held key repeats to the element that has the focus: first after about 500 ms of game
        // time, then every 150 ms, and no more once it is let go
        int[] values = shell.values(shell.state());
        long pressed = System.currentTimeMillis();
        shell.pressUntil(-4, 4);
        Phone.waitFor("a first repeat", 10000, () -> values[4] == -119 && values[5] == 4);
        assertTrue(System.currentTimeMillis() - pressed >= 400);
        values[4] = 0;
        Phone.waitFor("a second repeat", 10000, () -> values[4] == -119);
        shell.releaseUntilFree(-4);
        values[4] = 0;
        Thread.sleep(400);
        assertEquals("a repeat after the release", 0, values[4]);
    }

    /** Pause and resume: game time stands still while hidden, and keys are taken after the show. */
    @Test
    public void gameTimeStandsStillWhileHiddenAndKeysWorkAfterTheShow() throws Exception {
        shell = new Shell();
        Canvas canvas = (Canvas) shell.phone.current();
        shell.phone.onEventThread(() -> shell.phone.display().getDisplay().setCurrent(new Form("call")));
        // The pause marks the game stopped before it marks the view paused (flags[3]).
        Phone.waitFor("the game stopped", 10000, () -> (Boolean) shell.midlet("stopped") && shell.flags(shell.state())[3] == 1);
        assertEquals(1, shell.flags(shell.state())[3]);
        int hidden = (Integer) Phone.get(canvas, "tickCount");
        Thread.sleep(1500);
        assertEquals(hidden, Phone.get(canvas, "tickCount"));

        shell.phone.onEventThread(() -> shell.phone.display().getDisplay().setCurrent(canvas));
        int[] going = new int[1];
        Phone.waitFor("the game going again", 10000,
                () -> !(Boolean) shell.midlet("stopped") && (going[0] = (Integer) Phone.get(canvas, "tickCount")) > hidden);
        assertTrue(going[0] - hidden < 1000);
        assertEquals(0, shell.flags(shell.state())[3]);
        shell.pressUntil(-5, 5);
        shell.releaseUntilFree(-5);
    }

    /** Pause with a key held: a key let go while hidden is not held, nor repeated, after the show. */
    @Test
    public void aKeyLetGoWhileHiddenIsNotHeldAfterTheShow() {
        shell = new Shell();
        Canvas canvas = (Canvas) shell.phone.current();
        int[] values = shell.values(shell.state());
        shell.pressUntil(-4, 4);
        shell.phone.onEventThread(() -> shell.phone.display().getDisplay().setCurrent(new Form("call")));
        Phone.waitFor("the game stopped", 10000, () -> (Boolean) shell.midlet("stopped") && shell.flags(shell.state())[3] == 1);
        shell.phone.release(-4);
        values[4] = 0;

        shell.phone.onEventThread(() -> shell.phone.display().getDisplay().setCurrent(canvas));
        Phone.waitFor("the game going again", 10000, () -> !(Boolean) shell.midlet("stopped"));
        int shown = (Integer) Phone.get(canvas, "tickCount");
        // past the first repeat's 500 ms of game time
        Phone.waitFor("700 ms of game time", 10000, () -> (Integer) Phone.get(canvas, "tickCount") > shown + 700);
        assertEquals("the action held", 0, values[1]);
        assertEquals("a repeat", 0, values[4]);
        shell.pressUntil(-4, 4);
        shell.releaseUntilFree(-4);
    }

    /** Resize: a new screen size rebuilds the model, the canvas's world and its image at it. */
    @Test
    public void aNewScreenSizeRebuildsTheModelAtThatSize() {
        shell = new Shell();
        Object before = shell.app("model");
        shell.phone.onEventThread(() -> {
            ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay())
                    .setDisplayRectangle(new Rectangle(0, 0, 320, 240));
            shell.phone.display().sizeChanged();
        });
        Phone.waitFor("a new model", 10000, () -> shell.app("model") != before);
        shell.phone.settle(); // the event-thread pass that set the model goes on to world and offscreen
        Object model = shell.app("model");
        assertArrayEquals(new int[] {320, 240, 16}, java.util.Arrays.copyOf(shell.values(model), 3));
        assertSame(model, Phone.get(shell.phone.current(), "world"));
        assertEquals((short) 320, Phone.get(shell.state(), "clipWidth"));
        Image offscreen = (Image) shell.app("offscreen");
        assertEquals(320, offscreen.getWidth());
        assertEquals(240, offscreen.getHeight());
        waitForAFrameAt(319, 239);
    }

    /** Exit: exitGame saves the game state where its flag asks, then ends the MIDlet. */
    @Test
    public void exitSavesTheStateWhereAskedAndEnds() throws Exception {
        shell = new Shell();
        short[] flags = shell.flags(shell.state());
        flags[5] = 7;
        flags[16] = 1;
        flags[17] = 1;
        shell.phone.onEventThread(() -> Phone.call(shell.phone.midlet(), "exitGame"));
        Phone.waitFor("the MIDlet ended", 10000, () -> shell.phone.destroyed());

        shell.restart();
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(shell.record("state")));
        saved.skipBytes(8 * 4 + 5 * 2);
        assertEquals(7, saved.readShort());
        saved.skipBytes(10 * 2);
        assertEquals("save asked", 1, saved.readShort());
        assertEquals("selection cleared first", 0, saved.readShort());
    }

    /** RMS: AppState.accessRecordStore saves a record and reads it back, also after a restart. */
    @Test
    public void aSavedRecordReadsBackAlsoAfterARestart() throws Exception {
        shell = new Shell();
        byte[] data = {1, 2, 3, 0, -1};
        Phone.call(shell.phone.type("AppState"), "accessRecordStore",
                Phone.call(shell.phone.type("Dispatcher"), "stringToBytes", "scores"), data, -1, true);
        assertArrayEquals(data, shell.record("scores"));
        shell.restart();
        assertArrayEquals(data, shell.record("scores"));
    }

    /** More games: the JAD's wapstatic with a URI gives mode 3, and a launch exits to the URI. */
    @Test
    public void moreGamesFollowsTheJadAndALaunchExitsToTheUri() {
        shell = new Shell();
        assertEquals(3, Phone.call(shell.phone.midlet(), "getMoreGamesMode"));
        String uri = shell.phone.midlet().getAppProperty("MoreGames_WAP_URI");
        boolean[] launched = new boolean[1];
        shell.phone.onEventThread(() -> launched[0] = (Boolean) Phone.call(shell.phone.midlet(), "tryBrowserLaunch", uri, false));
        assertTrue(launched[0]);
        assertEquals(uri, Phone.get(shell.phone.type("com.sprintpcs.util.System"), "exitURI"));
        Phone.waitFor("the MIDlet ended", 10000, () -> shell.phone.destroyed());
        assertFalse(uri.isEmpty());
    }
}
