package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The social client's hub, for screen ids 200 to 249: the signed-in member's home (202), the
 * system message shown after log-in instead of it (243), another member's profile (204), about
 * me (206), the profile statistics (212 own, 214 a member's), the comment walls (216 own, 217 a
 * member's; 218 adds a comment and 220 deletes one), a group (222 for its owner, 224 and 226 for
 * others, 228 joins) and a place (231 for its owner, 232 and 233 for others, 236 joins); friends
 * are invited to either from its page (847).
 * MainController2 loads member, partner, currentProfile and this screen's context before it
 * shows an id; rows are tagged with the screen or request id that choosing them sends to
 * commandAction.
 */
public final class HomeUI extends GameCanvas {
	/** The comment page shown on 216 and 217; savedPageIndex is put back when a page request on 216 is cancelled. */
	public static int pageIndex = 1;
	public static int savedPageIndex = 1;
	/** Labels of the profile statistics, in the order of their rows (style key 88). */
	public static String[] statLabels;
	/** The profile this screen shows and what MainController2 loads for it. */
	public final Context context = new Context();
	private Panel content;
	private TextWidget commentField;
	private int commentIndex;
	private final String[] commentLabels = new String[]{StringTable.strings[137], StringTable.strings[316], StringTable.strings[74]};

	public static final class Context {
		public String memberId;
		public String entryText;
		public Vector aboutItems;
		public Vector profileItems;
	}

	public HomeUI() {
		this.screenId = 202;
	}

	/**
	 * The member whose pages these are: partner on a member's ids, and on about me whoever it was
	 * asked for; the signed-in member otherwise.
	 */
	private RequestState owner() {
		switch (this.screenId) {
			case 206:
				if (SatelliteMidlet.session.member.memberId.equals(this.context.memberId)) {
					break;
				}
			case 204:
			case 214:
			case 217:
				return SatelliteMidlet.session.partner;
		}
		return SatelliteMidlet.session.member;
	}

	public final String getScreenTitle() {
		switch (this.screenId) {
			case -300:
			case -100:
				return StringTable.strings[110];
			case -101:
			case 243:
				return StringTable.strings[163];
			case 202:
				return StringTable.strings[34];
			case 204:
				return StringTable.strings[159];
			case 206:
				return StringTable.strings[151];
			case 212:
			case 214:
				return StringTable.strings[45];
			case 216:
			case 217:
				return StringTable.strings[57];
			case 231:
			case 232:
			case 233:
				return StringTable.strings[161];
		}
		return StringTable.strings[160];
	}

	public final String[] getMenuLabels() {
		String[] labels = new String[]{"", null};
		if (222 <= this.screenId && 236 >= this.screenId) {
			labels[0] = SatelliteMidlet.session.currentProfile.name;
		} else if (0 < this.screenId && 243 != this.screenId) {
			labels[0] = owner().name;
		}
		return labels;
	}

	public final Panel createContent() {
		switch (this.screenId) {
			case -300:
			case -101:
			case -100:
				this.content = buildScreen();
				break;

			case 243: {
				this.content = new ScrollList(this.canvasWidth, getContentHeight());
				this.content.add(new TextLabel(SatelliteData.getStringOrEmpty(SatelliteMidlet.session.member.memberProfile, "message"), true));
				this.content.addBlank(1, 5);
				this.content.add(new MarqueeItem(StringTable.strings[81], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 202));
				break;
			}

			case 202:
			case 204:
				buildProfile(owner());
				break;

			case 206:
			case 212:
			case 214:
				buildRows(206 == this.screenId ? this.context.aboutItems : this.context.profileItems);
				break;

			case 216:
			case 217:
				buildComments(owner());
				break;

			default:
				buildCommunity(SatelliteMidlet.session.currentProfile);
		}
		return this.content;
	}

	private void addRow(String label, int action) {
		this.content.add(new MarqueeItem(label, this.canvasWidth, SatelliteData.smallFont).setAttribute(0, action));
	}

	/** Picture, name, headline and place of a member, then the rows that lead on from them. */
	private void buildProfile(RequestState profile) {
		this.content = new ScrollList(this.canvasWidth, getContentHeight());
		Panel row = new BoxLayout(50);
		Widget picture = null != profile.memberImage ? new SpriteItem(profile.memberImage).setAttribute(6, 1) : SatelliteData.sprites[24];
		row.add(picture);
		Panel column = new BoxLayout(13);
		column.add(new TextLabel(profile.name, SatelliteData.boldFont, true));
		column.add(new TextLabel(profile.headline, true));
		column.add(new TextLabel(profile.location.toString(), true));
		row.add((Widget) column);
		this.content.add((Widget) row);
		this.content.addBlank(1, 3);
		if (202 == this.screenId) {
			addRow(StringTable.strings[196] + " (" + profile.messagesUnread + ")", 530);
			addRow(StringTable.strings[151], 206);
			addRow(StringTable.strings[45], 212);
			addRow(StringTable.strings[57] + " (" + profile.commentCountValue + ")", 216);
			addRow(StringTable.strings[40], 253);
			addRow(StringTable.strings[133], 301);
			addRow(StringTable.strings[354], 129);
			addRow(StringTable.strings[59], 801);
			addRow(StringTable.strings[301], 601);
			addRow(StringTable.strings[321], 706);
			return;
		}
		addRow(StringTable.strings[316], 501);
		if (!profile.friend) {
			addRow(StringTable.strings[172], 502);
		}
		if (!profile.subscribed) {
			addRow(StringTable.strings[338], 503);
		}
		addRow(StringTable.strings[196], 507);
		addRow(StringTable.strings[57] + " (" + profile.commentCountValue + ")", 217);
		addRow(StringTable.strings[40], 254);
		addRow(StringTable.strings[133], 302);
		addRow(StringTable.strings[151], 206);
		addRow(StringTable.strings[45], 214);
		addRow(StringTable.strings[38], 504);
		addRow(StringTable.strings[284], 505);
	}

	/** About me (name and value of each row) or the statistics (statLabels beside each row's value). */
	private void buildRows(Vector rows) {
		this.content = new ScrollList(this.canvasWidth, getContentHeight());
		for (int i = 0; null != rows && i < rows.size(); ++i) {
			Hashtable row = (Hashtable) rows.elementAt(i);
			String label = SatelliteData.getStringOrEmpty(row, "name");
			if (206 != this.screenId && null != statLabels && i < statLabels.length) {
				label = statLabels[i];
			}
			this.content.add(new TextLabel(label, SatelliteData.boldFont, true));
			this.content.add(new TextLabel(SatelliteData.getStringOrEmpty(row, "value"), true));
		}
		this.content.addBlank(1, 5);
		addRow(StringTable.strings[30], owner() == SatelliteMidlet.session.member ? 202 : 204);
	}

	/** One page of a member's comments, the pager, and the field to add one. */
	private void buildComments(RequestState profile) {
		this.content = new ScrollList(this.canvasWidth, getContentHeight());
		TextLabel pageLabel = new TextLabel(StringTable.strings[227] + " " + pageIndex + " " + StringTable.strings[214] + " " + profile.commentPages);
		pageLabel.setFont(14, SatelliteData.boldFont);
		this.content.add(pageLabel);
		for (int i = 0; null != profile.commentItems && i < profile.commentItems.size(); ++i) {
			Hashtable record = (Hashtable) profile.commentItems.elementAt(i);
			MarqueeItem item = new MarqueeItem(SatelliteData.getStringOrEmpty(record, "member_name") + " " + StringTable.strings[293] + ":", this.canvasWidth, SatelliteData.smallFont);
			item.setAttribute(0, this.screenId);
			item.setIntProperty("index", i);
			this.content.add((Widget) item);
			this.content.add(new TextLabel(SatelliteData.getStringOrEmpty(record, "date") + " " + SatelliteData.getStringOrEmpty(record, "time")));
			this.content.add(new TextLabel("\"" + SatelliteData.getStringOrEmpty(record, "comment") + "\"", true));
			this.content.addBlank(0, 2);
		}
		if (pageIndex < profile.commentPages) {
			addRow(StringTable.strings[203], -9000);
		}
		if (pageIndex > 1) {
			addRow(StringTable.strings[256], -9001);
		}
		if (216 == this.screenId || profile.canComment) {
			this.content.add(new TextLabel(StringTable.strings[251]));
			this.commentField = new TextWidget(this.canvasWidth - 20, 4, 0);
			this.commentField.setAttribute(17, 300);
			this.content.add((Widget) this.commentField);
			addRow(StringTable.strings[337], 218);
		}
		addRow(StringTable.strings[30], 216 == this.screenId ? 202 : 204);
	}

	/** A group or place: picture, name, owner, description and address, then its lists and joining. */
	private void buildCommunity(RequestState community) {
		boolean place = 7 == community.typeCode;
		this.content = new ScrollList(this.canvasWidth, getContentHeight());
		this.content.add(null != community.memberImage ? new SpriteItem(community.memberImage).setAttribute(6, 1) : SatelliteData.sprites[23]);
		this.content.add(new TextLabel(community.name, SatelliteData.boldFont, true));
		this.content.add(new TextLabel(community.description, true));
		String[] address = new String[]{community.location.part2, community.location.part3, community.location.part4, community.location.part5, community.location.part6, community.location.part8};
		for (int i = 0; i < address.length; ++i) {
			if (null != address[i] && !"".equals(address[i])) {
				this.content.add(new TextLabel(address[i], true));
			}
		}
		this.content.addBlank(1, 3);
		addRow(StringTable.strings[159] + ": " + community.ownerName, 204);
		addRow(StringTable.strings[place ? 234 : 186] + " (" + community.memberCount + ")", place ? 559 : 558);
		addRow(StringTable.strings[40], place ? 269 : 264);
		addRow(StringTable.strings[133], place ? 305 : 304);
		addRow(StringTable.strings[170], 847);
		if (!community.isOwner && !community.viewerMember) {
			addRow(StringTable.strings[14], place ? 236 : 228);
		}
	}

	/**
	 * While keys are locked, only code -7 gets through. Typed characters go to the comment field
	 * when it has the focus.
	 */
	public final void keyPressed(int keyCode) {
		try {
			if (LoadingScreen.loading && -7 != keyCode) {
				return;
			}
			Command c = GameCanvas.getCommand(keyCode);
			if (null != c) {
				SatelliteMidlet.session.commandAction(c, this);
				return;
			}
			if (keyCode < 0 && this.isActive() && GameCanvas.FIRE == this.getGameAction(keyCode)) {
				super.keyPressed(keyCode);
				this.hideOverlay();
				return;
			}
			if (SatelliteData.isAllowedChar(keyCode) && !(this.content.getChildren().elementAt(this.content.focusIndex) instanceof TextWidget)) {
				return;
			}
			super.keyPressed(keyCode);
			this.repaint();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public final void commandAction(Command c, Displayable displayable) {
		Widget widget = (Widget) TaggedCommand.tagOf(c);
		int cmd = widget.getIndex();
		MainController2 session = SatelliteMidlet.session;
		if (this.handleAction(widget, cmd)) {
			return;
		}
		if (216 == this.screenId || 217 == this.screenId) {
			if (cmd == this.screenId && !this.isActive()) {
				// A comment row opens its menu; the choice comes back below with the overlay up.
				this.commentIndex = SatelliteData.parseIntSafe(((MarqueeItem) widget).getProperty("index"));
				showOverlay(216 == this.screenId ? createMenu(this.commentLabels, new int[]{204, 501, 220}) : createMenu(new String[]{this.commentLabels[0], this.commentLabels[1]}, new int[]{204, 501}));
				setFocus((Navigator) widget);
				return;
			}
			Hashtable record = null;
			if (this.isActive()) {
				record = (Hashtable) owner().commentItems.elementAt(this.commentIndex);
			}
			switch (cmd) {
				case -9000:
				case -9001:
					savedPageIndex = pageIndex;
					pageIndex += -9000 == cmd ? 1 : -1;
					session.requestPage(this.screenId, true, this, this.screenId, Integer.MAX_VALUE);
					return;
				case 218:
					this.context.memberId = owner().memberId;
					this.context.entryText = this.commentField.getText();
					session.requestPage(218, true, this, this.screenId, Integer.MAX_VALUE);
					return;
				case 220:
					this.context.memberId = owner().memberId;
					this.context.entryText = SatelliteData.getStringOrEmpty(record, "comment_id");
					session.requestPage(220, true, this, this.screenId, Integer.MAX_VALUE);
					return;
				case 204:
				case 501:
					if (null != record) {
						openMember(SatelliteData.getStringOrEmpty(record, "member_id"), SatelliteData.getStringOrEmpty(record, "member_name"), cmd);
						return;
					}
			}
		}
		switch (cmd) {
			case 202:
				// The system message is shown once; home follows.
				session.member.memberProfile = null;
				session.requestPage(202, true, this, 202, Integer.MAX_VALUE);
				return;
			case 204:
				if (222 <= this.screenId && 236 >= this.screenId) {
					openMember(SatelliteMidlet.session.currentProfile.ownerId, SatelliteMidlet.session.currentProfile.ownerName, 204);
					return;
				}
				session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
				return;
			case 206:
			case 212:
			case 214:
				this.context.memberId = owner().memberId;
				session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
				return;
			case 216:
			case 217:
				savedPageIndex = pageIndex;
				pageIndex = 1;
				session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
				return;
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
				openMember(owner().memberId, owner().name, cmd);
				return;
			case 507:
				MainController2.lastRecipient = owner().name;
				session.groupProfile.listOwnerId = owner().memberId;
				session.navigate(this, 507, Integer.MAX_VALUE);
				return;
			case 530:
				session.navigate(this, 530, Integer.MAX_VALUE);
				return;
			case 558:
			case 559:
				session.currentProfile.memberPage = 1;
				session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
				return;
			case 254:
				// The profile reply already holds the member's first page of posts.
				session.navigate(this, 254, Integer.MAX_VALUE);
				return;
			case 301:
			case 302:
			case 304:
			case 305:
				// The gallery list opens the grid that lastPage names, headed by currentId: the
				// own gallery with all its actions, a member's, a group's or a place's.
				MainController2.lastPage = 301 == cmd ? 259 : (302 == cmd ? 296 : (304 == cmd ? 267 : 270));
				MainController2.currentId = 301 == cmd ? session.member.name : (302 == cmd ? session.partner.name : session.currentProfile.name);
				MainController2.pendingTarget = this.screenId;
				MainController2.pageNum = 1;
				session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
				return;
			case 847: {
				// Invite members: the friends picked (846, 847) get the group's or place's
				// invitation with a message (822), and its page shows again.
				RequestState draft = session.locationProfile;
				draft.lastScreen = this.screenId;
				draft.returnScreenId = this.screenId;
				draft.typeCode = session.currentProfile.typeCode;
				draft.memberId = session.currentProfile.memberId;
				draft.memberProfile = null;
				draft.selectedIndex = -1;
				draft.listPage = 1;
				draft.description = "";
				session.requestPage(846, true, this, 847, Integer.MAX_VALUE);
				return;
			}
			case 801:
				// The create menu offers every kind of item when it is opened from the own posts' owner.
				session.locationProfile.sourceScreenId = 253;
				session.navigate(this, 801, Integer.MAX_VALUE);
				return;
			case 253:
				session.activeMember = session.member;
			case 264:
			case 269:
			case 706:
			case 222:
			case 224:
			case 226:
			case 228:
			case 231:
			case 232:
			case 233:
			case 236:
				MainController2.pageNum = 1;
				session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
				return;
		}
		session.navigate(this, cmd, Integer.MAX_VALUE);
	}

	/**
	 * The member actions on a profile or a comment's author: 204 opens the profile, 501 the message
	 * form, 502 the friend request, 503 subscribes, 504 blocks and 505 opens the report form.
	 */
	private void openMember(String memberId, String name, int cmd) {
		MainController2 session = SatelliteMidlet.session;
		if (204 == cmd) {
			if (session.member.memberId.equals(memberId)) {
				session.requestPage(202, true, this, 202, Integer.MAX_VALUE);
				return;
			}
			session.partner.memberId = memberId;
			session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
			return;
		}
		session.groupProfile.editText = name;
		session.groupProfile.targetId = memberId;
		session.groupProfile.returnScreenId = this.screenId;
		session.groupProfile.bodyText = "";
		session.groupProfile.pageTarget = this.screenId;
		switch (cmd) {
			case 501:
				MainController2.resetState(false);
				session.groupProfile.title = "";
				MainController2.pageIds = null;
				MainController2.pageImage = null;
				session.navigate(this, 501, Integer.MAX_VALUE);
				return;
			case 502:
				if (SatelliteData.flags[4]) {
					session.navigate(this, 578, Integer.MAX_VALUE);
					return;
				}
				break;
			case 505:
				// Item kind 2 is a member.
				session.groupProfile.filterId = 2;
				session.navigate(this, 505, Integer.MAX_VALUE);
				return;
		}
		session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
	}
}
