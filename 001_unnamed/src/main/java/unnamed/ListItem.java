package unnamed;

import javax.microedition.lcdui.Image;

public final class ListItem {
    public String title;
    public String subtitle;
    public String description;
    public String id;
    public String comments;
    public String messages;
    public String requests;
    public String enterLabel;
    public String commentCount;
    public String messageCount;
    public String memberId;
    public boolean loaded;
    public boolean enabled;
    public Image image;
    public boolean failed;
    public String requestCount;

    /**
     * Counts start as the text "0" and memberId starts empty rather than null. Items stay hidden and
     * disabled until set.
     */
    public ListItem() {
        this.comments = "Comments";
        this.messages = "Messages";
        this.requests = "Friend Requests";
        this.enterLabel = "Enter";
        this.commentCount = "0";
        this.messageCount = "0";
        this.requestCount = "0";
        this.memberId = "";
        this.loaded = false;
        this.enabled = false;
    }
}
