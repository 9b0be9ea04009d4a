import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;

import testkit.Phone;

/** The engine shell's MIDlet on a 240x320 phone, the size it builds its model for. */
final class Shell {

    final Phone phone = Phone.start("Bejeweled", "--resizableDevice", "240", "320");

    Shell() {
        shown();
    }

    /** Starts the MIDlet again on the same record stores. */
    void restart() {
        phone.restart();
        shown();
    }

    private void shown() {
        Phone.waitFor("the canvas shown and painted", 20000,
                () -> phone.display() != null && phone.current() instanceof Canvas && ((Canvas) phone.current()).isShown()
                        && (Boolean) Phone.get(phone.current(), "painted"));
    }

    Object app(String field) {
        return Phone.get(phone.type("AppState"), field);
    }

    /** The game state, the element that takes the keys. */
    Object state() {
        return app("gameState");
    }

    int[] values(Object element) {
        return (int[]) Phone.get(element, "values");
    }

    short[] flags(Object element) {
        return (short[]) Phone.get(element, "flags");
    }

    Object midlet(String field) {
        return Phone.get(phone.midlet(), field);
    }

    void pressUntil(int keyCode, int action) {
        phone.press(keyCode);
        Phone.waitFor("action " + action + " held", 10000, () -> values(state())[1] == action);
    }

    void releaseUntilFree(int keyCode) {
        phone.release(keyCode);
        Phone.waitFor("the key let go", 10000, () -> values(state())[1] == 0);
    }

    /** What the record store holds, read through the MIDlet's own RMS path; null without one. */
    byte[] record(String store) {
        return (byte[]) Phone.call(phone.type("AppState"), "accessRecordStore",
                Phone.call(phone.type("Dispatcher"), "stringToBytes", store), null, 0, false);
    }

    /** Ends the MIDlet as the phone does, which stops its frame loop. */
    void stop() throws Exception {
        if (!phone.destroyed()) {
            MIDletBridge.getMIDletAccess(phone.midlet()).destroyApp(true);
        }
        assertTrue(phone.destroyed() || (Boolean) midlet("destroyed"));
    }
}
