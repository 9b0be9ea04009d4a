import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import jci.JciServer;
import testkit.Phone;

/**
 * Sign-in and registration through the JCI stand-in, behind the demo check (see
 * Game.answerSound): the form at the first start, a name the server refuses, the welcome, the
 * sign-in by itself at the next start, and with no server "No Connection", then on as a guest.
 */
public class SignInTest {

    /** Fills the registration form's name and chooses Create. */
    static void register(Game game, String name) {
        Phone.waitFor("the form", 10000, () -> game.phone.current() instanceof Form);
        Form form = (Form) game.phone.current();
        assertEquals("Create New Player", form.getTitle());
        ((TextField) form.get(1)).setString(name);
        game.phone.command("Create");
    }

    @Test
    public void registersRefusesATakenNameSignsInByItselfAndGoesOnAsAGuest() throws Exception {
        JciServer server = Game.server();
        Game game = Game.startWith("JCI-Port: " + server.port());
        game.answerSound(false, true);
        game.waitFor("username.");
        assertEquals(51, game.menuId());
        game.tap(Game.FIRE);
        register(game, "Shredder");
        game.waitFor("to try again");
        assertEquals("Shredder is taken.", Phone.waitLine(server.log, "rhythm 1040").replaceAll(".* The name ", ""));
        game.tap(Game.LEFT_SOFT);
        register(game, "Rocker");
        game.continuesAs("Rocker");

        game.phone.restart();
        game.answerSound(false, true);
        game.welcomes("Rocker");

        server.stop();
        game.phone.restart();
        game.answerSound(false, true);
        assertEquals("No Connection", game.waitFor("your network settings.").get(0));
        game.tap(Game.LEFT_SOFT);
        game.continuesAs("Guest");
    }
}
