/*
 * Tracks record store names in names, least recently used first, and keeps one record per store at
 * id 1. saveRecord and loadRecord delete the store when an RMS error occurs. On success they move
 * the name to the end of the list. names is filled only by listByPrefix and by successful saves
 * and loads. freeSpace and deleteByPrefix remove stores by name pattern.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreManager {
    public final Vector names;

    public RecordStoreManager() {
        this.names = new Vector();
    }

    public final void listByPrefix(String prefix) {
        // The list is cleared and refilled with the stores whose names start with the prefix, in
        // the order RMS lists them.
        this.names.removeAllElements();
        String[] stores;
        if ((stores = RecordStore.listRecordStores()) != null) {
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].startsWith(prefix)) {
                    this.names.addElement(stores[i]);
                }
            }
        }
    }

    public final byte saveRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            // The store is created if needed. A fresh store's first added record gets id 1, and
            // later saves overwrite that record.
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e1) {
            }
            this.deleteStore(name);
            // On a full store, the store is closed and deleted, losing its old data, and 1 is
            // returned. Other RMS errors return 2, and success returns 0.
            return 1;
        } catch (RecordStoreException e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e1) {
            }
            this.deleteStore(name);
            return 2;
        }
        this.addName(name);
        return 0;
    }

    public final byte[] loadRecord(String name) {
        Object unused = null;
        RecordStore store = null;
        byte[] record;
        try {
            // Opens without creating, so a missing store throws RecordStoreNotFoundException, a
            // RecordStoreException, and null is returned.
            record = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e1) {
            }
            this.deleteStore(name);
            return null;
        }
        // A successful load moves the name to the end of the list, marking it most recently used.
        this.addName(name);
        return record;
    }

    public final boolean hasStore(String name) {
        return this.names.contains(name);
    }

    /**
     * Deletes by the group the name holds (names end in _version), in order _P_, _L_, _C_, _B_,
     * oldest first within a group. It stops
     * once the sizes removed cover bytesNeeded. A store that fails to open is still deleted, but
     * its size is not counted.
     */
    public final void freeSpace(int bytesNeeded) {
        for (int kind = 0; kind < 4; kind++) {
            String suffix;
            switch (kind) {
                case 0:
                    suffix = "_P_";
                    break;
                case 1:
                    suffix = "_L_";
                    break;
                case 2:
                    suffix = "_C_";
                    break;
                default:
                    suffix = "_B_";
                    break;
            }
            for (int idx = 0; idx < this.names.size(); idx++) {
                String name;
                if ((name = (String) this.names.elementAt(idx)).indexOf(suffix) != -1) {
                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(name, false);
                        // Example: needing 5000 bytes with two matching stores of 3000 and 2500
                        // leaves -500 after the second, and the method returns.
                        bytesNeeded -= store.getSize();
                        store.closeRecordStore();
                    } catch (RecordStoreException e) {
                        try {
                            if (store != null) {
                                store.closeRecordStore();
                            }
                        } catch (RecordStoreException e1) {
                        }
                    }
                    this.deleteStore(name);
                    // deleteStore removed the entry, so the next one now sits at idx
                    idx--;
                }
                // Checked after every index, matching or not, so the method stops as soon as
                // enough has been freed.
                if (bytesNeeded <= 0) {
                    return;
                }
            }
        }
    }

    public final void deleteByPrefix(String prefix) {
        for (int i = 0; i < this.names.size(); i++) {
            String name;
            if ((name = (String) this.names.elementAt(i)).startsWith(prefix)) {
                this.deleteStore(name);
                // The step back keeps the loop on the entry that moved into the removed slot.
                i--;
            }
        }
    }

    public final void deleteStore(String name) {
        try {
            // The name leaves the list before the delete, so it is dropped even if the delete
            // fails.
            this.names.removeElement(name);
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }

    private void addName(String name) {
        // Removing then appending moves an existing name to the most recent end without creating a
        // duplicate.
        if (this.hasStore(name)) {
            this.names.removeElement(name);
        }
        this.names.addElement(name);
    }

    public final void deleteAll() {
        String[] stores;
        // Deletes every store RMS lists for the suite, not only the tracked names, and ignores
        // per-store errors.
        if ((stores = RecordStore.listRecordStores()) != null) {
            for (int i = 0; i < stores.length; i++) {
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                } catch (Exception e) {
                }
            }
        }
        this.names.removeAllElements();
    }
}
