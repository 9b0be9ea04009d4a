import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jci.JciServer;
import testkit.Phone;

/**
 * The leaderboard and My Rank through the JCI stand-in, behind the demo check: a guest is told to
 * register; a player's finished song sends its score, which the top list and My Rank show in its
 * place among the other players' (the stand-in's board starts with Shredder 120000, Big Riff 45000
 * and Newbie 40).
 */
public class LeaderboardTest {

    @Test
    public void aGuestIsToldToRegisterAPlayersSongReachesTheBoardAndMyRank() throws Exception {
        JciServer server = Game.server();
        Game game = Game.startWith("JCI-Port: " + server.port());
        game.answerSound(false, true);
        game.onAsGuest();
        game.choose("Leaderboard");
        game.waitFor("My Rank");
        game.choose("View Leaderboard");
        Phone.waitFor("the guest's answer", 10000,
                () -> game.page().equals("No Connection Registration is required to enable this feature."));
        game.tap(Game.LEFT_SOFT);
        game.waitFor("My Rank");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");

        game.phone.restart();
        game.answerSound(false, true);
        game.waitFor("username.");
        game.tap(Game.FIRE);
        SignInTest.register(game, "Rocker");
        game.continuesAs("Rocker");
        game.setlist("Career Mode", "Easy");
        game.playFirstSong();
        game.waitFor("the Perfectionist pick!");
        game.tap(Game.FIRE);
        game.waitFor("Awesome!!");
        int score = (Integer) Phone.call(Phone.get(game.screen(), "gameData"), "getTotalPoints");
        game.tap(Game.FIRE);
        game.waitFor("Setlist");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Choose Difficulty");
        game.tap(Game.LEFT_SOFT);
        game.waitFor("Career Mode");

        game.choose("Leaderboard");
        game.waitFor("My Rank");
        game.choose("View Leaderboard");
        game.waitFor("4. Newbie: 40");
        assertEquals("View Leaderboard 1. Shredder: 120000 2. Big Riff: 45000 3. Rocker: " + score + " 4. Newbie: 40",
                game.page().trim());
        game.tap(Game.LEFT_SOFT);
        game.waitFor("My Rank");
        game.choose("My Rank");
        game.waitFor(">3. Rocker: " + score);
    }
}
