import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's texts where a player can see them, on one phone, the tests in the order of their
 * names: each text is read with the clip in force as it is drawn (Game.drawn). The images are
 * blank, so only the texts show.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextsTest {
    private static Game game;

    @BeforeClass
    public static void start() {
        game = Game.start();
        game.toMainMenu(false);
    }

    private static Game.Drawn find(List<Game.Drawn> drawn, String text) {
        for (Game.Drawn d : drawn) {
            if (d.text.equals(text)) {
                return d;
            }
        }
        throw new AssertionError("no " + text + " in " + drawn);
    }

    /** The texts are drawn where the clip lets them show, and no two of them share a place. */
    private static void assertSeenApart(List<Game.Drawn> drawn, String... texts) {
        for (String text : texts) {
            assertTrue(find(drawn, text).toString(), find(drawn, text).seen());
        }
        List<Game.Drawn> seen = new ArrayList<Game.Drawn>();
        for (Game.Drawn d : drawn) {
            for (Game.Drawn other : seen) {
                assertFalse(d + " on " + other, d.box.intersection(d.shown).intersects(other.box.intersection(other.shown)));
            }
            if (!d.text.isEmpty() && d.seen()) {
                seen.add(d);
            }
        }
    }

    /** In a song, its name and the feedback after three missed strums show over the playfield. */
    @Test
    public void a1SongNameAndFeedback() {
        game.setlist("Career Mode", "Expert");
        game.tap(Game.FIRE);
        List<Game.Drawn> song = game.waitDrawn("Static Lungs");
        game.until(100);
        for (int i = 0; i < 3; i++) {
            game.tap(Game.LANE_1);
        }
        List<Game.Drawn> feedback = game.waitDrawn("Pick it up!");
        game.strum(Game.LANE_1, 2000);
        assertSeenApart(song, "Paper Amp", "Static Lungs");
        assertSeenApart(feedback, "Pick it up!");
    }

    /** Every line of the results shows, the title, the song, difficulty, notes hit, score, streak. */
    @Test
    public void b1Results() {
        assertSeenApart(game.waitDrawn("Awesome!!"), "Awesome!!", "Paper Amp", "Difficulty: Expert",
                "Notes Hit: 14 % ", "(1/7)", "Score: 100", "Streak: 1 Notes!", "AVG Multiplier: 1.0X");
    }

    /** The setlist draws the song's score of three digits whole, beside its stars. */
    @Test
    public void c1SetlistScore() {
        game.leaveTheBuyQuestion();
        game.setlist("Career Mode", "Expert");
        Game.Drawn score = find(game.waitDrawn("100"), "100");
        assertTrue(score.toString(), score.whole());
    }

    /**
     * Confirmations (Buy, Reset, Exit) open with both answers in sight; on them and on the exit
     * screen no two lines share a place.
     */
    @Test
    public void d1ConfirmationsAndExitScreen() {
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Choose Difficulty");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        game.choose("Buy Full Version");
        assertSeenApart(game.waitDrawn("Yes"), "Yes", "No");
        game.tap(Game.FIRE);
        game.waitFor("Career Mode");
        game.choose("Options");
        game.waitFor("Sound (off)");
        game.choose("Reset Game Data");
        assertSeenApart(game.waitDrawn("Yes"), "Yes", "No");
        game.tap(Game.FIRE);
        game.waitFor("Sound (off)");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");
        game.choose("Exit");
        assertSeenApart(game.waitDrawn("Exit Game?"), "Exit Game?", "Yes", "No");
        game.choose("Yes");
        assertSeenApart(game.waitDrawn("rhythmgame.example"), "(C) 2008 Sample Studio Ltd.", "rhythmgame.example",
                "Buy Full Version", "Exit");
    }
}
