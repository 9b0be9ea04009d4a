/*
 * Runs the MIDlet's screen flow and its numbered, batched calls to the backend gateway. initialize
 * fetches and caches the configuration file and express.bin before anything is shown, and
 * showStartScreen then opens either the terms screen or the sign-in chain. For an action code,
 * sendRequest queues requests on the GatewayClient, flushes them, and records the reply's message
 * id, the action and the target screen. onDataLoaded accepts only the reply with that id, installs
 * per-entity express files when the entity changed, copies the action's slice of results into
 * pageItems and calls navigateTo, which builds a new PageScreen on that data and keeps a short
 * back history. Most shared state (sessionData, config, errorMessage, selectedIds) is static and
 * read by the screens, and commandAction turns soft keys into cancelling, going back or
 * refreshing.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Acts as the listener for both gateway replies and commands; the GatewayClient made in initialize
 * is constructed with this instance.
 */
public final class MainController implements DataListener, CommandListener {

    // UI infrastructure
    public MainCanvas canvas;
    /**
     * The screen the controller is on: navigateTo replaces it with a fresh PageScreen, and
     * showScreen replaces it with a kept one.
     */
    public PageScreen currentScreen;
    /**
     * Back history for goBack and returnToScreen, with index 0 the oldest entry. navigateTo pushes
     * only screens whose id is below 1600, swaps an entry with the same id instead of stacking it,
     * holds at most four entries, and empties it when leaving screen 1502.
     */
    private Stack screenStack = new Stack();
    /**
     * Fallback for goBack when the history is empty, and the target of goHome; goBack does nothing
     * while it is null.
     */
    public PageScreen homeScreen;

    // Network client for backend communication
    public GatewayClient requestSender;

    // Reference to the MIDlet for profile access and app control
    public SatelliteMidlet midlet;

    // Configuration files (conf file and express.bin) loaded at startup
    public byte[][] fileData;

    // Static message/session state shared across the app
    public static boolean messagesDirty;
    /**
     * Action code of the request in flight, which onDataLoaded switches on. It is set only at the
     * end of sendRequest, after the requests were queued without an exception.
     */
    private static int pendingAction;
    public static int pendingCount;
    /**
     * Message id of the awaited reply, taken from the table that the flush or single call
     * returned, or -1 when resp was null. onDataLoaded drops every reply with another id, and
     * commandAction sets it to -1 to cancel a load.
     */
    private static int pendingMessageId;
    /**
     * Screen that onDataLoaded ends on. sendRequest sets it to the caller's returnScreen, and
     * onDataLoaded may swap it for an error screen such as 1602, 1635, 1647 or 1650.
     */
    private static int pendingScreen;
    /**
     * Re-entry guard for navigateTo: a call made while another navigateTo is still running returns
     * at once.
     */
    private boolean navigating;
    /**
     * True only when the icc-debug property is exactly "1". Then no startup or express downloads
     * are queued, the express files are read straight from the icc-local-sns-conf-url address, and
     * the settings cache is never written.
     */
    private boolean debugMode;
    /**
     * Message for the next screen, set from reply results or string table entries before
     * navigateTo runs.
     */
    public static String errorMessage;
    /**
     * Entity id whose express files were last installed. It is null until the first install, so
     * the first loadConfigIfChanged call always reports a change.
     */
    private String lastConfigId;
    /**
     * Active entity; its id and memberId go with most requests, and its subtitle forms part of the
     * express file paths.
     */
    public static ListItem config;
    /**
     * Chooses the error screen for failed replies: false sends every failure to 1647, and true
     * shows the reply's message on 1602, 1635 or 1650.
     */
    public boolean retryOnError = false;
    /**
     * Session values keyed by name. The "GLOBAL" entry is a nested table of page numbers and
     * selection ids, and "currentSelectedItem" is the table many requests read message, member and
     * comment ids from.
     */
    public static Hashtable sessionData = new Hashtable();
    /**
     * Set once a sign-in carrying entity credentials has been queued, either by the 1502 loop or
     * by the 1513 and 1632 actions.
     */
    public static boolean sessionActive;
    public ScreenTracker tracker = new ScreenTracker();
    // Maps request indexes to the linked entity they were sent for
    public static Hashtable messageIdMap;
    public static String lastUrl = null;

    // Current page content items and selection state
    private Vector pageItems;
    public int selectedIndex = -1;
    /**
     * Entity ids whose settings the 1521 action fetches. When it is null or empty, nothing is
     * fetched and the action navigates straight to its target.
     */
    public static String[] selectedIds;

    // Request bookkeeping
    private int firstRequestIndex = 0;
    /**
     * Together with firstRequestIndex, these are 1-based request indexes: onDataLoaded copies
     * result positions firstRequestIndex - 1 up to lastRequestIndex - 2 into pageItems. Both are
     * zeroed at the start of every sendRequest, so an action that leaves lastRequestIndex at or
     * below firstRequestIndex yields an empty pageItems.
     */
    private int lastRequestIndex = 0;

    // Whether the express resources were requested with the current batch
    private boolean configChanged;

    // Misc
    public static int counter = 0;
    /**
     * Whether the 1646 action still sends the charge request. onDataLoaded clears it after a
     * successful charge, so later 1646 actions go straight to continueFlow.
     */
    private boolean showTos = true;
    /**
     * Link rows from QuickLinkCarousel, where element 0 of each row is an entity id. The 1502
     * action loads them, and 1632 reuses them when they are already present.
     */
    private String[][] pendingItems = null;

    /**
     * Only stores the MIDlet and reads the debug flag. initialize must run before any request,
     * because it creates requestSender and loads the startup files.
     */
    public MainController(SatelliteMidlet midlet) {
        pageItems = new Vector();
        this.midlet = midlet;
        navigating = false;
        debugMode = "1".equals(midlet.getAppProperty("icc-debug"));
    }

    /**
     * Takes the reply straight from flush(true), not through onDataLoaded. It copies each startup
     * file's version and bytes into ResourceStore.storedStrings and fileData, and saves them when
     * icc-cache is "1". On any failed result it shows the error through SatelliteData.showError
     * and returns before anything is cached.
     */
    public final void initialize() {
        // Gives GLOBAL an empty table before any screen reads page numbers from it.
        resetGlobalState();
        int errorIdx = 0;
        GatewayClient.customHeaderKey = midlet.getAppProperty("icc-emu-mn");
        String emuProp = GatewayClient.customHeaderKey;
        // The calling-line header is sent unless the property is missing or "OFF", in any case and
        // ignoring surrounding spaces. GatewayClient.customHeaderValue always takes the raw property value.
        if (emuProp == null || "OFF".equals(emuProp.trim().toUpperCase()))
            GatewayClient.customHeaderKey = null;
        else GatewayClient.customHeaderKey = "x-icc-x-up-calling-line-id";
        GatewayClient.customHeaderValue = emuProp;
        GatewayClient gw = new GatewayClient(midlet, this);
        requestSender = gw;
        // Error text per result slot, indexed like the loop below. Slot 0 is used when the whole
        // batch fails, and slots 1 and 2 when the conf file or express.bin result fails.
        String[] errMsgPrefixes = new String[] {
            midlet.getAppProperty("icc-dmn-error"),
            (new StringBuffer())
                .append(midlet.getAppProperty("icc-online-res-error-msg"))
                .append(" [C-0003]")
                .toString(),
            (new StringBuffer())
                .append(midlet.getAppProperty("icc-online-res-error-msg"))
                .append(" [C-0002]")
                .toString(),
            (new StringBuffer())
                .append(midlet.getAppProperty("icc-online-res-error-msg"))
                .append(" [C-0002]")
                .toString()
        };
        // Versions and bytes saved by an earlier run. The value is null when nothing was saved,
        // and an empty two-slot array is then made further down.
        fileData = ResourceStore.loadSavedStrings();
        // Starts a fresh batch so the two requests below take indexes 0 and 1.
        requestSender.reset();
        if (!debugMode) {
            // Request 0 fetches the file named by icc-sns-conf-file and passes the version stored
            // from the last run.
            requestSender.getExpressResources(0,
                ResourceStore.storedStrings[0],
                (new StringBuffer())
                    .append(midlet.getAppProperty("icc-sns-conf-url"))
                    .append(midlet.getAppProperty("icc-sns-conf-file"))
                    .toString(),
                true,
                false);
            // Request 1 fetches express.bin for the device resolution given by icc-sns-device-rez,
            // with the version stored in slot 1.
            requestSender.getExpressResources(1,
                ResourceStore.storedStrings[1],
                (new StringBuffer())
                    .append(midlet.getAppProperty("icc-sns-conf-url"))
                    .append(midlet.getAppProperty("icc-ex-online-res-url"))
                    .append("/")
                    .append(midlet.getAppProperty("icc-sns-device-rez"))
                    .append("/express.bin")
                    .toString(),
                true,
                false);
        }
        // In debug mode the batch is empty, and the loop below does not run because max is 1.
        Hashtable response = requestSender.flush(true);
        int status = SatelliteData.getResultStatus(response);
        Vector results = ResourceStore.getResultSet(response);
        String errMsg = null;
        if (null == fileData)
            fileData = new byte[2][];
        // With max 3 the loop visits i = 1 and i = 2, one pass per startup file.
        int max = debugMode ? 1 : 3;
        if (0 == status) {
            // Shifts the results by one so that index i holds request i - 1: results[1] is the
            // conf file reply and results[2] is the express.bin reply.
            results.insertElementAt("", 0);
            for (int i = 1; i < max; i++) {
                Hashtable tmp = (Hashtable)results.elementAt(i);
                if (0 == SatelliteData.getStatus(tmp)) {
                    tmp = (Hashtable)
                        SatelliteData
                        .getResults(tmp)
                        .elementAt(0);
                    if (0 == i)
                        SatelliteData.userName =
                            ResourceStore.getString(tmp, "mobile_number");
                    else {
                        // Example: i = 2 stores the express.bin version in storedStrings[1] and
                        // its bytes in fileData[1].
                        ResourceStore.storedStrings[i - 1] =
                            ResourceStore.getString(tmp, "version");
                        byte raw[] = null;
                        try {
                            raw = (byte[]) tmp.get("file_data");
                        } catch (Exception e) {
                        }
                        // A result without file_data keeps the bytes that loadSavedStrings
                        // returned for that slot.
                        if (null != raw)
                            fileData[i - 1] = raw;
                    }
                } else {
                    // The loop keeps going after a failure, so the text of the last failed slot is
                    // the one shown.
                    errorIdx = 1;
                    errMsg = errMsgPrefixes[i];
                    if (i == 0)
                        errMsg =
                            (new StringBuffer())
                            .append(errMsg)
                            .append(" [C-0008]")
                            .toString();
                }
            }
        } else {
            errorIdx = 1;
            // A non-zero overall status means neither file is used, and error code C-0007 is
            // appended to slot 0's text.
            errMsg = (new StringBuffer())
                     .append(errMsgPrefixes[0])
                     .append(" [C-0007]")
                     .toString();
        }
        if (errorIdx != 0) {
            SatelliteData.showError(midlet, errMsg);
            // Returning here leaves the cached settings untouched.
            return;
        }
        if ("1".equals(midlet.getAppProperty("icc-cache"))
            && !debugMode)
            ResourceStore.saveSettings(ResourceStore.storedStrings, fileData);
    }

    public final void showStartScreen() {
        // navigateTo reads currentScreen.screenId and sendRequest reads currentScreen.pageData, so
        // an empty screen is put in place before either one runs.
        currentScreen = new PageScreen();
        // Once the stored terms match this app version, the phone's number is checked again
        // (1535), which then signs in the entities with stored credentials and shows 1502;
        // otherwise the terms come first (1528).
        if (ResourceStore.matchesStoredTos(
                SatelliteMidlet.appVersion)) {
            // Clears the number so the 1535 reply can supply it from its mobile_number field.
            SatelliteData.userName = "";
            sendRequest(1535, 1502);
            return;
        } else {
            navigateTo(1528);
            return;
        }
    }

    /**
     * Replaces only the GLOBAL table with an empty one; other session keys are kept.
     */
    public static void resetGlobalState() {
        sessionData.put("GLOBAL", new Hashtable());
    }

    /**
     * Drops every session key except GLOBAL, whose same table object is put back, so page numbers
     * and selection ids survive.
     */
    public static void clearSessionState() {
        Hashtable t = (Hashtable) sessionData.get("GLOBAL");
        sessionData.clear();
        sessionData.put("GLOBAL", t);
    }

    // Queues the express strings and style downloads when the active entity
    // changed since they were last installed. Returns true on a change; the
    // two requests are queued only outside debug mode.
    private boolean loadConfigIfChanged() {
        // lastConfigId changes only in onDataLoaded after a reply whose overall status is 0, so a
        // failed batch queues the two downloads again on the next call.
        boolean changed = false;
        if (!config.id.equals(lastConfigId)) {
            changed = true;
            // Both files come from the conf URL, config.subtitle, the device resolution and an
            // express folder; the store methods rebuild the same path on the local conf URL in
            // debug mode.
            String prefix = (new StringBuffer())
                            .append(midlet.getAppProperty("icc-sns-conf-url"))
                            .append(config.subtitle)
                            .append("/")
                            .append(midlet.getAppProperty("icc-sns-device-rez"))
                            .append("/express/")
                            .toString();
            if (!debugMode) {
                // The two files use fixed request indexes, not the idx counter. onDataLoaded reads
                // them from result positions 0 and 1, so callers add 2 to idx to place their own
                // requests after them.
                requestSender.getExpressResources(
                    10000000,
                    null,
                    (new StringBuffer()).append(prefix)
                                       .append("stringsExpress.bin")
                                       .toString(),
                    false, false);
                requestSender.getExpressResources(
                    10000001,
                    null,
                    (new StringBuffer()).append(prefix)
                                       .append("appstyleExpress.bin")
                                       .toString(),
                    false, false);
            }
        }
        // Set even in debug mode, where nothing was queued, so onDataLoaded still installs the
        // files from the local address.
        configChanged = changed;
        return changed;
    }

    // Installs the downloaded stringsExpress.bin as the active language table.
    private void storeStringsFile(Hashtable bulkResult) {
        // Sizes imageData so that tagString is its last slot, and the string file bytes go there
        // for StringTable to read.
        SatelliteData.imageData = new byte[SatelliteData.tagString + 1][];
        if (!debugMode) {
            Hashtable r = (Hashtable)
                SatelliteData.getResults(bulkResult).elementAt(0);
            SatelliteData.imageData[SatelliteData.tagString] =
                (byte[]) r.get("file_data");
        } else {
            // Debug mode reads the file directly from the local conf URL and ignores bulkResult,
            // which callers pass as null.
            String s = (new StringBuffer())
                       .append(midlet.getAppProperty("icc-local-sns-conf-url"))
                       .append(config.subtitle)
                       .append("/")
                       .append(midlet.getAppProperty("icc-sns-device-rez"))
                       .append("/express/")
                       .toString();
            SatelliteData.imageData[SatelliteData.tagString] =
                ResourceStore.downloadBytes(
                    (new StringBuffer())
                       .append(s).append("stringsExpress.bin").toString());
        }
        try {
            // Parses the bytes into StringTable2.strings and then frees the buffer. If parsing
            // throws, the exception is swallowed and imageData is not cleared.
            StringTable.readStrings(103, StringTable2.strings);
            SatelliteData.imageData = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Installs the downloaded appstyleExpress.bin resource into SatelliteData.
    private void storeAppStyleFile(Hashtable bulkResult) {
        byte data[] = null;
        // Takes the bytes from the batch's result, or in debug mode fetches them from the local
        // conf URL.
        if (!debugMode) {
            Hashtable r = (Hashtable)
                SatelliteData.getResults(bulkResult).elementAt(0);
            data = (byte[]) r.get("file_data");
        } else {
            String s = (new StringBuffer())
                       .append(midlet.getAppProperty("icc-local-sns-conf-url"))
                       .append(config.subtitle)
                       .append("/")
                       .append(midlet.getAppProperty("icc-sns-device-rez"))
                       .append("/express/")
                       .toString();
            data = ResourceStore.downloadBytes(
                (new StringBuffer())
                   .append(s).append("appstyleExpress.bin").toString());
        }
        // Hands the style bytes to SatelliteData.loadData.
        SatelliteData.loadData(data);
    }

    /**
     * Synchronized with onDataLoaded: a reply that comes back before pendingMessageId is set here
     * waits for it instead of being dropped.
     */
    public final synchronized void sendRequest(int action, int returnScreen) {
        // Each case resets or reuses requestSender, queues numbered requests, and sets
        // firstRequestIndex and lastRequestIndex so onDataLoaded can slice out its results.
        // Batched cases call reset and then flush. Single-call cases take the reply table straight
        // from the call. Cases that return early start no loading screen and leave the previous
        // pending values in place.
        LoadingScreen.compact = false;
        try {
            Hashtable resp = null;
            // idx is the next 1-based request index; each queued request takes one.
            int idx = 1;
            firstRequestIndex = 0;
            lastRequestIndex = 0;
            switch (action) {
            case 1502: {
                // Only the 1502 sign-in chain uses the compact loading screen, because compact is
                // cleared above for every action.
                LoadingScreen.compact = true;
                requestSender.reset();
                // idx is bumped by hand to stay one ahead of the literal indexes 1 and 2 used
                // below.
                idx++;
                requestSender.platformLogin(1,
                        SatelliteData.userName,
                        SatelliteData.appVersion, 1,
                        SatelliteData.userPassword,
                        false, false);
                idx++;
                requestSender.checkExpressSubscription(2, false, false);
                // Linked-entity requests start at index 3, so pageItems skips the platform login
                // and subscription results at positions 0 and 1.
                firstRequestIndex = 3;
                pendingItems = QuickLinkCarousel.load(0, 0, null).linkPairs;
                messageIdMap = new Hashtable();
                int nLinks = pendingItems.length;
                for (int i = 0; i < nLinks; i++) {
                    // Also sign in to every linked entity with stored credentials.
                    String entityId = pendingItems[i][0];
                    if (SatelliteData.loadSecret(entityId)
                            && SatelliteData.customerId.length() > 0
                            && SatelliteData.appGuid.length() > 0) {
                        // Both the login index and the menu index, as decimal strings, map to the
                        // entity id. Example: two linked entities with stored credentials use
                        // indexes 3 to 6, which leaves idx at 7 and gives pageItems result
                        // positions 2 to 5.
                        messageIdMap.put(new StringBuffer().append("").append(idx).toString(), entityId);
                        messageIdMap.put(new StringBuffer().append("").append(idx + 1).toString(), entityId);
                        requestSender.login(idx++,
                            SatelliteData.customerId,
                            SatelliteData.appGuid,
                            entityId,
                            (String) null,
                            SatelliteData.userName,
                            SatelliteData.appVersion,
                            11, false, false, false);
                        requestSender.getExpressMenu(idx++,
                                entityId, false, false);
                        sessionActive = true;
                    }
                }
                lastRequestIndex = idx;
                resp = requestSender.flush(false);
                break;
            }

            case 1508: // '\u05E4'
                requestSender.reset();
                // Adds 2 when the two express files were queued ahead of this request. Example:
                // with a change, the list request is index 3 and lastRequestIndex is 4, so only
                // result position 2 is copied; without a change, it is index 1 and position 0.
                if (loadConfigIfChanged() && !debugMode)
                    idx += 2;
                firstRequestIndex = idx;
                // When the current page holds no data, page 0 is requested instead of the stored
                // page_num.
                requestSender.getFriendRequests(
                    idx++,
                    config.memberId,
                    currentScreen.pageData.size() > 0
                        ? ResourceStore.getInt(
                            (Hashtable) sessionData.get("GLOBAL"),
                            "page_num")
                        : 0,
                    false, false, config.id, false);
                lastRequestIndex = idx;
                resp = requestSender.flush(false);
                break;

            case 1514: // '\u05EA'
                // Inbox: same pattern as 1508 but for the message list.
                requestSender.reset();
                if (loadConfigIfChanged() && !debugMode)
                    idx += 2;
                firstRequestIndex = idx;
                // Unlike 1508, always sends the stored page_num.
                requestSender.getInboxMessages(
                    idx++,
                    config.memberId,
                    ResourceStore.getInt(
                        (Hashtable) sessionData.get("GLOBAL"),
                        "page_num"),
                    false, false, config.id, false);
                lastRequestIndex = idx;
                resp = requestSender.flush(false);
                break;

            case 1504: // '\u05E0'
                // idx+2 accounts for the two queued express resource requests.
                requestSender.reset();
                if (loadConfigIfChanged() && !debugMode)
                    idx += 2;
                firstRequestIndex = idx;
                requestSender.getCommentList(
                    idx++,
                    config.memberId,
                    2,
                    ResourceStore.getInt(
                        (Hashtable) sessionData.get("GLOBAL"),
                        "page_num"),
                    false, false, config.id, false);
                resp = requestSender.flush(false);
                lastRequestIndex = idx;
                break;

            case 1515: // '\u05EB'
                // Single call without a reset; the page of the message comes from msg_page_num in
                // GLOBAL.
                firstRequestIndex = 1;
                resp = requestSender.getItem(
                    1,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("message_id"),
                    8,
                    ResourceStore.getInt(
                        (Hashtable) sessionData.get("GLOBAL"),
                        "msg_page_num"),
                    false, true, config.id, false);
                lastRequestIndex = 2;
                break;

            default:
                // Unknown actions only navigate. resp stays null, so after the switch the loading
                // screen starts and pendingMessageId becomes -1.
                navigateTo(returnScreen);
                break;

            case 1513: { // '\u05E9'
                firstRequestIndex = idx++;
                // Signs in to the active entity with the typed name and password; on success
                // onDataLoaded saves them as the entity's credentials.
                String username = currentScreen.inputFieldA.getText();
                String password = currentScreen.inputFieldB.getText();
                resp = requestSender.login(
                    firstRequestIndex, username, password,
                    config.id, null,
                    SatelliteData.userName,
                    SatelliteData.appVersion, 11,
                    false, true, false);
                sessionActive = true;
                lastRequestIndex = idx;
                break;
            }

            case 1510: // '\u05E6'
            case 1511: // '\u05E7'
                requestSender.reset();
                // Platform login at index 1 and the gallery list at 2. With firstRequestIndex 2
                // and lastRequestIndex 3, only the list at position 1 reaches pageItems.
                requestSender.platformLogin(idx++,
                        SatelliteData.userName,
                        SatelliteData.appVersion, 1,
                        SatelliteData.userPassword,
                        false, false);
                firstRequestIndex = idx++;
                requestSender.getMobileGallery(
                    firstRequestIndex,
                    "LIST", 6,
                    ResourceStore.getInt(
                        (Hashtable) sessionData.get("GLOBAL"),
                        "mobile_page_num"),
                    false, false);
                lastRequestIndex = idx;
                resp = requestSender.flush(false);
                break;

            case 1521: { // '\u0511'
                requestSender.reset();
                firstRequestIndex = idx;
                Vector items = QuickLinkCarousel.load(0, 0, null).getEntries();
                int nLinks = items.size();
                boolean gotData = false;
                // A link is requested only if it is enabled and its id also appears in
                // selectedIds. An empty or null selectedIds queues nothing.
                if (null != selectedIds && 0 < selectedIds.length) {
                    for (int i = 0; i < nLinks; i++) {
                        ListItem li = (ListItem) items.elementAt(i);
                        if (li.enabled) {
                            // Only include links whose id is in selectedIds.
                            for (int j = 0; j < selectedIds.length; j++) {
                                if (li.id.equals(selectedIds[j])) {
                                    requestSender.getSettings(
                                        idx++, false, false, li.id, false);
                                    gotData = true;
                                    break;
                                }
                            }
                        }
                    }
                    // lastRequestIndex is one past the last settings request, so each selected
                    // link's settings land in pageItems in carousel order.
                    lastRequestIndex = idx;
                }
                if (gotData) {
                    resp = requestSender.flush(false);
                    break;
                }
                // Nothing was queued: go straight to the destination.
                navigateTo(returnScreen);
                return;
            }

            case 1619: { // '\u0513'
                firstRequestIndex = idx++;
                String subjectLine = null;
                // Reply subject: string table entry 54, a colon, and the selected item's subject.
                subjectLine = (new StringBuffer())
                           .append(StringTable2.strings[54])
                           .append(": ")
                           .append(ResourceStore.getString(
                               (Hashtable)sessionData.get("currentSelectedItem"),
                               "subject")).toString();
                String body = currentScreen.inputFieldB.getText();
                String recipientId =
                    (String) ((Hashtable)sessionData.get("currentSelectedItem"))
                    .get("member_id");
                String imageId = (String)sessionData.get("image_id");
                // The camera snapshot bytes are attached only when image_id is the literal
                // "C@MER@"; any other image_id is sent without bytes.
                byte messageImage[] =
                    ("C@MER@".equals(imageId)) ?
                    GameCanvas.snapshotBytes : null;
                resp = requestSender.sendMessage(
                    firstRequestIndex,
                    recipientId,
                    subjectLine,
                    body,
                    imageId, messageImage, "ANTHEM", null,
                    false, true, config.id, false);
                lastRequestIndex = idx;
                break;
            }

            case 1618: { // '\u0512'
                firstRequestIndex = idx++;
                // New message: the subject and body come from the two input fields, and the
                // recipient and image follow the same rules as 1619.
                String subject = currentScreen.inputFieldA.getText();
                String body = currentScreen.inputFieldB.getText();
                String recipientId =
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("member_id");
                String imageId = (String)sessionData.get("image_id");
                byte imageData[] =
                    ("C@MER@".equals(imageId)) ?
                    GameCanvas.snapshotBytes : null;
                resp = requestSender.sendMessage(
                    firstRequestIndex,
                    recipientId,
                    subject,
                    body,
                    imageId, imageData, "ANTHEM", null,
                    false, true, config.id, false);
                lastRequestIndex = idx;
                break;
            }

            case 1617: // '\u0511'
                firstRequestIndex = idx++;
                // Posts the first input field's text as a comment on config.memberId.
                resp = requestSender.addComment(
                    firstRequestIndex,
                    config.memberId,
                    2,
                    currentScreen.inputFieldA.getText(),
                    false, true, config.id, false);
                lastRequestIndex = idx;
                break;

            case 1616: // '\u0510'
                requestSender.reset();
                // Uploads the snapshot at index 1, then lists gallery page 1 at index 2; only the
                // listing reaches pageItems.
                requestSender.importImage(
                    idx++,
                    GameCanvas.snapshotBytes, false, false, "0", false);
                firstRequestIndex = idx++;
                requestSender.getMobileGallery(
                    firstRequestIndex, "LIST", 6, 1, false, false);
                lastRequestIndex = idx;
                resp = requestSender.flush(false);
                break;

            case 1612: // '\u030C'
                requestSender.reset();
                // Deletes the image named by image_id, then lists the current gallery page; only
                // the listing, at result position 1, reaches pageItems.
                requestSender.deleteGalleryImage(
                    idx++,
                    "ANTHEM_MOBILE_GALLERY", "ANTEHM",
                    (String)sessionData.get("image_id"),
                    false, false, "0", false);
                firstRequestIndex = idx++;
                requestSender.getMobileGallery(
                    firstRequestIndex,
                    "LIST", 6,
                    ResourceStore.getInt(
                        (Hashtable) sessionData.get("GLOBAL"),
                        "mobile_page_num"),
                    false, false);
                lastRequestIndex = idx;
                resp = requestSender.flush(false);
                break;

            case 1611: { // '\u030B'
                // currentSelectedId is a decimal position within the first page result's set. A
                // non-numeric value throws, and the catch below drops the action before loading
                // starts.
                String s2 = ResourceStore.getString(
                            (Hashtable)sessionData.get("GLOBAL"),
                            "currentSelectedId");
                Hashtable tmp2 = (Hashtable)currentScreen.pageData.elementAt(0);
                Vector v2 = SatelliteData.getResults(tmp2);
                tmp2 = (Hashtable)v2.elementAt(Integer.parseInt(s2));
                firstRequestIndex = idx++;
                resp = requestSender.getImage(
                    firstRequestIndex,
                    ResourceStore.getString(tmp2, "image_id"),
                    "ANTEHM", 14, false,
                    true, "0", false);
                lastRequestIndex = idx;
                break;
            }

            case 1610: // '\u030A'
                LoadingScreen.compact = false;
                firstRequestIndex = idx++;
                resp = requestSender.getAnthemTermsOfUse(
                    firstRequestIndex,
                    ResourceStore.getInt(
                        (Hashtable)sessionData.get("GLOBAL"),
                        "tos_page_num"),
                    false, true);
                lastRequestIndex = idx;
                break;

            case 1608:
                // Moves on to the entity's pages without a request, leaving pendingAction as it
                // was.
                continueFlow();
                return;

            case 1632: { // '\u0660'
                // Index 1 is the entity login and index 2 its menu, and idx is bumped by hand to 3
                // so linked entities follow. Example: one linked entity with stored credentials
                // adds indexes 3 and 4, so lastRequestIndex is 5 and pageItems gets positions 0 to
                // 3.
                firstRequestIndex = 1;
                String name = currentScreen.inputFieldA.getText();
                String password = currentScreen.inputFieldB.getText();
                requestSender.reset();
                idx++;
                requestSender.login(1,
                    name,
                    password,
                    config.id, (String) null,
                    SatelliteData.userName,
                    SatelliteData.appVersion, 11,
                    false, false, false);
                idx++;
                requestSender.getExpressMenu(2, config.id, false, false);
                sessionActive = true;
                messageIdMap = new Hashtable();
                // Reuses the rows loaded by an earlier 1502 action when there are any.
                if (pendingItems == null) {
                    pendingItems = QuickLinkCarousel.load(0, 0, null).linkPairs;
                }
                int nLinks = pendingItems.length;
                for (int i = 0; i < nLinks; i++) {
                    // Also sign in to every linked entity with stored credentials.
                    String entityId = pendingItems[i][0];
                    if (SatelliteData.loadSecret(entityId)
                            && SatelliteData.customerId.length() > 0
                            && SatelliteData.appGuid.length() > 0) {
                        messageIdMap.put(new StringBuffer().append("").append(idx).toString(), entityId);
                        messageIdMap.put(new StringBuffer().append("").append(idx + 1).toString(), entityId);
                        requestSender.login(idx++,
                            SatelliteData.customerId,
                            SatelliteData.appGuid,
                            entityId,
                            (String) null,
                            SatelliteData.userName,
                            SatelliteData.appVersion,
                            11, false, false, false);
                        requestSender.getExpressMenu(idx++,
                                entityId, false, false);
                    }
                }

                resp = requestSender.flush(false);
                lastRequestIndex = idx;
                break;
            }

            case 1646: // '\u064E'
                // firstRequestIndex and lastRequestIndex stay 0 on this path, so pageItems comes
                // back empty.
                if (!showTos) {
                    continueFlow();
                    return;
                } else {
                    resp = requestSender.charge(
                                idx++,
                                SatelliteData.userName,
                                (String) null,
                                (String) null,
                                config.id, false, true, false);
                    break;
                }

            case 1645: // '\u064D'
                firstRequestIndex = idx++;
                resp = requestSender.submitHelpRequest(
                    firstRequestIndex,
                    currentScreen.inputFieldA.getText(),
                    currentScreen.inputFieldB.getText(),
                    false, true, (String) null, false);
                // With both indexes at 1, no results are copied into pageItems.
                lastRequestIndex = 1;
                break;

            case 1644: // '\u064C'
                requestSender.reset();
                // Fetches only the express files; when they are already current, it goes straight
                // to screen 1513.
                if (loadConfigIfChanged()) {
                    resp = requestSender.flush(false);
                    break;
                } else {
                    navigateTo(1513);
                    return;
                }

            case 1642: // '\u064A'
                firstRequestIndex = idx++;
                resp = requestSender.getExpressFAQ(
                    firstRequestIndex,
                    ResourceStore.getInt(
                        (Hashtable)sessionData.get("GLOBAL"),
                        "faq_page_num"),
                    false, true);
                lastRequestIndex = idx;
                break;

            case 1638: // '\u0646'
                // Goes through the default branch with screen 0. The call re-enters this
                // synchronized method on the same thread.
                sendRequest(0, 0);
                return;

            case 1637:
                requestSender.reset();
                // Deletes at index 1, then lists friend requests at index 2; only the list, at
                // position 1, reaches pageItems.
                requestSender.deleteMessage(
                    1,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("message_id"),
                    false, false, config.id, false);
                firstRequestIndex = 2;
                requestSender.getFriendRequests(
                    2,
                    config.memberId,
                    currentScreen.pageData.size() > 0
                        ? ResourceStore.getInt(
                            (Hashtable) sessionData.get("GLOBAL"),
                            "page_num")
                        : 0,
                    false, false, config.id, false);
                resp = requestSender.flush(false);
                lastRequestIndex = 3;
                break;

            case 1535: // '\u05FF'
                requestSender.reset();
                // Index 1 checks the subscriber number, index 2 is a platform login with no name
                // or password, and index 3 is a status check. onDataLoaded reads these replies by
                // position instead of through pageItems.
                requestSender.checkSubno(idx++,
                        SatelliteData.appVersion, 1,
                        false, false, false);
                // Both restore entries attach to request 1, the one just queued.
                requestSender.addRestore(idx - 1, 2,
                        "mobile_number", "mobile_number");
                requestSender.addRestore(idx - 1, 2, "pin", "pin");
                requestSender.platformLogin(idx++,
                        null, SatelliteData.appVersion,
                        1, null, false, false);
                requestSender.checkStatus(idx++, "1", false, false);
                resp = requestSender.flush(false);
                // firstRequestIndex ends at 4 while lastRequestIndex stays 0, so pageItems stays
                // empty.
                firstRequestIndex = idx++;
                break;

            case 1634: { // '\u0642'
                String key = null;
                // item_type is read from the top level of sessionData, not from GLOBAL. Type 2
                // reports by member_id, and any other type reports by comment_id.
                int entityType =
                    ResourceStore.getInt(sessionData, "item_type");
                if (2 == entityType)
                    key = "member_id";
                else
                    key = "comment_id";
                String targetId = ResourceStore.getString(
                        (Hashtable)sessionData.get("currentSelectedItem"), key);

                firstRequestIndex = idx++;
                // The reason sent is the index selected in the screen's menu, as a decimal string,
                // together with the first input field's text; lastRequestIndex stays 0, so
                // pageItems is empty.
                resp = requestSender.reportAbuse(
                    firstRequestIndex,
                    targetId, entityType,
                    Integer.toString(currentScreen.menuController.selectedIndex),
                    currentScreen.inputFieldA.getText(),
                    false, true, config.id, false);
                break;
            }

            case 1630: // '~'
                firstRequestIndex = idx++;
                resp = requestSender.approveFriendRequest(
                    firstRequestIndex,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("message_id"),
                    false, true, config.id, false);
                lastRequestIndex = 1;
                break;

            case 1631: // '\177'
                firstRequestIndex = idx++;
                resp = requestSender.denyFriendRequest(
                    firstRequestIndex,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("message_id"),
                    false, true, config.id, false);
                lastRequestIndex = 1;
                break;

            case 1625: { // 'y'
                // Save express quick-link selections
                Vector items = QuickLinkCarousel.load(0, 0, null).getEntries();
                firstRequestIndex = idx;
                // itemIcons is indexed like the carousel entries, and only icons whose state
                // changed send an update, with "1" for checked and "0" otherwise. A null itemIcons
                // queues nothing and leaves resp null.
                if (null != currentScreen.itemIcons) {
                    requestSender.reset();
                    int n = items.size();
                    for (int i = 0; i < n; i++) {
                        if (null != currentScreen.itemIcons[i]) {
                            if (currentScreen.itemIcons[i].isChanged()) {
                                ListItem item = (ListItem)items.elementAt(i);
                                requestSender.updateSettings(
                                    idx++,
                                    (String) null, (String) null,
                                    (currentScreen.itemIcons[i].checked) ? "1" : "0",
                                    (String) null,
                                    (String) null, (String) null, (String) null,
                                    (String) null, false, false, item.id, false);
                            }
                        }
                    }
                    resp = requestSender.flush(false);
                    lastRequestIndex = idx;
                }
                break;
            }

            case 1622: // 'v'
                requestSender.reset();
                // Deletes the selected message, then reloads the friend list at the stored page;
                // only the list reaches pageItems.
                requestSender.deleteMessage(
                    idx++,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("message_id"),
                    false, false, config.id, false);

                firstRequestIndex = idx++;
                requestSender.getFriendRequests(
                    firstRequestIndex,
                    config.memberId,
                    ResourceStore.getInt((Hashtable)sessionData.get("GLOBAL"), "page_num"),
                    false, false, config.id, false);
                resp = requestSender.flush(false);
                lastRequestIndex = idx;
                break;

            case 1621: // 's'
                requestSender.reset();
                // Deletes the selected message, then reloads the inbox at the stored page; only
                // the list reaches pageItems.
                requestSender.deleteMessage(
                    idx++,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("message_id"),
                    false, false, config.id, false);

                firstRequestIndex = idx++;
                requestSender.getInboxMessages(
                    firstRequestIndex,
                    config.memberId,
                    ResourceStore.getInt((Hashtable)sessionData.get("GLOBAL"), "page_num"),
                    false, false, config.id, false);
                resp = requestSender.flush(false);
                lastRequestIndex = idx;
                break;

            case 1620: // 'p'
                requestSender.reset();
                // Deletes the selected comment, then reloads the comment list at the stored page.
                requestSender.deleteComment(
                    idx++, config.memberId, 2,
                    (String)((Hashtable)sessionData.get("currentSelectedItem")).get("comment_id"),
                    false, false, config.id, false);

                firstRequestIndex = idx++;
                requestSender.getCommentList(
                    firstRequestIndex, config.memberId, 2,
                    ResourceStore.getInt((Hashtable)sessionData.get("GLOBAL"), "page_num"),
                    false, false, config.id, false);
                resp = requestSender.flush(false);
                lastRequestIndex = idx;
                break;
            }
            // Reached by every case that breaks, the default one included.
            LoadingScreen.startLoading();
            // onDataLoaded accepts only the reply whose message_id equals this value.
            pendingMessageId = null != resp ?
                ((Integer) resp.get("message_id")).intValue() : -1;
            pendingAction = action;
            pendingScreen = returnScreen;
            return;
        } catch (Exception e) {
            // Any exception, such as a missing currentSelectedItem, abandons the action before
            // loading starts and leaves the previous pending values in place.
            return;
        }
    }

    public final synchronized void onDataLoaded(Hashtable data) {
        // A reply for a cancelled request, or for one replaced by a later sendRequest, carries
        // another id and is dropped here.
        if (pendingMessageId != ((Integer)data.get("message_id")).intValue())
            return;
        int status = SatelliteData.getStatus(data);
        String msg = SatelliteData.getMessage(data);
        int resultStatus = SatelliteData.getResultStatus(data);
        Vector rs;
        Hashtable t;
        // Checked before every action: it sends the user to screen 1636 with string table entry 92
        // as the message and skips the result copy.
        if (ResourceStore.isCustomerValid(pendingAction, data)) {
            errorMessage = StringTable2.strings[92];
            pendingScreen = 1636;
            navigateTo(pendingScreen);
            return;
        }
        switch (pendingAction) {
        case 1502: // '\u05E6'
            // Any other status goes to the common handling below.
            if (resultStatus != 22119) {
                break;
            }
            if (resultStatus == 22119) {
                // Position 1 holds the checkExpressSubscription reply, request 2. Its message and
                // buy_url go to MainController2 for screen 1660.
                rs = SatelliteData.getResults((Hashtable) ((Vector)data.get("result_set")).elementAt(1));
                t = (Hashtable) rs.elementAt(0);
                MainController2.alertMessage = SatelliteData.getString(t, "message");
                MainController2.buyUrl = SatelliteData.getString(t, "buy_url");
                navigateTo(1660);
                return;
            }
            break;

        case 1513: // '\u05E9'
        case 1632: // '\u0660'
            if (resultStatus == 0) {
                // The typed name and password become the entity's saved credentials.
                SatelliteData.customerId = currentScreen.inputFieldA.getText();
                SatelliteData.appGuid = currentScreen.inputFieldB.getText();
                SatelliteData.rememberUser = true;
                SatelliteData.saveUserRecord(
                    config.id,
                    midlet.getAppProperty("MIDlet-Version"));
                // 1513 moves on to continueFlow through action 1608 without navigating here, while
                // 1632 navigates to its pending screen with the sign-in results.
                if (pendingAction == 1513) {
                    sendRequest(1608, 1608);
                    return;
                }
                break;
            }
            // The common status handling below can still replace 1602 when the overall status is
            // not 0.
            errorMessage = SatelliteData.getMessageFromResults(data);
            pendingScreen = 1602;
            break;

        case 1535: // '\u05FF'
            // Position 0 is the checkSubno reply, request 1.
            rs = SatelliteData.getResults((Hashtable) ((Vector)data.get("result_set")).elementAt(0));
            if (status != 0 || rs == null) {
                // In the startup chain (target 1502) a failure goes on to the common handling;
                // from any other screen the message is shown on the pending screen at once.
                if (pendingScreen != 1502) {
                    errorMessage = SatelliteData.getMessageFromResults(data);
                    navigateTo(pendingScreen);
                    return;
                }
                break;
            }
            t = (Hashtable) rs.elementAt(0);
            try {
                Hashtable statusResult = (Hashtable)((Vector)data.get("result_set")).elementAt(2);
                SatelliteData.getResults(statusResult).elementAt(0);
                // The status check result (request 3, position 2) reporting 22119 sends the user
                // back to 1535 with the user name and the page data cleared. A missing or empty
                // third result throws inside the try block and skips this check.
                if (SatelliteData.getStatus(statusResult) == 22119) {
                    SatelliteData.userName = "";
                    errorMessage = SatelliteData.getMessageFromResults(statusResult);
                    pageItems = new Vector();
                    navigateTo(1535);
                    return;
                }
            }
            catch (Exception e) { }
            // The number found by checkSubno becomes the user name; when there is none, the error
            // is shown on the pending screen.
            SatelliteData.userName = SatelliteData.getString(t, "mobile_number");
            if (SatelliteData.userName == null || "".equals(SatelliteData.userName)) {
                errorMessage = SatelliteData.getMessageFromResults(data);
                navigateTo(pendingScreen);
                return;
            }
            // With a stored settingsBlob the full 1502 sign-in runs at once; otherwise screen 1502
            // is shown through the common path.
            if (SatelliteData.settingsBlob.length() > 0) {
                sendRequest(1502, 1502);
                return;
            }
            pendingScreen = 1502;
            break;

        case 1608: // 'h'
            if (resultStatus == 22119) {
                rs = SatelliteData.getResults((Hashtable) ((Vector)data.get("result_set")).elementAt(0));
                t = (Hashtable) rs.elementAt(0);
                MainController2.alertMessage = SatelliteData.getString(t, "message");
                MainController2.buyUrl = SatelliteData.getString(t, "buy_url");
                navigateTo(1660);
                return;
            }
            // A status other than 22119 or 0 falls into the 1646 check, which then breaks.
            if (0 == resultStatus) {
                continueFlow();
                return;
            }
        // fall through
        case 1646: // '\u064E'
            // A successful charge clears showTos, so later 1646 actions skip the charge.
            if (0 == resultStatus) {
                showTos = false;
                continueFlow();
                return;
            }
            break;

        case 1634: // '\u0642'
            // The report's result message is kept for the next screen whatever the status.
            errorMessage = SatelliteData.getMessageFromResults(data);
            break;

        default:
            // Example: resultStatus 8500 with retryOnError true shows 1650 when the target was
            // 1504, 1508, 1510 or 1514, and 1635 otherwise; a status of 7000 shows 1602.
            if (resultStatus != 0) {
                if (!retryOnError) {
                    pendingScreen = 1647;
                    break;
                }
                errorMessage = SatelliteData.getMessageFromResults(data);
                if (8000 <= resultStatus && 9000 >= resultStatus) {
                    if (pendingScreen != 1504 && 
                        pendingScreen != 1514 && 
                        pendingScreen != 1508 && 
                        pendingScreen != 1510) {
                        pendingScreen = 1635;
                    } else {
                        pendingScreen = 1650;
                    }
                } else {
                    pendingScreen = 1602;
                }
            }
            break;
        }
        if (0 == status) {
            Vector results = ResourceStore.getResultSet(data);
            // The express files sit at result positions 0 and 1 because loadConfigIfChanged queued
            // them first; in debug mode the store methods fetch them from the local URL instead.
            if (configChanged) {
                SatelliteData.resourcesLoaded = true;
                configChanged = false;
                if (!debugMode) {
                    storeStringsFile((Hashtable)results.elementAt(0));
                    storeAppStyleFile((Hashtable)results.elementAt(1));
                } else {
                    storeStringsFile(null);
                    storeAppStyleFile(null);
                }
                lastConfigId = config.id;
            }
            // Extract our result set from data
            pageItems = new Vector();
            for (int i = firstRequestIndex - 1; i < lastRequestIndex - 1; i++)
                pageItems.addElement(results.elementAt(i));


        } else {
            // Failed overall status: 1647 when retries are off; a status from 8000 to 9000 gives
            // 1635 unless 1650 was already chosen; anything else gives 1602.
            errorMessage = msg;
            if (!retryOnError) {
                pendingScreen = 1647;
            } else if (8000 <= status && 9000 >= status) {
                if (pendingScreen != 1650) {
                    pendingScreen = 1635;
                }
            } else {
                pendingScreen = 1602;
            }
        }
        navigateTo(pendingScreen);
    }

    /**
     * Stops the loading screen and hands control to the MIDlet's page 204 or 202 through dispatch,
     * but only when credentials for config.id can be loaded; otherwise it returns without showing
     * anything. Any exception, such as a missing currentSelectedItem on a list screen, is
     * swallowed.
     */
    private void continueFlow() {
        try
        {
            GameCanvas.needsRedraw = false;
            if (LoadingScreen.loading)
                LoadingScreen.stopLoading();
            if (!SatelliteData.loadSecret(config.id))
                return;
            switch (currentScreen.screenId) {
            case 1502:
                dispatch(202, null);
                return;

            case 1504: // '\u05E0'
            case 1508: // '\u05E4'
            case 1509: // '\u05E5'
            case 1514: // '\u05EA'
            case 1515: // '\u05EB'
            case 1516: // '\u05EC'
                // List screens hand config.memberId and the selected member id to page 204. Every
                // other screen opens page 202 with no argument.
                Vector v = new Vector();
                String arg1 = config.memberId;
                String arg2 = (String)((Hashtable)sessionData.get("currentSelectedItem")).get("member_id");
                v.addElement(arg1);
                v.addElement(arg2);
                dispatch(204, v);
                break;

            default:
                dispatch(202, null);
                return;
            }
        } catch (Exception e) {
            return;
        }
        return;
    }

    /**
     * For each checked carousel icon whose entity has stored credentials, it clears the stored
     * appGuid, saves the record with the MIDlet version and disables the entry. itemIcons is
     * indexed like the entries, and a null slot or a null array is skipped.
     */
    public final void saveSelections() {
        if (null != currentScreen.itemIcons) {
            Vector items = QuickLinkCarousel.load(0, 0, null).getEntries();
            int n = items.size();
            for (int i = 0; i < n; i++) {
                ListItem item = (ListItem)items.elementAt(i);
                if (null != currentScreen.itemIcons[i] &&
                    currentScreen.itemIcons[i].isChecked()) {
                    if (SatelliteData.loadSecret(item.id)) {
                        SatelliteData.appGuid = "";
                        SatelliteData.saveUserRecord(item.id,
                            SatelliteMidlet.cache.midlet.getAppProperty("MIDlet-Version"));
                        item.enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Pops the latest history entry, or falls back to homeScreen, and redisplays it through
     * showScreen without pushing the screen being left.
     */
    public final void goBack() {
        PageScreen page;
        if (screenStack.size() > 0)
            page = (PageScreen)screenStack.pop();
        else
            page = homeScreen;
        if (page != null)
            showScreen(page);
    }

    /**
     * Drops the latest history entry without showing anything; an empty stack is left alone.
     */
    public final void discardScreen() {
        if (screenStack == null || screenStack.size() <= 0)
            return;
        screenStack.pop();
    }

    /**
     * Searches from the oldest entry for the first screen with this id. On a match it pops that
     * entry and everything above it, then shows the entry; otherwise the history is unchanged and
     * false is returned. Example: history A, B, C with B matching at position 1 pops C and B,
     * which leaves A.
     */
    public final boolean returnToScreen(int screenId) {
        PageScreen screen = null;
        int pos = -1;
        for (int i = 0, n = screenStack.size(); i < n; i++) {
            screen = (PageScreen)screenStack.elementAt(i);
            if (null != screen && screen.screenId == screenId) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            while (screenStack.size() > pos) {
                screenStack.pop();
            }
            showScreen(screen);
            return true;
        }
        return false;
    }

    /**
     * Shows homeScreen without touching the history.
     */
    public final void goHome() {
        showScreen(homeScreen);
    }

    /**
     * Redisplays a kept PageScreen instance: refresh, then layout, then showNotify, before the
     * canvas is made current and repainted.
     */
    private void showScreen(PageScreen screen) {
        currentScreen = screen;
        currentScreen.refresh();
        currentScreen.initLayout();
        currentScreen.showNotify();
        SatelliteMidlet.display.setCurrent(canvas);
        canvas.repaint();
    }

    /**
     * Records the screen being left in the history, then builds a fresh PageScreen for screenId on
     * the current pageItems.
     */
    public final void navigateTo(int screenId) {
        if (navigating)
            return;
        navigating = true;
        // Leaving the 1502 screen empties the whole back history and runs clearTree on each entry's
        // contentScreen.
        if (1502 == currentScreen.screenId) {
            while (screenStack.size() != 0)
                MainController2.clearTree(((PageScreen) screenStack.pop()).contentScreen);
        }
        // Only screens below 1600 go into the back history
        if (1600 > currentScreen.screenId) {
            // When the top entry has the current screen's id, the top is swapped for the current
            // screen; when the current screen is reloaded under its own id, nothing is pushed.
            if (0 != screenStack.size()
                    && (currentScreen.screenId == ((PageScreen) screenStack.peek()).screenId
                        || currentScreen.screenId == screenId)) {
                if (currentScreen.screenId == ((PageScreen) screenStack.peek()).screenId) {
                    MainController2.clearTree(((PageScreen) screenStack.pop()).contentScreen);
                    screenStack.push(currentScreen);
                }
            } else {
                // With more than three entries, the most recent one is dropped and its content
                // tree cleared before the push, so the history never holds more than four.
                if (3 < screenStack.size())
                    MainController2.clearTree(((PageScreen) screenStack.pop()).contentScreen);
                screenStack.push(currentScreen);
            }
        }
        currentScreen = new PageScreen();
        // Shares the pageItems Vector set by the last successful reply.
        currentScreen.pageData = pageItems;
        currentScreen.screenId = screenId;
        currentScreen.initLayout();
        MainCanvas.screen = currentScreen;
        currentScreen.showNotify();
        // The canvas is created on the first navigation.
        if (null == canvas)
            canvas = new MainCanvas();
        MainCanvas.screen = currentScreen;
        SatelliteMidlet.display.setCurrent(canvas);
        GameCanvas.pendingScreen = null;
        canvas.repaint();
        // navigating is cleared only here, so any navigateTo call reached from initLayout or
        // showNotify is ignored.
        navigating = false;
        LoadingScreen.stopLoading();
    }

    /**
     * Passes the page code and the optional arguments to the MIDlet's showPage.
     */
    public final void dispatch(int action, Vector param) {
        midlet.showPage(action, param);
    }

    public final void commandAction(Command c, Displayable d) {
        // Text input: command type 4, which is Command.OK in MIDP, stores the text in
        // MainController2.inputText and closes the box; other commands on a TextBox are ignored
        // here.
        if (d instanceof TextBox) {
            if (c.getCommandType() == 4) {
                MainController2.inputText = MainController2.inputBox.getString();
                MainController2.closeTextInput();
            }
            return;
        }
        // Search while loading acts as cancel. Setting -1 makes onDataLoaded drop the late reply,
        // and the current screen turns to page 1639.
        if (LoadingScreen.loading && c == SatelliteMidlet.searchCommand) {
            if (((Object) MainCanvas.screen).equals(currentScreen)) {
                ((PageScreen) MainCanvas.screen).navigatePage(1639);
            }
            pendingMessageId = -1;
            LoadingScreen.stopLoading();
            return;
        }
        if (c == SatelliteMidlet.homeCommand) {
            // Home is ignored while cameraState is non-zero.
            if (0 != GameCanvas.cameraState)
                return;
            ((PageScreen) MainCanvas.screen).onShow();
            return;
        }
        if (c == SatelliteMidlet.backCommand ||
            c == SatelliteMidlet.searchCommand) {
            // Back and search share this path: search is ignored while an overlay is shown, and
            // both are ignored during camera use.
            if (PageScreen.overlayShown &&
                c == SatelliteMidlet.searchCommand)
                return;
            if (0 != GameCanvas.cameraState)
                return;
            // An active overlay is closed first. On screen 1502, back re-runs the 1502 sign-in
            // when a user name is known and does nothing otherwise; on any other screen it goes
            // back in the history.
            if (MainCanvas.screen.isActive()) {
                MainCanvas.screen.hideOverlay();
                return;
            } else if (1502 == MainCanvas.screen.screenId) {
                if (SatelliteData.userName == null
                        || "".equals(SatelliteData.userName))
                    return;
                sendRequest(1502, 1502);
                return;
            } else {
                goBack();
                return;
            }
        }
    }
}
