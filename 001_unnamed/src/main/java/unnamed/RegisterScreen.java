/*
 * Runs a numbered set of screens on one canvas for registration, sign-in, member choice and
 * profile editing. For the current screenId, getScreenTitle and getMenuLabels pick the text,
 * createContent builds the widget panel, and keyPressed and commandAction turn the chosen item's
 * marker into stored input, session navigation or page requests. During the wizard (navigating
 * true), flowSequence lists screen ids in order and stepIndex points into it. recordInput appends
 * each step's input to MainController2.pathIds and pushes the entry count on pathStack, so back
 * steps can pop it and rewind historyIndex. While editingProfile is true, commandAction saves
 * edited values into the session member and requests the pending page. Most state is static and
 * shared with MainController2, SatelliteData and LoadingScreen.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class RegisterScreen extends GameCanvas {
    /**
     * Radio group built by buildChoiceScreen, buildOptionScreen and buildLocationList.
     * commandAction reads it for screen 108, the 137 save and the 156 choice, and sets it to null
     * after a profile save.
     */
    private RadioGroup selector;
    /**
     * Main text widget of the screen built last. createContent replaces it on every text screen.
     * commandAction sets it to null after 155 and after a profile save, and the 155 case checks
     * for null before reading it.
     */
    private TextWidget inputField;
    /**
     * Second text widget, built only for screens 112, 114, 115 and 161. The 115 and 117 commands
     * read it.
     */
    private TextWidget secondInputField;
    /**
     * Only screens 114 and 115 build it. It is prefilled from SatelliteData.appGuid, and the 115
     * command copies its text back there.
     */
    private TextWidget noteField;
    /**
     * Set only through setWaiting. While true, keyPressed hands soft-key commands to the session's
     * commandAction.
     */
    private boolean softKeysActive;
    /**
     * Set to true by buildMainMenu and by the profile editor screens, and nothing in this class
     * sets it back to false. While true, commandAction sends most markers through its profile
     * branch, and the date, choice and option screens show the 81 item in place of the back item.
     */
    private boolean editingProfile = false;
    /**
     * True while the wizard runs. Profile screens and the confirm screen set it to false, and
     * getScreenTitle sets it back to true when screen 120 resets the flow.
     */
    public static boolean navigating = true;
    /**
     * On screen 114, initLayout moves the selection and calls waitForCapture when this is set. On
     * 114 and 115 it also sets attribute 13 on the item that carries marker 101.
     */
    public static boolean signInOnly = false;
    /**
     * Month (0-based), day and year of the date picker. A month of -1 means the picker has not
     * been filled, so showCaptureMenu seeds the values from the current date.
     */
    private int[] dateParts = new int[]{-1, -1, -1};
    /**
     * Labels for month, day and year. showCaptureMenu creates them and adjustDate rewrites their
     * text, so adjustDate depends on showCaptureMenu having run first.
     */
    private TextLabel[] dateLabels =  new TextLabel[3];
    /**
     * Position in MainController2.pathIds where the current step's input starts. recordInput adds
     * each stored count to it, and back handling subtracts the counts it pops from pathStack.
     */
    public static short historyIndex = 0;
    /**
     * Index into flowSequence of the step on screen. getScreenTitle clamps it to the last entry
     * and advances it on 167. commandAction advances it after a recorded step, and back handling
     * lowers it.
     */
    private short stepIndex = 0;
    /**
     * Filled by the 166 command with the entries of the most recent pathStack chunk, followed by
     * one fixed trailing string, just before page 166 is requested.
     */
    public Vector selectedItems =  new Vector();
    /**
     * Text of the screen 110 confirm field, kept by commandAction. buildConfirmScreen puts it back
     * into the field while navigating.
     */
    public static String shortCode = "";
    /**
     * Text shown at the top of screen 102. The 101 command goes straight to 102 when it is
     * non-empty and requests page 102 otherwise. The 115 command clears it.
     */
    public static String accountMessage;
    /**
     * Vector of Hashtables read by buildMemberList, which takes each entry's "member_name" and
     * "member_id" values.
     */
    public static Vector memberList;
    /**
     * buildMemberList sets attribute 13 on the 120 item whenever this is false.
     */
    public static boolean allowNewMember = false;
    /**
     * recordInput sets it to false when a step is resubmitted unchanged and later entries already
     * exist. commandAction then jumps to the next flow step and sets it back to true.
     */
    public static boolean resubmit = true;
    /**
     * Marker of the profile item being edited, set in commandAction just before navigating.
     * createContent picks the editor's label, value and limit from it, and the save requests this
     * page number.
     */
    private int pendingCommand;
    /**
     * Screen to return to when backing out of the first flow step. The 102, 104, 115 and 120
     * commands set it. The back key sets it to -1 after going from -100 back to 115.
     */
    private static int previousContext;
    /**
     * One radio option per entry on screens 164 and 191.
     */
    public static String[] listItems;
    /**
     * Read as two halves. For slot k, index k gives the menu text and the placeholder value, and
     * index k plus half the length gives the editor title. Half the length is the slot count, and
     * buildMainMenu handles counts up to 10.
     */
    public static String[] fieldLabels;
    /**
     * Radio options of screens 108 and 137. The profile stores the chosen option's index as the
     * gender string, and buildMainMenu shows optionNames[gender] for 0 and 1.
     */
    public static String[] optionNames;
    /**
     * Wizard screen ids in order. Math.abs gives each screen. A negative entry makes that step's
     * next item carry 166, which submits the collected input before the flow continues.
     */
    public static short[] flowSequence;
    /**
     * getScreenTitle copies it into flowSequence on screen 120. The equals calls on these arrays
     * compare identity, so they are true only when flowSequence is this same array.
     */
    public static short[] defaultFlow;

    /**
     * A new instance starts on screen 101.
     */
    public RegisterScreen() {
        setScreenId(101);
    }

    /**
     * After base layout, validates the content panel if one exists. On screen 114 in sign-in-only
     * mode, it moves the panel selection to index 1 and calls waitForCapture.
     */
    public final void initLayout() {
        super.initLayout();
        if(contentScreen != null) {
            contentScreen.validate();
        }

        if(screenId == 114 && signInOnly) {
            contentScreen.setSelection(1);
            waitForCapture();
        }
    }

    /**
     * Picks the title for screenId, but first adjusts the wizard state. It clamps stepIndex,
     * advances past the 167 placeholder, resets the flow on 120, and redirects 104 to the first
     * step when flags[3] is off. Other methods depend on these side effects running before the
     * screen is built.
     */
    public final String getScreenTitle() {
        String s;
        // Clamp to the last step. With five entries and stepIndex 7, stepIndex becomes 4. The byte
        // cast keeps this valid only for flows shorter than 128 entries.
        if(navigating && flowSequence != null && stepIndex >= flowSequence.length) {
            stepIndex = (byte) (flowSequence.length - 1);
        }
        // Screen 167 stands for the step after a 166 submission. The index moves on one place and
        // screenId becomes that entry's absolute value.
        if(navigating && screenId == 167) {
            stepIndex++;
            screenId = Math.abs(flowSequence[stepIndex]);
        }

        // Screen 120 restarts the wizard. Both indices go to zero, path history and its stack are
        // created if needed and emptied, the default flow is restored, and the first step's screen
        // is shown.
        if(screenId == 120) {
            historyIndex = stepIndex = 0;
            navigating = true;
            if (MainController2.pathIds == null) {
                MainController2.pathIds = new Vector();
            }
            MainController2.pathIds.removeAllElements();
            if (MainController2.pathStack == null) {
                MainController2.pathStack = new Stack();
            }
            MainController2.pathStack.removeAllElements();
            flowSequence = defaultFlow;
            screenId = Math.abs(flowSequence[stepIndex]);
        }

        // Without flags[3], screen 104 is skipped and the flow's first screen is shown instead.
        if(!SatelliteData.flags[3] && 104 == screenId) {
            stepIndex = 0;
            screenId = Math.abs(flowSequence[stepIndex]);
        }

        switch(screenId) {
            case -300:
            case -100:
                // -300 and -100 share one title.
                s = StringTable.strings[110];
                break;
            case -101:
                s = StringTable.strings[163];
                break;
            case 101:
                s = StringTable.strings[381];
                break;
            case 114:
            case 115:
            case 117:
            case 118:
                // The sign-in screens 114 to 118 share one title.
                s = StringTable.strings[184];
                break;
            case 129:
            case 131:
            case 135:
            case 136:
            case 137:
            case 138:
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
                // The profile menu, its editors and the slot editors 180 to 191 all share the
                // title that the 129 branch below also uses.
                s = StringTable.strings[45];
                break;
            case 132:
                s = StringTable.strings[321];
                break;
            case 141:
            case 142:
            case 143:
            case 144:
            case 151:
            case 152:
            case 155:
            case 156:
                // locationProfile.nextScreenId values 800 to 899, and the value 129, pick their own titles.
                // buildMainMenu sets nextScreenId to 129.
                if(800 <= SatelliteMidlet.session.locationProfile.nextScreenId && 899 >= SatelliteMidlet.session.locationProfile.nextScreenId) {
                    s = StringTable.strings[59];
                } else if(129 == SatelliteMidlet.session.locationProfile.nextScreenId) {
                    s = StringTable.strings[45];
                } else {
                    s = StringTable.strings[273];
                }
                break;
            // Screen 193 has an empty title.
            case 193:
                s = "";
                break;
            default:
                // Screens not listed use the same title as the fallback of the shared branch
                // above.
                s = StringTable.strings[273];
        }

        return s;
    }

    /**
     * Returns a two-element array for the current screen: a label first and null second. Unlisted
     * screens get an empty label.
     */
    public final String[] getMenuLabels() {
        switch(screenId) {
            case 101:
                return new String[]{StringTable.strings[185], null};
            case 102:
            case 160:
                return new String[]{StringTable.strings[344], null};
            case 104:
                return new String[]{StringTable.strings[16], null};
            case 106:
            case 114:
                return new String[]{StringTable.strings[94], null};
            case 107:
                return new String[]{StringTable.strings[63], null};
            case 108:
                return new String[]{StringTable.strings[107], null};
            case 109:
            case 136:
                return new String[]{StringTable.strings[151], null};
            case 110:
            case 111:
            case 141:
            case 143:
            case 144:
            case 151:
            case 152:
            case 155:
            case 156:
                return new String[]{StringTable.strings[320], null};
            case 112:
                return new String[]{StringTable.strings[101], null};
            case 115:
                return new String[]{StringTable.strings[104], null};
            case 118:
                return new String[]{StringTable.strings[195], null};
            case 129:
                return new String[]{StringTable.strings[354], null};
            case 131:
            case 132:
                return new String[]{StringTable.strings[310], null};
            case 135:
                return new String[]{StringTable.strings[85], null};
            case 137:
                return new String[]{StringTable.strings[135], null};
            case 142:
                return new String[]{StringTable.strings[319], null};
            case 161:
                return new String[]{StringTable.strings[96], null};
            case 162:
                return new String[]{StringTable.strings[91], null};
            case 163:
                return new String[]{StringTable.strings[92], null};
            case 164:
                return new String[]{StringTable.strings[314], null};
            case 165:
                return new String[]{StringTable.strings[103], null};
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
                // Screens 170 to 179 map to slots 0 to 9. For example, 173 gives strings[90]
                // followed directly by fieldLabels[3], with no space.
                return new String[]{new StringBuffer().append(StringTable.strings[90]).append(fieldLabels[screenId - 170]).toString(), null};
            case 180:
                // Screens 180 to 189 map to slots 0 to 9 in the same way, with a space between.
                // For example, 184 gives strings[353] + " " + fieldLabels[4].
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[0]).toString(), null};
            case 181:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[1]).toString(), null};
            case 182:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[2]).toString(), null};
            case 183:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[3]).toString(), null};
            case 184:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[4]).toString(), null};
            case 185:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[5]).toString(), null};
            case 186:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[6]).toString(), null};
            case 187:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[7]).toString(), null};
            case 188:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[8]).toString(), null};
            case 189:
                return new String[]{new StringBuffer().append(StringTable.strings[353]).append(" ").append(fieldLabels[9]).toString(), null};
            case 190:
                return new String[]{StringTable.strings[71], null};
            case 191:
                return new String[]{StringTable.strings[82], null};
        }
        // Unlisted screens get an empty label.
        return new String[]{"", null};
    }

    /**
     * Builds the panel for screenId and stores it in contentScreen, which keyPressed and the
     * builders read. Several cases also change navigating, editingProfile, waiting state or
     * MainController2.resultCode. Any exception thrown while building is caught, and the error
     * panel at the end is returned instead.
     */
    public final Panel createContent() {
        Object o = null;

        try {
            // Waiting is cleared first, and cases that need it turn it back on.
            setWaiting(false);
            if(navigating) {
                // keyPressed drops every key while loading when compact is true. Screens 101, 114,
                // 115 and 118 set it back to false so that key -7 can still get through.
                LoadingScreen.compact = true;
            }

            switch(screenId) {
                case -300:
                case -101:
                case -100:
                    // -300, -101 and -100 are message screens built by the base class.
                    return buildScreen();

                case 101:
                    LoadingScreen.compact = false;
                    // Start screen: a blank, an intro label, the 113 and 101 items, a separator
                    // line, then the 193 item and the -200 item.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    TextLabel label1 = new TextLabel(StringTable.strings[262], SatelliteData.smallFont, true);
                    ((Panel) o).add(label1);
                    MarqueeItem menuItem = new MarqueeItem(StringTable.strings[184], canvasWidth, SatelliteData.smallFont);
                    // commandAction sends marker 113 to screen 115.
                    menuItem.setAttribute(0, 113);
                    ((Panel) o).add(menuItem);
                    menuItem = new MarqueeItem(StringTable.strings[272], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, 101);
                    ((Panel) o).add(menuItem);
                    ((Panel) o).addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
                    menuItem = new MarqueeItem(SatelliteData.items[0], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, 193);
                    menuItem.setAttribute(13, 1);
                    ((Panel) o).add(menuItem);
                    ((Panel) o).add(new MarqueeItem(SatelliteMidlet.strings[4], canvasWidth, SatelliteData.smallFont).setAttribute(0, -200));
                    ((Panel) o).add(menuItem);
                    return (Panel) o;

                case 102:
                    // Shows accountMessage with items for 160, 102 and -200. In commandAction, 102
                    // clears the stored sign-in data and moves on to 104.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(accountMessage, SatelliteData.smallFont, true);
                    ((Panel) o).add(label1);
                    menuItem = new MarqueeItem(StringTable.strings[72], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, 160);
                    ((Panel) o).add(menuItem);
                    menuItem = new MarqueeItem(StringTable.strings[5], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, 102);
                    ((Panel) o).add(menuItem);
                    ((Panel) o).add(new MarqueeItem(SatelliteMidlet.strings[4], canvasWidth, SatelliteData.smallFont).setAttribute(0, -200));
                    return (Panel) o;

                case 103:
                    // Button panel from SatelliteData.createButtons, with marker -200.
                    return SatelliteData.createButtons(StringTable.strings[212], -200, canvasWidth, getContentHeight(), false, StringTable.strings[113], null);

                case 104:
                    // Items for 103 and 104, and a -1 back item. The 104 command starts the flow
                    // at step 0.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(StringTable.strings[211], true);
                    ((Panel) o).add(label1);
                    menuItem = new MarqueeItem(StringTable.strings[156], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, 103);
                    ((Panel) o).add(menuItem);
                    menuItem = new MarqueeItem(StringTable.strings[155], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, 104);
                    ((Panel) o).add(menuItem);
                    menuItem = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
                    menuItem.setAttribute(0, -1);
                    ((Panel) o).add(menuItem);
                    return (Panel) o;

                // One text field per step, shared by the wizard steps 106, 107, 109, 163, 165 and
                // the slot steps 170 to 179. Each step fills in its own title, hint, attribute 17
                // value and widget argument below.
                case 106:
                case 107:
                case 109:
                case 163:
                case 165:
                case 170:
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 178:
                case 179:
                    String subtitle = null;
                    String hint = null;
                    // The text this step stored earlier is restored when the user comes back. The
                    // size check makes sure pathIds holds an element at historyIndex before
                    // reading it.
                    String savedText = navigating && MainController2.pathIds != null && MainController2.pathIds.size() >= historyIndex + 1 ? (String) MainController2.pathIds.elementAt(historyIndex) : "";
                    int height = 80;
                    int bufferSize = 1;
                    // -100 is kept as the next marker when not navigating.
                    int proceed = -100;
                    if(navigating) {
                        // In the default flow the end check comes first. For {106, 107, -109}:
                        // step 0 gives 107, and step 2 gives 120 because 3 >= 3, even though the
                        // entry is negative. Step 1 gives 109.
                        if(flowSequence.equals(defaultFlow)) {
                            proceed = stepIndex + 1 >= flowSequence.length ? 120 : flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]);
                        } else {
                            // Other flows skip the end check. Their last step must therefore be
                            // negative, or a step stepIndex+1 must exist.
                            proceed = flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]);
                        }
                    }

                    String nextText = StringTable.strings[201];
                    // Null only while navigating with a negative stepIndex. In that case the back
                    // item below gets attribute 13.
                    String backText = navigating && (!navigating || stepIndex < 0) ? null : StringTable.strings[255];
                    String title;

                    switch(screenId) {
                        case 106:
                            title = StringTable.strings[192];
                            hint = StringTable.strings[390];
                            // Screen 106 takes its attribute 17 value from
                            // SatelliteData.recordCount and, further down, uses widget argument 2.
                            height = SatelliteData.recordCount;
                            break;
                        case 107:
                            title = StringTable.strings[200];
                            height = 30;
                            break;
                        case 109:
                            title = StringTable.strings[105];
                            height = 150;
                            bufferSize = 3;
                            break;
                        case 163:
                            title = new StringBuffer().append(StringTable.strings[241]).append(":").toString();
                            bufferSize = 3;
                            break;
                        case 165:
                            title = new StringBuffer().append(StringTable.strings[244]).append(":").toString();
                            height = 50;
                            break;
                        default:
                            // Slot steps: with 20 labels, screen 172 gets the title
                            // fieldLabels[12] and the subtitle strings[90] + " " + fieldLabels[2].
                            title = fieldLabels[screenId - 170 + fieldLabels.length / 2];
                            subtitle = new StringBuffer().append(StringTable.strings[90]).append(" ").append(fieldLabels[screenId - 170]).toString();
                            break;
                    }
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    // Each label is added even when its text is absent. Empty ones get attribute
                    // 13, so the panel has the same number of children either way.
                    label1 = new TextLabel(title == null ? "" : title, true);
                    if(title == null) {
                        label1.setAttribute(13, 1);
                    }
                    ((Panel) o).add(label1);
                    label1 = new TextLabel(subtitle == null ? "" : subtitle, true);
                    if(subtitle == null) {
                        label1.setAttribute(13, 1);
                    }
                    ((Panel) o).add(label1);

                    if(screenId == 106) {
                        inputField = new TextWidget(canvasWidth - 20, bufferSize, 2);
                    } else {
                        inputField = new TextWidget(canvasWidth - 20, bufferSize, 0);
                    }
                    inputField.setAttribute(17, height);
                    // Restore the text kept from before an error screen, if any
                    if(resultItems != null && SatelliteData.pendingMessage != null) {
                        // resultItems is cleared either way, so saved text is restored only once.
                        resultItems = null;
                        inputField.setText(SatelliteData.pendingMessage);
                    } else {
                        resultItems = null;
                        inputField.setText(savedText);
                    }
                    ((Panel) o).add(inputField);

                    // Screen 106 has one extra empty label, with attribute 13, after its field.
                    if(screenId == 106) {
                        TextLabel label2 = new TextLabel("", true);
                        label2.setAttribute(13, 1);
                        ((Panel) o).add(label2);
                    }
                    label1 = new TextLabel(hint == null ? "" : hint, true);
                    if(hint == null) {
                        label1.setAttribute(13, 1);
                    }
                    ((Panel) o).add(label1);
                    ((Panel) o).addBlank(1, 4);
                    ((Panel) o).addWithValue(canvasWidth, 1, 0x999999);

                    MarqueeItem menuItem1 = new MarqueeItem(nextText, canvasWidth, SatelliteData.smallFont);
                    // Carries the proceed marker worked out above: a flow screen, 166 or 120 in
                    // the wizard, and -100 outside it.
                    menuItem1.setAttribute(0, proceed);
                    ((Panel) o).add(menuItem1);
                    MarqueeItem menuItem2 = new MarqueeItem(backText == null ? "" : backText, canvasWidth, SatelliteData.smallFont);
                    // The -1 marker leads to the back handling in commandAction.
                    menuItem2.setAttribute(0, -1);
                    if(backText == null) {
                        menuItem2.setAttribute(13, 1);
                    }
                    ((Panel) o).add(menuItem2);

                    return (Panel) o;

                case 108:
                    return buildOptionScreen();

                case 110:
                case 141:
                case 143:
                case 151:
                case 152:
                case 155:
                    switch(screenId) {
                        // Screen 110 sets resultCode 111. In the 156 handler, that value later
                        // leads to screen 112. Unlike the other cases, this confirm screen also
                        // gets a -1 back item.
                        case 110:
                            MainController2.resultCode = 111;
                            return buildConfirmScreen(155, StringTable.strings[296], -1, StringTable.strings[255]);

                        case 143:
                            // 143 and 151 set the result codes that the 156 handler checks. 141,
                            // 152 and 155 leave MainController2.resultCode as it was.
                            MainController2.resultCode = 144;
                            break;

                        case 151:
                            MainController2.resultCode = 152;
                            break;
                    }

                    // Waiting is turned on only when the member already has an id.
                    if(!SatelliteMidlet.session.member.memberId.equals("")) {
                        setWaiting(true);
                    }

                    // This confirm screen leaves the wizard. Next marker 0 with null text gives
                    // the second item attribute 13.
                    navigating = false;
                    return buildConfirmScreen(155, StringTable.strings[296], 0, (String) null);

                case 112:
                    // Two text fields. The second field and its label are used only when flags[0]
                    // is set, and the last item submits with 166.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(StringTable.strings[49], true);
                    ((Panel) o).add(label1);
                    inputField = new TextWidget(canvasWidth - 20, 0);
                    inputField.setAttribute(17, 10);
                    ((Panel) o).add(inputField);
                    label1 = new TextLabel(new StringBuffer().append(StringTable.strings[367]).append(":").toString(), true);
                    secondInputField = new TextWidget(canvasWidth - 20, 0);
                    // With flags[0] set, both fields get attribute 17 value 10 and attribute 14
                    // value 42.
                    if(SatelliteData.flags[0]) {
                        secondInputField.setAttribute(17, 10);
                        inputField.setAttribute(14, 42);
                        secondInputField.setAttribute(14, 42);
                    }

                    // Without flags[0], the second label and field get attribute 13.
                    if(!SatelliteData.flags[0]) {
                        label1.setAttribute(13, 1);
                        secondInputField.setAttribute(13, 1);
                    }
                    ((Panel) o).add(label1);
                    ((Panel) o).add(secondInputField);
                    ((Panel) o).addBlank(0, 2);

                    // Restores the earlier entries when enough are stored: three from historyIndex
                    // with flags[0] set, otherwise two.
                    if(navigating && MainController2.pathIds != null && MainController2.pathIds.size() >= historyIndex + (SatelliteData.flags[0] ? 3 : 2)) {
                        inputField.setText((String) MainController2.pathIds.elementAt(historyIndex));
                        if(SatelliteData.flags[0]) {
                            secondInputField.setText((String) MainController2.pathIds.elementAt(historyIndex + 1));
                        }
                        if(SatelliteData.parseIntSafe((String) MainController2.pathIds.elementAt(historyIndex + (SatelliteData.flags[0] ? 2 : 1))) != 1) {
                            ((CheckItem) null).checked = false;
                        }
                    }

                    menuItem1 = new MarqueeItem(StringTable.strings[116], canvasWidth, SatelliteData.smallFont);
                    // Marker 166 submits the flow's collected input.
                    menuItem1.setAttribute(0, 166);
                    ((Panel) o).add(menuItem1);
                    menuItem2 = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
                    menuItem2.setAttribute(0, -1);
                    // The condition reduces to navigating with a negative stepIndex.
                    if(navigating && (!navigating || stepIndex < 0)) {
                        menuItem2.setAttribute(13, 1);
                    }
                    ((Panel) o).add(menuItem2);
                    return (Panel) o;

                case 114:
                case 115:
                    LoadingScreen.compact = false;
                    // Sign-in form: user name, a second field, the appGuid field, then items for
                    // 115, 101, 117 and -200.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(StringTable.strings[102], true);
                    inputField = new TextWidget(canvasWidth - 20, 2);
                    // A stored user name is prefilled. When it is non-empty, the label and field
                    // get attribute 13, and the 115 command then skips reading that field.
                    inputField.setText(SatelliteData.userName);
                    inputField.setAttribute(17, SatelliteData.recordCount);
                    if(!SatelliteData.userName.equals("")) {
                        label1.setAttribute(13, 1);
                        inputField.setAttribute(13, 1);
                    }
                    ((Panel) o).add(label1);
                    ((Panel) o).add(inputField);
                    // flags[2] picks the second field's role. Set: it repeats the user name with
                    // argument 2 and limit recordCount. Clear: it holds customerId with argument 0
                    // and limit 50.
                    label1 = new TextLabel(SatelliteData.flags[2] ? StringTable.strings[102] : StringTable.strings[103], true);
                    secondInputField = new TextWidget(canvasWidth - 20, SatelliteData.flags[2] ? 2 : 0);
                    secondInputField.setText(SatelliteData.flags[2] ? SatelliteData.userName : SatelliteData.customerId);
                    secondInputField.setAttribute(17, SatelliteData.flags[2] ? SatelliteData.recordCount : 50);

                    // Reduces to flags[2] set with an empty user name.
                    if(SatelliteData.flags[2] && (SatelliteData.userName.equals("") || !SatelliteData.flags[2])) {
                        label1.setAttribute(13, 1);
                        secondInputField.setAttribute(13, 1);
                    }
                    ((Panel) o).add(label1);
                    ((Panel) o).add(secondInputField);
                    label1 = new TextLabel(StringTable.strings[243], true);
                    ((Panel) o).add(label1);
                    // Prefilled from SatelliteData.appGuid, which the 115 command requires to be
                    // non-empty.
                    noteField = new TextWidget(canvasWidth - 20, 0);
                    noteField.setText(SatelliteData.appGuid);
                    noteField.setAttribute(17, 50);
                    ((Panel) o).add(noteField);
                    ((Panel) o).addBlank(0, 3);

                    menuItem = new MarqueeItem(StringTable.strings[184], canvasWidth, SatelliteData.smallFont);
                    // Marker 115 validates the fields and requests page 115.
                    menuItem.setAttribute(0, 115);
                    ((Panel) o).add(menuItem);
                    menuItem = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
                    // Marker 101 with this item's text goes back to screen 101. Sign-in-only mode
                    // gives it attribute 13.
                    menuItem.setAttribute(0, 101);
                    if(signInOnly) {
                        menuItem.setAttribute(13, 1);
                    }
                    ((Panel) o).add(menuItem);
                    menuItem = new MarqueeItem(StringTable.strings[117], canvasWidth, SatelliteData.smallFont);
                    // Marker 117 stores the first two fields and requests page 117.
                    menuItem.setAttribute(0, 117);
                    ((Panel) o).add(menuItem);
                    ((Panel) o).add(new MarqueeItem(SatelliteMidlet.strings[4], canvasWidth, SatelliteData.smallFont).setAttribute(0, -200));
                    return (Panel) o;

                case 118:
                    // Chooses among members after sign-in, with waiting cleared.
                    LoadingScreen.compact = false;
                    setWaiting(false);
                    return buildMemberList();

                case 129:
                    // Waiting is turned on before the profile menu is built.
                    setWaiting(true);
                    return buildMainMenu();

                case 131:
                case 132:
                    setWaiting(false);
                    return buildMemberList();

                case 135:
                case 136:
                case 138:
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
                    // Text editors for profile fields. The content comes from pendingCommand,
                    // which commandAction sets before navigating here, not from screenId. These
                    // screens leave the wizard and enter profile mode.
                    navigating = false;
                    editingProfile = true;
                    setWaiting(true);
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    // A pendingCommand with no case below, such as 138, gets a null label and
                    // value with limit 300.
                    int charLimit = 300;
                    int length = fieldLabels.length / 2;
                    String label = null;
                    String value = null;

                    switch(pendingCommand) {
                        case 135:
                            label = StringTable.strings[88];
                            value = SatelliteMidlet.session.member.name;
                            charLimit = 30;
                            break;

                        case 136:
                            label = StringTable.strings[89];
                            value = SatelliteMidlet.session.member.headline;
                            charLimit = 150;
                            break;

                        // Slot editors: with 20 labels, marker 183 gives the title fieldLabels[13]
                        // and the stored answer attr[3]. When attr is null or that entry is null,
                        // fieldLabels[3] is used as the value.
                        case 180:
                            label = fieldLabels[length];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[0] != null) {
                                value = SatelliteMidlet.session.member.attr[0];
                            } else {
                                value = fieldLabels[0];
                            }
                            charLimit = 350;
                            break;

                        case 181:
                            label = fieldLabels[length + 1];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[1] != null) {
                                value = SatelliteMidlet.session.member.attr[1];
                            } else {
                                value = fieldLabels[1];
                            }
                            charLimit = 350;
                            break;

                        case 182:
                            label = fieldLabels[length + 2];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[2] != null) {
                                value = SatelliteMidlet.session.member.attr[2];
                            } else {
                                value = fieldLabels[2];
                            }
                            charLimit = 350;
                            break;

                        case 183:
                            label = fieldLabels[length + 3];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[3] != null) {
                                value = SatelliteMidlet.session.member.attr[3];
                            } else {
                                value = fieldLabels[3];
                            }
                            charLimit = 350;
                            break;

                        case 184:
                            label = fieldLabels[length + 4];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[4] != null) {
                                value = SatelliteMidlet.session.member.attr[4];
                            } else {
                                value = fieldLabels[4];
                            }
                            charLimit = 350;
                            break;

                        case 185:
                            label = fieldLabels[length + 5];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[5] != null) {
                                value = SatelliteMidlet.session.member.attr[5];
                            } else {
                                value = fieldLabels[5];
                            }
                            charLimit = 350;
                            break;

                        case 186:
                            label = fieldLabels[length + 6];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[6] != null) {
                                value = SatelliteMidlet.session.member.attr[6];
                            } else {
                                value = fieldLabels[6];
                            }
                            charLimit = 350;
                            break;

                        case 187:
                            label = fieldLabels[length + 7];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[7] != null) {
                                value = SatelliteMidlet.session.member.attr[7];
                            } else {
                                value = fieldLabels[7];
                            }
                            charLimit = 350;
                            break;

                        case 188:
                            label = fieldLabels[length + 8];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[8] != null) {
                                value = SatelliteMidlet.session.member.attr[8];
                            } else {
                                value = fieldLabels[8];
                            }
                            charLimit = 350;
                            break;

                        case 189:
                            label = fieldLabels[length + 9];
                            if(SatelliteMidlet.session.member.attr != null && SatelliteMidlet.session.member.attr[9] != null) {
                                value = SatelliteMidlet.session.member.attr[9];
                            } else {
                                value = fieldLabels[9];
                            }
                            charLimit = 350;
                    }

                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(label, true);
                    ((Panel) o).add(label1);
                    inputField = new TextWidget(canvasWidth - 20, 3, 0);
                    // The limit set above becomes attribute 17 of the field, and the current value
                    // goes in as text.
                    inputField.setAttribute(17, charLimit);
                    inputField.setText(value);
                    ((Panel) o).add(inputField);
                    menuItem1 = new MarqueeItem(StringTable.strings[81], canvasWidth, SatelliteData.smallFont);
                    // Carries pendingCommand, so choosing it takes the profile branch of
                    // commandAction, which saves this field.
                    menuItem1.setAttribute(0, pendingCommand);
                    menuItem2 = new MarqueeItem(StringTable.strings[43], canvasWidth, SatelliteData.smallFont);
                    // Marker 129 returns to the profile menu without saving.
                    menuItem2.setAttribute(0, 129);
                    MarqueeItem menuItem3 = new MarqueeItem(StringTable.strings[294], canvasWidth, SatelliteData.smallFont);
                    menuItem3.setAttribute(0, pendingCommand);
                    // Slot editors offer only the 294 item, while name, headline and the rest
                    // offer 81 and 43. The 294 and 81 items carry pendingCommand as their marker.
                    if(pendingCommand != 180 && pendingCommand != 181 && pendingCommand != 182 && pendingCommand != 183 && pendingCommand != 184 && pendingCommand != 185
                            && pendingCommand != 186 && pendingCommand != 187 && pendingCommand != 188 && pendingCommand != 189) {
                        menuItem3.setAttribute(13, 1);
                    } else {
                        menuItem1.setAttribute(13, 1);
                        menuItem2.setAttribute(13, 1);
                    }
                    ((Panel) o).add(menuItem1);
                    ((Panel) o).add(menuItem2);
                    ((Panel) o).add(menuItem3);
                    return (Panel) o;

                case 137:
                    // Gender is edited in profile mode on the option screen.
                    setWaiting(true);
                    navigating = false;
                    editingProfile = true;
                    return buildOptionScreen();

                case 156:
                    // Waiting is turned on only outside the wizard and only for a member with an
                    // id.
                    if(!navigating && !SatelliteMidlet.session.member.memberId.equals("")) {
                        setWaiting(true);
                    }
                    // Location list. The first item carries 155 text and the second goes back to
                    // the confirm step.
                    return buildLocationList(156, StringTable.strings[306], 155, StringTable.strings[297]);

                case 160:
                    // Items for -200 and -1. Both the back key and the -1 command take this screen
                    // to 102.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(StringTable.strings[387], SatelliteData.smallFont, true);
                    ((Panel) o).add(label1);
                    menuItem1 = new MarqueeItem(StringTable.strings[72], canvasWidth, SatelliteData.smallFont);
                    menuItem1.setAttribute(0, -200);
                    ((Panel) o).add(menuItem1);
                    menuItem2 = new MarqueeItem(StringTable.strings[30], canvasWidth, SatelliteData.smallFont);
                    menuItem2.setAttribute(0, -1);
                    ((Panel) o).add(menuItem2);
                    return (Panel) o;

                case 161:
                    // Two text fields with limits 30 and 40, restored in pairs from pathIds while
                    // navigating.
                    contentScreen = (Panel) (o = new ScrollList(canvasWidth, getContentHeight()));
                    ((Panel) o).addBlank(1, 1);
                    label1 = new TextLabel(new StringBuffer().append(StringTable.strings[106]).append(":").toString(), true);
                    ((Panel) o).add(label1);
                    inputField = new TextWidget(canvasWidth - 20, 0);
                    inputField.setAttribute(17, 30);
                    ((Panel) o).add(inputField);
                    label1 = new TextLabel(new StringBuffer().append(StringTable.strings[108]).append(":").toString(), true);
                    ((Panel) o).add(label1);
                    secondInputField = new TextWidget(canvasWidth - 20, 0);
                    secondInputField.setAttribute(17, 40);
                    ((Panel) o).add(secondInputField);

                    if(navigating && MainController2.pathIds != null && MainController2.pathIds.size() >= historyIndex + 2) {
                        inputField.setText((String) MainController2.pathIds.elementAt(historyIndex));
                        secondInputField.setText((String) MainController2.pathIds.elementAt(historyIndex + 1));
                    }

                    menuItem1 = new MarqueeItem(StringTable.strings[201], canvasWidth, SatelliteData.smallFont);
                    // Same next-marker rule as the text step. Outside the wizard the item gets no
                    // marker.
                    if(navigating) {
                        if(flowSequence.equals(defaultFlow)) {
                            menuItem1.setAttribute(0, stepIndex + 1 >= flowSequence.length ? 120 : flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
                        } else {
                            menuItem1.setAttribute(0, flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
                        }
                    }
                    ((Panel) o).add(menuItem1);
                    menuItem2 = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
                    menuItem2.setAttribute(0, -1);
                    // Both back items get attribute 13 when navigating with a negative stepIndex,
                    // or in profile mode.
                    if(navigating && (!navigating || stepIndex < 0) || editingProfile) {
                        menuItem2.setAttribute(13, 1);
                    }
                    ((Panel) o).add(menuItem2);
                    menuItem3 = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
                    menuItem3.setAttribute(0, -1);
                    if(navigating && (!navigating || stepIndex < 0) || editingProfile) {
                        menuItem3.setAttribute(13, 1);
                    }
                    ((Panel) o).add(menuItem3);
                    return (Panel) o;

                case 162:
                    // Date step of the wizard.
                    return showCaptureMenu();

                case 164:
                    // Single-choice step of the wizard.
                    return buildChoiceScreen();

                case 190:
                    // Date editor in profile mode.
                    setWaiting(true);
                    navigating = false;
                    editingProfile = true;
                    return showCaptureMenu();

                case 191:
                    // Choice editor in profile mode.
                    setWaiting(true);
                    navigating = false;
                    editingProfile = true;
                    return buildChoiceScreen();
                case 193:
                    // Button panel from SatelliteData.createButtons, with marker 0 and two text
                    // entries.
                    return SatelliteData.createButtons(SatelliteData.items[2], 0, canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[206]);
            }
        } catch(Exception ex) {
        }

        // Reached for screen ids with no case and after any exception caught above.
        return new Panel().add(new TextLabel(new StringBuffer().append("Error: No context defined for ").append(screenId).append(" in RegisterUI").toString()));
    }

    /**
     * Date picker with up and down arrows for month, day and year. The arrow markers 0 to 5 match
     * adjustDate's directions, and commandAction sends markers below 20 from screens 162 and 190
     * to adjustDate. It also sets contentScreen and returns it.
     */
    private Panel showCaptureMenu() {
        MarqueeItem monthUpButton;
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        TextLabel label1 = new TextLabel(new StringBuffer().append(StringTable.strings[242]).append(":").toString(), SatelliteData.smallFont, true);
        ((Panel) contentScreen).add(label1);
        // Arrow items are as wide as sprite 11 plus two pixels.
        int arrowWidth = SatelliteData.sprites[11].getWidth() + 2;
        ((Panel) contentScreen).add(new TextLabel(StringTable.strings[193], SatelliteData.smallFont, true));

        // Values are refilled when never set or when editing. Otherwise the existing dateParts and
        // dateLabels are reused, so earlier arrow changes stay when the screen is rebuilt.
        if(dateParts[0] == -1 || editingProfile) {
            Calendar date = Calendar.getInstance();
            // Calendar fields 2, 5 and 1 are MONTH (0-based), DAY_OF_MONTH and YEAR. They give
            // today's date as the starting point.
            dateParts[0] = date.get(2);
            dateParts[1] = date.get(5);
            dateParts[2] = date.get(1);

            // recordInput stores day, month+1 and year in that order. Stored entries [14, 3, 1990]
            // give dateParts {2, 14, 1990}.
            if(navigating && MainController2.pathIds != null && MainController2.pathIds.size() >= historyIndex + 3) {
                dateParts[0] = ((Integer) MainController2.pathIds.elementAt(historyIndex + 1)).intValue() - 1;
                dateParts[1] = ((Integer) MainController2.pathIds.elementAt(historyIndex)).intValue();
                dateParts[2] = ((Integer) MainController2.pathIds.elementAt(historyIndex + 2)).intValue();
            } else if(editingProfile) {
                if(SatelliteMidlet.session.member.birthMonth != null) {
                    // stored 1-based, held 0-based
                    dateParts[0] = SatelliteData.parseIntSafe(SatelliteMidlet.session.member.birthMonth) - 1;
                }
                // A null birth field keeps today's value for that part.
                if(SatelliteMidlet.session.member.birthDay != null) {
                    dateParts[1] = SatelliteData.parseIntSafe(SatelliteMidlet.session.member.birthDay);
                }
                if(SatelliteMidlet.session.member.birthYear != null) {
                    dateParts[2] = SatelliteData.parseIntSafe(SatelliteMidlet.session.member.birthYear);
                }
            }

            // The month is held 0-based and printed plus one.
            dateLabels[0] = new TextLabel(new StringBuffer().append(" ").append(padTwoDigits(Integer.toString(dateParts[0] + 1))).append("  /   ").toString());
            // Day 7 shows as "07".
            dateLabels[1] = new TextLabel(new StringBuffer().append(padTwoDigits(Integer.toString(dateParts[1]))).append("  /  ").toString());
            dateLabels[2] = new TextLabel(new StringBuffer().append(dateParts[2]).append("").toString());
        }

        // Three columns (month, day, year), each holding an up arrow, a label and a down arrow,
        // nested in one outer layout.
        BoxLayout monthBox = new BoxLayout(50);
        BoxLayout monthDisplay = new BoxLayout(13);
        BoxLayout monthUp = new BoxLayout(50);
        monthUp.addBlank(4, 1);
        // Marker 0 tells adjustDate to raise the month.
        monthUpButton = (MarqueeItem) new MarqueeItem("", arrowWidth, SatelliteData.smallFont, SatelliteData.sprites[11], SatelliteData.sprites[11])
                .setAttribute(0, 0).setAttribute(26, 2).setAttribute(25, 0).setAttribute(23, 0).setAttribute(22, 1);
        monthUp.add(monthUpButton);
        monthDisplay.add(monthUp);
        monthDisplay.add(dateLabels[0]);
        BoxLayout monthDown = new BoxLayout(50);
        monthDown.addBlank(4, 1);
        // Marker 1 lowers the month.
        monthUpButton = (MarqueeItem) new MarqueeItem("", arrowWidth, SatelliteData.smallFont, SatelliteData.sprites[12], SatelliteData.sprites[12])
                .setAttribute(0, 1).setAttribute(26, 2).setAttribute(25, 0).setAttribute(24, 5).setAttribute(22, 1);
        monthDown.add(monthUpButton);
        monthDisplay.add(monthDown);
        monthBox.add(monthDisplay);

        BoxLayout dayBox = new BoxLayout(13);
        BoxLayout dayUp = new BoxLayout(50);
        dayUp.addBlank(4, 1);
        // Markers 2 and 3 raise and lower the day.
        monthUpButton = (MarqueeItem) new MarqueeItem("", arrowWidth, SatelliteData.smallFont, SatelliteData.sprites[11], SatelliteData.sprites[11])
                .setAttribute(0, 2).setAttribute(26, 2).setAttribute(25, 2).setAttribute(23, 0).setAttribute(22, 1);
        dayUp.add(monthUpButton);
        dayBox.add(dayUp);
        dayBox.add(dateLabels[1]);
        BoxLayout dayDown = new BoxLayout(50);
        dayDown.addBlank(4, 1);
        monthUpButton = (MarqueeItem) new MarqueeItem("", arrowWidth, SatelliteData.smallFont, SatelliteData.sprites[12], SatelliteData.sprites[12])
                .setAttribute(0, 3).setAttribute(26, 2).setAttribute(25, 2).setAttribute(24, 3).setAttribute(22, 1);
        dayDown.add(monthUpButton);
        dayBox.add(dayDown);
        monthBox.add(dayBox);

        BoxLayout yearBox = new BoxLayout(13);
        BoxLayout yearUp = new BoxLayout(50);
        yearUp.addBlank(4, 1);
        // Markers 4 and 5 raise and lower the year.
        monthUpButton = (MarqueeItem) new MarqueeItem("", arrowWidth, SatelliteData.smallFont, SatelliteData.sprites[11], SatelliteData.sprites[11])
                .setAttribute(0, 4).setAttribute(26, 0).setAttribute(25, 2).setAttribute(23, 0).setAttribute(22, 1);
        yearUp.add(monthUpButton);
        yearBox.add(yearUp);
        yearBox.add(dateLabels[2]);
        BoxLayout yearDown = new BoxLayout(50);
        yearDown.addBlank(4, 1);
        monthUpButton = (MarqueeItem) new MarqueeItem("", arrowWidth, SatelliteData.smallFont, SatelliteData.sprites[12], SatelliteData.sprites[12])
                .setAttribute(0, 5).setAttribute(26, 0).setAttribute(25, 2).setAttribute(24, 1).setAttribute(22, 1);
        yearDown.add(monthUpButton);
        yearBox.add(yearDown);
        monthBox.add(yearBox);

        ((Panel) contentScreen).add(monthBox);
        ((Panel) contentScreen).addWithValue(canvasWidth, 1, 0x999999);

        MarqueeItem nextItem = new MarqueeItem(StringTable.strings[201], canvasWidth, SatelliteData.smallFont);
        // The next item gets a flow marker only in the wizard. In profile mode it gets attribute
        // 13.
        if(navigating && !editingProfile) {
            if(flowSequence.equals(defaultFlow)) {
                nextItem.setAttribute(0, stepIndex + 1 >= flowSequence.length ? 120 : flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            } else {
                nextItem.setAttribute(0, flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            }
            nextItem.setAttribute(23, 5);
            nextItem.setAttribute(24, 0);
            // Inside this branch the test reduces to stepIndex >= 0, which sets attribute 24 to 1.
            if((!navigating || navigating && stepIndex >= 0) && !editingProfile) {
                nextItem.setAttribute(24, 1);
            }
        } else {
            nextItem.setAttribute(13, 1);
        }

        ((Panel) contentScreen).add(nextItem);
        MarqueeItem escapeItem = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
        MarqueeItem backItem = new MarqueeItem(StringTable.strings[81], canvasWidth, SatelliteData.smallFont);
        // In the wizard with stepIndex >= 0, the escape item carries -1 and the 81 item gets
        // attribute 13. In profile mode, the 81 item carries pendingCommand and its text is the
        // same string the profile branch of commandAction checks before saving the date.
        if((!navigating || stepIndex >= 0) && !editingProfile) {
            backItem.setAttribute(13, 1);
            escapeItem.setAttribute(0, -1);
            escapeItem.setAttribute(23, 1);
            escapeItem.setAttribute(24, 0);
        } else if(editingProfile) {
            escapeItem.setAttribute(13, 1);
            backItem.setAttribute(0, pendingCommand);
            backItem.setAttribute(23, 5);
            backItem.setAttribute(24, 0);
        }
        ((Panel) contentScreen).add(escapeItem);
        ((Panel) contentScreen).add(backItem);
        return (Panel) contentScreen;
    }

    /**
     * Applies one arrow step and then keeps the date in range. The month wraps between 0 and 11. A
     * day below 1 goes to the month's last day, and a day past the end goes to 1. The year is
     * limited to 1000 through 9999.
     */
    private void adjustDate(int direction) {
        switch(direction) {
            case 0:
                dateParts[0]++;
                break;
            case 1:
                dateParts[0]--;
                break;
            case 2:
                dateParts[1]++;
                break;
            case 3:
                dateParts[1]--;
                break;
            case 4:
                dateParts[2]++;
                break;
            case 5:
                dateParts[2]--;
                break;
            default:
                break;
        }

        // February is listed with 28 days. In leap years, 29 is handled separately below.
        int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean leapYear;

        // Gregorian leap rule from 1582 on, Julian rule before
        if(dateParts[2] >= 1582) {
            // 2000 is a leap year (divisible by 400) and 1900 is not. 1500 is a leap year under
            // the rule used before 1582.
            leapYear = dateParts[2] % 4 == 0 && (dateParts[2] % 100 != 0 || dateParts[2] % 400 == 0);
        } else {
            leapYear = dateParts[2] % 4 == 0;
        }

        // Month 11 plus one wraps to 0, and month 0 minus one wraps to 11.
        if(0 > dateParts[0]) {
            dateParts[0] = 11;
        } else if(11 < dateParts[0]) {
            dateParts[0] = 0;
        }

        // Lowering the day from 1 in March (index 2) gives 31.
        if(1 > dateParts[1]) {
            if(leapYear && 1 == dateParts[0]) {
                dateParts[1] = 29;
            } else {
                dateParts[1] = daysInMonth[dateParts[0]];
            }
        } else if(leapYear && 1 == dateParts[0]) {
            if(29 < dateParts[1]) {
                dateParts[1] = 1;
            }
        } else if(daysInMonth[dateParts[0]] < dateParts[1]) {
            dateParts[1] = 1;
        } else if(9999 < dateParts[2]) {
            dateParts[2] = 9999;
        } else if(1000 > dateParts[2]) {
            dateParts[2] = 1000;
        }

        // Rewrites the three labels created by showCaptureMenu, with the month shown plus one.
        dateLabels[0].setText(new StringBuffer().append(" ").append(padTwoDigits(Integer.toString(dateParts[0] + 1))).append("  /   ").toString());
        dateLabels[1].setText(new StringBuffer().append(padTwoDigits(Integer.toString(dateParts[1]))).append("  /  ").toString());
        dateLabels[2].setText(new StringBuffer().append(dateParts[2]).append("").toString());
    }

    /**
     * Adds a leading zero when the parsed value is below 10: "7" becomes "07" and "12" stays
     * unchanged.
     */
    private static String padTwoDigits(String input) {
        if(10 > SatelliteData.parseIntSafe(input)) {
            return new StringBuffer().append("0").append(input).toString();
        }
        return input;
    }

    /**
     * Single-choice screen: one radio item per listItems entry, with the earlier choice restored
     * and navigation items that depend on the mode.
     */
    private Panel buildChoiceScreen() {
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        ((Panel) contentScreen).addText(StringTable.strings[392], false);
        selector = new RadioGroup();

        for(int i = 0; i < listItems.length; i++) {
            MarqueeItem wid = new MarqueeItem(listItems[i], canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector);
            wid.setAttribute(8, 1);
            ((Panel) contentScreen).add(wid);
        }

        if(navigating && MainController2.pathIds != null && MainController2.pathIds.size() >= historyIndex + 1) {
            String choice = (String) MainController2.pathIds.elementAt(historyIndex);
            // The stored entry is parsed as the index of the option to select.
            selector.selectIndex(SatelliteData.parseIntSafe(choice));
        }

        ((Panel) contentScreen).addWithValue(canvasWidth, 1, 0x999999);

        MarqueeItem mwid = new MarqueeItem(StringTable.strings[201], canvasWidth, SatelliteData.smallFont);
        // Same next-marker rule as the other steps. Outside the wizard the next item gets
        // attribute 13.
        if(navigating)  {
            if(flowSequence.equals(defaultFlow)) {
                mwid.setAttribute(0, stepIndex + 1 >= flowSequence.length ? 120 : flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            } else {
                mwid.setAttribute(0, flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            }
        } else {
            mwid.setAttribute(13, 1);
        }

        ((Panel) contentScreen).add(mwid);
        mwid = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
        mwid.setAttribute(0, -1);
        MarqueeItem mwid1 = new MarqueeItem(StringTable.strings[81], canvasWidth, SatelliteData.smallFont);
        // Marker 129 returns to the profile menu.
        mwid1.setAttribute(0, 129);
        // In profile mode the back item gets attribute 13. In the wizard with stepIndex >= 0, the
        // 129 item gets it instead.
        if((navigating && (!navigating || stepIndex < 0)) || editingProfile) {
            if(editingProfile) {
                mwid.setAttribute(13, 1);
            }
        } else {
            mwid1.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(mwid);
        ((Panel) contentScreen).add(mwid1);
        return (Panel) contentScreen;
    }

    /**
     * Option screen for gender: one radio item per optionNames entry. The selection is restored
     * from the wizard history or from the member's stored index.
     */
    private Panel buildOptionScreen() {
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        TextLabel label = new TextLabel(StringTable.strings[313], true, ScrollList.contentWidth);
        ((Panel) contentScreen).add(label);
        selector = new RadioGroup();

        for(int i = 0; i < optionNames.length; i++) {
            MarqueeItem wid = new MarqueeItem(optionNames[i], canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector);
            wid.setAttribute(8, 1);
            ((Panel) contentScreen).add(wid);
        }

        if(navigating && MainController2.pathIds != null && MainController2.pathIds.size() >= historyIndex + 1) {
            String choice = (String) MainController2.pathIds.elementAt(historyIndex);
            // While navigating, the stored entry at historyIndex is parsed as the option index.
            selector.selectIndex(SatelliteData.parseIntSafe(choice));
        }

        // While editing, a stored gender that is a valid index selects its option. Other codes
        // leave the selection unchanged.
        if(editingProfile) {
            for(int i = 0; i < optionNames.length; i++) {
                if (SatelliteData.parseIntSafe(SatelliteMidlet.session.member.gender) == i)
                    selector.selectIndex(i);
            }
        }

        MarqueeItem mwid = new MarqueeItem(StringTable.strings[201], canvasWidth, SatelliteData.smallFont);
        if(navigating) {
            if(flowSequence.equals(defaultFlow)) {
                mwid.setAttribute(0, stepIndex + 1 >= flowSequence.length ? 120 : flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            } else {
                mwid.setAttribute(0, flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            }
        } else {
            mwid.setAttribute(13, 1);
        }

        ((Panel) contentScreen).add(mwid);
        mwid = new MarqueeItem(StringTable.strings[255], canvasWidth, SatelliteData.smallFont);
        mwid.setAttribute(0, -1);
        MarqueeItem mwid1 = new MarqueeItem(StringTable.strings[81], canvasWidth, SatelliteData.smallFont);
        // Marker 137 carries the 81 text, which the profile branch treats as a save of the gender
        // choice.
        mwid1.setAttribute(0, 137);
        MarqueeItem mwid4 = new MarqueeItem(StringTable.strings[43], canvasWidth, SatelliteData.smallFont);
        // Marker 129 returns to the profile menu without saving.
        mwid4.setAttribute(0, 129);
        // In profile mode the back item gets attribute 13. Otherwise, except for a negative
        // stepIndex in the wizard, the 137 and 129 items get it.
        if((navigating && (!navigating || stepIndex < 0)) || editingProfile) {
            if (editingProfile) {
                mwid.setAttribute(13, 1);
            }
        } else {
            mwid1.setAttribute(13, 1);
            mwid4.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(mwid);
        ((Panel) contentScreen).add(mwid1);
        ((Panel) contentScreen).add(mwid4);
        return (Panel) contentScreen;
    }

    /**
     * Confirm screen with a short text field, an item that always carries 155, and an optional
     * second item. It resets the location list to page 1 so that the 155 request starts on the
     * first page.
     */
    private Panel buildConfirmScreen(int scrImg, String txt, int nextScreen, String nextText) {
        MainController2.listPage = 1;
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        TextLabel label1 = new TextLabel(SatelliteMidlet.strings[5]);
        ((Panel) contentScreen).add(label1);
        // A third of the canvas wide with attribute 17 set to 5. The 155 command reads it as the
        // session key.
        inputField = new TextWidget(canvasWidth / 3, 2);
        inputField.setAttribute(17, 5);
        ((Panel) contentScreen).add(inputField);

        if(navigating) {
            inputField.setText(shortCode);
        }

        // Screens 110 and 141 add one more line of text.
        switch(screenId) {
            case 110:
            case 141:
                ((Panel) contentScreen).addText(StringTable.strings[393], false);
                break;
        }

        MarqueeItem menuItem = new MarqueeItem(txt, canvasWidth, SatelliteData.smallFont);
        menuItem.setAttribute(0, 155);
        ((Panel) contentScreen).add(menuItem);
        menuItem = new MarqueeItem(nextText, canvasWidth, SatelliteData.smallFont);
        menuItem.setAttribute(0, nextScreen);

        // Without a usable next screen or text, the second item gets attribute 13.
        if(nextScreen == 0 || nextText == null) {
            menuItem.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(menuItem);
        return (Panel) contentScreen;
    }

    /**
     * One page of locations as radio items, with next and previous page items and two action
     * items. Page counts come from MainController2.listPages and listPage.
     */
    private Panel buildLocationList(int scrImg, String txt, int nextScreen, String nextText) {
        int maxPages = MainController2.listPages;
        int currentPage = MainController2.listPage;
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        TextLabel label1 = new TextLabel(new StringBuffer().append(StringTable.strings[303]).append(" (").append(StringTable.strings[227]).append(" ").append(currentPage).append(" ").append(StringTable.strings[214]).append(" ").append(maxPages).append("):").toString());
        ((Panel) contentScreen).add(label1);
        ((Panel) contentScreen).addWithValue(canvasWidth, 1, 0x999999);

        selector = new RadioGroup();

        // Each page item is a Hashtable. "location_short_name" gives the item text and
        // "location_id" goes into itemName.
        Enumeration locations = MainController2.pageItems.elements();
        while(locations.hasMoreElements()) {
            Hashtable ht = (Hashtable) locations.nextElement();
            MarqueeItem menuItem = new MarqueeItem((String) ht.get("location_short_name"), canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], selector);
            menuItem.itemName = (String) ht.get("location_id");
            ((Panel) contentScreen).add(menuItem);
        }

        // The first location starts selected.
        selector.selectIndex(0);

        MarqueeItem mwid = new MarqueeItem(new StringBuffer().append(" ").append(StringTable.strings[204]).toString(), canvasWidth, SatelliteData.smallFont);
        // Marker 157 asks for the next page. At page 3 of 3, or with a single page, it gets
        // attribute 13.
        mwid.setAttribute(0, 157);
        if(maxPages <= 1 || currentPage >= maxPages) {
            mwid.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(mwid);
        mwid = new MarqueeItem(new StringBuffer().append(" ").append(StringTable.strings[257]).toString(), canvasWidth, SatelliteData.smallFont);
        // Marker 158 asks for the previous page and gets attribute 13 on page 1.
        mwid.setAttribute(0, 158);
        if(maxPages <= 1 || currentPage <= 1) {
            mwid.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(mwid);
        ((Panel) contentScreen).addWithValue(canvasWidth, 1, 0x999999);

        MarqueeItem tempWidget = new MarqueeItem(txt, canvasWidth, SatelliteData.smallFont);
        if(navigating) {
            if(flowSequence.equals(defaultFlow)) {
                // Here the negative check comes before the end check. A negative last step
                // therefore gives 166, while the other screens give 120.
                tempWidget.setAttribute(0, flowSequence[stepIndex] < 0 ? 166 : stepIndex + 1 >= flowSequence.length ? 120 : Math.abs(flowSequence[stepIndex + 1]));
            } else {
                tempWidget.setAttribute(0, flowSequence[stepIndex] < 0 ? 166 : Math.abs(flowSequence[stepIndex + 1]));
            }
        } else {
            // Outside the wizard this item carries 156, which stores the selection and acts on
            // MainController2.resultCode.
            tempWidget.setAttribute(0, 156);
        }
        ((Panel) contentScreen).add(tempWidget);
        MarqueeItem mwid1 = new MarqueeItem(nextText == null ? "" : nextText, canvasWidth, SatelliteData.smallFont);
        if(nextText != null) {
            if(navigating) {
                // In the wizard, the second item goes back to the current step's screen. Outside
                // it, the item carries 155.
                mwid1.setAttribute(0, Math.abs(flowSequence[stepIndex]));
            } else {
                mwid1.setAttribute(0, 155);
            }
        } else {
            mwid1.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(mwid1);
        return (Panel) contentScreen;
    }

    /**
     * One item per memberList entry, then a new-member item and a 193 item. This screen is built
     * for 118, 131 and 132.
     */
    private Panel buildMemberList() {
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        TextLabel label = new TextLabel(StringTable.strings[50], true);
        ((Panel) contentScreen).add(label);
        ((Panel) contentScreen).addBlank(0, 3);
        ((Panel) contentScreen).addWithValue(canvasWidth, 1, SatelliteData.defaultColor);

        Enumeration members = memberList.elements();
        while(members.hasMoreElements()) {
            Hashtable ht = (Hashtable) members.nextElement();
            MarqueeItem menuItem = new MarqueeItem(new StringBuffer().append(StringTable.strings[45]).append(" ").append((String) ht.get("member_name")).toString(), canvasWidth, SatelliteData.smallFont);
            // The member id becomes the item's tag, and the 118 command copies that tag into
            // member.memberId.
            menuItem.setTag((String) ht.get("member_id"));
            menuItem.setAttribute(0, 118);
            ((Panel) contentScreen).add(menuItem);
        }

        ((Panel) contentScreen).addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
        MarqueeItem mwid = new MarqueeItem(StringTable.strings[61], canvasWidth, SatelliteData.smallFont);
        mwid.setAttribute(0, 120);
        // Reduces to allowNewMember being false.
        if(!allowNewMember && (!navigating || !allowNewMember)) {
            mwid.setAttribute(13, 1);
        }
        ((Panel) contentScreen).add(mwid);
        mwid = new MarqueeItem(SatelliteData.items[0], canvasWidth, SatelliteData.smallFont);
        mwid.setAttribute(0, 193);
        // The 193 item is added but always gets attribute 13 here.
        mwid.setAttribute(13, 1);
        ((Panel) contentScreen).add(mwid);
        return (Panel) contentScreen;
    }

    /**
     * Profile menu. editingProfile sends later commands through the profile branch of
     * commandAction, and nextScreenId 129 selects the title.
     */
    private Panel buildMainMenu() {
        editingProfile = true;
        contentScreen = (Panel) (new ScrollList(canvasWidth, getContentHeight()));
        ((Panel) contentScreen).addBlank(1, 1);
        BoxLayout profilePanel = new BoxLayout(50);
        profilePanel.addBlank(1, 1);
        // Without a member image, sprite 23 stands in. An existing image is wrapped with attribute
        // 6 set.
        Image avatar = SatelliteMidlet.session.member.memberImage;
        SpriteItem avatarDisplay;

        if(null == avatar) {
            avatarDisplay = SatelliteData.sprites[23];
        } else {
            avatarDisplay = (SpriteItem) (new SpriteItem(avatar)).setAttribute(6, 1);
        }
        profilePanel.add(avatarDisplay);
        // The text column is sized against sprite 23 even when the member's own image is shown.
        int imgWidth = SatelliteData.sprites[23].getWidth();
        BoxLayout nameContainer = new BoxLayout(13);

        MarqueeItem listItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[360], canvasWidth - 2 - imgWidth, SatelliteData.smallFont)).setAttribute(0, 301);
        nameContainer.add(listItem);
        ((Panel) contentScreen).add(profilePanel);
        // Marker 159 requests its page again with this screen as the target. It gets attribute 13
        // when there is no image.
        listItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[277], canvasWidth - 2 - imgWidth, SatelliteData.smallFont)).setAttribute(0, 159);

        if(null == avatar) {
            listItem.setAttribute(13, 1);
        }

        nameContainer.add(listItem);
        // The -6000 item starts the camera. It is created with attribute 13 and cleared to 0 only
        // when GameCanvas.fullRedraw is set.
        listItem = (MarqueeItem) ((MarqueeItem) (new MarqueeItem(StringTable.strings[342], canvasWidth - 2 - imgWidth, SatelliteData.smallFont)).setAttribute(0, -6000)).setAttribute(13, 1);

        if(GameCanvas.fullRedraw) {
            listItem.setAttribute(13, 0);
        }

        nameContainer.add(listItem);
        profilePanel.add(nameContainer);
        ((Panel) contentScreen).addBlank(0, 2);

        MarqueeItem menuItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[47], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 135);
        ((Panel) contentScreen).add(menuItem);
        MarqueeItem menuItem2 = (MarqueeItem) (new MarqueeItem(StringTable.strings[197], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 136);
        ((Panel) contentScreen).add(menuItem2);
        int gendVal = SatelliteData.parseIntSafe(SatelliteMidlet.session.member.gender);
        MarqueeItem menuItem3 = (MarqueeItem) (new MarqueeItem("", canvasWidth, SatelliteData.smallFont)).setAttribute(0, 137);

        // Gender 0 or 1 shows its option name, and 2 shows strings[364]. Values outside 0 to 2
        // give the item attribute 13. A null gender that still parses into that range leaves the
        // text empty.
        if(-1 < gendVal && (gendVal <= 2)) {
            if(SatelliteMidlet.session.member.gender != null && 2 > gendVal) {
                menuItem3.setText(new StringBuffer().append(StringTable.strings[135]).append(": ").append(optionNames[gendVal]).toString());
            } else if(SatelliteMidlet.session.member.gender != null && gendVal == 2) {
                menuItem3.setText(new StringBuffer().append(StringTable.strings[135]).append(": ").append(StringTable.strings[364]).toString());
            }
        } else {
            menuItem3.setAttribute(13, 1);
        }

        ((Panel) contentScreen).add(menuItem3);
        menuItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[82], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 191);
        ((Panel) contentScreen).add(menuItem);
        menuItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[71], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 190);
        ((Panel) contentScreen).add(menuItem);
        int length = fieldLabels.length / 2;
        Vector slotItems = new Vector(length);

        // Falls through on purpose: one entry per available slot, highest first
        switch(length) {
            case 10:
                menuItem = (MarqueeItem) (new MarqueeItem(fieldLabels[9], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 189);
                slotItems.addElement(menuItem);

            case 9:
                MarqueeItem mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[8], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 188);
                slotItems.addElement(mwid);

            case 8:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[7], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 187);
                slotItems.addElement(mwid);

            case 7:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[6], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 186);
                slotItems.addElement(mwid);

            case 6:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[5], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 185);
                slotItems.addElement(mwid);

            case 5:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[4], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 184);
                slotItems.addElement(mwid);

            case 4:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[3], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 183);
                slotItems.addElement(mwid);

            case 3:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[2], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 182);
                slotItems.addElement(mwid);

            case 2:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[1], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 181);
                slotItems.addElement(mwid);

            case 1:
                mwid = (MarqueeItem) (new MarqueeItem(fieldLabels[0], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 180);
                slotItems.addElement(mwid);
                break;

            default:
                break;
        }

        // Adding in reverse puts the slots in ascending order, 180 first.
        for(int i = slotItems.size() - 1; i >= 0; i--) {
            ((Panel) contentScreen).add((MarqueeItem) slotItems.elementAt(i));
        }

        // Marker 143 leads to the confirm screen that sets resultCode 144.
        menuItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[154], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 143);
        ((Panel) contentScreen).add(menuItem);
        // Marker 833 fills locationProfile from the member and opens screen 833.
        menuItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[119], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 833);
        ((Panel) contentScreen).add(menuItem);
        ((Panel) contentScreen).addBlank(0, 2);
        ((Panel) contentScreen).addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
        // Marker 202 is handed on by the default navigation.
        menuItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[81], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 202);
        ((Panel) contentScreen).add(menuItem);
        SatelliteMidlet.session.locationProfile.nextScreenId = 129;
        return (Panel) contentScreen;
    }

    /**
     * Sets softKeysActive. When SatelliteMidlet.backCommand exists, it also sets the LoadingScreen
     * status to null for true or to an empty string for false.
     */
    public final void setWaiting(boolean flag) {
        if(SatelliteMidlet.backCommand == null) {
            softKeysActive = flag;
        } else {
            if(flag) {
                LoadingScreen.setStatus((String) null);
                softKeysActive = true;
            } else {
                LoadingScreen.setStatus("");
                softKeysActive = false;
            }
        }
    }

    /**
     * Key handling: drops keys while loading, routes soft-key commands (including a wizard back
     * path that mirrors the -1 command), handles up, down and fire, and passes allowed characters
     * to a focused text widget. Every exception and error is swallowed.
     */
    public final void keyPressed(int keyCode) {
        try {
            // While loading, only key -7 gets past, and only when compact is false.
            if(LoadingScreen.loading && (keyCode != -7 || LoadingScreen.compact)) {
                return;
            }

            boolean flag = true;
            // On screens 132, 118, 115, 101 and 131, a key pressed during loading clears waiting
            // and lets the command through.
            boolean flag2 = LoadingScreen.loading && (screenId == 132 || screenId == 118 || screenId == 115 || screenId == 101 || screenId == 131);
            Command command = getCommand(keyCode);

            if(softKeysActive || flag2 || navigating && command == SatelliteMidlet.backCommand) {
                if(flag2) {
                    setWaiting(false);
                }

                // Back does nothing on 101, or on 115 after previousContext was set to -1.
                if(navigating && command == SatelliteMidlet.backCommand && (screenId == 101 || -1 == previousContext && screenId == 115)) {
                    return;
                }

                if(navigating && command == SatelliteMidlet.backCommand && screenId != 103) {
                    if(screenId == 115) {
                        return;
                    }

                    // An error raised after sign-in returns to 115 once, and previousContext
                    // becomes -1.
                    if(previousContext == 115 && screenId == -100) {
                        SatelliteMidlet.session.navigate(this, 115, Integer.MAX_VALUE);
                        previousContext = -1;
                        return;
                    }

                    if(screenId == 160) {
                        SatelliteMidlet.session.navigate(this, 102, Integer.MAX_VALUE);
                        return;
                    }

                    if(screenId == 104) {
                        SatelliteMidlet.session.navigate(this, 102, Integer.MAX_VALUE);
                        return;
                    }

                    if(screenId == 102) {
                        return;
                    }

                    // Back from the location list shows the current step's screen again.
                    if(screenId == 156) {
                        SatelliteMidlet.session.navigate(this, Math.abs(flowSequence[stepIndex]), Integer.MAX_VALUE);
                        return;
                    }

                    // Back from an error screen pops the failed step's chunk and shows the current
                    // step again, with stepIndex unchanged.
                    if(screenId == -100) {
                        if(null != MainController2.pathStack && MainController2.pathStack.size() > 0) {
                            int count = ((Integer) MainController2.pathStack.pop()).intValue();
                            historyIndex -= count;
                        }
                        SatelliteMidlet.session.navigate(this, Math.abs(flowSequence[stepIndex]), Integer.MAX_VALUE);
                        return;
                    }

                    // The typed input is stored first and its chunk popped at once, so the text is
                    // kept while historyIndex ends where it started. With historyIndex 5, stack
                    // [2, 3] and one field: the index goes 5, 6, 5, then the next pop makes it 2
                    // and lowers stepIndex.
                    if(screenId != 110 && recordInput(-1) && MainController2.pathStack.size() > 0) {
                        int count = ((Integer) MainController2.pathStack.pop()).intValue();
                        historyIndex -= count;
                    }

                    if(MainController2.pathStack.size() > 0) {
                        int count = ((Integer) MainController2.pathStack.pop()).intValue();
                        historyIndex -= count;
                        stepIndex--;
                    }

                    // Backing out of the first flow step returns to the screen that started the
                    // flow.
                    if(screenId == Math.abs(flowSequence[0])) {
                        SatelliteMidlet.session.navigate(this, previousContext, Integer.MAX_VALUE);
                        return;
                    }

                    SatelliteMidlet.session.navigate(this, Math.abs(flowSequence[stepIndex]), Integer.MAX_VALUE);
                    return;
                }

                // Other soft-key commands go to the session's commandAction.
                if(command != null) {
                    SatelliteMidlet.session.commandAction(command, this);
                }
            }

            // With fullRedraw set, a key used by the camera stops here.
            if(GameCanvas.fullRedraw && handleCameraKey(keyCode)) {
                return;
            }

            if(keyCode < 0) {
                // Game actions 1 and 6 are Canvas.UP and Canvas.DOWN, and 8 is Canvas.FIRE.
                int gameAction = getGameAction(keyCode);
                switch(gameAction) {
                    case 1:
                    case 6:
                        // Starts the repeat timer on the first press and keeps the key code in
                        // frameCount.
                        if(0 > ticks) {
                            ticks = 0;
                            keyHeld = true;
                        }

                        frameCount = keyCode;
                        break;
                }

                switch(gameAction) {
                    case 1:
                        // Up runs pollCapture, whose result decides whether the base class also
                        // gets the key. On date screens it runs only when the list needs a scroll
                        // bar.
                        if(!isActive()) {
                            switch(screenId) {
                                case 162:
                                case 190:
                                    if(((ScrollList) contentScreen).needsScrollBar()) {
                                        pollCapture();
                                    }
                                    break;

                                default:
                                    flag = pollCapture();
                            }
                        }
                        break;

                    case 6:
                        if(!isActive()) {
                            switch(screenId) {
                                case 162:
                                case 190:
                                    if(((ScrollList) contentScreen).needsScrollBar()) {
                                        // On a 140-pixel canvas, an offset of -5 keeps the key
                                        // from the base class, while -12 lets it through. Canvases
                                        // 210 or more pixels high always let it through.
                                        waitForCapture();
                                        ScrollList list = (ScrollList) contentScreen;
                                        // Keep the key from the base class while the list has not scrolled far enough for the screen height
                                        if(canvasHeight <= 120 && list.contentOffsetY > -20
                                                || canvasHeight > 120 && canvasHeight <= 150 && list.contentOffsetY > -12
                                                || canvasHeight > 150 && canvasHeight < 210 && list.contentOffsetY >= -12) {
                                            flag = false;
                                        }
                                    }
                                    break;

                                default:
                                    flag = waitForCapture();
                            }
                        }
                        break;

                    case 8:
                        // Fire while active goes to the base class, then focus returns to the
                        // content panel and the overlay is hidden.
                        if(isActive()) {
                            super.keyPressed(keyCode);
                            setFocus((Navigator) contentScreen);
                            hideOverlay();
                            return;
                        }

                        flag = true;
                        break;
                }
            }

            // Allowed characters reach the base class only when the focused child is a TextWidget.
            if(SatelliteData.isAllowedChar(keyCode) && null != contentScreen && !isActive()) {
                Vector children = contentScreen.getChildren();
                if(null != children && children.elementAt(((Panel) contentScreen).focusIndex) instanceof TextWidget) {
                    super.keyPressed(keyCode);
                }
            }

            // Keys other than allowed characters go to the base class unless an up or down branch
            // above set flag to false.
            if(flag && !SatelliteData.isAllowedChar(keyCode)) {
                super.keyPressed(keyCode);
            }

            repaint();
            return;
        } catch(Exception ex) {
            return;
        } catch(Error error) {
            return;
        }
    }

    // Stores the current screen's input in the path history; true when something was stored
    private boolean recordInput(int keyCode) {
        boolean recorded = false;
        // Screen 115 reports true without touching pathIds or pathStack.
        if(screenId == 115) {
            return true;
        }

        // The date step stores only for the -1 back command or markers above 10. The arrow markers
        // 0 to 5 store nothing and go on to adjustDate.
        if(screenId == 162 && keyCode > 10 || screenId == 162 && keyCode == -1) {
            // At the end of the history, values are appended. On a revisited step they overwrite
            // the stored entries in place.
            if(historyIndex == MainController2.pathIds.size()) {
                MainController2.pathIds.addElement(new Integer(dateParts[1]));
                MainController2.pathIds.addElement(new Integer(dateParts[0] + 1));
                MainController2.pathIds.addElement(new Integer(dateParts[2]));
            } else {
                // A 166 submit with the same date and later entries present sets resubmit to
                // false, so commandAction skips the resubmission.
                if(((Integer) MainController2.pathIds.elementAt(historyIndex)).intValue() == dateParts[1]
                        && ((Integer) MainController2.pathIds.elementAt(historyIndex + 1)).intValue() == dateParts[0] + 1
                        && ((Integer) MainController2.pathIds.elementAt(historyIndex + 2)).intValue() == dateParts[2] && keyCode == 166
                        && historyIndex + 3 < MainController2.pathIds.size()) {
                    resubmit = false;
                }

                MainController2.pathIds.setElementAt(new Integer(dateParts[1]), historyIndex);
                MainController2.pathIds.setElementAt(new Integer(dateParts[0] + 1), historyIndex + 1);
                MainController2.pathIds.setElementAt(new Integer(dateParts[2]), historyIndex + 2);
            }

            // The date always counts as a chunk of three entries.
            MainController2.pathStack.push(new Integer(3));
            historyIndex += 3;
            recorded = true;
        } else if(screenId != 162) {
            Vector inputItems = new Vector();
            Integer inputCount;
            // A chunk is stored only when collectTexts found at least one text. Otherwise nothing
            // is pushed and false is returned.
            if((inputCount = new Integer(collectTexts(inputItems))).intValue() > 0) {
                if(historyIndex == MainController2.pathIds.size()) {
                    for(int i = 0; i < inputItems.size(); ++i) {
                        MainController2.pathIds.addElement(inputItems.elementAt(i));
                    }
                } else {
                    boolean unchanged = true;
                    for(int j = 0; j < inputItems.size(); ++j) {
                        // Any text that differs from the stored text makes the step count as
                        // changed.
                        if(((String) MainController2.pathIds.elementAt(historyIndex + j)).compareTo((String) inputItems.elementAt(j)) != 0) {
                            unchanged = false;
                        }
                        MainController2.pathIds.setElementAt(inputItems.elementAt(j), historyIndex + j);
                    }

                    // Screen 112 is always submitted again, even when unchanged.
                    if(unchanged && keyCode == 166 && screenId != 112 && historyIndex + inputItems.size() < MainController2.pathIds.size()) {
                        resubmit = false;
                    }
                }
                MainController2.pathStack.push(inputCount);
                historyIndex += inputCount.intValue();
                recorded = true;
            }
        }
        return recorded;
    }

    /**
     * Handles a chosen item or command. The base class's handleAction goes first, then special and
     * camera markers, then error screens. Field values are saved next, then wizard history and
     * profile saves are handled, and finally the marker is routed to navigation or a page request.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // On the listed screens, home and search also go to the session's commandAction, and
        // processing carries on below.
        if((command.equals(SatelliteMidlet.homeCommand) || command.equals(SatelliteMidlet.searchCommand))
                && (screenId == 115 || screenId == 101 || screenId == 118 || screenId == 135 || screenId == 136 || screenId == 138 || screenId == 129 || screenId == 131 || screenId == 132
                || screenId == 139 || screenId == 140 || screenId == 137 || screenId == 151 || screenId == 152 || screenId == 155 || screenId == 156 || screenId == 143)) {
            SatelliteMidlet.session.commandAction(command, this);
        }

        Widget widget;
        // The command's tag is the chosen widget, and its index is the marker every branch below
        // tests.
        int comMarker = (widget = (Widget) TaggedCommand.tagOf(command)).getIndex();

        if(handleAction(widget, comMarker)) {
            return;
        }

        // Opens SatelliteData.baseUrl through the platform and then shuts down. A failure returns
        // without shutting down.
        if(comMarker == -300) {
            try {
                MainController2.midlet.platformRequest(SatelliteData.baseUrl);
                if(SatelliteData.dirty) {
                    MainController2.shutdown();
                }
                MainController2.shutdown();
                return;
            } catch(Exception ex) {
                return;
            }
        }

        // An error shown for pending screen 404 ends the app.
        if(screenId == -100 && pendingScreenId == 404) {
            MainController2.shutdown();
            return;
        }

        // On screen 193, -8001 returns to the stored return screen. -8000 opens items[1] with two
        // app properties appended, using fallback strings when they are absent, then shuts down.
        // Other markers do nothing.
        if(screenId == 193) {
            switch(comMarker) {
                case -8001:
                    SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.locationProfile.returnScreenId, Integer.MAX_VALUE);
                    break;
                case -8000:
                    try {
                        MainController2.midlet.platformRequest(new StringBuffer().append(SatelliteData.items[1]).append("")
                                .append(MainController2.midlet.getAppProperty("icc-carrier") == null ? "Sprint" : MainController2.midlet.getAppProperty("icc-carrier")).append("/")
                                .append(MainController2.midlet.getAppProperty("icc-httype") == null ? "UnknownPhone" : MainController2.midlet.getAppProperty("icc-httype")).toString());
                        if(SatelliteData.dirty) {
                            MainController2.shutdown();
                        }
                        MainController2.shutdown();
                        return;
                    } catch(Exception ex) {
                        return;
                    }
                default:
                    break;
            }
            return;
        }

        if(-6000 == comMarker) {
            // The chosen widget becomes pendingScreen before the camera starts.
            pendingScreen = (Navigator) widget;
            startCamera();
            return;
        }

        if(-6002 == comMarker) {
            startCamera();
            return;
        }

        if(-6003 == comMarker) {
            stopCamera();
            return;
        }

        if(-6001 == comMarker) {
            // The snapshot is scaled to sprite 23's size and set up as a one-item page. After the
            // camera stops, page 295 is requested, and notify and layout are run again to rebuild
            // the screen.
            MainController2.pageImage = SatelliteData.scaleImage(GameCanvas.snapshot, SatelliteData.sprites[23].getWidth(), SatelliteData.sprites[23].getHeight2());
            MainController2.pageIds = new String[]{"C@MER@"};
            MainController2.pageIndex = 0;
            stopCamera();
            MainController2.pendingTarget = -1;
            SatelliteMidlet.session.requestPage(295, true, this, 295, Integer.MAX_VALUE);
            hideNotify();
            showNotify();
            initLayout();
            return;
        }

        if(screenId == -100 || screenId == -101 || screenId == -300) {
            // Leaving an error screen in the wizard pops the failed step's chunk, except when
            // resultCode is 110. With nothing to pop, markers 118 and 115 from -100 go straight
            // there.
            if(navigating && resultCode != 110) {
                if(null != MainController2.pathStack && MainController2.pathStack.size() > 0) {
                    int count = ((Integer) MainController2.pathStack.pop()).intValue();
                    historyIndex -= count;
                } else if(screenId == -100 && (comMarker == 118 || comMarker == 115)) {
                    SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                    return;
                }
            }

            // The first text gathered is saved for the screen that raised the error. createContent
            // restores it once and clears resultItems.
            if(navigating && screenId == -100 && resultItems != null) {
                Vector inputs = new Vector();
                collectTexts(inputs);
                SatelliteData.pendingMessage = inputs.size() > 0 ? (String) inputs.elementAt(0) : null;
                SatelliteMidlet.session.navigate(this, resultCode, Integer.MAX_VALUE);
                return;
            }

            // Otherwise the marker itself is the next screen.
            SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
            return;
        }

        switch(screenId) {
            // Each input step copies its field into shared session or SatelliteData state before
            // routing. 161, 163 and 191 read their text and keep none of it here.
            case 106:
                SatelliteData.userName = inputField.getText();
                break;

            case 107:
                SatelliteMidlet.session.member.name = inputField.getText();
                break;

            case 108:
                SatelliteMidlet.session.member.gender = selector.getSelectedValue();
                break;

            case 109:
                SatelliteMidlet.session.member.headline = inputField.getText();
                break;

            case 112:
                SatelliteData.appGuid = inputField.getText();
                break;

            case 161:
                inputField.getText();
                secondInputField.getText();
                break;

            case 163:
                inputField.getText();
                break;

            case 165:
                SatelliteData.customerId = inputField.getText();
                break;

            default:
                break;
        }

        // The only case that skips this block while navigating is screen 156 with marker 110.
        if(navigating && screenId != 167 && screenId != 118 && screenId != 115 && (110 == screenId || 156 != screenId || 110 != comMarker)) {
            // Back, paging and screen 110 store nothing. Every other marker records the step's
            // input first.
            if(-1 != comMarker && 110 != screenId && comMarker != 157 && comMarker != 158) {
                if(recordInput(comMarker)) {
                    // For an unchanged resubmit, the marker becomes the next flow screen. With
                    // flow {106, -107, 109} at step 1, marker 166 becomes 109.
                    if(!resubmit) {
                        comMarker = Math.abs(flowSequence[stepIndex + 1]);
                        resubmit = true;
                    }
                    // Marker 166 leaves stepIndex alone, because getScreenTitle advances it when
                    // screen 167 follows.
                    if(166 != comMarker) {
                        ++stepIndex;
                    }
                } else if(screenId != 101 && screenId != 132 && screenId != 102 && screenId != 103 && screenId != 104 && screenId != 160 && screenId != 162) {
                    return;
                }
            } else if(110 == screenId && comMarker != -1) {
                shortCode = inputField.getText();
            }
        }

        // Profile branch. These markers bypass it: navigation, paging, camera, confirm, back and
        // reset.
        if(editingProfile && comMarker != 159 && comMarker != 301 && comMarker != 204 && comMarker != 833 && comMarker != 157 && comMarker != 158 && comMarker != 156 && comMarker != 155
                && comMarker != -1 && comMarker != -200) {
            // An item whose tag is neither save text opens an editor: pendingCommand is set and
            // the session navigates to the marker. On screen 190, markers below 20 adjust the date
            // instead.
            if(!((MarqueeItem) widget).getTag().equals(StringTable.strings[294]) && !((MarqueeItem) widget).getTag().equals(StringTable.strings[81])) {
                if(screenId == 190 && comMarker < 20) {
                    adjustDate(comMarker);
                    return;
                }
                setWaiting(true);
                pendingCommand = comMarker;
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;
            }

            boolean shouldRequest = true;
            // The about-me answers need their array, which otherwise only the re-read after a save
            // makes.
            if(null == SatelliteMidlet.session.member.attr) {
                SatelliteMidlet.session.member.attr = new String[fieldLabels.length / 2];
            }
            // Saves the edited value by marker. Unlisted markers only navigate, and nothing is
            // requested.
            switch(comMarker) {
                case 135:
                case 136:
                    // Name and headline edits both go through member.editText.
                    SatelliteMidlet.session.member.editText = inputField.getText();
                    break;

                case 137:
                    for(int x = 0; x < optionNames.length; ++x) {
                        // The gender becomes the index of the option whose text matches the
                        // selection. With no match, it stays unchanged.
                        if (optionNames[x].equals(selector.getSelectedValue())) {
                            SatelliteMidlet.session.member.gender = Integer.toString(x);
                        }
                    }
                    break;

                case 180:
                    SatelliteMidlet.session.member.attr[0] = inputField.getText();
                    break;

                case 181:
                    SatelliteMidlet.session.member.attr[1] = inputField.getText();
                    break;

                case 182:
                    SatelliteMidlet.session.member.attr[2] = inputField.getText();
                    break;

                case 183:
                    SatelliteMidlet.session.member.attr[3] = inputField.getText();
                    break;

                case 184:
                    SatelliteMidlet.session.member.attr[4] = inputField.getText();
                    break;

                case 185:
                    SatelliteMidlet.session.member.attr[5] = inputField.getText();
                    break;

                case 186:
                    SatelliteMidlet.session.member.attr[6] = inputField.getText();
                    break;

                case 187:
                    SatelliteMidlet.session.member.attr[7] = inputField.getText();
                    break;

                case 188:
                    SatelliteMidlet.session.member.attr[8] = inputField.getText();
                    break;

                case 189:
                    SatelliteMidlet.session.member.attr[9] = inputField.getText();
                    break;

                case 190:
                    // The month is stored 1-based. dateParts {2, 14, 1990} stores "14", "3" and
                    // "1990".
                    SatelliteMidlet.session.member.birthDay = Integer.toString(dateParts[1]);
                    SatelliteMidlet.session.member.birthMonth = Integer.toString(dateParts[0] + 1);
                    SatelliteMidlet.session.member.birthYear = Integer.toString(dateParts[2]);
                    break;
                case 191:
                    inputField.getText();
                    break;
                default:
                    LoadingScreen.setStatus((String) null);
                    SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                    shouldRequest = false;
                    break;
            }

            if(shouldRequest) {
                // Sends the edited field by requesting the pendingCommand page, with 129 (the
                // profile menu) as the target.
                SatelliteMidlet.session.requestPage(pendingCommand, true, this, 129, Integer.MAX_VALUE);
            }

            // Both widgets are cleared after a save or navigation.
            inputField = null;
            selector = null;
            return;
        }

        switch(comMarker) {
            case -200:
                // Marker -200 resets SatelliteData and stays on this screen.
                SatelliteData.reset();
                return;

            case -1:
                // Same wizard back path as the back key. Outside the wizard, -1 goes to the screen
                // numbered one lower, so 109 goes to 108.
                if(navigating) {
                    if(screenId == 160) {
                        SatelliteMidlet.session.navigate(this, 102, Integer.MAX_VALUE);
                        return;
                    }

                    if(screenId == 104) {
                        SatelliteMidlet.session.navigate(this, 102, Integer.MAX_VALUE);
                        return;
                    }

                    if(screenId == 102) {
                        SatelliteMidlet.session.navigate(this, 101, Integer.MAX_VALUE);
                        return;
                    }

                    if(screenId != 110 && recordInput(comMarker) && MainController2.pathStack.size() > 0) {
                        int count = ((Integer) MainController2.pathStack.pop()).intValue();
                        historyIndex -= count;
                    }

                    if(MainController2.pathStack.size() > 0) {
                        int count = ((Integer) MainController2.pathStack.pop()).intValue();
                        historyIndex -= count;
                        stepIndex--;
                    }

                    if(screenId == Math.abs(flowSequence[0])) {
                        SatelliteMidlet.session.navigate(this, previousContext, Integer.MAX_VALUE);
                        return;
                    }

                    SatelliteMidlet.session.navigate(this, Math.abs(flowSequence[stepIndex]), Integer.MAX_VALUE);
                    return;
                }

                SatelliteMidlet.session.navigate(this, screenId - 1, Integer.MAX_VALUE);
                return;

            case 101:
                // Marker 101 comes from two items. The back item of 114 and 115 (text
                // strings[255]) shows 101 again, and the other goes on toward 102.
                if(SatelliteData.equalsIgnoreCase(widget.getTag(), StringTable.strings[255])) {
                    SatelliteMidlet.session.navigate(this, 101, Integer.MAX_VALUE);
                    return;
                }
                if(accountMessage != null && !"".equals(accountMessage)) {
                    SatelliteMidlet.session.navigate(this, 102, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.requestPage(102, true, this, 102, Integer.MAX_VALUE);
                return;

            case 102:
                // Clears history, customerId and appGuid so registration starts fresh, then opens
                // 104.
                MainController2.pathIds.removeAllElements();
                if (MainController2.pathStack != null) {
                    MainController2.pathStack.removeAllElements();
                }
                SatelliteData.customerId = "";
                SatelliteData.appGuid = "";
                historyIndex = 0;
                previousContext = screenId;
                SatelliteMidlet.session.navigate(this, 104, Integer.MAX_VALUE);
                return;

            case 103:
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;

            case 104:
                // Starts the flow at its first step and remembers 104 as the screen to return to.
                stepIndex = 0;
                previousContext = screenId;
                SatelliteMidlet.session.navigate(this, Math.abs(flowSequence[stepIndex]), Integer.MAX_VALUE);
                return;

            case 106:
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;

            case 107:
                // The marker opens 107 from elsewhere. On 107 itself it is handled below.
                if(screenId != 107) {
                    SatelliteMidlet.session.navigate(this, 107, Integer.MAX_VALUE);
                    return;
                }

                // Outside the wizard, a nonempty name moves on to 109, while an empty one
                // stays on 107.
                if(!navigating) {
                    SatelliteMidlet.session.member.name = inputField.getText();
                    if (inputField.getText().length() != 0) {
                        SatelliteMidlet.session.navigate(this, 109, Integer.MAX_VALUE);
                        return;
                    }
                }
                break;

            case 108:
                if(screenId != 108) {
                    SatelliteMidlet.session.navigate(this, 108, Integer.MAX_VALUE);
                    return;
                }
                break;

            case 109:
                // In the wizard, marker 109 just opens the screen. Outside it, page 109 is
                // requested with 151 as the target.
                if(navigating) {
                    SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                    return;
                }
                SatelliteMidlet.session.requestPage(109, true, this, 151, Integer.MAX_VALUE);
                return;

            case 112:
                // From elsewhere 112 is opened. On 112 the first field becomes appGuid, and page
                // 112 is requested with 115 as the target.
                if(screenId != 112) {
                    SatelliteMidlet.session.navigate(this, 112, Integer.MAX_VALUE);
                    return;
                }
                SatelliteData.appGuid = inputField.getText();
                SatelliteMidlet.session.requestPage(112, true, this, 115, Integer.MAX_VALUE);
                return;

            case 113:
                SatelliteMidlet.session.navigate(this, 115, Integer.MAX_VALUE);
                return;

            case 114:
                // Keeps the typed user name and opens the sign-in screen.
                SatelliteData.userName = inputField.getText();
                SatelliteMidlet.session.navigate(this, 115, Integer.MAX_VALUE);
                return;

            case 115:
                if(screenId != 115) {
                    SatelliteMidlet.session.navigate(this, 115, Integer.MAX_VALUE);
                    return;
                }
                accountMessage = null;
                // Reads only fields without attribute 13. With flags[2] set, the second field sets
                // both userName and customerId, and the first field, when read, then overrides
                // userName.
                if(secondInputField.attributes[13] != 1) {
                    if (SatelliteData.flags[2]) {
                        SatelliteData.userName = secondInputField.getText();
                    }
                    SatelliteData.customerId = secondInputField.getText();
                }

                if(inputField.attributes[13] != 1) {
                    SatelliteData.userName = inputField.getText();
                }
                SatelliteData.appGuid = noteField.getText();
                // Requests page 115 only when user name and appGuid are non-empty, and customerId
                // too unless its field has attribute 13. Otherwise the command ends silently.
                if (!SatelliteData.userName.equals("") && !SatelliteData.appGuid.equals("") && (secondInputField.attributes[13] == 1 || !SatelliteData.customerId.equals(""))) {
                    previousContext = screenId;
                    SatelliteMidlet.session.requestPage(115, true, this, 118, Integer.MAX_VALUE);
                    return;
                }
                return;

            case 117:
                // Stores both fields and requests page 117, returning to 115.
                SatelliteData.userName = inputField.getText();
                SatelliteData.customerId = secondInputField.getText();
                SatelliteMidlet.session.requestPage(comMarker, true, this, 115, Integer.MAX_VALUE);
                return;

            case 118:
                LoadingScreen.setStatus((String) null);
                // The member's label becomes member.memberId, and Integer.MIN_VALUE is passed as the
                // target screen.
                SatelliteMidlet.session.member.memberId = widget.getTag();
                SatelliteMidlet.session.requestPage(118, true, this, Integer.MIN_VALUE, Integer.MAX_VALUE);
                return;

            case 120:
                // Outside the member lists, page 120 is requested toward 132. From them, the
                // session navigates to 120, and getScreenTitle resets the wizard there.
                if(screenId != 118 && screenId != 131 && screenId != 132) {
                    SatelliteMidlet.session.requestPage(120, true, this, 132, Integer.MAX_VALUE);
                    return;
                }
                previousContext = screenId;
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;

            case 155:
                // Without a field, the marker just navigates. The field is cleared after one read,
                // so a second 155 takes that path.
                if(null == inputField) {
                    SatelliteMidlet.session.navigate(this, 155, Integer.MAX_VALUE);
                    return;
                }

                MainController2.sessionKey = inputField.getText();
                inputField = null;
                // An empty key shows a message on the -100 screen instead of requesting.
                if(0 == MainController2.sessionKey.length()) {
                    SatelliteMidlet.session.showMessage(-100, this, StringTable.strings[246]);
                    return;
                }

                SatelliteMidlet.session.requestPage(155, true, this, 156, Integer.MAX_VALUE);
                return;

            case 156:
                if(null != selector.getSelected()) {
                    // The selected index is stored. Result code 111 opens 112, 152 requests page
                    // 120 toward 132, and any other code is requested as its own page while
                    // waiting. With nothing selected, nothing happens.
                    MainController2.listIndex = selector.selectedIndex;
                    if(MainController2.resultCode == 111) {
                        SatelliteMidlet.session.navigate(this, 112, Integer.MAX_VALUE);
                        return;
                    }
                    if(MainController2.resultCode == 152) {
                        SatelliteMidlet.session.requestPage(120, true, this, 132, Integer.MAX_VALUE);
                        return;
                    }
                    if(111 != MainController2.resultCode) {
                        setWaiting(true);
                        SatelliteMidlet.session.requestPage(MainController2.resultCode, true, this, MainController2.resultCode, Integer.MAX_VALUE);
                        return;
                    }
                }
                break;

            case 157:
                // Moves to the next page and requests the list again toward 156.
                MainController2.listPage++;
                SatelliteMidlet.session.requestPage(155, true, this, 156, Integer.MAX_VALUE);
                return;

            case 158:
                // Moves to the previous page and requests the list again toward 156.
                MainController2.listPage--;
                SatelliteMidlet.session.requestPage(155, true, this, 156, Integer.MAX_VALUE);
                return;

            case 159:
                // Requests page 159 and comes back to the current screen.
                SatelliteMidlet.session.requestPage(comMarker, true, this, screenId, Integer.MAX_VALUE);
                return;

            case 163:
                // The field is cleared before screen 163 opens.
                inputField = null;
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;

            case 164:
                if(screenId != 164) {
                    SatelliteMidlet.session.navigate(this, 164, Integer.MAX_VALUE);
                    return;
                }
                break;

            case 165:
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;

            case 166:
                selectedItems.removeAllElements();
                // Copies the most recent chunk. With historyIndex 7 and a top count of 3, entries
                // 4, 5 and 6 are copied, then the fixed trailing string is added before page 166
                // is requested toward 167.
                for(int ctr = historyIndex - ((Integer) MainController2.pathStack.peek()).intValue(); ctr < historyIndex; ++ctr) {
                    selectedItems.addElement(MainController2.pathIds.elementAt(ctr));
                }
                selectedItems.addElement("sdph");
                SatelliteMidlet.session.requestPage(166, true, this, 167, Integer.MAX_VALUE);
                return;

            case 193:
                // Stores the current screen so that -8001 on screen 193 can return here.
                SatelliteMidlet.session.locationProfile.returnScreenId = screenId;
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                return;

            case 301:
                // Sets the list page, page number, member name and the screen to return to before
                // requesting page 301.
                MainController2.lastPage = 258;
                MainController2.pageNum = 1;
                MainController2.currentId = SatelliteMidlet.session.member.name;
                MainController2.pendingTarget = screenId;
                SatelliteMidlet.session.requestPage(comMarker, true, this, comMarker, Integer.MAX_VALUE);
                return;

            case 833:
                // Fills locationProfile with the member's id and headline, item kind 2 and empty
                // title and description, and stores this screen as the return screen.
                SatelliteMidlet.session.locationProfile.memberId = SatelliteMidlet.session.member.memberId;
                SatelliteMidlet.session.locationProfile.photoCaption = SatelliteMidlet.session.member.headline;
                SatelliteMidlet.session.locationProfile.itemKind = 2;
                SatelliteMidlet.session.locationProfile.title = "";
                SatelliteMidlet.session.locationProfile.description = "";
                SatelliteMidlet.session.locationProfile.returnScreenId = screenId;
                SatelliteMidlet.session.navigate(this, 833, Integer.MAX_VALUE);
                return;

            default:
                switch(screenId) {
                    case 162:
                    case 190:
                        // On date screens, markers below 20 are arrow steps. Every other marker is
                        // treated as the next screen.
                        if(comMarker < 20) {
                            adjustDate(comMarker);
                            return;
                        }
                        break;
                    default:
                        break;
                }

                LoadingScreen.setStatus((String) null);
                SatelliteMidlet.session.navigate(this, comMarker, Integer.MAX_VALUE);
                break;
        }
    }
}
