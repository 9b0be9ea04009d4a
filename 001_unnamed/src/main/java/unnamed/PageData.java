package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder with no methods. Only location starts initialised; every other reference field
 * starts null and every number at zero.
 */
public final class PageData {

    public String itemId;
    public int itemKind;
    public String title;
    public String date;
    public String header;

    public ProfileFields location = new ProfileFields();
    public int rating;
    public int ratingCount;
    public int commentCount;
    public int index;

    public String body;
    public boolean enabled;
    public boolean isLink;
    public String hint;
    public boolean dirty;
    public boolean loaded;
    public boolean viewerSubscribed;
    public boolean restricted;
    public String category;
    public String memberName;
    public String memberId;
    public boolean online;
    public String genderId;
    public String anchor;
    public String tag;
    public String note;
    public String parentType;
    public String parentName;
    public Vector comments;
    public int pageNum;
    public int totalPages;

    public String targetRef;
    public int linkCount;
    public int ownerType;
    public String title2;
    public Image image;
    public boolean expanded;
    public boolean isEvent;
    public String title1;
    public String time;

    public String itemType;
    public String linkToType;
    public String linkToId;
    public boolean viewerCanComment;
    public boolean viewerFriend;
    public String parentId;
    public String parentMemberId;
    public String ownerId;
    public String imageId;
    /** Set when the item was opened from the viewer's own comments or links list (541, 542). */
    public boolean threadOwner;
}
