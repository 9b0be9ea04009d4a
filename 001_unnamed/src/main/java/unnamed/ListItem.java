package unnamed;

import javax.microedition.lcdui.Image;

public final class ListItem {
    public String title;
    public String subtitle;
    public String description;
    public String name;
    public String commentsLabel;
    public String messagesLabel;
    public String friendRequestsLabel;
    public String enterLabel;
    public String commentCount;
    public String messageCount;
    public String text;
    public boolean visible;
    public boolean enabled;
    public Image icon;

    /**
     * Counts start as the text "0" and text starts empty rather than null. Items stay hidden and
     * disabled until set.
     */
    public ListItem() {
        this.commentsLabel = "Comments";
        this.messagesLabel = "Messages";
        this.friendRequestsLabel = "Friend Requests";
        this.enterLabel = "Enter";
        this.commentCount = "0";
        this.messageCount = "0";
        this.text = "";
        this.visible = false;
        this.enabled = false;
    }
}
