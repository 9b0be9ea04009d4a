import java.util.List;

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

    /** Waits until the screen shows the text, and answers what it shows. */
    List<String> waitFor(String text) {
        return phone.waitText(text);
    }

    /** From the splash screens past "Enable Sound?" to the main menu. */
    void toMainMenu(boolean sound) {
        waitFor("Press OK");
        tap(FIRE);
        waitFor("Enable Sound?");
        choose(sound ? "Yes" : "No");
        waitFor("Career Mode");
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

    /** From the main menu through the mode and the difficulty to the setlist. */
    List<String> setlist(String mode, String difficulty) {
        choose(mode);
        waitFor("Choose Difficulty");
        choose(difficulty);
        return waitFor("Setlist");
    }

    /** Moves down the menu to the entry and chooses it. */
    void choose(String entry) {
        for (int i = 0; i < 20 && !entry.equals(selected()); i++) {
            tap(DOWN);
        }
        if (!entry.equals(selected())) {
            throw new AssertionError("no " + entry + " in " + texts());
        }
        tap(FIRE);
    }
}
