import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import jci.JciServer;
import jci.RhythmSite;
import testkit.Phone;

/** The game on the phone, driven as a player drives it: each key held over a painted frame. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, STAR = 42;
    /** The keys of the left, middle and right lanes (4 to 9 play them too). */
    static final int LANE_1 = '1', LANE_2 = '2', LANE_3 = '3';

    final Phone phone;

    Game(Phone phone) {
        this.phone = phone;
    }

    static Game start() {
        return new Game(Phone.start("unnamed.GHero"));
    }

    /** Starts the game with the part's JAD, these "Name: value" lines in place of its own. */
    static Game startWith(String... properties) throws java.io.IOException {
        System.setProperty("midlet.jad", Phone.jad(java.util.Arrays.asList(properties)));
        return start();
    }

    /** The JCI stand-in on a free port, serving the game's app for the JAD's product id. */
    static JciServer server() throws java.io.IOException {
        JciServer server = JciServer.start(0);
        server.serve("rhythm", new RhythmSite());
        return server;
    }

    /** A key pressed, a frame painted, the key released, a frame painted. */
    void tap(int key) {
        phone.press(key);
        phone.texts();
        phone.release(key);
        phone.texts();
    }

    Object screen() {
        return Phone.get(phone.type("unnamed.GHero"), "gameScreen");
    }

    Object menu() {
        return Phone.get(screen(), "menu");
    }

    int menuId() {
        return (Integer) Phone.call(menu(), "getMenuId");
    }

    String selected() {
        return (String) Phone.call(menu(), "getSelectedText");
    }

    List<String> texts() {
        return phone.texts();
    }

    /** A text as the screen draws it: its box, and the part of the screen its clip lets show. */
    static final class Drawn {
        final String text;
        final Rectangle box;
        final Rectangle shown;

        Drawn(String text, Rectangle box, Rectangle shown) {
            this.text = text;
            this.box = box;
            this.shown = shown;
        }

        boolean seen() {
            return box.intersects(shown);
        }

        boolean whole() {
            return shown.contains(box);
        }

        public String toString() {
            return text + " " + box + " in " + shown;
        }
    }

    /** The texts the screen draws when it is painted now, in drawing order. */
    List<Drawn> drawn() {
        List<Drawn> drawn = new ArrayList<Drawn>();
        int w = phone.current().getWidth(), h = phone.current().getHeight();
        J2SEMutableImage image = new J2SEMutableImage(w, h);
        Graphics2D screen = (Graphics2D) image.getImage().getGraphics();
        screen.setClip(0, 0, w, h);
        phone.onEventThread(() -> phone.display().paint(new J2SEDisplayGraphics(screen, image) {
            public void drawString(String s, int x, int y, int anchor) {
                int bw = getFont().stringWidth(s), bh = getFont().getHeight();
                x -= (anchor & Graphics.RIGHT) != 0 ? bw : (anchor & Graphics.HCENTER) != 0 ? bw / 2 : 0;
                y -= (anchor & Graphics.BOTTOM) != 0 ? bh
                        : (anchor & Graphics.BASELINE) != 0 ? getFont().getBaselinePosition() : 0;
                drawn.add(new Drawn(s, new Rectangle(x, y, bw, bh), new Rectangle(getClipX(), getClipY(),
                        getClipWidth(), getClipHeight()).intersection(new Rectangle(w, h))));
                super.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }));
        return drawn;
    }

    /** Waits until the screen draws the text, seen or not; answers what that paint draws. */
    List<Drawn> waitDrawn(String text) {
        AtomicReference<List<Drawn>> paint = new AtomicReference<List<Drawn>>();
        Phone.waitFor("text " + text, 30000, () -> {
            paint.set(drawn());
            return paint.get().stream().anyMatch(d -> d.text.equals(text));
        });
        return paint.get();
    }

    /** Waits until the screen shows the text, and answers what it shows. */
    List<String> waitFor(String text) {
        return phone.waitText(text);
    }

    /** From the splash screens past "Enable Sound?" to the main menu. */
    void toMainMenu(boolean sound) {
        answerSound(sound, false);
        waitFor("Career Mode");
    }

    /**
     * From the splash screens through "Enable Sound?" to the sign-in, which the demo passes by. With
     * full set, the test sets AppConfig's demo flags off once the splash is over: the JAD's demo
     * licence stays in force, and the game goes on as its full version.
     */
    void answerSound(boolean sound, boolean full) {
        waitFor("Press OK");
        if (full) {
            for (String flag : new String[] { "fullVersion", "trialExpired", "portraitMode" }) {
                Phone.set(phone.type("unnamed.AppConfig"), flag, false);
            }
        }
        tap(FIRE);
        waitFor("Enable Sound?");
        choose(sound ? "Yes" : "No");
    }

    /** From the registration prompt of a start on as a guest (Back) to the main menu. */
    void onAsGuest() {
        waitFor("username.");
        tap(LEFT_SOFT);
        continuesAs("Guest");
    }

    /** Waits for the welcome of this player and goes on (Continue) to the main menu. */
    void continuesAs(String name) {
        welcomes(name);
        choose("Continue");
        waitFor("Career Mode");
    }

    /** What the screen draws, as one text. */
    String page() {
        return String.join(" ", texts());
    }

    /**
     * Waits for the welcome of this player, which opens on Continue: its greeting, taller than the
     * panel leaves at the phone font, may be scrolled out above. The reply that brings it is read
     * on the connection's thread, which rebuilds the menu meanwhile, so each look reads the first
     * item once.
     */
    void welcomes(String name) {
        Phone.waitFor("the welcome of " + name, 30000, () -> {
            Object menu = menu();
            Object first = menu == null ? null : Phone.call(menu, "getItem", 0);
            return first != null && String.valueOf(Phone.get(first, "text")).contains("Welcome, " + name + "!");
        });
    }

    /** A static field of the song being played (Scene's). */
    Object scene(String field) {
        return Phone.get(phone.type("unnamed.Scene"), field);
    }

    /** Waits until the song has played for ms (its clock stands at 0 until it plays). */
    void until(int ms) {
        Phone.waitFor("song time " + ms, 30000,
                () -> (Integer) Phone.call(phone.type("unnamed.GameCanvas"), "getElapsed") >= ms);
    }

    /** Strums a lane key as a note due at ms reaches the buttons. */
    void strum(int key, int ms) {
        until(ms - 60);
        tap(key);
    }

    /** Plays the first song, /garage.dat (see PlayTest), from the setlist, hitting every note. */
    void playFirstSong() {
        choose("Paper Amp (2006)");
        int[][] notes = { { LANE_1, 2000 }, { LANE_3, 3000 }, { LANE_2, 4000 }, { LANE_1, 6000 }, { LANE_2, 7000 },
                { LANE_3, 8000 }, { LANE_1, 9000 } };
        for (int[] note : notes) {
            strum(note[0], note[1]);
        }
    }

    /** From the main menu through the mode and the difficulty to the setlist. */
    List<String> setlist(String mode, String difficulty) {
        choose(mode);
        waitFor("Choose Difficulty");
        choose(difficulty);
        return waitFor("Setlist");
    }

    /**
     * OK on the results leads the demo to the question to buy the full version, which opens on
     * No: OK answers it.
     */
    void leaveTheBuyQuestion() {
        tap(FIRE);
        Phone.waitFor("the buy question", 10000, () -> menuId() == 80);
        assertEquals("No", selected());
        tap(FIRE);
        waitFor("Career Mode");
    }

    /** Moves down the menu to the entry (its label, or the one it alternates with) and chooses it. */
    void choose(String entry) {
        for (int i = 0; i < 20 && !at(entry); i++) {
            tap(DOWN);
        }
        if (!at(entry)) {
            throw new AssertionError("no " + entry + " in " + texts());
        }
        tap(FIRE);
    }

    private boolean at(String entry) {
        Object item = Phone.call(menu(), "getItem", Phone.get(menu(), "selectedIndex"));
        return entry.equals(selected()) || item != null && entry.equals(Phone.get(item, "altText"));
    }
}
