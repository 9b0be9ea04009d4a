import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import testkit.Phone;

/**
 * The game's start, its menus, options, help and exit, on one phone: the tests run in the order of
 * their names, each from the main menu the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    private static Game game;
    private static HttpServer contentHost;

    @BeforeClass
    public static void start() throws Exception {
        contentHost = stubs.ContentServer.start(0, new File("content"));
        game = Game.startWith("Update-URL: http://127.0.0.1:" + contentHost.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stop() {
        contentHost.stop(0);
    }

    /** Start: four splash logos of at least 3 s each, then "Press OK", then the sound question. */
    @Test
    public void a1SplashLogosThenPressOkThenTheSoundQuestion() {
        long started = System.currentTimeMillis();
        game.waitFor("Press OK");
        assertTrue(System.currentTimeMillis() - started >= 9000);
        assertEquals(3, Phone.get(Phone.get(game.screen(), "splash"), "frameIndex"));
        game.tap(Game.FIRE);
        assertEquals(asList("Enable Sound?", "", "Yes", "No"), game.waitFor("Enable Sound?"));
        game.choose("No");
        game.waitFor("Career Mode");
        assertEquals(false, Phone.get(game.phone.type("unnamed.GameCanvas"), "enabled"));
    }

    /** Main menu: Down runs through the entries and wraps, Up goes back, OK chooses. */
    @Test
    public void b1MainMenuEntriesMovingAndChoosing() {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            entries.add(game.selected());
            assertTrue(game.texts().contains(game.selected()));
            game.tap(Game.DOWN);
        }
        assertEquals(asList("Career Mode", "Quick Play", "Leaderboard", "Update Songs", "Options",
                "Help", "Buy Full Version", "Exit"), entries);
        assertEquals("Career Mode", game.selected());
        game.tap(Game.UP);
        assertEquals("Exit", game.selected());
        game.choose("Quick Play");
        assertEquals(asList("Choose Difficulty", "Easy", "Medium", "Expert"),
                game.waitFor("Choose Difficulty").subList(0, 4));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
    }

    /** Help pages and About open as text screens; Down and Up scroll them. */
    @Test
    public void c1HelpAndAboutTextsOpenAndScroll() {
        game.choose("Help");
        game.waitFor("Controls");
        game.choose("Controls");
        game.waitFor("Controls");
        String top = game.page();
        assertTrue(top, top.contains("Notes fall down three lanes. Press 1, 4 or 7"));
        game.tap(Game.DOWN);
        assertNotEquals(top, game.page());
        game.tap(Game.UP);
        assertEquals(top, game.page());
        game.tap(Game.LEFT_SOFT);
        game.waitFor("General");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        game.choose("Options");
        game.waitFor("Options");
        game.choose("About");
        game.waitFor("About");
        String about = game.page();
        assertTrue(about, about.startsWith("About 002_unnamed 1.0"));
        assertTrue(about, about.contains("Thanks for playing!"));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Options");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
    }

    /** Chooses the entries in turn: the screen says it is in the full version; Back leaves. */
    private static void fullVersionOnly(String... entries) {
        for (String entry : entries) {
            game.choose(entry);
        }
        Phone.waitFor(entries[entries.length - 1], 10000,
                () -> game.page().equals("This option is only available in the full version."));
        for (String entry : entries) {
            game.tap(Game.LEFT_SOFT);
        }
        game.waitFor("Career Mode");
    }

    /** Achievements are behind the demo licence: the page says they are in the full version. */
    @Test
    public void d1AchievementsAreInTheFullVersionOnly() {
        fullVersionOnly("Leaderboard", "Achievements");
    }

    /** Demo: the leaderboard screens say they are in the full version; Buy entries are offered. */
    @Test
    public void e1DemoRestrictsScreensAndOffersToBuy() {
        fullVersionOnly("Leaderboard", "View Leaderboard");
        fullVersionOnly("Leaderboard", "My Rank");
        game.choose("Help");
        game.waitFor("Controls");
        game.choose("Buy Full Version");
        game.waitFor("Buy Full Version");
        assertTrue(game.page().contains("Choose Buy Full Version in the main menu to get it."));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Controls");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        game.choose("Buy Full Version");
        Phone.waitFor("the buy question", 10000, () -> game.menuId() == 80);
        game.tap(Game.UP);
        assertEquals("Yes", game.selected());
        game.tap(Game.FIRE);
        game.waitFor("Career Mode");
    }

    /** Update Songs is behind the demo licence: it says the update is in the full version. */
    @Test
    public void e2UpdateSongsIsInTheFullVersionOnly() {
        fullVersionOnly("Update Songs");
    }

    /** Options: Reset clears scores and picks once confirmed; the sound option is kept in the RMS. */
    @Test
    public void f1ResetAfterConfirmingAndSoundKeptOverARestart() {
        Object gameData = Phone.get(game.screen(), "gameData");
        ((byte[]) Phone.get(gameData, "unlocked"))[5] = 1;
        ((int[]) Phone.get(((Object[]) Phone.get(gameData, "entries"))[0], "scores"))[0] = 500;
        game.choose("Options");
        game.waitFor("Sound (off)");
        game.choose("Reset Game Data");
        game.waitFor("Yes");
        assertEquals("No", game.selected());
        game.tap(Game.FIRE);
        game.waitFor("Sound (off)");
        assertEquals(true, Phone.call(gameData, "isUnlocked", 5));
        assertEquals(500, Phone.call(gameData, "getTotalPoints"));
        game.choose("Reset Game Data");
        game.waitFor("Yes");
        game.tap(Game.UP);
        game.tap(Game.FIRE);
        game.waitFor("Sound (off)");
        assertEquals(false, Phone.call(gameData, "isUnlocked", 5));
        assertEquals(0, Phone.call(gameData, "getTotalPoints"));
        game.choose("Sound");
        game.waitFor("Sound (on)");

        game.phone.restart();
        game.waitFor("Press OK");
        assertEquals(true, Phone.get(game.phone.type("unnamed.GameCanvas"), "enabled"));
        assertEquals(false, Phone.call(Phone.get(game.screen(), "gameData"), "isUnlocked", 5));
        game.toMainMenu(false);
    }

    /** Exit: the question, the exit screen, then the MIDlet ends. */
    @Test
    public void z1ExitShowsTheExitScreenThenEnds() {
        game.choose("Exit");
        game.waitFor("Exit Game?");
        game.choose("Yes");
        List<String> exit = game.waitFor("(C) 2008 Sample Studio Ltd.");
        assertTrue(exit.toString(), exit.contains("rhythmgame.example"));
        Phone.waitFor("the MIDlet ends", 20000, game.phone::destroyed);
    }

    /** A JAD without the JCI-Device-Model line: the game lays out for the phone's screen and starts. */
    @Test
    public void z2StartsWithoutADeviceModel() throws Exception {
        File jad = File.createTempFile("nomodel", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), Files.readAllLines(new File(System.getProperty("midlet.jad")).toPath()).stream()
                .filter(line -> !line.startsWith("JCI-Device-Model:")).collect(Collectors.toList()));
        new Game(Phone.start("unnamed.GHero", "--propertiesjad", jad.getPath())).waitFor("Press OK");
    }
}
