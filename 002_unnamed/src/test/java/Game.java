import java.util.List;

import testkit.Phone;

/** The game on the phone, driven as a player drives it: each key held over a painted frame. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, STAR = 42;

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
        Phone.waitFor(text, 30000, () -> texts().contains(text));
        return texts();
    }

    /** From the splash screens past "Enable Sound?" to the main menu. */
    void toMainMenu(boolean sound) {
        waitFor("Press OK");
        tap(FIRE);
        waitFor("Enable Sound?");
        choose(sound ? "Yes" : "No");
        waitFor("Career Mode");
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
