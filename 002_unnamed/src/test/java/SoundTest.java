import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import testkit.Phone;

/**
 * With the sound on, the song's MIDI plays on the phone's player: it starts with the song, mutes
 * after a miss and unmutes on a hit, closes when the song pauses and starts again with it. This
 * machine has no sound device, so the player's states are what is checked.
 */
public class SoundTest {

    @Test
    public void midiFollowsTheSongMissesHitsAndPause() {
        Game game = Game.start();
        game.toMainMenu(true);
        game.setlist("Quick Play", "Easy");
        game.tap(Game.FIRE);
        game.until(100);
        Object board = Phone.get(Phone.get(game.screen(), "loadingScreen"), "board");
        Player player = (Player) Phone.get(board, "player");
        VolumeControl volume = (VolumeControl) Phone.get(board, "volumeControl");
        assertEquals(Player.STARTED, player.getState());
        assertFalse(volume.isMuted());
        game.until(3300);
        game.texts(); // the paint that finds the 2 s note missed mutes
        assertTrue(volume.isMuted());
        game.strum(Game.LANE_1, 6000);
        assertFalse(volume.isMuted());

        game.tap(Game.LEFT_SOFT);
        game.waitFor("Paused");
        assertEquals(Player.CLOSED, player.getState());
        game.choose("Restart Song");
        game.until(100);
        Player again = (Player) Phone.get(Phone.get(Phone.get(game.screen(), "loadingScreen"), "board"), "player");
        assertNotSame(player, again);
        assertEquals(Player.STARTED, again.getState());
    }
}
