package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder for one profile, list or form in progress. MainController2 keeps one per role
 * (member, partner, groupProfile, placeProfile, currentProfile, locationProfile, extraProfile,
 * activeMember): it fills them from the server's replies and sends their values with the next
 * request. The names are the ones MainController2 and SatelliteData write.
 */
public final class RequestState {
    /** Empty, not null, until a log-in or a list fills it: the screens compare it before that. */
    public String memberId = "";
    public String name;
    public String gender;
    public String headline;
    public String onlineStatus;
    public String imageId;
    public String coverImageId;
    public String commentCountValue;
    public String ownerName;
    public String ownerId;
    public String description;
    public String editText;
    public String birthYear;
    public String birthMonth;
    public String birthDay;
    public String targetId;
    public String title;
    public String bodyText;
    public String listOwnerId;
    public String entryText;
    public String altTitle;
    public String visibility;
    public String region;
    public String postalCode;
    public String attachedImageId;
    public String eventDate;
    public String editItemId;
    public String linkUrl;
    public String placeName;
    public String placeCategory;
    public String placeDescription;
    public String commentingStatus;
    public String commentAlerts;
    public String allowPictureMessage;
    public String linkAlerts;
    public String saveCameraImage;
    public String messagesUnread;
    public String subscriptionsTotal;
    public String subscriptionsUnread;
    public String groupOwnerTotal;
    public String groupOwnerUnread;
    public String groupMemberTotal;
    public String groupMemberUnread;
    public String friendsTotal;
    public String friendsUnread;
    public String commentTotal;
    public String commentUnread;
    public String linksTotal;
    public String linksUnread;
    public String fansTotal;
    public String fansUnread;
    public String placeOwnerTotal;
    public String placeOwnerUnread;
    public String placeMemberTotal;
    public String placeMemberUnread;
    public int pageNumber;
    public int totalItems;
    public int totalPages;
    public int typeCode;
    public int memberPage;
    public int memberPages;
    public int memberCount;
    public int commentPages;
    public int listPage;
    public int listPages;
    public int selectedIndex;
    public int filterId;
    public int returnScreenId;
    public int savedPage;
    public int sourceScreenId;
    public int itemKind;
    public int nextScreenId;
    public int lastCommand;
    public boolean hasNewMessages;
    public boolean subscribed;
    public boolean friend;
    public boolean canComment;
    public boolean viewerMember;
    public boolean isOwner;
    public Image memberImage;
    public ProfileFields location = new ProfileFields();
    public Vector memberBlogs = new Vector();
    public Vector placeMembers;
    public Vector commentItems;
    public Vector results;
    public Vector optionList;
    /** The privacy choices' ids and names, filled by SatelliteData.createList. */
    public Vector firstValues;
    public Vector secondValues;
    public String[] attr;
    public Hashtable memberProfile;
    /** An event draft's month, day, year, hour, minute and AM/PM (0 or 1), kept across ContactsScreen's date and time screens. */
    public int[] dateFields;
    /** The form that ContactsScreen's category, commenter and privacy pickers return to. */
    public int previousScreen;
    /** The screen that opened ContactsScreen's share forms and member picker, to go back to. */
    public int lastScreen;
    /** The caption of the item or profile being shared, shown on ContactsScreen's 833. */
    public String photoCaption;
    /** A paged list's request type and target screen, set by the screens to request its next page. */
    public int parentPage;
    public int pageTarget;
}
