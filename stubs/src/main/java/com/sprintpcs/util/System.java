package com.sprintpcs.util;

/**
 * Stand-in for the Sprint handset's com.sprintpcs.util.System, which no registry serves.
 * The handset opens the exit URI after the MIDlet ends: this stand-in keeps the last URI set and
 * prints it, when the phone (this JVM) shuts down, as the URI the phone opens. Protected
 * properties, such as the phone's own number "sprint.user.mdn", are read from the Java system
 * property of the same name, which the start sets.
 */
public final class System {

    /** The last exit URI set, or null. */
    public static volatile String exitURI;

    private static boolean hooked;

    private System() {
    }

    public static synchronized void setExitURI(String uri) {
        exitURI = uri;
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    if (exitURI != null) {
                        java.lang.System.out.println("Exit URI, opened by the phone: " + exitURI);
                    }
                }
            });
        }
    }

    public static String getProtectedProperty(String name) {
        return java.lang.System.getProperty(name);
    }
}
