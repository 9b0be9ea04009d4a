package javax.microedition.pim;

import java.io.IOException;

/**
 * Stand-in for JSR-75's PIM, the phone book, which MicroEmulator 2.0.4 lacks: the members
 * 001_unnamed calls. The phone has one list, the contact list (type 1) "Contacts", read when it
 * is opened from the plain file that the system property pim.contacts.file names (its format is
 * in ContactList); without that property the list is empty.
 */
public final class PIM {

    private static final int CONTACT_LIST = 1;
    private static final String CONTACTS = "Contacts";
    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /** The names of the phone's lists of a type: "Contacts" for the contact list, none else. */
    public String[] listPIMLists(int pimListType) {
        return pimListType == CONTACT_LIST ? new String[] { CONTACTS } : new String[0];
    }

    /** Opens the phone's default list of the type; the mode is read-only (1) for all it offers. */
    public PIMList openPIMList(int pimListType, int mode) {
        return openPIMList(pimListType, mode, CONTACTS);
    }

    public PIMList openPIMList(int pimListType, int mode, String name) {
        if (pimListType != CONTACT_LIST || !CONTACTS.equals(name)) {
            throw new IllegalArgumentException("no PIM list of type " + pimListType + " named " + name);
        }
        String file = System.getProperty("pim.contacts.file");
        try {
            return new ContactList(file);
        } catch (IOException e) {
            throw new IllegalStateException("the contacts file " + file + " cannot be read: " + e);
        }
    }
}
