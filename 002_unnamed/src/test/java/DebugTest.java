/*
 * Copies the JAD with the cheat and offset properties added and starts the game from it. The test
 * checks the cheat's scores in the Career setlist and sets an offset through the form opened by
 * Star. A second visit with an empty field must keep that offset. Up then finishes the song at the
 * cheat's score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import testkit.Phone;

/**
 * HO-CHEAT gives every song 150000 points and five stars and lets Up finish a song; HO-OFFSETS
 * lets * open the form that sets a song's start offset; leaving it with a field left empty keeps
 * the offset as it was.
 */
public class DebugTest {

    @Test
    public void cheatScoresUpFinishesAndStarSetsTheOffset() throws Exception {
        File jad = File.createTempFile("debug", ".jad");
        jad.deleteOnExit();
        // The new properties are appended after the JAD's own lines, so every other setting stays
        // as the suite's JAD gives it.
        Files.write(jad.toPath(), (new String(Files.readAllBytes(new File(System.getProperty("midlet.jad")).toPath()))
                + "HO-CHEAT: true\nHO-OFFSETS: true\n").getBytes());
        Game game = new Game(Phone.start("unnamed.GHero", "--propertiesjad", jad.getPath()));
        game.toMainMenu(false);
        assertTrue(game.setlist("Career Mode", "Easy").contains("Career Score: 1350000"));
        Object[] items = (Object[]) Phone.get(game.menu(), "items");
        // The setlist's last menu item shows the cheat's score as its label and five stars as its
        // frame count.
        assertEquals("150000", Phone.get(items[items.length - 1], "label"));
        assertEquals(5, Phone.get(items[items.length - 1], "frameCount"));

        // Star stays held until the form is current, so the game reads it on a painted frame
        // before the release.
        game.phone.press(Game.STAR);
        Phone.waitFor("the offset form", 10000, () -> game.phone.current() instanceof Form);
        game.phone.release(Game.STAR);
        Form form = (Form) game.phone.current();
        assertEquals("Change Song Offsets", form.getTitle());
        ((TextField) form.get(1)).setString("700");
        game.phone.command("Exit");
        // Waits for the game screen to be current again, or the next Star press would go to the
        // form.
        Phone.waitFor("the game again", 10000, () -> game.phone.current() == game.screen());
        game.phone.press(Game.STAR);
        Phone.waitFor("the offset form", 10000, () -> game.phone.current() instanceof Form);
        game.phone.release(Game.STAR);
        ((TextField) ((Form) game.phone.current()).get(1)).setString("");
        game.phone.command("Exit");
        Phone.waitFor("the game again, the offset kept", 10000, () -> game.phone.current() == game.screen());

        game.tap(Game.FIRE);
        game.waitFor("The Garage");
        // The scene's pendingSeek shows the 700 reaching the song, not a cleared value.
        assertEquals(700, game.scene("pendingSeek"));
        game.tap(Game.UP);
        List<String> results = game.waitFor("Awesome!!");
        assertTrue(results.toString(), results.contains("Score: 150000"));
        assertTrue(results.toString(), results.contains("Streak: 300 Notes!"));
    }
}
