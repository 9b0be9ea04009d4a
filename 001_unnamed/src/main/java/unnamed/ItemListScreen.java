/*
 * Drives a set of search screens chosen by screenId: 601 lists fixed choices, 602 is a filter
 * form, 603 picks one option, and 604 shows a page of results. createContent builds the widgets
 * for the current id. keyPressed moves between 601, 602 and 603 and forwards other keys.
 * commandAction copies the form values into SatelliteMidlet.session.placeProfile and requests
 * result screen 604. Paging on 604 changes listPage and asks again from sourceScreenId. Picking a
 * row reads the same results Vector the rows were built from. The static selectedItem, set when a
 * search starts, becomes the first menu label of 604.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends GameCanvas {

    /**
     * Created by each of the 601, 602 and 603 builders. commandAction reads its text on whichever
     * of those screens is showing, so it must come from the current build.
     */
    private TextWidget inputField;
    /**
     * locationField, radiusField, tagField and searchField exist only after buildSearchScreen
     * runs, and commandAction reads them only for screen 602.
     */
    private TextWidget locationField;
    private TextWidget radiusField;
    private TextWidget tagField;
    private TextWidget searchField;
    /**
     * Rebuilt by the 602 and 603 builders. commandAction turns its selectedIndex into gender on
     * 602 or altTitle on 603.
     */
    private RadioGroup selector;
    /**
     * Labels for screen 601. An entry's position becomes its row's widget index, so commandAction
     * takes choices[index] and stores index as selectedIndex.
     */
    public static String[] choices;
    /**
     * Radio labels for screen 603, one row each in array order.
     */
    public static String[] options;
    /**
     * Set by commandAction as a search starts, and returned as the first menu label on 604.
     */
    public static String selectedItem;

    public final void initLayout() {
        super.initLayout();
    }

    /**
     * Ids not listed return the empty string, and -300 and -100 share one title.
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
            case 601:
                title = StringTable.strings[301];
                break;
            case 602:
                title = StringTable.strings[29];
                break;
            case 603:
                title = StringTable.strings[305];
                break;
            case 604:
                title = StringTable.strings[303];
        }

        return title;
    }

    /**
     * Always returns two entries. Ids not listed get two empty strings, and 604 returns
     * selectedItem with null as the second entry.
     */
    public final String[] getMenuLabels() {
        String[] labels = new String[]{"", ""};
        switch (screenId) {
            case 601:
                labels = new String[]{StringTable.strings[29], StringTable.strings[305]};
                break;
            case 602:
                labels = new String[]{"", StringTable.strings[301]};
                break;
            case 603:
                labels = new String[]{StringTable.strings[301], ""};
                break;
            case 604:
                labels = new String[]{selectedItem, null};
        }

        return labels;
    }

    /**
     * Builds the panel for screenId, stores it in contentScreen and returns it. An unlisted id
     * leaves contentScreen as it was and returns that.
     */
    public final Panel createContent() {

        switch (screenId) {
            case -300:
            case -101:
            case -100:
                contentScreen = this.buildScreen();
                break;
            case 601:
                ScrollList list;
                (list = new ScrollList(canvasWidth, getContentHeight())).add(new TextLabel(new StringBuffer().append(StringTable.strings[305]).append(":").toString(), true));
                inputField = (TextWidget)(new TextWidget(canvasWidth - 20, 0)).setAttribute(17, 50);
                list.add(inputField);
                // Index 604 marks this button, and commandAction on 601 treats it as a free-text
                // search. Each choice row below instead carries its own position, starting at 0.
                list.add((new MarqueeItem(StringTable.strings[296])).setAttribute(0, 604));
                list.addBlank(1, 5);

                for (int i = 0; i < choices.length; ++i) {
                    list.add((new MarqueeItem(choices[i])).setAttribute(0, i));
                }

                contentScreen = list;
                break;
            case 602:
                contentScreen = this.buildSearchScreen();
                break;
            case 603:
                contentScreen = this.buildListScreen();
                break;
            case 604:
                contentScreen = this.buildResultsScreen();
        }

        return contentScreen;
    }

    /**
     * Builds the 602 filter form. commandAction reads each field through its own reference, so the
     * row order only affects layout.
     */
    private Panel buildSearchScreen() {
        ScrollList list = new ScrollList(canvasWidth, getContentHeight());
        list.add(new TextLabel(new StringBuffer().append(StringTable.strings[305]).append(":").toString(), true));
        inputField = (TextWidget)(new TextWidget(canvasWidth - 20, 0)).setAttribute(17, 50);
        list.add(inputField);
        list.add(new TextLabel(new StringBuffer().append(StringTable.strings[330]).append(":").toString(), true));

        int i;
        // One radio row per RegisterScreen.optionNames entry, all sharing selector. With three
        // names the rows are positions 0 to 2, and the trailing row added after the loop is
        // position 3.
        for (selector = new RadioGroup(), i = 0; i < RegisterScreen.optionNames.length; ++i) {
            list.add(new MarqueeItem(RegisterScreen.optionNames[i], canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector));
        }

        // Trailing entry meaning "no category"
        list.add(new MarqueeItem(StringTable.strings[17], canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector));
        // The form starts with the first row selected.
        selector.selectIndex(0);
        list.addBlank(1, 3);
        list.add(new TextLabel(new StringBuffer().append(StringTable.strings[37]).append(":").toString(), true));
        locationField = (TextWidget)((new TextWidget(canvasWidth - 20, 2)).setAttribute(17, 3));
        list.add(locationField);
        list.add(new TextLabel(StringTable.strings[349]));
        list.addBlank(1, 1);
        radiusField = (TextWidget)((new TextWidget(canvasWidth - 20, 2)).setAttribute(17, 3));
        list.add(radiusField);
        list.addBlank(1, 3);
        list.add(new TextLabel(new StringBuffer().append(StringTable.strings[300]).append(":").toString(), true));
        list.add(new TextLabel(StringTable.strings[191], true));
        tagField = (TextWidget)((new TextWidget(canvasWidth - 20, 2)).setAttribute(17, 3));
        list.add(tagField);
        list.addBlank(1, 1);
        list.add(new TextLabel(StringTable.strings[252], true));
        searchField = (TextWidget)((new TextWidget(canvasWidth - 20, 2)).setAttribute(17, 5));
        // Prefilled with the stored region. When region is null or empty, keyPressed on 601 copies
        // the member's location into it before navigating here.
        searchField.setText(SatelliteMidlet.session.placeProfile.region);
        list.add(searchField);
        // The index 0 only needs to reach commandAction. Case 602 reads the fields and selector,
        // not this index.
        list.add((new MarqueeItem(StringTable.strings[296])).setAttribute(0, 0));
        return list;
    }

    /**
     * Builds the 603 picker: a text field plus one radio row per options entry, with the first row
     * preselected.
     */
    private Panel buildListScreen() {
        ScrollList list = new ScrollList(canvasWidth, getContentHeight());
        list.add(new TextLabel(new StringBuffer().append(StringTable.strings[305]).append(":").toString(), true));
        inputField = (TextWidget)(new TextWidget(canvasWidth - 20, 0)).setAttribute(17, 50);
        list.add(inputField);
        list.add(new TextLabel(new StringBuffer().append(StringTable.strings[305]).append(":").toString(), true));

        int i;
        for (selector = new RadioGroup(), i = 0; i < options.length; ++i) {
            list.add(new MarqueeItem(options[i], canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector));
        }

        selector.selectIndex(0);
        list.add((new MarqueeItem(StringTable.strings[296])).setAttribute(0, 0));
        return list;
    }

    /**
     * Builds screen 604 from the current page of placeProfile.results.
     */
    private Panel buildResultsScreen() {
        ScrollList list = new ScrollList(canvasWidth, getContentHeight());
        String titleKey = "title_1";
        String subtitleKey = "title_2";
        // The page header, built from listPage and listPages, and its rule appear only when
        // listPages exceeds 1. For example, page 2 of 5 puts the numbers 2 and 5 between the two
        // labels.
        if (1 < SatelliteMidlet.session.placeProfile.listPages) {
            list.add(new TextLabel(new StringBuffer().append(StringTable.strings[227]).append(" ").append(SatelliteMidlet.session.placeProfile.listPage).append(" ").append(StringTable.strings[214]).append(" ").append(SatelliteMidlet.session.placeProfile.listPages).toString(), true));
            list.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
        }

        // count follows results.size(). An empty Vector gives no rows but still the closing rule
        // and both paging buttons.
        int count = SatelliteMidlet.session.placeProfile.results.size();
        // Each recognised type reassigns defaultIcon, and other types keep the previous value. A
        // row of unknown type without image_data therefore gets the previous row's default, or
        // sprites[25] on the first row.
        SpriteItem defaultIcon = SatelliteData.sprites[25];
        // Every row reserves the width of sprites[24] for its icon, whatever icon it actually
        // shows.
        int iconWidth = SatelliteData.sprites[24].getWidth();
        Panel[] rows = new Panel[count];

        for (int i = 0; i < count; ++i) {
            Hashtable entry = (Hashtable) SatelliteMidlet.session.placeProfile.results.elementAt(i);
            String itemType = (String) entry.get("item_type");
            // Upper-casing makes the type tests below case-insensitive. A missing type stays null
            // and matches no branch.
            if (null != itemType) {
                itemType = itemType.toUpperCase();
            }
            String genderId = (String) entry.get("gender_id");
            String onlineStatus = (String) entry.get("online_status");
            // createMenu receives icons[0] before the title and icons[1] before the subtitle. Both
            // stay null for an unrecognised type.
            SpriteItem[] icons = new SpriteItem[2];
            if ("MEMBER".equals(itemType)) {
                icons[0] = SatelliteData.getStatusSprite(null, null, genderId);
                // Only an online_status of exactly "1" adds sprites[3] as an overlay on the status
                // sprite. Any other value, or a missing key, leaves it plain.
                if ("1".equals(onlineStatus)) {
                    icons[0] = icons[0].withOverlay(SatelliteData.sprites[3]);
                }

                icons[1] = null;
                defaultIcon = SatelliteData.sprites[24];
            } else if ("POST".equals(itemType)) {
                icons[0] = SatelliteData.getStatusSprite(null, null, genderId);
                if ("1".equals(onlineStatus)) {
                    icons[0] = icons[0].withOverlay(SatelliteData.sprites[3]);
                }

                icons[1] = SatelliteData.sprites[6];
                defaultIcon = SatelliteData.sprites[25];
            } else if ("GROUP".equals(itemType)) {
                icons[0] = SatelliteData.sprites[4];
                icons[1] = null;
                defaultIcon = SatelliteData.sprites[25];
            } else if ("PLACE".equals(itemType)) {
                icons[0] = SatelliteData.sprites[7];
                icons[1] = null;
                defaultIcon = SatelliteData.sprites[25];
            } else if ("EVENT".equals(itemType)) {
                icons[0] = SatelliteData.getStatusSprite(null, null, genderId);
                if ("1".equals(onlineStatus)) {
                    icons[0] = icons[0].withOverlay(SatelliteData.sprites[3]);
                }

                icons[1] = SatelliteData.sprites[8];
                defaultIcon = SatelliteData.sprites[25];
            } else if (null != itemType && itemType.startsWith("LINK")) {
                icons[0] = SatelliteData.getStatusSprite(null, null, genderId);
                if ("1".equals(onlineStatus)) {
                    icons[0] = icons[0].withOverlay(SatelliteData.sprites[3]);
                }

                if ("LINK_POST".equals(itemType)) {
                    icons[1] = SatelliteData.sprites[6];
                    icons[1] = icons[1].withOverlay(SatelliteData.sprites[5]);
                } else if ("LINK_EVENT".equals(itemType)) {
                    icons[1] = SatelliteData.sprites[8];
                    icons[1] = icons[1].withOverlay(SatelliteData.sprites[5]);
                } else {
                    icons[1] = SatelliteData.sprites[5];
                }

                defaultIcon = SatelliteData.sprites[25];
            } else if ("GALLERY".equals(itemType)) {
                icons[0] = SatelliteData.getStatusSprite(null, null, genderId);
                if ("1".equals(onlineStatus)) {
                    icons[0] = icons[0].withOverlay(SatelliteData.sprites[3]);
                }

                icons[1] = null;
                defaultIcon = SatelliteData.sprites[25];
            } else if ("IMAGE".equals(itemType)) {
                icons[0] = SatelliteData.getStatusSprite(null, null, genderId);
                if ("1".equals(onlineStatus)) {
                    icons[0] = icons[0].withOverlay(SatelliteData.sprites[3]);
                }

                icons[1] = SatelliteData.sprites[21];
                defaultIcon = SatelliteData.sprites[25];
            }

            // Use the downloaded thumbnail when present, else the type's default icon
            Object imageData = entry.get("image_data");
            SpriteItem icon = null == imageData ? defaultIcon : new SpriteItem((Image) imageData);
            icon.setAttribute(6, 1);
            // The row index i becomes the widget index. commandAction on 604 uses it with
            // placeProfile.results.elementAt, so rows must stay in results order.
            rows[i] = SatelliteData.createMenu(i, icon, iconWidth, icons[0], SatelliteData.getStringValue(entry, titleKey), icons[1], SatelliteData.getStringValue(entry, subtitleKey), canvasWidth, -1);
            list.add(rows[i]);
            // Separators go only between rows. Three rows get blanks after rows 0 and 1, not after
            // the last.
            if (i != count - 1) {
                list.addBlank(canvasWidth, 1);
            }
        }

        list.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
        // Index -9000 means next page. Attribute 13 starts at 1 and is reset to 0 only while
        // listPage is below listPages.
        MarqueeItem nextButton = (MarqueeItem)(new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9000);
        nextButton.setAttribute(13, 1);
        if (SatelliteMidlet.session.placeProfile.listPages > SatelliteMidlet.session.placeProfile.listPage) {
            nextButton.setAttribute(13, 0);
        }

        list.add(nextButton);
        // Previous-page button, index -9001. Its attribute 13 stays 1 on page 1 and becomes 0 from
        // page 2 on.
        MarqueeItem previousButton = (MarqueeItem)(new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9001);
        previousButton.setAttribute(13, 1);
        if (1 < SatelliteMidlet.session.placeProfile.listPage) {
            previousButton.setAttribute(13, 0);
        }

        list.add(previousButton);
        return list;
    }

    /**
     * While LoadingScreen.loading is set, only key code -7 gets through. Any Exception or Error
     * raised while handling is swallowed.
     */
    public final void keyPressed(int keyCode) {
        try {
            if (!LoadingScreen.loading || keyCode == -7) {
                boolean handled = true;
                Command command;
                // A key bound to a command goes to the session's commandAction first, and key
                // handling then continues.
                if (null != (command = GameCanvas.getCommand(keyCode))) {
                    SatelliteMidlet.session.commandAction(command, this);
                }

                int gameAction;
                // Only negative key codes are mapped to game actions here.
                if (keyCode < 0) {
                    switch (gameAction = this.getGameAction(keyCode)) {
                        case 1:
                        case 6:
                            // For game actions 1 and 6, a negative ticks is reset to 0 with
                            // keyHeld set, and the raw key code is kept in frameCount.
                            if (0 > ticks) {
                                ticks = 0;
                                keyHeld = true;
                            }

                            frameCount = keyCode;
                    }

                    switch (gameAction) {
                        case 1:
                            // When isActive, the parent handles the key and repaints at once.
                            // handled becomes false so the parent does not get the key a second
                            // time at the end. Otherwise pollCapture decides handled.
                            if (this.isActive()) {
                                super.keyPressed(keyCode);
                                handled = false;
                                this.repaint();
                            } else {
                                handled = this.pollCapture();
                            }
                            break;
                        case 2:
                            // When hasLevel answers true, handling ends here with no repaint.
                            if (SatelliteData.hasLevel(true, screenId)) {
                                return;
                            }

                            // Action 2 moves 601 to 602 and 603 to 601. Action 5 below does the
                            // reverse, 601 to 603 and 602 to 601, so the three screens sit in a
                            // row.
                            switch (screenId) {
                                case 601:
                                    // Fills region from the member's location before 602 is built,
                                    // because its searchField starts from region.
                                    if (SatelliteMidlet.session.placeProfile.region == null || "".equals(SatelliteMidlet.session.placeProfile.region)) {
                                        SatelliteMidlet.session.placeProfile.region = SatelliteMidlet.session.member.location.part5;
                                    }

                                    SatelliteMidlet.session.navigate(this, 602, gameAction);
                                    break;
                                case 603:
                                    SatelliteMidlet.session.navigate(this, 601, gameAction);
                            }
                            break;
                        case 5:
                            if (SatelliteData.hasLevel(false, screenId)) {
                                return;
                            }

                            switch (screenId) {
                                case 601:
                                    SatelliteMidlet.session.navigate(this, 603, gameAction);
                                    break;
                                case 602:
                                    SatelliteMidlet.session.navigate(this, 601, gameAction);
                            }
                            break;
                        case 6:
                            if (this.isActive()) {
                                super.keyPressed(keyCode);
                                handled = false;
                                this.repaint();
                            } else {
                                handled = this.waitForCapture();
                            }
                            break;
                        case 8:
                            // For action 8 while active, the parent handles the key and the
                            // overlay is hidden. The method returns without the final repaint.
                            if (this.isActive()) {
                                super.keyPressed(keyCode);
                                this.hideOverlay();
                                return;
                            }

                            handled = true;
                    }
                }

                // Character keys go to the focused text field
                if (SatelliteData.isAllowedChar(keyCode) && null != this.contentScreen && !this.isActive()) {
                    Vector children;
                    // Only the child at focusIndex is checked. Characters typed while another kind
                    // of widget has focus are dropped here.
                    if (null != (children = this.contentScreen.getChildren()) && children.elementAt(((Panel) this.contentScreen).focusIndex) instanceof TextWidget) {
                        super.keyPressed(keyCode);
                    }
                }

                // Keys that are still marked handled and are not text characters go to the parent.
                if (handled && !SatelliteData.isAllowedChar(keyCode)) {
                    super.keyPressed(keyCode);
                }

                this.repaint();
                return;
            }

        } catch (Exception e) {
            return;
        } catch (Error e) {
            return;
        }
    }

    /**
     * The widget comes from the command's tag, and its index picks the action. handleAction gets
     * the first try and ends processing when it returns true.
     */
    public final void commandAction(Command command, Displayable displayable) {
        Widget widget;
        int index = (widget = (Widget) TaggedCommand.tagOf(command)).getIndex();
        if (this.handleAction(widget, index)) {
            return;
        }
        if (-9000 == index) {
            // Next page of results
            SatelliteMidlet.session.placeProfile.savedPage = SatelliteMidlet.session.placeProfile.listPage++;
            SatelliteMidlet.session.requestPage(SatelliteMidlet.session.placeProfile.sourceScreenId, true, this, screenId, Integer.MAX_VALUE);
        } else if (-9001 == index) {
            // Previous page of results
            SatelliteMidlet.session.placeProfile.savedPage = SatelliteMidlet.session.placeProfile.listPage--;
            SatelliteMidlet.session.requestPage(SatelliteMidlet.session.placeProfile.sourceScreenId, true, this, screenId, Integer.MAX_VALUE);
        } else {
            // Index -300 opens SatelliteData.baseUrl through platformRequest and then shuts down.
            // A failure in either is caught and ignored.
            if (index == -300) {
                try {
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

            switch (screenId) {
                case -300:
                case -101:
                case -100:
                    // On these screens the index is itself the screen id to navigate to.
                    SatelliteMidlet.session.navigate(this, index, Integer.MAX_VALUE);
                    return;
                case 601:
                    selectedItem = StringTable.strings[268];
                    RequestState state = SatelliteMidlet.session.placeProfile;
                    // Each new search restarts at page 1, with savedPage matching.
                    SatelliteMidlet.session.placeProfile.listPage = 1;
                    state.savedPage = 1;
                    SatelliteMidlet.session.placeProfile.sourceScreenId = screenId;
                    int nextScreen = screenId;
                    // The 604 button searches by free text: it takes entryText, clears every
                    // filter of the 602 form, and sends the search as screen 602 so that paging
                    // repeats it there. A choice row keeps 601 as the source and records its
                    // choice. For example, index 2 sets selectedItem to choices[2] and
                    // selectedIndex to 2.
                    if (604 == index) {
                        SatelliteMidlet.session.placeProfile.entryText = inputField.getText();
                        SatelliteMidlet.session.placeProfile.gender = null;
                        SatelliteMidlet.session.placeProfile.altTitle = null;
                        SatelliteMidlet.session.placeProfile.visibility = null;
                        SatelliteMidlet.session.placeProfile.region = null;
                        SatelliteMidlet.session.placeProfile.postalCode = null;
                        nextScreen = 602;
                    } else {
                        selectedItem = choices[index];
                        SatelliteMidlet.session.placeProfile.selectedIndex = index;
                    }

                    SatelliteMidlet.session.placeProfile.sourceScreenId = nextScreen;
                    // Whatever the source, results are shown on 604.
                    SatelliteMidlet.session.requestPage(nextScreen, true, this, 604, Integer.MAX_VALUE);
                    return;
                case 602:
                    SatelliteMidlet.session.placeProfile.entryText = inputField.getText();
                    // The trailing no-category row sits at index optionNames.length and maps to a
                    // null gender. Any other row gives its index as text; for example, row 1 gives
                    // "1".
                    SatelliteMidlet.session.placeProfile.gender = selector.selectedIndex == RegisterScreen.optionNames.length ? null : Integer.toString(selector.selectedIndex);
                    SatelliteMidlet.session.placeProfile.altTitle = locationField.getText();
                    SatelliteMidlet.session.placeProfile.visibility = radiusField.getText();
                    SatelliteMidlet.session.placeProfile.region = searchField.getText();
                    SatelliteMidlet.session.placeProfile.postalCode = tagField.getText();
                    state = SatelliteMidlet.session.placeProfile;
                    SatelliteMidlet.session.placeProfile.listPage = 1;
                    state.savedPage = 1;
                    SatelliteMidlet.session.placeProfile.sourceScreenId = screenId;
                    selectedItem = StringTable.strings[268];
                    SatelliteMidlet.session.requestPage(screenId, true, this, 604, Integer.MAX_VALUE);
                    return;
                case 603:
                    SatelliteMidlet.session.placeProfile.entryText = inputField.getText();
                    // The selected option's position goes into altTitle, e.g. the first option
                    // gives "0".
                    SatelliteMidlet.session.placeProfile.altTitle = Integer.toString(selector.selectedIndex);
                    state = SatelliteMidlet.session.placeProfile;
                    SatelliteMidlet.session.placeProfile.listPage = 1;
                    state.savedPage = 1;
                    SatelliteMidlet.session.placeProfile.sourceScreenId = screenId;
                    // The chosen row's full text becomes selectedItem, and so the first menu label
                    // of 604.
                    selectedItem = selector.getSelected().getFullText();
                    SatelliteMidlet.session.requestPage(screenId, true, this, 604, Integer.MAX_VALUE);
                    return;
                case 604:
                    Hashtable entry;
                    // index is the row position, so placeProfile.results must still be the list the rows were
                    // built from.
                    String itemType = SatelliteData.getStringValue(entry = (Hashtable) SatelliteMidlet.session.placeProfile.results.elementAt(index), "item_type").toUpperCase();
                    String itemId = SatelliteData.getStringValue(entry, "item_id");
                    int target;
                    // GROUP and PLACE store the id in currentProfile and MEMBER stores it in
                    // partner, each with its own target screen.
                    if ("GROUP".equals(itemType)) {
                        target = 226;
                        SatelliteMidlet.session.currentProfile.memberId = itemId;
                    } else if ("PLACE".equals(itemType)) {
                        target = 233;
                        SatelliteMidlet.session.currentProfile.memberId = itemId;
                    } else if ("MEMBER".equals(itemType)) {
                        target = 204;
                        SatelliteMidlet.session.partner.memberId = itemId;
                    } else if ("IMAGE".equals(itemType)) {
                        // IMAGE sets up a one-entry gallery in shared statics, using title_1 as
                        // currentId, and opens screen 300.
                        MainController2.pageIds = new String[]{itemId};
                        MediaUI.galleryItems = new Vector();
                        Hashtable galleryInfo;
                        (galleryInfo = new Hashtable()).put("gallery_type", "SNS");
                        MediaUI.galleryItems.addElement(galleryInfo);
                        MainController2.currentId = SatelliteData.getStringValue(entry, "title_1");
                        MainController2.sectionFlags = true;
                        target = 300;
                    } else {
                        // Every other type, including unknown ones, opens as a post-like item.
                        // post_type picks the target: group gives 266, place gives 273, and
                        // anything else gives 261.
                        SatelliteMidlet.session.mediaState = new PageData();
                        SatelliteMidlet.session.mediaState.itemId = itemId;
                        SatelliteMidlet.session.mediaState.expanded = true;
                        String postType = SatelliteData.getStringValue(entry, "post_type").toLowerCase();
                        SatelliteMidlet.session.mediaState.parentType = postType;
                        if ("group".equals(postType)) {
                            target = 266;
                        } else if ("place".equals(postType)) {
                            target = 273;
                        } else {
                            target = 261;
                        }

                        // POST, EVENT and LINK types set itemKind to 1, 3 and 4. LINK also
                        // overrides the target with 263, and other types leave itemKind unset
                        // here.
                        if ("POST".equals(itemType)) {
                            SatelliteMidlet.session.mediaState.itemKind = 1;
                        } else if ("EVENT".equals(itemType)) {
                            SatelliteMidlet.session.mediaState.itemKind = 3;
                        } else if (itemType.startsWith("LINK")) {
                            SatelliteMidlet.session.mediaState.itemKind = 4;
                            target = 263;
                        }
                    }

                    // The same target id is both requested and shown.
                    SatelliteMidlet.session.requestPage(target, true, this, target, Integer.MAX_VALUE);
            }

        }
    }
}
