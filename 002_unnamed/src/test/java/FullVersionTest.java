/*
 * Runs the full-version screens against local stubs: a JCI server and an HTTP host serving a
 * temporary content folder. The tests share one game and one folder, so each depends on the state
 * the one before leaves. b1 rewrites songs.txt, and c1 downloads titles added by b1's first
 * update.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import jci.JciServer;
import testkit.Phone;

/**
 * Achievements, Update Songs and song download, behind the demo check (see Game.answerSound), on
 * one phone signed in as a guest: the tests run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FullVersionTest {
    private static Game game;
    private static JciServer server;
    private static HttpServer contentHost;
    private static File content;

    @BeforeClass
    public static void start() throws Exception {
        // The folder holds only highway.dat and road.dat, so "lost" from the list has no file to
        // serve.
        content = Files.createTempDirectory("content").toFile();
        Files.copy(new File("content/highway.dat").toPath(), new File(content, "highway.dat").toPath());
        // The first line gives a date and the pack's name; each other line gives artist, title,
        // file base and year.
        Files.write(new File(content, "songs.txt").toPath(), asList("20991231|Bonus Pack",
                "Neon Vultures,Glass Highway,highway,2009", "Slow Pony,Long Road,road,2010", "Nobody,Lost Tape,lost,2011"));
        // Seeded random bytes make the same large road.dat on every run, big enough for the
        // download to still be running when the test cancels it.
        byte[] road = new byte[60000];
        new Random(1).nextBytes(road);
        Files.write(new File(content, "road.dat").toPath(), road);
        contentHost = stubs.ContentServer.start(0, content);
        server = Game.server();
        game = Game.startWith("JCI-Port: " + server.port(),
                "Update-URL: http://127.0.0.1:" + contentHost.getAddress().getPort() + "/");
        // Answering with full set turns the demo flags off after the splash, so these screens open
        // instead of the full-version notice.
        game.answerSound(false, true);
        game.onAsGuest();
    }

    @AfterClass
    public static void stop() throws Exception {
        contentHost.stop(0);
        server.stop();
    }

    /** Achievements: left and right turn the pages, a pick not earned shows -LOCKED-. */
    @Test
    public void a1AchievementPagesTurnLockedAndEarned() {
        ((byte[]) Phone.get(Phone.get(game.screen(), "gameData"), "unlocked"))[1] = 1;
        game.choose("Leaderboard");
        game.waitFor("My Rank");
        game.choose("Achievements");
        game.waitFor("Tone Deaf");
        assertEquals("Achievements Tone Deaf  -LOCKED- Beat a song on expert mode with the sound off  "
                + "(Left/Right to Scroll)", game.page());
        game.tap(Game.RIGHT);
        game.waitFor("Solo Career");
        assertTrue(game.page(), game.page().contains("Solo Career  Complete all career difficulties"));
        game.tap(Game.LEFT);
        game.waitFor("Tone Deaf");
        game.tap(Game.LEFT);
        game.waitFor("??????");
        // Left from Tone Deaf shows a secret achievement, whose name and text stay hidden while it
        // is locked.
        assertTrue(game.page(), game.page().contains("-LOCKED- Secret! Discover this one on your own!"));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("My Rank");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
    }

    /**
     * Update Songs: the list comes, "Songs updated!", its titles in the setlist; a list dated before
     * the game's first day adds nothing.
     */
    @Test
    public void b1UpdateSongsAddsNewTitlesAndNothingFromAnOlderList() throws Exception {
        game.choose("Update Songs");
        game.waitFor("Songs updated!");
        // The finished update leaves the progress value at 100.
        assertEquals(100, Phone.get(game.screen(), "progressPercent"));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        List<String> setlist = asList("Setlist", "", "1: Opening Licks", "", "Paper Amp (2006)", "", "Bonus Pack", "",
                "Glass Highway (2009)", "Long Road (2010)", "Lost Tape (2011)");
        assertEquals(setlist, game.setlist("Quick Play", "Easy"));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Choose Difficulty");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        // This list is dated before the game's first day, so a second update must add neither Old
        // Pack nor its title.
        Files.write(new File(content, "songs.txt").toPath(), asList("20080101|Old Pack", "Nobody,Old Tape,highway,1999"));
        game.choose("Update Songs");
        game.waitFor("at this time.");
        // The page is trimmed because its texts are joined with spaces, and padding would break
        // the equality.
        assertEquals("Update complete, nothing new at this time.", game.page().trim());
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        assertEquals(setlist, game.setlist("Quick Play", "Easy"));
    }

    /** Back from a download's screen: "Canceled", the download no longer runs; Back to the setlist. */
    private static void backToTheSetlist() {
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Canceled");
        // After Canceled, the downloader's worker thread must have stopped, not merely been
        // hidden.
        assertFalse(((Thread) Phone.get(Phone.get(game.screen(), "downloader"), "worker")).isAlive());
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Setlist");
    }

    /** A title's download: a missing file says so; Back cancels one in progress; one comes and plays. */
    @Test
    public void c1SongDownloadMissingFileCancelAndPlay() {
        game.choose("Lost Tape (2011)");
        game.waitFor("File not found");
        backToTheSetlist();
        game.choose("Long Road (2010)");
        // The pattern matches a nonzero percentage such as "37 %", so the cancel that follows
        // comes mid-download rather than before it starts.
        Phone.waitFor("the progress", 10000, () -> game.texts().stream().anyMatch(t -> t.matches("[1-9]\\d* %")));
        assertTrue(game.page(), game.page().trim().startsWith("Downloading"));
        backToTheSetlist();
        game.choose("Glass Highway (2009)");
        // highway.dat is a copy of the real song file, so this download succeeds and opens the
        // song's title screen.
        assertEquals(asList("Glass Highway", "as made famous by", "Neon Vultures"), game.waitFor("Neon Vultures"));
    }
}
