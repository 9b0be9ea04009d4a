/*
 * Keeps a list of strings ordered from oldest to newest, capped at DeviceSettings.getMode(config)
 * entries. It can be rebuilt from bytes and saved back with toBytes as a mode byte, a count byte
 * and then each string in UTF form. getEntriesWithPrefix returns every entry that starts with a
 * prefix and is strictly longer than it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

final class RecentList {
    private int mode;
    private Vector history;
    private final DeviceSettings config;

    public RecentList(DeviceSettings config, int mode) {
        this.config = config;
        this.mode = mode;
    }

    public RecentList(DeviceSettings config, byte[] data) {
        this.config = config;
        // Any read failure is swallowed, leaving history partly filled or null.
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            this.mode = stream.readByte();
            // The count is read as a signed byte.
            int count = stream.readByte();
            this.history = new Vector(count);
            for (int i = 0; i < count; i++) {
                this.history.addElement(stream.readUTF());
            }
        } catch (Exception e) {
        }
    }

    public final void addEntry(String entry) {
        if (this.history == null) {
            this.history = new Vector(1);
            this.history.addElement(entry);
        } else if (this.history.contains(entry)) {
            this.history.removeElement(entry);
            this.history.addElement(entry);
        } else {
            this.history.addElement(entry);
            // Drops the oldest entry when over the cap: with a cap of 3, [a, b, c] plus d gives
            // [b, c, d]. The first entry, added while history is null, is not checked against the
            // cap.
            if (this.history.size() > DeviceSettings.getMode(this.config)) {
                this.history.removeElementAt(0);
            }
        }
    }

    public final String[] getEntriesWithPrefix(String prefix) {
        String item;
        String[] result = null;
        if (this.history == null) {
            // With no history, a null prefix gives an empty array and any other prefix gives null.
            return prefix == null ? new String[0] : null;
        }
        if (prefix == null) {
            result = new String[this.history.size()];
            this.history.copyInto(result);
        } else {
            int count = 0;
            for (int i = 0; i < this.history.size(); i++) {
                item = (String) this.history.elementAt(i);
                // Entries equal to the prefix are excluded: for "ab", "abc" counts but "ab" does
                // not.
                if (item.startsWith(prefix) && item.length() != prefix.length()) {
                    count++;
                }
            }
            // When nothing matches, the result stays null.
            if (count != 0) {
                result = new String[count];
                int index = 0;
                for (int i2 = 0; i2 < this.history.size(); i2++) {
                    item = (String) this.history.elementAt(i2);
                    if (item.startsWith(prefix) && item.length() != prefix.length()) {
                        result[index++] = item;
                    }
                }
            }
        }
        return result;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DataOutputStream stream = new DataOutputStream(baos);
            stream.writeByte(this.mode);
            stream.writeByte(this.history.size());
            for (int i = 0; i < this.history.size(); i++) {
                stream.writeUTF((String) this.history.elementAt(i));
            }
        } catch (Exception e) {
        }
        return baos.toByteArray();
    }
}
