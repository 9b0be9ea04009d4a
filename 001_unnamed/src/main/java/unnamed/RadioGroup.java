/*
 * Keeps one MarqueeItem selected among an ordered set, tracked by its position in items, with -1
 * meaning none selected.
 */
package unnamed;

import java.util.Vector;

public final class RadioGroup {

    protected Vector items;
    public int selectedIndex;

    public RadioGroup() {
        this.items = new Vector();
        this.selectedIndex = -1;
    }

    final void add(MarqueeItem item) {
        // An item already selected when added becomes the current one; for example, if it is added
        // third, the index is 2.
        if (item.selected) {
            this.selectedIndex = this.items.size();
        }

        this.items.addElement(item);
    }

    /**
     * Clears the previously selected item first. An item not in items leaves selectedIndex at -1.
     */
    public final void select(MarqueeItem item) {
        if (this.selectedIndex != -1) {
            ((MarqueeItem) this.items.elementAt(this.selectedIndex)).setSelected(false);
        }

        this.selectedIndex = this.items.indexOf(item);
        item.setSelected(true);
    }

    public final void selectIndex(int index) {
        if (this.selectedIndex != -1) {
            ((MarqueeItem) this.items.elementAt(this.selectedIndex)).setSelected(false);
        }

        ((MarqueeItem) this.items.elementAt(this.selectedIndex = index)).setSelected(true);
    }

    public final MarqueeItem getSelected() {
        return this.selectedIndex == -1 ? null : (MarqueeItem) this.items.elementAt(this.selectedIndex);
    }

    public final String getSelectedValue() {
        return this.selectedIndex == -1 ? null : ((MarqueeItem) this.items.elementAt(this.selectedIndex)).text;
    }
}
