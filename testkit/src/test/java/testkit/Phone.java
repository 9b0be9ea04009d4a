package testkit;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * A part's MIDlet running in-process on MicroEmulator's headless phone, driven as a user drives a
 * phone. The MIDlet is loaded through MicroEmulator's MIDlet class loader from the part's classes
 * (system property midlet.classes) with the part's JAD (midlet.jad), so its classes are not the
 * test's own: read them through {@link #get}, {@link #call} and {@link #type}.
 */
public final class Phone {

    private final Common emulator;
    private MIDlet midlet;

    private Phone(Common emulator) {
        this.emulator = emulator;
    }

    /** Starts the MIDlet class with MicroEmulator's options, as Headless.main does. */
    public static Phone start(String midletClass, String... options) {
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--propertiesjad", System.getProperty("midlet.jad"),
                "--appclasspath", System.getProperty("midlet.classes")));
        params.addAll(Arrays.asList(options));
        params.add(midletClass);
        Headless headless = new Headless();
        Phone phone = new Phone((Common) get(headless, "emulator"));
        phone.emulator.initParams(params, new DeviceEntry("Default device", null,
                DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        phone.launch();
        return phone;
    }

    /**
     * Runs the MIDlet on a phone of its own (a new JVM, MicroEmulator's headless mode with --quit)
     * until the MIDlet ends and the phone with it; answers what the phone printed.
     */
    public static String runToEnd(String midletClass, long ms) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                Headless.class.getName(), "--propertiesjad", System.getProperty("midlet.jad"),
                "--appclasspath", System.getProperty("midlet.classes"), "--quit", midletClass);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                byte[] b = new byte[4096];
                for (int n; (n = p.getInputStream().read(b)) > 0;) {
                    out.write(b, 0, n);
                }
            } catch (java.io.IOException e) {
                // the phone has gone
            }
        });
        reader.start();
        if (!p.waitFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("the MIDlet did not end: " + out);
        }
        reader.join();
        return out.toString();
    }

    /** Starts the MIDlet again, with fresh classes and the same record stores: a restart. */
    public void restart() {
        if (!destroyed()) {
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        launch();
    }

    private void launch() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == before || midlet == null) {
            throw new AssertionError("the MIDlet did not start");
        }
    }

    public MIDlet midlet() {
        return midlet;
    }

    /** True once the MIDlet has ended (notifyDestroyed, or destroyApp by the phone). */
    public boolean destroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    /** Runs the task on the phone's event thread after the events before it, and waits for it. */
    public void onEventThread(Runnable task) {
        java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<Void>(task, null);
        display().getDisplay().callSerially(done);
        try {
            done.get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the phone has handled the events sent so far. */
    public void settle() {
        onEventThread(() -> { });
    }

    public void press(int keyCode) {
        display().keyPressed(keyCode);
        settle();
    }

    public void release(int keyCode) {
        display().keyReleased(keyCode);
        settle();
    }

    /** A key pressed and released. */
    public void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /** Chooses the command with this label on the current screen. */
    public void command(String label) {
        Displayable d = current();
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                onEventThread(() -> display().commandAction((Command) c, d));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** The strings the current screen draws when it is painted now, in drawing order. */
    public List<String> texts() {
        final List<String> texts = new ArrayList<String>();
        onEventThread(() -> paint(texts));
        return texts;
    }

    private void paint(final List<String> texts) {
        J2SEMutableImage image = new J2SEMutableImage(current().getWidth(), current().getHeight());
        Graphics2D screen = (Graphics2D) image.getImage().getGraphics();
        screen.setClip(0, 0, image.getWidth(), image.getHeight());
        display().paint(new J2SEDisplayGraphics(screen, image) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
                super.drawString(s, x, y, anchor);
            }

            public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
                texts.add(s.substring(offset, offset + len));
                super.drawSubstring(s, offset, len, x, y, anchor);
            }

            public void drawChars(char[] data, int offset, int len, int x, int y, int anchor) {
                texts.add(new String(data, offset, len));
                super.drawChars(data, offset, len, x, y, anchor);
            }

            public void drawChar(char c, int x, int y, int anchor) {
                texts.add(String.valueOf(c));
                super.drawChar(c, x, y, anchor);
            }
        });
    }

    /** Waits until the current screen draws this text; answers what it draws then. */
    public List<String> waitText(String text) {
        waitFor("text " + text, 30000, () -> texts().contains(text));
        return texts();
    }

    /** A class of the MIDlet's, as its own class loader has it. */
    public Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of an object, or a static field when target is a Class. */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method by name and argument count; a Class target calls a static method. */
    public static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw new AssertionError(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The URLs the MIDlets asked the phone to open (platformRequest), as the phone logs them. */
    public static final List<String> requests = new Vector<String>();

    static {
        org.microemu.log.Logger.addAppender(event -> {
            String message = String.valueOf(event.getMessage());
            if (message.contains("handle the following URL: ")) {
                requests.add(message.substring(message.indexOf("URL: ") + 5));
            }
        });
    }

    /**
     * The part's JAD (system property midlet.jad) with these "Name: value" lines in place of its
     * own lines of those names, as a temp file; answers its path.
     */
    public static String jad(List<String> properties) throws java.io.IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("midlet.jad")),
                java.nio.charset.StandardCharsets.UTF_8)) {
            if (properties.stream().noneMatch(p -> line.startsWith(p.substring(0, p.indexOf(':') + 1)))) {
                lines.add(line);
            }
        }
        lines.addAll(properties);
        java.io.File temp = java.io.File.createTempFile("part", ".jad");
        temp.deleteOnExit();
        java.nio.file.Files.write(temp.toPath(), lines, java.nio.charset.StandardCharsets.UTF_8);
        return temp.getPath();
    }

    /** Waits until a server's log holds a line starting with this text; answers the first one. */
    public static String waitLine(List<String> log, String start) {
        String[] found = new String[1];
        waitFor("log " + start + " in " + log, 30000, () -> {
            synchronized (log) {
                for (String line : log) {
                    if (line.startsWith(start)) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits up to ms milliseconds for the condition; fails with the message if it stays false. */
    public static void waitFor(String message, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + message);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The current screen as it is painted now, as an image of its pixels. */
    public java.awt.image.BufferedImage screen() {
        return paintOnto(new J2SEMutableImage(current().getWidth(), current().getHeight()));
    }

    /** What the display shows: each call paints the current screen over what the calls before left. */
    private J2SEMutableImage shown;

    /** The display as the phone shows it: the current screen painted onto the display's last pixels. */
    public java.awt.image.BufferedImage shown() {
        if (shown == null) {
            shown = new J2SEMutableImage(current().getWidth(), current().getHeight());
        }
        return paintOnto(shown);
    }

    private java.awt.image.BufferedImage paintOnto(final J2SEMutableImage image) {
        onEventThread(() -> {
            Graphics2D screen = (Graphics2D) image.getImage().getGraphics();
            screen.setClip(0, 0, image.getWidth(), image.getHeight());
            display().paint(new J2SEDisplayGraphics(screen, image));
        });
        return (java.awt.image.BufferedImage) image.getImage();
    }
}
