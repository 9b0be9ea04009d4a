package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for JSR-75's ContactList, which MicroEmulator 2.0.4 lacks: the phone's contact list,
 * read from a plain UTF-8 file. One contact a line: the name, then its phone numbers and e-mail
 * addresses, all separated by ";"; a field with an "@" is an e-mail address, a number written
 * "mobile:NUMBER" is a mobile number, any other field a phone number. Blank lines and lines that
 * start with "#" are skipped. Example: {@code Ann Baker;mobile:5550101;5550102;ann@example.com}
 */
public final class ContactList implements PIMList {

    private final Vector items = new Vector();

    /** Reads the contacts of the file; a null file name gives an empty list. */
    ContactList(String fileName) throws IOException {
        if (fileName == null) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    items.addElement(new PIMItem(line));
                }
            }
        } finally {
            in.close();
        }
    }

    public Enumeration items() {
        return items.elements();
    }

    public void close() {
    }
}
