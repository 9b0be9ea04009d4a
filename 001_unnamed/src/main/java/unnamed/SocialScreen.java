/*
 * Runs a family of social screens on one canvas. The inherited screenId picks the title, the two
 * soft-key labels, the panel that createContent builds and the branch that commandAction takes.
 * Most actions store ids, text or paging counters in the shared session objects (groupProfile,
 * currentProfile, partner and mediaState). They then call requestPage or navigate with a screen
 * id, so the next screen is built from what this one left behind. List rows carry their index as
 * their command id and are built from groupProfile.results or currentProfile.placeMembers, and
 * commandAction reads the row from that same vector. On the item lists, the first pick opens an
 * overlay menu and the next pick arrives with an id from the matching command array.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

// Screens of the social section. The current screen id decides the title, the soft key labels,
// the content that is built and how the selected commands are handled.
public final class SocialScreen extends GameCanvas {
    /**
     * Body text box of the form built most recently: 501, 505, 578 or the reply block of a message
     * view. commandAction reads it on submit and before the camera and picture actions, so the
     * value it reads comes from the last createContent call.
     */
    private TextWidget messageField;
    /**
     * Exists only on the 501 form, and commandAction reads it only when screenId is 501.
     */
    private TextWidget subjectField;
    /**
     * Radio group built on 505. When 565 is submitted, its selectedIndex is sent as text in
     * editText.
     */
    private RadioGroup selector;
    /**
     * Static folder rows, each a Hashtable read for name, folder_id, folder_type, total_count and
     * unread_count. Being static, they outlive a single SocialScreen and must be filled before
     * 531, 546 or a SENT message label is built.
     */
    protected static Vector folders;
    /**
     * folder_id of the folder picked on 531, copied from folders at folderIndex just before the
     * folder's contents are requested or 598 is opened.
     */
    protected static String folderId;
    /**
     * Row index picked on 531. The 546 label and the SENT message label read the folder name
     * through it, so it must stay a valid index into folders.
     */
    protected static int folderIndex;
    /**
     * Options for the 505 radio list. buildChoiceList reads choices.length, so this must be
     * non-null before 505 is built.
     */
    public static String[] choices;
    /**
     * Message body paging. currentPage is reset to 1 when a message is opened from 546 and moved
     * by -9000 and -9001 on message views, while totalPages is only read here for the ellipses and
     * the entry flags.
     */
    public static int totalPages;
    public static int currentPage;
    /**
     * The label arrays are filled from StringTable.strings while the instance is constructed, so
     * StringTable must be loaded before a SocialScreen is created. Each one is passed to
     * createMenu together with a command array of the same length.
     */
    private final String[] shareLabels = new String[]{StringTable.strings[351]};
    private final String[] memberLabels = new String[]{StringTable.strings[373], StringTable.strings[316], StringTable.strings[137], StringTable.strings[275]};
    private final String[] groupLabels = new String[]{StringTable.strings[93], StringTable.strings[373], StringTable.strings[286]};
    private final String[] groupAltLabels = new String[]{StringTable.strings[93], StringTable.strings[373], StringTable.strings[365]};
    private final String[] placeLabels = new String[]{StringTable.strings[373], StringTable.strings[316], StringTable.strings[137], StringTable.strings[365]};
    private final String[] channelLabels = new String[]{StringTable.strings[373], StringTable.strings[316], StringTable.strings[137], StringTable.strings[38], StringTable.strings[284]};
    private final String[] postLabels = new String[]{StringTable.strings[99], StringTable.strings[373], StringTable.strings[365]};
    private final String[] linkLabels = new String[]{StringTable.strings[99], StringTable.strings[373], StringTable.strings[287]};
    private final String[] statusLabels = new String[]{StringTable.strings[316], StringTable.strings[137], StringTable.strings[279]};
    private final String[] removedLabels = new String[]{StringTable.strings[316], StringTable.strings[137], StringTable.strings[290]};
    private final String[] plainLabels = new String[]{StringTable.strings[316], StringTable.strings[137]};
    private final String[] friendLabels = new String[]{StringTable.strings[316], StringTable.strings[137], StringTable.strings[280]};
    private final String[] eventLabels = new String[]{StringTable.strings[316], StringTable.strings[137], StringTable.strings[289]};
    private final String[] forwardLabels = new String[]{StringTable.strings[223], StringTable.strings[137], StringTable.strings[74]};
    private final String[] eventForwardLabels = new String[]{StringTable.strings[138], StringTable.strings[137], StringTable.strings[74]};
    /**
     * Pairings by use, not by name: forwardLabels goes with friendCommands and eventForwardLabels
     * with eventCommands. forwardCommands serves a two-label menu built at run time on 531. The
     * 559 owner menu pairs friendLabels and eventLabels with statusCommands and removedCommands.
     */
    private final int[] shareCommands = new int[]{564};
    private final int[] memberCommands = new int[]{566, 501, 204, 552};
    private final int[] groupCommands = new int[]{222, 566, 568};
    private final int[] groupAltCommands = new int[]{222, 566, 550};
    private final int[] placeCommands = new int[]{566, 501, 204, 551};
    private final int[] channelCommands = new int[]{566, 501, 204, 504, 505};
    private final int[] postCommands = new int[]{232, 566, 567};
    private final int[] linkCommands = new int[]{232, 566, 568};
    private final int[] statusCommands = new int[]{501, 204, 561};
    private final int[] removedCommands = new int[]{501, 204, 562};
    private final int[] plainCommands = new int[]{501, 204};
    private final int[] friendCommands = new int[]{543, 204, 545};
    private final int[] eventCommands = new int[]{261, 204, 545};
    private final int[] forwardCommands = new int[]{546, 598};

    /**
     * Starts on the counts menu, 507. Later navigation changes screenId, and each getScreenTitle,
     * getMenuLabels and createContent call reads it again.
     */
    public SocialScreen() {
        screenId = 507;
    }

    public final void initLayout() {
        super.initLayout();
    }

    /**
     * Titles by screen id. Ids with no case, such as 598, get "", and every message view id (543,
     * 545, 546, 555, 560 and 579 to 591) shares strings[190], so 585 and 591 show the same title.
     */
    public final String getScreenTitle() {
        String title = "";

        switch (screenId) {
            case -300:
            case -100:
                title = StringTable.strings[110];
                break;
            case -101:
                title = StringTable.strings[163];
                break;
            case 501:
                title = StringTable.strings[316];
                break;
            case 502:
                title = StringTable.strings[129];
                break;
            case 503:
                title = StringTable.strings[338];
                break;
            case 504:
                title = StringTable.strings[38];
                break;
            case 505:
                title = StringTable.strings[284];
                break;
            case 506:
                title = StringTable.strings[285];
                break;
            case 507:
            case 508:
            case 509:
            case 510:
            case 511:
            case 512:
            case 530:
            case 531:
            case 532:
            case 533:
            case 534:
            case 535:
            case 536:
            case 537:
            case 538:
            case 541:
            case 542:
            case 552:
            case 572:
            case 573:
                title = StringTable.strings[196];
                break;
            case 543:
            case 545:
            case 546:
            case 555:
            case 560:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
            case 588:
            case 589:
            case 590:
            case 591:
                title = StringTable.strings[190];
                break;
            case 558:
                title = StringTable.strings[186];
                break;
            case 559:
                title = StringTable.strings[234];
                break;
            case 563:
                title = StringTable.strings[321];
                break;
            case 578:
                title = StringTable.strings[129];
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Builds the pair of soft-key labels. Both start as "", most cases put text at index 0 and
     * null at index 1, and 507, 530, 558 and 559 set only index 1 and leave index 0 as "". Any id
     * without a case returns two empty strings.
     */
    public final String[] getMenuLabels() {
        String[] labels = new String[]{"", ""};

        switch (screenId) {
            case 501:
                // If editText is null, StringBuffer appends the text "null".
                labels[0] = new StringBuffer().append(StringTable.strings[349]).append(" ").append(SatelliteMidlet.session.groupProfile.editText).toString();
                labels[1] = null;
                break;
            case 502:
            case 503:
                // 502 and 503 share the 501 text, the prefix followed by groupProfile.editText.
                labels[0] = new StringBuffer().append(StringTable.strings[349]).append(" ").append(SatelliteMidlet.session.groupProfile.editText).toString();
                labels[1] = null;
                break;
            case 504:
                // editText is used as is here, so a null editText yields a null label, unlike the
                // StringBuffer cases above.
                labels[0] = SatelliteMidlet.session.groupProfile.editText;
                labels[1] = null;
                break;
            case 507:
            case 530:
                labels[1] = StringTable.strings[153];
                break;
            case 508:
                // 508 to 512 label with lastRecipient followed by a per-list suffix string. A null
                // lastRecipient is appended as the text "null".
                labels[0] = new StringBuffer().append(MainController2.lastRecipient).append(StringTable.strings[3]).toString();
                labels[1] = null;
                break;
            case 509:
                labels[0] = new StringBuffer().append(MainController2.lastRecipient).append(StringTable.strings[1]).toString();
                labels[1] = null;
                break;
            case 510:
                labels[0] = new StringBuffer().append(MainController2.lastRecipient).append(StringTable.strings[0]).toString();
                labels[1] = null;
                break;
            case 511:
                labels[0] = new StringBuffer().append(MainController2.lastRecipient).append(StringTable.strings[2]).toString();
                labels[1] = null;
                break;
            case 512:
                labels[0] = new StringBuffer().append(MainController2.lastRecipient).append(StringTable.strings[4]).toString();
                labels[1] = null;
                break;
            case 531:
                labels[0] = StringTable.strings[190];
                labels[1] = null;
                break;
            case 532:
                labels[0] = StringTable.strings[237];
                labels[1] = null;
                break;
            case 533:
                labels[0] = StringTable.strings[236];
                labels[1] = null;
                break;
            case 534:
                labels[0] = StringTable.strings[127];
                labels[1] = null;
                break;
            case 535:
                labels[0] = StringTable.strings[115];
                labels[1] = null;
                break;
            case 536:
                labels[0] = StringTable.strings[149];
                labels[1] = null;
                break;
            case 537:
                labels[0] = StringTable.strings[148];
                labels[1] = null;
                break;
            case 538:
                labels[0] = StringTable.strings[339];
                labels[1] = null;
                break;
            case 541:
                labels[0] = StringTable.strings[57];
                labels[1] = null;
                break;
            case 542:
                labels[0] = StringTable.strings[181];
                labels[1] = null;
                break;
            case 543:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
            case 588:
            case 589:
            case 590:
            case 591: {
                // message_type is cast and upper-cased without a check, so it must be present as a
                // String. Upper-casing lets "inbox" and "INBOX" match the same branch.
                String type = ((String) SatelliteMidlet.session.groupProfile.memberProfile.get("message_type")).toUpperCase();

                if ("INBOX".equals(type)) {
                    labels[0] = StringTable.strings[162];
                } else if ("SENT".equals(type)) {
                    // SENT messages are labelled with the name of the folder at folderIndex, which
                    // holds only while folders still contains that folder.
                    labels[0] = (String) ((Hashtable) folders.elementAt(folderIndex)).get("name");
                } else if ("FRIEND_REQUEST".equals(type)) {
                    labels[0] = StringTable.strings[129];
                } else if ("BULLETIN".equals(type)) {
                    labels[0] = StringTable.strings[41];
                } else if ("INVITE".equals(type)) {
                    // INVITE reads item_type with no null check, unlike the FORWARD branch below.
                    String subType = ((String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_type")).toUpperCase();

                    if ("GROUP".equals(subType)) {
                        labels[0] = StringTable.strings[325];
                    } else if ("PLACE".equals(subType)) {
                        labels[0] = StringTable.strings[327];
                    } else {
                        // Any item_type other than GROUP or PLACE, such as EVENT, takes this
                        // label.
                        labels[0] = StringTable.strings[171];
                    }
                } else if ("NOTIFICATION".equals(type)) {
                    labels[0] = StringTable.strings[205];
                } else if ("FORWARD".equals(type)) {
                    // FORWARD tolerates a missing item_type. null skips toUpperCase, and because
                    // "CHANNEL".equals(null) is false every test below fails, so the else label is
                    // used.
                    String subType = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_type");

                    if (null != subType) {
                        subType = subType.toUpperCase();
                    }

                    if ("CHANNEL".equals(subType)) {
                        labels[0] = StringTable.strings[323];
                    } else if ("POST".equals(subType)) {
                        labels[0] = StringTable.strings[328];
                    } else if ("EVENT".equals(subType)) {
                        labels[0] = StringTable.strings[324];
                    } else if ("LINK".equals(subType)) {
                        labels[0] = StringTable.strings[326];
                    } else {
                        labels[0] = StringTable.strings[118];
                    }
                }

                // A message_type matching none of the branches leaves index 0 as "" while index 1
                // becomes null.
                labels[1] = null;
                break;
            }
            case 545:
                labels[0] = StringTable.strings[78];
                labels[1] = null;
                break;
            case 546:
                // The 546 list is labelled with the folder name at folderIndex, as set on 531.
                labels[0] = (String) ((Hashtable) folders.elementAt(folderIndex)).get("name");
                labels[1] = null;
                break;
            case 552:
                labels[0] = StringTable.strings[278];
                labels[1] = null;
                break;
            case 555:
                labels[0] = StringTable.strings[340];
                labels[1] = null;
                break;
            case 558:
                // The member lists 558 and 559 only set the second label, so index 0 stays "".
                labels[1] = StringTable.strings[144];
                break;
            case 559:
                labels[1] = StringTable.strings[232];
                break;
            case 560:
                labels[0] = StringTable.strings[129];
                labels[1] = null;
                break;
            case 563:
                labels[0] = StringTable.strings[39];
                labels[1] = null;
                break;
            case 572:
            case 573:
                labels[0] = StringTable.strings[288];
                labels[1] = null;
                break;
            case 578:
                labels[0] = SatelliteMidlet.session.groupProfile.editText;
                labels[1] = null;
                break;
            case 598:
                labels[0] = StringTable.strings[78];
                labels[1] = null;
                break;
            default:
                break;
        }
        return labels;
    }

    /**
     * Builds the panel for screenId and stores it in the inherited contentScreen, which keyPressed
     * inspects for text focus. An id without a case leaves contentScreen as it was, so the
     * previous panel is returned.
     */
    public final Panel createContent() {
        switch (screenId) {
            case -300:
            case -101:
            case -100:
                // These three ids reuse the inherited buildScreen panel.
                contentScreen = buildScreen();
                break;
            case 501: {
                // Compose form with a subject box, a body box, a picture row and a send entry.
                final ScrollList form = new ScrollList(canvasWidth, getContentHeight());
                form.addBlank(1, 2);
                form.add(new TextLabel(new StringBuffer().append(StringTable.strings[336]).append(":").toString(), true));
                // Both boxes are prefilled from groupProfile. The camera and picture commands
                // save the typed text there before leaving, and returning rebuilds this form, so
                // the text survives the round trip.
                subjectField = new TextWidget(canvasWidth - 20, 0);
                subjectField.setAttribute(17, 50);
                subjectField.setText(SatelliteMidlet.session.groupProfile.title);
                form.add((Widget) subjectField);
                form.add(new TextLabel(new StringBuffer().append(StringTable.strings[188]).append(":").toString(), true));
                messageField = new TextWidget(canvasWidth - 20, 3, 0);
                messageField.setAttribute(17, 1000);
                messageField.setText(SatelliteMidlet.session.groupProfile.bodyText);
                form.add((Widget) messageField);

                // picture widgets
                BoxLayout c = new BoxLayout(50);
                SpriteItem cameraImage;
                // An attached picture replaces the default picture sprite. The remove entry (294)
                // is flagged with attribute 13 while there is no picture, and the -6000 entry
                // stays flagged unless GameCanvas.fullRedraw is set.
                if (null != MainController2.pageImage) {
                    cameraImage = (SpriteItem) new SpriteItem(MainController2.pageImage).setAttribute(6, 1);
                } else {
                    cameraImage = SatelliteData.sprites[25];
                }
                c.add(cameraImage);
                BoxLayout dynamic = new BoxLayout(13);
                // Tag 301 reaches the commandAction branch that saves both boxes, records screenId
                // in pendingTarget and requests page 301.
                dynamic.add(new MarqueeItem(StringTable.strings[28], canvasWidth, SatelliteData.smallFont).setAttribute(0, 301));
                // Tag 294 clears the attached picture and navigates to the same screen id, so the
                // form is rebuilt with sprite 25 and this entry flagged.
                MarqueeItem remove = (MarqueeItem) new MarqueeItem(StringTable.strings[276], canvasWidth, SatelliteData.smallFont).setAttribute(0, 294);
                if (null == MainController2.pageImage) {
                    remove.setAttribute(13, 1);
                }
                dynamic.add((Widget) remove);
                // Tag -6000 saves the typed text and starts the camera. Its width is reduced by
                // the default picture sprite's width plus 2, leaving room for the sprite beside it
                // in the row.
                MarqueeItem delete = (MarqueeItem) new MarqueeItem(StringTable.strings[342], canvasWidth - SatelliteData.sprites[25].getWidth() - 2, SatelliteData.smallFont).setAttribute(0, -6000).setAttribute(13, 1);
                if (GameCanvas.fullRedraw) {
                    delete.setAttribute(13, 0);
                }
                dynamic.add((Widget) delete);
                c.add((Widget) dynamic);
                form.add((Widget) c);
                // Tag -2 matches no global branch in commandAction and falls into case 501, which
                // saves both boxes and requests 501 with pageTarget, so this entry submits the
                // form.
                form.add(new MarqueeItem(StringTable.strings[315], canvasWidth, SatelliteData.smallFont).setAttribute(0, -2));
                contentScreen = form;
                break;
            }
            case 502:
                // 502 and 503 build the same panel from pendingRecipient and pageTarget. Only
                // their titles differ.
                contentScreen = SatelliteData.createButtons(MainController2.pendingRecipient, SatelliteMidlet.session.groupProfile.pageTarget, canvasWidth, getContentHeight(), false, null, null);
                break;
            case 503:
                contentScreen = SatelliteData.createButtons(MainController2.pendingRecipient, SatelliteMidlet.session.groupProfile.pageTarget, canvasWidth, getContentHeight(), false, null, null);
                break;
            case 504:
                // 504 and 506 use returnScreenId. In commandAction, both request 530 with target
                // 535 when id 535 is picked and navigate to any other id.
                contentScreen = SatelliteData.createButtons(MainController2.pendingRecipient, SatelliteMidlet.session.groupProfile.returnScreenId, canvasWidth, getContentHeight(), false, null, null);
                break;
            case 505:
                // Needs choices and groupProfile.returnScreenId to be set by the screen that
                // navigates here.
                contentScreen = buildChoiceList();
                break;
            case 506:
                contentScreen = SatelliteData.createButtons(MainController2.pendingRecipient, SatelliteMidlet.session.groupProfile.returnScreenId, canvasWidth, getContentHeight(), false, null, null);
                break;
            case 507: {
                // Counts menu. The five entries are tagged 509, 510, 512, 511 and 508 in that
                // order. Case 507 in commandAction stores the tag as pageTarget, resets paging to
                // 1 and requests 507 with it.
                final ScrollList menu = new ScrollList(canvasWidth, getContentHeight());
                menu.add(new MarqueeItem(new StringBuffer().append(MainController2.lastFriendCount).append(" ").append(StringTable.strings[127]).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, 509));
                menu.add(new MarqueeItem(new StringBuffer().append(MainController2.lastFanCount).append(" ").append(StringTable.strings[115]).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, 510));
                menu.add(new MarqueeItem(new StringBuffer().append(MainController2.lastSubCount).append(" ").append(StringTable.strings[339]).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, 512));
                menu.add(new MarqueeItem(new StringBuffer().append(MainController2.lastGroupCount).append(" ").append(StringTable.strings[147]).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, 511));
                menu.add(new MarqueeItem(new StringBuffer().append(MainController2.lastPlaceCount).append(" ").append(StringTable.strings[235]).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, 508));
                contentScreen = menu;
                break;
            }
            case 508:
            // The five count lists share buildItemList, which varies only the icon mode and the
            // gender and online keys by id.
            case 509:
            case 510:
            case 511:
            case 512:
                contentScreen = buildItemList();
                break;
            case 530: {
                // Ten summary rows, each showing a total and its unread count in parentheses, for
                // example " (4)", and tagged with the screen it opens (531 to 542). Case 530
                // resets paging before opening any of them.
                final ScrollList behaviour = new ScrollList(canvasWidth, getContentHeight());
                behaviour.add((Widget) SatelliteData.createLabel(StringTable.strings[190], new StringBuffer().append(" (").append(SatelliteMidlet.session.member.messagesUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 531, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.friendsTotal).append(" ").append(StringTable.strings[127]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.friendsUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 534, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.groupOwnerTotal).append(" ").append(StringTable.strings[148]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.groupOwnerUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 537, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.groupMemberTotal).append(" ").append(StringTable.strings[147]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.groupMemberUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 536, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.fansTotal).append(" ").append(StringTable.strings[115]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.fansUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 535, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.commentTotal).append(" ").append(StringTable.strings[57]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.commentUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 541, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.linksTotal).append(" ").append(StringTable.strings[181]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.linksUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 542, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.subscriptionsTotal).append(" ").append(StringTable.strings[339]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.subscriptionsUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 538, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.placeOwnerTotal).append(" ").append(StringTable.strings[236]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.placeOwnerUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 533, null, null));
                behaviour.add((Widget) SatelliteData.createLabel(new StringBuffer().append(SatelliteMidlet.session.member.placeMemberTotal).append(" ").append(StringTable.strings[235]).toString(), new StringBuffer().append(" (").append(SatelliteMidlet.session.member.placeMemberUnread).append(")").toString(), canvasWidth, -1, SatelliteData.settings[16], 532, null, null));
                contentScreen = behaviour;
                break;
            }
            case 531:
                // Reads the static folders vector, so it must be filled before 531 is shown.
                contentScreen = buildFolderList();
                break;
            case 532:
            case 533:
            case 534:
            case 535:
            case 536:
            case 537:
            case 538:
            case 541:
            case 542:
            case 563:
                contentScreen = buildItemList();
                break;
            case 543:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
            case 588:
            case 589:
            case 590:
            case 591: {
                // Message view shared by 543 and the per-type ids 579 to 591. message_type is
                // upper-cased, so mixed-case values match the branches below.
                final String type = SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "message_type").toUpperCase();
                final ScrollList box = new ScrollList(canvasWidth, getContentHeight());
                // The sender line takes the strings[349] prefix for SENT messages and strings[130]
                // for every other type, followed by member_name.
                box.add(new TextLabel(new StringBuffer().append(StringTable.strings["SENT".equals(type) ? 349 : 130]).append(": ").append(SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "member_name")).toString(), SatelliteData.smallFont, true));
                // date and time are appended as Objects, so a missing key shows the text "null".
                box.add(new TextLabel(new StringBuffer().append("(").append(SatelliteMidlet.session.groupProfile.memberProfile.get("date")).append(" @ ").append(SatelliteMidlet.session.groupProfile.memberProfile.get("time")).append(")").toString(), SatelliteData.smallFont, true));
                box.add(new TextLabel(SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "subject"), SatelliteData.smallFont, true));
                // A picture is added only when image_data is present, and it must be an Image.
                if (null != SatelliteMidlet.session.groupProfile.memberProfile.get("image_data")) {
                    box.add(new SpriteItem((Image) SatelliteMidlet.session.groupProfile.memberProfile.get("image_data")));
                }
                // Ellipses mark a body that continues. With totalPages 3 and currentPage 2, both
                // before and after are "...". With currentPage 1 of 1 neither is added, and on
                // page 3 of 3 only before is.
                String after = "";
                String before = "";
                if (totalPages > 1 && currentPage < totalPages) {
                    after = "...";
                }
                if (currentPage > 1) {
                    before = "...";
                }
                box.add(new TextLabel(new StringBuffer().append("\"").append(before).append(SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "body")).append(after).append("\"").toString(), SatelliteData.smallFont, true));
                // -9000 and -9001 move currentPage and request the message again. Each entry is
                // flagged with attribute 13 unless its direction exists, so with totalPages 1 both
                // stay flagged.
                MarqueeItem next = new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont);
                next.setAttribute(0, -9000);
                next.setAttribute(13, 1);
                if (totalPages > 1 && currentPage < totalPages) {
                    next.setAttribute(13, 0);
                }
                box.add((Widget) next);
                MarqueeItem previous = new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont);
                previous.setAttribute(0, -9001);
                previous.setAttribute(13, 1);
                if (totalPages > 1 && currentPage > 1) {
                    previous.setAttribute(13, 0);
                }
                box.add((Widget) previous);
                // The "page n of m" label stays flagged unless there is more than one page.
                TextLabel pageLabel = new TextLabel(new StringBuffer().append(StringTable.strings[227]).append(" ").append(currentPage).append(" ").append(StringTable.strings[214]).append(" ").append(totalPages).toString());
                pageLabel.setFont(14, SatelliteData.boldFont);
                pageLabel.setAttribute(11, 1);
                pageLabel.setAttribute(1, 1);
                pageLabel.setAttribute(13, 1);
                if (totalPages > 1) {
                    pageLabel.setAttribute(13, 0);
                }
                box.add(pageLabel);
                box.addBlank(1, 2);
                // The upper-cased type decides the action entries and rewrites screenId to a
                // per-type id. The new ids belong to this same case, so rebuilding the same
                // message takes this branch again, and commandAction folds them back to 543 before
                // it handles a pick.
                if ("INBOX".equals(type)) {
                    addMemberCommands(box);
                    screenId = 579;
                } else if ("SENT".equals(type)) {
                    addMessageActions(box);
                    screenId = 580;
                } else if ("FRIEND_REQUEST".equals(type)) {
                    // Friend requests offer a profile entry (204), two request entries (-8000 and
                    // -8001) that commandAction sends to page 560, and an entry back to the folder
                    // (546).
                    box.add(new MarqueeItem(StringTable.strings[137]).setAttribute(0, 204));
                    box.add(new MarqueeItem(StringTable.strings[21]).setAttribute(0, -8000));
                    box.add(new MarqueeItem(StringTable.strings[73]).setAttribute(0, -8001));
                    box.add(new MarqueeItem(StringTable.strings[43]).setAttribute(0, 546));
                    screenId = 581;
                } else if ("BULLETIN".equals(type)) {
                    addMemberCommands(box);
                    box.add(new MarqueeItem(StringTable.strings[31]).setAttribute(0, 546));
                    screenId = 582;
                } else if ("INVITE".equals(type)) {
                    // INVITE splits on the upper-cased item_type. GROUP gives 585 and PLACE gives
                    // 586, and any other value gives 583 with an open entry tagged 577 and the
                    // quoted original body.
                    String subType = SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "item_type").toUpperCase();
                    if ("GROUP".equals(subType)) {
                        addTypeActions(box, subType);
                        screenId = 585;
                    } else if ("PLACE".equals(subType)) {
                        addTypeActions(box, subType);
                        screenId = 586;
                    } else {
                        box.add(new MarqueeItem(StringTable.strings[177]).setAttribute(0, 577));
                        addMessageActions(box);
                        screenId = 583;
                    }
                } else if ("FORWARD".equals(type)) {
                    // FORWARD items of type CHANNEL, POST, EVENT or LINK get addTypeActions and
                    // their own ids, 588 to 591.
                    String subType = SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "item_type").toUpperCase();
                    if ("CHANNEL".equals(subType)) {
                        addTypeActions(box, subType);
                        screenId = 588;
                    } else if ("POST".equals(subType)) {
                        addTypeActions(box, subType);
                        screenId = 589;
                    } else if ("EVENT".equals(subType)) {
                        addTypeActions(box, subType);
                        screenId = 590;
                    } else if ("LINK".equals(subType)) {
                        addTypeActions(box, subType);
                        screenId = 591;
                    } else {
                        // Compares the stored item_type without upper-casing. A FORWARD of a GROUP
                        // lands here because only CHANNEL, POST, EVENT and LINK are matched above,
                        // so it gets the strings[378] entry and screenId 584.
                        String source = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_type");
                        String acknowledge;
                        if ("MEMBER".equals(source)) {
                            acknowledge = StringTable.strings[377];
                        } else if ("GROUP".equals(source)) {
                            acknowledge = StringTable.strings[378];
                        } else if ("PLACE".equals(source)) {
                            acknowledge = StringTable.strings[379];
                        } else {
                            acknowledge = StringTable.strings[380];
                        }
                        box.add(new MarqueeItem(acknowledge).setAttribute(0, 577));
                        addMessageActions(box);
                        screenId = 584;
                    }
                } else if ("NOTIFICATION".equals(type)) {
                    // The message type itself is passed as the item type, and addTypeActions gives
                    // NOTIFICATION the same action label as CHANNEL.
                    addTypeActions(box, type);
                    screenId = 587;
                }
                // For an unrecognised type, screenId is left unchanged and the box ends after the
                // page label with no action entries.
                contentScreen = box;
                break;
            }
            case 545:
                // commandAction has no case for 545, so any pick on these buttons falls to the
                // final navigate with its own id.
                contentScreen = SatelliteData.createButtons(StringTable.strings[25], -1, canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[206]);
                break;
            case 546:
                // Setting pageTarget to 546 before building makes the generic -9000 and -9001
                // branches request parentPage, which is 531 once a folder has been opened, with
                // 546 as the target.
                SatelliteMidlet.session.groupProfile.pageTarget = 546;
                contentScreen = buildItemList();
                break;
            case 552: {
                // The confirmation names the member in the row picked on 534, so selectedIndex must
                // index groupProfile.results.
                String name = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_name");
                contentScreen = SatelliteData.createButtons(new StringBuffer().append(StringTable.strings[27]).append(" ").append(name).append(" ").append(StringTable.strings[132]).toString(), -1, canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[206]);
                break;
            }
            case 555:
                // On 555 commandAction requests 531 with target 546 for any pick.
                contentScreen = SatelliteData.createButtons(MainController2.pendingRecipient, -1, canvasWidth, getContentHeight(), false, null, null);
                break;
            case 558:
            case 559:
                contentScreen = buildItemList();
                break;
            case 560: {
                // Reads the row picked earlier, so selectedIndex must still index
                // groupProfile.results.
                final Hashtable profile = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                final String memberName = (String) profile.get("member_name");
                final ScrollList details = new ScrollList(canvasWidth, getContentHeight());
                details.add(new TextLabel(new StringBuffer().append(StringTable.strings[130]).append(": ").append(memberName).append("\n").append(memberName).append(" ").append(StringTable.strings[384]).toString(), true));
                details.addBlank(1, 5);
                details.add(new MarqueeItem(StringTable.strings[137], canvasWidth, SatelliteData.smallFont).setAttribute(0, 204));
                details.add(new MarqueeItem(StringTable.strings[21], canvasWidth, SatelliteData.smallFont).setAttribute(0, -8000));
                details.add(new MarqueeItem(StringTable.strings[73], canvasWidth, SatelliteData.smallFont).setAttribute(0, -8001));
                // On 560, every id except 204 requests page 560 with that id as target, so -8000,
                // -8001 and -999 take the same path and differ only in the target id.
                details.add(new MarqueeItem(StringTable.strings[43], canvasWidth, SatelliteData.smallFont).setAttribute(0, -999));
                contentScreen = details;
                break;
            }
            case 572:
                // 572 and 573 are confirmations. Their -8000 requests 568 with target 533 or 537,
                // and any other pick navigates back to that list.
                contentScreen = SatelliteData.createButtons(new StringBuffer().append(StringTable.strings[240]).append(".").toString(), -1, canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[43]);
                break;
            case 573:
                contentScreen = SatelliteData.createButtons(new StringBuffer().append(StringTable.strings[239]).append(".").toString(), -1, canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[43]);
                break;
            case 578: {
                // Single body box prefilled from bodyText. Case 578 saves it and requests 502 for
                // any pick, so the entry tagged 502 acts as send.
                final ScrollList form = new ScrollList(canvasWidth, getContentHeight());
                form.add(new TextLabel(new StringBuffer().append(StringTable.strings[226]).append(":").toString(), true));
                form.addBlank(1, 3);
                messageField = new TextWidget(canvasWidth - 20, 3, 0);
                messageField.setAttribute(17, 1000);
                messageField.setText(SatelliteMidlet.session.groupProfile.bodyText);
                form.add((Widget) messageField);
                form.addBlank(1, 1);
                form.add(new MarqueeItem(StringTable.strings[315], canvasWidth, SatelliteData.smallFont).setAttribute(0, 502));
                contentScreen = form;
                break;
            }
            case 598:
                // On 598, -8000 requests 598 with target 531, -8001 navigates to 531, and any
                // other id does nothing.
                contentScreen = SatelliteData.createButtons(StringTable.strings[23], 0, canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[206]);
                break;
            default:
                break;
        }

        return contentScreen;
    }

    /**
     * Builds the 505 form: a radio list of choices, an empty message box, a submit entry tagged
     * 565 and a back entry.
     */
    private Panel buildChoiceList() {
        final ScrollList form = new ScrollList(canvasWidth, getContentHeight());

        // selection menu
        {
            form.add(new TextLabel(new StringBuffer().append(StringTable.strings[283]).append(":").toString(), SatelliteData.smallFont, true));
            form.addBlank(1, 3);

            selector = new RadioGroup();
            // Each entry joins the same selector. With an empty choices array no entries are
            // added, but selectIndex(0) is still called.
            for (int i = 0; i < choices.length; i++) {
                form.add((Widget) new MarqueeItem(choices[i], canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector));
            }

            // Preselecting index 0 means submitting without a change sends "0".
            selector.selectIndex(0);
            form.addBlank(1, 3);
        }

        // message entry
        {
            form.add(new TextLabel(new StringBuffer().append(StringTable.strings[225]).append(":").toString(), SatelliteData.smallFont, true));

            // Starts empty, unlike the 501 and 578 boxes, which are prefilled from bodyText.
            messageField = new TextWidget(canvasWidth - 20, 3, 0);
            messageField.setAttribute(17, 1000);
            form.add((Widget) messageField);
            form.addBlank(1, 3);
        }

        // Tag 565 is the only id case 505 handles itself: it stores the selected index and the
        // message, then requests 505 with target 506.
        form.add(new MarqueeItem(StringTable.strings[315], canvasWidth, SatelliteData.smallFont).setAttribute(0, 565));
        // Tagged with returnScreenId, the screen that opened this form (535 or 546). On 505 every
        // command other than 565 is navigated to as a screen id, so this entry returns there.
        form.add(new MarqueeItem(StringTable.strings[43], canvasWidth, SatelliteData.smallFont).setAttribute(0, SatelliteMidlet.session.groupProfile.returnScreenId));

        return form;
    }

    private Panel buildFolderList() {
        final ScrollList list = new ScrollList(canvasWidth, getContentHeight());
        // folders must be non-null here, and the size is read once before the loop.
        final int size = folders.size();
        for (int i = 0; i < size; i++) {
            Hashtable folder = (Hashtable) folders.elementAt(i);
            // An unread_count of "-1" suppresses the parenthesised suffix. total_count 12 with
            // unread_count 3 gives the text "12 " plus the name and the status " (3)", and with
            // "-1" the status is "".
            String unread = SatelliteData.getStringValue(folder, "unread_count");

            String status = "";
            if (!"-1".equals(unread)) {
                status = new StringBuffer().append(" (").append(unread).append(")").toString();
            }

            // The row's tag is its index i, which case 531 stores in folderIndex. A missing
            // total_count or name is appended as "null".
            list.add((Widget) SatelliteData.createLabel(new StringBuffer().append(folder.get("total_count")).append(" ").append(folder.get("name")).toString(), status, canvasWidth, -1,
                    SatelliteData.settings[16], i, null, null));
        }
        return list;
    }

    /**
     * Builds a paged list. By default it reads title_1 and title_2 and takes paging from groupProfile;
     * screen cases switch the icon mode and keys, and for 558 and 559 also the data source and
     * counters. Row widgets are tagged with their index, and commandAction uses that index on the
     * same vector.
     */
    private Panel buildItemList() {
        // Defaults used by every screen that does not override them in the switch below.
        String nameKey = "title_1";
        String statusKey = "title_2";
        String genderKey = "";
        String onlineKey = "";
        // Page number and page total. The resets in commandAction start listPage at 1, and -9000
        // and -9001 move it by one.
        int offset = SatelliteMidlet.session.groupProfile.listPage;
        int pageCount = SatelliteMidlet.session.groupProfile.listPages;
        SpriteItem defaultItem = SatelliteData.sprites[24];
        // Spacer mode. 0 builds a status sprite with overlays, 1 and 2 use fixed sprites 4 and 7,
        // and 3 picks sprite 8 for EVENT items and sprite 6 otherwise.
        int sprite = 0;
        // May be null; count then becomes 0 and no rows are built.
        Vector listItems = SatelliteMidlet.session.groupProfile.results;
        // Only 563 sets this, and it is passed on to createMenuWithOptions with each row.
        boolean labelSelector = false;

        switch (screenId) {
            case 508:
                sprite = 2;
                break;
            case 509:
            case 510:
            case 512:
                genderKey = "gender_id";
                onlineKey = "online_status";
                break;
            case 511:
                sprite = 1;
                break;
            case 532:
            case 533:
                sprite = 2;
                // Recording 530 as parentPage and this screen as pageTarget makes the generic
                // paging branches request 530 with this list as target.
                SatelliteMidlet.session.groupProfile.parentPage = 530;
                SatelliteMidlet.session.groupProfile.pageTarget = screenId;
                break;
            case 534:
            case 535:
            case 538:
                genderKey = "gender_id";
                onlineKey = "online_status";
                break;
            case 536:
            case 537:
                sprite = 1;
                break;
            case 541:
                sprite = 3;
                defaultItem = SatelliteData.sprites[25];
                break;
            case 542:
                sprite = 3;
                defaultItem = SatelliteData.sprites[25];
                break;
            case 546:
                genderKey = "gender_id";
                onlineKey = "online_status";
                // With no default icon, 546 rows lacking image_data get a null icon, which the
                // null check below skips.
                defaultItem = null;
                break;
            case 558:
            case 559:
                genderKey = "gender_id";
                onlineKey = "online_status";
                // These lists read placeMembers and paging from currentProfile and record this screen there,
                // so paging requests it again.
                listItems = SatelliteMidlet.session.currentProfile.placeMembers;
                // These ids are stored on currentProfile rather than groupProfile, and the 558/559
                // paging branches in commandAction read them from there.
                SatelliteMidlet.session.currentProfile.pageTarget = screenId;
                SatelliteMidlet.session.currentProfile.parentPage = screenId;
                offset = SatelliteMidlet.session.currentProfile.memberPage;
                pageCount = SatelliteMidlet.session.currentProfile.memberPages;
                break;
            case 563:
                defaultItem = null;
                nameKey = "member_name";
                statusKey = "";
                genderKey = "gender_id";
                onlineKey = "online_status";
                // 563 rows show member_name only, because the empty statusKey gives no second
                // line.
                labelSelector = true;
                break;
            default:
                break;
        }

        final ScrollList dynamic = new ScrollList(canvasWidth, getContentHeight());
        // A null vector counts as empty.
        final int count = (null != listItems) ? listItems.size() : 0;

        // Only 558 and 559 replace an empty list, with a single entry tagged currentProfile.lastCommand;
        // commandAction recognises that tag before treating the id as a row index. Other screens
        // still show the paging entries when there are no rows.
        if (558 == screenId && 0 >= count) {
            // This entry's tag is currentProfile.lastCommand, not a row index, and commandAction
            // checks it before looking up placeMembers.
            dynamic.add(new MarqueeItem(StringTable.strings[346], canvasWidth, SatelliteData.smallFont).setAttribute(0, SatelliteMidlet.session.currentProfile.lastCommand));
        } else if (559 == screenId && 0 >= count) {
            dynamic.add(new MarqueeItem(StringTable.strings[347], canvasWidth, SatelliteData.smallFont).setAttribute(0, SatelliteMidlet.session.currentProfile.lastCommand));
        } else {

            // page navigation label
            if (1 < pageCount) {
                // With offset 2 and pageCount 5, this reads strings[227] " 2 " strings[214] " 5".
                // Lists with a single page get no label.
                String label = new StringBuffer().append(StringTable.strings[227]).append(" ").append(offset).append(" ").append(StringTable.strings[214]).append(" ").append(pageCount).toString();
                dynamic.add(new TextLabel(label, true));
                dynamic.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
            }

            // The width comes from sprite 24 even when the default icon is sprite 25 or null, so
            // every row receives the same width value.
            int iconWidth = SatelliteData.sprites[24].getWidth();
            SpriteItem spacer = null;
            for (int i = 0; i < count; i++) {
                // Each element must be a Hashtable, since it is cast directly.
                Hashtable item = (Hashtable) listItems.elementAt(i);
                Object data = item.get("image_data");

                // A row's own image_data takes precedence over the default icon.
                final SpriteItem icon = (null != data) ? new SpriteItem((Image) data) : defaultItem;

                if (null != icon) {
                    icon.setAttribute(6, 1);
                }
                switch (sprite) {
                    case 0:
                        // Mode 0 builds the status sprite from the gender key and then stacks the
                        // online overlay and the removed overlay on it, in that order, when the
                        // value is "1".
                        spacer = SatelliteData.getStatusSprite(item, genderKey, null);
                        if (SatelliteData.getStringValue(item, onlineKey).equals("1")) {
                            spacer = spacer.withOverlay(SatelliteData.sprites[3]);
                        }
                        if (SatelliteData.getStringValue(item, "is_removed").equals("1")) {
                            spacer = spacer.withOverlay(SatelliteData.sprites[22]);
                        }
                        break;
                    case 1:
                        spacer = SatelliteData.sprites[4];
                        break;
                    case 2:
                        spacer = SatelliteData.sprites[7];
                        break;
                    case 3:
                        // item_type is upper-cased, so "event" and "EVENT" both get sprite 8.
                        if ("EVENT".equals(SatelliteData.getStringValue(item, "item_type").toUpperCase())) {
                            spacer = SatelliteData.sprites[8];
                            break;
                        }
                        spacer = SatelliteData.sprites[6];
                        break;
                    default:
                        break;
                }

                // Keys that are "" or absent go through getStringValue like any other key.
                String title1 = SatelliteData.getStringValue(item, nameKey);
                String title2 = SatelliteData.getStringValue(item, statusKey);
                String itemType = SatelliteData.getStringValue(item, "message_type");
                // sent messages and events are never shown as unread
                boolean unread = !"SENT".equals(itemType) && !"EVENT".equals(itemType) ? "1".equals(SatelliteData.getStringValue(item, "is_unread")) : false;
                // The row index i becomes the command id, and commandAction uses it to index the
                // same vector, results or placeMembers.
                dynamic.add((Widget) SatelliteData.createMenuWithOptions(i, icon, iconWidth, spacer, title1, null, title2, canvasWidth, -1, labelSelector, unread));
                dynamic.addBlank(canvasWidth, 1);
            }

            // A divider follows the rows and is drawn even when the list has no rows.
            dynamic.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);

            MarqueeItem next = (MarqueeItem) new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont).setAttribute(0, -9000);
            next.setAttribute(13, 1);
            // Next is unflagged only when pages remain. Offset 1 of 3 leaves next unflagged and
            // previous flagged, and offset 3 of 3 does the reverse.
            if (pageCount > offset) {
                next.setAttribute(13, 0);
            }
            dynamic.add((Widget) next);

            MarqueeItem previous = (MarqueeItem) new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont).setAttribute(0, -9001);
            previous.setAttribute(13, 1);
            if (1 < offset) {
                previous.setAttribute(13, 0);
            }
            dynamic.add((Widget) previous);
        }
        return dynamic;
    }

    /**
     * Reply block for INBOX and BULLETIN views: a prefilled body box, the picture row, then reply
     * (547), 545, 504 and 505 entries.
     */
    private void addMemberCommands(Panel page) {
        TextLabel textLabel = new TextLabel(StringTable.strings[282]);
        // Prefilled from bodyText. Opening a message from 546 clears bodyText, while the camera
        // and picture paths save it first, so typed text survives a rebuild.
        messageField = new TextWidget(canvasWidth - 20, 3, 0);
        messageField.setAttribute(17, 1000);
        messageField.setText(SatelliteMidlet.session.groupProfile.bodyText);
        // A missing or empty member_id flags the label, the body box, the reply entry and the 505
        // entry with attribute 13. The same test is repeated for each of them.
        if ((null == SatelliteMidlet.session.groupProfile.memberProfile.get("member_id")) || "".equals((String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id"))) {
            textLabel.setAttribute(13, 1);
            messageField.setAttribute(13, 1);
        }
        page.add(textLabel);
        page.add((Widget) messageField);
        page.addBlank(1, 3);

        // picture widgets
        BoxLayout c = new BoxLayout(50);
        SpriteItem cameraImage;
        // The picture row matches the 501 form's row, with the same 301, 294 and -6000 tags and
        // the same flag rules.
        if (null != MainController2.pageImage) {
            cameraImage = (SpriteItem) new SpriteItem(MainController2.pageImage).setAttribute(6, 1);
        } else {
            cameraImage = SatelliteData.sprites[25];
        }
        c.add(cameraImage);
        BoxLayout dynamic = new BoxLayout(13);

        dynamic.add(new MarqueeItem(StringTable.strings[28], canvasWidth, SatelliteData.smallFont).setAttribute(0, 301));

        MarqueeItem item = (MarqueeItem) new MarqueeItem(StringTable.strings[276], canvasWidth, SatelliteData.smallFont).setAttribute(0, 294);
        if (null == MainController2.pageImage) {
            item.setAttribute(13, 1);
        }
        dynamic.add((Widget) item);

        MarqueeItem pageDelete = (MarqueeItem) new MarqueeItem(StringTable.strings[342], canvasWidth - SatelliteData.sprites[25].getWidth() - 2, SatelliteData.smallFont).setAttribute(0, -6000).setAttribute(13, 1);
        if (GameCanvas.fullRedraw) {
            pageDelete.setAttribute(13, 0);
        }
        dynamic.add((Widget) pageDelete);
        c.add((Widget) dynamic);
        page.add((Widget) c);
        page.addBlank(1, 3);

        // Tag 547 is handled on the message view: it copies sender, subject, message_id and this
        // box's text into groupProfile and requests 547 with target 546.
        MarqueeItem reply = (MarqueeItem) new MarqueeItem(StringTable.strings[315], canvasWidth, SatelliteData.smallFont).setAttribute(0, 547);
        if ((null == SatelliteMidlet.session.groupProfile.memberProfile.get("member_id")) || "".equals((String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id"))) {
            reply.setAttribute(13, 1);
        }
        page.add((Widget) reply);
        // 545 sends message_id as groupProfile.memberId, 504 opens the 504 page for the sender and
        // 505 opens the choice form, both with return screen 546.
        page.add(new MarqueeItem(StringTable.strings[74], canvasWidth, SatelliteData.smallFont).setAttribute(0, 545));
        page.add(new MarqueeItem(StringTable.strings[38], canvasWidth, SatelliteData.smallFont).setAttribute(0, 504));
        MarqueeItem m4 = (MarqueeItem) new MarqueeItem(StringTable.strings[284], canvasWidth, SatelliteData.smallFont).setAttribute(0, 505);
        if ((null == SatelliteMidlet.session.groupProfile.memberProfile.get("member_id")) || "".equals((String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id"))) {
            m4.setAttribute(13, 1);
        }
        page.add((Widget) m4);
    }

    /**
     * Static because it touches only session data and StringTable, not instance fields.
     */
    private static void addMessageActions(Panel page) {
        page.addBlank(1, 3);
        // original_body is trimmed, so a body of only spaces counts as empty, and the quoted line
        // is then flagged with attribute 13.
        String def = SatelliteData.getStringValue(SatelliteMidlet.session.groupProfile.memberProfile, "original_body").trim();
        if (!"".equals(def)) {
            def = new StringBuffer().append("\"").append(StringTable.strings[267]).append(": ").append(def).append("\"").toString();
        }
        TextLabel definition = new TextLabel(def, true);
        if ("".equals(def)) {
            definition.setAttribute(13, 1);
        }
        page.add(definition);
        // 545 and 546 give the same follow-up and back-to-folder actions as the other message
        // views.
        page.add(new MarqueeItem(StringTable.strings[74]).setAttribute(0, 545));
        page.add(new MarqueeItem(StringTable.strings[30]).setAttribute(0, 546));
    }

    /**
     * Adds an open entry (577) whose label follows itemType, then 545 and 546 entries. A type
     * matching none of the tests gets an entry with an empty label.
     */
    private void addTypeActions(Panel page, String itemType) {
        String action = "";
        page.addBlank(1, 3);
        if ("GROUP".equals(itemType)) {
            action = StringTable.strings[139];
        } else if ("PLACE".equals(itemType)) {
            action = StringTable.strings[141];
        } else if ("NOTIFICATION".equals(itemType) || "CHANNEL".equals(itemType)) {
            action = StringTable.strings[137];
        } else if ("POST".equals(itemType)) {
            action = StringTable.strings[142];
        } else if ("EVENT".equals(itemType)) {
            action = StringTable.strings[138];
        } else if ("LINK".equals(itemType)) {
            action = StringTable.strings[140];
        }
        // Tag 577 reaches the item-opening branch of case 543, which chooses the page from
        // message_type and item_type.
        page.add(new MarqueeItem(action).setAttribute(0, 577));
        page.add(new MarqueeItem(StringTable.strings[74], canvasWidth, SatelliteData.smallFont).setAttribute(0, 545));
        page.add(new MarqueeItem(StringTable.strings[43]).setAttribute(0, 546));
    }

    /**
     * The viewer's own profile opens 202 without a request; any other id is stored in partner
     * and fetched as 204. member.memberId must be non-null, and a null memberId takes the request path.
     */
    private void openMemberProfile(String memberId) {
        if (SatelliteMidlet.session.member.memberId.equals(memberId)) {
            SatelliteMidlet.session.navigate(this, 202, Integer.MAX_VALUE);
            return;
        }
        SatelliteMidlet.session.partner.memberId = memberId;
        SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
    }

    public final void keyPressed(int code) {
        try {
            // While LoadingScreen.loading is set, only key code -7 gets through.
            if (LoadingScreen.loading && code != -7) {
                return;
            }
            boolean skipSuper = true;
            // A key bound to a Command is dispatched to the session's commandAction first, and the
            // same key then continues through the handling below.
            Command c = GameCanvas.getCommand(code);
            if (null != c) {
                SatelliteMidlet.session.commandAction(c, this);
            }
            // With fullRedraw set, handleCameraKey can consume the key, and a true result ends
            // handling without a repaint.
            if (GameCanvas.fullRedraw && handleCameraKey(code)) {
                return;
            }

            // Negative codes are mapped to game actions. Positive codes skip the switches and are
            // handled by the character checks below.
            if (code < 0) {
                int gameKey = getGameAction(code);

                switch (gameKey) {
                    case UP:
                    case DOWN:
                        // A negative ticks value is reset to 0 and keyHeld is set for UP and DOWN,
                        // and frameCount records the raw key code.
                        if (0 > ticks) {
                            ticks = 0;
                            keyHeld = true;
                        }
                        frameCount = code;
                        break;
                    default:
                        break;
                }
                switch (gameKey) {
                    case UP:
                        if (isActive()) {
                            super.keyPressed(code);
                            skipSuper = false;
                            repaint();
                            break;
                        }
                        skipSuper = pollCapture();
                        break;
                    // LEFT is ignored and returns before the repaint.
                    case LEFT:
                        return;
                    case RIGHT:
                        // When SatelliteData.hasLevel reports true for this screen, RIGHT is
                        // ignored.
                        if (SatelliteData.hasLevel(false, screenId)) {
                            return;
                        }
                        // RIGHT shortcuts: 507 opens the searched member's profile, 530 goes to
                        // 202, and 558 and 559 return to currentProfile.lastCommand.
                        switch (screenId) {
                            case 507:
                                // The searched member is fetched only when listOwnerId differs from
                                // the member already held; otherwise the held profile is shown
                                // without a new request.
                                if (null != SatelliteMidlet.session.groupProfile.listOwnerId
                                        && !SatelliteMidlet.session.groupProfile.listOwnerId.equals(SatelliteMidlet.session.partner.memberId)) {
                                    SatelliteMidlet.session.partner.memberId = SatelliteMidlet.session.groupProfile.listOwnerId;
                                    SatelliteMidlet.session.requestPage(204, true, this, 204, 5);
                                    return;
                                }
                                SatelliteMidlet.session.navigate(this, 204, 5);
                                return;
                            case 530:
                                SatelliteMidlet.session.navigate(this, 202, 5);
                                return;
                            // Unlike the other shortcuts, gameKey is passed as the last argument.
                            case 558:
                            case 559:
                                SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.currentProfile.lastCommand, gameKey);
                                return;
                            default:
                                return;
                        }
                    case DOWN:
                        if (isActive()) {
                            super.keyPressed(code);
                            skipSuper = false;
                            repaint();
                            break;
                        }
                        skipSuper = waitForCapture();
                        break;
                    case FIRE:
                        if (isActive()) {
                            super.keyPressed(code);
                            hideOverlay();
                            return;
                        }
                        skipSuper = true;
                        break;
                    default:
                        break;
                }
            }
            // Printable characters go to super only when no overlay is active and the focused
            // child is a TextWidget. focusIndex must lie within the children vector.
            if (SatelliteData.isAllowedChar(code) && (null != contentScreen) && !isActive()) {
                Vector children = contentScreen.getChildren();
                if ((null != children) && (children.elementAt(((Panel) contentScreen).focusIndex) instanceof TextWidget)) {
                    super.keyPressed(code);
                }
            }
            if (skipSuper && !SatelliteData.isAllowedChar(code)) {
                super.keyPressed(code);
            }
            repaint();
            return;
        } catch (Exception e) {
            return;
        } catch (Error err) {
            return;
        }
    }

    public final void keyReleased(int code) {
        super.keyReleased(code);
    }

    /**
     * Handles a pick in this order: handleAction, then ids acted on for every screen (paging,
     * -300, camera and picture), then the per-screen switch, and finally navigate with the id for
     * cases that break out.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // The command's tag is the widget that was picked, and getIndex returns the id it was
        // built with: a row index, a screen id or a negative action id.
        Widget button = (Widget) TaggedCommand.tagOf(command);
        int commandId = button.getIndex();

        // The inherited handleAction gets the first chance, and a true result ends processing
        // here.
        if (handleAction(button, commandId)) {
            return;
        }
        if (-9000 == commandId) {
            // The message views (543 and 579 to 591) page a message body; they move currentPage and
            // request the message again. Other ids use the list counters below.
            if (screenId == 543 || screenId >= 579 && screenId <= 591) {
                currentPage++;
                SatelliteMidlet.session.requestPage(546, true, this, 543, Integer.MAX_VALUE);
            } else if (screenId == 558 || screenId == 559) {
                // This is a post-increment: savedPage takes the old memberPage and memberPage moves on,
                // so memberPage 2 gives savedPage 2 and memberPage 3. The -9001 branches decrement the
                // same way.
                SatelliteMidlet.session.groupProfile.savedPage = SatelliteMidlet.session.currentProfile.memberPage++;
                SatelliteMidlet.session.requestPage(SatelliteMidlet.session.currentProfile.parentPage, true, this, SatelliteMidlet.session.currentProfile.pageTarget,
                        Integer.MAX_VALUE);
            } else if (screenId == 509) {
                SatelliteMidlet.session.groupProfile.savedPage = SatelliteMidlet.session.groupProfile.listPage++;
                SatelliteMidlet.session.requestPage(507, true, this, 509, Integer.MAX_VALUE);
            } else {
                // parentPage and pageTarget were set when the list was opened, from 507, 530, 531,
                // 532/533 or 546.
                SatelliteMidlet.session.groupProfile.savedPage = SatelliteMidlet.session.groupProfile.listPage++;
                SatelliteMidlet.session.requestPage(SatelliteMidlet.session.groupProfile.parentPage, true, this, SatelliteMidlet.session.groupProfile.pageTarget, Integer.MAX_VALUE);
            }
            return;
        }
        if (-9001 == commandId) {
            if (screenId == 543 || screenId >= 579 && screenId <= 591) {
                // currentPage moves before the request, and createContent later reads the new
                // value for the ellipses and the entry flags.
                currentPage--;
                SatelliteMidlet.session.requestPage(546, true, this, 543, Integer.MAX_VALUE);
            } else if (screenId == 558 || screenId == 559) {
                SatelliteMidlet.session.groupProfile.savedPage = SatelliteMidlet.session.currentProfile.memberPage--;
                SatelliteMidlet.session.requestPage(SatelliteMidlet.session.currentProfile.parentPage, true, this, SatelliteMidlet.session.currentProfile.pageTarget,
                        Integer.MAX_VALUE);
            } else {
                // With listPage 2, savedPage becomes 2 and listPage becomes 1 before parentPage is
                // requested.
                SatelliteMidlet.session.groupProfile.savedPage = SatelliteMidlet.session.groupProfile.listPage--;
                SatelliteMidlet.session.requestPage(SatelliteMidlet.session.groupProfile.parentPage, true, this, SatelliteMidlet.session.groupProfile.pageTarget, Integer.MAX_VALUE);
            }
            return;
        }
        if (-300 == commandId) {
            try {
                // Opens SatelliteData.baseUrl with the MIDlet's platformRequest and then shuts
                // down. An exception from either call returns without a shutdown.
                MainController2.midlet.platformRequest(SatelliteData.baseUrl);
                if (SatelliteData.dirty) {
                    MainController2.shutdown();
                }
                MainController2.shutdown();
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (-6000 == commandId) {
            // The text is saved before the camera starts because the form is rebuilt from
            // groupProfile when it is shown again.
            SatelliteMidlet.session.groupProfile.bodyText = messageField.getText();
            if (501 == screenId) {
                SatelliteMidlet.session.groupProfile.title = subjectField.getText();
            }
            // Keeps the picked widget as a Navigator in the inherited pendingScreen.
            pendingScreen = (Navigator) button;
            startCamera();
            return;
        }
        // -6002 and -6003 only start or stop the camera, without saving any text.
        if (-6002 == commandId) {
            startCamera();
            return;
        }
        if (-6003 == commandId) {
            stopCamera();
            return;
        }
        if (-6001 == commandId) {
            // The camera snapshot is scaled to sprite 24's size, the same size as list icons.
            MainController2.pageImage = SatelliteData.scaleImage(GameCanvas.snapshot, SatelliteData.sprites[24].getWidth(), SatelliteData.sprites[24].getHeight2());
            // Replaces pageIds with a single-entry array and points pageIndex at it.
            MainController2.pageIds = new String[]{"C@MER@"};
            MainController2.pageIndex = 0;
            stopCamera();
            // Navigating to the current screenId rebuilds the form, which now shows pageImage and
            // unflags the remove entry.
            SatelliteMidlet.session.navigate(this, screenId, Integer.MAX_VALUE);
            return;
        }
        // Entries tagged 301 are built in this class only next to messageField, on the 501 form
        // and the reply block.
        if (301 == commandId) {
            MainController2.lastPage = 291;
            SatelliteMidlet.session.groupProfile.bodyText = messageField.getText();
            if (501 == screenId) {
                SatelliteMidlet.session.groupProfile.title = subjectField.getText();
            }
            MainController2.pageNum = 1;
            MainController2.currentId = SatelliteMidlet.session.member.name;
            // pendingTarget stores the screen id to return to.
            MainController2.pendingTarget = screenId;
            SatelliteMidlet.session.requestPage(commandId, true, this, commandId, Integer.MAX_VALUE);
            return;
        }
        // Clearing the picture and rebuilding the screen brings back the default sprite with the
        // remove entry flagged.
        if (294 == commandId) {
            MainController2.pageImage = null;
            MainController2.pageIds = null;
            SatelliteMidlet.session.navigate(this, screenId, Integer.MAX_VALUE);
            return;
        }

        // Per-screen handling. Cases that return finish here, and the few that break fall to the
        // navigate call at the end.
        switch (screenId) {
            case 501:
                SatelliteMidlet.session.groupProfile.bodyText = messageField.getText();
                SatelliteMidlet.session.groupProfile.title = subjectField.getText();
                // Every id not caught above submits the compose form. pageTarget was set by the
                // screen that opened 501 (534, 535, 538, 558 or 559).
                SatelliteMidlet.session.requestPage(screenId, true, this, SatelliteMidlet.session.groupProfile.pageTarget, Integer.MAX_VALUE);
                return;
            case 504:
                if (535 == commandId) {
                    SatelliteMidlet.session.requestPage(530, true, this, 535, Integer.MAX_VALUE);
                    return;
                }
                // Any other id, including returnScreenId from the back entry, is navigated to
                // directly.
                SatelliteMidlet.session.navigate(this, commandId, Integer.MAX_VALUE);
                return;
            case 505:
                if (565 == commandId) {
                    // The chosen option goes out as its decimal index in editText, so the third
                    // choice is sent as "2".
                    SatelliteMidlet.session.groupProfile.editText = Integer.toString(selector.selectedIndex);
                    SatelliteMidlet.session.groupProfile.bodyText = messageField.getText();
                    SatelliteMidlet.session.requestPage(screenId, true, this, 506, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.navigate(this, commandId, Integer.MAX_VALUE);
                return;
            case 506:
                if (535 == commandId) {
                    SatelliteMidlet.session.requestPage(530, true, this, 535, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.navigate(this, commandId, Integer.MAX_VALUE);
                return;
            // Example: picking the entry tagged 511 sets parentPage 507, listPage and savedPage 1
            // and pageTarget 511, then requests 507 with target 511.
            case 507:
                SatelliteMidlet.session.groupProfile.parentPage = screenId;
                SatelliteMidlet.session.groupProfile.listPage = (SatelliteMidlet.session.groupProfile.savedPage = 1);
                SatelliteMidlet.session.groupProfile.pageTarget = commandId;
                SatelliteMidlet.session.requestPage(screenId, true, this, commandId, Integer.MAX_VALUE);
                return;
            case 508:
                // commandId is the row index into groupProfile.results.
                SatelliteMidlet.session.currentProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId)).get("place_id");
                SatelliteMidlet.session.requestPage(231, true, this, 231, Integer.MAX_VALUE);
                return;
            case 509:
                // 509, 510 and 512 all open the row's member, and the viewer's own id goes to 202
                // without a request.
                openMemberProfile((String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId)).get("member_id"));
                return;
            case 510:
                openMemberProfile((String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId)).get("member_id"));
                return;
            // Group rows send group_id through currentProfile.memberId and request 222.
            case 511:
                SatelliteMidlet.session.currentProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId)).get("group_id");
                SatelliteMidlet.session.requestPage(222, true, this, 222, Integer.MAX_VALUE);
                return;
            case 512:
                openMemberProfile((String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId)).get("member_id"));
                return;
            case 530:
                SatelliteMidlet.session.groupProfile.listPage = (SatelliteMidlet.session.groupProfile.savedPage = 1);
                SatelliteMidlet.session.groupProfile.parentPage = screenId;
                // The folder list 531 leaves pageTarget unchanged, while every other summary row
                // stores itself as pageTarget.
                if (531 == commandId) {
                    SatelliteMidlet.session.requestPage(screenId, true, this, commandId, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.groupProfile.pageTarget = commandId;
                SatelliteMidlet.session.requestPage(screenId, true, this, commandId, Integer.MAX_VALUE);
                return;
            // A folder takes two steps: the first pick stores folderIndex and shows a menu of 546
            // and 598, and the overlay pick then opens or targets that folder.
            case 531:
                if (!isActive()) {
                    folderIndex = commandId;
                    String folderType = SatelliteData.getStringOrEmpty((Hashtable) folders.elementAt(folderIndex), "folder_type");
                    // Folders whose upper-cased folder_type is FRIEND_REQUEST skip the menu,
                    // because commandId is rewritten to 546 and the folder opens at once.
                    if (null != folderType && folderType.toUpperCase().equals("FRIEND_REQUEST")) {
                        commandId = 546;
                    } else {
                        // The menu's first label is strings[223] plus the folder name, and the
                        // second is strings[75].
                        String[] menuLabels = new String[]{new StringBuffer().append(StringTable.strings[223]).append(" ").append(((Hashtable) folders.elementAt(folderIndex)).get("name"))
                                .toString(), StringTable.strings[75]};
                        showOverlay(createMenu(menuLabels, forwardCommands));
                        setFocus((Navigator) button);
                    }
                }

                // Opening a folder stores folderId, sets parentPage 531 and resets paging to 1,
                // then requests 531 with target 546.
                if (546 == commandId) {
                    folderId = (String) ((Hashtable) folders.elementAt(folderIndex)).get("folder_id");
                    SatelliteMidlet.session.groupProfile.parentPage = screenId;
                    SatelliteMidlet.session.groupProfile.listPage = (SatelliteMidlet.session.groupProfile.savedPage = 1);
                    SatelliteMidlet.session.requestPage(screenId, true, this, 546, Integer.MAX_VALUE);
                    return;
                }
                // Stores folderId for the 598 confirmation, whose -8000 requests 598 with target
                // 531.
                if (598 == commandId) {
                    folderId = (String) ((Hashtable) folders.elementAt(folderIndex)).get("folder_id");
                    SatelliteMidlet.session.navigate(this, 598, Integer.MIN_VALUE);
                    return;
                }
                return;
            case 532:
            case 533: {
                // 533 rows reopen through 231 and 532 rows through 232. This value is the target
                // used by the 232 request.
                int page = (533 == screenId) ? 231 : 232;
                // The first pick records the row and shows the post menu (532) or the link menu
                // (533). The overlay pick then arrives with one of the menu's ids.
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    if (532 == screenId) {
                        showOverlay(createMenu(postLabels, postCommands));
                    } else if (533 == screenId) {
                        showOverlay(createMenu(linkLabels, linkCommands));
                    }
                    setFocus((Navigator) button);
                }
                // Both 232 and 566 read place_id from the row at selectedIndex and differ only in
                // page and target.
                if (232 == commandId) {
                    SatelliteMidlet.session.currentProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("place_id");
                    SatelliteMidlet.session.requestPage(232, true, this, page, Integer.MAX_VALUE);
                    return;
                }
                if (566 == commandId) {
                    SatelliteMidlet.session.currentProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("place_id");
                    SatelliteMidlet.session.requestPage(231, true, this, 269, Integer.MAX_VALUE);
                    return;
                }
                // 567 is offered only by the 532 menu and 568 only by the 533 menu.
                if (567 == commandId) {
                    SatelliteMidlet.session.requestPage(567, true, this, screenId, Integer.MAX_VALUE);
                    return;
                }
                // 568 opens the 572 confirmation, whose -8000 requests 568 with target 533.
                if (568 == commandId) {
                    SatelliteMidlet.session.navigate(this, 572, Integer.MAX_VALUE);
                    return;
                }
                return;
            }
            // Member list: the first pick opens the menu of 566, 501, 204 and 552 for the row at
            // selectedIndex.
            case 534:
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    showOverlay(createMenu(memberLabels, memberCommands));
                    setFocus((Navigator) button);
                }
                // 552 leaves the switch and is navigated to, reaching the confirmation that names
                // the member at selectedIndex.
                if (552 != commandId) {
                    // Compose setup: resetState(true) runs first, then the recipient is stored in
                    // editText and targetId, 534 in pageTarget, and both text fields are cleared
                    // before 501 opens.
                    if (501 == commandId) {
                        MainController2.resetState(true);
                        Hashtable profile = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                        String temp = (String) profile.get("member_id");
                        SatelliteMidlet.session.groupProfile.editText = (String) profile.get("member_name");
                        SatelliteMidlet.session.groupProfile.targetId = temp;
                        SatelliteMidlet.session.groupProfile.pageTarget = screenId;
                        SatelliteMidlet.session.groupProfile.bodyText = "";
                        SatelliteMidlet.session.groupProfile.title = "";
                        SatelliteMidlet.session.navigate(this, 501, Integer.MAX_VALUE);
                        return;
                    }
                    if (204 == commandId) {
                        SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                        SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
                        return;
                    }
                    // 566 and 204 both request page 204 for the row's member and differ only in
                    // the target, 254 or 204.
                    if (566 == commandId) {
                        SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                        SatelliteMidlet.session.requestPage(204, true, this, 254, Integer.MAX_VALUE);
                        return;
                    }
                    return;
                }
                break;
            // Channel list: the first pick opens the menu of 566, 501, 204, 504 and 505.
            case 535:
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    showOverlay(createMenu(channelLabels, channelCommands));
                    setFocus((Navigator) button);
                }
                if (204 == commandId) {
                    SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
                    return;
                }
                if (501 == commandId) {
                    MainController2.resetState(true);
                    Hashtable profile = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                    String temp = (String) profile.get("member_id");
                    SatelliteMidlet.session.groupProfile.editText = (String) profile.get("member_name");
                    SatelliteMidlet.session.groupProfile.targetId = temp;
                    SatelliteMidlet.session.groupProfile.pageTarget = screenId;
                    SatelliteMidlet.session.groupProfile.bodyText = "";
                    SatelliteMidlet.session.groupProfile.title = "";
                    SatelliteMidlet.session.navigate(this, 501, Integer.MAX_VALUE);
                    return;
                }
                if (566 == commandId) {
                    SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    SatelliteMidlet.session.requestPage(204, true, this, 254, Integer.MAX_VALUE);
                    return;
                }
                // 504 stores the member as targetId and editText, and 535 as returnScreenId,
                // before requesting 504.
                if (504 == commandId) {
                    Hashtable profile = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                    SatelliteMidlet.session.groupProfile.targetId = (String) profile.get("member_id");
                    SatelliteMidlet.session.groupProfile.editText = (String) profile.get("member_name");
                    SatelliteMidlet.session.groupProfile.returnScreenId = screenId;
                    SatelliteMidlet.session.requestPage(commandId, true, this, commandId, Integer.MAX_VALUE);
                    return;
                }
                // 505 clears bodyText so the choice form starts empty.
                if (505 == commandId) {
                    SatelliteMidlet.session.groupProfile.bodyText = "";
                    Hashtable profile = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                    SatelliteMidlet.session.groupProfile.targetId = (String) profile.get("member_id");
                    SatelliteMidlet.session.groupProfile.filterId = 2;
                    SatelliteMidlet.session.groupProfile.returnScreenId = screenId;
                    // Leaves the switch so that 505 is navigated to as a screen. returnScreenId makes
                    // its back entry return to 535, and filterId 2 goes along with it.
                    break;
                }
                return;
            // Group lists: the first pick shows one of two menus, and later picks act on the row
            // at selectedIndex.
            case 536:
            case 537: {
                // 537 rows reopen through 222 and 536 rows through 224, and this value is the
                // target of the 222 request.
                int page = (537 == screenId) ? 222 : 224;
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    // pageTarget is 537 only when that summary row was opened from 530, and any
                    // other value gets the menu whose third command is 550.
                    if (537 == SatelliteMidlet.session.groupProfile.pageTarget) {
                        showOverlay(createMenu(groupLabels, groupCommands));
                    } else {
                        showOverlay(createMenu(groupAltLabels, groupAltCommands));
                    }
                    setFocus((Navigator) button);
                }
                if (222 == commandId) {
                    SatelliteMidlet.session.currentProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("group_id");
                    SatelliteMidlet.session.requestPage(222, true, this, page, Integer.MAX_VALUE);
                    return;
                }
                if (550 == commandId) {
                    SatelliteMidlet.session.requestPage(550, true, this, screenId, Integer.MAX_VALUE);
                    return;
                }
                if (566 == commandId) {
                    SatelliteMidlet.session.currentProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("group_id");
                    SatelliteMidlet.session.requestPage(222, true, this, 264, Integer.MAX_VALUE);
                    return;
                }
                // 568 opens the 573 confirmation, whose -8000 requests 568 with target 537.
                if (568 == commandId) {
                    SatelliteMidlet.session.navigate(this, 573, Integer.MAX_VALUE);
                    return;
                }
                return;
            }
            // Place member list: the first pick opens the menu of 566, 501, 204 and 551.
            case 538:
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    showOverlay(createMenu(placeLabels, placeCommands));
                    setFocus((Navigator) button);
                }
                if (204 == commandId) {
                    SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
                    return;
                }
                if (501 == commandId) {
                    MainController2.resetState(true);
                    Hashtable profile = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                    String temp = (String) profile.get("member_id");
                    SatelliteMidlet.session.groupProfile.editText = (String) profile.get("member_name");
                    SatelliteMidlet.session.groupProfile.targetId = temp;
                    SatelliteMidlet.session.groupProfile.pageTarget = screenId;
                    SatelliteMidlet.session.groupProfile.bodyText = "";
                    SatelliteMidlet.session.groupProfile.title = "";
                    SatelliteMidlet.session.navigate(this, 501, Integer.MAX_VALUE);
                    return;
                }
                // 551 is requested with this screen as target and reads nothing from the row here.
                if (551 == commandId) {
                    SatelliteMidlet.session.requestPage(551, true, this, screenId, Integer.MAX_VALUE);
                    return;
                }
                if (566 == commandId) {
                    SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    SatelliteMidlet.session.requestPage(204, true, this, 254, Integer.MAX_VALUE);
                    return;
                }
                return;
            case 541: {
                // Builds a fresh PageData for the picked item. The ownerType is 4 for LINK, 3 for
                // EVENT and 1 for anything else.
                MainController2.pageNumber = 1;
                SatelliteMidlet.session.mediaState = new PageData();
                SatelliteMidlet.session.mediaState.threadOwner = true;
                SatelliteMidlet.session.mediaState.parentType = "MEMBER";
                Hashtable content = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId);
                SatelliteMidlet.session.mediaState.ownerId = (String) content.get("item_id");
                SatelliteMidlet.session.mediaState.title = (String) content.get("title");
                String type = SatelliteData.getStringValue(content, "item_type").toUpperCase();
                if ("LINK".equals(type)) {
                    SatelliteMidlet.session.mediaState.ownerType = 4;
                } else if ("EVENT".equals(type)) {
                    SatelliteMidlet.session.mediaState.ownerType = 3;
                } else {
                    SatelliteMidlet.session.mediaState.ownerType = 1;
                }
                SatelliteMidlet.session.requestPage(281, true, this, 281, Integer.MAX_VALUE);
                return;
            }
            // Same as 541 except that it resets subPageNumber, sets no parentType and requests
            // 286.
            case 542: {
                MainController2.subPageNumber = 1;
                SatelliteMidlet.session.mediaState = new PageData();
                SatelliteMidlet.session.mediaState.threadOwner = true;
                Hashtable activity = (Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(commandId);
                SatelliteMidlet.session.mediaState.ownerId = (String) activity.get("item_id");
                SatelliteMidlet.session.mediaState.title = (String) activity.get("title");
                String type = SatelliteData.getStringValue(activity, "item_type").toUpperCase();
                if ("LINK".equals(type)) {
                    SatelliteMidlet.session.mediaState.ownerType = 4;
                } else if ("EVENT".equals(type)) {
                    SatelliteMidlet.session.mediaState.ownerType = 3;
                } else {
                    SatelliteMidlet.session.mediaState.ownerType = 1;
                }
                SatelliteMidlet.session.requestPage(286, true, this, 286, Integer.MAX_VALUE);
                return;
            }
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
            case 588:
            case 589:
            case 590:
            case 591:
                // Folding every per-type id back to 543 lets one branch handle all message views.
                // The next rebuild sets the per-type id again.
                screenId = 543;
            case 543:
                // 546 skips this block and breaks to the final navigate, which returns to the
                // folder list.
                if (546 != commandId) {
                    if (547 == commandId) {
                        // Reply setup: the recipient is the sender and the subject gets a prefix.
                        // groupProfile.targetId carries the message_id, and description takes the reply
                        // box, which exists only on INBOX and BULLETIN views.
                        SatelliteMidlet.session.groupProfile.memberId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id");
                        SatelliteMidlet.session.groupProfile.title = new StringBuffer().append(StringTable.strings[267]).append(": ").append(SatelliteMidlet.session.groupProfile.memberProfile.get("subject")).toString();
                        SatelliteMidlet.session.groupProfile.targetId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("message_id");
                        SatelliteMidlet.session.groupProfile.description = messageField.getText();
                        SatelliteMidlet.session.requestPage(commandId, true, this, 546, Integer.MAX_VALUE);
                        return;
                    }
                    // returnScreenId 546 makes the 504 screen built later lead back to the folder
                    // list.
                    if (504 == commandId) {
                        SatelliteMidlet.session.groupProfile.editText = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_name");
                        SatelliteMidlet.session.groupProfile.targetId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id");
                        SatelliteMidlet.session.groupProfile.returnScreenId = 546;
                        SatelliteMidlet.session.requestPage(commandId, true, this, commandId, Integer.MAX_VALUE);
                        return;
                    }
                    // Unlike 535, this navigates to 505 directly instead of breaking out, and
                    // returnScreenId 546 gives the form's back entry the folder list.
                    if (505 == commandId) {
                        SatelliteMidlet.session.groupProfile.bodyText = "";
                        SatelliteMidlet.session.groupProfile.returnScreenId = 546;
                        SatelliteMidlet.session.groupProfile.filterId = 2;
                        SatelliteMidlet.session.groupProfile.targetId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id");
                        SatelliteMidlet.session.navigate(this, 505, Integer.MIN_VALUE);
                        return;
                    }
                    // 204 opens the sender's profile through partner.memberId.
                    if (204 == commandId) {
                        SatelliteMidlet.session.partner.memberId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("member_id");
                        SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
                        return;
                    }
                    // 545 reuses groupProfile.memberId to carry message_id.
                    if (545 == commandId) {
                        SatelliteMidlet.session.groupProfile.memberId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("message_id");
                        SatelliteMidlet.session.requestPage(commandId, true, this, commandId, Integer.MAX_VALUE);
                        return;
                    }
                    // Open entry: the page is chosen from message_type and item_type, and the
                    // target id goes to partner, currentProfile or a fresh mediaState.
                    if (577 == commandId) {
                        int page = 0;
                        String itemType = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_type");
                        String itemId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                        String messageType = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("message_type");
                        // This branch compares item_type exactly as stored, without upper-casing.
                        if ("FORWARD".equals(messageType)) {
                            if ("CHANNEL".equals(itemType)) {
                                SatelliteMidlet.session.partner.memberId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                                page = 204;
                            }
                            if ("GROUP".equals(itemType)) {
                                SatelliteMidlet.session.currentProfile.memberId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                                page = 226;
                            }
                            // POST, EVENT and LINK each build a fresh PageData with itemKind 1, 3
                            // or 4. LINK also sets isLink and requests 263, while the others
                            // request 261.
                            if ("POST".equals(itemType)) {
                                SatelliteMidlet.session.mediaState = new PageData();
                                SatelliteMidlet.session.mediaState.expanded = true;
                                SatelliteMidlet.session.mediaState.itemKind = 1;
                                SatelliteMidlet.session.mediaState.itemId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                                page = 261;
                            }
                            if ("EVENT".equals(itemType)) {
                                SatelliteMidlet.session.mediaState = new PageData();
                                SatelliteMidlet.session.mediaState.expanded = true;
                                SatelliteMidlet.session.mediaState.itemKind = 3;
                                SatelliteMidlet.session.mediaState.itemId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                                page = 261;
                            }
                            if ("LINK".equals(itemType)) {
                                SatelliteMidlet.session.mediaState = new PageData();
                                SatelliteMidlet.session.mediaState.expanded = true;
                                SatelliteMidlet.session.mediaState.isLink = true;
                                SatelliteMidlet.session.mediaState.itemKind = 4;
                                SatelliteMidlet.session.mediaState.itemId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                                page = 263;
                            }
                            if ("MEMBER".equals(itemType)) {
                                SatelliteMidlet.session.partner.memberId = itemId;
                                page = 204;
                            }
                            if ("PLACE".equals(itemType)) {
                                SatelliteMidlet.session.currentProfile.memberId = itemId;
                                page = 233;
                            }
                        } else if ("NOTIFICATION".equals(messageType)) {
                            // NOTIFICATION sets a page only for CHANNEL items, which open as a
                            // member profile on 204.
                            if ("CHANNEL".equals(itemType)) {
                                SatelliteMidlet.session.partner.memberId = (String) SatelliteMidlet.session.groupProfile.memberProfile.get("item_id");
                                page = 204;
                            }
                        } else if ("MEMBER".equals(itemType)) {
                            SatelliteMidlet.session.partner.memberId = itemId;
                            page = 204;
                        } else if ("GROUP".equals(itemType)) {
                            SatelliteMidlet.session.currentProfile.memberId = itemId;
                            page = 226;
                        } else if ("PLACE".equals(itemType)) {
                            SatelliteMidlet.session.currentProfile.memberId = itemId;
                            page = 233;
                        } else {
                            // Any other message type whose item_type is not MEMBER, GROUP or PLACE
                            // opens as a generic item on 261 without itemKind being set.
                            SatelliteMidlet.session.mediaState = new PageData();
                            SatelliteMidlet.session.mediaState.expanded = true;
                            SatelliteMidlet.session.mediaState.itemId = itemId;
                            page = 261;
                        }
                        // The chosen page is used as both the page and the target.
                        SatelliteMidlet.session.requestPage(page, true, this, page, Integer.MAX_VALUE);
                        return;
                    }
                    // Only -8000 and -8001 remain, and both request 560 with the id as target. Any
                    // other id ends here.
                    if (-8000 != commandId && -8001 != commandId) {
                        return;
                    }
                    SatelliteMidlet.session.requestPage(560, true, this, commandId, Integer.MAX_VALUE);
                    return;
                }
                break;
            case 546:
                // The first pick records the row and shows a menu, then returns, so only overlay
                // picks reach the branches below.
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;

                    // message_type must be present on the row. EVENT rows get the event menu (261,
                    // 204, 545), and all others get 543, 204 and 545.
                    boolean event = "EVENT".equals(((String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("message_type")).toUpperCase().toUpperCase());

                    showOverlay(createMenu(event ? eventForwardLabels : forwardLabels, event ? eventCommands : friendCommands));
                    setFocus((Navigator) button);
                    return;
                }
                // Removing is_unread from the cached row makes a rebuilt list show it as read,
                // because buildItemList reads that key.
                if (261 == commandId) {
                    ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).remove("is_unread");
                    SatelliteMidlet.session.mediaState = new PageData();
                    SatelliteMidlet.session.mediaState.expanded = true;
                    SatelliteMidlet.session.mediaState.itemKind = 3;
                    SatelliteMidlet.session.mediaState.itemId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("event_id");
                    SatelliteMidlet.session.requestPage(261, true, this, commandId, Integer.MAX_VALUE);
                    return;
                }
                if (543 == commandId) {
                    ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).remove("is_unread");
                    // Opening a message clears the reply text, resets currentPage to 1 and drops
                    // any attached picture before requesting 546 with target 543.
                    SatelliteMidlet.session.groupProfile.bodyText = "";
                    currentPage = 1;
                    MainController2.pageImage = null;
                    MainController2.pageIds = null;
                    SatelliteMidlet.session.requestPage(546, true, this, 543, Integer.MAX_VALUE);
                    return;
                }
                if (204 == commandId) {
                    SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
                    return;
                }
                // 545 passes the row's message_id as groupProfile.memberId.
                if (545 == commandId) {
                    SatelliteMidlet.session.groupProfile.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("message_id");
                    SatelliteMidlet.session.requestPage(commandId, true, this, commandId, Integer.MAX_VALUE);
                    return;
                }
                return;
            // -8000 requests 552 with Integer.MIN_VALUE as the last argument, and any other pick
            // returns to the member list 534.
            case 552:
                if (-8000 == commandId) {
                    SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MIN_VALUE);
                    return;
                }
                SatelliteMidlet.session.navigate(this, 534, Integer.MAX_VALUE);
                return;
            // Any pick requests 531 with target 546.
            case 555:
                SatelliteMidlet.session.requestPage(531, true, this, 546, Integer.MAX_VALUE);
                return;
            case 558:
            case 559:
                // The first pick ignores the empty-list entry tagged lastCommand and looks up the
                // row in placeMembers.
                if (!isActive() && commandId != SatelliteMidlet.session.currentProfile.lastCommand) {
                    Hashtable member = (Hashtable) SatelliteMidlet.session.currentProfile.placeMembers.elementAt(commandId);
                    // targetId is stored on the first pick, before the overlay, so the 561 and 562
                    // requests act on that member.
                    SatelliteMidlet.session.groupProfile.targetId = SatelliteData.getStringValue(member, "member_id");
                    boolean removed = SatelliteData.getStringValue(member, "is_removed").equals("1");
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    if (558 == screenId) {
                        // The menu depends on whether currentProfile.isOwner is set and on the row's
                        // is_removed flag. Unfiltered lists get the two-entry menu.
                        showOverlay(createMenu(SatelliteMidlet.session.currentProfile.isOwner ? (removed ? removedLabels : statusLabels) : plainLabels,
                                SatelliteMidlet.session.currentProfile.isOwner ? (removed ? removedCommands : statusCommands) : plainCommands));
                    } else {
                        showOverlay(createMenu(SatelliteMidlet.session.currentProfile.isOwner ? (removed ? eventLabels : friendLabels) : plainLabels,
                                SatelliteMidlet.session.currentProfile.isOwner ? (removed ? removedCommands : statusCommands) : plainCommands));
                    }
                    setFocus((Navigator) button);
                }
                // Opens the member at selectedIndex in placeMembers. The viewer's own id goes to
                // 202.
                if (204 == commandId) {
                    openMemberProfile((String) ((Hashtable) SatelliteMidlet.session.currentProfile.placeMembers.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id"));
                    return;
                }
                if (561 == commandId) {
                    SatelliteMidlet.session.requestPage(561, true, this, screenId, Integer.MAX_VALUE);
                    return;
                }
                if (562 == commandId) {
                    SatelliteMidlet.session.requestPage(562, true, this, screenId, Integer.MAX_VALUE);
                    return;
                }
                // Same compose setup as 534, but it reads the member from placeMembers and records
                // this list as pageTarget.
                if (501 == commandId) {
                    MainController2.resetState(true);
                    Hashtable profile = (Hashtable) SatelliteMidlet.session.currentProfile.placeMembers.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex);
                    String temp = (String) profile.get("member_id");
                    SatelliteMidlet.session.groupProfile.editText = (String) profile.get("member_name");
                    SatelliteMidlet.session.groupProfile.targetId = temp;
                    SatelliteMidlet.session.groupProfile.pageTarget = screenId;
                    SatelliteMidlet.session.groupProfile.bodyText = "";
                    SatelliteMidlet.session.groupProfile.title = "";
                    SatelliteMidlet.session.navigate(this, 501, Integer.MAX_VALUE);
                    return;
                }
                // The empty-list entry leads back to lastCommand, with 5 as the last argument, as
                // the RIGHT shortcut does.
                if (SatelliteMidlet.session.currentProfile.lastCommand == commandId) {
                    SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.currentProfile.lastCommand, 5);
                    return;
                }
                return;
            case 560:
                if (204 == commandId) {
                    SatelliteMidlet.session.partner.memberId = (String) ((Hashtable) SatelliteMidlet.session.groupProfile.results.elementAt(SatelliteMidlet.session.groupProfile.selectedIndex)).get("member_id");
                    SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
                    return;
                }
                // Every other id, including -8000, -8001 and -999, requests 560 with that id as
                // target.
                SatelliteMidlet.session.requestPage(560, true, this, commandId, Integer.MAX_VALUE);
                return;
            case 563:
                if (!isActive()) {
                    SatelliteMidlet.session.groupProfile.selectedIndex = commandId;
                    showOverlay(createMenu(shareLabels, shareCommands));
                    setFocus((Navigator) button);
                }
                // The share menu's one command requests 564 with this list as target.
                if (564 == commandId) {
                    SatelliteMidlet.session.requestPage(commandId, true, this, screenId, Integer.MAX_VALUE);
                    return;
                }
                return;
            case 572:
                // -8000 confirms with a 568 request targeting 533, and any other pick navigates
                // back to 533.
                if (-8000 == commandId) {
                    SatelliteMidlet.session.requestPage(568, true, this, 533, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.navigate(this, 533, Integer.MAX_VALUE);
                return;
            case 573:
                if (-8000 == commandId) {
                    SatelliteMidlet.session.requestPage(568, true, this, 537, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.navigate(this, 537, Integer.MAX_VALUE);
                return;
            // Any pick saves the body and requests 502, whose panel is built from pageTarget.
            case 578:
                SatelliteMidlet.session.groupProfile.bodyText = messageField.getText();
                SatelliteMidlet.session.requestPage(502, true, this, 502, Integer.MAX_VALUE);
                return;
            case 598:
                switch (commandId) {
                    // -8001 navigates back to the folder list, -8000 requests 598 with target 531,
                    // and other ids do nothing.
                    case -8001:
                        SatelliteMidlet.session.navigate(this, 531, Integer.MAX_VALUE);
                        break;
                    case -8000:
                        SatelliteMidlet.session.requestPage(598, true, this, 531, Integer.MAX_VALUE);
                        return;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
        // Reached only by cases that break out: 534 with 552, 535 with 505, message views with
        // 546, 598 with -8001 and any screen id without a case, such as 545 or 502.
        SatelliteMidlet.session.navigate(this, commandId, Integer.MAX_VALUE);
    }
}
