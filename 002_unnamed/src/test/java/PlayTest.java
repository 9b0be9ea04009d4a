import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Phone;

/**
 * Choosing, playing and pausing the demo's song with the sound off, on one phone, the tests in the
 * order of their names. The song, /garage.dat, has seven notes: left 2 s, right 3 s, middle 4 s
 * held 1 s, then left 6 s, middle 7 s, right 8 s (6 s and 8 s each a star phrase) and left 9 s.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static Game game;
    private static int careerScore;

    @BeforeClass
    public static void start() {
        game = Game.start();
        game.toMainMenu(false);
    }

    private static int score() {
        return (Integer) game.scene("score");
    }

    /** The last entry of the menu shown. */
    private static Object lastItem() {
        Object[] items = (Object[]) Phone.get(game.menu(), "items");
        return items[items.length - 1];
    }

    /** Quick play and career mode lead through the difficulty to the setlist of the demo. */
    @Test
    public void a1SongSelection() {
        List<String> quick = game.setlist("Quick Play", "Easy");
        assertEquals(asList("Setlist", "", "1: Opening Licks", "", "Paper Amp (2006)"), quick);
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Choose Difficulty");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        List<String> career = game.setlist("Career Mode", "Expert");
        assertEquals(asList("Setlist", "Career Score: 0", "", "1: Opening Licks", "", "Paper Amp (2006)"),
                career);
        assertEquals("Paper Amp (2006)", game.selected());
    }

    /** The venue, then the notes fall; hits score, a miss drops the streak, a held note scores. */
    @Test
    public void b1PlayHitsMissesHoldsAndStarPower() {
        game.tap(Game.FIRE);
        assertEquals(asList("Venue:", "The Garage"), game.waitFor("The Garage"));
        assertEquals(asList("Paper Amp", "as made famous by", "Static Lungs"), game.waitFor("Static Lungs"));
        game.until(100);
        Object board = Phone.get(Phone.get(game.screen(), "loadingScreen"), "board");
        assertEquals(3, ((Object[]) Phone.get(board, "lanes")).length);
        Object note = ((Object[]) Phone.get(board, "notes"))[0];
        int y = (Integer) Phone.get(note, "timeSlot");
        game.until(1000);
        assertTrue((Integer) Phone.get(note, "timeSlot") > y);

        game.strum(Game.LANE_1, 2000);
        assertEquals(100, score());
        assertEquals(1, game.scene("hitStreak"));
        game.until(3300);
        game.texts(); // the paint that finds the 3 s note passed ends the streak
        assertEquals(0, game.scene("hitStreak"));

        game.until(3940);
        game.phone.press(Game.LANE_2);
        game.phone.texts();
        int hit = score();
        assertEquals(2, game.scene("notesHit"));
        game.until(4900);
        game.phone.release(Game.LANE_2);
        assertTrue(score() > hit + 20);

        game.strum(Game.LANE_1, 6000);
        game.strum(Game.LANE_2, 7000);
        game.strum(Game.LANE_3, 8000);
        assertTrue(game.texts().contains("Star power ready!"));
        game.tap(Game.STAR);
        assertTrue(game.texts().contains("Star power activated!"));
        int before = score();
        game.strum(Game.LANE_1, 9000);
        assertEquals(before + 200, score());
        assertEquals(2, game.scene("multiplierValue"));
    }

    /**
     * Results: stars, hits, score, streak and multiplier; the score and stars reach the setlist,
     * the pick earned (Tone Deaf: expert with the sound off) is kept. The demo lists no picks.
     */
    @Test
    public void c1ResultsAndTheSetlistAfterThem() {
        int score = score();
        careerScore = score;
        List<String> results = game.waitFor("Awesome!!");
        assertTrue(results.toString(), results.containsAll(asList("Paper Amp", "Difficulty: Expert",
                "Notes Hit: 85 % ", "(6/7)", "Score: " + score, "Streak: 5 Notes!")));
        assertTrue(results.toString(), results.get(results.size() - 1).matches("AVG Multiplier: \\d\\.\\dX"));
        assertEquals(4, Phone.get(((Object[]) Phone.get(game.menu(), "items"))[1], "frameCount"));
        assertEquals(true, Phone.call(Phone.get(game.screen(), "gameData"), "isUnlocked", 0));
        game.leaveTheBuyQuestion();
        assertTrue(game.setlist("Career Mode", "Expert").contains("Career Score: " + score));
        assertEquals(String.valueOf(score), Phone.get(lastItem(), "label"));
        assertEquals(4, Phone.get(lastItem(), "frameCount"));
    }

    /** Missed strums empty the crowd meter: the song ends as "Failed!". */
    @Test
    public void c2FailedWhenTheCrowdRunsOut() {
        game.tap(Game.FIRE);
        game.until(100);
        for (int i = 0; i < 10; i++) {
            game.tap(Game.LANE_1);
        }
        List<String> results = game.waitFor("Failed!");
        assertEquals(asList("Failed!", "Paper Amp", "Difficulty: Expert", "% Complete: 0 %"), results);
        game.leaveTheBuyQuestion();
    }

    /** The left soft key or a hidden screen pauses; the pause menu restarts, sets sound, helps, quits. */
    @Test
    public void d1PauseMenu() {
        game.setlist("Quick Play", "Easy");
        game.tap(Game.FIRE);
        game.waitFor("The Garage");
        game.tap(Game.LEFT_SOFT);
        assertEquals(asList("Paused", "Restart Song", "Sound (off)", "Help"), game.waitFor("Paused"));
        game.choose("Restart Song");
        game.waitFor("The Garage");
        Displayable canvas = game.phone.current();
        game.phone.onEventThread(() -> game.phone.display().getDisplay().setCurrent(new Form("Call")));
        game.phone.onEventThread(() -> game.phone.display().getDisplay().setCurrent(canvas));
        game.waitFor("Paused");
        game.choose("Sound");
        game.waitFor("Sound (on)");
        game.tap(Game.FIRE);
        game.waitFor("Sound (off)");
        assertFalse((Boolean) Phone.get(game.phone.type("unnamed.GameCanvas"), "enabled"));
        game.choose("Help");
        game.waitFor("Controls");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Paused");
        game.choose("Quit");
        game.waitFor("Quit Level?");
        game.tap(Game.UP);
        game.tap(Game.FIRE);
        game.waitFor("Setlist");
    }

    /** The record store keeps the titles, the score and stars and the pick over a restart. */
    @Test
    public void e1ProgressSurvivesARestart() {
        game.phone.restart();
        game.toMainMenu(false);
        Object gameData = Phone.get(game.screen(), "gameData");
        assertEquals(3, Phone.get(gameData, "titleCount"));
        assertEquals("Stadium", Phone.call(gameData, "titleAt", 2));
        assertEquals(true, Phone.call(gameData, "isUnlocked", 0));
        assertTrue(game.setlist("Career Mode", "Expert").contains("Career Score: " + careerScore));
        assertEquals(String.valueOf(careerScore), Phone.get(lastItem(), "label"));
        assertEquals(4, Phone.get(lastItem(), "frameCount"));
    }
}
