package unnamed;

import java.util.Vector;

/**
 * Records the id of each screen as it is built, in order: MainController's launcher pages and
 * MainController2's social screens each keep one.
 */
public final class ScreenTracker {
    public final Vector screenIds = new Vector();

    public void track(String screenId) {
        screenIds.addElement(screenId);
    }
}
