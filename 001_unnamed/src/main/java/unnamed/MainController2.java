/*
 * Drives the client's request and navigation cycle. requestPage turns a numeric request type into
 * one or more GatewayClient calls, and setPending records the reply's message id together with the
 * screen, command, target and argument it belongs to. onDataLoaded matches a reply to that record,
 * parses it into the shared RequestState and PageData fields and the static page variables, and
 * then chains another request, shows a message, refreshes counts or navigates. Screen ids map by
 * numeric range to GameCanvas subclasses in selectScreen, and a short back stack of ids serves the
 * Back command. A new screen is installed on the display's event thread through
 * callSerially(this), which runs the non-worker half of run(), while the worker thread started in
 * the constructor runs the other half, a key-repeat loop. startSession and handleBatchResult form
 * a second, batched sign-in path taken when pendingAction is set at launch, and static helpers
 * manage a TextBox for text entry.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Implements Runnable for two unrelated jobs, told apart by the calling thread inside run(). As
 * the CommandListener it handles the TextBox OK command and SatelliteMidlet's home, search and
 * back commands. As a DataListener it receives gateway replies in onDataLoaded.
 */
public final class MainController2 implements DataListener, Runnable, CommandListener {
    /**
     * Static so that updateVersion and shutdown can reach it without an instance; it is assigned
     * in the constructor, so those static methods need a controller to have been built first.
     */
    protected static SatelliteMidlet midlet;
    /**
     * The request cases call it with a sequence number as first argument, 1 for single calls and
     * larger numbers inside batches. The Hashtable it returns carries the message_id that
     * setPending records as the awaited reply.
     */
    public GatewayClient api;
    /**
     * Registration path sent by createMember and register. Request 168 appends two Integer 1
     * entries and may put the user name in front, and a hard-error reply to 168 removes the last
     * two again. Several replies set it to null and status 2013 replaces it with an empty Vector,
     * so code using it must expect null.
     */
    public static Vector pathIds = new Vector();
    /**
     * Companion of pathIds: nulled by the same replies and replaced with an empty Stack on status
     * 2013.
     */
    public static Stack pathStack = new Stack();
    /**
     * The signed-in member. loadMemberProfile fills it from replies 118 and 202 and from batch seq
     * 3; settings, attribute, comment and profile-picture requests read and write its fields, and
     * the home command clears its attr array.
     */
    public RequestState member = new RequestState();
    /**
     * The other member being viewed, filled by reply 204 and by batch seq 5. Request 204 falls
     * back to 202 when this id equals member's, so the own profile is never loaded into partner
     * through that request.
     */
    public RequestState partner = new RequestState();
    /**
     * Shared state of the social lists and message screens: list paging (listPage, listPages,
     * savedPage), the current results with selectedIndex, and the target id and texts used by
     * requests 501 to 505 and 543 to 547.
     */
    public RequestState groupProfile = new RequestState();
    /**
     * State of the search screens: requests 601 to 603 read their criteria and listPage from it,
     * and their replies store the results and paging back here.
     */
    public RequestState placeProfile = new RequestState();
    /**
     * The group or place being viewed. Requests 222 to 233 and 819 replace it with a fresh
     * RequestState that keeps only the id, and 814 and 820 replace it outright, so fields from an
     * earlier group are not carried into the new reply.
     */
    public RequestState currentProfile = new RequestState();
    /**
     * Form state of the create, edit, invite and place-search screens (802 to 852): titles,
     * descriptions, the attached image id, sourceScreenId telling which screen opened the form,
     * and a location filled from location results.
     */
    public RequestState locationProfile = new RequestState();
    /**
     * Receives the results of server-defined pages, whose request types are 2000 or higher.
     */
    public RequestState extraProfile = new RequestState();
    /**
     * Member whose blog list requests 253 and 254 page through. It starts as member, request 253
     * points it back at member, and cancelling a load through the search command restores its
     * pageNumber.
     */
    public RequestState activeMember = member;
    /**
     * The open post or event, replaced by replies 260 to 273 when the returned item is not a link.
     * Deletion, comment, link and rating requests take its ownerId, ownerType and itemId.
     */
    public PageData mediaState = new PageData();
    /**
     * The open link item: replies 260 to 273 store the returned item here instead of in mediaState
     * when its isLink flag is set, and requests 262, 263 and 307 can read it.
     */
    public PageData mediaCursor = new PageData();
    /**
     * Link list page stored by reply 286.
     */
    public Vector listItems = new Vector();
    public ScreenTracker tracker = new ScreenTracker();
    /**
     * Set from the first result of a status-22119 reply together with buyUrl, just before the
     * MenuScreen for that status is built.
     */
    public static String alertMessage = "";
    public static String buyUrl = "";
    /**
     * Paging of the open gallery's image list: requests 258 to 316 ask for page pageNum, and their
     * replies overwrite pageNum, pageCount, totalItems and perPage. resetState restores 1, 1, 0
     * and 5.
     */
    public static int pageNum = 1;
    public static int pageCount;
    public static int selectedIndex;
    /**
     * Image loaded by replies 292, 826 and 827. Request 826 clears it before fetching, and the
     * edit requests treat a null value as no new picture attached.
     */
    public static Image pageImage;
    /**
     * Parallel to pageIds: entry i is the image for id i on the current gallery page, and both
     * arrays are rebuilt with the reply's size.
     */
    public static Image[] pageImages;
    /**
     * Ids of the current page's images or media, indexed by pageIndex. Requests that attach or
     * show a picture read pageIds[pageIndex], and several of them accept a null array by sending a
     * null reference.
     */
    public static String[] pageIds;
    /**
     * Picture, counts, title, id, rating and gallery type of the single image loaded by reply 300;
     * commentCount is also incremented there after a comment is posted on that picture.
     */
    public static Image itemImage;
    public static String itemId;
    public static String itemTitle;
    public static String viewCount;
    public static String commentCount;
    public static int itemRating;
    /**
     * Cleared at the start of every requestPage and set again from reply 300, so it describes the
     * last picture loaded.
     */
    public static String galleryType;
    public static String currentId;
    public static boolean sectionFlags;
    public static int totalItems;
    public static int perPage;
    public static int pageIndex;
    public static int lastPage;
    /**
     * Screen id that replies 192, 295, 297 and 298 go to after an image step; resetState sets it
     * to Integer.MIN_VALUE.
     */
    public static int pendingTarget;
    /**
     * Request type repeated by reply 293 after a gallery image is deleted, so the list it was
     * deleted from reloads.
     */
    public static int retryTarget;
    public static int resultCode;
    /**
     * Comment-list paging for requests 281 and 306; reply 282 resets pageNumber to 1 before
     * reloading the list.
     */
    public static int pageNumber = 1;
    public static int maxPages;
    public static int totalCount;
    /**
     * Link-list paging for request 286, kept apart from the comment paging so each list keeps its
     * own page.
     */
    public static int subPageNumber = 1;
    public static int subTotalPages;
    public static int lastCount;
    public static int lastStatus;
    public static boolean needsRefresh;
    /**
     * Text typed into inputBox; commandAction copies it on OK and closeTextInput hands it to
     * inputTarget.
     */
    public static String inputText;
    public static String pendingRecipient;
    public static Vector pendingItems;
    public static TextBox inputBox;
    /**
     * Widget that receives the typed text, and below it the canvas shown again after the TextBox
     * closes; both are set by showTextInput and used by closeTextInput.
     */
    private static TextWidget inputTarget;
    private static MainCanvas inputReturnScreen;
    /**
     * Ids (Integer) of screens to return to with Back. switchScreen pushes the previous id and
     * drops the oldest entry once two are held.
     */
    public Stack backStack;
    /**
     * Screen that run() installs on the display thread; set by switchScreen or by the 22119
     * branch, cleared by run(), and returned by selectScreen for ids in no known range.
     */
    private GameCanvas pendingScreen;
    /**
     * Previous screen given to the last switchScreen; its being non-null is what lets that call
     * push the old id on backStack.
     */
    private GameCanvas currentScreen;
    /**
     * Screen the pending request was sent from; onDataLoaded navigates away from it or shows
     * messages on it.
     */
    private GameCanvas activeScreen;
    /**
     * Request type, navigation target, argument and wait flag of the request awaiting a reply,
     * written together by setPending. Handlers may change currentTarget to redirect the later
     * navigation.
     */
    private int currentCommand;
    private int currentTarget;
    private int lastArg;
    private boolean waitForResult;
    /**
     * message_id of the awaited reply; onDataLoaded ignores replies with another id. It is -1 when
     * the request sent nothing and after a cancel through the search command.
     */
    private int lastMessageId;
    /**
     * A hard-error message held back while a count refresh (575) runs; the 575 reply shows it
     * instead of navigating.
     */
    private boolean errorPending;
    private String errorText;
    /**
     * Where Back goes when backStack is empty: 0 for home (202), 1 for the social screen (530),
     * otherwise the id of a form screen recognised by selectScreenKind.
     */
    private int backTarget;
    /**
     * Set by requests that change memberships, comments or messages; isGroupRefresh then sends
     * request 575 to reload the counts before the flow navigates.
     */
    private boolean refreshPending;
    /**
     * Current canvas chosen by selectScreen, which releases its widget trees before replacing it.
     */
    public static GameCanvas screen;
    /**
     * mode 300 makes request 279 rate the gallery picture instead of the open item; subMode is the
     * rating value it sends.
     */
    public static int mode;
    public static int subMode;
    /**
     * Search key sent with the postal-code search, request 155, together with listPage.
     */
    public static String sessionKey;
    /**
     * Results of the postal-code search (reply 155) with the chosen index and paging; requests 142
     * and 144 and reply 142 read pageItems[listIndex].
     */
    public static Vector pageItems;
    public static int listIndex;
    public static int listPage;
    public static int listPages;
    /**
     * Started in the constructor; runs the key-repeat half of run() until stop() clears running.
     */
    private Thread worker = new Thread(this);
    private boolean running = true;
    /**
     * Connection counts of another member, set by loadCounts when the counts row carries a
     * member_id, or recomputed from totals when countsDirty is set.
     */
    public static String lastRecipient;
    public static String lastFanCount;
    public static String lastFriendCount;
    public static String lastSubCount;
    public static String lastGroupCount;
    public static String lastPlaceCount;
    /**
     * When true, the next loadCounts derives the last counts from totals instead of the row, then
     * clears it.
     */
    public static boolean countsDirty;
    /**
     * Asks that, once the image for request 826 is loaded or skipped, request 307 fetches the item
     * body; cleared when that chain starts.
     */
    public static boolean ownerFlagPending;
    /**
     * The single MainCanvas, created by run() the first time a screen is installed and reused
     * afterwards.
     */
    public static MainCanvas canvas = null;
    /**
     * Launch action of the batched sign-in in startSession; -1 means the normal path through
     * openHome. After a batch reply it is reset to -1 unless member.memberProfile holds a system
     * message.
     */
    public static int pendingAction = -1;
    /**
     * Arguments of pendingAction; for 204 element 0 is the owner id and element 1 the member to
     * show. Cleared after each batch reply.
     */
    public static Vector actionParams = null;
    /**
     * Makes the X-Icc-APPGUID header be set at most once per run, the first time
     * SatelliteData.lastMessage holds a non-empty value.
     */
    private static boolean guidSent = false;

    public MainController2(SatelliteMidlet midlet1) {
        // Field initialisers run before the constructor body, so worker and running already hold
        // their values when the thread starts; its loop reads GameCanvas state and the running
        // flag.
        worker.start();
        midlet = midlet1;
        backStack = new Stack();
        // The gateway client is given this controller, a DataListener, as its listener.
        api = new GatewayClient(midlet1, this);
        midlet1.getAppProperty("icc-enable-img").equals("1");
    }

    /**
     * Launch step: loads the stored user keyed by the MIDlet-Version property, applies the
     * icc-debug property, then either sends the batched sign-in for pendingAction or falls back to
     * openHome. It is synchronized like onDataLoaded, so a reply cannot be handled before
     * setPending has recorded its id.
     */
    public final synchronized void startSession() {
        SatelliteData.loadUser(midlet.getAppProperty("MIDlet-Version"));
        // icc-debug set to 1 turns onlineFlag on and any other value turns it off; an absent
        // property leaves it unchanged.
        if(midlet.getAppProperty("icc-debug") != null) {
            SatelliteData.onlineFlag = midlet.getAppProperty("icc-debug").equals("1");
        }
        if(pendingAction != -1) {
            SatelliteData.checkPimAvailable(0);
            // Sends the stored app GUID as a header once; the null and empty checks leave the
            // header unset until a GUID has been stored.
            if(!guidSent && !"".equals(SatelliteData.lastMessage) && SatelliteData.lastMessage != null) {
                GatewayClient.setHeader("X-Icc-APPGUID", SatelliteData.lastMessage);
                guidSent = true;
            }
            try {
                Hashtable hashtable;
                // 102 asks only for the terms of use, as seq 4; every other action queues a batch
                // whose seq numbers match the cases of handleBatchResult.
                switch(pendingAction) {
                case 102:
                    hashtable = api.getRegistrationTermsOfUse(4, SatelliteData.currentUserId, false, true, true);
                    break;

                default:
                    // Clears flags[1] and starts a fresh batch: seq 1 platformLogin, seq 2 login
                    // with the user name prefixed by x, seq 3 the signed-in member's expanded
                    // profile.
                    SatelliteData.flags[1] = false;
                    api.reset();
                    String s = "1";
                    api.platformLogin(1, SatelliteData.userName, s, 0, SatelliteData.userPassword, false, false);
                    api.login(2, SatelliteData.customerId, SatelliteData.appGuid, SatelliteData.currentUserId, SatelliteData.userPassword,
                            new StringBuffer().append("x").append(SatelliteData.userName).toString(), s, 11, false, false, true);
                    api.getExpandedProfile(3, null, 2, false, false, SatelliteData.currentUserId, true);
                    // Names seq 2, seq 3 and the member_id key of both for GatewayClient; in the
                    // reply handleBatchResult reads member_id from seq 2 and loads the profile
                    // from seq 3.
                    api.addRestore(2, 3, "member_id", "member_id");
                    switch(pendingAction) {
                    case 204:
                        // For 204 the second parameter is the member to open. If it equals the
                        // owner, the action becomes 202 and the own profile is shown; otherwise
                        // seq 5 fetches that member and is loaded into partner. Example: params
                        // ("7", "9") add seq 5 for 9, while ("7", "7") switch to 202.
                        String ownerId = (String)actionParams.elementAt(0);
                        String targetId = (String)actionParams.elementAt(1);
                        if(!ownerId.equals(targetId)) {
                            api.getExpandedProfile(5, targetId, 2, false, false, SatelliteData.currentUserId, true);
                            break;
                        }
                        pendingAction = 202;
                        break;

                    default:
                        break;
                    }
                    // flush sends the queued calls as one request; its header supplies the message
                    // id that setPending records.
                    hashtable = api.flush(false);
                    break;
                }
                // Records the batch under a RegisterScreen with pendingAction as both command and
                // target, so onDataLoaded's batch branch and handleBatchResult act on it.
                setPending(hashtable, new RegisterScreen(), pendingAction, pendingAction, Integer.MAX_VALUE, true);
            } catch(Exception e) {
                return;
            }
        } else {
            openHome();
        }
    }

    /**
     * Normal launch. Request type 101 has no case in requestPage, so nothing is sent and -1 is
     * recorded as the awaited id, together with a new RegisterScreen and a target of 115 when a
     * customer id is stored, 101 otherwise; proceed() can later navigate to that target.
     */
    public final void openHome() {
        SatelliteData.checkPimAvailable(0);
        // When the user did not choose to be remembered, the stored appGuid is dropped so the next
        // login sends an empty one.
        if(!SatelliteData.rememberUser) {
            SatelliteData.appGuid = "";
        }
        if(SatelliteData.customerId.length() > 0) {
            requestPage(101, true, new RegisterScreen(), 115, Integer.MAX_VALUE);
            return;
        }
        requestPage(101, true, new RegisterScreen(), 101, Integer.MAX_VALUE);
    }

    /**
     * Hands nextScreen straight to switchScreen with no previous screen, so nothing is pushed on
     * backStack. Unlike showScreen it does not call initLayout or showNotify, so the caller
     * prepares the screen.
     */
    public final void navigateTo(GameCanvas nextScreen) {
        switchScreen(null, Integer.MIN_VALUE, nextScreen);
    }

    /**
     * Parses the reply of the batched sign-in. Each result_set entry is routed by its seq number,
     * matching the numbers queued in startSession. On success the back stack is emptied and
     * actions 202 and 204 get a freshly built HomeUI; on failure 102 falls back to target 101 and
     * other actions show the server's message on the previous screen. onDataLoaded navigates
     * afterwards to activeScreen and currentTarget.
     */
    private void handleBatchResult(Hashtable hashtable) {
        // Captured before any case runs, because the success branch replaces activeScreen and
        // currentTarget.
        GameCanvas previousScreen = this.activeScreen;
        int previousTarget = this.currentTarget;
        Vector vector = (Vector)hashtable.get("result_set");
        // Both the transport status and the result status must be 0 for the entries to be applied.
        if(SatelliteData.getStatus(hashtable) == 0 && SatelliteData.getResultStatus(hashtable) == 0) {
            int size = vector.size();
            // Example: entries with seq 2 and seq 3 store member_id in member, then load member's
            // whole profile from the seq 3 entry.
            for(int i1 = 0; i1 < size; i1++) {
                Hashtable resultEntry = (Hashtable)vector.elementAt(i1);
                int seq = Integer.parseInt((String)resultEntry.get("seq"));
                Hashtable firstResult = (Hashtable)((Vector)resultEntry.get("results")).firstElement();
                switch(seq) {
                case 1:
                    // seq 1 stores the reply's customer_id in SatelliteData.userPassword, the
                    // field later passed to login and platformLogin.
                    SatelliteData.userPassword = SatelliteData.getString(firstResult, "customer_id");
                    break;

                case 2:
                    // A completed login ends any registration flow, so its path state is dropped.
                    pathIds = null;
                    pathStack = null;
                    RegisterScreen.flowSequence = null;
                    member.memberId = SatelliteData.getString(firstResult, "member_id");
                    break;

                case 3:
                    RegisterScreen.navigating = false;
                    // The whole entry is passed, since loadMemberProfile reads the results vector
                    // itself.
                    loadMemberProfile((Hashtable)vector.elementAt(i1), member);
                    break;

                case 4:
                    RegisterScreen.accountMessage = SatelliteData.getStringOrEmpty(firstResult, "terms_of_use_text");
                    break;

                case 5:
                    loadMemberProfile((Hashtable)vector.elementAt(i1), partner);
                    break;

                case 6:
                    storeResult(firstResult);
                    break;

                default:
                    break;
                }
            }
            // A successful batched sign-in starts with an empty back stack.
            backStack.removeAllElements();
            switch(this.currentTarget) {
            case 202:
            case 204:
                screen = null;
                screen = new HomeUI();
                // A non-null member.memberProfile (a stored system message) sends the user to
                // screen 243 first; otherwise the HomeUI opens at the action's own target, 202 or
                // 204.
                if(member.memberProfile != null) {
                    screen.setScreenId(243);
                    currentCommand = 243;
                    this.currentTarget = 243;
                } else {
                    screen.setScreenId(this.currentTarget);
                    currentCommand = this.currentTarget;
                    LoadingScreen.getInstance(0);
                    LoadingScreen.setStatus(null);
                }
                screen.initLayout();
                this.activeScreen = screen;
                break;

            default:
                break;
            }
            return;
        }
        // Failure path: a terms-of-use action returns to 101 without a message, while other
        // actions mark the RegisterScreen as sign-in only, reset the previous screen to 115 and
        // show the server's message.
        switch(previousTarget) {
        case 102:
            this.currentTarget = 101;
            return;

        default:
            if(previousScreen instanceof RegisterScreen) {
                RegisterScreen.signInOnly = true;
            }
            previousScreen.screenId = 115;
            showMessage(-100, previousScreen, SatelliteData.getMessageFromResults(hashtable));
            if(null != hashtable) {
                hashtable.clear();
            }
            // pendingAction survives the failure only while member.memberProfile is non-null.
            if(member.memberProfile == null) {
                pendingAction = -1;
            }
            actionParams = null;
            return;
        }
    }

    /**
     * Releases a widget tree depth first: nested Panels are cleared before their own references
     * are dropped, marquees are reset, and each child loses its image and manager before the child
     * list is emptied. A null panel is ignored. Example: a panel holding one sub-panel with two
     * labels clears the labels, empties the sub-panel's list, then drops the sub-panel's
     * references and empties the outer list.
     */
    public static void clearTree(Panel panel) {
        if(panel != null) {
            Vector vector = panel.getChildren();
            for(int i = 0; i < vector.size(); i++) {
                if(vector.elementAt(i) instanceof Panel) {
                    clearTree((Panel)vector.elementAt(i));
                } else if(vector.elementAt(i) instanceof MarqueeItem) {
                    ((MarqueeItem)vector.elementAt(i)).resetScroll();
                }
                ((Widget)vector.elementAt(i)).image = null;
                ((Widget)vector.elementAt(i)).manager = null;
            }
            vector.removeAllElements();
        }
    }

    /**
     * Returns the canvas for a target id and also stores it in screen, after releasing the old
     * screen's content tree and sprite layer. Ranges: 100-199 RegisterScreen, 200-249 HomeUI,
     * 250-399 MediaUI, 500-599 SocialScreen, 600-699 ItemListScreen, 700-799 SettingsScreen,
     * 800-899 ContactsScreen, 2000-3000 a new PageScreen2. nextScreen is reused when it already
     * has the right class; the caller sets the screen id.
     */
    private GameCanvas selectScreen(GameCanvas nextScreen, int targetScreenId) {
        // A pending redraw flag is cleared and followed by a 100 ms pause before the old screen's
        // widgets are released.
        if(GameCanvas.needsRedraw) {
            GameCanvas.needsRedraw = false;
            try {
                Thread.sleep(100L);
            } catch(Exception ex) {
            }
        }
        if(null != screen) {
            if(null != screen.contentScreen) {
                clearTree(screen.contentScreen);
            }
            screen.contentScreen = null;
            // Sprites are detached from their manager one level deep; the layer is not walked
            // recursively like the content tree.
            if(null != screen.spriteLayer) {
                Vector vector = screen.spriteLayer.getChildren();
                int size = vector.size();
                for(int i = 0; i < size; i++) {
                    ((Widget)vector.elementAt(i)).manager = null;
                }
                vector.removeAllElements();
            }
            screen.spriteLayer = null;
            screen = null;
        }
        // Ids outside the ranges below, such as negative message ids, 400-499, 900-1999 or 22119,
        // return pendingScreen, which may be null. Example: 845 falls in 800-899 and yields a
        // ContactsScreen.
        screen = pendingScreen;
        if(100 <= targetScreenId && 199 >= targetScreenId) {
            if(nextScreen instanceof RegisterScreen) {
                screen = nextScreen;
            } else {
                screen = new RegisterScreen();
            }
        } else if(200 <= targetScreenId && 249 >= targetScreenId) {
            if(nextScreen instanceof HomeUI) {
                screen = nextScreen;
            } else {
                screen = new HomeUI();
            }
        } else if(250 <= targetScreenId && 399 >= targetScreenId) {
            if(nextScreen instanceof MediaUI) {
                screen = nextScreen;
            } else {
                screen = new MediaUI();
            }
        } else if(800 <= targetScreenId && 899 >= targetScreenId) {
            if(nextScreen instanceof ContactsScreen) {
                screen = nextScreen;
            } else {
                screen = new ContactsScreen();
            }
        } else if(500 <= targetScreenId && 599 >= targetScreenId) {
            if(nextScreen instanceof SocialScreen) {
                screen = nextScreen;
            } else {
                screen = new SocialScreen();
            }
        } else if(700 <= targetScreenId && 799 >= targetScreenId) {
            if(nextScreen instanceof SettingsScreen) {
                screen = nextScreen;
            } else {
                screen = new SettingsScreen();
            }
        } else if(600 <= targetScreenId && 699 >= targetScreenId) {
            if(nextScreen instanceof ItemListScreen) {
                screen = nextScreen;
            } else {
                screen = new ItemListScreen();
            }
        } else if(2000 <= targetScreenId && 3000 >= targetScreenId) {
            // Server-defined pages get a new PageScreen2 each time; nextScreen is not reused for
            // them.
            screen = new PageScreen2();
        }
        return screen;
    }

    /**
     * Moves from previousScreen to nextScreenId. If that id is already on backStack its entry is
     * removed, so a screen is not stacked twice, and switchScreen then pushes the previous id
     * through showScreen. Example: with backStack [202, 530], going from 531 to 530 removes 530
     * and then pushes 531, giving [202, 531]. A null previousScreen only triggers garbage
     * collection.
     */
    public final void navigate(GameCanvas previousScreen, int nextScreenId, int arg) {
        if(null != previousScreen) {
            GameCanvas nextScreen = null;
            int previousScreenId = previousScreen.screenId;
            int backStackSize = backStack.size();
            boolean foundCached = false;
            for(int i = 0; i < backStackSize; i++) {
                int stackedId;
                if((stackedId = ((Integer)backStack.elementAt(i)).intValue()) == nextScreenId) {
                    foundCached = true;
                    (nextScreen = selectScreen(previousScreen, stackedId)).setScreenId(stackedId);
                    backStack.removeElementAt(i);
                    break;
                }
            }
            if(!foundCached) {
                nextScreen = selectScreen(previousScreen, nextScreenId);
            }
            nextScreen.setScreenId(nextScreenId);
            showScreen(previousScreen, previousScreenId, nextScreen);
        }
        // Requests a collection after every navigation, since selectScreen has just dropped the
        // old screen's widgets and images.
        System.gc();
    }

    /**
     * Shows a message overlay on previousScreen; the direction values used in this class are -100,
     * -101 and -300.
     */
    public final void showMessage(int direction, GameCanvas previousScreen, String message) {
        showMessage(direction, previousScreen, message, null);
    }

    /**
     * Screen 118 is reshown as 115. The same canvas is passed to showScreen as old and new screen,
     * and the id read before showScreen(direction, ...) runs is the one switchScreen may push on
     * backStack. cachedToken carries the reply's results for the -100 and -300 errors of
     * onDataLoaded.
     */
    private void showMessage(int direction, GameCanvas previousScreen, String message, Vector cachedToken) {
        int previousScreenId;
        if((previousScreenId = previousScreen.screenId) == 118) {
            previousScreen.showScreen(direction, message, 115, cachedToken);
        } else {
            previousScreen.showScreen(direction, message, previousScreenId, cachedToken);
        }
        showScreen(previousScreen, previousScreenId, previousScreen);
    }

    /**
     * Keeps the row of a system message as member.memberProfile; a non-null value routes sign-in
     * to screen 243.
     */
    private void storeResult(Hashtable hashtable) {
        member.memberProfile = hashtable;
    }

    /**
     * Most types queue a single call tagged seq 1 and record the returned header through
     * setPending; the reply arrives later in onDataLoaded. currentPageId becomes the navigation
     * target. Types with no case leave the header null, so -1 is recorded as the awaited id.
     * Synchronized with onDataLoaded, as startSession is: a reply that comes back before setPending
     * has recorded its id waits for it instead of being dropped.
     */
    public final synchronized void requestPage(int pageRequestType, boolean waitForResponse, GameCanvas currentScreen, int currentPageId, int returnArg) {
        // Reply 300 sets galleryType again, so for the replies of other requests it stays null.
        galleryType = null;
        // Loading starts here; the early-return cases stop it themselves, and the catch stops it
        // when a request fails.
        LoadingScreen.startLoading();
        Hashtable responseHeader = null;
        String extra = "1";
        String gallerySource;
        // gallerySource is the gallery_type of the selected gallery, or "SNS" when there is no
        // gallery list or the lookup fails with an index out of range or a wrong type; a gallery
        // without the key yields null.
        try {
            gallerySource = null != MediaUI.galleryItems
                    ? (String)((Hashtable)MediaUI.galleryItems.elementAt(MediaUI.selectedIndex)).get("gallery_type") : "SNS";
        } catch(Exception e) {
            gallerySource = "SNS";
        }
        // Copy that may be switched to "SNS" when no new image is attached
        String uploadSource = null == gallerySource ? null : new String(gallerySource);
        // The GUID header is set once per run, as in startSession.
        if(!guidSent && !"".equals(SatelliteData.lastMessage) && SatelliteData.lastMessage != null) {
            GatewayClient.setHeader("X-Icc-APPGUID", SatelliteData.lastMessage);
            guidSent = true;
        }
        try {
            // Most cases queue one call with seq 1 and leave the returned header in
            // responseHeader; a case that sends nothing leaves it null.
            switch(pageRequestType) {
            case 102:
                responseHeader = api.getRegistrationTermsOfUse(1, SatelliteData.currentUserId, false, true, true);
                break;

            case 115: {
                // With flags[1] set the user name doubles as customerId and login mode 10 is used;
                // otherwise mode 11.
                if(SatelliteData.flags[1]) {
                    SatelliteData.customerId = SatelliteData.userName;
                }
                int loginMode = 10;
                if(!SatelliteData.flags[1]) {
                    loginMode = 11;
                }
                // Batch: seq 1 login, seq 2 platformLogin, seq 6 getSystemMessage. Reply case 115
                // reads the system message at result_set index 2, so the queue order matters.
                api.reset();
                api.login(1, SatelliteData.customerId, SatelliteData.appGuid, SatelliteData.currentUserId, SatelliteData.userPassword,
                        new StringBuffer().append("x").append(SatelliteData.userName).toString(), extra, loginMode, false, false, true);
                api.platformLogin(2, SatelliteData.userName, extra, 0, SatelliteData.userPassword, false, false);
                api.getSystemMessage(6, false, false, SatelliteData.currentUserId, true);
                // Statuses 11000 to 11004 return to the login screen with the server's message
                // before setPending, so the previously recorded request stays the awaited one.
                // Example: status "11003" parses to 11003 and shows the message on a screen with
                // id 115.
                if((responseHeader = api.flush(false)) != null && responseHeader.get("status") != null) {
                    int statusCode = SatelliteData.parseIntSafe((String)responseHeader.get("status"));
                    if(statusCode >= 11000 && statusCode <= 11004) {
                        GameCanvas loginScreen;
                        (loginScreen = selectScreen(currentScreen, 115)).screenId = 115;
                        showMessage(-100, loginScreen, (String)responseHeader.get("message"));
                        return;
                    }
                }
                break;
            }

            case 117:
                // Without flags[2] the password is recovered by customer id, otherwise by user
                // name.
                if(!SatelliteData.flags[2]) {
                    responseHeader = api.recoverMemberPassword(1, SatelliteData.customerId, SatelliteData.currentUserId, false, true, true);
                    break;
                }
                responseHeader = api.recoverAccountPassword(1, SatelliteData.userName, SatelliteData.currentUserId, extra, false, true, true);
                break;

            case 118: {
                Hashtable activation;
                // activateMember runs only when flags[1] is set, since && short-circuits, and a
                // status of 9998 from it returns to the login screen. Example: flags[1] false
                // skips activation and goes straight to the profile batch.
                if(SatelliteData.flags[1] && SatelliteData.parseIntSafe((String)(activation = api.activateMember(1, member.memberId, true, true,
                        SatelliteData.currentUserId, true)).get("status")) == 9998) {
                    GameCanvas loginScreen;
                    (loginScreen = selectScreen(currentScreen, 115)).screenId = 115;
                    showMessage(-100, loginScreen, (String)activation.get("message"));
                    return;
                }
                if(currentScreen instanceof RegisterScreen) {
                    ((RegisterScreen)currentScreen).setWaiting(true);
                }
                // Profile batch: seq 1 the member's expanded profile, seq 2 platformLogin; reply
                // 118 loads member from the first set.
                api.reset();
                api.getExpandedProfile(1, member.memberId, 2, false, false, SatelliteData.currentUserId, true);
                api.platformLogin(2, SatelliteData.userName, extra, 0, SatelliteData.userPassword, false, false);
                responseHeader = api.flush(false);
                break;
            }

            case 120:
                // Creates the member from the collected registration path; reply 120 stores the
                // returned channel_id as the member id.
                responseHeader = api.createMember(1, pathIds, false, true, SatelliteData.currentUserId, true);
                break;

            case 129:
                // Reloads after a profile-field save, keyed by the saved field passed as
                // currentPageId: 135, 136, 137, 190 and 191 fetch the member item, 180 to 189 the
                // about-me attributes, and other ids send nothing. Example: 183 passes the first
                // test and matches the second list, so getAboutMe is sent.
                if(currentPageId != 135 && currentPageId != 137 && currentPageId != 136 && currentPageId != 190 && currentPageId != 191) {
                    if(currentPageId != 180 && currentPageId != 181 && currentPageId != 182 && currentPageId != 183 && currentPageId != 180
                            && currentPageId != 184 && currentPageId != 185 && currentPageId != 186 && currentPageId != 187
                            && currentPageId != 188 && currentPageId != 189) {
                        break;
                    }
                    responseHeader = api.getAboutMe(1, member.memberId, false, true, SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.getItem(1, member.memberId, 2, 0, false, true, SatelliteData.currentUserId, true);
                break;

            case 131:
                responseHeader = api.getMemberList(1, -1, false, true, SatelliteData.currentUserId, true);
                break;

            // Requests 135 to 191 use the same updateProfile call with one filled slot each; the
            // position of the filled argument picks the field, so the argument order must be kept
            // when editing these calls.
            case 135:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, member.editText, null, null, false,
                        true, SatelliteData.currentUserId, true);
                break;

            case 136:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, member.editText, null, null, null, null, null, null, null, null, null, null, null, null, false,
                        true, SatelliteData.currentUserId, true);
                break;

            case 109:
                // No request is sent, as for 144: the screen has stored what was typed, and the
                // flow goes on to its next step (onDataLoaded has no case 109).
                LoadingScreen.stopLoading();
                navigate(currentScreen, currentPageId, returnArg);
                return;

            case 137:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        member.gender, null, null, null, null, null, null, null, null, null, null, null, null, null, false,
                        true, SatelliteData.currentUserId, true);
                break;

            case 142:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, member.location.part1, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 144: {
                // Applies a chosen postal-code location. From the member's own profile
                // (nextScreenId 129) it is copied into member.location and saved at once through
                // 142; otherwise it fills the form's location and the flow goes on to
                // nextScreenId.
                LoadingScreen.stopLoading();
                if(129 == locationProfile.nextScreenId) {
                    loadLocation((Hashtable)pageItems.elementAt(listIndex), member.location);
                    requestPage(142, waitForResponse, currentScreen, 129, returnArg);
                    return;
                }
                ProfileFields location = locationProfile.location;
                loadLocation((Hashtable)pageItems.elementAt(listIndex), location);
                navigate(currentScreen, locationProfile.nextScreenId, Integer.MAX_VALUE);
                return;
            }

            case 155:
                // Postal-code search for sessionKey at page listPage; reply 155 stores the results
                // in pageItems.
                responseHeader = api.findLocationByPostalCode(1, sessionKey, extra, listPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 159:
                // Sends an empty string in the slot where 295 and 299 send an image id; reply 159
                // then clears member.imageId and member.memberImage.
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, "", null, null, null, null, null, null, null, null, null, null, null, false,
                        true, SatelliteData.currentUserId, true);
                break;

            case 166:
                // Sends the answers collected on a RegisterScreen, keyed by its screen id as text;
                // from other screens nothing is sent.
                if(currentScreen instanceof RegisterScreen) {
                    responseHeader = api.generic(1, SatelliteData.currentUserId, new StringBuffer().append("").append(currentScreen.screenId).toString(),
                            ((RegisterScreen)currentScreen).selectedItems, false, true, true);
                }
                break;

            case 112:
                // Screen 112's own marker goes on to registration (168), as its 166 step does once
                // the screen's answers are sent (onDataLoaded case 166).
                requestPage(168, waitForResponse, currentScreen, currentPageId, returnArg);
                return;

            case 168:
                // An empty customerId is filled from the user name before registering.
                if(SatelliteData.customerId.equals("")) {
                    SatelliteData.customerId = SatelliteData.userName;
                }
                // Example: pathIds [a, b] with user name u becomes [a, b, 1, 1], then [u, a, b, 1,
                // 1], and historyIndex goes up by one. If element 0 already equals u, nothing is
                // inserted. A hard-error reply removes the two trailing 1 entries again.
                pathIds.addElement(new Integer(1));
                pathIds.addElement(new Integer(1));
                if(!SatelliteData.userName.equals(pathIds.elementAt(0) instanceof String ? (String)pathIds.elementAt(0) : "")) {
                    pathIds.insertElementAt(SatelliteData.userName, 0);
                    RegisterScreen.historyIndex++;
                }
                responseHeader = api.register(1, SatelliteData.currentUserId, SatelliteData.userPassword, pathIds, false, true, true);
                break;

            case 180:
                // Attributes 180 to 189 send member.attr[n - 180] in the matching position.
                // Example: 183 sends attr[3] as the fourth argument after the seq number.
                responseHeader = api.updateProfile(1, member.attr[0], null, null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 181:
                responseHeader = api.updateProfile(1, null, member.attr[1], null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 182:
                responseHeader = api.updateProfile(1, null, null, member.attr[2], null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 183:
                responseHeader = api.updateProfile(1, null, null, null, member.attr[3], null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 184:
                responseHeader = api.updateProfile(1, null, null, null, null, member.attr[4], null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 185:
                responseHeader = api.updateProfile(1, null, null, null, null, null, member.attr[5], null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 186:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, member.attr[6], null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 187:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, member.attr[7], null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 188:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, member.attr[8], null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 189:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, member.attr[9], null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 190:
                // Sends day, month and year together in three consecutive slots.
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, member.birthDay, member.birthMonth,
                        member.birthYear, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 191:
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, false,
                        true, SatelliteData.currentUserId, true);
                break;

            case 192:
                // Fetches the image pageIds[pageIndex] with image kind 15; reply 192 makes it the
                // member's picture and goes on to pendingTarget.
                responseHeader = api.getImage(1, pageIds[pageIndex], gallerySource, 15, false, true, SatelliteData.currentUserId, true);
                break;

            case 202:
                responseHeader = api.getExpandedProfile(1, member.memberId, 2, false, true, SatelliteData.currentUserId, true);
                break;

            case 204:
                // Viewing one's own id as partner switches both the request type and the target to
                // 202, so the reply fills member instead of partner.
                if(partner != null && partner.memberId.equals(member.memberId)) {
                    currentPageId = 202;
                    pageRequestType = 202;
                }
                responseHeader = api.getExpandedProfile(1, partner.memberId, 2, false, true, SatelliteData.currentUserId, true);
                break;

            case 206:
                // The cast requires a HomeUI; from another screen the ClassCastException is
                // caught, loading stops and nothing is recorded.
                responseHeader = api.getAboutMe(1, ((HomeUI)currentScreen).context.memberId, false, true, SatelliteData.currentUserId, true);
                break;

            case 212:
            case 214:
                responseHeader = api.getStatistics(1, ((HomeUI)currentScreen).context.memberId, false, true, SatelliteData.currentUserId, true);
                break;

            case 216:
                // Comment pages of member (216) and partner (217) at HomeUI.pageIndex; the replies
                // store the items and paging in the matching RequestState.
                responseHeader = api.getCommentList(1, member.memberId, 2, HomeUI.pageIndex, false, true, SatelliteData.currentUserId, true);
                break;

            case 217:
                responseHeader = api.getCommentList(1, partner.memberId, 2, HomeUI.pageIndex, false, true, SatelliteData.currentUserId, true);
                break;

            case 218:
                responseHeader = api.addComment(1, ((HomeUI)currentScreen).context.memberId, 2, ((HomeUI)currentScreen).context.entryText,
                        false, true, SatelliteData.currentUserId, true);
                break;

            case 220:
                responseHeader = api.deleteComment(1, ((HomeUI)currentScreen).context.memberId, 2, ((HomeUI)currentScreen).context.entryText,
                        false, true, SatelliteData.currentUserId, true);
                // Deleting a comment flags a count refresh, which runs before the reply navigates.
                refreshPending = true;
                break;

            case 222:
            case 224:
            case 226: {
                // Keeps only the id and drops the rest of the old group state before the group
                // profile (type 6) is fetched; 231 to 233 do the same for a place (type 7).
                String groupId = currentProfile.memberId;
                currentProfile = new RequestState();
                currentProfile.memberId = groupId;
                responseHeader = api.getExpandedProfile(1, currentProfile.memberId, 6, false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 228:
                // Joins the group in currentProfile; reply 228 shows the message over screen 224.
                // 236 does the same for a place over screen 232.
                responseHeader = api.joinPlaceOrGroup(1, currentProfile.memberId, 6, false, true, SatelliteData.currentUserId, true);
                break;

            case 231:
            case 232:
            case 233: {
                String placeId = currentProfile.memberId;
                currentProfile = new RequestState();
                currentProfile.memberId = placeId;
                responseHeader = api.getExpandedProfile(1, currentProfile.memberId, 7, false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 236:
                responseHeader = api.joinPlaceOrGroup(1, currentProfile.memberId, 7, false, true, SatelliteData.currentUserId, true);
                break;

            case 253:
            case 254:
                // 253 points activeMember, whose paging the reply fills, at the signed-in member
                // first; 254 pages whichever member activeMember currently holds. Outside MediaUI,
                // page 1 of the signed-in member is always fetched.
                if(pageRequestType == 253) {
                    activeMember = member;
                }
                if(currentScreen instanceof MediaUI) {
                    responseHeader = api.getBlogList(1, activeMember.memberId, 2, false, false, activeMember.pageNumber, false, true,
                            SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.getBlogList(1, member.memberId, 2, false, false, 1, false, true, SatelliteData.currentUserId, true);
                break;

            case 255:
                // Deletes the open post, link or event of mediaState's owner; the reply repeats
                // the target request to reload it.
                responseHeader = api.deletePost(1, mediaState.ownerId, mediaState.ownerType, mediaState.itemId, false, true, SatelliteData.currentUserId, true);
                break;

            case 256:
                responseHeader = api.deleteLink(1, mediaState.ownerId, mediaState.ownerType, mediaState.itemId, false, true, SatelliteData.currentUserId, true);
                break;

            case 257:
                responseHeader = api.deleteEvent(1, mediaState.ownerId, mediaState.ownerType, mediaState.itemId, false, true, SatelliteData.currentUserId, true);
                break;

            case 258:
            case 259:
            case 267:
            case 270:
            case 291:
            case 296:
            case 314:
            case 315:
            case 316: {
                Hashtable gallery = (Hashtable)MediaUI.galleryItems.elementAt(MediaUI.selectedIndex);
                // Asks for page pageNum of the selected gallery, 6 images per page, with image
                // kind 17.
                responseHeader = api.getGalleryImageList(1, (String)gallery.get("gallery_id"), gallerySource, 17, pageNum, 6, false, true,
                        SatelliteData.currentUserId, true);
                break;
            }

            case 260:
            case 261:
            case 265:
            case 266:
            case 272:
            case 273:
                // Opens mediaState's item at its own page; 262 and 263 use mediaCursor's page
                // instead.
                responseHeader = api.getItem(1, mediaState.itemId, mediaState.itemKind, mediaState.pageNum, false, true, SatelliteData.currentUserId, true);
                break;

            case 262:
            case 263:
                responseHeader = api.getItem(1, mediaState.itemId, mediaState.itemKind, mediaCursor.pageNum, false, true, SatelliteData.currentUserId, true);
                break;

            case 264:
            case 269:
                // Blog list of the group or place in currentProfile; outside MediaUI it restarts
                // at page 1.
                if(currentScreen instanceof MediaUI) {
                    responseHeader = api.getBlogList(1, currentProfile.memberId, currentProfile.typeCode, false, false, currentProfile.pageNumber,
                            false, true, SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.getBlogList(1, currentProfile.memberId, currentProfile.typeCode, false, false, 1, false, true,
                        SatelliteData.currentUserId, true);
                break;

            case 279: {
                int ratedKind;
                String ratedId;
                // In mode 300 the gallery image pageIds[pageIndex] is rated as kind 5; otherwise
                // the open item is rated as its kind. subMode is passed as the rating.
                if(mode == 300) {
                    ratedKind = 5;
                    ratedId = pageIds[pageIndex];
                } else {
                    ratedKind = mediaState.itemKind;
                    ratedId = mediaState.itemId;
                }
                responseHeader = api.addRating(1, ratedId, ratedKind, subMode, false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 281:
                // Comment page pageNumber of mediaState's item.
                responseHeader = api.getCommentList(1, mediaState.ownerId, mediaState.ownerType, pageNumber, false, true, SatelliteData.currentUserId, true);
                break;

            case 282:
                // Posts the text in mediaState.targetRef; 283 deletes the comment it names. Both
                // replies reload the list.
                responseHeader = api.addComment(1, mediaState.ownerId, mediaState.ownerType, mediaState.targetRef, false, true, SatelliteData.currentUserId, true);
                break;

            case 283:
                responseHeader = api.deleteComment(1, mediaState.ownerId, mediaState.ownerType, mediaState.targetRef, false, true, SatelliteData.currentUserId, true);
                break;

            case 286:
                // Link page subPageNumber; 287 and 288 add and delete a link, and their replies
                // reload 286.
                responseHeader = api.getLinkList(1, mediaState.ownerId, mediaState.ownerType, subPageNumber, false, true, SatelliteData.currentUserId, true);
                break;

            case 287:
                responseHeader = api.addLink(1, mediaState.ownerId, mediaState.ownerType, mediaState.targetRef, false, true, SatelliteData.currentUserId, true);
                break;

            case 288:
                responseHeader = api.deleteLink(1, mediaState.ownerId, mediaState.ownerType, mediaState.targetRef, false, true, SatelliteData.currentUserId, true);
                refreshPending = true;
                break;

            case 292:
            case 827:
                // Fetches pageIds[pageIndex] with image kind 16; the reply stores it in pageImage.
                responseHeader = api.getImage(1, pageIds[pageIndex], gallerySource, 16, false, true, SatelliteData.currentUserId, true);
                break;

            case 293: {
                // Deletes the current image from the selected gallery; reply 293 runs retryTarget
                // to reload.
                Hashtable gallery = (Hashtable)MediaUI.galleryItems.elementAt(MediaUI.selectedIndex);
                responseHeader = api.deleteGalleryImage(1, (String)gallery.get("gallery_id"), gallerySource, pageIds[pageIndex], false, true,
                        SatelliteData.currentUserId, true);
                break;
            }

            case 295:
                // Sets the current gallery image as the profile picture. When the id equals the
                // "C@MER@" marker, the bytes in GameCanvas.snapshotBytes are sent along with it.
                // member.imageId is updated before the reply arrives.
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, pageIds[pageIndex], "C@MER@".equals(pageIds[pageIndex]) ? GameCanvas.snapshotBytes : null, gallerySource, null, null, null,
                        null, null, null, null, null, null, false, true, SatelliteData.currentUserId, true);
                member.imageId = pageIds[pageIndex];
                break;

            case 299:
                // MediaUI's item screens: the open item's image becomes the profile picture, and
                // the reply only shows the server's message.
                responseHeader = api.updateProfile(1, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, mediaState.imageId, null, "SNS", null, null, null,
                        null, null, null, null, null, null, false, true, SatelliteData.currentUserId, true);
                member.imageId = mediaState.imageId;
                break;

            case 300:
                // Clamps pageIndex to the last image. Example: 6 ids with pageIndex 6 gives 5. An
                // empty array gives -1, and the lookup throws into the catch.
                pageIndex = pageIndex >= pageIds.length ? pageIds.length - 1 : pageIndex;
                responseHeader = api.getImage(1, pageIds[pageIndex], gallerySource, 14, false, true, SatelliteData.currentUserId, true);
                break;

            case 301:
                // Gallery lists of member (301), partner (302) or the current group or place (304,
                // 305), page 1; the replies store them in MediaUI.galleryItems.
                responseHeader = api.getGalleryList(1, member.memberId, 2, 1, false, true, SatelliteData.currentUserId, true);
                break;

            case 302:
                responseHeader = api.getGalleryList(1, partner.memberId, 2, 1, false, true, SatelliteData.currentUserId, true);
                break;

            case 304:
            case 305:
                responseHeader = api.getGalleryList(1, currentProfile.memberId, currentProfile.typeCode, 1, false, true, SatelliteData.currentUserId, true);
                break;

            case 306:
                // From the picture screen (currentPageId 300) a comment is posted using the
                // session controller's mediaState.targetRef; elsewhere the comment list is loaded.
                if(currentPageId == 300) {
                    responseHeader = api.addComment(1, mediaState.ownerId, mediaState.ownerType, SatelliteMidlet.session.mediaState.targetRef, false, true,
                            SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.getCommentList(1, mediaState.ownerId, mediaState.ownerType, pageNumber, false, true, SatelliteData.currentUserId, true);
                break;

            case 307:
                // Fetches the body of the open item; when the form came from 262 the link item in
                // mediaCursor is used.
                if(262 != locationProfile.sourceScreenId && 262 != locationProfile.sourceScreenId) {
                    responseHeader = api.getBody(1, mediaState.itemId, mediaState.itemKind, false, true, SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.getBody(1, mediaCursor.itemId, mediaCursor.itemKind, false, true, SatelliteData.currentUserId, true);
                break;

            case 501: {
                // Sends a message with an optional picture; without pageIds no picture reference
                // goes out.
                String imageRef = null != pageIds ? pageIds[pageIndex] : null;
                responseHeader = api.sendMessage(1, groupProfile.targetId, groupProfile.title, groupProfile.bodyText, imageRef,
                        "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource, null, false,
                        true, SatelliteData.currentUserId, true);
                break;
            }

            case 502:
                responseHeader = api.sendFriendRequest(1, groupProfile.targetId, groupProfile.bodyText, false, true, SatelliteData.currentUserId, true);
                break;

            case 503:
                responseHeader = api.subscribeToMember(1, groupProfile.targetId, false, true, SatelliteData.currentUserId, true);
                break;

            case 504:
                responseHeader = api.blockMember(1, groupProfile.targetId, false, true, SatelliteData.currentUserId, true);
                // Blocking or reporting from the fan list (535) flags a count refresh.
                if(535 == groupProfile.returnScreenId) {
                    refreshPending = true;
                }
                break;

            case 505:
                responseHeader = api.reportAbuse(1, groupProfile.targetId, groupProfile.filterId, groupProfile.editText, groupProfile.bodyText,
                        false, true, SatelliteData.currentUserId, true);
                if(535 == groupProfile.returnScreenId) {
                    refreshPending = true;
                }
                break;

            case 507:
                // Lists belonging to listOwnerId, chosen by list screen id: 508 places, 509
                // friends, 510 fans, 511 groups, 512 subscriptions; other ids send nothing.
                switch(currentPageId) {
                case 508:
                    responseHeader = api.getPlaceList(1, groupProfile.listOwnerId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 509:
                    responseHeader = api.getFriendList(1, groupProfile.listOwnerId, "1", groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 510:
                    responseHeader = api.getFanList(1, groupProfile.listOwnerId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 511:
                    responseHeader = api.getGroupList(1, groupProfile.listOwnerId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 512:
                    responseHeader = api.getSubscriptionList(1, groupProfile.listOwnerId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                default:
                    break;
                }
                break;

            case 530:
                // Lists of the signed-in member, also by list screen id: 531 folders, 532 and 533
                // member-of and owner-of place lists, 534 friends, 535 fans, 536 and 537 the group
                // lists, 538 subscriptions, 541 and 542 blog lists with one of two flags set.
                switch(currentPageId) {
                case 531:
                    responseHeader = api.getMessageFolderList(1, 1, false, true, SatelliteData.currentUserId, true);
                    break;

                case 532:
                    responseHeader = api.getMemberOfPlaceList(1, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 533:
                    responseHeader = api.getOwnerOfPlaceList(1, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 534:
                    responseHeader = api.getFriendList(1, member.memberId, "1", groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 535:
                    responseHeader = api.getFanList(1, member.memberId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 536:
                    responseHeader = api.getMemberOfGroupList(1, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 537:
                    responseHeader = api.getOwnerOfGroupList(1, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 538:
                    responseHeader = api.getSubscriptionList(1, member.memberId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 541:
                    responseHeader = api.getBlogList(1, member.memberId, 2, true, false, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                case 542:
                    responseHeader = api.getBlogList(1, member.memberId, 2, false, true, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                    break;

                default:
                    break;
                }
                break;

            case 531:
                // Messages of SocialScreen.folderId at groupProfile.listPage.
                responseHeader = api.getMessageList(1, SocialScreen.folderId, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 543: {
                // The element's value is not kept; an index out of range throws here into the
                // catch before anything is sent.
                groupProfile.results.elementAt(groupProfile.selectedIndex);
                String imageRef = null != pageIds ? pageIds[pageIndex] : null;
                responseHeader = api.sendMessage(1, groupProfile.targetId, "", groupProfile.bodyText, imageRef,
                        "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource, null, false,
                        true, SatelliteData.currentUserId, true);
                break;
            }

            case 545: {
                groupProfile.results.elementAt(groupProfile.selectedIndex);
                // The selected entry is looked up the same way, but deleteMessage takes
                // groupProfile.memberId; the reply reloads the folder.
                responseHeader = api.deleteMessage(1, groupProfile.memberId, false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 546:
                responseHeader = api.getItem(1, (String)((Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex)).get("message_id"), 8,
                        SocialScreen.currentPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 547: {
                String imageRef = null != pageIds ? pageIds[pageIndex] : null;
                // Unlike 501 and 543, this send names groupProfile.memberId as recipient and
                // passes groupProfile.targetId in a further argument.
                responseHeader = api.sendMessage(1, groupProfile.memberId, groupProfile.title, groupProfile.description, imageRef,
                        "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource, groupProfile.targetId, false,
                        true, SatelliteData.currentUserId, true);
                break;
            }

            case 550:
            case 567: {
                // The selected entry is a group when it has group_id, else a place. Example:
                // {place_id: "9"} gives isGroup false and type 7.
                Hashtable entry = (Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex);
                boolean isGroup = true;
                String communityId = (String)entry.get("group_id");
                if(null == communityId) {
                    isGroup = false;
                    communityId = (String)entry.get("place_id");
                }
                responseHeader = api.leavePlaceOrGroup(1, communityId, isGroup ? 6 : 7, false, true, SatelliteData.currentUserId, true);
                refreshPending = true;
                break;
            }

            case 551: {
                Hashtable entry = (Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex);
                // Unsubscribing or unfriending the selected member flags a count refresh; the
                // replies reload list 538 or 534.
                responseHeader = api.unsubscribeFromMember(1, (String)entry.get("member_id"), false, true, SatelliteData.currentUserId, true);
                refreshPending = true;
                break;
            }

            case 552: {
                Hashtable entry = (Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex);
                responseHeader = api.removeFriend(1, (String)entry.get("member_id"), false, true, SatelliteData.currentUserId, true);
                refreshPending = true;
                break;
            }

            case 558:
            case 559:
                // Member page memberPage of the group or place in currentProfile.
                responseHeader = api.getPlaceOrGroupMembers(1, currentProfile.memberId, currentProfile.typeCode, currentProfile.memberPage, false, true,
                        SatelliteData.currentUserId, true);
                break;

            case 560: {
                Hashtable entry;
                String messageId = (String)(entry = (Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex)).get("message_id");
                // -8000 accepts the friend request and -8001 declines it; any other currentPageId sends
                // nothing.
                if(-8000 == currentPageId) {
                    responseHeader = api.approveFriendRequest(1, messageId, false, true, SatelliteData.currentUserId, true);
                    refreshPending = true;
                    break;
                }
                if(-8001 == currentPageId) {
                    responseHeader = api.denyFriendRequest(1, messageId, false, true, SatelliteData.currentUserId, true);
                    refreshPending = true;
                }
                break;
            }

            case 561:
                // Removes (561) or restores (562) groupProfile.targetId in the current group or
                // place; the reply adjusts memberCount and reloads 558.
                responseHeader = api.removeMember(1, currentProfile.memberId, currentProfile.typeCode, groupProfile.targetId, false, true,
                        SatelliteData.currentUserId, true);
                break;

            case 562:
                responseHeader = api.returnMember(1, currentProfile.memberId, currentProfile.typeCode, groupProfile.targetId, false, true,
                        SatelliteData.currentUserId, true);
                break;

            case 563:
                // Blocked members at listPage; 564 unblocks the selected one and its reply reloads
                // this list.
                responseHeader = api.getBlockedMemberList(1, groupProfile.listPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 564: {
                Hashtable entry = (Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex);
                responseHeader = api.unblockMember(1, (String)entry.get("member_id"), false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 568: {
                Hashtable entry = (Hashtable)groupProfile.results.elementAt(groupProfile.selectedIndex);
                boolean isGroup = true;
                String communityId = (String)entry.get("group_id");
                if(null == communityId) {
                    isGroup = false;
                    communityId = (String)entry.get("place_id");
                }
                responseHeader = api.resignFromPlaceOrGroup(1, communityId, isGroup ? 6 : 7, false, true, SatelliteData.currentUserId, true);
                refreshPending = true;
                break;
            }

            case 575:
                responseHeader = api.getOwnerConnections(1, null, false, true, SatelliteData.currentUserId, true);
                break;

            case 598:
                // Empties the open folder; reply 598 sets the folder's counts to 0.
                responseHeader = api.deleteAllMessages(1, SocialScreen.folderId, false, true, SatelliteData.currentUserId, true);
                break;

            case 601:
                // A selectedIndex of -1 sends no preset criterion; otherwise the index is sent as
                // text.
                responseHeader = api.presetSearch(1, -1 != placeProfile.selectedIndex ? Integer.toString(placeProfile.selectedIndex) : null,
                        placeProfile.listPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 602:
                // Empty optional criteria are sent as null.
                responseHeader = api.advancedSearch(1, placeProfile.entryText, placeProfile.gender, SatelliteData.emptyToNull(placeProfile.altTitle),
                        SatelliteData.emptyToNull(placeProfile.visibility), SatelliteData.emptyToNull(placeProfile.region),
                        SatelliteData.emptyToNull(placeProfile.postalCode), placeProfile.listPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 603:
                responseHeader = api.termSearch(1, placeProfile.entryText, placeProfile.altTitle, placeProfile.listPage, false, true,
                        SatelliteData.currentUserId, true);
                break;

            case 706:
                responseHeader = api.getSettings(1, false, true, SatelliteData.currentUserId, true);
                break;

            case 708:
            case 712:
            case 713:
            case 714:
            case 715:
            case 718:
            case 720:
                // Each of these settings screens resends the whole settings group held in member,
                // so a change on one screen carries the other settings' current values along.
                responseHeader = api.updateSettings(1, SatelliteData.appGuid, null, member.onlineStatus, member.commentingStatus, member.commentAlerts,
                        member.allowPictureMessage, member.linkAlerts, member.saveCameraImage, false, true, SatelliteData.currentUserId, true);
                break;

            case 717:
                // Changes the name to member.editText; reply 717 copies it to
                // SatelliteData.userName and persists it.
                responseHeader = api.updateSettings(1, null, member.editText, null, null, null, null, null, null, false, true, SatelliteData.currentUserId, true);
                break;

            case 802: {
                String imageRef = locationProfile.attachedImageId;
                // Where the post goes follows sourceScreenId: 264 a group (type 6), 269 a place
                // (type 7), 260, 265 and 272 edit the open item, and other sources the member's
                // own blog (type 2).
                if(264 == locationProfile.sourceScreenId) {
                    responseHeader = api.createPost(1, currentProfile.memberId, 6, locationProfile.location.part1, locationProfile.description,
                            locationProfile.title, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.location.part2, locationProfile.location.part3, locationProfile.location.part4,
                            locationProfile.location.part5, locationProfile.location.part6, locationProfile.eventDate,
                            locationProfile.visibility, locationProfile.editText, false, true, SatelliteData.currentUserId, true);
                } else if(269 == locationProfile.sourceScreenId) {
                    responseHeader = api.createPost(1, currentProfile.memberId, 7, locationProfile.location.part1, locationProfile.description,
                            locationProfile.title, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.location.part2, locationProfile.location.part3, locationProfile.location.part4,
                            locationProfile.location.part5, locationProfile.location.part6, locationProfile.eventDate,
                            locationProfile.visibility, locationProfile.editText, false, true, SatelliteData.currentUserId, true);
                } else if(272 != locationProfile.sourceScreenId && 265 != locationProfile.sourceScreenId && 260 != locationProfile.sourceScreenId) {
                    responseHeader = api.createPost(1, member.memberId, 2, locationProfile.location.part1, locationProfile.description,
                            locationProfile.title, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.location.part2, locationProfile.location.part3, locationProfile.location.part4,
                            locationProfile.location.part5, locationProfile.location.part6, locationProfile.eventDate,
                            locationProfile.visibility, locationProfile.editText, false, true, SatelliteData.currentUserId, true);
                } else {
                    // Editing with no new picture loaded while the item has one sends an empty
                    // image reference with source "SNS". Example: pageImage null and
                    // mediaState.imageId "12" give imageRef "".
                    if(null == pageImage && !"".equals(mediaState.imageId)) {
                        imageRef = "";
                        uploadSource = "SNS";
                    }
                    responseHeader = api.updatePost(1, locationProfile.memberId, locationProfile.title, locationProfile.description, imageRef,
                            "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, uploadSource, locationProfile.location.part1,
                            locationProfile.location.part2, locationProfile.location.part3, locationProfile.location.part4,
                            locationProfile.location.part5, locationProfile.location.part6, locationProfile.visibility,
                            locationProfile.editText, false, true, SatelliteData.currentUserId, true);
                }
                // Optional form fields are cleared after sending, so the next form starts without
                // them.
                locationProfile.altTitle = null;
                locationProfile.visibility = null;
                locationProfile.region = null;
                locationProfile.linkUrl = null;
                break;
            }

            case 803: {
                String imageRef = locationProfile.attachedImageId;
                // Source 222 updates the group in currentProfile, anything else creates one; reply
                // 803 then opens the group view 222.
                if(222 == locationProfile.sourceScreenId) {
                    if(null == pageImage && !"".equals(currentProfile.coverImageId)) {
                        imageRef = "";
                        uploadSource = "SNS";
                    }
                    responseHeader = api.updateGroup(1, currentProfile.memberId, null, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null,
                            uploadSource, locationProfile.description, locationProfile.location.part1, locationProfile.location.part2,
                            locationProfile.location.part3, locationProfile.location.part4, locationProfile.location.part5,
                            locationProfile.location.part6, locationProfile.visibility, locationProfile.editText, false, true,
                            SatelliteData.currentUserId, true);
                } else {
                    responseHeader = api.createGroup(1, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.title, locationProfile.description, locationProfile.location.part1, locationProfile.location.part2,
                            locationProfile.location.part3, locationProfile.location.part4, locationProfile.location.part5,
                            locationProfile.location.part6, locationProfile.visibility, locationProfile.editText, false, true,
                            SatelliteData.currentUserId, true);
                }
                locationProfile.altTitle = null;
                locationProfile.region = null;
                break;
            }

            case 804: {
                String imageRef = locationProfile.attachedImageId;
                // Same routing as 802; the edit branch also copies title, body and short location
                // name into mediaState ahead of the reload.
                if(264 == locationProfile.sourceScreenId) {
                    responseHeader = api.createEvent(1, currentProfile.memberId, 6, locationProfile.editItemId, locationProfile.title,
                            locationProfile.description, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.location.part1, locationProfile.location.part2, locationProfile.location.part3,
                            locationProfile.location.part4, locationProfile.location.part5, locationProfile.location.part6,
                            locationProfile.eventDate, locationProfile.visibility, locationProfile.editText, false, true,
                            SatelliteData.currentUserId, true);
                } else if(269 == locationProfile.sourceScreenId) {
                    responseHeader = api.createEvent(1, currentProfile.memberId, 7, locationProfile.editItemId, locationProfile.title,
                            locationProfile.description, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.location.part1, locationProfile.location.part2, locationProfile.location.part3,
                            locationProfile.location.part4, locationProfile.location.part5, locationProfile.location.part6,
                            locationProfile.eventDate, locationProfile.visibility, locationProfile.editText, false, true,
                            SatelliteData.currentUserId, true);
                } else if(272 != locationProfile.sourceScreenId && 265 != locationProfile.sourceScreenId && 260 != locationProfile.sourceScreenId) {
                    responseHeader = api.createEvent(1, member.memberId, 2, locationProfile.editItemId, locationProfile.title,
                            locationProfile.description, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                            locationProfile.location.part1, locationProfile.location.part2, locationProfile.location.part3,
                            locationProfile.location.part4, locationProfile.location.part5, locationProfile.location.part6,
                            locationProfile.eventDate, locationProfile.visibility, locationProfile.editText, false, true,
                            SatelliteData.currentUserId, true);
                } else {
                    if(null == pageImage && !"".equals(mediaState.imageId)) {
                        imageRef = "";
                        uploadSource = "SNS";
                    }
                    responseHeader = api.updateEvent(1, locationProfile.memberId, locationProfile.editItemId, locationProfile.title,
                            locationProfile.description, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, uploadSource,
                            locationProfile.location.part1, locationProfile.visibility, locationProfile.editText, false, true,
                            SatelliteData.currentUserId, true);
                    mediaState.title = locationProfile.title;
                    mediaState.body = locationProfile.description;
                    mediaState.location.part7 = locationProfile.location.part7;
                }
                locationProfile.altTitle = null;
                locationProfile.visibility = null;
                locationProfile.region = null;
                locationProfile.linkUrl = null;
                break;
            }

            case 806: {
                String imageRef = null != pageIds ? pageIds[pageIndex] : null;
                // Source 231 updates the place in currentProfile, anything else creates one; the
                // picture comes from pageIds[pageIndex].
                if(231 == locationProfile.sourceScreenId) {
                    if(null == pageImage && !"".equals(currentProfile.coverImageId)) {
                        imageRef = "";
                        uploadSource = "SNS";
                    }
                    responseHeader = api.updatePlace(1, currentProfile.memberId, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null,
                            uploadSource, currentProfile.name, null, locationProfile.placeCategory, locationProfile.placeDescription,
                            locationProfile.location.part2, locationProfile.location.part3, locationProfile.location.part4,
                            locationProfile.location.part5, locationProfile.location.part6, locationProfile.location.part1, null, null,
                            false, true, SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.createPlace(1, imageRef, "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource,
                        locationProfile.placeName, null, locationProfile.placeCategory, locationProfile.placeDescription,
                        locationProfile.location.part2, locationProfile.location.part3, locationProfile.location.part4,
                        locationProfile.location.part5, locationProfile.location.part6, locationProfile.location.part1, null, null,
                        false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 809:
                // A non-empty altTitle is sent in place of title.
                if(locationProfile.altTitle != null && !locationProfile.altTitle.equals("")) {
                    responseHeader = api.sendInvitation(1, locationProfile.altTitle, locationProfile.description, false, true, SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.sendInvitation(1, locationProfile.title, locationProfile.description, false, true, SatelliteData.currentUserId, true);
                break;

            case 813:
                // Finds places named placeName near location.part1; reply 813 opens the create
                // form 806 when nothing matches.
                responseHeader = api.findMatchingPlace(1, locationProfile.placeName, locationProfile.location.part1, null, locationProfile.listPage, false, true,
                        SatelliteData.currentUserId, true);
                break;

            case 814:
            case 820: {
                // Opens the selected place with type 7 and a fresh currentProfile; the reply
                // stores its row in locationProfile.memberProfile.
                Hashtable entry = (Hashtable)locationProfile.results.elementAt(locationProfile.selectedIndex);
                currentProfile = new RequestState();
                responseHeader = api.getItem(1, (String)entry.get("place_id"), 7, -1, false, true, SatelliteData.currentUserId, true);
                break;
            }

            case 819:
                currentProfile = new RequestState();
                // Joins the place shown from the search; reply 819 reloads it as 232.
                currentProfile.memberId = (String)locationProfile.memberProfile.get("item_id");
                responseHeader = api.joinPlaceOrGroup(1, currentProfile.memberId, 7, false, true, SatelliteData.currentUserId, true);
                break;

            case 822:
                // A place row kept from an earlier step is dropped before sending.
                if(SatelliteMidlet.session.locationProfile.memberProfile != null) {
                    SatelliteMidlet.session.locationProfile.memberProfile = null;
                }
                // Types 6 and 7 invite to a group or place, reset typeCode to -1 and return to
                // returnScreenId; other types forward mail, preferring a non-empty altTitle over
                // title.
                if(locationProfile.typeCode != 6 && locationProfile.typeCode != 7) {
                    if(locationProfile.altTitle != null && !locationProfile.altTitle.equals("")) {
                        responseHeader = api.forwardMail(1, locationProfile.memberId, locationProfile.itemKind, locationProfile.altTitle,
                                locationProfile.description, false, true, SatelliteData.currentUserId, true);
                        break;
                    }
                    responseHeader = api.forwardMail(1, locationProfile.memberId, locationProfile.itemKind, locationProfile.title,
                            locationProfile.description, false, true, SatelliteData.currentUserId, true);
                    break;
                }
                responseHeader = api.sendPlaceOrGroupInvite(1, locationProfile.memberId, locationProfile.typeCode, locationProfile.altTitle,
                        locationProfile.description, false, true, SatelliteData.currentUserId, true);
                locationProfile.typeCode = -1;
                currentPageId = locationProfile.returnScreenId;
                break;

            case 826: {
                String imageRef;
                // Image for the item view: screens 260, 261, 266 and 273 use the item's image;
                // others use it when set and fall back to currentProfile's cover image.
                if(273 != locationProfile.sourceScreenId && 266 != locationProfile.sourceScreenId && 260 != locationProfile.sourceScreenId
                        && 261 != locationProfile.sourceScreenId) {
                    if(mediaState.imageId != null && !mediaState.imageId.equals("")) {
                        imageRef = mediaState.imageId;
                    } else {
                        imageRef = currentProfile.coverImageId;
                    }
                } else {
                    imageRef = mediaState.imageId;
                }
                pageImage = null;
                // With no image id nothing is fetched: the body is requested when ownerFlagPending
                // is set, otherwise the flow navigates directly and setPending still records -1
                // since nothing was sent.
                if(null != imageRef && !"".equals(imageRef)) {
                    responseHeader = api.getImage(1, imageRef, "SNS", 16, false, true, SatelliteData.currentUserId, true);
                    break;
                }
                if(ownerFlagPending) {
                    requestPage(307, true, currentScreen, currentPageId, Integer.MAX_VALUE);
                    ownerFlagPending = false;
                    return;
                }
                navigate(currentScreen, currentPageId, returnArg);
                break;
            }

            case 841: {
                String imageRef = locationProfile.attachedImageId;
                // Bulletin with an optional picture, the marker handled as in the other senders.
                responseHeader = api.createBulletin(1, locationProfile.description, locationProfile.title, imageRef,
                        "C@MER@".equals(imageRef) ? GameCanvas.snapshotBytes : null, gallerySource, false, true,
                        SatelliteData.currentUserId, true);
                break;
            }

            case 843:
                // Option lists for commenting (843) and privacy (844); the reply keeps the results
                // vector in locationProfile.optionList.
                responseHeader = api.getCommenterOptions(1, 1, false, true, SatelliteData.currentUserId, true);
                break;

            case 844:
                responseHeader = api.getPrivacyOptions(1, 1, false, true, SatelliteData.currentUserId, true);
                break;

            case 846:
                // Friend list of the member with flag "0" instead of the "1" used by 509 and 534.
                responseHeader = api.getFriendList(1, member.memberId, "0", locationProfile.listPage, false, true, SatelliteData.currentUserId, true);
                break;

            case 852:
                // Updates the link named by locationProfile.memberId; reply 852 reloads the
                // target.
                responseHeader = api.updateLink(1, locationProfile.memberId, locationProfile.description, false, true, SatelliteData.currentUserId, true);
                break;

            default:
                break;
            }
            // Requests from 2000 upwards belong to server-defined pages
            if(2000 <= pageRequestType) {
                // Overrides any header from the switch with one generic call carrying
                // PageScreen2.items, keyed by the screen id as text.
                responseHeader = api.generic(1, SatelliteData.currentUserId, new StringBuffer().append("").append(currentScreen.screenId).toString(),
                        PageScreen2.items, false, true, true);
            }
            // Records what the reply belongs to; -1 is recorded when responseHeader is null.
            setPending(responseHeader, currentScreen, pageRequestType, currentPageId, returnArg, waitForResponse);
            return;
        } catch(Exception e) {
            LoadingScreen.stopLoading();
            return;
        }
    }

    /**
     * Handles one gateway reply. The batched sign-in goes to handleBatchResult; otherwise the
     * reply is classified, checked against lastMessageId and parsed by the command it answers, and
     * the flow then chains another request, shows a message, refreshes counts or navigates to the
     * recorded target. It is synchronized with requestPage, which the handlers call again on the
     * same thread for chained requests.
     */
    public final synchronized void onDataLoaded(Hashtable hashtable) {
        if(pendingAction != -1) {
            // The batch handler may rewrite activeScreen and currentTarget, and the navigation
            // below uses the rewritten values.
            handleBatchResult(hashtable);
            if(null != hashtable) {
                hashtable.clear();
            }
            navigate(this.activeScreen, this.currentTarget, Integer.MAX_VALUE);
            if(member.memberProfile == null) {
                pendingAction = -1;
            }
            actionParams = null;
            return;
        }
        int status = SatelliteData.getResultStatus(hashtable);
        // Statuses 8000 to 9000 are soft: the handlers still run and mostly show the message.
        // Other non-zero statuses are hard and skip the handlers. Example: 8500 is soft, 9998
        // hard, and 0 neither.
        boolean softError = 8000 <= status && 9000 >= status;
        boolean hardError = 0 != status && !softError;
        String message = SatelliteData.getMessageFromResults(hashtable);
        // A missing password is filled from the reply's customer id, as seq 1 of the batch does.
        if(SatelliteData.userPassword == null || SatelliteData.userPassword.equals("")) {
            SatelliteData.userPassword = SatelliteData.getCustomerId(hashtable);
        }
        // A reply may carry a new app GUID; a non-empty one is stored and persisted, and a missing
        // one becomes "". This runs before the message id check, so stale replies update it too.
        if((SatelliteData.lastMessage = SatelliteData.getAppGuid(hashtable)) != null && !"".equals(SatelliteData.lastMessage)) {
            updateVersion();
        }
        if(SatelliteData.lastMessage == null) {
            SatelliteData.lastMessage = "";
        }
        try {
            // Replies to anything but the last recorded request are dropped here; the finally
            // block still clears them.
            if(((Integer)hashtable.get("message_id")).intValue() != lastMessageId) {
                return;
            }
            boolean proceed = true;
            // Locals snapshot the recorded request because chained requestPage calls overwrite the
            // fields; handlers change the locals to redirect the navigation at the end.
            int command = this.currentCommand;
            GameCanvas targetScreen = this.activeScreen;
            int target = this.currentTarget;
            int arg = lastArg;
            boolean wait = this.waitForResult;
            Hashtable firstSet = null;
            Vector resultSet;
            if((resultSet = (Vector)hashtable.get("result_set")) != null && resultSet.size() > 0) {
                firstSet = (Hashtable)resultSet.elementAt(0);
            }
            // firstSet is the first result set and firstResult its first row, an empty Hashtable
            // when there are no rows.
            Vector results = SatelliteData.getResults(firstSet);
            Hashtable firstResult = new Hashtable();
            if(results != null && 0 != results.size()) {
                firstResult = (Hashtable)results.firstElement();
            }
            // Hard errors skip the handlers and go straight to the error handling below.
            if(!hardError) {
                switch(command) {
                case 102:
                    RegisterScreen.accountMessage = SatelliteData.getStringOrEmpty(firstResult, "terms_of_use_text");
                    break;

                case 115:
                    pathIds = null;
                    pathStack = null;
                    RegisterScreen.flowSequence = null;
                    // With flags[1] the reply lists the members to pick from, and it is
                    // re-recorded under the same message id as command 116 with target 118.
                    if(SatelliteData.flags[1]) {
                        RegisterScreen.allowNewMember = null != SatelliteData.getString(firstSet, "allow_new_member")
                                ? SatelliteData.getString(firstSet, "allow_new_member").equals("1") : false;
                        RegisterScreen.memberList = results;
                        setPending(hashtable, targetScreen, 116, 118, arg, wait);
                    } else {
                        member.memberId = SatelliteData.getString(firstSet, "member_id");
                        // Index 2 is the third request queued by requestPage case 115
                        // (getSystemMessage, sent as seq 6). Reading it here relies on result_set
                        // keeping the order in which the batch was queued. Its row, when the
                        // server has a message, becomes member.memberProfile.
                        Vector notice = (Vector)((Hashtable)((Vector)hashtable.get("result_set")).elementAt(2)).get("results");
                        if(!notice.isEmpty()) {
                            storeResult((Hashtable)notice.firstElement());
                        }
                        // A single member continues the sign-in with the profile batch 118, which
                        // navigates on its own reply.
                        requestPage(118, true, targetScreen, 115, Integer.MAX_VALUE);
                        proceed = false;
                    }
                    // Persists the user data after either branch.
                    updateVersion();
                    break;

                case 116:
                case 131:
                    RegisterScreen.allowNewMember = null != SatelliteData.getString(firstSet, "allow_new_member")
                            ? SatelliteData.getString(firstSet, "allow_new_member").equals("1") : false;
                    RegisterScreen.memberList = results;
                    break;

                case 117:
                    proceed = false;
                    showMessage(-101, targetScreen, message);
                    break;

                case 118:
                    // Sign-in complete: a fresh HomeUI replaces the current screen, opening 243
                    // when a system message is stored and 202 otherwise. The locals and screenId
                    // are updated so the final navigation goes there.
                    RegisterScreen.navigating = false;
                    loadMemberProfile(firstSet, member);
                    backStack.removeAllElements();
                    screen = null;
                    screen = new HomeUI();
                    if(member.memberProfile != null) {
                        screen.setScreenId(243);
                        this.currentCommand = 243;
                        this.currentTarget = 243;
                    } else {
                        screen.setScreenId(202);
                        this.currentCommand = 202;
                        this.currentTarget = 202;
                        LoadingScreen.getInstance(0);
                        LoadingScreen.setStatus(null);
                    }
                    screen.initLayout();
                    this.activeScreen = screen;
                    targetScreen = this.activeScreen;
                    target = this.currentTarget;
                    targetScreen.screenId = this.currentCommand;
                    LoadingScreen.compact = false;
                    break;

                case 120:
                    pathIds = null;
                    pathStack = null;
                    // The new member's id arrives as channel_id; the member list (131) is loaded
                    // next, with 132 as its target.
                    member.memberId = SatelliteData.getString(firstSet, "channel_id");
                    requestPage(131, true, targetScreen, 132, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 129:
                    // attr is sized once to half the length of RegisterScreen.fieldLabels.
                    if(member.attr == null) {
                        member.attr = new String[RegisterScreen.fieldLabels.length / 2];
                    }
                    // Only the field that was saved (currentTarget) is read back; proceed is set
                    // false, so this reply does not navigate.
                    attributes: switch(this.currentTarget) {
                    case 135:
                        member.name = SatelliteData.getString(firstSet, "member_name");
                        break;

                    case 136:
                        member.headline = SatelliteData.getString(firstSet, "headline");
                        break;

                    case 137:
                        member.gender = SatelliteData.getString(firstSet, "gender_id");
                        break;

                    case 180:
                    case 181:
                    case 182:
                    case 183:
                    case 184:
                    case 185:
                    case 186:
                    case 187:
                    case 188:
                    case 189:
                        // Falls through so that every attribute up to the configured count is read
                        switch(RegisterScreen.fieldLabels.length / 2) {
                        case 1:
                            break;

                        case 10:
                            member.attr[9] = SatelliteData.getString(firstSet, "attribute_10");
                        case 9:
                            member.attr[8] = SatelliteData.getString(firstSet, "attribute_9");
                        case 8:
                            member.attr[7] = SatelliteData.getString(firstSet, "attribute_8");
                        case 7:
                            member.attr[6] = SatelliteData.getString(firstSet, "attribute_7");
                        case 6:
                            member.attr[5] = SatelliteData.getString(firstSet, "attribute_6");
                        case 5:
                            member.attr[4] = SatelliteData.getString(firstSet, "attribute_5");
                        case 4:
                            member.attr[3] = SatelliteData.getString(firstSet, "attribute_4");
                        case 3:
                            member.attr[2] = SatelliteData.getString(firstSet, "attribute_3");
                        case 2:
                            member.attr[1] = SatelliteData.getString(firstSet, "attribute_2");
                            break;

                        default:
                            break attributes;
                        }
                        member.attr[0] = SatelliteData.getString(firstSet, "attribute_1");
                        break;

                    case 191:
                        SatelliteData.getString(firstSet, "race_id");
                        break;

                    default:
                        break;
                    }
                    proceed = false;
                    break;

                case 135:
                case 136:
                case 137:
                case 180:
                case 181:
                case 182:
                case 183:
                case 184:
                case 185:
                case 186:
                case 187:
                case 188:
                case 189:
                case 190:
                case 191:
                    // After a field save the profile view 129 is reloaded with the saved field as
                    // currentPageId, which picks getItem or getAboutMe, and the server's message
                    // is shown.
                    targetScreen.screenId = 129;
                    requestPage(targetScreen.screenId, this.waitForResult, this.activeScreen, command, Integer.MAX_VALUE);
                    proceed = false;
                    showMessage(-101, targetScreen, message);
                    break;

                case 142:
                    proceed = false;
                    // The chosen location is copied into member.location again and the message is
                    // shown over screen 129.
                    loadLocation((Hashtable)pageItems.elementAt(listIndex), member.location);
                    targetScreen.screenId = 129;
                    showMessage(-101, targetScreen, message);
                    break;

                case 155:
                    // A soft error shows the message but the page fields and results are still
                    // stored.
                    if(softError) {
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                    }
                    listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    pageItems = results;
                    break;

                case 159:
                    member.imageId = null;
                    member.memberImage = null;
                    break;

                case 166:
                    // The sent selections are cleared; screen 112 then goes on to registration
                    // (168).
                    if(targetScreen instanceof RegisterScreen) {
                        ((RegisterScreen)targetScreen).selectedItems.removeAllElements();
                    }
                    if(targetScreen.screenId == 112) {
                        requestPage(168, true, targetScreen, 115, Integer.MAX_VALUE);
                        proceed = false;
                    }
                    break;

                case 168: {
                    member.memberId = SatelliteData.getString(firstSet, "member_id");
                    // get_channel_list "1" sends the new member through the full login 115;
                    // otherwise the flow goes straight to the profile batch 118.
                    String channelFlag = SatelliteData.getStringValue(firstSet, "get_channel_list");
                    pathIds = null;
                    pathStack = null;
                    targetScreen.screenId = 115;
                    RegisterScreen.accountMessage = null;
                    // Without flags[2] an empty customerId is filled from member.name.
                    if(!SatelliteData.flags[2] && "".equals(SatelliteData.customerId)) {
                        SatelliteData.customerId = member.name;
                    }
                    updateVersion();
                    if("1".equals(channelFlag)) {
                        requestPage(115, wait, targetScreen, 118, arg);
                        proceed = false;
                        break;
                    }
                    requestPage(118, wait, targetScreen, 118, arg);
                    proceed = false;
                    break;
                }

                case 192: {
                    Hashtable imageEntry = (Hashtable)results.elementAt(0);
                    member.memberImage = (Image)imageEntry.get("image_data");
                    proceed = false;
                    // Goes on to pendingTarget instead of the recorded target.
                    target = pendingTarget;
                    navigate(targetScreen, target, arg);
                    break;
                }

                case 202:
                    loadMemberProfile(firstSet, member);
                    break;

                case 204:
                    loadMemberProfile(firstSet, partner);
                    break;

                case 206:
                    ((HomeUI)targetScreen).context.aboutItems = new Vector();
                    ((HomeUI)targetScreen).context.aboutItems = results;
                    break;

                case 212:
                case 214:
                    ((HomeUI)targetScreen).context.profileItems = new Vector();
                    ((HomeUI)targetScreen).context.profileItems = results;
                    break;

                case 216:
                    member.commentItems = results;
                    member.commentPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "per_page"));
                    HomeUI.pageIndex = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    break;

                case 217:
                    partner.commentItems = results;
                    partner.commentPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "per_page"));
                    HomeUI.pageIndex = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    break;

                case 218:
                    HomeUI.pageIndex = 1;
                    // fall through

                case 220:
                    requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 222:
                case 224:
                case 226:
                    proceed = loadGroupProfile(6, firstSet, currentProfile);
                    // An owner opening the public view (224 or 226) is redirected to the owner
                    // view 222. Example: command 226 with isOwner true navigates to 222. The
                    // command is kept in lastCommand.
                    if(currentProfile.isOwner && (224 == command || 226 == command)) {
                        this.currentTarget = 222;
                        target = 222;
                    }
                    currentProfile.lastCommand = command;
                    break;

                case 228:
                    proceed = false;
                    targetScreen.screenId = 224;
                    showMessage(-101, targetScreen, message);
                    break;

                case 231:
                case 232:
                case 233:
                    proceed = loadGroupProfile(7, firstSet, currentProfile);
                    if(currentProfile.isOwner && (232 == command || 233 == command)) {
                        this.currentTarget = 231;
                        target = 231;
                    }
                    currentProfile.lastCommand = command;
                    break;

                case 236:
                    proceed = false;
                    targetScreen.screenId = 232;
                    showMessage(-101, targetScreen, message);
                    break;

                case 253:
                case 254:
                    if(softError) {
                        // A soft error empties member.memberBlogs and clears wait, and the flow
                        // still navigates.
                        member.memberBlogs = new Vector();
                        wait = false;
                        break;
                    }
                    activeMember.totalItems = SatelliteData.getIntValue(firstSet, "total_items");
                    activeMember.totalPages = SatelliteData.getIntValue(firstSet, "total_pages");
                    SatelliteData.getIntValue(firstSet, "per_page");
                    activeMember.pageNumber = SatelliteData.getIntValue(firstSet, "page_num");
                    // Paging goes to activeMember; the items go to member's list for 253 and
                    // partner's list for 254.
                    if(253 == command) {
                        loadMediaItems(results, member.memberBlogs);
                        break;
                    }
                    loadMediaItems(results, partner.memberBlogs);
                    break;

                case 255:
                case 256:
                case 257:
                    requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 258:
                case 259:
                case 267:
                case 270:
                case 291:
                case 296:
                case 314:
                case 315:
                case 316: {
                    if(softError) {
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                        break;
                    }
                    pageNum = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    pageCount = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    totalItems = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_items"));
                    perPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "per_page"));
                    int size = (results = SatelliteData.getResults(firstSet)).size();
                    pageImages = null;
                    pageIds = null;
                    System.gc();
                    pageImages = new Image[size];
                    pageIds = new String[size];
                    for(int i = 0; i < size; i++) {
                        Hashtable entry = (Hashtable)results.elementAt(i);
                        pageIds[i] = (String)entry.get("image_id");
                        pageImages[i] = (Image)entry.get("image_data");
                    }
                    break;
                }

                case 260:
                case 261:
                case 262:
                case 263:
                case 265:
                case 266:
                case 272:
                case 273: {
                    Vector items = new Vector();
                    loadMediaItems(results, items);
                    // expanded is carried over from the previous mediaState into whichever holder
                    // receives the new item.
                    boolean wasExpanded = mediaState.expanded;
                    PageData mediaData;
                    if((mediaData = (PageData)items.firstElement()).isLink) {
                        this.mediaCursor = mediaData;
                        this.mediaCursor.totalPages = SatelliteData.getIntValue(firstSet, "total_pages");
                        this.mediaCursor.pageNum = SatelliteData.getIntValue(firstSet, "page_num");
                        this.mediaCursor.expanded = wasExpanded;
                        // Opening one's own link through 261 is redirected to 260.
                        if(command == 261 && this.mediaCursor.memberId.equals(member.memberId)) {
                            this.currentTarget = 260;
                            target = 260;
                        }
                    } else {
                        mediaState = mediaData;
                        mediaState.totalPages = SatelliteData.getIntValue(firstSet, "total_pages");
                        mediaState.pageNum = SatelliteData.getIntValue(firstSet, "page_num");
                        mediaState.expanded = wasExpanded;
                    }
                    // viewerCanComment is copied to mediaState even when the item went to
                    // mediaCursor.
                    mediaState.viewerCanComment = mediaData.viewerCanComment;
                    itemImage = null;
                    System.gc();
                    break;
                }

                case 264:
                case 269:
                    if(softError) {
                        currentProfile.memberBlogs = new Vector();
                        wait = false;
                        break;
                    }
                    currentProfile.totalItems = SatelliteData.getIntValue(firstSet, "total_items");
                    currentProfile.totalPages = SatelliteData.getIntValue(firstSet, "total_pages");
                    SatelliteData.getIntValue(firstSet, "per_page");
                    currentProfile.pageNumber = SatelliteData.getIntValue(firstSet, "page_num");
                    loadMediaItems(results, currentProfile.memberBlogs);
                    break;

                case 279:
                    if(firstResult.containsKey("rating")) {
                        this.mediaCursor.rating = mediaState.rating = SatelliteData.getIntValue(firstResult, "rating");
                    }
                    if(firstResult.containsKey("rating_count")) {
                        this.mediaCursor.ratingCount = mediaState.ratingCount = SatelliteData.getIntValue(firstResult, "rating_count");
                    }
                    break;

                case 280:
                    loadLocation(firstResult, mediaState.location);
                    break;

                case 281:
                case 306:
                    // A comment posted on a picture (306 from 300) only increments commentCount,
                    // and only on success. Example: "4" becomes "5". A non-numeric count throws
                    // into the catch.
                    if(command == 306 && target == 300) {
                        if(status == 0) {
                            int count = Integer.parseInt(commentCount);
                            count++;
                            commentCount = Integer.toString(count);
                        }
                        break;
                    }
                    mediaState.comments = results;
                    // Otherwise the comment page replaces mediaState.comments and the total is
                    // copied to both item holders.
                    this.mediaCursor.commentCount = mediaState.commentCount = SatelliteData.getIntValue(firstSet, "total_items");
                    maxPages = SatelliteData.getIntValue(firstSet, "total_pages");
                    SatelliteData.getIntValue(firstSet, "per_page");
                    pageNumber = SatelliteData.getIntValue(firstSet, "page_num");
                    break;

                case 282:
                    // After posting, the list restarts at page 1, then shares the reload with
                    // delete, which reloads the list it was asked from (281, or 306 for a picture's).
                    pageNumber = 1;
                    target = 281;
                    // fall through

                case 283:
                    requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 286:
                    listItems = results;
                    mediaState.linkCount = SatelliteData.getIntValue(firstSet, "total_items");
                    subTotalPages = SatelliteData.getIntValue(firstSet, "total_pages");
                    SatelliteData.getIntValue(firstSet, "per_page");
                    subPageNumber = SatelliteData.getIntValue(firstSet, "page_num");
                    break;

                case 287:
                case 288:
                    requestPage(286, true, targetScreen, 286, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 292:
                case 826:
                case 827:
                    // Chains the body fetch 307 when ownerFlagPending asks for it.
                    pageImage = (Image)((Hashtable)SatelliteData.getResults(firstSet).elementAt(0)).get("image_data");
                    if(ownerFlagPending) {
                        requestPage(307, true, targetScreen, target, Integer.MAX_VALUE);
                        proceed = false;
                        ownerFlagPending = false;
                    }
                    break;

                case 293:
                    requestPage(retryTarget, wait, targetScreen, retryTarget, arg);
                    proceed = false;
                    break;

                case 295:
                    // After a picture is set from the profile editor (pendingTarget 129) it is
                    // fetched through 192; otherwise the own profile reloads through 202.
                    if(129 == pendingTarget) {
                        requestPage(192, wait, targetScreen, 192, arg);
                        proceed = false;
                        break;
                    }
                    requestPage(202, wait, targetScreen, 202, arg);
                    proceed = false;
                    break;

                case 297:
                case 298: {
                    // A soft error switches to the pendingTarget screen and still proceeds to
                    // navigation.
                    if(softError) {
                        (targetScreen = selectScreen(targetScreen, pendingTarget)).screenId = pendingTarget;
                        break;
                    }
                    pageNum = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    pageCount = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    totalItems = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_items"));
                    perPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "per_page"));
                    int size = (results = SatelliteData.getResults(firstSet)).size();
                    pageImages = null;
                    System.gc();
                    pageImages = new Image[size];
                    pageIds = new String[size];
                    for(int i = 0; i < size; i++) {
                        Hashtable entry = (Hashtable)results.elementAt(i);
                        // Here the ids come from media_id and the items are parsed into
                        // pendingItems.
                        pageIds[i] = (String)entry.get("media_id");
                    }
                    pendingItems = new Vector();
                    loadMediaItems(results, pendingItems);
                    break;
                }

                case 299:
                    proceed = false;
                    showMessage(-101, targetScreen, message);
                    break;

                case 300: {
                    Hashtable imageEntry;
                    itemImage = (imageEntry = (Hashtable)SatelliteData.getResults(firstSet).elementAt(0)).get("image_data") != null
                            && imageEntry.get("image_data") instanceof Image ? (Image)imageEntry.get("image_data") : null;
                    commentCount = SatelliteData.getStringValue(imageEntry, "comment_count");
                    viewCount = SatelliteData.getStringValue(imageEntry, "view_count");
                    itemTitle = SatelliteData.getStringValue(imageEntry, "title");
                    itemId = SatelliteData.getStringValue(imageEntry, "item_id");
                    itemRating = SatelliteData.getIntValue(imageEntry, "rating");
                    galleryType = SatelliteData.getStringValue(imageEntry, "gallery_type");
                    break;
                }

                case 301:
                case 302:
                case 304:
                case 305:
                    if(softError) {
                        proceed = false;
                        showMessage(-101, targetScreen, message);
                        break;
                    }
                    MediaUI.galleryItems = SatelliteData.getResults(firstSet);
                    break;

                case 307:
                    locationProfile.description = (String)((Hashtable)SatelliteData.getResults(firstSet).elementAt(0)).get("body");
                    break;

                case 501:
                    // A message sent from a profile (204) refreshes partner through setPending
                    // directly, skipping requestPage's switch.
                    if(204 == target) {
                        LoadingScreen.startLoading();
                        setPending(api.getExpandedProfile(1, partner.memberId, 2, false, true, SatelliteData.currentUserId, true), targetScreen, 204, 204, arg, wait);
                        proceed = false;
                    }
                    break;

                case 502:
                case 504:
                case 505:
                    // Keeps a copy of the server's message for the next screen.
                    pendingRecipient = new String(message);
                    break;

                case 503:
                    // On status 0 the subscription is marked on partner and, when the open item
                    // belongs to partner, on mediaState, and the message is shown instead of
                    // navigating.
                    if(status == 0) {
                        partner.subscribed = true;
                        if(mediaState != null && partner.memberId.equals(mediaState.memberId)) {
                            mediaState.viewerSubscribed = true;
                        }
                        proceed = false;
                        showMessage(-101, targetScreen, message);
                    }
                    break;

                case 507:
                    if(softError) {
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                        break;
                    }
                    groupProfile.results = SatelliteData.getResults(firstSet);
                    groupProfile.listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    groupProfile.listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    break;

                case 530:
                    // For the folder list (target 531) the folders are stored; other targets store
                    // the list page, and a soft error shows the message over 530 unless the screen
                    // is 202.
                    if(531 == target) {
                        SocialScreen.folders = SatelliteData.getResults(firstSet);
                        break;
                    }
                    if(softError) {
                        if(targetScreen.screenId != 202) {
                            targetScreen.screenId = 530;
                        }
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                        break;
                    }
                    groupProfile.results = SatelliteData.getResults(firstSet);
                    groupProfile.listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    groupProfile.listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    if(softError) {
                        if(202 == targetScreen.screenId) {
                            (targetScreen = selectScreen(targetScreen, 202)).screenId = 202;
                            break;
                        }
                        (targetScreen = selectScreen(targetScreen, 530)).screenId = 530;
                    }
                    break;

                case 531:
                    if(softError) {
                        targetScreen.screenId = 531;
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                        break;
                    }
                    groupProfile.results = results;
                    groupProfile.listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    groupProfile.listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    // Coming from 574 the flow goes to 543 instead, and returnScreenId is cleared.
                    if(574 == groupProfile.returnScreenId) {
                        target = 543;
                        groupProfile.returnScreenId = 0;
                    }
                    break;

                case 545:
                    // After deleting, the folder reloads with 546 as target.
                    requestPage(531, true, targetScreen, 546, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 546:
                    groupProfile.memberProfile = (Hashtable)SatelliteData.getResults(firstSet).elementAt(0);
                    SocialScreen.totalPages = SatelliteData.getIntValue(firstSet, "total_pages");
                    SocialScreen.currentPage = SatelliteData.getIntValue(firstSet, "page_num");
                    break;

                case 550:
                case 567:
                    // After leaving, the recorded list target reloads through 530; 551 and 552
                    // reload 538 and 534.
                    requestPage(530, wait, targetScreen, target, arg);
                    proceed = false;
                    break;

                case 551:
                    requestPage(530, wait, targetScreen, 538, arg);
                    proceed = false;
                    break;

                case 552:
                    requestPage(530, wait, targetScreen, 534, arg);
                    proceed = false;
                    break;

                case 558:
                case 559:
                    currentProfile.placeMembers = SatelliteData.getResults(firstSet);
                    if(null != currentProfile.placeMembers) {
                        currentProfile.memberPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                        currentProfile.memberPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    }
                    if(softError) {
                        wait = false;
                    }
                    break;

                case 560:
                    // For an accept the message is kept and the flow goes to 555; a
                    // decline reloads the folder (531).
                    if(-8000 == target) {
                        pendingRecipient = message;
                        target = 555;
                        break;
                    }
                    LoadingScreen.startLoading();
                    requestPage(531, true, targetScreen, 546, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 561:
                    LoadingScreen.startLoading();
                    requestPage(558, wait, targetScreen, target, arg);
                    proceed = false;
                    // memberCount is adjusted locally after the reload is requested.
                    currentProfile.memberCount--;
                    break;

                case 562:
                    LoadingScreen.startLoading();
                    requestPage(558, wait, targetScreen, target, arg);
                    proceed = false;
                    currentProfile.memberCount++;
                    break;

                case 563:
                    groupProfile.results = SatelliteData.getResults(firstSet);
                    groupProfile.listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    groupProfile.listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    // A soft error stores the page anyway, then switches to settings screen 706
                    // with the message.
                    if(softError) {
                        (targetScreen = selectScreen(targetScreen, 706)).screenId = 706;
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                    }
                    break;

                case 564:
                    LoadingScreen.startLoading();
                    requestPage(563, wait, targetScreen, 563, arg);
                    proceed = false;
                    break;

                case 568:
                    // Resigning reloads the group owner list when the target is 537, else the
                    // place owner list 533.
                    if(537 == target) {
                        requestPage(530, wait, targetScreen, 537, arg);
                    } else {
                        requestPage(530, wait, targetScreen, 533, arg);
                    }
                    proceed = false;
                    break;

                case 575:
                    // Reply to the count refresh: the first row refreshes member's counters, then
                    // the flow navigates to the target passed to isGroupRefresh.
                    loadCounts((Hashtable)results.elementAt(0), member);
                    break;

                case 598: {
                    // Example: messagesUnread "7" and a folder with 3 unread gives "4"; "2" with 3
                    // gives 0 through the clamp. The folder's counts are then set to "0".
                    Hashtable folder = (Hashtable)SocialScreen.folders.elementAt(SocialScreen.folderIndex);
                    int unread;
                    if((unread = SatelliteData.parseIntSafe(SatelliteMidlet.session.member.messagesUnread) - SatelliteData.getIntValue(folder, "unread_count")) < 0) {
                        unread = 0;
                    }
                    SatelliteMidlet.session.member.messagesUnread = Integer.toString(unread);
                    folder.remove("unread_count");
                    folder.put("unread_count", "0");
                    folder.remove("total_count");
                    folder.put("total_count", "0");
                    break;
                }

                case 601:
                case 602:
                case 603:
                    if(softError) {
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                        break;
                    }
                    placeProfile.results = SatelliteData.getResults(firstSet);
                    placeProfile.listPage = SatelliteData.parseIntSafe((String)firstSet.get("page_num"));
                    placeProfile.listPages = SatelliteData.parseIntSafe((String)firstSet.get("total_pages"));
                    break;

                case 706: {
                    // Copies the six settings into member, where requests 708 to 720 read them
                    // back.
                    Hashtable settings = (Hashtable)SatelliteData.getResults(firstSet).elementAt(0);
                    member.commentingStatus = (String)settings.get("commenting_status");
                    member.commentAlerts = (String)settings.get("comment_alerts");
                    member.allowPictureMessage = (String)settings.get("allow_picture_message");
                    member.onlineStatus = (String)settings.get("online_status");
                    member.linkAlerts = (String)settings.get("link_alerts");
                    member.saveCameraImage = (String)settings.get("save_camera_image");
                    break;
                }

                case 708:
                    // Coming from 574 the settings save does not navigate.
                    if(574 == groupProfile.returnScreenId) {
                        proceed = false;
                    }
                    break;

                case 717:
                    // Persists the new name.
                    SatelliteData.userName = member.editText;
                    updateVersion();
                    break;

                case 802:
                    // On success loading is stopped and restarted around a 10 ms pause and the
                    // target reloads: items 260 to 272 reload as they are, place posts (269)
                    // reload the place 231, and other lists restart at page 1.
                    if(0 == status) {
                        LoadingScreen.stopLoading();
                        try {
                            Thread.sleep(10L);
                        } catch(Exception e) {
                        }
                        LoadingScreen.startLoading();
                        switch(target) {
                        case 260:
                        case 261:
                        case 265:
                        case 272:
                            requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                            break;

                        case 269:
                            requestPage(231, true, targetScreen, 269, Integer.MAX_VALUE);
                            break;

                        default:
                            activeMember.pageNumber = 1;
                            currentProfile.pageNumber = 1;
                            requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                            break;
                        }
                        proceed = false;
                    }
                    break;

                case 803:
                    // A created group's id comes from group_id, while an updated one keeps its id;
                    // both reload the group view 222.
                    if(222 != locationProfile.sourceScreenId) {
                        currentProfile.memberId = SatelliteData.getStringOrEmpty(firstResult, "group_id");
                    }
                    proceed = false;
                    requestPage(222, true, targetScreen, 222, Integer.MAX_VALUE);
                    break;

                case 804:
                    // On success reloads like 802, without the place branch.
                    if(0 == status) {
                        LoadingScreen.startLoading();
                        switch(target) {
                        case 260:
                        case 261:
                        case 265:
                        case 272:
                            requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                            break;

                        default:
                            activeMember.pageNumber = 1;
                            currentProfile.pageNumber = 1;
                            requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                            break;
                        }
                        proceed = false;
                    }
                    break;

                case 806:
                    // An updated place reloads 231; a new place's id is kept in currentProfile and
                    // the flow navigates.
                    if(231 == locationProfile.sourceScreenId) {
                        requestPage(231, wait, targetScreen, 231, Integer.MAX_VALUE);
                        proceed = false;
                        break;
                    }
                    currentProfile.memberId = (String)((Hashtable)SatelliteData.getResults(firstSet).elementAt(0)).get("place_id");
                    break;

                case 809:
                case 822:
                    pendingRecipient = message;
                    // Invites and forwards keep the message and clear the back stack.
                    backStack.removeAllElements();
                    break;

                case 813:
                    if(softError) {
                        wait = false;
                    }
                    locationProfile.listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    locationProfile.listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "per_page"));
                    locationProfile.results = SatelliteData.getResults(firstSet);
                    // Searches started as -9000 or -9001 show 813; an empty result at 813 opens
                    // the create form 806.
                    if(-9000 == target || -9001 == target) {
                        target = 813;
                    }
                    if(813 == target && (null == locationProfile.results || 0 == locationProfile.results.size())) {
                        target = 806;
                    }
                    break;

                case 814:
                case 820:
                    locationProfile.memberProfile = (Hashtable)SatelliteData.getResults(firstSet).elementAt(0);
                    break;

                case 819:
                    requestPage(232, true, targetScreen, 232, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                case 843:
                case 844:
                    if(0 == status) {
                        LoadingScreen.startLoading();
                        // Scans the keys for "results" holding a Vector and keeps it as the option
                        // list; loading restarts on success.
                        if(firstSet != null && !firstSet.isEmpty()) {
                            Enumeration keys = firstSet.keys();
                            while(keys.hasMoreElements()) {
                                Object key;
                                if((key = keys.nextElement()) != null && key instanceof String && key.equals("results")
                                        && firstSet.get(key) != null && firstSet.get(key) instanceof Vector) {
                                    locationProfile.optionList = (Vector)firstSet.get(key);
                                }
                            }
                        }
                    }
                    break;

                case 846:
                    locationProfile.listPage = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "page_num"));
                    locationProfile.listPages = SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "total_pages"));
                    SatelliteData.parseIntSafe(SatelliteData.getString(firstSet, "per_page"));
                    locationProfile.results = results;
                    break;

                case 852:
                    requestPage(target, true, targetScreen, target, Integer.MAX_VALUE);
                    proceed = false;
                    break;

                default:
                    break;
                }
                // Server-defined pages: a soft error shows the message, otherwise the results go
                // to extraProfile.
                if(2000 <= command) {
                    if(softError) {
                        showMessage(-101, targetScreen, message);
                        proceed = false;
                    } else {
                        extraProfile.results = (Vector)firstSet.get("results");
                    }
                }
            }
            // Handlers that chained a request or showed a message stop here.
            if(!proceed) {
                return;
            }
            // Status 9998 returns to the login screen 115 in sign-in-only mode. A reply carrying
            // both a and href gives the -300 message with a link, else -100. Without flags[2] and
            // without a customer id the appGuid is dropped.
            if(status == 9998) {
                GameCanvas loginScreen;
                (loginScreen = selectScreen(targetScreen, 115)).screenId = 115;
                if(!SatelliteData.flags[2] && (null == SatelliteData.customerId || "".equals(SatelliteData.customerId))) {
                    SatelliteData.appGuid = "";
                }
                RegisterScreen.signInOnly = true;
                SatelliteData.fontName = SatelliteData.getString(firstSet, "a");
                SatelliteData.baseUrl = SatelliteData.getString(firstSet, "href");
                SatelliteData.dirty = "1".equals(SatelliteData.getString(firstSet, "exit_on_link"));
                if(SatelliteData.baseUrl != null && SatelliteData.fontName != null) {
                    showMessage(-300, loginScreen, message, null);
                    return;
                }
                showMessage(-100, loginScreen, message, null);
                return;
            }
            // A hard error held back during a count refresh is shown now instead of navigating.
            if(errorPending) {
                errorPending = false;
                showMessage(-100, targetScreen, errorText);
                return;
            }
            // Hard error on a request that waits for its result.
            if(wait && 0 != status && !softError) {
                if(!isGroupRefresh(targetScreen, target)) {
                    // 7001 opens 845 and then goes on to the message handling; 2001 and 2005 from
                    // forwards (822) or invites (809) set the screen to be reshown as 833 or 808.
                    if(status == 7001) {
                        navigate(targetScreen, 845, arg);
                    } else if(2005 == status && 822 == command) {
                        targetScreen.screenId = 833;
                    } else if(2001 == status && 822 == command) {
                        targetScreen.screenId = 833;
                    } else if(2005 == status && 809 == command) {
                        targetScreen.screenId = 808;
                    } else if(2001 == status && 809 == command) {
                        targetScreen.screenId = 808;
                    } else if(168 == command) {
                        // A failed registration removes the two 1 entries that request 168
                        // appended.
                        pathIds.removeElementAt(pathIds.size() - 1);
                        pathIds.removeElementAt(pathIds.size() - 1);
                    }
                    if(2013 == status) {
                        // Status 2013 discards the appGuid and the registration path and returns
                        // to screen 101.
                        SatelliteData.appGuid = "";
                        pathIds = new Vector();
                        pathStack = new Stack();
                        (targetScreen = selectScreen(targetScreen, 101)).screenId = 101;
                    }
                    // Statuses other than 22119 end with the error message, with the link variant
                    // (-300) when a and href are present.
                    if(22119 != status && 22119 != SatelliteData.getResultStatus(hashtable)) {
                        SatelliteData.fontName = SatelliteData.getString(firstSet, "a");
                        SatelliteData.baseUrl = SatelliteData.getString(firstSet, "href");
                        SatelliteData.dirty = "1".equals(SatelliteData.getString(firstSet, "exit_on_link"));
                        if(SatelliteData.baseUrl != null && SatelliteData.fontName != null) {
                            showMessage(-300, targetScreen, message, results);
                            return;
                        }
                        showMessage(-100, targetScreen, message, results);
                        return;
                    }
                    // For status 22119 a MenuScreen is built from the first result's message
                    // and buy_url. run() is called directly; on any thread other than worker, that
                    // installs pendingScreen at once.
                    pendingScreen = new MenuScreen();
                    pendingScreen.screenId = 22119;
                    Hashtable offer;
                    alertMessage = SatelliteData.getString(offer = (Hashtable)SatelliteData.getResults(firstSet).elementAt(0), "message");
                    buyUrl = SatelliteData.getString(offer, "buy_url");
                    pendingScreen.initLayout();
                    run();
                    return;
                }
                // A count refresh was started instead; its reply shows this message.
                errorPending = true;
                errorText = message;
                return;
            }
            // A pending count refresh runs first, and its reply navigates.
            if(isGroupRefresh(targetScreen, target)) {
                return;
            }
            // Normal success: navigate to the recorded or redirected target.
            if(22119 != status) {
                navigate(targetScreen, target, arg);
                return;
            }
            (pendingScreen = new MenuScreen()).screenId = 22119;
            Hashtable offer;
            alertMessage = SatelliteData.getString(offer = (Hashtable)SatelliteData.getResults(firstSet).elementAt(0), "message");
            buyUrl = SatelliteData.getString(offer, "buy_url");
            pendingScreen.initLayout();
            run();
        } catch(Exception exception) {
            return;
        } finally {
            // The reply map is cleared on every path through the try; vectors already kept in
            // fields stay intact, because clear removes only the map's own entries.
            if(null != hashtable) {
                hashtable.clear();
            }
        }
    }

    /**
     * Stores what the reply handler needs to match and act on the reply; a null header records -1.
     */
    private void setPending(Hashtable hashtable, GameCanvas currentScreen, int command, int target, int arg, boolean wait) {
        lastMessageId = null != hashtable ? ((Integer)hashtable.get("message_id")).intValue() : -1;
        this.activeScreen = currentScreen;
        this.currentCommand = command;
        this.currentTarget = target;
        lastArg = arg;
        this.waitForResult = wait;
    }

    /**
     * Runs for any request that set refreshPending: sends the counts request 575 with
     * currentPageId as target and returns true, so the caller does not navigate itself.
     */
    private boolean isGroupRefresh(GameCanvas currentScreen, int currentPageId) {
        boolean flag = false;
        if(refreshPending) {
            requestPage(575, true, currentScreen, currentPageId, Integer.MAX_VALUE);
            refreshPending = false;
            flag = true;
        }
        return flag;
    }

    /**
     * Reads an expanded member profile: the first result holds sections keyed by API method name
     * for the profile, the connections and the blog list. A missing profile or connections section
     * throws. Afterwards the reply's sections and results are cleared and the registration member
     * list dropped; the method returns true whenever it completes.
     */
    private boolean loadMemberProfile(Hashtable hashtable, RequestState requestState) {
        Vector vector = SatelliteData.getResults(hashtable);
        Hashtable sections = new Hashtable();
        if(vector != null && 0 != vector.size()) {
            sections = (Hashtable)vector.firstElement();
        }
        Hashtable profile = (Hashtable)SatelliteData.getResults((Hashtable)sections.get("Member_getProfile")).firstElement();
        Hashtable connections = (Hashtable)SatelliteData.getResults((Hashtable)sections.get("Member_getConnections")).firstElement();
        Hashtable blogList;
        Vector blogs = SatelliteData.getResults(blogList = (Hashtable)sections.get("Member_getBlogList"));
        requestState.memberId = SatelliteData.getStringOrEmpty(profile, "member_id");
        requestState.name = SatelliteData.getStringOrEmpty(profile, "member_name");
        requestState.gender = SatelliteData.getStringOrEmpty(profile, "gender_id");
        SatelliteData.getStringOrEmpty(profile, "age");
        requestState.headline = SatelliteData.getStringOrEmpty(profile, "headline");
        requestState.onlineStatus = SatelliteData.getStringOrEmpty(profile, "online_status");
        requestState.hasNewMessages = SatelliteData.getIntValue(profile, "has_new_messages") == 1;
        requestState.memberImage = SatelliteData.getImage(profile, "image_data");
        requestState.imageId = SatelliteData.getStringOrEmpty(profile, "image_id");
        // imageId and coverImageId both hold image_id.
        requestState.coverImageId = SatelliteData.getStringOrEmpty(profile, "image_id");
        requestState.commentCountValue = SatelliteData.getStringOrEmpty(profile, "comment_count");
        SatelliteData.getStringOrEmpty(profile, "fives_count");
        requestState.subscribed = SatelliteData.getIntValue(profile, "viewer_is_subscribed") == 1;
        requestState.friend = SatelliteData.getIntValue(profile, "viewer_is_friend") == 1;
        requestState.canComment = SatelliteData.getIntValue(profile, "viewer_can_comment") == 1;
        requestState.pageNumber = 1;
        SatelliteData.getIntValue(blogList, "per_page");
        requestState.totalItems = SatelliteData.getIntValue(blogList, "total_items");
        requestState.totalPages = SatelliteData.getIntValue(blogList, "total_pages");
        loadLocation(profile, requestState.location);
        loadCounts(connections, requestState);
        loadMediaItems(blogs, requestState.memberBlogs);
        sections.clear();
        if(null != vector) {
            vector.removeAllElements();
        }
        RegisterScreen.memberList = null;
        return true;
    }

    /**
     * Same as loadMemberProfile for groups (6) and places (7): typeCode and the section keys
     * follow type. isOwner compares the owner id with the session controller's signed-in member.
     */
    private boolean loadGroupProfile(int type, Hashtable hashtable, RequestState requestState) {
        String profileKey = "Group_getProfile";
        String memberListKey = "Group_getMemberList";
        String blogListKey = "Group_getBlogList";
        requestState.typeCode = 6;
        if(type == 7) {
            profileKey = "Place_getProfile";
            memberListKey = "Place_getMemberList";
            blogListKey = "Place_getBlogList";
            requestState.typeCode = 7;
        }
        Vector vector = SatelliteData.getResults(hashtable);
        Hashtable sections = new Hashtable();
        if(vector != null && 0 != vector.size()) {
            sections = (Hashtable)vector.firstElement();
        }
        Hashtable profile = (Hashtable)SatelliteData.getResults((Hashtable)sections.get(profileKey)).firstElement();
        Hashtable memberList = (Hashtable)sections.get(memberListKey);
        requestState.placeMembers = SatelliteData.getResults(memberList);
        Hashtable blogList;
        Vector blogs = SatelliteData.getResults(blogList = (Hashtable)sections.get(blogListKey));
        requestState.pageNumber = 1;
        SatelliteData.getIntValue(blogList, "per_page");
        requestState.totalItems = SatelliteData.getIntValue(blogList, "total_items");
        requestState.totalPages = SatelliteData.getIntValue(blogList, "total_pages");
        requestState.name = SatelliteData.getStringOrEmpty(profile, "name");
        requestState.ownerName = SatelliteData.getStringOrEmpty(profile, "owner_member_name");
        requestState.ownerId = SatelliteData.getStringOrEmpty(profile, "owner_member_id");
        requestState.description = SatelliteData.getStringOrEmpty(profile, "description");
        requestState.viewerMember = SatelliteData.getIntValue(profile, "viewer_is_member") == 1;
        requestState.isOwner = SatelliteData.getStringOrEmpty(profile, "owner_member_id").equals(SatelliteMidlet.session.member.memberId);
        // Phone and address are set here; loadLocation below sets part8 from phone_number again
        // and leaves part9 as it is.
        requestState.location.part8 = SatelliteData.getStringOrEmpty(profile, "phone_number");
        requestState.location.part9 = SatelliteData.getStringOrEmpty(profile, "address");
        requestState.memberImage = SatelliteData.getImage(profile, "image_data");
        requestState.coverImageId = SatelliteData.getStringOrEmpty(profile, "image_id");
        requestState.memberPage = SatelliteData.getIntValue(memberList, "page_num");
        requestState.memberPages = SatelliteData.getIntValue(memberList, "total_pages");
        requestState.memberCount = SatelliteData.getIntValue(memberList, "total_items");
        SatelliteData.getIntValue(memberList, "per_page");
        loadLocation(profile, requestState.location);
        loadMediaItems(blogs, requestState.memberBlogs);
        return true;
    }

    /**
     * Copies the location fields of a row; part1 holds location_id, the value the profile, post
     * and place requests send as the location.
     */
    protected static void loadLocation(Hashtable hashtable, ProfileFields location) {
        location.part1 = SatelliteData.getStringOrEmpty(hashtable, "location_id");
        location.part2 = SatelliteData.getStringOrEmpty(hashtable, "location_field_1");
        location.part3 = SatelliteData.getStringOrEmpty(hashtable, "location_field_2");
        location.part4 = SatelliteData.getStringOrEmpty(hashtable, "location_field_3");
        location.part5 = SatelliteData.getStringOrEmpty(hashtable, "location_field_4");
        location.part6 = SatelliteData.getStringOrEmpty(hashtable, "location_field_5");
        location.part7 = SatelliteData.getStringOrEmpty(hashtable, "location_short_name");
        location.part8 = SatelliteData.getStringOrEmpty(hashtable, "phone_number");
    }

    /**
     * Replaces the contents of the target vector with one PageData per row. item_type picks
     * itemKind: LINK 4, EVENT 3, POST and anything else 1. Example: a row of type "EVENT" gets
     * kind 3, isEvent true and its start date and time in place of date and time.
     * unread_comment_count wins over comment_count when present.
     */
    private void loadMediaItems(Vector vector, Vector vector1) {
        Enumeration enumeration = vector.elements();
        vector1.removeAllElements();
        while(enumeration.hasMoreElements()) {
            Hashtable hashtable = (Hashtable)enumeration.nextElement();
            PageData mediaData = new PageData();
            mediaData.itemId = SatelliteData.getStringOrEmpty(hashtable, "item_id");
            mediaData.itemType = SatelliteData.getStringOrEmpty(hashtable, "item_type");
            if(!SatelliteData.equalsIgnoreCase(mediaData.itemType, "POST")) {
                if(SatelliteData.equalsIgnoreCase(mediaData.itemType, "LINK")) {
                    mediaData.itemKind = 4;
                } else if(SatelliteData.equalsIgnoreCase(mediaData.itemType, "EVENT")) {
                    mediaData.itemKind = 3;
                } else {
                    mediaData.itemKind = 1;
                }
            } else {
                mediaData.itemKind = 1;
            }
            mediaData.date = SatelliteData.getStringOrEmpty(hashtable, "date");
            mediaData.time = SatelliteData.getStringOrEmpty(hashtable, "time");
            mediaData.title = SatelliteData.getStringOrEmpty(hashtable, "title");
            mediaData.body = SatelliteData.getStringOrEmpty(hashtable, "body");
            mediaData.memberName = SatelliteData.getStringOrEmpty(hashtable, "member_name");
            mediaData.memberId = SatelliteData.getStringOrEmpty(hashtable, "member_id");
            mediaData.online = SatelliteData.getStringOrEmpty(hashtable, "online_status").equals("ONLINE");
            mediaData.genderId = SatelliteData.getStringOrEmpty(hashtable, "gender_id");
            mediaData.rating = SatelliteData.getIntValue(hashtable, "rating");
            mediaData.ratingCount = SatelliteData.getIntValue(hashtable, "rating_count");
            if(hashtable.containsKey("unread_comment_count")) {
                mediaData.commentCount = SatelliteData.getIntValue(hashtable, "unread_comment_count");
            } else {
                mediaData.commentCount = SatelliteData.getIntValue(hashtable, "comment_count");
            }
            mediaData.linkCount = SatelliteData.getIntValue(hashtable, "link_count");
            mediaData.linkToType = SatelliteData.getStringOrEmpty(hashtable, "link_to_type");
            mediaData.linkToId = SatelliteData.getStringOrEmpty(hashtable, "link_to_id");
            mediaData.isLink = SatelliteData.equalsIgnoreCase(mediaData.itemType, "LINK");
            mediaData.isEvent = SatelliteData.equalsIgnoreCase(mediaData.itemType, "EVENT");
            mediaData.imageId = SatelliteData.getStringOrEmpty(hashtable, "image_id");
            mediaData.image = SatelliteData.getImage(hashtable, "image_data");
            mediaData.viewerCanComment = SatelliteData.getIntValue(hashtable, "viewer_can_comment") == 1;
            mediaData.viewerSubscribed = SatelliteData.getIntValue(hashtable, "viewer_is_subscribed") == 1;
            mediaData.viewerFriend = SatelliteData.getIntValue(hashtable, "viewer_is_friend") == 1;
            mediaData.restricted = SatelliteData.getIntValue(hashtable, "viewing_is_restricted") == 1;
            mediaData.parentId = SatelliteData.getStringOrEmpty(hashtable, "parent_id");
            mediaData.parentMemberId = SatelliteData.getStringOrEmpty(hashtable, "parent_member_id");
            mediaData.parentType = SatelliteData.getStringOrEmpty(hashtable, "parent_type");
            mediaData.parentName = SatelliteData.getStringOrEmpty(hashtable, "parent_name");
            mediaData.title1 = SatelliteData.getStringOrEmpty(hashtable, "title_1");
            mediaData.title2 = SatelliteData.getStringOrEmpty(hashtable, "title_2");
            if(mediaData.isEvent) {
                mediaData.date = SatelliteData.getStringOrEmpty(hashtable, "start_date");
                mediaData.time = SatelliteData.getStringOrEmpty(hashtable, "start_time");
            }
            loadLocation(hashtable, mediaData.location);
            vector1.addElement(mediaData);
        }
    }

    /**
     * Copies the unread counters and totals of a counts row. A row without member_id is the
     * member's own and its totals go into requestState; a row with member_id fills the static last
     * counts instead. With countsDirty set the last counts are recomputed: example owner total "2"
     * plus member total "3" gives lastGroupCount "5", and fan, subscription and friend totals come
     * from partner.
     */
    private void loadCounts(Hashtable hashtable, RequestState requestState) {
        SatelliteData.getStringOrEmpty(hashtable, "messages_count");
        requestState.messagesUnread = SatelliteData.getStringOrEmpty(hashtable, "messages_unread_count");
        requestState.friendsUnread = SatelliteData.getStringOrEmpty(hashtable, "friends_total_unread_count");
        requestState.groupMemberUnread = SatelliteData.getStringOrEmpty(hashtable, "group_member_total_unread_count");
        requestState.groupOwnerTotal = SatelliteData.getStringOrEmpty(hashtable, "group_owner_total_count");
        requestState.groupOwnerUnread = SatelliteData.getStringOrEmpty(hashtable, "group_owner_total_unread_count");
        requestState.fansUnread = SatelliteData.getStringOrEmpty(hashtable, "fans_total_unread_count");
        requestState.commentTotal = SatelliteData.getStringOrEmpty(hashtable, "comment_total_count");
        requestState.commentUnread = SatelliteData.getStringOrEmpty(hashtable, "comment_total_unread_count");
        requestState.linksTotal = SatelliteData.getStringOrEmpty(hashtable, "links_total_count");
        requestState.linksUnread = SatelliteData.getStringOrEmpty(hashtable, "links_total_unread_count");
        requestState.subscriptionsUnread = SatelliteData.getStringOrEmpty(hashtable, "subscriptions_total_unread_count");
        requestState.placeMemberUnread = SatelliteData.getStringOrEmpty(hashtable, "place_member_total_unread_count");
        requestState.placeOwnerTotal = SatelliteData.getStringOrEmpty(hashtable, "place_owner_total_count");
        requestState.placeOwnerUnread = SatelliteData.getStringOrEmpty(hashtable, "place_owner_total_unread_count");
        if(null == hashtable.get("member_id")) {
            requestState.groupMemberTotal = SatelliteData.getStringOrEmpty(hashtable, "group_member_total_count");
            requestState.placeMemberTotal = SatelliteData.getStringOrEmpty(hashtable, "place_member_total_count");
            requestState.friendsTotal = SatelliteData.getStringOrEmpty(hashtable, "friends_total_count");
            requestState.subscriptionsTotal = SatelliteData.getStringOrEmpty(hashtable, "subscriptions_total_count");
            requestState.fansTotal = SatelliteData.getStringOrEmpty(hashtable, "fans_total_count");
        } else {
            lastGroupCount = SatelliteData.getStringOrEmpty(hashtable, "groups_total_count");
            lastPlaceCount = SatelliteData.getStringOrEmpty(hashtable, "places_total_count");
            lastFanCount = SatelliteData.getStringOrEmpty(hashtable, "fans_total_count");
            lastSubCount = SatelliteData.getStringOrEmpty(hashtable, "subscriptions_total_count");
            lastFriendCount = SatelliteData.getStringOrEmpty(hashtable, "friends_total_count");
        }
        if(countsDirty) {
            lastGroupCount = Integer.toString(SatelliteData.parseIntSafe(requestState.groupOwnerTotal) + SatelliteData.parseIntSafe(requestState.groupMemberTotal));
            lastPlaceCount = Integer.toString(SatelliteData.parseIntSafe(requestState.placeOwnerTotal) + SatelliteData.parseIntSafe(requestState.placeMemberTotal));
            lastFanCount = partner.fansTotal;
            lastSubCount = partner.subscriptionsTotal;
            lastFriendCount = partner.friendsTotal;
        }
        countsDirty = false;
    }

    /**
     * Sets backTarget from the new screen, pushes the previous id unless it is a transient screen,
     * empties the stack on home, then asks the display to run this controller on its event thread.
     */
    private void switchScreen(GameCanvas previousScreen, int previousScreenId, GameCanvas nextScreen) {
        this.currentScreen = previousScreen;
        this.pendingScreen = nextScreen;
        boolean remember = true;
        if(202 == nextScreen.screenId) {
            backTarget = 0;
        } else if(530 == nextScreen.screenId) {
            backTarget = 1;
        } else if(0 != selectScreenKind(nextScreen.screenId)) {
            backTarget = nextScreen.screenId;
        }
        if(nextScreen.screenId != previousScreenId) {
            // Screens that are never pushed on the back stack
            int[] transientIds = {
                -101, -100, -300, 293, 255, 228, 278, 220, 288, 555, 572, 573, 552, 545, 825,
                502, 503, 504, 506, 823, 824, 828, 283, 703, 816, 840, 829, 830, 836, 835
            };
            int length = transientIds.length;
            while(--length >= 0) {
                if(previousScreenId == transientIds[length]) {
                    remember = false;
                    break;
                }
            }
            if(this.currentScreen != null && remember) {
                // Example: with [202, 530] held, leaving 531 drops 202 and gives [530, 531].
                if(backStack.size() >= 2) {
                    backStack.removeElementAt(0);
                }
                backStack.push(new Integer(previousScreenId));
            }
            if(202 == nextScreen.screenId) {
                backStack.removeAllElements();
            }
        }
        // callSerially runs run() on the display's event thread, where the non-worker branch
        // installs pendingScreen.
        SatelliteMidlet.display.callSerially(this);
    }

    /**
     * A null previous screen makes newCanvas the static screen, as the Back paths do. The canvas
     * is laid out and notified before it is queued.
     */
    private void showScreen(GameCanvas previousScreen, int previousScreenId, GameCanvas newCanvas) {
        if(null == previousScreen) {
            screen = newCanvas;
        }
        newCanvas.initLayout();
        newCanvas.showNotify();
        switchScreen(previousScreen, previousScreenId, newCanvas);
    }

    /**
     * Opens a TextBox for a widget. maxLength is capped at 1000 and the starting text cut to fit,
     * since a TextBox rejects text longer than its maximum. Example: maxLength 20 with 30
     * characters keeps the first 20. The OK command goes to the cache while loading, else to the
     * session controller.
     */
    public static void showTextInput(TextWidget item, String title, String fallbackText, int maxLength, int inputConstraints) {
        if(maxLength > 1000) {
            maxLength = 1000;
        }
        inputTarget = item;
        if(maxLength < fallbackText.length()) {
            fallbackText = fallbackText.substring(0, maxLength);
        }
        inputBox = new TextBox(title, fallbackText, maxLength, inputConstraints);
        if(SatelliteMidlet.loading) {
            inputBox.addCommand(new Command(StringTable2.strings[43], 4, 1));
        } else {
            inputBox.addCommand(new Command(StringTable.strings[216], 4, 1));
        }
        // The current displayable must be a MainCanvas; it is shown again when input closes.
        inputReturnScreen = (MainCanvas)SatelliteMidlet.display.getCurrent();
        if(SatelliteMidlet.loading) {
            inputBox.setCommandListener(SatelliteMidlet.cache);
        } else {
            inputBox.setCommandListener(SatelliteMidlet.session);
        }
        SatelliteMidlet.display.setCurrent(inputBox);
    }

    /**
     * Restores the canvas, passes inputText to the widget and clears the input state; inputText
     * must be set first.
     */
    public static void closeTextInput() {
        SatelliteMidlet.display.setCurrent(inputReturnScreen);
        inputTarget.setText(inputText);
        SatelliteMidlet.display.setCurrent(inputReturnScreen);
        inputReturnScreen = null;
        inputText = null;
        inputBox = null;
    }

    /**
     * Resets the gallery paging to page 1 of 1 with 5 per page and no pending target; the loaded
     * picture is kept unless clearImage is true.
     */
    public static void resetState(boolean clearImage) {
        if(clearImage) {
            pageImage = null;
        }
        pageImages = null;
        pageIds = null;
        currentId = null;
        totalItems = 0;
        perPage = 5;
        pageNum = 1;
        pageCount = 1;
        pageIndex = 0;
        pendingTarget = Integer.MIN_VALUE;
    }

    /**
     * Persists the user data under the MIDlet-Version property, the same key startSession loads
     * with.
     */
    public static void updateVersion() {
        SatelliteData.saveUserSecret(midlet.getAppProperty("MIDlet-Version"));
    }

    /**
     * TextBox OK delivers the text; home reloads the own profile with an empty back stack; search
     * opens 601 or, while a request is loading, cancels it; Back leaves camera and overlay states
     * first, then pops the back stack, then falls back on backTarget.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(displayable instanceof TextBox) {
            // Command type 4 is Command.OK.
            if(command.getCommandType() == 4) {
                inputText = inputBox.getString();
                closeTextInput();
                return;
            }
        } else {
            if(command == SatelliteMidlet.homeCommand) {
                // Camera and overlay are closed before leaving the screen.
                member.attr = null;
                if(((GameCanvas)displayable).isActive()) {
                    ((GameCanvas)displayable).hideOverlay();
                }
                if(0 != GameCanvas.cameraState) {
                    GameCanvas.stopCamera();
                }
                backStack.removeAllElements();
                requestPage(202, true, (GameCanvas)displayable, 202, Integer.MAX_VALUE);
                return;
            }
            if(command == SatelliteMidlet.searchCommand) {
                if(LoadingScreen.loading) {
                    // Cancelling a pending request: drop its response and restore the previous page
                    lastMessageId = -1;
                    LoadingScreen.loading = false;
                    switch(((GameCanvas)displayable).screenId) {
                    case 216:
                        HomeUI.pageIndex = HomeUI.savedPageIndex;
                        break;

                    case 253:
                    case 254:
                    case 264:
                    case 269:
                        activeMember.pageNumber = selectedIndex;
                        return;

                    case 259:
                    case 267:
                    case 270:
                    case 291:
                    case 296:
                    case 314:
                    case 315:
                    case 316:
                        pageNum = selectedIndex;
                        return;

                    case 508:
                    case 509:
                    case 510:
                    case 511:
                    case 512:
                    case 530:
                    case 532:
                    case 533:
                    case 534:
                    case 535:
                    case 536:
                    case 537:
                    case 538:
                    case 541:
                    case 542:
                    case 546:
                    case 563:
                        groupProfile.listPage = groupProfile.savedPage;
                        return;

                    case 558:
                    case 559:
                        currentProfile.memberPage = groupProfile.savedPage;
                        return;

                    case 604:
                        placeProfile.listPage = placeProfile.savedPage;
                        return;

                    case 813:
                    case 847:
                        locationProfile.listPage = locationProfile.savedPage;
                        return;

                    default:
                        break;
                    }
                    return;
                }
                member.attr = null;
                if(((GameCanvas)displayable).isActive()) {
                    ((GameCanvas)displayable).hideOverlay();
                }
                if(0 != GameCanvas.cameraState) {
                    GameCanvas.stopCamera();
                }
                navigate((GameCanvas)displayable, 601, Integer.MAX_VALUE);
                return;
            }
            if(command == SatelliteMidlet.backCommand) {
                // Camera states 1 and 3 are stopped, and state 2 restarts the camera and hides the
                // overlay; each of these consumes the Back press.
                GameCanvas currentScreen = MainCanvas.screen;
                if(1 == GameCanvas.cameraState || 3 == GameCanvas.cameraState) {
                    GameCanvas.stopCamera();
                    return;
                }
                if(2 == GameCanvas.cameraState) {
                    currentScreen.startCamera();
                    currentScreen.hideOverlay();
                    return;
                }
                if(currentScreen.isActive()) {
                    currentScreen.hideOverlay();
                    return;
                }
                GameCanvas gameCanvas = MainCanvas.screen;
                // A popped id is rebuilt through selectScreen and shown without pushing, so going
                // back does not stack the screen being left.
                if(!backStack.empty()) {
                    int screenId = ((Integer)backStack.pop()).intValue();
                    GameCanvas restoredScreen;
                    (restoredScreen = selectScreen(gameCanvas instanceof GameCanvas ? gameCanvas : null, screenId)).setScreenId(screenId);
                    restoredScreen.initLayout();
                    showScreen(null, Integer.MIN_VALUE, restoredScreen);
                    return;
                }
                if(gameCanvas instanceof GameCanvas) {
                    GameCanvas currentScreen2 = gameCanvas;
                    // Empty stack: backTarget 0 goes home (202) unless already there.
                    if(0 == backTarget) {
                        if(202 != gameCanvas.screenId) {
                            if(!(currentScreen2 instanceof HomeUI)) {
                                currentScreen2 = new HomeUI();
                            }
                            currentScreen2.setScreenId(202);
                            currentScreen2.initLayout();
                            showScreen(null, Integer.MIN_VALUE, currentScreen2);
                            return;
                        }
                    } else {
                        // backTarget 1 goes to the social screen 530, and from 530 itself goes
                        // home and resets backTarget.
                        if(1 == backTarget) {
                            if(530 != gameCanvas.screenId) {
                                if(!(currentScreen2 instanceof SocialScreen)) {
                                    currentScreen2 = new SocialScreen();
                                }
                                currentScreen2.setScreenId(530);
                                currentScreen2.initLayout();
                                showScreen(null, Integer.MIN_VALUE, currentScreen2);
                                return;
                            }
                            if(!(currentScreen2 instanceof HomeUI)) {
                                currentScreen2 = new HomeUI();
                            }
                            currentScreen2.setScreenId(202);
                            currentScreen2.initLayout();
                            showScreen(null, Integer.MIN_VALUE, currentScreen2);
                            backTarget = 0;
                            return;
                        }
                        // A form target (selectScreenKind non-zero) is reopened from a non-form
                        // screen: kind 1 on a ContactsScreen, kind 2 on a HomeUI as 202. From a
                        // form screen Back goes home and resets backTarget.
                        if(0 != selectScreenKind(backTarget)) {
                            if(0 == selectScreenKind(gameCanvas.screenId)) {
                                if(1 == selectScreenKind(backTarget)) {
                                    if(!(currentScreen2 instanceof ContactsScreen)) {
                                        currentScreen2 = new ContactsScreen();
                                    }
                                } else if(2 == selectScreenKind(backTarget)) {
                                    if(!(currentScreen2 instanceof HomeUI)) {
                                        currentScreen2 = new HomeUI();
                                    }
                                    backTarget = 202;
                                } else if(!(currentScreen2 instanceof ItemListScreen)) {
                                    currentScreen2 = new ItemListScreen();
                                }
                                currentScreen2.setScreenId(backTarget);
                                currentScreen2.initLayout();
                                showScreen(null, Integer.MIN_VALUE, currentScreen2);
                                return;
                            }
                            if(!(currentScreen2 instanceof HomeUI)) {
                                currentScreen2 = new HomeUI();
                            }
                            currentScreen2.setScreenId(202);
                            currentScreen2.initLayout();
                            showScreen(null, Integer.MIN_VALUE, currentScreen2);
                            backTarget = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Classifies form screens: 802, 804 and 803 give 1, 604 gives 2, anything else 0. Example: 803
     * is found at index 2, which is at most 2, so 1.
     */
    private static int selectScreenKind(int screenId) {
        int[] ids = {
            802, 804, 803, 604
        };
        int length = ids.length;
        while(--length >= 0) {
            if(screenId == ids[length]) {
                if(2 >= length) {
                    return 1;
                }
                return 2;
            }
        }
        return 0;
    }

    public static String identity(String string) {
        return string;
    }

    /**
     * Two jobs chosen by thread. On any thread but worker (the display thread through
     * callSerially, or a direct call from onDataLoaded) it installs pendingScreen, creating the
     * MainCanvas on first use, and clears the screen fields. On worker it loops until stop().
     */
    public final void run() {
        if(!Thread.currentThread().equals(worker)) {
            GameCanvas.needsRedraw = true;
            LoadingScreen.stopLoading();
            SatelliteMidlet.attachPending = true;
            Footer.getInstance(0).selectedIndex = -1;
            if(null != pendingScreen) {
                GameCanvas.needsRedraw = false;
                MainCanvas.screen = pendingScreen;
                if(null == canvas) {
                    MainCanvas.running = true;
                    canvas = new MainCanvas();
                    SatelliteMidlet.display.setCurrent(canvas);
                }
                try {
                    // A 50 ms pause before repaint and showNotify of the installed screen.
                    Thread.sleep(50L);
                } catch(Exception ex) {
                }
                GameCanvas.needsRedraw = true;
                canvas.repaint();
                canvas.showNotify();
            }
            currentScreen = null;
            pendingScreen = null;
            activeScreen = null;
        }
        if(Thread.currentThread().equals(worker)) {
            // Key repeat loop: re-sends the held key after a short delay
            while(running) {
                try {
                    Thread.sleep(50L);
                    // With no key held, ticks is set to Integer.MIN_VALUE, which keeps repeating
                    // off until other code sets it to 0 or more.
                    if(!GameCanvas.keyHeld) {
                        GameCanvas.ticks = Integer.MIN_VALUE;
                        continue;
                    }
                    if(0 <= GameCanvas.ticks) {
                        GameCanvas gameCanvas = MainCanvas.screen;
                        // Example: from ticks 0 the held key repeats once the increment reaches 7,
                        // about 350 ms later, then every 50 ms; the current display must be a
                        // MainCanvas for the repaint.
                        if(null != gameCanvas && gameCanvas instanceof GameCanvas && 6 < ++GameCanvas.ticks) {
                            gameCanvas.keyPressed(GameCanvas.frameCount);
                            ((MainCanvas)SatelliteMidlet.display.getCurrent()).repaint();
                        }
                    }
                } catch(Exception ex) {
                }
            }
        }
    }

    /**
     * Ends the worker loop after its current pause.
     */
    public final void stop() {
        running = false;
    }

    /**
     * MenuScreen 22120's option 1002: goes on to the target recorded for the last request.
     */
    public final void proceed() {
        navigate(MainCanvas.screen, currentTarget, lastArg);
    }

    /**
     * Uses the static midlet, so a controller must have been constructed first.
     */
    public static void shutdown() {
        midlet.quit();
    }
}
