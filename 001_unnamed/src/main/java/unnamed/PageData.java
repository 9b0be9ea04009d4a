package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder with no methods. Only buffer starts initialised; every other reference field
 * starts null and every number at zero.
 */
public final class PageData {

    public String title;
    public int pageId;
    public String body;
    public String path;
    public String header;

    public ProfileFields buffer = new ProfileFields();
    public int columns;
    public int rows;
    public int pages;
    public int index;

    public String label;
    public boolean enabled;
    public boolean visible;
    public String hint;
    public boolean dirty;
    public boolean loaded;
    public boolean locked;
    public boolean hidden;
    public String category;
    public String icon;
    public String sound;
    public boolean autoplay;
    public String link;
    public String anchor;
    public String tag;
    public String note;
    public String key;
    public String value;
    public Vector entries;
    public int startIndex;
    public int endIndex;

    public String prefix;
    public String suffix;
    public int level;
    public String summary;
    public Image thumbnail;
    public boolean selected;
    public boolean expanded;
    public String caption;
    public String description;
}
