/*
 * A settings canvas that rebuilds its content from screenId, which starts at 706. Screen 706 lists
 * the member's current settings as entries carrying the id of the screen each one opens. The other
 * ids build radio-choice screens, text-entry screens, an info screen or a two-button confirmation.
 * Radio-choice screens share choiceGroup, and text-entry screens use minField and maxField.
 * commandAction must run after createContent for the same id, because it reads back that screen's
 * group or fields. It turns the choice back into a string code on SatelliteMidlet.session.member,
 * then requests a page that returns to 706. keyPressed routes arrow keys to scrolling or capture,
 * and typed characters to the focused text field.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SettingsScreen extends GameCanvas {
	/**
	 * Holds the panel last built by createContent. keyPressed inspects its focused child.
	 */
	private Panel currentScreen3;
	/**
	 * Screen 707 uses both minField and maxField. Screen 716 reuses only maxField.
	 */
	private TextWidget minField;
	private TextWidget maxField;
	/**
	 * Replaced on every buildChoiceScreen call. commandAction reads selectedIndex from the most
	 * recent group.
	 */
	private RadioGroup choiceGroup;

	public SettingsScreen() {
		this.currentScreen3 = null;
		this.minField = null;
		this.maxField = null;
		this.choiceGroup = null;
		// Labels for member.saveCameraImage. The stored value is used directly as an index, so it must be 0 or
		// 1.
		this.choices = new String[2];
		this.screenId = 706;
		this.choices[0] = StringTable.strings[80];
		this.choices[1] = StringTable.strings[294];
	}

	private String[] choices;

	/**
	 * Must hold labels before screen 706 is built. createContent indexes it directly by the parsed
	 * commentingStatus and allowPictureMessage values.
	 */
	public static String[] optionLabels;

	public final void initLayout() {
		super.initLayout();
	}

	@Override
	public final String getScreenTitle() {
		// An id with no case, such as 719, gets an empty title.
		String title = "";

		switch (this.screenId) {
			case -300:
			case -100:
				title = StringTable.strings[110];
				break;

			case -101:
				title = StringTable.strings[163];
				break;

			case 701:
			case 703:
				title = StringTable.strings[152];
				break;

			case 706:
			case 707:
			case 708:
			case 710:
			case 712:
			case 713:
			case 714:
			case 715:
			case 716:
			case 720:
				title = StringTable.strings[321];
				break;
		}

		return title;
	}

	public final String[] getMenuLabels() {
		// Slot 1 is always null. Slot 0 stays empty for ids without a case, such as 706.
		String[] labels = new String[]{"", ""};
		labels[1] = null;
		switch (this.screenId) {
			case 703:
				labels[0] = StringTable.strings[70];
				break;

			case 707:
				labels[0] = StringTable.strings[359];
				break;

			case 708:
				labels[0] = StringTable.strings[264];
				break;

			case 710:
				labels[0] = StringTable.strings[363];
				break;

			case 712:
				labels[0] = StringTable.strings[182];
				break;

			case 713:
				labels[0] = StringTable.strings[56];
				break;

			case 714:
				labels[0] = StringTable.strings[54];
				break;

			case 715:
				labels[0] = StringTable.strings[221];
				break;

			case 716:
				labels[0] = StringTable.strings[358];
				break;

			case 720:
				labels[0] = StringTable.strings[42];
				break;
		}

		return labels;
	}

	public final Panel createContent() {
		// Ids without a case leave currentScreen3 as it was, and that earlier panel is returned.
		switch (this.screenId) {
			case -300:
			case -101:
			case -100:
				this.currentScreen3 = buildScreen();
				break;

			case 706: {
				ScrollList list = new ScrollList(this.canvasWidth, getContentHeight());
				// Each entry's attribute 0 is set to the id of a screen case below, so selecting
				// it can lead to that screen. Entry values show through toYesNo, which only knows
				// "0" and "1".
				list.add((new MarqueeItem(StringTable.strings[221] + ": " + toYesNo(SatelliteMidlet.session.member.onlineStatus), this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 715));

				// optionLabels is indexed by the parsed stored value, so member.commentingStatus must parse
				// within its length.
				list.add((new MarqueeItem(StringTable.strings[55] + ": " + optionLabels[SatelliteData.parseIntSafe(SatelliteMidlet.session.member.commentingStatus)], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 713));

				list.add((new MarqueeItem(StringTable.strings[54] + ": " + toYesNo(SatelliteMidlet.session.member.commentAlerts), this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 714));

				list.add((new MarqueeItem(StringTable.strings[182] + ": " + toYesNo(SatelliteMidlet.session.member.linkAlerts), this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 712));

				list.add((new MarqueeItem(StringTable.strings[263] + ": " + optionLabels[SatelliteData.parseIntSafe(SatelliteMidlet.session.member.allowPictureMessage)], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 708));

				MarqueeItem choiceItem = (MarqueeItem) (new MarqueeItem(StringTable.strings[42] + ": " + this.choices[SatelliteData.parseIntSafe(SatelliteMidlet.session.member.saveCameraImage)], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 720);
				choiceItem.setAttribute(13, 1);
				list.add((Widget) choiceItem);

				list.add((new MarqueeItem(StringTable.strings[44], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 707));

				list.add((new MarqueeItem(StringTable.strings[363], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 710));

				list.add((new MarqueeItem(StringTable.strings[39], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 563));

				list.add((new MarqueeItem(StringTable.strings[358], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 716).setAttribute(13, 1));

				list.add((new MarqueeItem(StringTable.strings[341], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 131));

				list.add((new MarqueeItem(StringTable.strings[371], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 204));

				list.add((new MarqueeItem(StringTable.strings[152], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 719));

				MarqueeItem itemEntry = (MarqueeItem) (new MarqueeItem(SatelliteData.items[0], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 193);
				itemEntry.setAttribute(13, 1);
				list.add((Widget) itemEntry);

				list.add((new MarqueeItem(StringTable.strings[113] + " " + SatelliteMidlet.strings[4], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, -200));

				list.addBlank(0, 2);
				list.addWithValue(this.canvasWidth, 1, SatelliteData.defaultColor);

				list.add((new MarqueeItem(StringTable.strings[81], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 202));

				this.currentScreen3 = list;
				break;
			}

			case 707: {
				this.currentScreen3 = new ScrollList(this.canvasWidth, getContentHeight());
				TextLabel label = new TextLabel(StringTable.strings[98], SatelliteData.smallFont, true);
				this.currentScreen3.add(label);
				this.minField = new TextWidget(this.canvasWidth - 20, 0);
				this.minField.setAttribute(17, 50);
				this.currentScreen3.add((Widget) this.minField);
				TextLabel label2 = new TextLabel(StringTable.strings[97], SatelliteData.smallFont, true);
				this.currentScreen3.add(label2);
				this.maxField = new TextWidget(this.canvasWidth - 20, 0);
				this.maxField.setAttribute(17, 50);
				this.currentScreen3.add((Widget) this.maxField);
				this.currentScreen3.addBlank(0, 2);
				this.currentScreen3.add((new MarqueeItem(StringTable.strings[81], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 718));
				this.currentScreen3.add((new MarqueeItem(StringTable.strings[43], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 706));
				break;
			}

			case 708:
				// Stored "2", "1" and "0" become radio indices 0, 1 and 2 through reverseIndex.
				// The 708 branch of commandAction reverses this, so stored "2" preselects
				// strings[131].
				this.currentScreen3 = buildChoiceScreen(reverseIndex(SatelliteData.parseIntSafe(SatelliteMidlet.session.member.allowPictureMessage)), StringTable.strings[271], new String[]{StringTable.strings[131], StringTable.strings[128], StringTable.strings[215]});
				break;

			case 710: {
				ScrollList list = new ScrollList(this.canvasWidth, getContentHeight());
				list.add(new TextLabel(StringTable.strings[228], SatelliteData.smallFont, true));
				list.addBlank(1, 5);
				list.add((new MarqueeItem(StringTable.strings[216], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 706));
				this.currentScreen3 = list;
				break;
			}

			case 712:
				// (v + 1) % 2 maps stored "1" to index 0 (strings[217]) and "0" to index 1.
				// commandAction applies the same formula, which is its own inverse: index 1 gives
				// (1 + 1) % 2 = 0.
				this.currentScreen3 = buildChoiceScreen((SatelliteData.parseIntSafe(SatelliteMidlet.session.member.linkAlerts) + 1) % 2, StringTable.strings[388], new String[]{StringTable.strings[217], StringTable.strings[215]});
				break;

			case 713:
				this.currentScreen3 = buildChoiceScreen(reverseIndex(SatelliteData.parseIntSafe(SatelliteMidlet.session.member.commentingStatus)), StringTable.strings[18], new String[]{StringTable.strings[219], StringTable.strings[220], StringTable.strings[215] + " - " + StringTable.strings[207]});
				break;

			case 714:
				this.currentScreen3 = buildChoiceScreen((SatelliteData.parseIntSafe(SatelliteMidlet.session.member.commentAlerts) + 1) % 2, StringTable.strings[270], new String[]{StringTable.strings[217], StringTable.strings[215]});
				break;

			case 715:
				this.currentScreen3 = buildChoiceScreen((SatelliteData.parseIntSafe(SatelliteMidlet.session.member.onlineStatus) + 1) % 2, StringTable.strings[269], new String[]{StringTable.strings[217], StringTable.strings[215]});
				break;

			case 716: {
				this.currentScreen3 = new ScrollList(this.canvasWidth, getContentHeight());
				this.currentScreen3.addBlank(1, 1);
				TextLabel label4 = new TextLabel(StringTable.strings[192]);
				this.currentScreen3.add(label4);
				this.maxField = new TextWidget(this.canvasWidth - 20, 2);
				this.maxField.setAttribute(17, SatelliteData.recordCount);
				// The field starts with the current userName, so commandAction can tell whether
				// the text was changed.
				this.maxField.setText(SatelliteData.userName);
				this.currentScreen3.add((Widget) this.maxField);
				TextLabel label3 = new TextLabel("", true);
				label3.setAttribute(13, 1);
				this.currentScreen3.add(label3);
				TextLabel label5 = new TextLabel(StringTable.strings[390], true);
				this.currentScreen3.add(label5);
				this.currentScreen3.addBlank(1, 4);
				this.currentScreen3.addWithValue(this.canvasWidth, 1, 10066329);

				this.currentScreen3.add((new MarqueeItem(StringTable.strings[81], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 717));

				this.currentScreen3.add((new MarqueeItem(StringTable.strings[43], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 706));
				break;
			}

			case 719:
				this.currentScreen3 = SatelliteData.createButtons(StringTable.strings[386], 0, this.canvasWidth, getContentHeight(), true, StringTable.strings[385], StringTable.strings[206]);
				break;

			case 720:
				// % 2 keeps the index within the two entries of choices. For example, stored "3"
				// gives index 1.
				this.currentScreen3 = buildChoiceScreen(SatelliteData.parseIntSafe(SatelliteMidlet.session.member.saveCameraImage) % 2, StringTable.strings[383], this.choices);
				break;
		}

		return this.currentScreen3;
	}

	/**
	 * index must be a valid position in choices. It labels the current value and preselects that
	 * radio entry, so a -1 from reverseIndex would throw on the label lookup.
	 */
	private Panel buildChoiceScreen(int index, String title, String[] choices) {
		ScrollList list = new ScrollList(this.canvasWidth, getContentHeight());
		list.add(new TextLabel(StringTable.strings[69] + ": " + choices[index], SatelliteData.smallFont, true));
		list.addBlank(1, 2);
		list.add(new TextLabel(title, SatelliteData.smallFont, true));
		list.addBlank(1, 5);
		// A new group on every call means only the most recently built choice screen's selection
		// is read back.
		this.choiceGroup = new RadioGroup();
		for (int i = 0; i < choices.length; ++i) {
			MarqueeItem item = (new MarqueeItem(choices[i], this.canvasWidth, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], this.choiceGroup));
			item.setAttribute(8, 1);
			list.add((Widget) item);
		}

		// Selecting after all items are added lets the group mark the right entry.
		this.choiceGroup.selectIndex(index);
		list.addBlank(1, 5);
		list.add((new MarqueeItem(StringTable.strings[216], this.canvasWidth, SatelliteData.smallFont)).setAttribute(0, 706));
		return list;
	}

	/**
	 * "0" gives strings[215], "1" gives strings[217], and any other value gives null.
	 */
	private static String toYesNo(String flag) {
		String value = null;

		if (flag.equals("0")) {
			value = StringTable.strings[215];
		} else if (flag.equals("1")) {
			value = StringTable.strings[217];
		}

		return value;
	}

	/**
	 * While LoadingScreen.loading is set, every key except -7 is ignored. A key mapped to a
	 * command is dispatched first, and key handling then goes on.
	 */
	public final void keyPressed(int keyCode) {
		try {
			if (LoadingScreen.loading && -7 != keyCode) {
				return;
			}
			boolean callSuper = true;
			Command c = GameCanvas.getCommand(keyCode);
			if (null != c) {
				SatelliteMidlet.session.commandAction(c, this);
			}

			// Negative codes go through game-action mapping. UP and DOWN start the hold counter
			// when ticks is negative, and record the key in frameCount.
			if (keyCode < 0) {
				int action = this.getGameAction(keyCode);
				switch (action) {
					case GameCanvas.UP:
					case GameCanvas.DOWN:
						if (0 > super.ticks) {
							super.ticks = 0;
							super.keyHeld = true;
						}

						super.frameCount = keyCode;
					// There is no break above, so UP and DOWN go on into this nested switch after
					// that bookkeeping.
					default:
						switch (action) {
							case GameCanvas.UP:
								// When isActive() holds, the arrow keys go straight to the
								// superclass and the generic call below is suppressed. Otherwise
								// pollCapture or waitForCapture decides whether the superclass
								// still gets the key.
								if (this.isActive()) {
									super.keyPressed(keyCode);
									callSuper = false;
									this.repaint();
								} else {
									callSuper = super.pollCapture();
								}
								break;

							case GameCanvas.DOWN:
								if (this.isActive()) {
									super.keyPressed(keyCode);
									callSuper = false;
									this.repaint();
								} else {
									callSuper = this.waitForCapture();
								}
								break;

							// With isActive() true, FIRE is handed on, the overlay is hidden, and
							// the method returns without the later steps.
							case GameCanvas.FIRE:
								if (this.isActive()) {
									super.keyPressed(keyCode);
									this.hideOverlay();
									return;
								}
							default:
						}
				}
			}

			// typed characters go to the focused text field
			if (SatelliteData.isAllowedChar(keyCode) && null != this.currentScreen3 && !this.isActive()) {
				Vector compList = this.currentScreen3.getChildren();
				// focusIndex indexes the current panel's children. A character goes to the
				// superclass only when the focused child is a TextWidget.
				if (null != compList && compList.elementAt(((Panel) this.currentScreen3).focusIndex) instanceof TextWidget) {
					super.keyPressed(keyCode);
				}
			}

			// Allowed characters are kept out of this generic call, so they reach the superclass
			// only through the text-field check above.
			if (callSuper && !SatelliteData.isAllowedChar(keyCode)) {
				super.keyPressed(keyCode);
			}

			this.repaint();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	/**
	 * handleAction gets the first chance at the command, and consuming it ends processing. Id -300
	 * opens baseUrl and exits before any screen-specific handling.
	 */
	public final void commandAction(Command c, Displayable displayable) {
		Widget dw = (Widget) TaggedCommand.tagOf(c);
		int cmd = dw.getIndex();
		String value = null;
		if (this.handleAction(dw, cmd)) {
			return;
		}

		if (cmd == -300) {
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
		switch (this.screenId) {
			case 701:
				// On screen 701, ids 702 and 703 request pages 204 and 226. Other ids simply
				// navigate.
				if (702 == cmd) {
					SatelliteMidlet.session.requestPage(204, true, this, 204, Integer.MAX_VALUE);
				} else if (703 == cmd) {
					SatelliteMidlet.session.requestPage(226, true, this, 226, Integer.MAX_VALUE);
				} else {
					SatelliteMidlet.session.navigate(this, cmd, Integer.MAX_VALUE);
				}
				return;

			case 707:
				if (718 == cmd) {
					// A new appGuid is taken from maxField only when minField matches the current
					// appGuid or none is set. Otherwise message screen -100 is shown and nothing
					// changes.
					if (this.minField.getText().equals(SatelliteData.appGuid) || SatelliteData.appGuid.equals("")) {
						SatelliteData.appGuid = this.maxField.getText();
						SatelliteMidlet.session.requestPage(cmd, true, this, 706, Integer.MAX_VALUE);
						SatelliteData.rememberUser = false;
						MainController2.updateVersion();
					} else {
						SatelliteMidlet.session.showMessage(-100, this, StringTable.strings[333]);
					}
				} else {
					SatelliteMidlet.session.navigate(this, cmd, Integer.MAX_VALUE);
				}
				return;

			case 708:
				// This reverses reverseIndex: index 0 stores "2", 1 stores "1" and 2 stores "0".
				// Any other index leaves value null.
				switch (this.choiceGroup.selectedIndex) {
					case 0:
						value = "2";
						break;

					case 1:
						value = "1";
						break;

					case 2:
						value = "0";
				}

				SatelliteMidlet.session.member.allowPictureMessage = value;
				SatelliteMidlet.session.requestPage(this.screenId, true, this, 706, Integer.MAX_VALUE);
				return;

			case 712:
				// Index 0 stores "1" and index 1 stores "0", matching the (v + 1) % 2 used to
				// preselect in createContent.
				SatelliteMidlet.session.member.linkAlerts = Integer.toString((this.choiceGroup.selectedIndex + 1) % 2);
				SatelliteMidlet.session.requestPage(this.screenId, true, this, 706, Integer.MAX_VALUE);
				return;

			case 713:
				switch (this.choiceGroup.selectedIndex) {
					case 0:
						value = "2";
						break;

					case 1:
						value = "1";
						break;

					case 2:
						value = "0";
				}

				SatelliteMidlet.session.member.commentingStatus = value;
				SatelliteMidlet.session.requestPage(this.screenId, true, this, 706, Integer.MAX_VALUE);
				return;

			case 714:
				SatelliteMidlet.session.member.commentAlerts = Integer.toString((this.choiceGroup.selectedIndex + 1) % 2);
				SatelliteMidlet.session.requestPage(this.screenId, true, this, 706, Integer.MAX_VALUE);
				return;

			case 715:
				SatelliteMidlet.session.member.onlineStatus = Integer.toString((this.choiceGroup.selectedIndex + 1) % 2);
				SatelliteMidlet.session.requestPage(this.screenId, true, this, 706, Integer.MAX_VALUE);
				return;

			case 716:
				if (717 == cmd) {
					// An unchanged name goes back to 706 without sending a request.
					if (!this.maxField.getText().equals(SatelliteData.userName)) {
						SatelliteMidlet.session.member.editText = this.maxField.getText();
						SatelliteMidlet.session.requestPage(cmd, true, this, 706, Integer.MAX_VALUE);
						SatelliteData.rememberUser = false;
						MainController2.updateVersion();
					} else {
						SatelliteMidlet.session.navigate(this, 706, Integer.MAX_VALUE);
					}
				} else {
					SatelliteMidlet.session.navigate(this, cmd, Integer.MAX_VALUE);
				}

				return;

			case 719:
				switch (cmd) {
					// Button ids from createButtons: -8001 goes back to the overview. -8000 opens
					// a URL built from title and account id, then exits.
					case -8001:
						SatelliteMidlet.session.navigate(this, 706, Integer.MAX_VALUE);
						break;

					case -8000:
						try {
							MainController2.midlet.platformRequest(SatelliteData.title + "/" + SatelliteMidlet.session.member.memberId);
							if (SatelliteData.dirty) {
								MainController2.shutdown();
							}
							MainController2.shutdown();
							return;
						} catch (Exception e) {
							return;
						}
				}
				return;

			case 720:
				// The index is stored unchanged, so only "0" or "1" can result, matching the two
				// entries of choices.
				SatelliteMidlet.session.member.saveCameraImage = Integer.toString(this.choiceGroup.selectedIndex);
				SatelliteMidlet.session.requestPage(this.screenId, true, this, 706, Integer.MAX_VALUE);
				return;

			// Covers 706, 710 and any other screen id. Each branch below either handles its id and
			// returns, or falls through to plain navigation.
			default:
				if (131 == cmd) {
					SatelliteMidlet.session.requestPage(131, true, this, 132, Integer.MAX_VALUE);
					return;
				} else if (-200 == cmd) {
					MainController2.shutdown();
					return;
				} else if (563 == cmd) {
					SatelliteMidlet.session.groupProfile.listPage = 1;
					SatelliteMidlet.session.groupProfile.pageTarget = cmd;
					SatelliteMidlet.session.groupProfile.parentPage = cmd;
					SatelliteMidlet.session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
					return;
				} else if (204 == cmd) {
					// the account id is cleared only while the target screen opens
					MainController2.countsDirty = true;
					// partner.memberId holds the account id while member.memberId is blank.
					SatelliteMidlet.session.partner.memberId = SatelliteMidlet.session.member.memberId;
					SatelliteMidlet.session.member.memberId = "";
					SatelliteMidlet.session.requestPage(cmd, true, this, cmd, Integer.MAX_VALUE);
					// Restores the account id as soon as requestPage returns.
					SatelliteMidlet.session.member.memberId = SatelliteMidlet.session.partner.memberId;
					return;
				} else if (193 == cmd) {
					// No return here: after recording where to come back to, control still reaches
					// navigate below.
					SatelliteMidlet.session.locationProfile.returnScreenId = this.screenId;
				} else if (710 == cmd) {
					SatelliteData.rememberUser = false;
					// appGuid is blanked only for the updateVersion call and then put back.
					// rememberUser stays false afterwards.
					String user = new String(SatelliteData.appGuid);
					SatelliteData.appGuid = "";
					MainController2.updateVersion();
					SatelliteData.appGuid = user;
				}

				SatelliteMidlet.session.navigate(this, cmd, Integer.MAX_VALUE);
		}
	}

	// maps 0 <-> 2, keeps 1, anything else gives -1
	private static int reverseIndex(int i) {
		// On 0 to 2 the mapping is its own inverse, so applying it twice gives back the input.
		// That keeps the preselection in createContent consistent with the values the 708 and 713
		// branches of commandAction store.
		int value = -1;
		switch (i) {
			case 0:
				value = 2;
				break;

			case 1:
				value = 1;
				break;

			case 2:
				value = 0;
		}

		return value;
	}
}
