/*
 * Builds and handles a family of form and picker screens on one canvas. These are text forms with
 * an optional photo, a date and time editor with validation, a name search whose results page
 * through buildContactMenu, a phone-number picker over pageItems, and a member picker over
 * locationProfile.results. createContent builds the widgets for the current screenId and keeps the
 * text widgets in fields. commandAction reads those widgets back into
 * SatelliteMidlet.session.locationProfile and then either asks the session to load data with
 * requestPage or moves to another id with navigate. Because every rebuild refills widgets from
 * locationProfile, typed text must be stored there before any step that leaves the screen and
 * comes back, such as the camera or the photo picker. keyPressed filters raw keys, turns soft keys
 * into session commands and hands the rest to GameCanvas.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * One canvas class serving many screens, chosen by screenId. Titles, menu labels, content and
 * command handling each switch on the id, so a new screen needs a case in each. Draft values live
 * in SatelliteMidlet.session.locationProfile so they survive rebuilding a screen.
 */
public final class ContactsScreen extends GameCanvas {
   /**
    * The panel last returned by createContent. keyPressed inspects its focused child before
    * passing typed characters on, and the 847 handler calls moveFocus on it after marking every
    * member.
    */
   private Panel currentScreen2;
   /**
    * Main text widget of the current screen. What it holds depends on screenId: title on the
    * forms, placeName on 805, the note on 806, the month on 816 and the hour on 840.
    * saveFormValues and commandAction map it back to the matching locationProfile field.
    */
   private TextWidget inputField;
   /**
    * Second text widget. It holds the description on the forms and on 822, placeDescription on
    * 806, the day on 816 and the minutes on 840.
    */
   private TextWidget detailField;
   /**
    * Third text widget. It is built only on 806, for the editable name (skipped when
    * sourceScreenId is 231), and on 816, for the year.
    */
   private TextWidget extraField;
   /**
    * Meridiem radio group of screen 840. Its selectedIndex is 0 for the first item and 1 for the
    * second, and the 840 handler copies it into dateFields[5].
    */
   private RadioGroup ampmChoice;
   /**
    * Set to the current time on 815 and on 816. updateDateTimeFields reads its fields.
    */
   private Calendar calendar;
   /**
    * Days in each month of a common year, indexed by month minus one. The 816 handler uses 29
    * instead of February's 28 in a leap year.
    */
   private final int[] daysPerMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   /**
    * Six labels: month, day, year, hour, minute and meridiem. updateDateTimeFields fills them with
    * trailing separators such as " / ", while the editItemId path of 816 fills them with bare
    * values. The date and time fields copy only the leading two or four characters, so either form
    * gives clean digits.
    */
   private TextLabel[] dateTimeParts;
   /**
    * Holds only the checkbox most recently created by buildMemberList; the whole set is kept in
    * checkboxes.
    */
   private CheckItem memberCheckbox;
   /**
    * Checkboxes of the page list or member list, in the order they were added. The select-all and
    * mark-all handlers set checked on each one, and the 847 handler relies on the order matching
    * results.
    */
   private Vector checkboxes;
   /**
    * Phone-book entries shown by buildPageList, each a String[4]. Being static, the vector
    * outlives any one screen. This class never assigns it; it reads it and edits each entry's
    * selection slot in place.
    */
   public static Vector pageItems = null;
   /**
    * Entries per page in buildPageList. It is 5 unless the application property overrides it.
    */
   private int itemsPerPage = 5;
   /**
    * 1-based page of pageItems. Items 835 and 836 step it and rebuild through screen 834.
    */
   private int currentPage;
   /**
    * State of the select-all checkbox. It flips on every -99999 action and is reset whenever a new
    * phone-book search starts from 808 or 833.
    */
   private boolean allSelected = false;
   /**
    * Set when the page list was opened from 808 (action 829) and cleared when opened from 833
    * (action 834). It chooses the cancel and confirm targets of buildPageList on later rebuilds.
    */
   private boolean isSearching;
   /**
    * Names offered by the 842 picker. The chosen index selects one as linkUrl.
    */
   public static String[] optionNames;
   /**
    * Cleared when the one allowed key arrives while LoadingScreen.loading is set.
    */
   boolean keyConsumed;

   private ContactsScreen(int id) {
      // Every instance starts on screen 801.
      this.screenId = 801;

      // Any exception while reading the property is swallowed, which leaves the field defaults in
      // place.
      try {
         // A MIDlet application property, read from the JAD or manifest, can override
         // itemsPerPage. When the property is absent, the default of 5 stays.
         if(MainController2.midlet.getAppProperty("icc-contacts-paginate-num") != null) {
            this.itemsPerPage = SatelliteData.parseIntSafe(MainController2.midlet.getAppProperty("icc-contacts-paginate-num"));
         }

         // Paging in buildPageList is 1-based, so page 1 shows entry indices 0 to itemsPerPage-1.
         this.currentPage = 1;
      } catch (Exception e) {
      }

   }

   public ContactsScreen() {
      this(801);
   }

   public final void initLayout() {
      super.initLayout();
   }

   /**
    * Maps screenId to a title from StringTable. Ids without a case get an empty string, and 847
    * takes its title from lastScreen instead of its own id.
    */
   public final String getScreenTitle() {
      String title = "";
      switch(this.screenId) {
      case -300:
      case -100:
         title = StringTable.strings[110];
         break;
      case -101:
         title = StringTable.strings[163];
         break;
      case 801:
      case 851:
         title = StringTable.strings[59];
         break;
      case 802:
      case 803:
      case 841:
      case 842:
      case 843:
      case 844:
      case 852:
         title = StringTable.strings[66];
         break;
      case 804:
      case 805:
      case 815:
         title = StringTable.strings[66];
         break;
      case 806:
      case 813:
      case 814:
      case 828:
         title = StringTable.strings[67];
         break;
      case 807:
         title = StringTable.strings[11];
         break;
      case 808:
      case 809:
      case 829:
      case 830:
      case 831:
      case 832:
         title = StringTable.strings[8];
         break;
      case 816:
      case 840:
         title = StringTable.strings[64];
         break;
      case 820:
         title = StringTable.strings[198];
         break;
      case 822:
      case 833:
      case 834:
      case 835:
      case 836:
      case 847:
         // For 847 the title depends on the screen that opened the member list. These are the same
         // ids that turn off the "m" prefix when commandAction for 847 builds altTitle.
         if(this.screenId == 847) {
            switch(SatelliteMidlet.session.locationProfile.lastScreen) {
            case 222:
            case 224:
            case 226:
            case 231:
            case 232:
            case 233:
               title = StringTable.strings[170];
               return title;
            default:
               title = StringTable.strings[322];
               return title;
            }
         }

         title = StringTable.strings[322];
         break;
      case 823:
      case 824:
      case 845:
         title = StringTable.strings[340];
         break;
      default:
         break;
      }

      return title;
   }

   /**
    * Returns the two soft-key labels. Each listed screen sets the first label and null for the
    * second, while every other id keeps two empty strings.
    */
   public final String[] getMenuLabels() {
      String[] labels = new String[]{"", ""};
      switch(this.screenId) {
      case 802:
         // The first label is 180 only when sourceScreenId is 272, 265 or 260 and
         // mediaState.isLink is set, which is the same test that locks the form in
         // buildFormScreen; otherwise it is 249.
         if(272 != SatelliteMidlet.session.locationProfile.sourceScreenId && 265 != SatelliteMidlet.session.locationProfile.sourceScreenId && 260 != SatelliteMidlet.session.locationProfile.sourceScreenId || 802 != this.screenId || !SatelliteMidlet.session.mediaState.isLink) {
            labels[0] = StringTable.strings[249];
         } else {
            labels[0] = StringTable.strings[180];
         }

         labels[1] = null;
         break;
      case 803:
         labels[0] = StringTable.strings[143];
         labels[1] = null;
         break;
      case 804:
      case 815:
         labels[0] = StringTable.strings[111];
         labels[1] = null;
         break;
      case 805:
      case 806:
         labels[0] = StringTable.strings[229];
         labels[1] = null;
         break;
      case 808:
      case 833:
         labels[0] = StringTable.strings[8];
         labels[1] = null;
         break;
      case 809:
      case 822:
         labels[0] = StringTable.strings[316];
         labels[1] = null;
         break;
      case 813:
         labels[0] = StringTable.strings[114];
         labels[1] = null;
         break;
      case 814:
      case 820:
         labels[0] = StringTable.strings[231];
         labels[1] = null;
         break;
      case 823:
         labels[0] = StringTable.strings[329];
         labels[1] = null;
         break;
      case 831:
         labels[0] = StringTable.strings[10];
         labels[1] = null;
         break;
      case 832:
         labels[0] = StringTable.strings[340];
         labels[1] = null;
         break;
      case 841:
         labels[0] = StringTable.strings[41];
         labels[1] = null;
         break;
      case 842:
         labels[0] = StringTable.strings[51];
         labels[1] = null;
         break;
      case 843:
         labels[0] = StringTable.strings[250];
         labels[1] = null;
         break;
      case 844:
         labels[0] = StringTable.strings[258];
         labels[1] = null;
         break;
      case 847:
         labels[0] = StringTable.strings[309];
         labels[1] = null;
         break;
      // 852 always uses label 180, matching buildFormScreen, which locks 852 unconditionally.
      case 852:
         labels[0] = StringTable.strings[180];
         labels[1] = null;
         break;
      default:
         break;
      }

      return labels;
   }

   /**
    * Builds the panel for the current screenId, stores it in currentScreen2 and returns it. Text
    * widgets are recreated on each call and prefilled from locationProfile, so typed text survives
    * a rebuild only if it was saved there first. Ids without a case return whatever currentScreen2
    * already held.
    */
   public final Panel createContent() {
      // Header labels handed to SatelliteData.createList by the 842, 843 and 844 pickers; the
      // other cases leave them unused.
      TextLabel[] labels = new TextLabel[2];
      switch(this.screenId) {
      case -300:
      case -101:
      case -100:
         // Message screens take their panel from buildScreen, which the no-results branches below
         // also use.
         this.currentScreen2 = this.buildScreen();
         break;
      case 801:
      case 851: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         // Only sourceScreenId 253 gets the full six-item menu; other kinds get two items.
         if(253 == SatelliteMidlet.session.locationProfile.sourceScreenId) {
            // The value set as attribute 0 is the action id that commandAction receives, so
            // choosing this item leads to screen 802; the other items lead to 803, 815, 805, 841
            // and 808.
            list.add(new MarqueeItem(StringTable.strings[68], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[6], SatelliteData.sprites[6]).setAttribute(0, 802));
            list.add(new MarqueeItem(StringTable.strings[65], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[4], SatelliteData.sprites[4]).setAttribute(0, 803));
            list.add(new MarqueeItem(StringTable.strings[64], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[8], SatelliteData.sprites[8]).setAttribute(0, 815));
            list.add(new MarqueeItem(StringTable.strings[67], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[7], SatelliteData.sprites[7]).setAttribute(0, 805));
            list.add(new MarqueeItem(StringTable.strings[62], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[20], SatelliteData.sprites[20]).setAttribute(0, 841));
            list.add(new MarqueeItem(StringTable.strings[175], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[17], SatelliteData.sprites[17]).setAttribute(0, 808));
         } else {
            list.add(new MarqueeItem(StringTable.strings[68], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[6], SatelliteData.sprites[6]).setAttribute(0, 802));
            list.add(new MarqueeItem(StringTable.strings[64], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[8], SatelliteData.sprites[8]).setAttribute(0, 815));
         }

         // Opening this menu starts a new draft. Every text field of locationProfile is emptied,
         // and the picker values return to null so that buildFormScreen shows its placeholder
         // again. MainController2.resetState(true) also runs.
         SatelliteMidlet.session.locationProfile.title = "";
         SatelliteMidlet.session.locationProfile.description = "";
         SatelliteMidlet.session.locationProfile.placeName = "";
         SatelliteMidlet.session.locationProfile.placeCategory = "";
         SatelliteMidlet.session.locationProfile.placeDescription = "";
         SatelliteMidlet.session.locationProfile.editItemId = "";
         SatelliteMidlet.session.locationProfile.attachedImageId = null;
         SatelliteMidlet.session.locationProfile.altTitle = null;
         SatelliteMidlet.session.locationProfile.visibility = null;
         SatelliteMidlet.session.locationProfile.region = null;
         SatelliteMidlet.session.locationProfile.linkUrl = null;
         SatelliteMidlet.session.locationProfile.editText = null;
         MainController2.resetState(true);
         this.currentScreen2 = list;
         break;
      }
      case 802:
      case 852:
         // For 802 and 804 the submit target is locationProfile.sourceScreenId, so commandAction's
         // "sourceScreenId == action" test is true only for the submit item.
         this.currentScreen2 = this.buildFormScreen(SatelliteData.sprites[6],
               272 != SatelliteMidlet.session.locationProfile.sourceScreenId && 265 != SatelliteMidlet.session.locationProfile.sourceScreenId && 260 != SatelliteMidlet.session.locationProfile.sourceScreenId ? StringTable.strings[68] : StringTable.strings[362],
               (new StringBuffer()).append(StringTable.strings[348]).append(":").toString(),
               (new StringBuffer()).append(StringTable.strings[249]).append(":").toString(), 143, SatelliteMidlet.session.locationProfile.sourceScreenId);
         break;
      case 803:
         // 803 always submits to 222. When sourceScreenId is already 222, the submit label becomes
         // 356 and buildFormScreen shows the title read-only.
         this.currentScreen2 = this.buildFormScreen(SatelliteData.sprites[4], 222 == SatelliteMidlet.session.locationProfile.sourceScreenId ? StringTable.strings[356] : StringTable.strings[65],
               (new StringBuffer()).append(StringTable.strings[146]).append(":").toString(),
               (new StringBuffer()).append(StringTable.strings[79]).append(":").toString(), 143, 222);
         break;
      case 804:
         // 804 uses the same three source ids as 802 to switch its submit label, here to 355, and
         // its detail label is 79.
         this.currentScreen2 = this.buildFormScreen(SatelliteData.sprites[8],
               272 != SatelliteMidlet.session.locationProfile.sourceScreenId && 265 != SatelliteMidlet.session.locationProfile.sourceScreenId && 260 != SatelliteMidlet.session.locationProfile.sourceScreenId ? StringTable.strings[64] : StringTable.strings[355],
               (new StringBuffer()).append(StringTable.strings[348]).append(":").toString(),
               (new StringBuffer()).append(StringTable.strings[79]).append(":").toString(), 143, SatelliteMidlet.session.locationProfile.sourceScreenId);
         break;
      case 805: {
         // Name entry before a search. inputField is prefilled with placeName, the 813 item starts
         // the search in commandAction, and the location row leads to 143.
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         BoxLayout header = new BoxLayout(50);
         header.add(SatelliteData.sprites[7]);
         TextLabel headerLabel = new TextLabel(StringTable.strings[100]);
         headerLabel.setFont(14, SatelliteData.smallFont);
         headerLabel.setAttribute(11, 1);
         header.add(headerLabel);
         list.add(header);
         list.addBlank(1, 3);
         this.inputField = new TextWidget(this.canvasWidth - 20, 1, 0);
         this.inputField.setAttribute(17, 50);
         this.inputField.setText(SatelliteMidlet.session.locationProfile.placeName);
         list.add(this.inputField);
         list.addBlank(1, 10);
         BoxLayout profileRow = new BoxLayout(50);
         TextLabel profileLabel = new TextLabel(StringTable.strings[158]);
         profileLabel.setFont(14, SatelliteData.smallFont);
         profileLabel.setAttribute(11, 1);
         profileRow.add(profileLabel);
         profileRow.addBlank(2, 1);
         // The location row shows locationProfile.location as text. Its action 143 saves the typed
         // text and opens the profile screen.
         profileRow.add(new MarqueeItem(SatelliteMidlet.session.locationProfile.location.toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 143));
         list.add(profileRow);
         list.addBlank(1, 3);
         list.add(new MarqueeItem(StringTable.strings[201], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 813));
         // needsRefresh is cleared here so that buildContactMenu sets it only when a fresh result
         // has exact_match "1".
         MainController2.needsRefresh = false;
         this.currentScreen2 = list;
         break;
      }
      case 806: {
         // Place detail form: a photo row laid out like buildFormScreen's, the name, the note
         // (inputField), a location row and extra text (detailField), ending with submit 807.
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         BoxLayout photoRow = new BoxLayout(50);
         photoRow.setAttribute(8, 0);
         int iconWidth = SatelliteData.sprites[25].getWidth();
         SpriteItem photo;
         // A picked or captured photo replaces sprite 25, and the remove item (294) stays hidden
         // until there is a photo.
         if(null != MainController2.pageImage) {
            photo = (SpriteItem)new SpriteItem(MainController2.pageImage).setAttribute(6, 1);
         } else {
            photo = SatelliteData.sprites[25];
         }

         photoRow.add(photo);
         photoRow.addBlank(2, 1);
         BoxLayout actions = new BoxLayout(13);
         actions.setAttribute(8, 0);
         actions.add(new MarqueeItem(StringTable.strings[9], this.canvasWidth - iconWidth - 2, SatelliteData.smallFont).setAttribute(0, 301));
         MarqueeItem removeItem = (MarqueeItem)new MarqueeItem(StringTable.strings[276], this.canvasWidth - iconWidth - 2, SatelliteData.smallFont).setAttribute(0, 294);
         if(null == MainController2.pageImage) {
            removeItem.setAttribute(13, 1);
         }

         actions.add(removeItem);
         // The camera item (-6000) is hidden unless GameCanvas.fullRedraw is set; keyPressed uses
         // the same flag before calling handleCameraKey.
         MarqueeItem cameraItem = (MarqueeItem)new MarqueeItem(StringTable.strings[342], this.canvasWidth - iconWidth - 2, SatelliteData.smallFont).setAttribute(0, -6000).setAttribute(13, 1);
         if(GameCanvas.fullRedraw) {
            cameraItem.setAttribute(13, 0);
         }

         actions.add(cameraItem);
         photoRow.add(actions);
         list.add(photoRow);
         BoxLayout nameHeader = new BoxLayout(50);
         nameHeader.add(SatelliteData.sprites[7]);
         TextLabel nameLabel = new TextLabel(StringTable.strings[230]);
         nameLabel.setFont(14, SatelliteData.smallFont);
         nameLabel.setAttribute(11, 1);
         nameHeader.add(nameLabel);
         list.add(nameHeader);
         // On sourceScreenId 231 the name is shown read-only.
         if(231 == SatelliteMidlet.session.locationProfile.sourceScreenId) {
            list.add(new TextLabel(SatelliteMidlet.session.locationProfile.placeName, SatelliteData.smallFont, true));
         } else {
            this.extraField = new TextWidget(this.canvasWidth - 20, 1, 0);
            this.extraField.setAttribute(17, 50);
            this.extraField.setText(SatelliteMidlet.session.locationProfile.placeName);
            list.add(this.extraField);
         }

         list.addBlank(1, 3);
         BoxLayout noteHeader = new BoxLayout(50);
         TextLabel noteLabel = new TextLabel(StringTable.strings[15]);
         noteLabel.setFont(14, SatelliteData.smallFont);
         noteLabel.setAttribute(11, 1);
         noteHeader.add(noteLabel);
         list.add(noteHeader);
         // On this screen inputField is the note, which saveFormValues and the 807 handler store
         // as placeCategory.
         this.inputField = new TextWidget(this.canvasWidth - 20, 0);
         this.inputField.setAttribute(17, 100);
         this.inputField.setText(SatelliteMidlet.session.locationProfile.placeCategory);
         list.add(this.inputField);
         list.addBlank(1, 3);
         BoxLayout profileRow = new BoxLayout(50);
         TextLabel profileLabel = new TextLabel(StringTable.strings[158]);
         profileLabel.setFont(14, SatelliteData.smallFont);
         profileLabel.setAttribute(11, 1);
         profileRow.add(profileLabel);
         profileRow.addBlank(2, 1);
         profileRow.add(new MarqueeItem(SatelliteMidlet.session.locationProfile.location.toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 143));
         list.add(profileRow);
         list.addBlank(1, 3);
         BoxLayout extraHeader = new BoxLayout(50);
         TextLabel extraLabel = new TextLabel(StringTable.strings[343]);
         extraLabel.setFont(14, SatelliteData.smallFont);
         extraLabel.setAttribute(11, 1);
         extraHeader.add(extraLabel);
         list.add(extraHeader);
         // detailField maps to placeDescription on this screen.
         this.detailField = new TextWidget(this.canvasWidth - 20, 0);
         this.detailField.setAttribute(17, 15);
         this.detailField.setText(SatelliteMidlet.session.locationProfile.placeDescription);
         list.add(this.detailField);
         list.addBlank(1, 3);
         String submitLabel;
         // The same 231 test that makes the name read-only also switches the submit label from 67
         // to 361.
         if(231 == SatelliteMidlet.session.locationProfile.sourceScreenId) {
            submitLabel = StringTable.strings[361];
         } else {
            submitLabel = StringTable.strings[67];
         }

         list.add(new MarqueeItem(submitLabel, this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 807));
         this.currentScreen2 = list;
         break;
      }
      case 807: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         // The name appears twice. For placeName Park the text is Park, a space, string 150, then
         // " "Park"?".
         list.add(new TextLabel((new StringBuffer()).append(SatelliteMidlet.session.locationProfile.placeName).append(" ").append(StringTable.strings[150]).append(" \"").append(SatelliteMidlet.session.locationProfile.placeName).append("\"?").toString(), true));
         list.addBlank(1, 5);
         // 802 starts a new form with empty text (see the 807 handler), and 231 requests page 231.
         list.add(new MarqueeItem(StringTable.strings[385], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 802));
         list.add(new MarqueeItem(StringTable.strings[157], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 231));
         this.currentScreen2 = list;
         break;
      }
      case 808:
         // 808 edits the title with maxLength 1000 and continues to 809. 809 edits the description
         // with maxLength 120 and continues to 824.
         this.currentScreen2 = this.buildInputScreen((new StringBuffer()).append(StringTable.strings[95]).append(":").toString(), SatelliteMidlet.session.locationProfile.title, 1000, 809);
         break;
      case 809:
         this.currentScreen2 = this.buildInputScreen((new StringBuffer()).append(StringTable.strings[12]).append(":").toString(), SatelliteMidlet.session.locationProfile.description, 120, 824);
         break;
      case 813:
         // The result list of the name search, built from locationProfile.results.
         this.currentScreen2 = this.buildContactMenu();
         break;
      case 814:
      case 820: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         // Shows the selected member's image_data when present, otherwise sprite 23. Up to five
         // location lines from memberProfile follow, and empty lines are skipped.
         list.add(null != SatelliteMidlet.session.locationProfile.memberProfile.get("image_data") ? new SpriteItem((Image)SatelliteMidlet.session.locationProfile.memberProfile.get("image_data")) : SatelliteData.sprites[23]);
         String line1 = SatelliteData.getStringValue(SatelliteMidlet.session.locationProfile.memberProfile, "location_field_1");
         String line2 = SatelliteData.getStringValue(SatelliteMidlet.session.locationProfile.memberProfile, "location_field_2");
         String line3 = SatelliteData.getStringValue(SatelliteMidlet.session.locationProfile.memberProfile, "location_field_3");
         String line4 = SatelliteData.getStringValue(SatelliteMidlet.session.locationProfile.memberProfile, "location_field_4");
         String line5 = SatelliteData.getStringValue(SatelliteMidlet.session.locationProfile.memberProfile, "location_field_5");
         list.addBlank(1, 3);
         // When the first line is empty, an extra blank is inserted before the remaining lines.
         if(line1.equals("")) {
            list.addBlank(1, 5);
         }

         if(!"".equals(line1)) {
            list.add(new TextLabel(line1, true));
         }

         if(!"".equals(line2)) {
            list.add(new TextLabel(line2, true));
         }

         if(!"".equals(line3)) {
            list.add(new TextLabel(line3, true));
         }

         if(!"".equals(line4)) {
            list.add(new TextLabel(line4, true));
         }

         if(!"".equals(line5)) {
            list.add(new TextLabel(line5, true));
         }

         // On 814, 232 requests page 819 (see commandAction), and 813 returns to the result list.
         list.add(new MarqueeItem(StringTable.strings[14], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 232));
         list.add(new MarqueeItem(StringTable.strings[30], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 813));
         this.currentScreen2 = list;
         break;
      }
      case 815: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         list.add(new TextLabel((new StringBuffer()).append(StringTable.strings[112]).append(":").toString()));
         list.addBlank(1, 5);
         // 815 always shows the current device time. updateDateTimeFields fills dateFields and
         // dateTimeParts, and the six parts joined read for example "03 / 15 / 2024  09 : 05 : "
         // followed by the meridiem label.
         this.calendar = Calendar.getInstance();
         this.updateDateTimeFields();
         list.add(new MarqueeItem((new StringBuffer()).append(this.dateTimeParts[0].getText()).append(this.dateTimeParts[1].getText()).append(this.dateTimeParts[2].getText()).append(this.dateTimeParts[3].getText()).append(this.dateTimeParts[4].getText()).append(this.dateTimeParts[5].getText()).toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 816));
         list.addBlank(1, 5);
         // 201 continues to form 804, whose handler builds a timestamp from dateFields.
         list.add(new MarqueeItem(StringTable.strings[201], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 804));
         this.currentScreen2 = list;
         break;
      }
      case 816:
      case 840: {
         // Without editItemId the back item (255) returns to 815; with it, nextTarget becomes 260.
         int nextTarget = 815;
         // With no stored editItemId, the screen reuses the dateTimeParts that screen 815 built
         // through updateDateTimeFields. So 815 must have run first, or editItemId must be
         // non-empty.
         if(!"".equals(SatelliteMidlet.session.locationProfile.editItemId)) {
            String month;
            String day;
            String year;
            String hour;
            String minute;
            String meridiem;
            // 816 parses the stored text, while 840 rebuilds its labels from dateFields, which the
            // 816 handler filled.
            if(this.screenId == 816) {
               this.calendar = Calendar.getInstance();
               // stored text is "mm?dd?yyyy?" followed by a one- or two-digit hour, minutes and the AM/PM marker
               month = SatelliteMidlet.session.locationProfile.editItemId.substring(0, 2);
               day = SatelliteMidlet.session.locationProfile.editItemId.substring(3, 5);
               year = SatelliteMidlet.session.locationProfile.editItemId.substring(6, 10);
               // Lengths 18 and 21 mean a one-digit hour. Tracing "03/15/2024 9:05 PM" (18
               // characters) gives month 03, day 15, year 2024, hour 9 at index 11, minute 05 at
               // 13..15 and meridiem PM at 16..18. With "11:05", each later index shifts by one.
               if(SatelliteMidlet.session.locationProfile.editItemId.length() != 18 && SatelliteMidlet.session.locationProfile.editItemId.length() != 21) {
                  hour = SatelliteMidlet.session.locationProfile.editItemId.substring(11, 13);
                  minute = SatelliteMidlet.session.locationProfile.editItemId.substring(14, 16);
                  meridiem = SatelliteMidlet.session.locationProfile.editItemId.substring(17, 19);
               } else {
                  hour = SatelliteMidlet.session.locationProfile.editItemId.substring(11, 12);
                  minute = SatelliteMidlet.session.locationProfile.editItemId.substring(13, 15);
                  meridiem = SatelliteMidlet.session.locationProfile.editItemId.substring(16, 18);
               }
            } else {
               month = Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[0]);
               day = Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[1]);
               year = Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[2]);
               hour = Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[3]);
               minute = Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[4]);
               meridiem = 0 == SatelliteMidlet.session.locationProfile.dateFields[5] ? "AM" : "PM";
            }

            SatelliteMidlet.session.locationProfile.dateFields = new int[6];
            SatelliteMidlet.session.locationProfile.dateFields[0] = SatelliteData.parseIntSafe(month);
            SatelliteMidlet.session.locationProfile.dateFields[1] = SatelliteData.parseIntSafe(day);
            SatelliteMidlet.session.locationProfile.dateFields[2] = SatelliteData.parseIntSafe(year);
            // Hours are kept modulo 12, so 12 is stored as 0 and shown again as 12 by the label
            // below. dateFields[5] is 0 for AM and 1 for anything else.
            SatelliteMidlet.session.locationProfile.dateFields[3] = SatelliteData.parseIntSafe(hour) % 12;
            SatelliteMidlet.session.locationProfile.dateFields[4] = SatelliteData.parseIntSafe(minute);
            SatelliteMidlet.session.locationProfile.dateFields[5] = "AM".equals(meridiem.toUpperCase()) ? 0 : 1;
            // Labels rebuilt here carry no separators, unlike the ones from updateDateTimeFields.
            this.dateTimeParts = new TextLabel[6];
            this.dateTimeParts[0] = new TextLabel(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[0])));
            this.dateTimeParts[1] = new TextLabel(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[1])));
            this.dateTimeParts[2] = new TextLabel(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[2]));
            this.dateTimeParts[3] = new TextLabel(padTwoDigits(Integer.toString(0 == SatelliteMidlet.session.locationProfile.dateFields[3] ? 12 : SatelliteMidlet.session.locationProfile.dateFields[3])));
            this.dateTimeParts[4] = new TextLabel(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[4])));
            this.dateTimeParts[5] = new TextLabel(0 == SatelliteMidlet.session.locationProfile.dateFields[5] ? StringTable.strings[20] : StringTable.strings[248]);
            nextTarget = 260;
         }

         this.currentScreen2 = new ScrollList(this.canvasWidth, this.getContentHeight());
         BoxLayout labelRow = new BoxLayout(50);
         BoxLayout column = new BoxLayout(13);
         // 816 shows month, day and year fields; 840 shows hour and minute fields plus the
         // meridiem radio group.
         if(this.screenId == 816) {
            labelRow.add(new TextLabel("mm"));
            labelRow.addBlank(15, 1);
            labelRow.add(new TextLabel("dd"));
            labelRow.addBlank(15, 1);
            labelRow.add(new TextLabel("yyyy"));
            labelRow.addBlank(15, 1);
            column.add(labelRow);
            this.currentScreen2.add(column);
            BoxLayout fieldRow = new BoxLayout(50);
            this.inputField = new TextWidget(20, 1, 2);
            this.inputField.setAttribute(17, 2).setAttribute(24, 1).setAttribute(0, 0).setAttribute(25, 0).setAttribute(26, 3).setAttribute(27, 0).setAttribute(28, 1);
            // substring keeps only the two digits and drops the " / " separator when the part came
            // from updateDateTimeFields.
            this.inputField.setText(this.dateTimeParts[0].getText().substring(0, 2));
            fieldRow.add(this.inputField);
            fieldRow.addBlank(5, 1);
            this.detailField = new TextWidget(20, 1, 2);
            this.detailField.setAttribute(17, 2).setAttribute(24, 1).setAttribute(0, 1).setAttribute(25, 0).setAttribute(26, 2).setAttribute(27, 1).setAttribute(28, 1);
            this.detailField.setText(this.dateTimeParts[1].getText().substring(0, 2));
            fieldRow.add(this.detailField);
            fieldRow.addBlank(5, 1);
            this.extraField = new TextWidget(35, 1, 2);
            this.extraField.setAttribute(17, 4).setAttribute(24, 1).setAttribute(0, 2).setAttribute(25, 0).setAttribute(26, 1).setAttribute(27, 1).setAttribute(28, 0);
            // The year field takes the first four characters.
            this.extraField.setText(this.dateTimeParts[2].getText().substring(0, 4));
            fieldRow.add(this.extraField);
            fieldRow.addBlank(5, 1);
            column.add(fieldRow);
            this.currentScreen2.add(column);
            // 201 moves to the time screen 840, and 255 goes back to nextTarget. The 816 handler
            // validates the date on 840 and on 260, but not when going back to 815.
            this.currentScreen2.add(new MarqueeItem(StringTable.strings[201], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 840).setAttribute(23, 3).setAttribute(24, 1));
            this.currentScreen2.add(new MarqueeItem(StringTable.strings[255], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, nextTarget).setAttribute(23, 1).setAttribute(24, 0));
         } else {
            BoxLayout timeLabelRow = new BoxLayout(50);
            timeLabelRow.add(new TextLabel("hh"));
            timeLabelRow.addBlank(15, 1);
            timeLabelRow.add(new TextLabel("mm"));
            timeLabelRow.addBlank(15, 1);
            column.add(timeLabelRow);
            this.currentScreen2.add(column);
            BoxLayout fieldRow = new BoxLayout(50);
            this.inputField = new TextWidget(20, 1, 2);
            this.inputField.setAttribute(17, 2).setAttribute(0, 3).setAttribute(24, 1).setAttribute(25, 0).setAttribute(26, 2).setAttribute(27, 0).setAttribute(28, 1);
            this.inputField.setText(this.dateTimeParts[3].getText().substring(0, 2));
            fieldRow.add(this.inputField);
            fieldRow.add(new TextLabel(":"));
            this.detailField = new TextWidget(20, 1, 2);
            this.detailField.setAttribute(17, 2).setAttribute(0, 4).setAttribute(24, 1).setAttribute(25, 0).setAttribute(26, 1).setAttribute(27, 1).setAttribute(28, 0);
            this.detailField.setText(this.dateTimeParts[4].getText().substring(0, 2));
            fieldRow.add(this.detailField);
            column.add(fieldRow);
            this.currentScreen2.add(column);
            this.currentScreen2.addBlank(1, 3);
            this.ampmChoice = new RadioGroup();
            MarqueeItem amItem = new MarqueeItem(StringTable.strings[20], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], this.ampmChoice);
            amItem.setAttribute(8, 1).setAttribute(23, 2).setAttribute(24, 1);
            this.currentScreen2.add(amItem);
            MarqueeItem pmItem = new MarqueeItem(StringTable.strings[248], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], this.ampmChoice);
            pmItem.setAttribute(8, 1).setAttribute(23, 1).setAttribute(24, 1);
            this.currentScreen2.add(pmItem);
            // The first radio item is selected when the meridiem label reads AM in any letter
            // case, and the second otherwise.
            if("AM".equals(this.dateTimeParts[5].getText().toUpperCase())) {
               this.ampmChoice.selectIndex(0);
            } else {
               this.ampmChoice.selectIndex(1);
            }

            // 201 finishes on form 804, and 255 returns to the date screen 816; the 840 handler
            // validates only on the way to 804.
            this.currentScreen2.add(new MarqueeItem(StringTable.strings[201], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 804).setAttribute(23, 1).setAttribute(24, 1));
            this.currentScreen2.add(new MarqueeItem(StringTable.strings[255], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 816).setAttribute(23, 1).setAttribute(24, 0));
         }

         break;
      }
      case 822: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         list.add(new TextLabel(StringTable.strings[6], true));
         // The description box is limited to 120 characters, the same as on 809, and is prefilled
         // from locationProfile.description.
         this.detailField = new TextWidget(this.canvasWidth - 20, 3, 0);
         this.detailField.setAttribute(17, 120);
         this.detailField.setText(SatelliteMidlet.session.locationProfile.description);
         list.add(this.detailField);
         list.addBlank(1, 5);
         list.add(new MarqueeItem(StringTable.strings[315], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 823));
         this.currentScreen2 = list;
         break;
      }
      case 823:
         // 823 returns to returnScreenId; 824 and 832 return to 801.
         this.currentScreen2 = SatelliteData.createButtons(MainController2.pendingRecipient, SatelliteMidlet.session.locationProfile.returnScreenId, this.canvasWidth, this.getContentHeight(), false, null, null);
         break;
      case 824:
      case 832:
         this.currentScreen2 = SatelliteData.createButtons(MainController2.pendingRecipient, 801, this.canvasWidth, this.getContentHeight(), false, null, null);
         break;
      case 828:
         // A two-choice screen from createButtons. The 828 handler maps -8001 to the result list
         // 813 and -8000 to the detail form 806.
         this.currentScreen2 = SatelliteData.createButtons(StringTable.strings[22], 0, this.canvasWidth, this.getContentHeight(), true, StringTable.strings[385], StringTable.strings[206]);
         break;
      case 829:
      case 830:
         // 829 and 830 list pageItems when there are entries, with cancel 808 and confirm 809.
         // Otherwise showScreen is called with -100, text 331 and 808, and buildScreen supplies
         // the panel.
         if(pageItems != null && pageItems.size() > 0) {
            this.checkboxes = new Vector();
            this.currentScreen2 = this.buildPageList(808, 809);
            break;
         }

         showScreen(-100, StringTable.strings[331], 808);
         this.currentScreen2 = this.buildScreen();
         break;
      case 833: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         list.add(new TextLabel(StringTable.strings[95], true));
         // A title box of up to 1000 characters, prefilled from locationProfile.title.
         this.inputField = new TextWidget(this.canvasWidth - 20, 3, 0);
         this.inputField.setText(SatelliteMidlet.session.locationProfile.title);
         this.inputField.setAttribute(17, 1000);
         list.add(this.inputField);
         list.addBlank(1, 5);
         list.add(new TextLabel((new StringBuffer()).append(" ").append(StringTable.strings[218]).toString()));
         list.addBlank(1, 2);
         list.add(new MarqueeItem(StringTable.strings[311], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 846));
         // Item 846 opens the member picker, which always starts at page 1.
         SatelliteMidlet.session.locationProfile.listPage = 1;
         // phone-book import entries stay hidden unless PIM access is available
         TextLabel pimLabel = new TextLabel((new StringBuffer()).append(" ").append(StringTable.strings[218]).toString());
         pimLabel.setAttribute(13, 1);
         Widget pimSpacer = new Widget(1, 2);
         pimSpacer.setAttribute(13, 1);
         MarqueeItem pimItem = (MarqueeItem)new MarqueeItem(StringTable.strings[7], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 834);
         pimItem.setAttribute(13, 1);
         Widget bottomSpacer = new Widget(1, 5);
         bottomSpacer.setAttribute(13, 1);
         if(SatelliteData.pimAvailable) {
            pimLabel.setAttribute(13, 0);
            pimSpacer.setAttribute(13, 0);
            pimItem.setAttribute(13, 0);
            bottomSpacer.setAttribute(13, 0);
         }

         list.add(pimLabel);
         list.add(pimSpacer);
         list.add(pimItem);
         list.add(bottomSpacer);
         // itemKind 1 and 3 show mediaState.image only when it exists. itemKind 2 shows the own photo
         // when memberId matches, and the partner's photo otherwise. Any other itemKind shows the
         // currentProfile photo. Missing photos fall back to sprite 23.
         if(SatelliteMidlet.session.locationProfile.itemKind != 1 && SatelliteMidlet.session.locationProfile.itemKind != 3) {
            if(SatelliteMidlet.session.locationProfile.itemKind == 2) {
               if(SatelliteMidlet.session.locationProfile.memberId.equals(SatelliteMidlet.session.member.memberId)) {
                  if(null != SatelliteMidlet.session.member.memberImage) {
                     list.add(new SpriteItem(SatelliteMidlet.session.member.memberImage));
                  } else {
                     list.add(SatelliteData.sprites[23]);
                  }
               } else if(null != SatelliteMidlet.session.partner.memberImage) {
                  list.add(new SpriteItem(SatelliteMidlet.session.partner.memberImage));
               } else {
                  list.add(SatelliteData.sprites[23]);
               }
            } else if(null != SatelliteMidlet.session.currentProfile.memberImage) {
               list.add(new SpriteItem(SatelliteMidlet.session.currentProfile.memberImage));
            } else {
               list.add(SatelliteData.sprites[23]);
            }
         } else if(null != SatelliteMidlet.session.mediaState.image) {
            list.add(new SpriteItem(SatelliteMidlet.session.mediaState.image));
         }

         // The caption is shown under the photo, or directly under the phone-book entries when
         // itemKind 1 or 3 has no image.
         list.add(new TextLabel(SatelliteMidlet.session.locationProfile.photoCaption, true));
         list.addBlank(1, 5);
         list.add(new MarqueeItem(StringTable.strings[201], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 822));
         this.currentScreen2 = list;
         break;
      }
      case 834:
      case 835:
      case 836:
         // Page changes (835 and 836) come back through 834, so isSearching keeps the targets that
         // the first build used.
         if(pageItems != null && pageItems.size() > 0) {
            this.checkboxes = new Vector();
            if(this.isSearching) {
               this.currentScreen2 = this.buildPageList(808, 809);
               break;
            }

            this.currentScreen2 = this.buildPageList(833, 822);
            break;
         }

         showScreen(-100, StringTable.strings[331], SatelliteMidlet.session.locationProfile.lastScreen);
         this.currentScreen2 = this.buildScreen();
         break;
      case 841:
         this.currentScreen2 = this.buildFormScreen(SatelliteData.sprites[20], StringTable.strings[62], (new StringBuffer()).append(StringTable.strings[348]).append(":").toString(),
               (new StringBuffer()).append(StringTable.strings[187]).append(":").toString(), 143, 202);
         break;
      case 842:
         // The header shows the current linkUrl. The choices come from optionNames, and the picker
         // returns to previousScreen.
         labels[0] = new TextLabel((new StringBuffer()).append(StringTable.strings[69]).append(":     ").append(SatelliteMidlet.session.locationProfile.linkUrl).toString());
         labels[0].setAttribute(11, 1);
         labels[1] = new TextLabel((new StringBuffer()).append(StringTable.strings[19]).append(":").toString(), SatelliteData.smallFont, true);
         this.currentScreen2 = SatelliteData.createList(this.canvasWidth, this.getContentHeight(), this.screenId, SatelliteMidlet.session.locationProfile.previousScreen, labels, optionNames, null, null);
         break;
      case 843:
         // Commenter rows of optionList are read with the keys commenter_id and commenter_name,
         // and the header shows the current altTitle.
         labels[0] = new TextLabel((new StringBuffer()).append(StringTable.strings[250]).append(":      ").append(SatelliteMidlet.session.locationProfile.altTitle).toString());
         labels[0].setAttribute(11, 1);
         labels[1] = new TextLabel(StringTable.strings[52], SatelliteData.smallFont, true);
         this.currentScreen2 = SatelliteData.createList(this.canvasWidth, this.getContentHeight(), this.screenId, SatelliteMidlet.session.locationProfile.previousScreen, labels, SatelliteMidlet.session.locationProfile.optionList, "commenter_id", "commenter_name");
         break;
      case 844:
         // Privacy rows are read with the keys privacy_id and privacy_name, and the header shows
         // the current region.
         labels[0] = new TextLabel((new StringBuffer()).append(StringTable.strings[376]).append(": ").append(SatelliteMidlet.session.locationProfile.region).toString());
         labels[0].setAttribute(11, 1);
         labels[1] = new TextLabel((new StringBuffer()).append(StringTable.strings[19]).append(":").toString(), SatelliteData.smallFont, true);
         this.currentScreen2 = SatelliteData.createList(this.canvasWidth, this.getContentHeight(), this.screenId, SatelliteMidlet.session.locationProfile.previousScreen, labels, SatelliteMidlet.session.locationProfile.optionList, "privacy_id", "privacy_name");
         break;
      case 845: {
         ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
         list.add(new TextLabel(MainController2.pendingRecipient, true));
         // 801 restarts the compose menu, 534 and 531 reset groupProfile paging before requesting
         // page 530, and 202 requests page 202.
         list.add(new MarqueeItem(StringTable.strings[59]).setAttribute(0, 801));
         list.add(new MarqueeItem(StringTable.strings[127]).setAttribute(0, 534));
         list.add(new MarqueeItem(StringTable.strings[189]).setAttribute(0, 531));
         list.addWithValue(1, 1, SatelliteData.defaultColor);
         list.add(new MarqueeItem(StringTable.strings[34]).setAttribute(0, 202));
         this.currentScreen2 = list;
         break;
      }
      case 847:
         // An empty results vector turns the screen into a message with text 332 that leads back
         // to lastScreen.
         if(SatelliteMidlet.session.locationProfile.results.size() != 0) {
            this.currentScreen2 = this.buildMemberList();
            break;
         }

         showScreen(-100, StringTable.strings[332], SatelliteMidlet.session.locationProfile.lastScreen);
         this.currentScreen2 = this.buildScreen();
         break;
      default:
         break;
      }

      return this.currentScreen2;
   }

   /**
    * Builds one page of pageItems. Each entry shows its name and a checkbox per non-empty number,
    * followed by previous and next items when other pages exist, then confirm and cancel. The page
    * count is rounded up: 12 entries at 5 per page give 12/5 + 1 = 3 pages.
    */
   private Panel buildPageList(int cancelTarget, int confirmTarget) {
      ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
      BoxLayout spacer = new BoxLayout(13);
      // spacer is a single BoxLayout that is added several times as a gap.
      spacer.addWithValue(ScrollList.contentWidth, 2, this.backgroundColor);
      list.add(spacer);
      list.add(new TextLabel((new StringBuffer()).append(StringTable.strings[238]).append(":").toString(), true));
      list.addWithValue(ScrollList.contentWidth, 1, 0);
      list.add(spacer);
      BoxLayout selectAllRow = new BoxLayout(50);
      // The select-all box sends -99999 and shows allSelected, so it stays consistent across page
      // rebuilds.
      CheckItem selectAll = new CheckItem(this.allSelected, true);
      selectAll.setAttribute(0, -99999);
      selectAllRow.add(selectAll);
      selectAllRow.add(new TextLabel(StringTable.strings[307], true));
      list.add(selectAllRow);
      list.addWithValue(ScrollList.contentWidth, 1, 0);
      list.add(spacer);
      list.add(new TextLabel((new StringBuffer()).append(StringTable.strings[227]).append(" ").append(this.currentPage).append(" ").append(StringTable.strings[214]).append(" ").append(pageItems.size() / this.itemsPerPage + (pageItems.size() % this.itemsPerPage == 0 ? 0 : 1)).toString()));
      list.addWithValue(ScrollList.contentWidth, 1, SatelliteData.defaultColor);
      list.add(spacer);

      // each entry is {name, first number, second number, selection state "0".."3"}
      for(int index = (this.currentPage - 1) * this.itemsPerPage; index < this.currentPage * this.itemsPerPage && index < pageItems.size(); ++index) {
         // For currentPage 2 and 5 per page the loop covers indices 5 to 9, stopping early at the
         // end of pageItems.
         String[] item = (String[])pageItems.elementAt(index);
         if(item != null && item[0] != null) {
            list.add(new TextLabel(item[0], true));
            if(item[1] != null && !"".equals(item[1])) {
               BoxLayout row = new BoxLayout(50);
               CheckItem checkbox;
               // The first number is shown ticked for states "1" and "3", and the second number
               // for states "2" and "3".
               if(!"1".equals(item[3]) && !"3".equals(item[3])) {
                  checkbox = new CheckItem(false, true);
               } else {
                  checkbox = new CheckItem(true, true);
               }

               // Ids are index+1 for the first number and -(index+1) for the second, so entry 0
               // gives 1 and -1. The offset of one keeps the two signs distinct for entry 0, and
               // the 829/830/834 handler decodes them back to the index.
               checkbox.setAttribute(0, index + 1);
               this.checkboxes.addElement(checkbox);
               row.add(checkbox);
               row.add(new TextLabel(item[1]));
               list.add(row);
            }

            if(item[2] != null && !"".equals(item[2])) {
               BoxLayout row = new BoxLayout(50);
               CheckItem checkbox;
               if(!"2".equals(item[3]) && !"3".equals(item[3])) {
                  checkbox = new CheckItem(false, true);
               } else {
                  checkbox = new CheckItem(true, true);
               }

               checkbox.setAttribute(0, -(index + 1));
               this.checkboxes.addElement(checkbox);
               row.add(checkbox);
               row.add(new TextLabel(item[2], true));
               list.add(row);
            }

            // The line after the last slot of the page gets value 0; the others get defaultColor.
            list.addWithValue(ScrollList.contentWidth, 1, index == this.currentPage * this.itemsPerPage - 1 ? 0 : SatelliteData.defaultColor);
         }
      }

      // Previous (835) appears only after page 1, and next (836) only while entries remain beyond
      // this page.
      if(this.currentPage > 1) {
         list.add(new MarqueeItem(StringTable.strings[257], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 835));
      }

      if(pageItems.size() > this.currentPage * this.itemsPerPage) {
         list.add(new MarqueeItem(StringTable.strings[204], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 836));
      }

      list.add(new MarqueeItem(StringTable.strings[202], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, confirmTarget));
      list.add(new MarqueeItem(StringTable.strings[43], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, cancelTarget));
      return list;
   }

   /**
    * Member picker. Ticks are kept in locationProfile.memberProfile, keyed by member_id, across pages.
    * A row is pre-checked when its member_id is already in memberProfile. Checkboxes are rebuilt in results
    * order, and commandAction for 847 depends on that order.
    */
   private Panel buildMemberList() {
      ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
      list.add(new TextLabel((new StringBuffer()).append(StringTable.strings[247]).append(":").toString(), true));
      // gray divider line
      list.addWithValue(this.canvasWidth, 1, 10066329);
      MarqueeItem everyoneItem = new MarqueeItem(StringTable.strings[317]);
      everyoneItem.setAttribute(0, 853);
      list.add(everyoneItem);
      list.addBlank(1, 3);
      list.addWithValue(this.canvasWidth, 1, 10066329);
      list.add(new TextLabel((new StringBuffer()).append(StringTable.strings[227]).append(" ").append(SatelliteMidlet.session.locationProfile.listPage).append(" ").append(StringTable.strings[214]).append(" ").append(SatelliteMidlet.session.locationProfile.listPages).toString()));
      MarqueeItem markAllItem = new MarqueeItem(StringTable.strings[308], this.canvasWidth, SatelliteData.smallFont);
      markAllItem.setAttribute(0, 850);
      list.add(markAllItem);
      list.addBlank(1, 3);
      // memberProfile is null after the 846 path clears it, so it is created empty here.
      // checkboxes is emptied and refilled on every build.
      if(SatelliteMidlet.session.locationProfile.memberProfile == null) {
         SatelliteMidlet.session.locationProfile.memberProfile = new Hashtable();
      }

      if(this.checkboxes == null) {
         this.checkboxes = new Vector();
      }

      this.checkboxes.removeAllElements();
      Enumeration members = SatelliteMidlet.session.locationProfile.results.elements();

      while(members.hasMoreElements()) {
         Hashtable member = (Hashtable)members.nextElement();
         BoxLayout row = new BoxLayout(50);
         row.addBlank(3, 0);
         if(SatelliteMidlet.session.locationProfile.memberProfile.get(member.get("member_id")) != null) {
            this.memberCheckbox = new CheckItem(true);
         } else {
            this.memberCheckbox = new CheckItem(false);
         }

         this.checkboxes.addElement(this.memberCheckbox);
         row.add(this.memberCheckbox);
         row.add(new TextLabel((String)member.get("member_name")));
         list.add(row);
      }

      list.addBlank(1, 3);
      list.addWithValue(this.canvasWidth, 1, 10066329);
      // Next (848) and previous (849) appear only when listPages exceeds 1 and the current page is
      // not already at that end.
      if(SatelliteMidlet.session.locationProfile.listPages > 1 && SatelliteMidlet.session.locationProfile.listPage < SatelliteMidlet.session.locationProfile.listPages) {
         MarqueeItem nextItem = new MarqueeItem(StringTable.strings[204], this.canvasWidth, SatelliteData.smallFont);
         nextItem.setAttribute(0, 848);
         list.add(nextItem);
      }

      if(SatelliteMidlet.session.locationProfile.listPages > 1 && SatelliteMidlet.session.locationProfile.listPage > 1) {
         MarqueeItem previousItem = new MarqueeItem(StringTable.strings[257], this.canvasWidth, SatelliteData.smallFont);
         previousItem.setAttribute(0, 849);
         list.add(previousItem);
      }

      MarqueeItem doneItem = new MarqueeItem(StringTable.strings[202], this.canvasWidth, SatelliteData.smallFont);
      doneItem.setAttribute(0, 822);
      list.add(doneItem);
      MarqueeItem backItem = new MarqueeItem(StringTable.strings[43], this.canvasWidth, SatelliteData.smallFont);
      // Back leads to lastScreen, which the 847 handler treats as a plain navigate.
      backItem.setAttribute(0, SatelliteMidlet.session.locationProfile.lastScreen);
      list.add(backItem);
      return list;
   }

   /**
    * Builds the shared title-and-description form for 802, 803, 804, 841 and 852. The photo row,
    * the picker rows and the location row are included or left out by screenId and lock state. The
    * submit item carries submitTarget as its action id, which is how the handlers recognize
    * submit.
    */
   private Panel buildFormScreen(SpriteItem icon, String submitLabel, String titleLabel, String detailLabel, int profileTarget, int submitTarget) {
      ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
      boolean locked = false;
      // The form is locked for sourceScreenId 272, 265 or 260 on screen 802 when mediaState.isLink is set,
      // and always on 852. A locked form has no photo row, shows the title as plain text, overlays
      // sprite 5 on the icon and uses label 357 for submit.
      if((272 == SatelliteMidlet.session.locationProfile.sourceScreenId || 265 == SatelliteMidlet.session.locationProfile.sourceScreenId || 260 == SatelliteMidlet.session.locationProfile.sourceScreenId) && 802 == this.screenId && SatelliteMidlet.session.mediaState.isLink || 852 == this.screenId) {
         locked = true;
      }

      if(!locked) {
         list.addBlank(1, 1);
         BoxLayout photoRow = new BoxLayout(50);
         photoRow.setAttribute(8, 0);
         photoRow.addBlank(1, 1);
         // The action items are narrowed by the icon width plus 2 so that they fit beside the
         // photo.
         int iconWidth = SatelliteData.sprites[25].getWidth();
         SpriteItem photo;
         if(null != MainController2.pageImage) {
            photo = (SpriteItem)new SpriteItem(MainController2.pageImage).setAttribute(6, 1);
            // A camera snapshot keeps its marker in attachedImageId. Otherwise the id of the
            // picked page image is recorded, or the old id stays when pageIds is null.
            if(!"C@MER@".equals(SatelliteMidlet.session.locationProfile.attachedImageId)) {
               SatelliteMidlet.session.locationProfile.attachedImageId = null != MainController2.pageIds ? MainController2.pageIds[MainController2.pageIndex] : SatelliteMidlet.session.locationProfile.attachedImageId;
            }
         } else {
            photo = SatelliteData.sprites[25];
         }

         photoRow.add(photo);
         photoRow.addBlank(2, 1);
         BoxLayout actions = new BoxLayout(13);
         actions.setAttribute(8, 0);
         actions.add(new MarqueeItem(StringTable.strings[9], this.canvasWidth - iconWidth - 2, SatelliteData.smallFont).setAttribute(0, 301));
         MarqueeItem removeItem = (MarqueeItem)new MarqueeItem(StringTable.strings[276], this.canvasWidth - iconWidth - 2, SatelliteData.smallFont).setAttribute(0, 294);
         if(null == MainController2.pageImage) {
            removeItem.setAttribute(13, 1);
         }

         actions.add(removeItem);
         MarqueeItem cameraItem = (MarqueeItem)new MarqueeItem(StringTable.strings[342], this.canvasWidth - iconWidth - 2, SatelliteData.smallFont).setAttribute(0, -6000).setAttribute(13, 1);
         if(GameCanvas.fullRedraw) {
            cameraItem.setAttribute(13, 0);
         }

         actions.add(cameraItem);
         photoRow.add(actions);
         list.add(photoRow);
         list.addBlank(1, 1);
      }

      BoxLayout titleColumn = new BoxLayout(13);
      BoxLayout titleRow = new BoxLayout(50);
      titleRow.addBlank(1, 1);
      if(locked) {
         // A locked form chooses its icon from linkToType: POST and EVENT swap in sprites 6 and 8,
         // and other types keep the icon passed in. Each of them gets sprite 5 overlaid.
         if(SatelliteMidlet.session.mediaState.linkToType.equals("POST")) {
            icon = SatelliteData.sprites[6];
         } else if(SatelliteMidlet.session.mediaState.linkToType.equals("EVENT")) {
            icon = SatelliteData.sprites[8];
         }

         icon = icon.withOverlay(SatelliteData.sprites[5]);
      }

      titleRow.add(icon);
      TextLabel title = new TextLabel(titleLabel);
      title.setAttribute(11, 1);
      titleRow.add(title);
      titleColumn.add(titleRow);
      list.add(titleColumn);
      // inputField is created even when the title is shown as a label. commandAction for 802 and
      // 803 reads inputField.getText() unconditionally.
      this.inputField = new TextWidget(this.canvasWidth - 20, 0);
      this.inputField.setText(SatelliteMidlet.session.locationProfile.title);
      this.inputField.setAttribute(17, 50);
      // The title is read-only on 803 when reached from 222, and on any locked form.
      if(222 == SatelliteMidlet.session.locationProfile.sourceScreenId && 803 == this.screenId || locked) {
         list.add(new TextLabel(SatelliteMidlet.session.locationProfile.title, true));
      } else {
         list.add(this.inputField);
      }

      list.addBlank(1, 3);
      BoxLayout detailRow = new BoxLayout(50);
      TextLabel detailTitle = new TextLabel(detailLabel);
      detailTitle.setAttribute(11, 1);
      detailRow.add(detailTitle);
      list.add(detailRow);
      this.detailField = new TextWidget(this.canvasWidth - 20, 4, 0);
      this.detailField.setText(SatelliteMidlet.session.locationProfile.description);
      // Description limits: 300 on 803 and on locked forms, 200 on 841 and 1000 otherwise.
      if(803 != this.screenId && !locked) {
         if(841 == this.screenId) {
            this.detailField.setAttribute(17, 200);
         } else {
            this.detailField.setAttribute(17, 1000);
         }
      } else {
         this.detailField.setAttribute(17, 300);
      }

      list.add(this.detailField);
      list.addBlank(1, 1);
      // Unset picker values show string 213 so that each picker row has text. 801 resets them to
      // null for a new draft.
      if(SatelliteMidlet.session.locationProfile.linkUrl == null) {
         SatelliteMidlet.session.locationProfile.linkUrl = StringTable.strings[213];
      }

      if(SatelliteMidlet.session.locationProfile.altTitle == null) {
         SatelliteMidlet.session.locationProfile.altTitle = StringTable.strings[213];
      }

      if(SatelliteMidlet.session.locationProfile.region == null) {
         SatelliteMidlet.session.locationProfile.region = StringTable.strings[213];
      }

      // 802 offers the region (844), commenter (843) and link (842) pickers. 803 and 804 offer
      // only the first two, and 841 and 852 offer none.
      if(802 == this.screenId) {
         list.add(new MarqueeItem((new StringBuffer()).append(StringTable.strings[258]).append(": ").append(SatelliteMidlet.session.locationProfile.region).toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 844));
         list.add(new MarqueeItem((new StringBuffer()).append(StringTable.strings[57]).append(": ").append(SatelliteMidlet.session.locationProfile.altTitle).toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 843));
         list.add(new MarqueeItem((new StringBuffer()).append(StringTable.strings[51]).append(": ").append(SatelliteMidlet.session.locationProfile.linkUrl).toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 842));
      } else if(803 == this.screenId || 804 == this.screenId) {
         list.add(new MarqueeItem((new StringBuffer()).append(StringTable.strings[258]).append(": ").append(SatelliteMidlet.session.locationProfile.region).toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 844));
         list.add(new MarqueeItem((new StringBuffer()).append(StringTable.strings[57]).append(": ").append(SatelliteMidlet.session.locationProfile.altTitle).toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 843));
      }

      // Recorded so that the 842, 843 and 844 pickers can navigate back to this form.
      SatelliteMidlet.session.locationProfile.previousScreen = this.screenId;
      BoxLayout profileRow = new BoxLayout(50);
      // 841 has no location row, so its only non-photo action is submit.
      if(this.screenId != 841) {
         profileRow.add(new MarqueeItem(SatelliteMidlet.session.locationProfile.location.toString(), this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 143));
         list.add(profileRow);
      }

      // Locked forms use label 357 whatever submitLabel was passed.
      list.add(new MarqueeItem(locked ? StringTable.strings[357] : submitLabel, this.canvasWidth, SatelliteData.smallFont).setAttribute(0, submitTarget));
      return list;
   }

   /**
    * Lists one page of search results, where each item's action id is its index in results. It
    * adds next (-9000) and previous (-9001) page items that are hidden at the ends, a continue
    * item and a new-search item.
    */
   private Panel buildContactMenu() {
      ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
      // The page header appears only when there are several pages.
      if(1 < SatelliteMidlet.session.locationProfile.listPages) {
         String pageText = (new StringBuffer()).append(StringTable.strings[227]).append(" ").append(SatelliteMidlet.session.locationProfile.listPage).append(" / ").append(SatelliteMidlet.session.locationProfile.listPages).toString();
         list.add(new TextLabel(pageText, true));
         list.addWithValue(this.canvasWidth, 1, SatelliteData.defaultColor);
      }

      int size = SatelliteMidlet.session.locationProfile.results.size();

      for(int index = 0; index < size; ++index) {
         Hashtable entry = (Hashtable)SatelliteMidlet.session.locationProfile.results.elementAt(index);
         String name = (String)entry.get("name");
         // Any result with exact_match "1" sets needsRefresh. That sends the continue item to the
         // choice screen 828 instead of straight to 806.
         if("1".equals(entry.get("exact_match"))) {
            MainController2.needsRefresh = true;
         }

         // The action is the position in results, which the 813 handler stores as selectedIndex.
         list.add(new MarqueeItem(name, this.canvasWidth, SatelliteData.smallFont).setAttribute(0, index));
      }

      list.addWithValue(this.canvasWidth, 1, SatelliteData.defaultColor);
      // Attribute 13 set to 1 hides an item. Next stays hidden until listPages exceeds listPage,
      // and previous until listPage exceeds 1.
      MarqueeItem nextItem = (MarqueeItem)new MarqueeItem(StringTable.strings[203], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, -9000);
      nextItem.setAttribute(13, 1);
      if(SatelliteMidlet.session.locationProfile.listPages > SatelliteMidlet.session.locationProfile.listPage) {
         nextItem.setAttribute(13, 0);
      }

      list.add(nextItem);
      MarqueeItem previousItem = (MarqueeItem)new MarqueeItem(StringTable.strings[256], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, -9001);
      previousItem.setAttribute(13, 1);
      if(1 < SatelliteMidlet.session.locationProfile.listPage) {
         previousItem.setAttribute(13, 0);
      }

      list.add(previousItem);
      list.add(new MarqueeItem(StringTable.strings[67], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, MainController2.needsRefresh ? 828 : 806));
      // 805 returns to the name entry for a new search.
      list.add(new MarqueeItem(StringTable.strings[297], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 805));
      return list;
   }

   /**
    * Builds the single-box editor for 808 and 809. The box is prefilled with text and limited to
    * maxLength, and the bottom item leads to nextTarget. The phone-book item (829) is shown only
    * on 808 with PIM access.
    */
   private Panel buildInputScreen(String title, String text, int maxLength, int nextTarget) {
      ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
      list.add(new TextLabel(title, SatelliteData.smallFont, true));
      this.inputField = new TextWidget(this.canvasWidth - 20, 4, 0);
      this.inputField.setAttribute(17, maxLength);
      this.inputField.setText(text);
      list.add(this.inputField);
      Widget spacer = new Widget(1, 5);
      spacer.setAttribute(13, 1);
      TextLabel pimLabel = new TextLabel((new StringBuffer()).append(" ").append(StringTable.strings[218]).toString());
      pimLabel.setAttribute(13, 1);
      MarqueeItem pimItem = (MarqueeItem)new MarqueeItem(StringTable.strings[312], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 829);
      pimItem.setAttribute(13, 1);
      if(this.screenId == 808 && SatelliteData.pimAvailable) {
         pimLabel.setAttribute(13, 0);
         spacer.setAttribute(13, 0);
         pimItem.setAttribute(13, 0);
      }

      list.add(spacer);
      list.add(pimLabel);
      list.add(spacer);
      list.add(pimItem);
      list.addBlank(1, 5);
      list.addWithValue(this.canvasWidth, 1, SatelliteData.defaultColor);
      // The bottom item uses label 201 on 808 and 315 on 809. Any other screen gets no bottom
      // item.
      if(808 == this.screenId) {
         list.add(new MarqueeItem(StringTable.strings[201], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, nextTarget));
      } else if(809 == this.screenId) {
         list.add(new MarqueeItem(StringTable.strings[315], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, nextTarget));
      }

      return list;
   }

   /**
    * Copies the calendar into dateFields and dateTimeParts, allocating both the first time it
    * runs. The java.util.Calendar fields 2, 5, 1, 10, 12 and 9 are MONTH, DAY_OF_MONTH, YEAR,
    * HOUR, MINUTE and AM_PM. MONTH is zero-based, hence the +1, and HOUR runs from 0 to 11.
    */
   private void updateDateTimeFields() {
      if(null == this.dateTimeParts) {
         this.dateTimeParts = new TextLabel[6];

         for(int index = 0; index < 6; ++index) {
            this.dateTimeParts[index] = new TextLabel("");
         }

         SatelliteMidlet.session.locationProfile.dateFields = new int[6];
      }

      SatelliteMidlet.session.locationProfile.dateFields[0] = this.calendar.get(2) + 1;
      SatelliteMidlet.session.locationProfile.dateFields[1] = this.calendar.get(5);
      SatelliteMidlet.session.locationProfile.dateFields[2] = this.calendar.get(1);
      SatelliteMidlet.session.locationProfile.dateFields[3] = this.calendar.get(10);
      SatelliteMidlet.session.locationProfile.dateFields[4] = this.calendar.get(12);
      SatelliteMidlet.session.locationProfile.dateFields[5] = this.calendar.get(9);
      // At 9:05 PM on 15 March 2024 the fields are {3, 15, 2024, 9, 5, 1}. The parts become "03 /
      // ", "15 / ", "2024  ", "09 : ", "05 : " and label 248, and an HOUR of 0 is shown as 12.
      this.dateTimeParts[0].setText((new StringBuffer()).append(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[0]))).append(" / ").toString());
      this.dateTimeParts[1].setText((new StringBuffer()).append(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[1]))).append(" / ").toString());
      this.dateTimeParts[2].setText((new StringBuffer()).append(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[2])).append("  ").toString());
      this.dateTimeParts[3].setText((new StringBuffer()).append(padTwoDigits(Integer.toString(0 == SatelliteMidlet.session.locationProfile.dateFields[3] ? 12 : SatelliteMidlet.session.locationProfile.dateFields[3]))).append(" : ").toString());
      this.dateTimeParts[4].setText((new StringBuffer()).append(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[4]))).append(" : ").toString());
      this.dateTimeParts[5].setText(0 == SatelliteMidlet.session.locationProfile.dateFields[5] ? StringTable.strings[20] : StringTable.strings[248]);
   }

   /**
    * Left-pads values below 10 with a zero: "7" gives "07", while "12" stays "12". An empty string
    * yields "-1" instead of a padded number.
    */
   private static String padTwoDigits(String value) {
      if(value.equals("")) {
         return "-1";
      } else {
         return 10 > SatelliteData.parseIntSafe(value) ? (new StringBuffer()).append("0").append(value).toString() : value;
      }
   }

   /**
    * Copies the widget text into locationProfile so a rebuilt screen can refill it. On 805 the input
    * holds placeName. On 806 the input, detail and extra widgets hold placeCategory, placeDescription
    * and placeName. Every other screen uses title and description.
    */
   private void saveFormValues() {
      // Called before the camera, the photo picker (301), photo removal (294) and the profile
      // screen (143), since each of them rebuilds this screen later from locationProfile.
      if(null != this.inputField) {
         switch(this.screenId) {
         case 805:
            SatelliteMidlet.session.locationProfile.placeName = this.inputField.getText();
            break;
         case 806:
            SatelliteMidlet.session.locationProfile.placeCategory = this.inputField.getText();
            break;
         default:
            SatelliteMidlet.session.locationProfile.title = this.inputField.getText();
            break;
         }
      }

      if(null != this.detailField) {
         switch(this.screenId) {
         case 806:
            SatelliteMidlet.session.locationProfile.placeDescription = this.detailField.getText();
            break;
         default:
            SatelliteMidlet.session.locationProfile.description = this.detailField.getText();
            break;
         }
      }

      // extraField also exists on 816 (the year), so the screen test keeps it from overwriting
      // placeName there.
      if(null != this.extraField && 806 == this.screenId) {
         SatelliteMidlet.session.locationProfile.placeName = this.extraField.getText();
      }

   }

   /**
    * Handles raw keys. While loading, only key -7 gets through, soft keys become commands for the
    * session and camera keys go to handleCameraKey. The remaining keys reach GameCanvas.keyPressed
    * under the rules below, and any Exception or Error is caught and dropped.
    */
   public final void keyPressed(int keyCode) {
      try {
         if(LoadingScreen.loading) {
            if(keyCode != -7) {
               return;
            }

            this.keyConsumed = false;
         }

         boolean passToSuper = true;
         Command command = GameCanvas.getCommand(keyCode);
         // Back is ignored on the date and time screens 816 and 840, so they can be left only
         // through their own items, whose handlers validate the input.
         if(command == SatelliteMidlet.backCommand && (this.screenId == 816 || this.screenId == 840)) {
            return;
         }

         if(command != null) {
            SatelliteMidlet.session.commandAction(command, this);
         }

         if(GameCanvas.fullRedraw && this.handleCameraKey(keyCode)) {
            return;
         }

         // Negative codes that are not allowed characters are mapped to game actions. In MIDP
         // Canvas, 1, 6 and 8 are UP, DOWN and FIRE.
         if(keyCode < 0 && !SatelliteData.isAllowedChar(keyCode)) {
            int gameAction = this.getGameAction(keyCode);
            switch(gameAction) {
            case 1:
            case 6:
               // On UP or DOWN, a negative ticks counter restarts at 0 with keyHeld set, and
               // frameCount keeps the key code.
               if(0 > GameCanvas.ticks) {
                  GameCanvas.ticks = 0;
                  GameCanvas.keyHeld = true;
               }

               GameCanvas.frameCount = keyCode;
               break;
            default:
               break;
            }

            switch(gameAction) {
            case 1:
               // When isActive() is false, the result of pollCapture (UP) or waitForCapture (DOWN)
               // decides whether GameCanvas still sees the key; on 816 and 840 it always does.
               if(!this.isActive()) {
                  passToSuper = this.pollCapture();
                  if(this.screenId != 816 && this.screenId != 840) {
                     break;
                  }

                  passToSuper = true;
               }
               break;
            case 6:
               if(!this.isActive()) {
                  passToSuper = this.waitForCapture();
                  if(this.screenId != 816 && this.screenId != 840) {
                     break;
                  }

                  passToSuper = true;
               }
               break;
            case 8:
               // FIRE while isActive() is true goes to GameCanvas, then hideOverlay runs and the
               // method returns.
               if(this.isActive()) {
                  super.keyPressed(keyCode);
                  this.hideOverlay();
                  return;
               }
               break;
            default:
               break;
            }
         }

         // Allowed characters reach GameCanvas only when the focused child of currentScreen2 is a
         // TextWidget and isActive() is false, so typing is ignored elsewhere.
         if(SatelliteData.isAllowedChar(keyCode) && null != this.currentScreen2 && !this.isActive()) {
            Vector children = this.currentScreen2.getChildren();
            if(null != children && children.elementAt(this.currentScreen2.focusIndex) instanceof TextWidget) {
               super.keyPressed(keyCode);
            }
         }

         // Every other key reaches GameCanvas unless the UP/DOWN branch cleared passToSuper.
         if(passToSuper && !SatelliteData.isAllowedChar(keyCode)) {
            super.keyPressed(keyCode);
         }

         this.repaint();
      } catch (Exception e) {
      } catch (Error e) {
      }

   }

   /**
    * handleAction gets the first chance at an action. Then the shared ids are handled (paging,
    * camera, photo, profile), then each screen's own ids. A case that breaks falls through to the
    * navigate() at the end.
    */
   public final void commandAction(Command command, Displayable displayable) {
      // The command's tag is the chosen widget, and its index is the action id compared against
      // the cases below.
      Widget widget = (Widget)TaggedCommand.tagOf(command);
      int action = widget.getIndex();
      if(this.handleAction(widget, action)) {
         return;
      }

      if(-9000 == action) {
         // Postfix increment. Moving from page 2 stores 2 in savedPage and 3 in listPage.
         SatelliteMidlet.session.locationProfile.savedPage = SatelliteMidlet.session.locationProfile.listPage++;
         // Both page moves request the current screen again, so its list is rebuilt for the new
         // listPage.
         SatelliteMidlet.session.requestPage(this.screenId, true, this, this.screenId, Integer.MAX_VALUE);
         return;
      }

      if(-9001 == action) {
         // Moving back from page 3 stores 3 in savedPage and 2 in listPage.
         SatelliteMidlet.session.locationProfile.savedPage = SatelliteMidlet.session.locationProfile.listPage--;
         SatelliteMidlet.session.requestPage(this.screenId, true, this, this.screenId, Integer.MAX_VALUE);
         return;
      }

      // -300 opens SatelliteData.baseUrl with platformRequest and then calls shutdown. An
      // exception from the request ends the handler without a shutdown.
      if(action == -300) {
         try {
            MainController2.midlet.platformRequest(SatelliteData.baseUrl);
            if(SatelliteData.dirty) {
               MainController2.shutdown();
            }

            MainController2.shutdown();
            return;
         } catch (Exception e) {
            return;
         }
      }

      // Typed text is saved first because the screen is rebuilt from locationProfile when the camera closes.
      if(-6000 == action) {
         this.saveFormValues();
         // The chosen item is kept as pendingScreen before the camera starts.
         this.pendingScreen = (Navigator)widget;
         this.startCamera();
         return;
      }

      // -6002 and -6003 only start or stop the camera and leave form state alone.
      if(-6002 == action) {
         this.startCamera();
         return;
      }

      if(-6003 == action) {
         this.stopCamera();
         return;
      }

      if(-6001 == action) {
         // The snapshot is scaled to the size of sprite 24. On 806 the image is tracked through
         // pageIds at index 0; elsewhere it goes through attachedImageId. The screen is then rebuilt
         // to show it.
         MainController2.pageImage = SatelliteData.scaleImage(GameCanvas.snapshot, SatelliteData.sprites[24].getWidth(), SatelliteData.sprites[24].getHeight2());
         if(806 == this.screenId) {
            MainController2.pageIds = new String[]{"C@MER@"};
            MainController2.pageIndex = 0;
         } else {
            SatelliteMidlet.session.locationProfile.attachedImageId = "C@MER@";
         }

         this.stopCamera();
         SatelliteMidlet.session.navigate(this, this.screenId, Integer.MAX_VALUE);
         return;
      }

      if(301 == action) {
         // Opens the photo picker as page 291 from page number 1 for the member's name.
         // pendingTarget records the current screen, and typed text is saved first because the
         // form is rebuilt afterwards.
         MainController2.lastPage = 291;
         MainController2.pageNum = 1;
         MainController2.currentId = SatelliteMidlet.session.member.name;
         MainController2.pendingTarget = this.screenId;
         this.saveFormValues();
         SatelliteMidlet.session.requestPage(action, true, this, action, Integer.MAX_VALUE);
         return;
      }

      // On 806 the photo is tracked by pageIds; on the other forms it is tracked by attachedImageId.
      // Only the matching one is cleared.
      if(294 == action) {
         switch(this.screenId) {
         case 802:
         case 803:
         case 804:
         case 841:
            this.saveFormValues();
            MainController2.pageImage = null;
            SatelliteMidlet.session.locationProfile.attachedImageId = null;
            break;
         case 806:
            this.saveFormValues();
            MainController2.pageImage = null;
            MainController2.pageIds = null;
            break;
         default:
            SatelliteMidlet.session.locationProfile.attachedImageId = null;
            MainController2.pageImage = null;
            break;
         }

         SatelliteMidlet.session.navigate(this, this.screenId, Integer.MAX_VALUE);
         return;
      }

      // nextScreenId lets screen 820 load the chosen location only when the profile screen
      // returns through this path.
      if(143 == action) {
         this.saveFormValues();
         SatelliteMidlet.session.locationProfile.nextScreenId = this.screenId;
         SatelliteMidlet.session.navigate(this, 143, Integer.MAX_VALUE);
         return;
      }

      switch(this.screenId) {
      case -300:
      case -101:
      case -100:
         // Message screens go straight to the id the chosen item carries.
         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 801:
      case 851:
         // The own photo is preloaded only when flags[5] is set. Action 805 routes it through
         // pageIds and pageIndex, which screen 806 reads. Every other action sets attachedImageId,
         // which the forms read.
         if(SatelliteMidlet.session.member.memberImage != null) {
            if(action != 805 && SatelliteData.flags[5]) {
               MainController2.pageImage = SatelliteData.scaleImage(SatelliteMidlet.session.member.memberImage, SatelliteData.sprites[24].getWidth(), SatelliteData.sprites[24].getHeight2());
               SatelliteMidlet.session.locationProfile.attachedImageId = SatelliteMidlet.session.member.imageId;
               MainController2.pageIds = null;
            } else if(action != 808 && SatelliteData.flags[5]) {
               MainController2.pageImage = SatelliteData.scaleImage(SatelliteMidlet.session.member.memberImage, SatelliteData.sprites[24].getWidth(), SatelliteData.sprites[24].getHeight2());
               MainController2.pageIds = new String[1];
               MainController2.pageIds[0] = SatelliteMidlet.session.member.imageId;
               MainController2.pageIndex = 0;
            }
         }

         // Every action from this menu sets locationProfile.location from ProfileFields.copy of
         // the member's location, which the forms show in their location row.
         SatelliteMidlet.session.locationProfile.location = ProfileFields.copy(SatelliteMidlet.session.member.location);
         break;
      case 802:
         SatelliteMidlet.session.locationProfile.previousScreen = this.screenId;
         // Text is trimmed here, unlike in saveFormValues, which stores it as typed.
         SatelliteMidlet.session.locationProfile.title = this.inputField.getText().trim();
         SatelliteMidlet.session.locationProfile.description = this.detailField.getText().trim();
         if(844 != action && 843 != action) {
            // The submit item carries locationProfile.sourceScreenId (see createContent). 843 and 844
            // open the pickers, and any other action records returnScreenId and falls through to navigate().
            if(SatelliteMidlet.session.locationProfile.sourceScreenId == action) {
               SatelliteMidlet.session.requestPage(this.screenId, true, this, action, Integer.MAX_VALUE);
               return;
            }

            // Other actions, such as the link picker 842, record 802 as returnScreenId and fall
            // through to navigate.
            SatelliteMidlet.session.locationProfile.returnScreenId = this.screenId;
            break;
         }

         SatelliteMidlet.session.requestPage(action, true, this, action, Integer.MAX_VALUE);
         return;
      case 803:
         SatelliteMidlet.session.locationProfile.title = this.inputField.getText().trim();
         SatelliteMidlet.session.locationProfile.description = this.detailField.getText().trim();
         SatelliteMidlet.session.locationProfile.previousScreen = this.screenId;
         if(844 != action && 842 != action && 843 != action) {
            // 222 is the submit target that createContent gives 803.
            if(222 == action) {
               SatelliteMidlet.session.requestPage(this.screenId, true, this, 222, Integer.MAX_VALUE);
               return;
            }

            SatelliteMidlet.session.locationProfile.returnScreenId = this.screenId;
            break;
         }

         SatelliteMidlet.session.requestPage(action, true, this, action, Integer.MAX_VALUE);
         return;
      case 804:
         SatelliteMidlet.session.locationProfile.previousScreen = this.screenId;
         SatelliteMidlet.session.locationProfile.title = this.inputField.getText().trim();
         SatelliteMidlet.session.locationProfile.description = this.detailField.getText().trim();
         if(844 != action && 842 != action && 843 != action) {
            // convert the 12-hour clock to 24-hour for the "yyyymmddThhmm" timestamp
            int hour = 0 == SatelliteMidlet.session.locationProfile.dateFields[3] ? 12 : SatelliteMidlet.session.locationProfile.dateFields[3];
            // For example, 9 PM gives 21, 12 AM gives 0, 12 PM stays 12 and 7 AM stays 7.
            if(0 == SatelliteMidlet.session.locationProfile.dateFields[5] && 12 == hour) {
               hour = 0;
            } else if(1 == SatelliteMidlet.session.locationProfile.dateFields[5] && 12 != hour) {
               hour += 12;
            }

            // With dateFields {3, 15, 2024, 9, 5, 1} the stored text is "20240315T2105".
            SatelliteMidlet.session.locationProfile.editItemId = (new StringBuffer()).append(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[2])).append(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[0]))).append(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[1]))).append("T").append(padTwoDigits(Integer.toString(hour))).append(padTwoDigits(Integer.toString(SatelliteMidlet.session.locationProfile.dateFields[4]))).toString();
            // Submit is recognized by sourceScreenId, as on 802. Other actions set returnScreenId
            // and navigate directly instead of falling through.
            if(SatelliteMidlet.session.locationProfile.sourceScreenId == action) {
               SatelliteMidlet.session.requestPage(804, true, this, action, Integer.MAX_VALUE);
               return;
            }

            SatelliteMidlet.session.locationProfile.returnScreenId = this.screenId;
            SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
            return;
         }

         SatelliteMidlet.session.requestPage(action, true, this, action, Integer.MAX_VALUE);
         return;
      case 805:
         // Only the search item copies the typed name. Every action then requests page 813 from
         // listPage 1, with the action as target.
         if(813 == action) {
            SatelliteMidlet.session.locationProfile.placeName = this.inputField.getText().trim();
         }

         SatelliteMidlet.session.locationProfile.listPage = 1;
         SatelliteMidlet.session.locationProfile.returnScreenId = this.screenId;
         SatelliteMidlet.session.requestPage(813, true, this, action, Integer.MAX_VALUE);
         return;
      case 806:
         if(807 == action) {
            // On sourceScreenId 231 the name is a label and extraField is not built for this screen.
            if(231 != SatelliteMidlet.session.locationProfile.sourceScreenId) {
               SatelliteMidlet.session.locationProfile.placeName = this.extraField.getText();
            }

            SatelliteMidlet.session.locationProfile.placeCategory = this.inputField.getText().trim();
            SatelliteMidlet.session.locationProfile.placeDescription = this.detailField.getText().trim();
            SatelliteMidlet.session.requestPage(806, true, this, action, Integer.MAX_VALUE);
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 807:
         // 802 starts a new form: it clears title and description, sets sourceScreenId 269 and falls
         // through to navigate().
         if(action == 802) {
            SatelliteMidlet.session.locationProfile.title = "";
            SatelliteMidlet.session.locationProfile.description = "";
            SatelliteMidlet.session.locationProfile.sourceScreenId = 269;
            break;
         }

         SatelliteMidlet.session.requestPage(231, true, this, 231, Integer.MAX_VALUE);
         return;
      case 808:
         // The title is stored as typed, and altTitle is cleared so that the list later joined by
         // the page-list confirm starts empty.
         SatelliteMidlet.session.locationProfile.title = this.inputField.getText();
         SatelliteMidlet.session.locationProfile.altTitle = "";
         // 829 resets paging and selection before the phone-book search runs on a RequestThread.
         if(action == 829) {
            this.isSearching = true;
            this.currentPage = 1;
            this.checkboxes = null;
            this.allSelected = false;
            new RequestThread(this, this, action).start();
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 809:
         SatelliteMidlet.session.locationProfile.description = this.inputField.getText();
         SatelliteMidlet.session.requestPage(809, true, this, action, Integer.MAX_VALUE);
         return;
      case 813:
         // An action below results.size() is a result index (see buildContactMenu). Larger
         // actions, such as 806, 828 and 805, are screen ids.
         if(SatelliteMidlet.session.locationProfile.results.size() > action) {
            SatelliteMidlet.session.locationProfile.selectedIndex = action;
            SatelliteMidlet.session.requestPage(814, true, this, 814, Integer.MAX_VALUE);
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 814:
         // 232 requests page 819 on its way to 232.
         if(232 == action) {
            SatelliteMidlet.session.requestPage(819, true, this, action, Integer.MAX_VALUE);
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 815:
         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 816:
         // 804 and 815 leave without validation. Any other action, 840 or 260, checks month 1 to
         // 12, year 2005 to 9999 and the day against the month.
         if(804 != action && 815 != action) {
            SatelliteMidlet.session.locationProfile.dateFields[0] = SatelliteData.parseIntSafe(padTwoDigits(this.inputField.getText()));
            SatelliteMidlet.session.locationProfile.dateFields[1] = SatelliteData.parseIntSafe(padTwoDigits(this.detailField.getText()));
            SatelliteMidlet.session.locationProfile.dateFields[2] = SatelliteData.parseIntSafe(padTwoDigits(this.extraField.getText()));
            this.extraField = null;
            this.detailField = null;
            this.inputField = null;
            String error;
            if(SatelliteMidlet.session.locationProfile.dateFields[0] >= 1 && SatelliteMidlet.session.locationProfile.dateFields[0] <= 12) {
               if(SatelliteMidlet.session.locationProfile.dateFields[2] >= 2005 && SatelliteMidlet.session.locationProfile.dateFields[2] <= 9999) {
                  // Gregorian leap-year rule from 1582 on, Julian before
                  boolean leapYear = SatelliteMidlet.session.locationProfile.dateFields[2] >= 1582
                        ? SatelliteMidlet.session.locationProfile.dateFields[2] % 4 == 0 && (SatelliteMidlet.session.locationProfile.dateFields[2] % 100 != 0 || SatelliteMidlet.session.locationProfile.dateFields[2] % 400 == 0)
                        : SatelliteMidlet.session.locationProfile.dateFields[2] % 4 == 0;
                  // February 2024 is a leap year, so the limit is 29. February 2023 gives 28, so
                  // day 29 produces error 165. 2100 is divisible by 100 but not by 400, so it is
                  // not a leap year.
                  error = SatelliteMidlet.session.locationProfile.dateFields[1] >= 1 && SatelliteMidlet.session.locationProfile.dateFields[1] <= (leapYear && 2 == SatelliteMidlet.session.locationProfile.dateFields[0] ? 29 : this.daysPerMonth[SatelliteMidlet.session.locationProfile.dateFields[0] - 1]) ? null : StringTable.strings[165];
               } else {
                  error = StringTable.strings[169];
               }
            } else {
               error = StringTable.strings[168];
            }

            if(error != null) {
               // On an error, message screen -100 is shown over this screen instead of moving on.
               SatelliteMidlet.session.showMessage(-100, this, error);
               return;
            }

            SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 820:
         // nextScreenId was set when the profile item was chosen.
         if(SatelliteMidlet.session.locationProfile.nextScreenId == action) {
            MainController2.loadLocation((Hashtable)SatelliteMidlet.session.locationProfile.results.elementAt(SatelliteMidlet.session.locationProfile.selectedIndex), SatelliteMidlet.session.locationProfile.location);
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 822:
         // The description is stored as typed. 823 requests page 822 with target 823, and other
         // actions navigate.
         SatelliteMidlet.session.locationProfile.description = this.detailField.getText();
         if(action == 823) {
            SatelliteMidlet.session.requestPage(this.screenId, true, this, 823, Integer.MAX_VALUE);
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      case 823:
      case 824:
         // 823 and 824 fall through to the navigate(action) at the end.
         break;
      case 828:
         // -8001 returns to the result list and -8000 continues to the detail form; any other
         // action does nothing.
         switch(action) {
         case -8001:
            SatelliteMidlet.session.navigate(this, 813, Integer.MAX_VALUE);
            break;
         case -8000:
            SatelliteMidlet.session.navigate(this, 806, Integer.MAX_VALUE);
            return;
         default:
            break;
         }

         return;
      case 829:
      case 830:
      case 834: {
         // -99999 toggles every number on or off
         if(-99999 == action) {
            // Entries with both numbers become "3" or "0", and entries with one number become "1",
            // "2" or "0". Entries with neither keep their state. The visible checkboxes are then
            // set to match without a rebuild.
            this.allSelected = !this.allSelected;

            for(int index = 0; index < pageItems.size(); ++index) {
               String[] item = (String[])pageItems.elementAt(index);
               if(item[1] != null && item[2] != null && !"".equals(item[1]) && !"".equals(item[2])) {
                  ((String[])pageItems.elementAt(index))[3] = this.allSelected ? "3" : "0";
               } else if(item[1] != null && !"".equals(item[1])) {
                  ((String[])pageItems.elementAt(index))[3] = this.allSelected ? "1" : "0";
               } else if(item[2] != null && !"".equals(item[2])) {
                  ((String[])pageItems.elementAt(index))[3] = this.allSelected ? "2" : "0";
               }
            }

            for(int index = 0; index < this.checkboxes.size(); ++index) {
               ((CheckItem)this.checkboxes.elementAt(index)).checked = this.allSelected;
            }

            this.repaint();
            return;
         }

         // positive ids toggle an entry's first number, negative ids its second
         if(action <= pageItems.size() && action >= -pageItems.size()) {
            int index = action > 0 ? action - 1 : action * -1 - 1;
            String[] item = (String[])pageItems.elementAt(index);
            String selection = item[3];
            // The state works as a two-bit set: "1" is the first number, "2" the second, "3" both
            // and "0" none. A positive id flips the first bit, so "2" becomes "3", and a negative
            // id flips the second, so "3" becomes "1". An unrecognized state counts as "0".
            if(action > 0) {
               if("1".equals(selection)) {
                  item[3] = "0";
               } else if("2".equals(selection)) {
                  item[3] = "3";
               } else if(!"3".equals(selection)) {
                  item[3] = "1";
               } else {
                  item[3] = "2";
               }
            } else if("2".equals(selection)) {
               item[3] = "0";
            } else if("1".equals(selection)) {
               item[3] = "3";
            } else if("3".equals(selection)) {
               item[3] = "1";
            } else {
               item[3] = "2";
            }

            pageItems.setElementAt(item, index);
            return;
         }

         // Any action other than confirm (809 or 822) is paging or navigation. 835 and 836 change
         // currentPage and rebuild through 834.
         if(809 != action && 822 != action) {
            if(835 == action) {
               --this.currentPage;
               SatelliteMidlet.session.navigate(this, 834, Integer.MAX_VALUE);
               return;
            }

            if(836 == action) {
               ++this.currentPage;
               SatelliteMidlet.session.navigate(this, 834, Integer.MAX_VALUE);
               return;
            }

            SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
            return;
         }

         // Confirm rebuilds altTitle from the selection states of every entry on every page, not
         // only the visible one.
         SatelliteMidlet.session.locationProfile.altTitle = "";
         int size = pageItems.size();

         // The comma goes before every selected entry except the first one added. For example, entry 0
         // selected as "1" with number A and entry 2 selected as "3" with numbers B and C give
         // "A,B,C".
         for(int index = 0; index < size; ++index) {
            String[] item = (String[])pageItems.elementAt(index);
            if(SatelliteMidlet.session.locationProfile.altTitle.length() > 0 && !"0".equals(item[3])) {
               RequestState state = SatelliteMidlet.session.locationProfile;
               state.altTitle = (new StringBuffer()).append(state.altTitle).append(",").toString();
            }

            if("1".equals(item[3])) {
               RequestState state = SatelliteMidlet.session.locationProfile;
               state.altTitle = (new StringBuffer()).append(state.altTitle).append(item[1]).toString();
            } else if("2".equals(item[3])) {
               RequestState state = SatelliteMidlet.session.locationProfile;
               state.altTitle = (new StringBuffer()).append(state.altTitle).append(item[2]).toString();
            } else if("3".equals(item[3])) {
               RequestState state = SatelliteMidlet.session.locationProfile;
               state.altTitle = (new StringBuffer()).append(state.altTitle).append(item[1]).append(",").append(item[2]).toString();
            }
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      }
      case 833:
         // 833 records itself as lastScreen so that the page list and the member picker can return
         // to it.
         SatelliteMidlet.session.locationProfile.lastScreen = this.screenId;
         SatelliteMidlet.session.locationProfile.altTitle = "";
         if(834 == action) {
            this.isSearching = false;
            this.currentPage = 1;
            this.checkboxes = null;
            this.allSelected = false;
            new RequestThread(this, this, action).start();
            return;
         }

         // memberProfile is cleared so that the member picker starts with nothing ticked.
         if(846 == action) {
            SatelliteMidlet.session.locationProfile.lastScreen = this.screenId;
            SatelliteMidlet.session.locationProfile.selectedIndex = -1;
            SatelliteMidlet.session.locationProfile.memberProfile = null;
            SatelliteMidlet.session.requestPage(action, true, this, 847, Integer.MAX_VALUE);
            return;
         }

         // Any other action saves the title as typed and moves on to the description screen 822.
         SatelliteMidlet.session.locationProfile.title = this.inputField.getText();
         SatelliteMidlet.session.navigate(this, 822, Integer.MAX_VALUE);
         return;
      case 840: {
         if(816 == action) {
            SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
            return;
         }

         // Checks an hour of 1 to 12 (error 166) and a minute of 0 to 59 (error 167). The hour
         // stays on the 12-hour scale, and the 804 handler converts it.
         SatelliteMidlet.session.locationProfile.dateFields[3] = SatelliteData.parseIntSafe(padTwoDigits(this.inputField.getText()));
         SatelliteMidlet.session.locationProfile.dateFields[4] = SatelliteData.parseIntSafe(padTwoDigits(this.detailField.getText()));
         // selectedIndex 0 is the first radio item and 1 the second, matching dateFields[5] as 0
         // for AM.
         SatelliteMidlet.session.locationProfile.dateFields[5] = this.ampmChoice.selectedIndex;
         this.detailField = null;
         this.inputField = null;
         String error = SatelliteMidlet.session.locationProfile.dateFields[3] >= 1 && SatelliteMidlet.session.locationProfile.dateFields[3] <= 12
               ? (SatelliteMidlet.session.locationProfile.dateFields[4] >= 0 && SatelliteMidlet.session.locationProfile.dateFields[4] <= 59 ? null : StringTable.strings[167])
               : StringTable.strings[166];
         if(error != null) {
            SatelliteMidlet.session.showMessage(-100, this, error);
            return;
         }

         SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
         return;
      }
      case 841:
         SatelliteMidlet.session.locationProfile.title = this.inputField.getText().trim();
         SatelliteMidlet.session.locationProfile.description = this.detailField.getText().trim();
         // Every action reaching this case is the submit (202), since the 841 form has no picker
         // or location rows and the photo actions were handled earlier.
         SatelliteMidlet.session.requestPage(this.screenId, true, this, action, Integer.MAX_VALUE);
         return;
      case 842: {
         int length = optionNames.length;

         for(int index = 0; index < length; ++index) {
            // Picks optionNames[action]: the index as text goes to eventDate and the name to
            // linkUrl. An action outside the array leaves both unchanged.
            if(index == action) {
               SatelliteMidlet.session.locationProfile.eventDate = Integer.toString(index);
               SatelliteMidlet.session.locationProfile.linkUrl = optionNames[index];
            }
         }

         // previousScreen was set by buildFormScreen, so the form is rebuilt showing the new
         // choice.
         SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.locationProfile.previousScreen, Integer.MAX_VALUE);
         return;
      }
      case 843:
         // The action is the commenter's index in optionList: its id is sent as commenter_id and
         // its name shown on the form.
         for(int index = 0; index < SatelliteMidlet.session.locationProfile.optionList.size(); ++index) {
            if(index == action) {
               SatelliteMidlet.session.locationProfile.editText = (String)((Hashtable)SatelliteMidlet.session.locationProfile.optionList.elementAt(index)).get("commenter_id");
               SatelliteMidlet.session.locationProfile.altTitle = (String)((Hashtable)SatelliteMidlet.session.locationProfile.optionList.elementAt(index)).get("commenter_name");
            }
         }

         SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.locationProfile.previousScreen, Integer.MAX_VALUE);
         return;
      case 844: {
         // firstValues and secondValues (privacy ids and names) are parallel, both indexed by the action.
         int size = SatelliteMidlet.session.locationProfile.secondValues.size();

         for(int index = 0; index < size; ++index) {
            if(index == action) {
               // visibility takes the id, and region takes the name shown in the form's row.
               SatelliteMidlet.session.locationProfile.visibility = (String)SatelliteMidlet.session.locationProfile.firstValues.elementAt(index);
               SatelliteMidlet.session.locationProfile.region = (String)SatelliteMidlet.session.locationProfile.secondValues.elementAt(index);
            }
         }

         SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.locationProfile.previousScreen, Integer.MAX_VALUE);
         return;
      }
      case 845:
         // 801 breaks out to the final navigate(). 531 and 534 reset groupProfile paging first, and any
         // other action is ignored.
         if(801 != action) {
            if(202 == action) {
               SatelliteMidlet.session.requestPage(202, true, this, 202, Integer.MAX_VALUE);
               return;
            }

            if(531 == action) {
               SatelliteMidlet.session.groupProfile.listPage = 1;
               SatelliteMidlet.session.groupProfile.parentPage = 530;
               SatelliteMidlet.session.requestPage(530, true, this, 531, Integer.MAX_VALUE);
               return;
            }

            if(534 == action) {
               SatelliteMidlet.session.groupProfile.listPage = 1;
               SatelliteMidlet.session.groupProfile.parentPage = 530;
               SatelliteMidlet.session.groupProfile.pageTarget = 534;
               SatelliteMidlet.session.requestPage(530, true, this, 534, Integer.MAX_VALUE);
               return;
            }

            return;
         }
         break;
      case 847:
         // Back (lastScreen) falls through to navigate, and every other action is handled here.
         if(action != SatelliteMidlet.session.locationProfile.lastScreen) {
            if(action == 853) {
               SatelliteMidlet.session.locationProfile.altTitle = "ALL";
               SatelliteMidlet.session.navigate(this, 822, Integer.MAX_VALUE);
               return;
            }

            if(SatelliteMidlet.session.locationProfile.memberProfile == null) {
               SatelliteMidlet.session.locationProfile.memberProfile = new Hashtable();
            }

            // Mark-all ticks every box on this page, calls moveFocus with the box count plus one
            // and repaints. The loop below then stores the ticks like on any other page.
            if(action == 850) {
               for(int index = 0; index < this.checkboxes.size(); ++index) {
                  ((CheckItem)this.checkboxes.elementAt(index)).checked = true;
                  this.waitForCapture();
               }

               this.waitForCapture();
               this.currentScreen2.moveFocus(this.checkboxes.size() + 1);
               this.repaint();
            }

            // values is read by position against locationProfile.results. It therefore has to follow the
            // order in which buildMemberList added the checkboxes, which is the results order. A
            // "1" puts the member into memberProfile, and anything else removes it. This way ticks made
            // on earlier pages survive paging.
            Vector values = new Vector();
            // collectTexts fills values and returns a count, and memberProfile is left untouched
            // when the count is 0.
            int selectedCount = this.collectTexts(values);
            if(selectedCount > 0) {
               int index = 0;
               Enumeration members = SatelliteMidlet.session.locationProfile.results.elements();

               while(members.hasMoreElements()) {
                  Hashtable member = (Hashtable)members.nextElement();
                  if(values.elementAt(index).equals("1")) {
                     SatelliteMidlet.session.locationProfile.memberProfile.put(member.get("member_id"), member.get("member_name"));
                  } else if(SatelliteMidlet.session.locationProfile.memberProfile.get(member.get("member_id")) != null) {
                     SatelliteMidlet.session.locationProfile.memberProfile.remove(member.get("member_id"));
                  }

                  ++index;
               }
            }

            // Paging keeps the page shown in savedPage (a cancel restores it), changes listPage and
            // reloads through 846. The ticks were already saved above.
            SatelliteMidlet.session.locationProfile.savedPage = SatelliteMidlet.session.locationProfile.listPage;
            // Both page moves go through page 846 with 847 as the screen to show, the same request
            // that first opened the picker.
            if(action == 848) {
               ++SatelliteMidlet.session.locationProfile.listPage;
               SatelliteMidlet.session.requestPage(846, true, this, 847, Integer.MAX_VALUE);
               return;
            }

            if(action == 849) {
               --SatelliteMidlet.session.locationProfile.listPage;
               SatelliteMidlet.session.requestPage(846, true, this, 847, Integer.MAX_VALUE);
               return;
            }

            // Joins the keys of memberProfile into altTitle. Each key gets an "m" prefix unless
            // lastScreen is one of the listed ids. Keys 12 and 40 give "m12,m40" or "12,40". The
            // order follows Hashtable enumeration, not the order in which members were ticked.
            if(action == 822) {
               SatelliteMidlet.session.locationProfile.altTitle = "";
               SatelliteMidlet.session.locationProfile.description = "";
               // description is also cleared before moving on to 822.
               boolean prefixMembers = true;
               switch(SatelliteMidlet.session.locationProfile.lastScreen) {
               case 222:
               case 224:
               case 226:
               case 231:
               case 232:
               case 233:
                  prefixMembers = false;
                  break;
               default:
                  break;
               }

               Enumeration memberIds = SatelliteMidlet.session.locationProfile.memberProfile.keys();

               while(memberIds.hasMoreElements()) {
                  if(prefixMembers) {
                     RequestState state = SatelliteMidlet.session.locationProfile;
                     state.altTitle = (new StringBuffer()).append(state.altTitle).append("m").toString();
                  }

                  RequestState state = SatelliteMidlet.session.locationProfile;
                  state.altTitle = (new StringBuffer()).append(state.altTitle).append(memberIds.nextElement()).toString();
                  if(memberIds.hasMoreElements()) {
                     RequestState current = SatelliteMidlet.session.locationProfile;
                     current.altTitle = (new StringBuffer()).append(current.altTitle).append(",").toString();
                  }
               }

               SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
               return;
            }

            // Other actions, such as 850, only update the ticks and stay on this screen.
            return;
         }
         break;
      case 852:
         // 852 keeps its locked title and stores only the trimmed description before requesting
         // page 852.
         SatelliteMidlet.session.locationProfile.description = this.detailField.getText().trim();
         SatelliteMidlet.session.requestPage(852, true, this, action, Integer.MAX_VALUE);
         return;
      default:
         return;
      }

      // Reached by cases that break: 801 and 851, 802 and 803 for non-submit items, 807 with 802,
      // 823, 824, 845 with 801, and 847 when going back.
      SatelliteMidlet.session.navigate(this, action, Integer.MAX_VALUE);
   }
}
