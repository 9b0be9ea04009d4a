package unnamed;

/**
 * Records the id of the screen built last: MainController's launcher pages and MainController2's
 * social screens each keep one.
 */
public final class ScreenTracker {
    public String screenId;

    public void track(String screenId) {
        this.screenId = screenId;
    }
}
