/*
 * Fills ContactsScreen.pageItems with the device's contacts read through the PIM API, or, when
 * entries are already loaded, resets each entry's fourth field to "0". Contacts are merged by name
 * and phone number in a Hashtable, then moved into the Vector in display-name order as {name,
 * number, email, "0"} arrays. host.keyConsumed serves as a shared run flag: run sets it, checks it
 * between steps and returns early once something else clears it. Only a run that still holds the
 * flag at the end stops the loading indicator, reports requestId to the listener through the
 * session and clears the flag.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

final class RequestThread extends Thread {
    private int requestId;
    private GameCanvas listener;
    private final ContactsScreen host;

    /**
     * The byte argument is not read; requestId and listener are the values the finally block
     * reports.
     */
    private RequestThread(final ContactsScreen host, final GameCanvas listener, final int requestId, final byte ignored) {
        this.host = host;
        this.requestId = -1;
        this.listener = null;
        this.requestId = requestId;
        this.listener = listener;
    }

    public final void run() {
        try {
            // Set before any work so the checks below can tell whether the request has since been
            // cancelled.
            host.keyConsumed = true;
            LoadingScreen.startLoading();
            LoadingScreen.firstRun = true;
            final Hashtable<String, String> hashtable = new Hashtable<String, String>();
            // Contacts are read only when the PIM property is known and nothing is loaded yet;
            // otherwise existing entries are reused.
            if (SatelliteData.pimVersionProperty != null && (ContactsScreen.pageItems == null || ContactsScreen.pageItems.size() == 0)) {
                final PIM instance = PIM.getInstance();
                PIMList pimList = null;
                String[] listNames;
                // Every contact list whose name matches one of the known names is opened read-only
                // and read in full, so contacts spread over SIM and phone lists end up merged.
                if ((listNames = PIM.getInstance().listPIMLists(1)) != null) {
                    for (int i = 0; i < listNames.length; ++i) {
                        if (!host.keyConsumed) {
                            return;
                        }
                        if ("Contact list(SIM)".equals(listNames[i]) || "Contact list(Phone)".equals(listNames[i]) || "Contact List".equals(listNames[i]) || "Address Book".equals(listNames[i]) || "SIM".equals(listNames[i]) || "Phone".equals(listNames[i]) || "Contacts".equals(listNames[i]) || "CONTACT LIST".equals(listNames[i]) || "PHONE_CONTACT_LIST".equals(listNames[i]) || "SIM_CONTACT_LIST".equals(listNames[i]) || "Contact".equals(listNames[i]) || "PHONEBOOK".equals(listNames[i])) {
                            pimList = instance.openPIMList(1, 1, listNames[i].toString());
                            try {
                            final Enumeration items = pimList.items();
                            while (items.hasMoreElements()) {
                                final PIMItem pimItem = (PIMItem) items.nextElement();
                                String name = "";
                                try {
                                    // The formatted name is used when present; otherwise the given
                                    // and family parts are joined and trimmed, so a missing part
                                    // leaves no stray space.
                                    if (!"".equals(pimItem.getString(105, 0))) {
                                        name = pimItem.getString(105, 0);
                                    }
                                } catch (Exception ignoredException) {
                                }
                                try {
                                    if ("".equals(name)) {
                                        final String[] parts = pimItem.getStringArray(106, 0);
                                        // The name field is a string array: its given name at 1, its family name at 0.
                                        final String given = parts[1] != null ? parts[1] : "";
                                        final String family = parts[0] != null ? parts[0] : "";
                                        name = (given + " " + family).trim();
                                    }
                                } catch (Exception ignoredException) {
                                }
                                String email = "";
                                try {
                                    // Only the first email value is kept.
                                    if (pimItem.countValues(103) > 0) {
                                        email = pimItem.getString(103, 0);
                                    }
                                } catch (Exception ignoredException) {
                                }
                                String phone = "";
                                try {
                                    // Each mobile-marked number overwrites the previous one, so
                                    // the last mobile number wins; without one, the first number
                                    // is used if it is non-empty.
                                    final int countValues = pimItem.countValues(115);
                                    int j = 0;
                                    while (j < countValues) {
                                        if (!host.keyConsumed) {
                                            return;
                                        }
                                        // prefer the number marked as mobile
                                        if ((pimItem.getAttributes(115, j) & 16) != 0) {
                                            phone = pimItem.getString(115, j);
                                        }
                                        ++j;
                                    }
                                    if ("".equals(phone) && countValues > 0 && !"".equals(pimItem.getString(115, 0))) {
                                        phone = pimItem.getString(115, 0);
                                    }
                                } catch (Exception ignoredException) {
                                }
                                if (phone == null) {
                                    phone = "";
                                }
                                if (email == null) {
                                    email = "";
                                }
                                // A contact with neither a phone number nor an email is dropped.
                                if ("".equals(phone) && "".equals(email)) {
                                    continue;
                                }
                                // The key is name%phone, so copies with the same name and number
                                // collapse; a later non-empty, different email replaces the stored
                                // one, e.g. "Ann%555" seen with "" then "a@b" ends with "a@b".
                                if (!hashtable.containsKey(name + "%" + phone)) {
                                    hashtable.put(name + "%" + phone, email);
                                } else {
                                    if ("".equals(email) || email.equals(hashtable.get(name + "%" + phone))) {
                                        continue;
                                    }
                                    hashtable.put(name + "%" + phone, email);
                                }
                            }
                            } finally {
                                // Closing in finally also covers the early return on cancellation
                                // inside the item loop.
                                pimList.close();
                            }
                        }
                    }
                    // Runs after all lists are read and replaces any previous Vector, even when no
                    // contact matched.
                    ContactsScreen.pageItems = new Vector<String[]>();
                    int count = 0;
                    final Enumeration<String> keys = hashtable.keys();
                    while (keys.hasMoreElements()) {
                        if (!host.keyConsumed) {
                            return;
                        }
                        // count is the key's position in the Hashtable enumeration, whose order is
                        // unspecified, so unnamed contacts are numbered in that order rather than
                        // alphabetically.
                        ++count;
                        final String key = keys.nextElement();
                        // Splits at the first %, giving back the name and phone that were joined
                        // into the key.
                        String displayName = key.substring(0, key.indexOf("%"));
                        if ("".equals(displayName)) {
                            displayName = StringTable.strings[394] + " " + count;
                        }
                        final String number = key.substring(key.indexOf("%") + 1, key.length());
                        final String address = hashtable.get(key);
                        // The fourth field starts as "0", the same value the reuse branch writes
                        // back.
                        final String[] entry = { displayName, number, address, "0" };
                        if (ContactsScreen.pageItems.size() == 0) {
                            ContactsScreen.pageItems.addElement(entry);
                            continue;
                        }
                        // insert sorted by display name
                        for (int size = ContactsScreen.pageItems.size(), k = 0; k < size; ++k) {
                            if (!host.keyConsumed) {
                                return;
                            }
                            // compareTo is case-sensitive and lexicographic; the entry goes before
                            // the first greater name, so equal names follow existing ones. E.g.
                            // inserting Bob into [Ann, Cid] stops at k = 1 and gives [Ann, Bob,
                            // Cid].
                            if (((String[]) ContactsScreen.pageItems.elementAt(k))[0].compareTo(displayName) > 0) {
                                ContactsScreen.pageItems.insertElementAt(entry, k);
                                break;
                            }
                            // Reached only when no existing name is greater, so the entry is
                            // appended at the end.
                            if (k + 1 == size) {
                                ContactsScreen.pageItems.addElement(entry);
                            }
                        }
                    }
                }
            } else if (ContactsScreen.pageItems.size() > 0) {
                // Reuse path: no PIM access, only the fourth field of each entry is reset.
                for (int size = ContactsScreen.pageItems.size(), k = 0; k < size; ++k) {
                    if (!host.keyConsumed) {
                        return;
                    }
                    ((String[]) ContactsScreen.pageItems.elementAt(k))[3] = "0";
                }
            }
        } catch (Exception ex) {
        } catch (Error error) {
        } finally {
            // only a request that was not cancelled reports back
            if (host.keyConsumed) {
                // Reached after a normal end or a swallowed exception or error; loading stops
                // before navigation, and the flag is cleared last.
                LoadingScreen.stopLoading();
                SatelliteMidlet.session.navigate(this.listener, this.requestId, Integer.MAX_VALUE);
                host.keyConsumed = false;
            }
        }
    }

    /**
     * Package constructor used to create the thread; it delegates to the private one with a zero
     * byte.
     */
    RequestThread(final ContactsScreen contactsScreen, final GameCanvas listener, final int requestId) {
        this(contactsScreen, listener, requestId, (byte) 0);
    }
}
