/*
 * Builds and drives the screens for viewing posts, events and links, their comment lists and
 * message boards, a paged grid of gallery pictures with its picture view, and a star-rating
 * picker, all chosen by the integer screenId. createContent dispatches on screenId to a builder.
 * The builder reads shared session state (mediaState, activeMember, currentProfile, listItems) and
 * static MainController2 fields, and returns a Panel whose selectable rows carry an integer tag in
 * attribute 0. commandAction recovers that tag from the command and, with the current screenId,
 * updates session fields and then either navigates or requests a page, while keyPressed turns grid
 * scrolling past an edge into synthesized -9000 or -9001 commands. Builders also set state that
 * commandAction later reads: pendingContext, currentItem, searchField, savedContext and sometimes
 * a rewritten screenId. A screen's content must therefore be built before its picks are handled.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * getScreenTitle and getMenuLabels switch on screenId as it stands when they run, so a call made
 * after createContent sees any id the builders rewrote, for example 266 turned into 265 or 258
 * turned into 315.
 */
public final class MediaUI extends GameCanvas
{
	// Screen id of the last gallery grid shown, used to return to it
	private static int savedContext;
	/**
	 * Vertical box that showCaptureMenu fills with the range header and the two grid rows before
	 * wrapping it in the ScrollBar it returns; it is rebuilt on every call.
	 */
	private BoxLayout contentList;
	/**
	 * Text input created by buildMemberList when commenting is allowed and by buildMessageBoard;
	 * commandAction reads its text for the 282, 287 and 306 sends, so it always refers to the
	 * field of the most recently built list.
	 */
	private TextWidget      searchField;
	/**
	 * Screen requested when a row is picked in a history or entry list. createContent sets it to
	 * 260, 261, 266 or 273 while building the list, and commandAction may replace it with 262 or
	 * 263 for link items just before requesting it.
	 */
	private int             pendingContext;
	/**
	 * Gallery records shared by all instances, each a Hashtable read for its "name" by
	 * buildGalleryList and for its "gallery_type" by showCaptureMenu, which compares it with
	 * "ANTHEM".
	 */
	protected static Vector galleryItems;
	/**
	 * Position in galleryItems of the gallery picked on screens 301 to 305; showCaptureMenu uses
	 * it to look up that gallery's type. It is separate from MainController2.selectedIndex, which
	 * the paging code fills with page numbers.
	 */
	protected static int    selectedIndex;

	/**
	 * Item the detail screens display. It starts as an empty PageData so handlers that read it,
	 * such as the 282 send or the 303 rating, have an object before any detail screen is built.
	 * The builders then point it at the session's mediaState or mediaCursor, so writes through it,
	 * like the empty-body replacement, change that session object itself.
	 */
	private PageData        currentItem;
	{
		this.currentItem = new PageData();
	}
	/**
	 * Labels for the menu opened on a comment row. Their positions match the cases of the second
	 * pass in the 284 and 285 handler: 0 opens the commenter's page 204, 1 goes to 501, 2 goes to
	 * 505 with filterId 13, and 3 goes to the 283 confirmation.
	 */
	private final String[] memberMenuFull;
	{
		final String[] temp = {StringTable.strings[137],
				StringTable.strings[316], StringTable.strings[284],
				StringTable.strings[74]};
		this.memberMenuFull = temp;
	}
	/**
	 * The same menu without its fourth entry, given to viewers who pass none of the ownership
	 * checks, so case 3 of that handler cannot be picked from it.
	 */
	private final String[] memberMenuShort;
	{
		final String[] temp = {StringTable.strings[137],
				StringTable.strings[316], StringTable.strings[284]};
		this.memberMenuShort = temp;
	}
	/**
	 * Labels for the menu on a message board row, matched by position to the 289 and 290 handler:
	 * 0 opens the linked item on 263, 1 opens the poster's page 204, 2 goes to 501, and 3 goes to
	 * the 288 confirmation. postMenuShort drops the fourth entry.
	 */
	private final String[] postMenuFull;
	{
		final String[] temp = {StringTable.strings[370],
				StringTable.strings[137], StringTable.strings[316],
				StringTable.strings[74]};
		this.postMenuFull = temp;
	}
	private final String[] postMenuShort;
	{
		final String[] temp = {StringTable.strings[370],
				StringTable.strings[137], StringTable.strings[316]};
		this.postMenuShort = temp;
	}
	/**
	 * Grid menu labels for screens 291 and 314, shown with cancelActionIds. Each label array here
	 * has the same length as the action array commandAction pairs it with.
	 */
	private final String[] linkMenu;
	{
		final String[] temp = {StringTable.strings[368],
				StringTable.strings[13], StringTable.strings[74]};
		this.linkMenu = temp;
	}
	/**
	 * Grid menu labels for screens 258 and 315, shown with editActionIds, which also has three
	 * entries.
	 */
	private final String[] linkMenuShort;
	{
		final String[] temp = {StringTable.strings[368],
				StringTable.strings[318], StringTable.strings[74]};
		this.linkMenuShort = temp;
	}
	/**
	 * Grid menu labels for screens 259 and 316, shown with the four sendActionIds; its extra third
	 * entry lines up with action 802.
	 */
	private final String[] linkMenuFull;
	{
		final String[] temp = {StringTable.strings[368],
				StringTable.strings[318], StringTable.strings[68],
				StringTable.strings[74]};
		this.linkMenuFull = temp;
	}
	/**
	 * Action ids for the grid menus, handled in the grid branch of commandAction: 300 opens the
	 * picture view, 292 requests 292 toward MainController2.pendingTarget, 293 opens 293 after
	 * recording the grid in retryTarget, 295 requests 295, and 802 clears locationProfile and
	 * requests 827.
	 */
	private final int[] cancelActionIds;
	{
		final int[] temp = {300, 292, 293};
		this.cancelActionIds = temp;
	}
	private final int[] editActionIds;
	{
		final int[] temp = {300, 295, 293};
		this.editActionIds = temp;
	}
	/**
	 * Only this set contains 802, so only screens 259 and 316 offer that action.
	 */
	private final int[] sendActionIds;
	{
		final int[] temp = {300, 295, 802, 293};
		this.sendActionIds = temp;
	}

	/**
	 * Re-validates the content list after the inherited layout on the detail screens. Each listed
	 * id gets a ScrollList from createContent, which the cast relies on.
	 */
	public final void initLayout() {
		super.initLayout();
		switch (screenId)
		{
			case 260:
			case 261:
			case 265:
			case 266:
			case 272:
			case 273:
				((ScrollList) contentScreen).validate();
				break;
			default:
				break;
		}
	}

	/**
	 * Maps each screen id to its title string, with groups of ids sharing one entry; for example
	 * the grid, gallery and picture view ids use strings[133]. Ids not listed, such as 282, 287,
	 * 293 and 303, get an empty title.
	 */
	public final String getScreenTitle() {
		switch (screenId)
		{
			case -300:
			case -100:
				return StringTable.strings[110];
			case -101:
				return StringTable.strings[163];
			case 253:
			case 254:
			case 255:
			case 256:
			case 257:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 269:
			case 280:
			case 297:
			case 298:
				return StringTable.strings[40];
			case 258:
			case 259:
			case 291:
			case 296:
			case 300:
			case 301:
			case 302:
			case 304:
			case 305:
			case 314:
			case 315:
			case 316:
			case 317:
				return StringTable.strings[133];
			case 265:
			case 266:
			case 267:
				return StringTable.strings[143];
			case 270:
			case 272:
			case 273:
				return StringTable.strings[229];
			case 281:
			case 283:
			case 306:
				return StringTable.strings[57];
			case 286:
			case 288:
				return StringTable.strings[181];
			default:
				return "";
		}
	}

	/**
	 * Returns a two-element array for the screen's menu labels. The first element is the label
	 * text, and the second is "" for some screens and null for others, so both forms are kept as
	 * they are. Unlisted ids get an empty first label.
	 */
	public final String[] getMenuLabels() {
		switch (screenId)
		{
			case 253 :
			case 254 :
			case 297 :
			case 298 :
				return new String[] {StringTable.strings[153], ""};
			case 255 :
			case 256 :
			case 257 :
			case 283 :
			case 288 :
				return new String[] {StringTable.strings[78], null};
			case 258 :
			case 259 :
			case 267 :
			case 270 :
			case 291 :
			case 296 :
			case 300 :
			case 314 :
			case 315 :
			case 316 :
			case 317 :
				// Grid and picture view screens use MainController2.currentId as the label rather
				// than a string table entry.
				return new String[] {MainController2.currentId, null};
			case 260 :
			case 261 :
			case 265 :
			case 266 :
			case 272 :
			case 273 :
				// The detail screens follow the session's mediaState.isEvent, not currentItem, so
				// on 262 and 263, where currentItem is the mediaCursor, the label reflects the
				// page item.
				if (SatelliteMidlet.session.mediaState.isEvent) {
					return new String[] {StringTable.strings[111], null};
				}
				return new String[] {StringTable.strings[249], null};
			case 262 :
			case 263 :
				return new String[] {StringTable.strings[180], null};
			case 264 :
				return new String[] {StringTable.strings[143], ""};
			case 269 :
				return new String[] {StringTable.strings[229], ""};
			case 280 :
				return new String[] {StringTable.strings[183], null};
			case 301 :
			case 302 :
			case 304 :
			case 305 :
				return new String[] {StringTable.strings[134], null};
			case 303 :
				return new String[] {StringTable.strings[265], null};
			default :
				return new String[] {"", null};
		}
	}

	// Build content panel for current screen
	public final Panel createContent()
	{
		// Each case either delegates to a builder or builds inline. Many builders also assign the
		// inherited contentScreen, which keyPressed inspects when routing typed characters, and
		// several rewrite screenId or pendingContext as they run.
		switch (screenId) {
			case -300 :
			case -101 :
			case -100 :
				return buildScreen();
			case 253 :
				// Setting activeMember here decides whose memberBlogs buildHistoryList lists and
				// whose pageNumber the paging actions in commandAction change: the viewer's own on
				// 253 and the partner's on 254.
				SatelliteMidlet.session.activeMember = SatelliteMidlet.session.member;
				// pendingContext is the screen opened when an item in this list is picked.
				// commandAction changes it to 262 or 263 for isLink items.
				pendingContext = 260;
				return buildHistoryList();
			case 254 :
				SatelliteMidlet.session.activeMember = SatelliteMidlet.session.partner;
				pendingContext = 261;
				return buildHistoryList();
			case 255 :
			case 256 :
			case 257 :
				// Two-button confirmation for screens 255 to 257; commandAction answers -8001 by
				// returning to lastStatus and -8000 by requesting the item's parent list.
				return SatelliteData.createButtons(StringTable.strings[24], 0, canvasWidth, getContentHeight(), true,
						StringTable.strings[385], StringTable.strings[206]);
			case 258 :
			case 259 :
			case 267 :
			case 270 :
			case 291 :
			case 296 :
			case 314 :
			case 315 :
			case 316 :
				// Grid screens; showCaptureMenu may switch 258, 259 or 291 to their ANTHEM
				// variants before building.
				return showCaptureMenu();
			case 260 :
			case 262 :
				// The active member follows the list the item came from, and buildDetailScreen
				// then rewrites screenId from the item's owner and its isLink flag.
				SatelliteMidlet.session.activeMember = SatelliteMidlet.session.member;
				return buildDetailScreen();
			case 261 :
			case 263 :
				SatelliteMidlet.session.activeMember = SatelliteMidlet.session.partner;
				return buildDetailScreen();
			case 264 :
				// Entry lists for a profile: picks open 266 from 264 and 273 from 269, unless the
				// 264 and 269 handler redirects a link item to 263.
				pendingContext = 266;
				return buildEntryList();
			case 265 :
			case 266 :
			case 272 :
			case 273 : {
				// Detail screens for items reached from profile entry lists, built inline rather
				// than through buildDetailScreen. Here the first row targets 264 or 269 instead of
				// 253 or 254, and several rows depend on the session's mediaState flags.
				contentScreen = new ScrollList(canvasWidth, getContentHeight());
				if (screenId != 262 && screenId != 263) {
					currentItem = SatelliteMidlet.session.mediaState;
				}
				else {
					currentItem = SatelliteMidlet.session.mediaCursor;
				}
				// The owner's own items use the owner variant of the screen
				if (currentItem.memberId.equals(SatelliteMidlet.session.member.memberId)) {
					if (screenId == 266) {
						screenId = 265;
					}
					else if (screenId == 273) {
						screenId = 272;
					}
				}
				SpriteItem baseIcon = null;
				String sourceKey = "";
				String typeName = "";
				int action;
				SpriteItem sprite;
				String itemTitle;
				// isLink takes precedence over isEvent, the same order as in buildDetailScreen,
				// buildItemRow and the 833 action. An isLink item is expected to be of type POST
				// or EVENT, since only those two set baseIcon.
				if (currentItem.isLink) {
					action = 256;
					if (SatelliteData.equalsIgnoreCase(currentItem.linkToType, "POST")) {
						baseIcon = SatelliteData.sprites[6];
						typeName = StringTable.strings[249];
					}
					else if (SatelliteData.equalsIgnoreCase(currentItem.linkToType, "EVENT")) {
						baseIcon = SatelliteData.sprites[8];
						typeName = StringTable.strings[111];
					}
					// A link's icon is its target type's icon with sprites[5] drawn over it, so
					// links to posts and links to events look different.
					sprite = baseIcon.withOverlay(SatelliteData.sprites[5]);
					itemTitle = StringTable.strings[292];
				}
				else if (currentItem.isEvent) {
					action = 257;
					sprite = SatelliteData.sprites[8];
					itemTitle = StringTable.strings[111];
					// Only events prefix the date line with strings[334] and a colon.
					sourceKey = new StringBuffer().append(StringTable.strings[334]).append(": ").toString();
				}
				else {
					action = 255;
					sprite = SatelliteData.sprites[6];
					itemTitle = StringTable.strings[249];
				}
				SpriteItem[] icons = {sprite};
				// Restricted items get a second icon, sprites[19], after the type icon.
				if (currentItem.restricted) {
					icons = new SpriteItem[] {sprite, SatelliteData.sprites[19]};
				}
				TextLabel text;
				(text = new TextLabel(currentItem.title, icons, true, ScrollList.contentWidth)).setAttribute(9, SatelliteData.mode);
				text.setAttribute(11, 1);
				text.setFont(14, SatelliteData.boldFont);
				contentScreen.add(text);
				contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
				// The author's icon comes from genderId, with sprites[3] drawn over it while the
				// author is online.
				SpriteItem icon = SatelliteData.getStatusSprite(null, null, currentItem.genderId);
				if (currentItem.online) {
					icon = icon.withOverlay(SatelliteData.sprites[3]);
				}
				TextLabel nameText;
				(nameText = new TextLabel(currentItem.memberName, new SpriteItem[] {icon}, true, ScrollList.contentWidth))
						.setAttribute(9, SatelliteData.mode);
				nameText.setAttribute(11, 1);
				nameText.setFont(14, SatelliteData.boldFont);
				contentScreen.add(nameText);
				contentScreen.add(new TextLabel(new StringBuffer().append(sourceKey)
						.append(MainController2.identity(currentItem.date)).append(" ")
						.append(currentItem.time).toString(), true));
				// When there is a picture, it takes the place of the addWithValue row used
				// otherwise.
				if (currentItem.image != null) {
					contentScreen.add(new SpriteItem(currentItem.image).setAttribute(6, 1));
				}
				else {
					contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
				}
				String s7 = "";
				String s8 = "";
				// pageNum is the text page shown and totalPages the number of pages; the -9000
				// and -9001 actions step pageNum. Page 1 of 3 shows "text...", page 2 shows
				// "...text...", page 3 shows "...text", and a single page shows neither.
				if (currentItem.pageNum > 1) {
					s7 = "...";
				}
				if (currentItem.totalPages > 1 && currentItem.pageNum < currentItem.totalPages) {
					s8 = "...";
				}
				// An empty body is replaced by the title on the item itself, so every later use of
				// body sees the title.
				if (currentItem.body.length() <= 0) {
					currentItem.body = currentItem.title;
				}
				contentScreen.add(new TextLabel(new StringBuffer().append("\"").append(s7)
						.append(currentItem.body).append(s8).append("\"").toString(), true,
						ScrollList.contentWidth));
				// Next has attribute 13 cleared only while pageNum < totalPages, and previous
				// only when pageNum > 1. The page counter has it cleared only when there is
				// more than one page.
				MarqueeItem nextItem;
				(nextItem = new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9000);
				nextItem.setAttribute(13, 1);
				if (currentItem.totalPages > 1 && currentItem.pageNum < currentItem.totalPages) {
					nextItem.setAttribute(13, 0);
				}
				contentScreen.add((Widget) nextItem);
				MarqueeItem previousItem;
				(previousItem = new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9001);
				previousItem.setAttribute(13, 1);
				if (currentItem.totalPages > 1 && currentItem.pageNum > 1) {
					previousItem.setAttribute(13, 0);
				}
				contentScreen.add((Widget) previousItem);
				TextLabel pageText;
				(pageText = new TextLabel(new StringBuffer().append(StringTable.strings[227]).append(" ")
						.append(currentItem.pageNum).append(" ").append(StringTable.strings[214]).append(" ")
						.append(currentItem.totalPages).toString())).setFont(14, SatelliteData.boldFont);
				// The page counter is bold; for page 2 of 3 it reads strings[227], 2,
				// strings[214], 3, separated by spaces.
				pageText.setAttribute(11, 1);
				pageText.setAttribute(1, 1);
				pageText.setAttribute(13, 1);
				if (currentItem.totalPages > 1) {
					pageText.setAttribute(13, 0);
				}
				contentScreen.add(pageText);
				contentScreen.addBlank(1, 2);
				MarqueeItem item;
				(item = new MarqueeItem("", canvasWidth, SatelliteData.smallFont)).setAttribute(13, 1);
				// The key is compared upper-cased, so "Place" and "PLACE" both match. GROUP and
				// PLACE show parentName with tags 226 and 233, and those actions set
				// currentProfile.memberId from parentId. Any other key shows the name with tag 204. A null
				// key leaves an empty row with attribute 13 at 1.
				String key = currentItem.parentType;
				if (null != key) {
					String s = key.toUpperCase();
					if ("GROUP".equals(s)) {
						item.setText(new StringBuffer().append(StringTable.strings[160]).append(": ")
								.append(currentItem.parentName).toString());
						item.setAttribute(0, 226);
					}
					else if ("PLACE".equals(s)) {
						item.setText(new StringBuffer().append(StringTable.strings[161]).append(": ")
								.append(currentItem.parentName).toString());
						item.setAttribute(0, 233);
					}
					else {
						item.setText(new StringBuffer().append(StringTable.strings[159]).append(": ")
								.append(currentItem.memberName).toString());
						item.setAttribute(0, 204);
					}
					item.setAttribute(13, 0);
				}
				contentScreen.add((Widget) item);
				// The fields row gets attribute 13 = 1 when location's text is empty.
				MarqueeItem fieldsItem;
				(fieldsItem = new MarqueeItem(currentItem.location.toString(), canvasWidth, SatelliteData.smallFont)).setAttribute(0, 280);
				if (currentItem.location.toString() != null && "".equals(currentItem.location.toString())) {
					fieldsItem.setAttribute(13, 1);
				}
				// Picking this row runs the 280 action, which stores this screen in lastStatus, so
				// the fields screen's last row leads back here.
				contentScreen.add((Widget) fieldsItem);
				contentScreen.addBlank(1, 2);
				contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
				// Starts with one star, and the loop adds rating - 1 more. For example, rating 3
				// gives "***". A rating value of 1 or less still gives a single star.
				String s9 = "*";
				for (int i = 0; i++ < currentItem.rating - 1; ) {
					s9 = new StringBuffer().append(s9).append("*").toString();
				}
				// Rating row, tag 279: the 279 action records this screen in MainController2.mode
				// and opens the 303 star picker. ratingCount follows the stars in brackets; for
				// example, rating 3 with 12 votes reads " *** (12)".
				MarqueeItem ratingItem = SatelliteData.createLabel(StringTable.strings[265], new StringBuffer()
						.append(" ").append(s9).append(" (").append(currentItem.ratingCount).append(")").toString(),
						canvasWidth, -1, SatelliteData.settings[16], 279, null, null);
				contentScreen.add((Widget) ratingItem);
				// Comments row, tag 281: the action stores this screen in lastStatus, makes the
				// item the comments' owner by copying itemId and itemKind into ownerId and
				// ownerType, and requests 281.
				MarqueeItem commentsItem = SatelliteData.createLabel(StringTable.strings[57], new StringBuffer()
						.append(" (").append(currentItem.commentCount).append(")").toString(), canvasWidth, -1,
						SatelliteData.settings[16], 281, null, null);
				contentScreen.add((Widget) commentsItem);
				MarqueeItem item6;
				(item6 = SatelliteData.createLabel(StringTable.strings[181], new StringBuffer().append(" (")
						.append(currentItem.linkCount).append(")").toString(), canvasWidth, -1,
						SatelliteData.settings[16], 286, null, null)).setAttribute(13, 1);
				// The links row keeps attribute 13 at 1 for link items and has it cleared
				// otherwise; its 286 action resets subPageNumber to 1 before opening the board.
				if (!currentItem.isLink) {
					item6.setAttribute(13, 0);
				}
				contentScreen.add((Widget) item6);
				contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
				// The owner gets rows tagged 264 or 269, 260, 833, 802 and the type action. Any
				// other viewer gets rows tagged 264 or 269, 261, 204, 501, 503, 833, 502, 505, 504
				// and the type action.
				if (currentItem.memberId.equals(SatelliteMidlet.session.member.memberId)) {
					(item = new MarqueeItem(StringTable.strings[32], canvasWidth, SatelliteData.smallFont)).setAttribute(13, 1);
					// The owner's first row targets 264, or 269 when the current page's parentType is
					// Place in any case.
					if (!currentItem.expanded) {
						int target = 264;
						if (SatelliteData.equalsIgnoreCase(SatelliteMidlet.session.mediaState.parentType, "Place")) {
							target = 269;
						}
						item.setAttribute(0, target);
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					(item = new MarqueeItem(new StringBuffer().append(StringTable.strings[372]).append(" ")
							.append(typeName).toString(), canvasWidth, SatelliteData.smallFont)).setAttribute(0, 260);
					// The row that opens a link's target has attribute 13 cleared only for link
					// items; its 260 or 261 action requests the target with linkToId swapped in.
					item.setAttribute(13, 1);
					if (SatelliteMidlet.session.mediaState.isLink) {
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					contentScreen.add(new MarqueeItem(new StringBuffer().append(StringTable.strings[120]).append(" ")
							.append(itemTitle).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, 833));
					(item = new MarqueeItem(new StringBuffer().append(StringTable.strings[84]).append(" ")
							.append(itemTitle).toString(), canvasWidth, SatelliteData.smallFont)).setAttribute(0, 802);
					// The 802 row has attribute 13 cleared only when currentProfile.viewerMember
					// is true.
					item.setAttribute(13, 1);
					if (SatelliteMidlet.session.currentProfile.viewerMember) {
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					// The last row's tag is the type's confirmation screen: 255 for a post, 256
					// for a link and 257 for an event. The action stores this screen in
					// lastStatus, so that screen's -8001 answer comes back here.
					contentScreen.add(new MarqueeItem(new StringBuffer().append(StringTable.strings[76]).append(" ")
							.append(itemTitle).toString(), canvasWidth, SatelliteData.smallFont).setAttribute(0, action));
				}
				else {
					(item = new MarqueeItem(StringTable.strings[32], canvasWidth, SatelliteData.smallFont)).setAttribute(13, 1);
					if (!SatelliteMidlet.session.mediaState.expanded) {
						int target = 264;
						if (SatelliteData.equalsIgnoreCase(SatelliteMidlet.session.mediaState.parentType, "Place")) {
							target = 269;
						}
						item.setAttribute(0, target);
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					(item = new MarqueeItem(new StringBuffer().append(StringTable.strings[372]).append(" ")
							.append(typeName).toString(), canvasWidth, SatelliteData.smallFont)).setAttribute(0, 261);
					item.setAttribute(13, 1);
					if (SatelliteMidlet.session.mediaState.isLink) {
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					contentScreen.add(new MarqueeItem(StringTable.strings[137], canvasWidth,
							SatelliteData.smallFont).setAttribute(0, 204));
					contentScreen.add(new MarqueeItem(StringTable.strings[316], canvasWidth,
							SatelliteData.smallFont).setAttribute(0, 501));
					(item = new MarqueeItem(StringTable.strings[338], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 503);
					item.setAttribute(13, 1);
					// Rows 503 and 502 have attribute 13 cleared only while
					// mediaState.viewerSubscribed or mediaState.viewerFriend, respectively, is
					// false.
					if (!SatelliteMidlet.session.mediaState.viewerSubscribed) {
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					// The 833 row's label checks the event flag first, while the 833 action checks
					// isLink first when it sets itemKind.
					if (currentItem.isEvent) {
						item = new MarqueeItem(StringTable.strings[122], canvasWidth, SatelliteData.smallFont);
					}
					else if (currentItem.isLink) {
						item = new MarqueeItem(StringTable.strings[124], canvasWidth, SatelliteData.smallFont);
					}
					else {
						item = new MarqueeItem(StringTable.strings[126], canvasWidth, SatelliteData.smallFont);
					}
					item.setAttribute(0, 833);
					contentScreen.add((Widget) item);
					(item = new MarqueeItem(StringTable.strings[172], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 502);
					item.setAttribute(13, 1);
					if (!SatelliteMidlet.session.mediaState.viewerFriend) {
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
					contentScreen.add(new MarqueeItem(StringTable.strings[284], canvasWidth,
							SatelliteData.smallFont).setAttribute(0, 505));
					contentScreen.add(new MarqueeItem(StringTable.strings[38], canvasWidth,
							SatelliteData.smallFont).setAttribute(0, 504));
					(item = new MarqueeItem(StringTable.strings[77], canvasWidth, SatelliteData.smallFont)).setAttribute(0, action);
					// For other viewers, the type action row has attribute 13 cleared only when
					// currentProfile.isOwner is true.
					item.setAttribute(13, 1);
					if (SatelliteMidlet.session.currentProfile.isOwner) {
						item.setAttribute(13, 0);
					}
					contentScreen.add((Widget) item);
				}
				return contentScreen;
			}
			case 269 :
				pendingContext = 273;
				return buildEntryList();
			case 280 : {
				// Shows the item's profile fields. part2 is the heading, and the last row leads
				// back to MainController2.lastStatus.
				ProfileFields fields = currentItem.location;
				contentScreen = new ScrollList(canvasWidth, getContentHeight());
				TextLabel label2;
				(label2 = new TextLabel(fields.part2)).setAttribute(8, 2);
				label2.setFont(14, SatelliteData.boldFont);
				label2.setAttribute(11, 1);
				contentScreen.add(label2);
				// The address joins part3, part4 and part5, adding ", " after part3 and a space
				// after part4 only when those parts are non-empty. Parts "A", "" and "C" read "A,
				// C", and parts "", "B" and "C" read "B C". The row is skipped when all three are
				// empty.
				if (fields.part3.length() > 0 || fields.part4.length() > 0 || fields.part5.length() > 0) {
					TextLabel addressLabel = new TextLabel(new StringBuffer().append(fields.part3)
							.append(fields.part3.length() > 0 ? ", " : "").append(fields.part4)
							.append(fields.part4.length() > 0 ? " " : "").append(fields.part5).toString());
					contentScreen.add(addressLabel);
				}
				// part6 gets its own row only when it is non-empty.
				if (fields.part6.length() > 0) {
					TextLabel extraLabel = new TextLabel(fields.part6);
					contentScreen.add(extraLabel);
				}
				MarqueeItem item7;
				(item7 = new MarqueeItem(StringTable.strings[216], canvasWidth, SatelliteData.smallFont))
						.setAttribute(0, MainController2.lastStatus);
				contentScreen.add((Widget) item7);
				return contentScreen;
			}
			// Comment lists; 306 is the picture's comment list, opened from the picture view's 306
			// action.
			case 281 :
			case 282 :
			case 306 :
				return buildMemberList();
			// Screens 283, 288 and 293 use the same two buttons, and commandAction gives each one
			// its own -8000 and -8001 handling.
			case 283 :
				return SatelliteData.createButtons(StringTable.strings[24], 0, canvasWidth, getContentHeight(),
						true, StringTable.strings[385], StringTable.strings[206]);
			// Message board for the item in mediaState, listing session.listItems.
			case 286 :
			case 287 :
				return buildMessageBoard();
			case 288 :
				return SatelliteData.createButtons(StringTable.strings[24], 0, canvasWidth, getContentHeight(),
						true, StringTable.strings[385], StringTable.strings[206]);
			case 293 :
				return SatelliteData.createButtons(StringTable.strings[24], 0, canvasWidth, getContentHeight(),
						true, StringTable.strings[385], StringTable.strings[206]);
			// Picture view; 317 is the ANTHEM variant that buildSearch switches to.
			case 300 :
			case 317 :
				return buildSearch();
			// Gallery lists; a pick stores the gallery position and requests
			// MainController2.lastPage.
			case 301 :
			case 302 :
			case 304 :
			case 305 :
				return buildGalleryList();
			case 303 :
				// MainController2.mode holds the screen that opened this one; the 279 and 303
				// actions set it. Each star row is tagged with it, and the rating request later
				// goes back with that id.
				return showPlaceholder(canvasWidth, getContentHeight(), MainController2.mode);
			default :
				// Unknown ids produce a single text row naming the id instead of content.
				return new Panel().add(new TextLabel(new StringBuffer().append(
						"Error: No context defined for ").append(
						screenId).append(" in MediaUI").toString()));
		}
	}

	/**
	 * Builds one page of the picture grid from MainController2 paging fields: pageNum counted from
	 * 1, perPage, totalItems, pageCount, and pageImages, which holds only the current page's
	 * images starting at index 0. The first row takes the first half of the page and the second
	 * row the rest, and applyCellLayout tags each cell with its position on the page.
	 */
	private Panel showCaptureMenu() {
		// For an ANTHEM gallery, the grid ids switch to the variants 315, 316 and 314, which the
		// title, label and key handlers treat like the originals.
		if (null != galleryItems
				&& "ANTHEM".equals(((Hashtable) galleryItems.elementAt(selectedIndex)).get("gallery_type"))) {
			switch (screenId) {
				case 258 :
					screenId = 315;
					break;
				case 259 :
					screenId = 316;
					break;
				case 291 :
					screenId = 314;
					break;
				default :
					break;
			}
		}
		// The scroll bar gets the zero-based page, pageNum - 1, and the page count.
		final ScrollBar scrollBar = new ScrollBar(canvasWidth, getContentHeight(), MainController2.pageNum - 1,
				MainController2.pageCount, new int[] {0}, new int[] {2});
		// The range header's first item is (pageNum - 1) * perPage + 1 and its last is pageNum *
		// perPage capped at totalItems; with perPage 6, page 2 of 12 items reads "7 - 12".
		final String range2 = new StringBuffer()
				.append(Integer.toString((MainController2.pageNum - 1) * MainController2.perPage + 1))
				.append(" - ")
				.append(Integer.toString(MainController2.pageNum * MainController2.perPage > MainController2.totalItems
						? MainController2.totalItems : MainController2.pageNum * MainController2.perPage))
				.toString();
		contentList = new BoxLayout(13);
		contentList.add(new TextLabel(new StringBuffer().append(range2).append(" ").append(StringTable.strings[214])
				.append(" ").append(MainController2.totalItems).toString(), true).setAttribute(8, 1));
		// Grid of two rows: the first half of the page, then the second half
		BoxLayout rows;
		(rows = new BoxLayout(13)).setAttribute(8, 0);
		BoxLayout h1;
		(h1 = new BoxLayout(50)).addBlank(2, 1);
		// Worked example with perPage 6, pageNum 2 and totalItems 10: r = 6 is the page's first
		// item, s = min(6 + 3, 10) = 9 ends the first row, t = 9 starts the second and u = min(12,
		// 10) = 10 ends it. Row 1 holds items 6 to 8, row 2 holds item 9, and u - r = 4 cells are
		// on the page.
		int r = (MainController2.pageNum - 1) * MainController2.perPage;
		int s = (MainController2.pageNum - 1) * MainController2.perPage + (MainController2.perPage >> 1) > MainController2.totalItems
				? MainController2.totalItems
				: (MainController2.pageNum - 1) * MainController2.perPage + (MainController2.perPage >> 1);
		int t = (MainController2.pageNum - 1) * MainController2.perPage + (MainController2.perPage >> 1);
		int u = MainController2.pageNum * MainController2.perPage > MainController2.totalItems
				? MainController2.totalItems : MainController2.pageNum * MainController2.perPage;
		int w = 0;
		// Row 1
		for (int v = r; v < s; v++) {
			// w counts cells from 0 because pageImages holds only this page; in the example, the
			// first row uses pageImages[0] to [2].
			SpriteItem item2 = new SpriteItem(MainController2.pageImages[w++]);
			h1.add((Widget) applyCellLayout(new MarqueeItem("", item2.getWidth() + 4, SatelliteData.smallFont,
					item2, item2), v, u - r, MainController2.perPage));
			h1.addBlank(2, 0);
		}
		rows.add((Widget) h1);
		rows.addBlank(0, 4);
		contentList.add((Widget) rows);
		// Row 2
		BoxLayout h2;
		(h2 = new BoxLayout(50)).addBlank(2, 1);
		// The second row starts at image perPage >> 1, continuing where the first half ends; with
		// perPage 6, the example's item 9 uses pageImages[3].
		int w2 = MainController2.perPage >> 1;
		for (int v = t; v < u; v++) {
			SpriteItem item2 = new SpriteItem(MainController2.pageImages[w2++]);
			h2.add((Widget) applyCellLayout(new MarqueeItem("", item2.getWidth() + 4, SatelliteData.smallFont,
					item2, item2), v, u - r, MainController2.perPage));
			h2.addBlank(2, 0);
		}
		rows.add((Widget) h2);
		scrollBar.add((Widget) contentList);
		// Stored after any ANTHEM rewrite, so the picture view's 291 action navigates back to the
		// exact grid variant that was shown.
		savedContext = screenId;
		return scrollBar;
	}

	/**
	 * Picture view built from MainController2 fields about the picked picture. An ANTHEM gallery
	 * switches screenId to 317 and shows only the image and the back row; otherwise the title,
	 * view count, rating and comments rows follow.
	 */
	private Panel buildSearch() {
		ScrollList scrollList3;
		(scrollList3 = new ScrollList(canvasWidth, getContentHeight())).addBlank(1, 1);
		scrollList3.add(new SpriteItem(MainController2.itemImage).setAttribute(6, 1));
		if ("ANTHEM".equals(MainController2.galleryType)) {
			screenId = 317;
		}
		else {
			scrollList3.add(new TextLabel(MainController2.itemTitle, true));
			scrollList3.add(new TextLabel(new StringBuffer().append(MainController2.viewCount).append(" ")
					.append(StringTable.strings[369]).toString(), true));
			// The star string has itemRating asterisks, and its length is shown as the count, so
			// itemRating 4 gives ": **** (4)" and a rating of 0 or less gives an empty star string
			// with (0).
			String string = "";
			for (int i = 0; i < MainController2.itemRating; i++) {
				string = new StringBuffer().append(string).append("*").toString();
			}
			// The rating row's tag 303 makes the action store this screen in MainController2.mode
			// before opening the star picker; the comments row's tag 306 starts a fresh comment
			// list for the picture.
			scrollList3.add((Widget) SatelliteData.createLabel(StringTable.strings[266],
					new StringBuffer().append(": ").append(string).append(" (").append(string.length())
							.append(")").toString(), canvasWidth, -1,
					SatelliteData.settings[16], 303, null, null));
			scrollList3.add((Widget) SatelliteData.createLabel(StringTable.strings[57],
					new StringBuffer().append(":  (").append(MainController2.commentCount).append(")").toString(),
					canvasWidth, -1, SatelliteData.settings[16], 306, null, null));
		}
		// Back row tagged 291, which returns to savedContext. Attribute 13 is set to 1 on it while
		// sectionFlags is true, and every grid action that opens this view clears sectionFlags
		// first.
		MarqueeItem item7 = (MarqueeItem) new MarqueeItem(StringTable.strings[36]).setAttribute(0, 291);
		if (MainController2.sectionFlags) {
			item7.setAttribute(13, 1);
		}
		scrollList3.add((Widget) item7);
		return scrollList3;
	}

	/**
	 * Lists every record's name; each row's tag is its position in galleryItems, which the 301 to
	 * 305 action stores in selectedIndex.
	 */
	private Panel buildGalleryList() {
		final ScrollList scrollList = new ScrollList(canvasWidth, getContentHeight());
		int size2 = galleryItems.size();
		for (int i = 0; i < size2; i++) {
			final Hashtable record2 = (Hashtable) galleryItems.elementAt(i);
			scrollList.add(new MarqueeItem((String) record2.get("name")).setAttribute(0, i));
		}
		return scrollList;
	}

	/**
	 * Lists one page of activeMember.memberBlogs under a page counter. Each row gets its running
	 * position on this page, the number the list handler passes to elementAt to find the picked
	 * item.
	 */
	private Panel buildHistoryList() {
		contentScreen = new ScrollList(canvasWidth, getContentHeight());
		contentScreen.add(new TextLabel(new StringBuffer()
				.append(StringTable.strings[227]).append(" ")
				.append(SatelliteMidlet.session.activeMember.pageNumber).append(" ")
				.append(StringTable.strings[214]).append(" ")
				.append(SatelliteMidlet.session.activeMember.totalPages).toString(), true));
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		// When the profile has no memberBlogs, a bare Panel with one back item is returned instead of
		// the list, and the header added above is dropped. The back item is 202 for the own lists
		// and 204 for the others.
		if (SatelliteMidlet.session.activeMember.memberBlogs.size() == 0) {
			switch (screenId) {
				case 253 :
				case 260 :
				case 262 :
					return new Panel().add(new MarqueeItem(StringTable.strings[345], canvasWidth)
							.setAttribute(0, 202));
				case 254 :
				case 261 :
				case 263 :
					return new Panel().add(new MarqueeItem(StringTable.strings[345], canvasWidth)
							.setAttribute(0, 204));
				default :
					break;
			}
		}
		// Rows are built by buildItemRow, which may change the PageData objects' title and
		// linkToType as it goes.
		Enumeration e = SatelliteMidlet.session.activeMember.memberBlogs.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			PageData pageData = (PageData) e.nextElement();
			Panel panel = buildItemRow(i++, pageData);
			contentScreen.add((Widget) panel);
			// A blank row separates items, with none after the last.
			if (e.hasMoreElements()) {
				contentScreen.addBlank(canvasWidth, 1);
			}
		}
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		// Next appears while pageNumber < totalPages, and previous when pageNumber > 1. For
		// example, page 1 of 3 shows only next, and page 3 of 3 only previous.
		if (SatelliteMidlet.session.activeMember.totalPages > SatelliteMidlet.session.activeMember.pageNumber) {
			contentScreen.add(new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)
					.setAttribute(0, -9000));
		}
		if (1 < SatelliteMidlet.session.activeMember.pageNumber) {
			contentScreen.add(new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)
					.setAttribute(0, -9001));
		}
		return contentScreen;
	}

	/**
	 * Same layout as buildHistoryList, but over currentProfile's memberBlogs and page numbers, for
	 * screens 264 and 269.
	 */
	private Panel buildEntryList()
	{
		contentScreen = new ScrollList(canvasWidth, getContentHeight());
		contentScreen.add(new TextLabel(new StringBuffer()
				.append(StringTable.strings[227]).append(" ")
				.append(SatelliteMidlet.session.currentProfile.pageNumber).append(" ")
				.append(StringTable.strings[214]).append(" ")
				.append(SatelliteMidlet.session.currentProfile.totalPages).toString(), true));
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		// An empty list returns just a back item tagged with lastCommand. The 264 and 269
		// handlers in commandAction recognise that tag.
		if (SatelliteMidlet.session.currentProfile.memberBlogs.size() == 0) {
			return new Panel().add(new MarqueeItem(StringTable.strings[345], canvasWidth, SatelliteData.smallFont)
					.setAttribute(0, SatelliteMidlet.session.currentProfile.lastCommand));
		}
		Enumeration e = SatelliteMidlet.session.currentProfile.memberBlogs.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			PageData pageData = (PageData) e.nextElement();
			Panel panel = buildItemRow(i++, pageData);
			contentScreen.add((Widget) panel);
			if (e.hasMoreElements()) {
				contentScreen.addBlank(canvasWidth, 1);
			}
		}
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		// Page 1 of 1 shows neither next nor previous, and page 2 of 3 shows both.
		if (SatelliteMidlet.session.currentProfile.totalPages > SatelliteMidlet.session.currentProfile.pageNumber) {
			contentScreen.add(new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)
					.setAttribute(0, -9000));
		}
		if (1 < SatelliteMidlet.session.currentProfile.pageNumber) {
			contentScreen.add(new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)
					.setAttribute(0, -9001));
		}
		return contentScreen;
	}

	/**
	 * Rewrites screenId to 260 for the owner's item and 261 for others, then to 262 or 263 when
	 * the item is isLink. After building, the id reflects owner and visibility, whichever id was
	 * requested.
	 */
	private Panel buildDetailScreen() {
		// The item is chosen from the requested id before screenId is rewritten further down, so
		// asking for 262 or 263 shows mediaCursor and any other id shows mediaState.
		contentScreen = new ScrollList(canvasWidth, getContentHeight());
		if (screenId != 262 && screenId != 263) {
			currentItem = SatelliteMidlet.session.mediaState;
		}
		else {
			currentItem = SatelliteMidlet.session.mediaCursor;
		}
		SpriteItem baseIcon = null;
		String sourceKey = "";
		String typeName = "";
		int action;
		SpriteItem sprite;
		String itemTitle;
		// Same precedence and type rule as in createContent: an isLink item must be POST or EVENT
		// here.
		if (currentItem.isLink) {
			action = 256;
			if (SatelliteData.equalsIgnoreCase(currentItem.linkToType, "POST")) {
				baseIcon = SatelliteData.sprites[6];
				typeName = StringTable.strings[249];
			}
			else if (SatelliteData.equalsIgnoreCase(currentItem.linkToType, "EVENT")) {
				baseIcon = SatelliteData.sprites[8];
				typeName = StringTable.strings[111];
			}
			sprite = baseIcon.withOverlay(SatelliteData.sprites[5]);
			// Link items here use strings[180] as itemTitle, where the inline 265 to 273 screens
			// use strings[292].
			itemTitle = StringTable.strings[180];
		}
		else if (currentItem.isEvent) {
			action = 257;
			sprite = SatelliteData.sprites[8];
			itemTitle = StringTable.strings[111];
			sourceKey = new StringBuffer().append(StringTable.strings[334]).append(": ").toString();
		}
		else {
			action = 255;
			sprite = SatelliteData.sprites[6];
			itemTitle = StringTable.strings[249];
		}
		SpriteItem[] icons = {sprite};
		if (currentItem.restricted) {
			icons = new SpriteItem[] {sprite, SatelliteData.sprites[19]};
		}
		TextLabel text;
		(text = new TextLabel(currentItem.title, icons, true, ScrollList.contentWidth)).setAttribute(9, SatelliteData.mode);
		text.setAttribute(11, 1);
		text.setFont(14, SatelliteData.boldFont);
		contentScreen.add(text);
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		SpriteItem icon = SatelliteData.getStatusSprite(null, null, currentItem.genderId);
		if (currentItem.online) {
			icon = icon.withOverlay(SatelliteData.sprites[3]);
		}
		TextLabel nameText;
		(nameText = new TextLabel(currentItem.memberName, new SpriteItem[] {icon}, true, ScrollList.contentWidth))
				.setAttribute(9, SatelliteData.mode);
		nameText.setAttribute(11, 1);
		nameText.setFont(14, SatelliteData.boldFont);
		contentScreen.add(nameText);
		contentScreen.add(new TextLabel(new StringBuffer().append(sourceKey)
				.append(MainController2.identity(currentItem.date)).append(" ")
				.append(currentItem.time).toString(), true));
		if (currentItem.image != null)
			contentScreen.add(new SpriteItem(currentItem.image).setAttribute(6, 1));
		else contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		String s7 = "";
		String s8 = "";
		if (currentItem.pageNum > 1) s7 = "...";
		if (currentItem.totalPages > 1
				&& currentItem.pageNum < currentItem.totalPages) s8 = "...";
		if (currentItem.body.length() <= 0) currentItem.body = currentItem.title;
		contentScreen.add(new TextLabel(
			new StringBuffer()
			.append("\"")
			.append(s7)
			.append(currentItem.body)
			.append(s8)
			.append("\"").toString(), true, ScrollList.contentWidth));
		MarqueeItem item;
		(item = new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9000);
		item.setAttribute(13, 1);
		if (currentItem.totalPages > 1
				&& currentItem.pageNum < currentItem.totalPages)
		{
			item.setAttribute(13, 0);
		}
		contentScreen.add((Widget) item);
		(item = new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9001);
		item.setAttribute(13, 1);
		if (currentItem.totalPages > 1
				&& currentItem.pageNum > 1)
		{
			item.setAttribute(13, 0);
		}
		contentScreen.add((Widget) item);
		(text = new TextLabel(new StringBuffer().append(StringTable.strings[227]).append(" ").append(currentItem.pageNum).append(" ")
				.append(StringTable.strings[214]).append(" ").append(currentItem.totalPages).toString())).setFont(14, SatelliteData.boldFont);
		text.setAttribute(11, 1);
		text.setAttribute(1, 1);
		text.setAttribute(13, 1);
		if (currentItem.totalPages > 1) text.setAttribute(13, 0);
		contentScreen.add(text);
		contentScreen.addBlank(1, 2);
		(item = new MarqueeItem("", canvasWidth, SatelliteData.smallFont)).setAttribute(13, 1);
		String key = currentItem.parentType;
		if (null != key) {
			String s = key.toUpperCase();
			if ("GROUP".equals(s)) {
				item.setText(new StringBuffer().append(
				StringTable.strings[160]).append(": ")
				.append(currentItem.parentName).toString());
				item.setAttribute(0, 226);
			}
			else if ("PLACE".equals(s)) {
				item.setText(new StringBuffer().append(
				StringTable.strings[161]).append(": ")
				.append(currentItem.parentName).toString());
				item.setAttribute(0, 233);
			}
			else {
				item.setText(new StringBuffer().append(
				StringTable.strings[159]).append(": ")
				.append(currentItem.memberName).toString());
				item.setAttribute(0, 204);
			}
			item.setAttribute(13, 0);
		}
		contentScreen.add((Widget) item);
		contentScreen.add(new MarqueeItem(currentItem.location.toString(),
		canvasWidth, SatelliteData.smallFont).setAttribute(0, 280));
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		// Same star rule: rating 3 gives "***", and rating of 1 or less gives "*".
		String s9 = "*";
		for (int i = 0; i++ < currentItem.rating - 1; ) {
		s9 = new StringBuffer().append(s9).append("*")
				.toString();
		}
		MarqueeItem ratingItem = SatelliteData.createLabel(
		StringTable.strings[265], new StringBuffer()
		.append(" ").append(s9).append(" (")
		.append(currentItem.ratingCount).append(")").toString(),
		canvasWidth, -1, SatelliteData.settings[16], 279,
		null, null);
		contentScreen.add((Widget) ratingItem);
		MarqueeItem commentsItem = SatelliteData.createLabel(
		StringTable.strings[57], new StringBuffer()
		.append(" (").append(currentItem.commentCount).append(")")
		.toString(), canvasWidth, -1, SatelliteData.settings[16], 281, null, null);
		contentScreen.add((Widget) commentsItem);
		MarqueeItem item6;
		(item6 = SatelliteData.createLabel(StringTable.strings[181],
		new StringBuffer().append(" (").append(currentItem.linkCount)
		.append(")").toString(), canvasWidth, -1, SatelliteData.settings[16],
		286, null, null)).setAttribute(13, 1);
		if (!currentItem.isLink) item6.setAttribute(13, 0);
		contentScreen.add((Widget) item6);
		contentScreen.addWithValue(canvasWidth, 1, SatelliteData.defaultColor);
		// Both branches set the final screenId, 260 or 262 for the viewer's own item and 261 or
		// 263 otherwise, so later commandAction calls take the detail-screen branch whichever id
		// was asked for.
		if (currentItem.memberId.equals(SatelliteMidlet.session.member.memberId)) {
			screenId = 260;
			(item = new MarqueeItem(StringTable.strings[32], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 253);
			// The first row leads to the history list, 253 here and 254 for other viewers, and has
			// attribute 13 cleared only when the item is not expanded.
			item.setAttribute(13, 1);
			if (!currentItem.expanded) {
				item.setAttribute(13, 0);
			}
			contentScreen.add((Widget) item);
			(item = new MarqueeItem(
				new StringBuffer().append(StringTable.strings[372])
				.append(" ").append(typeName).toString(), canvasWidth,
				SatelliteData.smallFont)).setAttribute(0, 261);
			item.setAttribute(13, 1);
			if (currentItem.isLink) {
				screenId = 262;
				item.setAttribute(13, 0);
			}
			contentScreen.add((Widget) item);
			// The 833 and 802 actions copy fields of currentItem into locationProfile before
			// leaving this screen, so currentItem must still be the shown item when they run.
			contentScreen.add(new MarqueeItem(
				new StringBuffer().append(
				StringTable.strings[120])
				.append(" ").append(itemTitle).toString(),
				canvasWidth, SatelliteData.smallFont).setAttribute(0, 833));
			contentScreen.add(new MarqueeItem(
				new StringBuffer().append(
				StringTable.strings[84])
				.append(" ").append(itemTitle).toString(),
				canvasWidth, SatelliteData.smallFont).setAttribute(0, 802));
			contentScreen.add(new MarqueeItem(
				new StringBuffer().append(
				StringTable.strings[76])
				.append(" ").append(itemTitle).toString(),
				canvasWidth, SatelliteData.smallFont).setAttribute(0, action));
		}
		else {
			screenId = 261;
			(item = new MarqueeItem(StringTable.strings[32], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 254);
			item.setAttribute(13, 1);
			if (!currentItem.expanded) item.setAttribute(13, 0);
			contentScreen.add((Widget) item);
			(item = new MarqueeItem(
				new StringBuffer().append(StringTable.strings[372])
				.append(" ").append(typeName).toString(), canvasWidth,
				SatelliteData.smallFont)).setAttribute(0, 261);
			item.setAttribute(13, 1);
			if (currentItem.isLink) {
				screenId = 263;
				item.setAttribute(13, 0);
			}
			contentScreen.add((Widget) item);
			contentScreen.add(new MarqueeItem(
			StringTable.strings[137], canvasWidth,
				SatelliteData.smallFont).setAttribute(0, 204));
			contentScreen.add(new MarqueeItem(
			StringTable.strings[316], canvasWidth,
				SatelliteData.smallFont).setAttribute(0, 501));
			(item = new MarqueeItem(
				StringTable.strings[338], canvasWidth,
				SatelliteData.smallFont)).setAttribute(0, 503);
			item.setAttribute(13, 1);
			if (!currentItem.viewerSubscribed) item.setAttribute(13, 0);
			contentScreen.add((Widget) item);
			if (currentItem.isEvent) {
				item = new MarqueeItem(
				StringTable.strings[122], canvasWidth,
				SatelliteData.smallFont);
			}
			else if (currentItem.isLink) {
				item = new MarqueeItem(
				StringTable.strings[124], canvasWidth,
				SatelliteData.smallFont);
			}
			else {
				item = new MarqueeItem(
				StringTable.strings[126], canvasWidth,
				SatelliteData.smallFont);
			}
			item.setAttribute(0, 833);
			contentScreen.add((Widget) item);
			(item = new MarqueeItem(
				StringTable.strings[172],
				canvasWidth, SatelliteData.smallFont)).setAttribute(0, 502);
			item.setAttribute(13, 1);
			if (!currentItem.viewerFriend) {
				item.setAttribute(13, 0);
			}
			contentScreen.add((Widget) item);
			contentScreen.add(new MarqueeItem(
			StringTable.strings[284],
			canvasWidth, SatelliteData.smallFont).setAttribute(0, 505));
			contentScreen.add(new MarqueeItem(
			StringTable.strings[38],
			canvasWidth, SatelliteData.smallFont).setAttribute(0, 504));
		}
		return contentScreen;
	}

	/**
	 * Comment list for the item in mediaState. It shows a page counter from
	 * MainController2.pageNumber and maxPages, the item title, and one block per Hashtable in
	 * mediaState.comments. Paging rows, then an input with a send row or a notice, and a back row
	 * follow.
	 */
	private Panel buildMemberList() {
		contentScreen = new ScrollList(canvasWidth, getContentHeight());
		TextLabel label;
		(label = new TextLabel(new StringBuffer()
			.append(StringTable.strings[227]).append(" ")
			.append(MainController2.pageNumber).append(" ")
			.append(StringTable.strings[214]).append(" ")
			.append(MainController2.maxPages).toString())).setFont(14, SatelliteData.boldFont);
		label.setAttribute(11, 1);
		label.setAttribute(1, 1);
		contentScreen.add(label);
		// The title line appears only when mediaState and its title are non-null; the rest of the
		// method reads mediaState directly, so it must be set before this builder runs.
		if (SatelliteMidlet.session.mediaState != null && SatelliteMidlet.session.mediaState.title != null) {
			label = new TextLabel(new StringBuffer().append(StringTable.strings[267]).append(": \"")
					.append(SatelliteMidlet.session.mediaState.title).append("\"").toString(), true);
			contentScreen.add(label);
		}
		contentScreen.addBlank(0, 2);
		// count numbers the rows from 0 in entries order and is stored as each row's index. The
		// 284 action uses it to look up mediaState.comments, so comments must keep that order until
		// the pick.
		int count = 0;
		Enumeration entries = SatelliteMidlet.session.mediaState.comments.elements();
		while (entries.hasMoreElements())
		{
			Hashtable record = (Hashtable) entries.nextElement();
			String memberName = SatelliteData.getStringOrEmpty(record, "member_name");
			String itemValue = MainController2.identity(SatelliteData.getStringOrEmpty(record, "date"));
			String timeValue = SatelliteData.getStringOrEmpty(record, "time");
			String message = SatelliteData.getStringOrEmpty(record, "comment");
			String statusString = SatelliteData.getStringOrEmpty(record, "online_status");
			SpriteItem userIndicator = SatelliteData.getStatusSprite(record, "gender_id", null);
			Image image = SatelliteData.getImage(record, "image_data");
			// online_status "1" adds the online overlay; the message board reads the key "online"
			// instead.
			if (statusString.equals("1"))
			{
				userIndicator = userIndicator.withOverlay(SatelliteData.sprites[3]);
			}
			// Avatar beside the name and date column
			Panel panel1 = new BoxLayout(50);
			// A record without an image gets sprites[24] as its avatar.
			Widget widget = null != image ? new SpriteItem(image).setAttribute(6, 1) : SatelliteData.sprites[24];
			panel1.add(widget);
			// The name column gets the width left beside the avatar; for example, a canvas 176
			// wide and an avatar 40 wide leave 134.
			int maxLabelWidth = canvasWidth - 2 - widget.getWidth();
			Panel panel = new BoxLayout(13);
			MarqueeItem item;
			(item = new MarqueeItem(new StringBuffer().append(memberName).append(" ")
				.append(StringTable.strings[293]).append(":").toString(),
				maxLabelWidth, SatelliteData.smallFont, userIndicator, userIndicator)).setFont(14, SatelliteData.boldFont);
			item.setAttribute(11, 1);
			// Tag 284 sends the pick to the member-menu handler, which reads the stored index.
			item.setAttribute(0, 284);
			item.setIntProperty("index", count++);
			panel.add((Widget) item);
			contentScreen.add(label);
			panel.add(new TextLabel(new StringBuffer().append(itemValue)
				.append(" ").append(timeValue).toString()));
			panel1.add((Widget) panel);
			contentScreen.add((Widget) panel1);
			contentScreen.add(new TextLabel(new StringBuffer().append("\"").append(message)
				.append("\"").toString(), true));
			contentScreen.addBlank(0, 2);
		}
		// The paging rows use MainController2.pageNumber and maxPages; the -9000 and -9001 actions
		// in the comment-list switch change pageNumber and re-request the screen.
		if (MainController2.maxPages > 1 && MainController2.pageNumber < MainController2.maxPages)
		{
			MarqueeItem g3;
			(g3 = new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9000);
			contentScreen.add((Widget) g3);
		}
		if (MainController2.maxPages > 1 && MainController2.pageNumber > 1)
		{
			MarqueeItem g3;
			(g3 = new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9001);
			contentScreen.add((Widget) g3);
		}
		contentScreen.addBlank(0, 2);
		// Only a notice appears when commenting is off, the screen is not 306, and the viewer
		// either is not the thread owner or has commentingStatus "2". Screen 306 always gets the input
		// field.
		if (!SatelliteMidlet.session.mediaState.viewerCanComment && 306 != screenId
				&& (!SatelliteMidlet.session.mediaState.threadOwner
						|| "2".equals(SatelliteMidlet.session.member.commentingStatus)))
		{
			// No input field, only a notice
			TextLabel notice;
			// A parentType of Member, in any case, gets the strings[253] notice; any other or
			// missing parentType gets strings[222].
			if (null != currentItem && null != currentItem.parentType
					&& SatelliteData.equalsIgnoreCase(currentItem.parentType, "Member"))
			{
				notice = new TextLabel(StringTable.strings[253]);
			}
			else
			{
				notice = new TextLabel(StringTable.strings[222], true);
			}
			notice.setFont(14, SatelliteData.boldFont);
			notice.setAttribute(11, 1);
			contentScreen.add(notice);
		}
		else
		{
			TextLabel prompt;
			(prompt = new TextLabel(StringTable.strings[251])).setFont(14, SatelliteData.boldFont);
			prompt.setAttribute(11, 1);
			contentScreen.add(prompt);
			// The input is kept in searchField so the send action can read its text.
			searchField = new TextWidget(canvasWidth - 20, 4, 0);
			searchField.setAttribute(17, 300);
			contentScreen.add((Widget) searchField);
			contentScreen.addBlank(0, 1);
			MarqueeItem sendItem = new MarqueeItem(StringTable.strings[337], canvasWidth, SatelliteData.smallFont);
			// On 306 the send item takes locationProfile.returnScreenId as its tag, and commandAction compares
			// against that value. Elsewhere the tag is 282.
			if (screenId == 306)
			{
				sendItem.setAttribute(0, SatelliteMidlet.session.locationProfile.returnScreenId);
			}
			else
			{
				sendItem.setAttribute(0, 282);
			}
			contentScreen.add((Widget) sendItem);
		}
		contentScreen.addBlank(0, 2);
		MarqueeItem backItem;
		// The thread owner's back row goes to 541. On 306 other viewers get label 30 leading to
		// lastStatus, and everyone else gets label 35.
		if (SatelliteMidlet.session.mediaState.threadOwner)
		{
			(backItem = new MarqueeItem(StringTable.strings[30], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 541);
		}
		else if (!SatelliteMidlet.session.mediaState.threadOwner && screenId == 306)
		{
			(backItem = new MarqueeItem(StringTable.strings[30], canvasWidth, SatelliteData.smallFont))
					.setAttribute(0, MainController2.lastStatus);
		}
		else
		{
			(backItem = new MarqueeItem(StringTable.strings[35], canvasWidth, SatelliteData.smallFont))
					.setAttribute(0, MainController2.lastStatus);
		}
		contentScreen.add((Widget) backItem);
		return contentScreen;
	}

	/**
	 * Message board for mediaState: a page counter from subPageNumber and subTotalPages, then the
	 * topic and one block per Hashtable in session.listItems. Paging rows, an input with a send
	 * row tagged 287, and a back row follow.
	 */
	private Panel buildMessageBoard() {
		contentScreen = new ScrollList(canvasWidth, getContentHeight());
		TextLabel label;
		(label = new TextLabel(new StringBuffer()
			.append(StringTable.strings[227]).append(" ")
			.append(MainController2.subPageNumber).append(" ")
			.append(StringTable.strings[214]).append(" ")
			.append(MainController2.subTotalPages).toString())).setFont(14, SatelliteData.boldFont);
		label.setAttribute(11, 1);
		label.setAttribute(1, 1);
		contentScreen.add(label);
		TextLabel topicLabel = new TextLabel(new StringBuffer()
			.append(StringTable.strings[267])
			.append(": \"")
			.append(SatelliteMidlet.session.mediaState.title)
			.append("\"")
			.toString(), true);
		contentScreen.add(topicLabel);
		contentScreen.addBlank(0, 2);
		int count = 0;
		Enumeration messages = SatelliteMidlet.session.listItems.elements();
		while (messages.hasMoreElements())
		{
			Hashtable record = (Hashtable) messages.nextElement();
			String memberName = SatelliteData.getStringOrEmpty(record, "member_name");
			String itemValue = MainController2.identity(SatelliteData.getStringOrEmpty(record, "date"));
			String timeValue = SatelliteData.getStringOrEmpty(record, "time");
			// Board records keep their text under "body", where comment records use "comment".
			String message = SatelliteData.getStringOrEmpty(record, "body");
			SpriteItem userIndicator = SatelliteData.getStatusSprite(record, "gender_id", null);
			Image image = SatelliteData.getImage(record, "image_data");
			if (SatelliteData.getStringOrEmpty(record, "online").equals("1"))
			{
				userIndicator = userIndicator.withOverlay(SatelliteData.sprites[3]);
			}
			// Avatar beside the name and date column
			Panel panel1 = new BoxLayout(50);
			Widget widget = null != image ? new SpriteItem(image).setAttribute(6, 1) : SatelliteData.sprites[24];
			panel1.add(widget);
			int maxLabelWidth = canvasWidth - 2 - widget.getWidth();
			Panel panel = new BoxLayout(13);
			MarqueeItem item;
			(item = new MarqueeItem(new StringBuffer().append(memberName).append(" ")
				.append(StringTable.strings[293]).append(":").toString(),
				maxLabelWidth, SatelliteData.smallFont, userIndicator, userIndicator)).setFont(14, SatelliteData.boldFont);
			item.setAttribute(11, 1);
			item.setAttribute(0, 289);
			// Each row's index is its position in listItems; the 289 action reads it back to
			// find the record.
			item.setIntProperty("index", count++);
			panel.add((Widget) item);
			contentScreen.add(topicLabel);
			panel.add(new TextLabel(new StringBuffer().append(itemValue)
				.append(" ").append(timeValue).toString()));
			panel1.add((Widget) panel);
			contentScreen.add((Widget) panel1);
			contentScreen.add(new TextLabel(new StringBuffer().append("\"").append(message)
				.append("\"").toString(), true));
			contentScreen.addBlank(0, 2);
		}
		// subPageNumber is reset to 1 by the 286 action on the detail screens and moved by this
		// screen's -9000 and -9001 handlers.
		if (MainController2.subTotalPages > 1 && MainController2.subPageNumber < MainController2.subTotalPages)
		{
			MarqueeItem g3;
			(g3 = new MarqueeItem(StringTable.strings[203], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9000);
			contentScreen.add((Widget) g3);
		}
		if (MainController2.subTotalPages > 1 && MainController2.subPageNumber > 1)
		{
			MarqueeItem g3;
			(g3 = new MarqueeItem(StringTable.strings[256], canvasWidth, SatelliteData.smallFont)).setAttribute(0, -9001);
			contentScreen.add((Widget) g3);
		}
		contentScreen.addBlank(0, 2);
		TextLabel prompt;
		(prompt = new TextLabel(StringTable.strings[60])).setFont(14, SatelliteData.boldFont);
		prompt.setAttribute(11, 1);
		contentScreen.add(prompt);
		searchField = new TextWidget(canvasWidth - 20, 4, 0);
		searchField.setAttribute(17, 300);
		contentScreen.add((Widget) searchField);
		contentScreen.addBlank(0, 1);
		MarqueeItem sendItem;
		(sendItem = new MarqueeItem(StringTable.strings[337], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 287);
		contentScreen.add((Widget) sendItem);
		contentScreen.addBlank(0, 2);
		MarqueeItem backItem;
		// The thread owner's back row is tagged 542, which the 286 handler navigates to; other
		// viewers go back to lastStatus.
		if (SatelliteMidlet.session.mediaState.threadOwner)
		{
			(backItem = new MarqueeItem(StringTable.strings[30], canvasWidth, SatelliteData.smallFont)).setAttribute(0, 542);
		}
		else
		{
			(backItem = new MarqueeItem(StringTable.strings[35], canvasWidth, SatelliteData.smallFont))
					.setAttribute(0, MainController2.lastStatus);
		}
		contentScreen.add((Widget) backItem);
		return contentScreen;
	}

	/**
	 * Builds one list row through SatelliteData.createMenu from the thumbnail, the type icon, and
	 * the item's title1 and title2 texts. groupId is the row's running position in the list.
	 */
	private Panel buildItemRow(final int groupId,
					final PageData pageData) {
		// Mutates pageData: an empty or null title is replaced by a placeholder, and LINK is
		// rewritten to POST. Later checks on the same object therefore see POST.
		if (pageData.title == null || pageData.title.length() == 0) {
			pageData.title = StringTable.strings[352];
		}
		SpriteItem baseIcon = null;
		SpriteItem typeIcon;
		// An isLink item must be of type POST, LINK or EVENT, since only those set baseIcon.
		if (pageData.isLink) {
			if (SatelliteData.equalsIgnoreCase(pageData.linkToType, "POST")) {
				baseIcon = SatelliteData.sprites[6];
			}
			else if (SatelliteData.equalsIgnoreCase(pageData.linkToType, "LINK")) {
				pageData.linkToType = "POST";
				baseIcon = SatelliteData.sprites[6];
			}
			else if (SatelliteData.equalsIgnoreCase(pageData.linkToType, "EVENT")) {
				baseIcon = SatelliteData.sprites[8];
			}
			typeIcon = baseIcon.withOverlay(SatelliteData.sprites[5]);
		}
		else if (pageData.isEvent) {
			typeIcon = SatelliteData.sprites[8];
		}
		else {
			typeIcon = SatelliteData.sprites[6];
		}
		// Items without an image use sprites[25], and attribute 6 is then set on that shared
		// sprite object rather than on a new one.
		SpriteItem thumbnail = SatelliteData.sprites[25];
		if (pageData.image != null) {
			thumbnail = new SpriteItem(pageData.image);
		}
		thumbnail.setAttribute(6, 1);
		return SatelliteData.createMenu(groupId, thumbnail, thumbnail.getWidth(), typeIcon, pageData.title1, null,
				pageData.title2, canvasWidth, SatelliteData.settings[7]);
	}

	/**
	 * Gives a grid cell the common attributes 28, 22 and 29 and its page-position tag, then sets
	 * attributes 23 to 26 from that position and from total, the number of cells on the page.
	 */
	public static MarqueeItem applyCellLayout(MarqueeItem marqueeItem, int index, int total,
					int perPage) {
		// Attribute 0 is the tag commandAction reads back with getIndex. So a grid pick arrives as
		// the cell's position within the page, not its overall index. For example, perPage 6 and
		// index 9 give tag 3, which the grid screens then store in MainController2.pageIndex.
		int modIndex = index % perPage;
		marqueeItem.setAttribute(28, 1);
		marqueeItem.setAttribute(22, 1);
		marqueeItem.setAttribute(0, modIndex);
		marqueeItem.setAttribute(29, 1);
		// With perPage 6, split 3 + 3, the settings follow each cell's neighbours: 25 is 1 when a
		// cell lies to the left, 26 is 1 when one lies to the right, 23 is 3 when one lies above,
		// and 24 is 3 when one lies below. For example, total 4 gives cell 0 attribute 26 = 1 and
		// 24 = 3, since cells 1 and 3 exist.
		switch (modIndex) {
			case 0 : {
				marqueeItem.setAttribute(25, 0);
				marqueeItem.setAttribute(24, 0);
				marqueeItem.setAttribute(23, 0);
				switch (total) {
					case 2 :
					case 3 : {
						marqueeItem.setAttribute(26, 1);
						break;
					}
					case 4 :
					case 5 :
					case 6 : {
						marqueeItem.setAttribute(26, 1);
						marqueeItem.setAttribute(24, 3);
						break;
					}
					default : {
						break;
					}
				}
				break;
			}
			case 1 : {
				marqueeItem.setAttribute(25, 1);
				marqueeItem.setAttribute(24, 0);
				marqueeItem.setAttribute(23, 0);
				switch (total) {
					case 3 :
					case 4 : {
						marqueeItem.setAttribute(26, 1);
						break;
					}
					case 5 :
					case 6 : {
						marqueeItem.setAttribute(26, 1);
						marqueeItem.setAttribute(24, 3);
						break;
					}
					default : {
						break;
					}
				}
				break;
			}
			case 2 : {
				marqueeItem.setAttribute(25, 1);
				marqueeItem.setAttribute(26, 0);
				marqueeItem.setAttribute(24, 0);
				marqueeItem.setAttribute(23, 0);
				switch (total) {
					case 6 : {
						marqueeItem.setAttribute(24, 3);
						break;
					}
					default : {
						break;
					}
				}
				break;
			}
			case 3 : {
				marqueeItem.setAttribute(25, 0);
				marqueeItem.setAttribute(24, 0);
				marqueeItem.setAttribute(23, 3);
				switch (total) {
					case 5 :
					case 6 : {
						marqueeItem.setAttribute(26, 1);
						break;
					}
					default : {
						break;
					}
				}
				break;
			}
			case 4 : {
				marqueeItem.setAttribute(25, 1);
				marqueeItem.setAttribute(24, 0);
				marqueeItem.setAttribute(23, 3);
				switch (total) {
					case 6 : {
						marqueeItem.setAttribute(26, 1);
						break;
					}
					default : {
						break;
					}
				}
				break;
			}
			case 5 : {
				marqueeItem.setAttribute(25, 1);
				marqueeItem.setAttribute(26, 0);
				marqueeItem.setAttribute(24, 0);
				marqueeItem.setAttribute(23, 3);
				break;
			}
			// Positions 6 and above keep only the common attributes.
			default : {
				break;
			}
		}
		return marqueeItem;
	}

	/**
	 * Star picker: settings[17] rows, where row k shows k stars, then a row tagged -999. Every
	 * star row carries the same targetScreen tag, so the 303 handler tells them apart by counting
	 * the stars in the picked row's text.
	 */
	private Panel showPlaceholder(int width, int height, int targetScreen) {
		contentScreen = new ScrollList(width, height);
		TextLabel label;
		(label = new TextLabel(StringTable.strings[245])).setFont(14, SatelliteData.boldFont);
		label.setAttribute(11, 1);
		contentScreen.add(label);
		contentScreen.addBlank(1, 3);
		// stars is appended to on every pass and never reset, which makes each row one star longer
		// than the one before.
		StringBuffer stars = new StringBuffer();
		for (int i = 1; i <= SatelliteData.settings[17]; i++) {
			contentScreen.add(new MarqueeItem(new StringBuffer().append(" ")
							.append(stars.append("*").toString()).toString(),
							width, SatelliteData.smallFont).setAttribute(0, targetScreen));
		}
		// The 303 handler answers -999 by passing the session's backCommand on.
		contentScreen.add(new MarqueeItem(StringTable.strings[43],
				width, SatelliteData.smallFont).setAttribute(0, -999));
		return contentScreen;
	}

	/**
	 * Routes a key press: loading lock, bound commands, camera keys, game actions for grid paging
	 * and list back navigation, then text entry and the inherited handler, ending with a repaint.
	 */
	public final void keyPressed(int keyCode) {
		try {
			// While loading, every key except -7 is ignored.
			if (LoadingScreen.loading && keyCode != -7) {
				return;
			}
			// b says whether the key still goes to super.keyPressed at the end; only the up and
			// down handling of non-grid screens changes it, to the results of pollCapture and
			// waitForCapture.
			boolean b = true;
			Command command;
			// A key bound to a command is dispatched to the session first, and the key then
			// continues through the handling below.
			if ((command = getCommand(keyCode)) != null) {
				SatelliteMidlet.session.commandAction(command, this);
			}
			// When fullRedraw is set, handleCameraKey may consume the key completely.
			if (fullRedraw && handleCameraKey(keyCode)) {
				return;
			}
			// Only negative key codes are mapped to game actions here, using the standard Canvas
			// values: 1 up, 2 left, 6 down and 8 fire.
			if (keyCode < 0) {
				int gameAction;
				switch (gameAction = getGameAction(keyCode)) {
					case 1 :
					case 6 : {
						// On up or down, a negative ticks is reset to 0 with keyHeld set, and the
						// key code is kept in frameCount. This happens before the screen-specific
						// handling.
						if (0 > ticks) {
							ticks = 0;
							keyHeld = true;
						}
						frameCount = keyCode;
						break;
					}
					default : {
						break;
					}
				}
				switch (gameAction) {
					case 1 : {
						// Scrolling runs only when isActive() is false, the same check
						// commandAction makes before opening an overlay menu.
						if (!isActive()) {
							switch (screenId) {
								case 258 :
								case 259 :
								case 267 :
								case 270 :
								case 291 :
								case 296 :
								case 297 :
								case 298 :
								case 314 :
								case 315 :
								case 316 : {
									super.keyPressed(keyCode);
									// Scrolling past the top of the grid turns to the previous page
									if (ScrollBar.scrollingUp && 1 < MainController2.pageNum) {
										// Post-decrement: MainController2.selectedIndex gets the
										// page being left, and only then does pageNum drop by one.
										// For example, pageNum 3 gives selectedIndex 3 and pageNum
										// 2. The page number has already moved when the
										// synthesized -9001 command reaches commandAction. For
										// these screens commandAction only re-requests the same
										// screen.
										MainController2.selectedIndex = MainController2.pageNum--;
										Widget widget = new Widget().setAttribute(0, -9001);
										commandAction(new TaggedCommand(widget, List.SELECT_COMMAND), this);
										return;
									}
									break;
								}
								default : {
									b = pollCapture();
									break;
								}
							}
						}
						break;
					}
					case 2 : {
						// Left is first offered to SatelliteData.hasLevel. If it does not claim
						// the key, the lists go back: 253 and 297 to 202, 254 and 298 to 204, and
						// 264 and 269 to lastCommand.
						if (SatelliteData.hasLevel(true, screenId)) {
							return;
						}
						switch (screenId) {
							case 253 :
							case 297 : {
								SatelliteMidlet.session.navigate(this, 202, gameAction);
								return;
							}
							case 254 :
							case 298 : {
								SatelliteMidlet.session.navigate(this, 204, gameAction);
								return;
							}
							case 264 :
							case 269 : {
								SatelliteMidlet.session.navigate(this,
										SatelliteMidlet.session.currentProfile.lastCommand, gameAction);
								return;
							}
							default : {
								break;
							}
						}
						break;
					}
					case 6 : {
						if (!isActive()) {
							switch (screenId) {
								case 258 :
								case 259 :
								case 267 :
								case 270 :
								case 291 :
								case 296 :
								case 297 :
								case 298 :
								case 314 :
								case 315 :
								case 316 : {
									super.keyPressed(keyCode);
									// Scrolling past the bottom of the grid turns to the next page
									if (ScrollBar.scrollingDown
											&& MainController2.totalItems > MainController2.pageNum * MainController2.perPage) {
										// Down example: perPage 6, pageNum 2 and totalItems 13
										// turn to page 3, because 13 > 12, leaving selectedIndex
										// at 2; totalItems 12 stays on page 2.
										MainController2.selectedIndex = MainController2.pageNum++;
										Widget widget = new Widget().setAttribute(0, -9000);
										commandAction(new TaggedCommand(widget, List.SELECT_COMMAND), this);
										return;
									}
									break;
								}
								default : {
									b = waitForCapture();
									break;
								}
							}
						}
						break;
					}
					case 8 : {
						// Fire while the overlay is active goes to the inherited handler first,
						// and the overlay is hidden afterwards.
						if (isActive()) {
							super.keyPressed(keyCode);
							hideOverlay();
							return;
						}
						break;
					}
					default : {
						break;
					}
				}
			}
			// Character keys reach the inherited handler here only when no overlay is active and
			// the focused child of contentScreen is a TextWidget; this is how typing reaches
			// searchField.
			if (SatelliteData.isAllowedChar(keyCode) && null != contentScreen && !isActive()) {
				Vector children = contentScreen.getChildren();
				if (null != children && children.elementAt(((Panel) contentScreen).focusIndex) instanceof TextWidget) {
					super.keyPressed(keyCode);
				}
			}
			// Other keys reach the inherited handler unless the up or down capture checks returned
			// false.
			if (b && !SatelliteData.isAllowedChar(keyCode)) {
				super.keyPressed(keyCode);
			}
			repaint();
			return;
		}
		catch (Exception ex) {
			// Any Exception or Error during handling ends the call without a repaint.
			return;
		}
		catch (Error error) {
			return;
		}
	}

	/*
	 * When user selects menu option, determine the screen to display next from
	 * the selected option and the current screen.
	 */
	public final void commandAction(final Command command, final Displayable canvas) {
		// Handles a pick in three stages. handleAction gets the first chance, -300 leaves through
		// the platform request, and otherwise the current screenId chooses a branch. Branches 281
		// and 306 can leave the screen switch and continue into the comment-list handling at the
		// end.
		Widget widget;
		// The paging in keyPressed passes its own tagged widget through this same path, so -9000
		// and -9001 arrive here like picked rows.
		int i = (widget = (Widget) TaggedCommand.tagOf(command)).getIndex();
		if (handleAction(widget, i)) {
			return;
		}
		// -300 asks the platform to open SatelliteData.baseUrl and then shuts down; if the request
		// throws, the method returns without the shutdown.
		if (i == -300) {
			try {
				MainController2.midlet.platformRequest(SatelliteData.baseUrl);
				MainController2.shutdown();
				return;
			}
			catch (Exception e) {
				return;
			}
		}
		switch (screenId)
		{
			case -300 :
			case -101 :
			case -100 :
				// The -300, -101 and -100 screens navigate straight to the picked tag.
				SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
				return;
			case 253 :
			case 254 :
				switch (i) {
					// History-list paging: selectedIndex receives the page number before it
					// changes, so page 2 gives selectedIndex 2 and then page 1 for back, and the
					// same screen is requested again.
					case -9001 : {
						// back
						MainController2.selectedIndex = SatelliteMidlet.session.activeMember.pageNumber--;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					case -9000 : {
						// next
						MainController2.selectedIndex = SatelliteMidlet.session.activeMember.pageNumber++;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					// 202 and 204 come from the back row of an empty list and navigate with third
					// argument 2, the value keyPressed passes for the left key.
					case 202 :
					case 204 : {
						SatelliteMidlet.session.navigate(this, i, 2);
						return;
					}
					// Any other tag is taken as a position in activeMember.memberBlogs.
					default : {
						// show the selected item
						SatelliteMidlet.session.mediaState =
								(PageData) SatelliteMidlet.session.activeMember.memberBlogs.elementAt(i);
						// An isLink item opens 262 from the own list (pendingContext 260) and 263
						// from any other list. Other items open the context set when the list was
						// built.
						if (SatelliteMidlet.session.mediaState.isLink) {
							if (pendingContext == 260) {
								pendingContext = 262;
							}
							else {
								pendingContext = 263;
							}
						}
						SatelliteMidlet.session.requestPage(pendingContext, true, this, pendingContext, Integer.MAX_VALUE);
						return;
					}
				}
			case 255 :
			case 256 :
			case 257 :
				// confirmation dialog
				switch (i) {
					// -8001 returns to the screen the detail screen's 255 to 257 action stored in
					// lastStatus.
					case -8001 : {
						SatelliteMidlet.session.navigate(this, MainController2.lastStatus, Integer.MAX_VALUE);
						break;
					}
					case -8000 : {
						// Matched case-sensitively here. MEMBER, GROUP and PLACE set ownerType 2, 6 or
						// 7 and open 253, 264 or 269. Any other parentType does nothing.
						if (currentItem.parentType.equals("MEMBER")) {
							// requestPage's first argument is this confirmation screen and the
							// parent list is only its target. ownerId comes from parentId, while
							// targetRef and itemId both take the item's own itemId.
							SatelliteMidlet.session.mediaState.ownerId = currentItem.parentId;
							SatelliteMidlet.session.mediaState.ownerType = 2;
							SatelliteMidlet.session.mediaState.targetRef = currentItem.itemId;
							SatelliteMidlet.session.mediaState.itemId = currentItem.itemId;
							SatelliteMidlet.session.requestPage(screenId, true, this, 253, Integer.MAX_VALUE);
							return;
						}
						if (currentItem.parentType.equals("GROUP")) {
							SatelliteMidlet.session.mediaState.ownerId = currentItem.parentId;
							SatelliteMidlet.session.mediaState.ownerType = 6;
							SatelliteMidlet.session.mediaState.targetRef = currentItem.itemId;
							SatelliteMidlet.session.mediaState.itemId = currentItem.itemId;
							SatelliteMidlet.session.requestPage(screenId, true, this, 264, Integer.MAX_VALUE);
							return;
						}
						if (currentItem.parentType.equals("PLACE")) {
							SatelliteMidlet.session.mediaState.ownerId = currentItem.parentId;
							SatelliteMidlet.session.mediaState.ownerType = 7;
							SatelliteMidlet.session.mediaState.targetRef = currentItem.itemId;
							SatelliteMidlet.session.mediaState.itemId = currentItem.itemId;
							SatelliteMidlet.session.requestPage(screenId, true, this, 269, Integer.MAX_VALUE);
							return;
						}
						break;
					}
					default :
						break;
				}
				return;
			case 258 :
			case 259 :
			case 291 :
			case 314 :
			case 315 :
			case 316 :
				if (-9000 != i && -9001 != i) {
					// 292 is requested toward MainController2.pendingTarget rather than back to
					// this grid.
					if (292 == i) {
						SatelliteMidlet.session.requestPage(292, true, this, MainController2.pendingTarget, Integer.MAX_VALUE);
						return;
					}
					// retryTarget lets the 293 screen's non-retry answer return to this grid.
					if (293 == i) {
						MainController2.retryTarget = screenId;
						SatelliteMidlet.session.navigate(this, 293, Integer.MAX_VALUE);
						return;
					}
					if (295 == i) {
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						return;
					}
					// 802 starts from empty locationProfile text fields, no attached image, the
					// viewer's own location copied through ProfileFields.copy and sourceScreenId
					// 253, then requests 827 with 802 as target.
					if (802 == i) {
						SatelliteMidlet.session.locationProfile.title = "";
						SatelliteMidlet.session.locationProfile.description = "";
						SatelliteMidlet.session.locationProfile.altTitle = "";
						SatelliteMidlet.session.locationProfile.region = "";
						SatelliteMidlet.session.locationProfile.linkUrl = "";
						SatelliteMidlet.session.locationProfile.attachedImageId = null;
						SatelliteMidlet.session.locationProfile.sourceScreenId = 253;
						SatelliteMidlet.session.locationProfile.location =
								ProfileFields.copy(SatelliteMidlet.session.member.location);
						SatelliteMidlet.session.requestPage(827, true, this, 802, Integer.MAX_VALUE);
						return;
					}
					// 300 opens the picture view with sectionFlags cleared, so the view's back row
					// does not get attribute 13 set to 1.
					if (300 == i) {
						MainController2.sectionFlags = false;
						SatelliteMidlet.session.requestPage(300, true, this, 300, Integer.MAX_VALUE);
						return;
					}
					// The picked cell's page position is kept in MainController2.pageIndex
					// before the menu opens, so the menu action that follows still knows which
					// cell it was for. Which label and action pair is used depends on the capture
					// screen.
					if (!isActive()) {
						MainController2.pageIndex = i;
						int[] actions;
						String[] labels;
						// For example, screen 259 shows linkMenuFull with sendActionIds, and
						// screens 258 and 315 fall to linkMenuShort with editActionIds.
						if (291 == screenId || 314 == screenId) {
							labels = linkMenu;
							actions = cancelActionIds;
						}
						else if (259 == screenId || 316 == screenId) {
							labels = linkMenuFull;
							actions = sendActionIds;
						}
						else {
							labels = linkMenuShort;
							actions = editActionIds;
						}
						showOverlay(createMenu(labels, actions));
						setFocus((Navigator) widget);
						return;
					}
					// With the overlay already active, a tag that matches none of the action ids
					// is ignored.
					return;
				}
				// For -9000 and -9001, keyPressed has already changed MainController2.pageNum
				// before it synthesized the command. So all that is left here is to request the
				// same screen again.
				SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
				return;
			case 260 :
			case 261 :
			case 262 :
			case 263 :
			case 265 :
			case 266 :
			case 272 :
			case 273 :
				// Detail-screen actions. Most set up session fields and then request or navigate;
				// those that break fall to the navigate(this, i) at the end of this case.
				switch (i) {
					case -9001 : {
						// pageNum moves before the re-request; createContent offers next and
						// previous only while pageNum stays within 1 to totalPages.
						currentItem.pageNum--;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					case -9000 : {
						currentItem.pageNum++;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					// -999 is consumed without any change.
					case -999 :
						return;
					// The author's page opens by copying the item's memberId into partner before
					// requesting 204.
					case 204 : {
						SatelliteMidlet.session.partner.memberId = currentItem.memberId;
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						return;
					}
					// The GROUP row (226) and the PLACE row (233) open their page with the item's
					// parentId as currentProfile.memberId.
					case 226 :
					case 233 : {
						SatelliteMidlet.session.currentProfile.memberId = currentItem.parentId;
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						return;
					}
					case 255 :
					case 256 :
					case 257 : {
						MainController2.lastStatus = screenId;
						break;
					}
					case 260 :
					case 261 : {
						// Request with the parent item, then restore the current page
						String title = SatelliteMidlet.session.mediaState.itemId;
						// The current page's itemId, itemKind and expanded fields are swapped in for
						// this one call and restored as soon as it returns. requestPage must
						// therefore take what it needs from them before it returns. itemKind becomes
						// 1 for a POST item and 3 for anything else.
						int pageId = SatelliteMidlet.session.mediaState.itemKind;
						boolean selected = SatelliteMidlet.session.mediaState.expanded;
						SatelliteMidlet.session.mediaState.itemId = currentItem.linkToId;
						if (SatelliteData.equalsIgnoreCase(currentItem.linkToType, "POST")) {
							SatelliteMidlet.session.mediaState.itemKind = 1;
						}
						else {
							SatelliteMidlet.session.mediaState.itemKind = 3;
						}
						SatelliteMidlet.session.mediaState.expanded = true;
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						SatelliteMidlet.session.mediaState.itemId = title;
						SatelliteMidlet.session.mediaState.itemKind = pageId;
						SatelliteMidlet.session.mediaState.expanded = selected;
						return;
					}
					case 279 : {
						MainController2.mode = screenId;
						SatelliteMidlet.session.navigate(this, 303, Integer.MAX_VALUE);
						return;
					}
					case 280 : {
						MainController2.lastStatus = screenId;
						break;
					}
					// 286 has no break: after resetting subPageNumber it falls into the 281 code,
					// so both record lastStatus, point the owner fields at this item and request
					// their own id.
					case 286 :
						MainController2.subPageNumber = 1;
					case 281 :
						MainController2.lastStatus = screenId;
						SatelliteMidlet.session.mediaState.ownerId = currentItem.itemId;
						SatelliteMidlet.session.mediaState.ownerType = currentItem.itemKind;
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						return;
					// 299 is requested with this screen as the target, so the request comes back
					// here.
					case 299 :
						SatelliteMidlet.session.requestPage(i, true, this, screenId, Integer.MAX_VALUE);
						return;
					// 501 also resets MainController2 state and clears the draft title, body, page
					// ids and image before the shared navigate at the end.
					case 501 : {
						MainController2.resetState(false);
						SatelliteMidlet.session.groupProfile.editText = currentItem.memberName;
						SatelliteMidlet.session.groupProfile.targetId = currentItem.memberId;
						SatelliteMidlet.session.groupProfile.pageTarget = screenId;
						SatelliteMidlet.session.groupProfile.bodyText = "";
						SatelliteMidlet.session.groupProfile.title = "";
						MainController2.pageIds = null;
						MainController2.pageImage = null;
						break;
					}
					case 502 : {
						SatelliteMidlet.session.groupProfile.editText = currentItem.memberName;
						SatelliteMidlet.session.groupProfile.targetId = currentItem.memberId;
						SatelliteMidlet.session.groupProfile.pageTarget = screenId;
						SatelliteMidlet.session.groupProfile.bodyText = "";
						// With SatelliteData.flags[4] set, 502 navigates to screen 578 instead of
						// being requested.
						if (!SatelliteData.flags[4]) {
							SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
							return;
						}
						SatelliteMidlet.session.navigate(this, 578, Integer.MAX_VALUE);
						return;
					}
					// 503 copies the item's author into both groupProfile and partner before the
					// request.
					case 503 : {
						SatelliteMidlet.session.groupProfile.editText = currentItem.memberName;
						SatelliteMidlet.session.groupProfile.targetId = currentItem.memberId;
						SatelliteMidlet.session.partner.memberId = currentItem.memberId;
						SatelliteMidlet.session.groupProfile.pageTarget = screenId;
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						return;
					}
					case 504 : {
						SatelliteMidlet.session.groupProfile.editText = currentItem.memberName;
						SatelliteMidlet.session.groupProfile.targetId = currentItem.memberId;
						SatelliteMidlet.session.groupProfile.returnScreenId = screenId;
						SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
						return;
					}
					case 505 : {
						SatelliteMidlet.session.groupProfile.bodyText = "";
						SatelliteMidlet.session.groupProfile.targetId = currentItem.itemId;
						// Any other itemType leaves groupProfile.filterId as it was.
						if (SatelliteData.equalsIgnoreCase(currentItem.itemType, "POST")) {
							SatelliteMidlet.session.groupProfile.filterId = 1;
						}
						else if (SatelliteData.equalsIgnoreCase(currentItem.itemType, "EVENT")) {
							SatelliteMidlet.session.groupProfile.filterId = 3;
						}
						else if (SatelliteData.equalsIgnoreCase(currentItem.itemType, "LINK")) {
							SatelliteMidlet.session.groupProfile.filterId = 4;
						}
						// 505 stores this screen as the return target and reaches screen 505
						// through the shared navigate below.
						SatelliteMidlet.session.groupProfile.returnScreenId = screenId;
						break;
					}
					case 802 : {
						SatelliteMidlet.session.locationProfile.altTitle = "";
						SatelliteMidlet.session.locationProfile.region = "";
						SatelliteMidlet.session.locationProfile.linkUrl = "";
						SatelliteMidlet.session.locationProfile.location = ProfileFields.copy(currentItem.location);
						SatelliteMidlet.session.locationProfile.title = currentItem.title;
						SatelliteMidlet.session.locationProfile.description = currentItem.body;
						SatelliteMidlet.session.locationProfile.sourceScreenId = screenId;
						SatelliteMidlet.session.locationProfile.memberId = currentItem.itemId;
						SatelliteMidlet.session.locationProfile.attachedImageId = null;
						MainController2.pageImage = null;
						MainController2.ownerFlagPending = true;
						// Three edit routes, checked in this order. An isEvent item requests 816
						// with the editItemId "date time". An isLink item first copies its
						// itemType, itemKind and itemId onto the current page and requests 852. Any other
						// item requests 802.
						if (currentItem.isEvent) {
							SatelliteMidlet.session.locationProfile.editItemId = new StringBuffer()
									.append(currentItem.date).append(" ").append(currentItem.time).toString();
							SatelliteMidlet.session.requestPage(826, true, this, 816, Integer.MAX_VALUE);
							return;
						}
						if (currentItem.isLink) {
							SatelliteMidlet.session.mediaState.linkToType = currentItem.itemType;
							SatelliteMidlet.session.mediaState.itemKind = currentItem.itemKind;
							SatelliteMidlet.session.mediaState.itemId = currentItem.itemId;
							SatelliteMidlet.session.requestPage(826, true, this, 852, Integer.MAX_VALUE);
							return;
						}
						SatelliteMidlet.session.requestPage(826, true, this, 802, Integer.MAX_VALUE);
						return;
					}
					case 833 : {
						SatelliteMidlet.session.locationProfile.memberId = currentItem.itemId;
						SatelliteMidlet.session.locationProfile.photoCaption = currentItem.title;
						// itemKind is 1 by default, 4 when isLink and 3 when isEvent. When both
						// flags are set, isLink wins, as it does elsewhere in this class.
						SatelliteMidlet.session.locationProfile.itemKind = 1;
						if (currentItem.isLink) {
							SatelliteMidlet.session.locationProfile.itemKind = 4;
						}
						else if (currentItem.isEvent) {
							SatelliteMidlet.session.locationProfile.itemKind = 3;
						}
						SatelliteMidlet.session.locationProfile.title = "";
						SatelliteMidlet.session.locationProfile.description = "";
						SatelliteMidlet.session.locationProfile.returnScreenId = screenId;
						SatelliteMidlet.session.navigate(this, 833, Integer.MAX_VALUE);
						return;
					}
					default :
						break;
				}
				// Actions that break (255 to 257, 280, 501 and 505) and tags with no case here,
				// such as the 253, 254, 264 and 269 rows, navigate to the tag's screen.
				SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
				return;
			case 264 :
			case 269 :
				switch (i) {
					case -9001 : {
						// back
						MainController2.selectedIndex = SatelliteMidlet.session.currentProfile.pageNumber--;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					case -9000 : {
						// next
						MainController2.selectedIndex = SatelliteMidlet.session.currentProfile.pageNumber++;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					default : {
						// The back row of an empty entry list carries lastCommand and navigates
						// back with 2, like the left key.
						if (i == SatelliteMidlet.session.currentProfile.lastCommand) {
							SatelliteMidlet.session.navigate(this, SatelliteMidlet.session.currentProfile.lastCommand, 2);
							return;
						}
						SatelliteMidlet.session.mediaState =
								(PageData) SatelliteMidlet.session.currentProfile.memberBlogs.elementAt(i);
						// In the entry lists only isLink items are redirected, to 263. All others
						// open the 266 or 273 set in createContent.
						if (SatelliteMidlet.session.mediaState.isLink) {
							pendingContext = 263;
						}
						SatelliteMidlet.session.requestPage(pendingContext, true, this, pendingContext, Integer.MAX_VALUE);
						return;
					}
				}
			case 267 :
			case 270 :
			case 296 :
				// A picture pick here keeps the cell position in pageIndex, clears sectionFlags
				// and opens the picture view 300; the paging ids only re-request this screen,
				// because keyPressed has already moved pageNum.
				if (-9000 != i && -9001 != i) {
					MainController2.sectionFlags = false;
					MainController2.pageIndex = i;
					SatelliteMidlet.session.requestPage(300, true, this, 300, Integer.MAX_VALUE);
					return;
				}
				SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
				return;
			// The fields screen's only row carries lastStatus, so a pick here navigates back to
			// the detail screen.
			case 280 :
				SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
				return;
			// 281 has no cases of its own and leaves the switch for the comment-list handling
			// below.
			case 281 :
				break;
			case 283 :
				// The comments the confirmation came from: a picture's (306) or an item's (281)
				int comments = 5 == SatelliteMidlet.session.mediaState.ownerType ? 306 : 281;
				// -8001 goes back to the list without a request, and -8000 requests 283 with the
				// list as target.
				switch (i) {
					case -8001 : {
						SatelliteMidlet.session.navigate(this, comments, Integer.MAX_VALUE);
						break;
					}
					case -8000 : {
						SatelliteMidlet.session.requestPage(283, true, this, comments, Integer.MAX_VALUE);
						return;
					}
					default :
						break;
				}
				return;
			case 286 :
				// message board for item
				switch (i) {
					case -9001 : {
						MainController2.subPageNumber--;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					case -9000 : {
						MainController2.subPageNumber++;
						SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
						return;
					}
					// The detail-screen ids and the owner's 542 back row navigate directly.
					case 260 :
					case 261 :
					case 262 :
					case 263 :
					case 265 :
					case 266 :
					case 272 :
					case 273 :
					case 542 : {
						SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
						break;
					}
					case 287 : {
						// Only non-empty text is requested; empty text leaves the board as it is.
						SatelliteMidlet.session.mediaState.targetRef = searchField.getText();
						if (SatelliteMidlet.session.mediaState.targetRef.length() > 0) {
							SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
							return;
						}
						break;
					}
					case 289 :
					case 290 : {
						// Two passes. A pick on a message row opens a menu and records that row in
						// MainController2.lastCount. Every entry of that menu carries this same id
						// i, so a pick in the menu comes back to this case with the overlay
						// active. The entries are then told apart by their index property.
						if (!isActive()) {
							MainController2.lastCount = SatelliteData.parseIntSafe(((MarqueeItem) widget).getProperty("index"));
							int[] actions = {i, i, i, i};
							// The full menu, with its fourth entry, goes only to the thread owner,
							// the page's owner (memberId) or its creator. Case 3 below can be reached
							// only from the full menu.
							if (!SatelliteMidlet.session.mediaState.threadOwner
									&& !SatelliteMidlet.session.member.memberId.equals(SatelliteMidlet.session.mediaState.memberId)
									&& !SatelliteMidlet.session.member.memberId.equals(SatelliteMidlet.session.mediaState.parentMemberId))
							{
								showOverlay(createMenu(postMenuShort, actions));
							}
							else
							{
								showOverlay(createMenu(postMenuFull, actions));
							}
							setFocus((Navigator) widget);
							return;
						}
						// Second pass: the record is the one the first pass stored in lastCount,
						// while the widget's index property now identifies the menu entry.
						Hashtable record = (Hashtable) SatelliteMidlet.session.listItems
								.elementAt(MainController2.lastCount);
						String itemValue = SatelliteData.getStringOrEmpty(record, "member_id");
						String valueName = SatelliteData.getStringOrEmpty(record, "member_name");
						String idValue = SatelliteData.getStringOrEmpty(record, "link_id");
						switch (SatelliteData.parseIntSafe(((MarqueeItem) widget).getProperty("index")))
						{
							case 0 : {
								// Same swap-and-restore as the 260 and 261 actions on the detail
								// screens, here using the message's link_id and itemKind 4.
								String string = SatelliteMidlet.session.mediaState.itemId;
								int pageId = SatelliteMidlet.session.mediaState.itemKind;
								boolean selected = SatelliteMidlet.session.mediaState.expanded;
								SatelliteMidlet.session.mediaState.itemId = idValue;
								SatelliteMidlet.session.mediaState.itemKind = 4;
								SatelliteMidlet.session.mediaState.expanded = true;
								SatelliteMidlet.session.requestPage(263, true, this, 263, Integer.MAX_VALUE);
								SatelliteMidlet.session.mediaState.itemId = string;
								SatelliteMidlet.session.mediaState.itemKind = pageId;
								SatelliteMidlet.session.mediaState.expanded = selected;
								return;
							}
							// Entry 1 opens the poster's page, entry 2 prepares a message to the
							// poster and goes to 501, and entry 3 stores the message's link_id in
							// targetRef and asks for confirmation on 288.
							case 1 : {
								SatelliteMidlet.session.partner.memberId = itemValue;
								SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
								return;
							}
							case 2 : {
								SatelliteMidlet.session.groupProfile.editText = valueName;
								SatelliteMidlet.session.groupProfile.targetId = itemValue;
								SatelliteMidlet.session.groupProfile.pageTarget = screenId;
								SatelliteMidlet.session.groupProfile.bodyText = "";
								MainController2.pageIds = null;
								MainController2.pageImage = null;
								SatelliteMidlet.session.navigate(this, 501, Integer.MAX_VALUE);
								return;
							}
							case 3 : {
								SatelliteMidlet.session.mediaState.targetRef = idValue;
								SatelliteMidlet.session.navigate(this, 288, Integer.MAX_VALUE);
								return;
							}
							default :
								return;
						}
					}
					default :
						break;
				}
				return;
			case 288 :
				switch (i) {
					// -8001 returns to the board, and -8000 requests 288 with the board 286 as
					// target.
					case -8001 : {
						SatelliteMidlet.session.navigate(this, 286, Integer.MAX_VALUE);
						break;
					}
					case -8000 : {
						SatelliteMidlet.session.requestPage(288, true, this, 286, Integer.MAX_VALUE);
						return;
					}
					default :
						break;
				}
				return;
			case 293 :
				// Errors screen
				if (-8000 == i) {
					SatelliteMidlet.session.requestPage(293, true, this, 293, Integer.MAX_VALUE);
					return;
				}
				// Any other answer returns to the grid recorded in retryTarget by the 293 menu
				// action.
				SatelliteMidlet.session.navigate(this, MainController2.retryTarget, Integer.MAX_VALUE);
				return;
			case 300 :
			case 317 :
				// 291 comes from the picture view's back row.
				if (291 == i)
				{
					SatelliteMidlet.session.navigate(this, savedContext, Integer.MAX_VALUE);
					return;
				}
				if (306 == i)
				{
					SatelliteMidlet.session.mediaState = new PageData();
					SatelliteMidlet.session.mediaState.ownerId = MainController2.itemId;
					SatelliteMidlet.session.mediaState.ownerType = 5;
					MainController2.pageNumber = 1;
					MainController2.lastStatus = 300;
					// On screen 306 the send item is tagged with locationProfile.returnScreenId (see
					// buildMemberList). Setting it to 2 here is what lets the 306 handler
					// recognise a send.
					SatelliteMidlet.session.locationProfile.returnScreenId = 2;
					SatelliteMidlet.session.requestPage(306, true, this, 306, Integer.MAX_VALUE);
					return;
				}
				// 303 records this screen in mode, so the star picker's rows and the rating
				// request return here.
				if (303 == i) {
					MainController2.mode = screenId;
					SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
					return;
				}
				return;
			case 301 :
			case 302 :
			case 304 :
			case 305 :
				// A gallery pick starts at page 1. selectedIndex here is this class's static
				// field, the gallery position, while MainController2.selectedIndex is reset to 1.
				MainController2.pageNum = 1;
				MainController2.selectedIndex = 1;
				selectedIndex = i;
				SatelliteMidlet.session.requestPage(MainController2.lastPage, true, this,
						MainController2.lastPage, Integer.MAX_VALUE);
				return;
			case 303 :
				if (i == -999)
				{
					SatelliteMidlet.session.commandAction(SatelliteMidlet.backCommand, this);
					return;
				}
				// For a link item, the item's id and kind are copied into mediaState before the
				// rating request.
				if (currentItem.isLink)
				{
					SatelliteMidlet.session.mediaState.itemId = currentItem.itemId;
					SatelliteMidlet.session.mediaState.itemKind = currentItem.itemKind;
				}
				// subMode and itemRating both get the picked star count; for example, the row "
				// ***" gives 3. requestPage is then given 279 with i, the screen stored in mode,
				// as its target.
				MainController2.subMode = ((MarqueeItem) widget).getFullText().trim().length();
				MainController2.itemRating = ((MarqueeItem) widget).getFullText().trim().length();
				SatelliteMidlet.session.requestPage(279, true, this, i, Integer.MAX_VALUE);
				return;
			case 306 :
				// Matches the send item's tag. The comment is requested only when ownerId is
				// non-empty; the 306 action on the search screens sets it from
				// MainController2.itemId.
				if (i == SatelliteMidlet.session.locationProfile.returnScreenId) {
					SatelliteMidlet.session.mediaState.targetRef = searchField.getText();
					if (SatelliteMidlet.session.mediaState.ownerId.length() > 0) {
						SatelliteMidlet.session.requestPage(screenId, true, this, 300, Integer.MAX_VALUE);
						return;
					}
					return;
				}
				// Any tag other than the send tag or lastStatus leaves the switch and is handled
				// by the comment-list code below.
				if (i != MainController2.lastStatus) {
					break;
				}
				SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
				return;
			default :
				return;
		}
		// Member comment list (281, 306)
		switch (i) {
			// Comment-list paging uses MainController2.pageNumber, which the picture view's 306
			// action resets to 1.
			case -9001 : {
				// back
				MainController2.pageNumber--;
				SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
				return;
			}
			case -9000 : {
				// next
				MainController2.pageNumber++;
				SatelliteMidlet.session.requestPage(screenId, true, this, screenId, Integer.MAX_VALUE);
				return;
			}
			// Detail screens and the owner's 541 back row navigate directly.
			case 260 :
			case 261 :
			case 262 :
			case 263 :
			case 265 :
			case 266 :
			case 272 :
			case 273 :
			case 541 : {
				SatelliteMidlet.session.navigate(this, i, Integer.MAX_VALUE);
				break;
			}
			case 282 : {
				// ownerId and ownerType come from currentItem only when it has an itemId; otherwise
				// the current page keeps its own.
				if (null != currentItem.itemId) {
					SatelliteMidlet.session.mediaState.ownerId = currentItem.itemId;
					SatelliteMidlet.session.mediaState.ownerType = currentItem.itemKind;
				}
				SatelliteMidlet.session.mediaState.targetRef = searchField.getText();
				if (SatelliteMidlet.session.mediaState.targetRef.length() > 0) {
					SatelliteMidlet.session.requestPage(i, true, this, i, Integer.MAX_VALUE);
					return;
				}
				break;
			}
			case 284 :
			case 285 : {
				// Member menu options
				if (!isActive()) {
					// First pass: the row's index is kept in totalCount so the second pass, after
					// the menu pick, finds the same record in mediaState.comments.
					MainController2.totalCount = SatelliteData.parseIntSafe(((MarqueeItem) widget).getProperty("index"));
					Hashtable record = (Hashtable) SatelliteMidlet.session.mediaState.comments
						.elementAt(MainController2.totalCount);
					String itemValue = SatelliteData.getStringOrEmpty(record, "member_id");
					int[] actions = {i, i, i, i};
					// The full menu goes to a viewer who is the thread owner, the item's memberId,
					// currentProfile.ownerId, the parentMemberId or the comment's own author;
					// everyone else gets the three-entry menu.
					if (!SatelliteMidlet.session.mediaState.threadOwner
							&& !SatelliteMidlet.session.member.memberId.equals(SatelliteMidlet.session.mediaState.memberId)
							&& !SatelliteMidlet.session.member.memberId.equals(SatelliteMidlet.session.currentProfile.ownerId)
							&& !SatelliteMidlet.session.member.memberId.equals(SatelliteMidlet.session.mediaState.parentMemberId)
							&& !SatelliteMidlet.session.member.memberId.equals(itemValue))
					{
						showOverlay(createMenu(memberMenuShort, actions));
					}
					else
					{
						showOverlay(createMenu(memberMenuFull, actions));
					}
					setFocus((Navigator) widget);
					return;
				}
				Hashtable record = (Hashtable) SatelliteMidlet.session.mediaState.comments
					.elementAt(MainController2.totalCount);
				String itemValue = SatelliteData.getStringOrEmpty(record, "member_id");
				String valueName = SatelliteData.getStringOrEmpty(record, "member_name");
				String idValue = SatelliteData.getStringOrEmpty(record, "comment_id");
				switch (SatelliteData.parseIntSafe(((MarqueeItem) widget).getProperty("index"))) {
					// Entry 0 opens the commenter's page, entry 1 prepares a message to them on
					// 501, and entry 2 passes the comment_id to 505 with filterId 13.
					case 0 : {
						SatelliteMidlet.session.partner.memberId = itemValue;
						SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
						return;
					}
					case 1 : {
						SatelliteMidlet.session.groupProfile.editText = valueName;
						SatelliteMidlet.session.groupProfile.targetId = itemValue;
						SatelliteMidlet.session.groupProfile.pageTarget = screenId;
						SatelliteMidlet.session.groupProfile.bodyText = "";
						SatelliteMidlet.session.groupProfile.title = "";
						MainController2.pageIds = null;
						MainController2.pageImage = null;
						SatelliteMidlet.session.navigate(this, 501, Integer.MAX_VALUE);
						return;
					}
					case 2 : {
						SatelliteMidlet.session.groupProfile.bodyText = "";
						SatelliteMidlet.session.groupProfile.targetId = idValue;
						SatelliteMidlet.session.groupProfile.filterId = 13;
						SatelliteMidlet.session.groupProfile.returnScreenId = screenId;
						SatelliteMidlet.session.navigate(this, 505, Integer.MAX_VALUE);
						return;
					}
					case 3 : {
						// For this entry the itemId must also be non-empty before it is used as the
						// ownerId.
						if (null != currentItem.itemId && !"".equals(currentItem.itemId)) {
							SatelliteMidlet.session.mediaState.ownerId = currentItem.itemId;
							SatelliteMidlet.session.mediaState.ownerType = currentItem.itemKind;
						}
						SatelliteMidlet.session.mediaState.targetRef = idValue;
						SatelliteMidlet.session.navigate(this, 283, Integer.MAX_VALUE);
						return;
					}
					default :
						return;
				}
			}
			default :
				break;
		}
	}
}
