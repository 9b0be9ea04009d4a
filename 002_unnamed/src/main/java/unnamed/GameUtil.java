/*
 * Static helpers for the game: loading class-path resources and PNG images, reading
 * length-prefixed strings and byte arrays from a DataInputStream, path normalisation, integer
 * range checks, random numbers and 16.16 fixed-point arithmetic. Image loading runs through
 * withLeadingSlash and the .png suffix rule in loadImage, which loadImages reuses for each path.
 * The shared random field is created lazily by the first random call and reused by every later
 * one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    /**
     * Shared generator, null until nextRandom or nextRandomInRange first runs.
     */
    public static Random random;

    public static DataInputStream openResource(final String path) throws IOException {
        // Resources are looked up through the class of a plain Object, so paths should begin with
        // a slash to resolve from the class-path root.
        final InputStream stream = new Object().getClass().getResourceAsStream(path);
        final DataInputStream dataStream = new DataInputStream(stream);
        return dataStream;
    }

    /**
     * A single path returns that image as loaded. With several paths, each loaded image is drawn
     * centered on a new screen-sized buffer in array order, so later images cover earlier ones,
     * and paths that fail to load are skipped.
     */
    public static Image loadImages(final String[] imagePaths, final GameScreen2 screen) {
        if (imagePaths == null) {
            return null;
        }
        if (imagePaths.length == 1) {
            return loadImage(imagePaths[0]);
        }
        final Image buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        final Graphics graphics = buffer.getGraphics();
        Image image = null;
        for (int i = 0; i < imagePaths.length; ++i) {
            image = loadImage(imagePaths[i]);
            if (image != null) {
                graphics.drawImage(image, GameCanvas.centerX - image.getWidth() / 2,
                        GameCanvas.centerY - image.getHeight() / 2, 0);
            }
            // Requests a garbage collection after each loaded image, once its pixels have been
            // drawn into the buffer.
            collectIfNotNull(image);
            image = null;
        }
        return buffer;
    }

    public static Image loadImage(String imagePath) {
        Image image = null;
        if (imagePath == null) {
            return null;
        }
        imagePath = withLeadingSlash(imagePath);
        final int length = imagePath.length();
        // Only names longer than four characters can already carry the suffix: "/a.png" keeps it,
        // while "/map" becomes "/map.png".
        if (length > 4) {
            if (!imagePath.substring(imagePath.length() - 4, imagePath.length()).equals(".png")) {
                imagePath = imagePath + ".png";
            }
        } else {
            imagePath = imagePath + ".png";
        }
        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    public static String readString(final DataInputStream stream) throws IOException {
        String value = "";
        // Format: a signed 16-bit length followed by that many single-byte characters; a negative
        // length yields the empty string.
        final short length = stream.readShort();
        for (int i = 0; i < length; ++i) {
            value += (char) stream.readByte();
        }
        return value;
    }

    public static byte[] readBytes(final DataInputStream stream) throws IOException {
        // Format: a 32-bit length followed by exactly that many bytes; readFully throws if the
        // stream ends early.
        final byte[] bytes = new byte[stream.readInt()];
        stream.readFully(bytes, 0, bytes.length);
        return bytes;
    }

    public static String withLeadingSlash(String path) {
        if (path == null) {
            return "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return path;
    }

    public static String parentPath(String path) {
        if (path == null) {
            return "/";
        }
        path = withLeadingSlash(path);
        int lastSlashIndex = 0;
        // Scans backward for the last slash: "/img/a.png" gives "/img/", and "a.png" becomes
        // "/a.png" first, so the result is "/".
        for (int i = path.length() - 1; i >= 0; --i) {
            if (path.charAt(i) == '/') {
                lastSlashIndex = i;
                break;
            }
        }
        return path.substring(0, lastSlashIndex) + "/";
    }

    public static boolean inRange(int value, int min, int max) {
        if (value < min || value > max) {
            return false;
        }
        return true;
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Unlike clamp, an out-of-range value jumps to the opposite bound, which suits stepping
     * through a list one item at a time: with 0..4, -1 gives 4 and 5 gives 0.
     */
    public static int wrap(int value, int min, int max) {
        if (value < min) {
            return max;
        }
        if (value > max) {
            return min;
        }
        return value;
    }

    public static int nextRandom(int range) {
        if (GameUtil.random == null) {
            GameUtil.random = new Random();
        }
        // Masking clears the sign bit so the remainder is non-negative; the result lies in
        // 0..range inclusive.
        return (GameUtil.random.nextInt() & Integer.MAX_VALUE) % (range + 1);
    }

    public static int nextRandomInRange(int min, int max) {
        if (GameUtil.random == null) {
            GameUtil.random = new Random();
        }
        // The result lies in min..max inclusive.
        return min + ((GameUtil.random.nextInt() & Integer.MAX_VALUE) % (max - min + 1));
    }

    public static boolean isNotNull(Object obj) {
        if (obj != null) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(Object[] array) {
        if (array != null && array.length > 0) {
            return true;
        }
        return false;
    }

    public static void collectIfNotNull(Object obj) {
        if (obj != null) {
            System.gc();
        }
    }

    /**
     * Computes percent * min / max through 16.16 values: percentOf(25, 200) takes 25/200 as 8192,
     * times 100 gives 819200, and shifting right by 16 gives 12 (12.5 truncated).
     */
    public static int scaleToPercent(int percent, int max, int min) {
        return fixedMultiply(fixedDivide(percent, max), min);
    }

    public static int percentOf(int percent, int max) {
        return scaleToPercent(percent, max, 100);
    }

    // 16.16 fixed-point multiplication
    public static int fixedMultiply(int a, int b) {
        return (int) (((long) a * (long) b) >> 16);
    }

    // 16.16 fixed-point division; returns 0 for a zero divisor
    public static int fixedDivide(int a, int b) {
        if (b == 0) {
            return 0;
        }
        // Shifting the dividend left by 32 and the quotient right by 16 keeps 16 fraction bits:
        // fixedDivide(1, 2) is 2^31 / 2 >> 16 = 32768, which is 0.5.
        return (int) ((((long) a) << 32) / b >> 16);
    }

    public static void log(final String message) {
        System.out.println("     " + message);
    }
}
