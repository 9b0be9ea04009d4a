package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for JSR-75's PIMList, which MicroEmulator 2.0.4 lacks: the members 001_unnamed calls.
 * The one list the phone has is a ContactList.
 */
public interface PIMList {

    /** The list's entries, each a PIMItem. */
    Enumeration items();

    void close();
}
