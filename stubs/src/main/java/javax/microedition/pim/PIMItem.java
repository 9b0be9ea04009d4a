package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for JSR-75's PIMItem (a contact here), which MicroEmulator 2.0.4 lacks: the members
 * 001_unnamed calls. A contact has the fields of JSR-75's Contact that a line of the contacts
 * file gives (see ContactList): its formatted name (105), its e-mail addresses (103) and its
 * phone numbers (115), a mobile one with the attribute ATTR_MOBILE (16).
 */
public final class PIMItem {

    private static final int EMAIL = 103;
    private static final int FORMATTED_NAME = 105;
    private static final int TEL = 115;
    private static final int ATTR_NONE = 0;
    private static final int ATTR_MOBILE = 16;

    /** Field id (Integer) to its values (Strings), in the order of the line. */
    private final Hashtable values = new Hashtable();
    /** The attributes of the phone numbers, in step with their values. */
    private final Vector telAttributes = new Vector();

    PIMItem(String line) {
        String[] fields = line.split(";");
        add(FORMATTED_NAME, fields[0].trim());
        for (int i = 1; i < fields.length; i++) {
            String field = fields[i].trim();
            if (field.indexOf('@') >= 0) {
                add(EMAIL, field);
            } else {
                boolean mobile = field.startsWith("mobile:");
                String number = mobile ? field.substring("mobile:".length()).trim() : field;
                if (number.length() > 0) {
                    add(TEL, number);
                    telAttributes.addElement(Integer.valueOf(mobile ? ATTR_MOBILE : ATTR_NONE));
                }
            }
        }
    }

    private void add(int field, String value) {
        if (value.length() == 0) {
            return;
        }
        Vector list = (Vector) values.get(Integer.valueOf(field));
        if (list == null) {
            values.put(Integer.valueOf(field), list = new Vector());
        }
        list.addElement(value);
    }

    /** The number of values the field holds, 0 for a field the contact lacks. */
    public int countValues(int field) {
        Vector list = (Vector) values.get(Integer.valueOf(field));
        return list == null ? 0 : list.size();
    }

    /** The value at the index; throws IndexOutOfBoundsException where the field has none. */
    public String getString(int field, int index) {
        if (index < 0 || index >= countValues(field)) {
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
        }
        return (String) ((Vector) values.get(Integer.valueOf(field))).elementAt(index);
    }

    /** The attributes of the value at the index: ATTR_MOBILE for a mobile number, else none. */
    public int getAttributes(int field, int index) {
        getString(field, index);
        return field == TEL ? ((Integer) telAttributes.elementAt(index)).intValue() : ATTR_NONE;
    }

    /** A string-array value: a contact here holds no string-array field, so every field throws as one the contact lacks. */
    public String[] getStringArray(int field, int index) {
        throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
    }
}
