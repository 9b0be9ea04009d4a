/*
 * Builds and runs one midlet screen chosen by screenId. initLayout lays out header, content and
 * status bar in a grid, getting the content from createContent, whose builders turn server
 * responses in pageData and values in MainController.sessionData into widgets tagged with command
 * ids as attribute 0. commandAction reads that id back with getIndex and turns it into requests,
 * navigation or local edits through SatelliteMidlet.cache. keyPressed filters keys, turns
 * scrolling past a page edge into page commands and lets a popup from createMenu take keys while
 * it is shown. State is shared through static fields of MainController, SatelliteData and
 * LoadingScreen.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class PageScreen extends GameCanvas
{
	/**
	 * Server responses for this screen, each a Hashtable read through SatelliteData.getResults.
	 * Most builders read element 0; buildCommunityList reads them in pairs and buildContactList
	 * one per matching carousel entry. It must be set before initLayout runs for those screens,
	 * and commandAction reads it again when a row or cell is chosen.
	 */
	public Vector pageData;
	/**
	 * The card and footer panels of the home screen. Only buildCommunityList creates them,
	 * refreshAfterSelect edits them in place, and releaseResources clears them.
	 */
	private Panel mainForm;
	private Panel footerForm;
	/**
	 * Carousel of entries on screen 1502. LEFT and RIGHT keys move it through refreshAfterSelect,
	 * and its selected entry becomes MainController.config.
	 */
	private QuickLinkCarousel selector;
	/**
	 * Radio group of screen 1523, filled from menuItems with the first option selected.
	 */
	public RadioGroup menuController;
	
	/**
	 * Parts of the home card. buildCommunityList and refreshAfterSelect switch each one by setting
	 * attribute 13 to 0 or 1, according to whether the selected entry failed, loaded or has empty
	 * texts.
	 */
	private TextLabel hintLabel;
	private MarqueeItem primaryField;
	private MarqueeItem secondaryField;
	private MarqueeItem tertiaryField;
	private MarqueeItem linkLabel;
	private MarqueeItem actionLink;
	private MarqueeItem removeLink;
	private TextLabel titleLabel;
	
	/**
	 * Static so refreshAfterSelect can retitle the card after a carousel move; each build of
	 * screen 1502 replaces them.
	 */
	private static TextLabel headerLabel;
	private static SpriteItem headerImage;
	
	/**
	 * Indexed by carousel entry position, not by row, so entries without a row leave null slots.
	 * On screen 1521 each CheckItem's tag is its slot, and commandAction uses that tag to find the
	 * matching itemLabels entry.
	 */
	public CheckItem[] itemIcons;
	private TextLabel[] itemLabels;
	
	/**
	 * Option texts for the report screen 1523; buildMenu reads its length, so it must be set
	 * before that screen is built.
	 */
	public static String[] menuItems;
	
	/**
	 * Field A is saved as input0 on screens 1513, 1515 and 1516, and field B as input1 on the last
	 * two, before any command there is handled; the builders of those screens read them back.
	 */
	public TextWidget inputFieldA;
	public TextWidget inputFieldB;
	
	/**
	 * Paging values from the last readPaging call; buildMobileGrid and keyPressed use itemsPerPage
	 * and totalItems to decide whether another page exists.
	 */
	private int itemsPerPage;
	private int pageNumber;
	private int pageCount;
	private int totalItems;
	/**
	 * Last step chosen by navigatePage: 1 for next, -1 for previous. It persists between calls, so
	 * command 1639 can reverse the previous step.
	 */
	private int pageDirection;

	/**
	 * Inset on each side of card texts; the shift doubles it, so a 240 pixel canvas gives them
	 * 234.
	 */
	private int edgeMargin = 3;
	
	/**
	 * Labels and command ids of the popup for a row of screen 1504. Each label pairs with the id
	 * at the same index, so both arrays must keep the same length and order.
	 */
	private String[] primaryCommandLabels = new String[] { StringTable2.strings[112], StringTable2.strings[116], StringTable2.strings[113], StringTable2.strings[111], StringTable2.strings[12] };
	private int[] primaryCommandIds = new int[] { 1505, 1516, 1608, 1523, 1620 };
	
	/**
	 * The same pairing for rows of screen 1514, and below for rows of 1508.
	 */
	private String[] secondaryCommandLabels = new String[] { StringTable2.strings[117], StringTable2.strings[113], StringTable2.strings[111], StringTable2.strings[12] };
	private int[] secondaryCommandIds = new int[] { 1515, 1608, 1523, 1621 };
	
	private String[] tertiaryCommandLabels = new String[] { StringTable2.strings[85], StringTable2.strings[113], StringTable2.strings[111], StringTable2.strings[12] };
	private int[] tertiaryCommandIds = new int[] { 1509, 1608, 1523, 1622 };
	
	/**
	 * Popup choices for a cell of screen 1510 and, with pickIds, of screen 1511; command 1633 on
	 * 1511 hands the chosen image back to the screen named by returnContext.
	 */
	private String[] selectLabels = new String[] { StringTable2.strings[85], StringTable2.strings[12] };
	private int[] selectIds = new int[] { 1611, 1612 };
	
	private String[] pickLabels = new String[] { StringTable2.strings[85], StringTable2.strings[83] };
	private int[] pickIds = new int[] { 1611, 1633 };
	
	/**
	 * Set when onShow opens its popup and cleared by hideOverlay and by the popup's own commands;
	 * command 1623 closes the popup instead of going back while this or isActive holds.
	 */
	public static boolean overlayShown = false;
	
	/**
	 * Builds the whole screen from scratch, and commandAction runs it again after a camera capture
	 * or an attachment removal to rebuild the form. It resets the object tables, measures header
	 * and status bar, asks createContent for the content, applies the packed entries of
	 * SatelliteData to this screen's objects, may replace the content with a cached layout, and
	 * finally places everything in the grid.
	 */
	public final void initLayout()
	{
		this.itemIcons = null;
		// Each build starts from empty layer tables with fixed capacities; the entry loops below
		// index them after createContent has run.
		objectCounts = new int[7];
		gameObjects[0] = new Widget[50];
		gameObjects[1] = new Widget[50];
		gameObjects[2] = new Widget[100];
		gameObjects[3] = new Widget[50];
		gameObjects[4] = new Widget[50];
		gameObjects[5] = new Widget[5];
		gameObjects[6] = new Widget[50];

		this.spriteLayer = new GridLayout(2, 4);
		this.spriteLayer.setViewSize(this.canvasWidth, this.canvasHeight);
		this.setCurrentScreen(this.spriteLayer);
		this.header = MenuItem.acquire(this.canvasWidth);
		MenuItem.setText(this.getScreenTitle());
		this.headerHeight = this.header.getHeight2();
		this.reservedHeight = this.headerHeight + this.footerHeight;
		this.statusBar = LoadingScreen.getInstance(this.canvasWidth);
		this.bottomHeight = this.statusBar.getHeight2();
		// These three screens get an empty status text, the rest null; keyPressed also keeps
		// mapped commands from running on the same three ids unless loading is under way.
		if ((1528 == this.screenId) || (1610 == this.screenId) || (1649 == this.screenId))
		{
			LoadingScreen.setStatus("");
		}
		else
		{
			LoadingScreen.setStatus(null);
		}
		// contentHeight is whatever the header, footerHeight and statusBar leave. Example: canvas
		// 320, header 24, footerHeight 0 and statusBar 30 leave 266.
		this.contentHeight = (this.canvasHeight - (this.reservedHeight + this.bottomHeight));
		// The spacer, contentHeight tall, shares the content row in the grid below.
		Widget spacer = new Widget(0, this.contentHeight);
		spacer.setAttribute(3, -1);
		
		// buildCommunityList assigns contentScreen directly, so it is cleared first; an id with no
		// case in createContent then yields null unless the cached layout step supplies one.
		this.contentScreen = null;
		this.contentScreen = this.createContent();
		
		// Each entry packs attribute, value, layer, screen id and position; a negative entry counts the position from the end.
		for (int i = 0, count = SatelliteData.longValues.length; i < count; i++)
		{
			long value = SatelliteData.longValues[i];
			boolean fromEnd;
			if (0L > value)
			{
				fromEnd = true;
				value = Math.abs(value);
			}
			else fromEnd = false;
			// Example: 300050200150204 has screen id 1502 in its middle digits and decodes as
			// attribute 3, value 5, layer 2 and slot 4, so it sets attribute 3 to 5 on
			// gameObjects[2][3]; negated, it targets index objectCounts[2] - 4.
			if (this.screenId == value % 100000000L / 100L)
			{
				int attribute = (int) (value / 100000000000000L);
				int attributeValue = (int) (value % 100000000000000L / 10000000000L);
				int layer = (int) (value % 10000000000L / 100000000L);
				int position = (int) (value % 100000000L);
				int index;
				// Forward slots count from 1, so slot 1 is index 0; counted from the end, slot 1
				// is the last object, objectCounts[layer] - 1.
				if (fromEnd) index = objectCounts[layer] - position % 100;
				else index = position % 100 - 1;
				gameObjects[layer][index].setAttribute(attribute, attributeValue);
			}
		}
		
		// Entries of layer 9 hide menu items; the other layers release objects of this screen.
		for (int i = 0, count = SatelliteData.intValues.length; i < count; i++)
		{
			int value = SatelliteData.intValues[i];
			boolean fromEnd;
			if (0 > value)
			{
				fromEnd = true;
				value = Math.abs(value);
			}
			else fromEnd = false;
			// Example: 200150203 gives layer 2, screen id 1502 and slot 3, so gameObjects[2][2] is
			// registered and its table slot emptied.
			int layer = value / 100000000;
			if (9 != layer)
			{
				int position = value % 100000000;
				if (this.screenId == position / 100)
				{
					int index;
					if (fromEnd) index = objectCounts[layer] - position % 100;
					else index = position % 100 - 1;
					try
					{
						// A missing object or an index past the table throws; the catch skips that
						// entry only, and the rest of the list is still applied.
						gameObjects[layer][index].register();
						gameObjects[layer][index] = null;
					}
					catch (Exception exception) { ; }
				}
			}
		}
		
		// Ids below 2000 may have a serialized layout in byteArrayCache, keyed by the screen id in
		// decimal. When present it replaces the content from createContent; the leading byte and
		// int are read and ignored before PageScreen2.parseItems fills a new ScrollList.
		if (this.screenId < 2000)
		{
			byte[] is = (byte[]) SatelliteData.byteArrayCache.get(Integer.toString(this.screenId));
			if (null != is)
			{
				// Panel.cacheEnabled is off while parsing and back on afterwards whether or not an
				// IOException occurs; after a failure the partly filled list still stays as the
				// content.
				Panel.cacheEnabled = false;
				try
				{
					DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(is));
					datainputstream.readByte();
					datainputstream.readInt();
					this.contentScreen = new ScrollList(this.canvasWidth, this.getContentHeight());
					PageScreen2.parseItems(this.contentScreen, Integer.MAX_VALUE, datainputstream, this.canvasWidth, null);
				}
				catch (IOException exception)
				{
					Panel.cacheEnabled = true;
				}
				Panel.cacheEnabled = true;
			}
		}
		
		// Grid order: header across both columns, two row breaks, content and spacer side by side,
		// a row break, then the status bar across both columns only in full screen mode.
		this.spriteLayer.addSpanned(this.header, 2, 1);
		this.spriteLayer.newRow();
		this.spriteLayer.newRow();
		this.spriteLayer.add((Widget) this.contentScreen);
		this.spriteLayer.add(spacer);
		this.spriteLayer.newRow();
		
		if (this.fullScreen) this.spriteLayer.addSpanned(this.statusBar, 2, 1);

		// Every build and every refresh adds the screen id to the tracker.
		SatelliteMidlet.cache.tracker.track(Integer.toString(this.screenId));
	}
	
	/**
	 * MainController2.clearTree is called on both forms before their references are dropped.
	 */
	public final void releaseResources()
	{
		super.releaseResources();
		this.pageData = null;
		this.itemIcons = null;
		this.itemLabels = null;
		MainController2.clearTree(this.mainForm);
		this.mainForm = null;
		MainController2.clearTree(this.footerForm);
		this.footerForm = null;
	}
	
	/**
	 * Updates only the header, the status bar and their heights, then makes this the current
	 * MainCanvas screen; contentHeight and the content stay as initLayout built them.
	 */
	public final void refresh()
	{
		this.header = MenuItem.acquire(this.canvasWidth);
		MenuItem.setText(this.getScreenTitle());
		this.headerHeight = this.header.getHeight2();
		this.reservedHeight = this.headerHeight + this.footerHeight;
		this.statusBar = LoadingScreen.getInstance(this.canvasWidth);
		this.bottomHeight = this.statusBar.getHeight2();
		
		SatelliteMidlet.cache.tracker.track(Integer.toString(this.screenId));
		
		MainCanvas.screen = this;
		this.currentScreen.invalidate();
	}
	
	/**
	 * Maps screenId to a title from the string tables; ids without a case return the empty string.
	 */
	public final String getScreenTitle()
	{
		String title = "";

		switch (this.screenId)
		{
			// Screen 1502 registers this screen as the cache's homeScreen, then falls through to
			// share its title with the next ids. initLayout and refresh both call this, so each of
			// them re-registers it.
			case 1502:
				SatelliteMidlet.cache.homeScreen = this;
			case 1528:
			case 1643:
			case 1647:
			case 1649:
			case 1671:
				title = StringTable2.strings[36];
				break;

			case 1503:
				title = StringTable2.strings[9];
				break;
				
			case 1504:
			case 1505:
				title = StringTable2.strings[103]; break;
			case 1508:
				title = StringTable2.strings[105]; break;
			case 1509:
			case 1630:
			case 1631:
				title = StringTable2.strings[104]; break;
			case 1510:
			case 1611:
				title = StringTable2.strings[35]; break;
			case 1512:
				title = StringTable2.strings[24]; break;
			case 1513:
				title = StringTable2.strings[106]; break;
			case 1514:
				title = StringTable2.strings[108]; break;
			case 1515:
				title = StringTable2.strings[107]; break;
			case 1516:
				title = StringTable2.strings[109]; break;
			case 1520:
			case 1521:
			case 1522:
				title = StringTable2.strings[66]; break;
			case 1523:
			case 1634:
				title = StringTable2.strings[111]; break;
			case 1524:
				title = StringTable2.strings[0] + " " + MainController.config.title;
				break;
			case 1525:
				title = StringTable2.strings[9]; break;
			case 1527:
				title = StringTable2.strings[56]; break;
			case 1535:
			case 1601:
			case 1635:
			case 1650:
				title = StringTable2.strings[25]; break;
			case 1602:
			case 1636:
				title = StringTable2.strings[19]; break;
			case 1608:
			case 1612:
			case 1638:
				title = StringTable2.strings[8]; break;
			case 1610:
				title = StringTable2.strings[81]; break;
			case 1628:
			case 1629:
			case 1645:
				title = StringTable2.strings[78]; break;
			case 1640:
				title = StringTable2.strings[78]; break;
			case 1641:
				title = StringTable2.strings[63]; break;
			case 1642:
				title = StringTable2.strings[21]; break;
			case 1648:
				title = StringTable2.strings[86]; break;
			case 1660:
				title = SatelliteMidlet.strings[12]; break;
		}
		return title;
	}
	
	/**
	 * Chooses the content panel for screenId, storing it in contentScreen as well as returning it.
	 * Builders that read pageData or sessionData throw when those are missing, and the exception
	 * reaches initLayout's caller.
	 */
	public final Panel createContent()
	{
		switch (this.screenId)
		{
			case 1502:
				this.contentScreen = this.buildCommunityList();
				break;
				
			case 1503:
				this.contentScreen = SatelliteData.createButtons(
					StringTable2.strings[10], 1503, this.canvasWidth, this.getContentHeight(),
					false, null, null);
				break;
				
			case 1504:
			case 1508:
			case 1514:
				this.contentScreen = this.buildMessageList();
				break;
				
			// Form with one multi-line field; its first link sends 1617, which commandAction sends
			// only when the field holds text, and the second goes back with 1623.
			case 1505:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				list.addText(StringTable2.strings[7] + ":", true);
				this.inputFieldA = new TextWidget(this.canvasWidth - 20, 3, 0);
				this.inputFieldA.setAttribute(17, 300);
				list.add((Widget) this.inputFieldA);
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[110], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 1617).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[4], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 1623).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
				
			case 1509:
				// The modes passed to buildMessageView are 2 for 1509, 1 for 1515 and 0 for 1516.
				// All of them need currentSelectedItem in sessionData.
				this.contentScreen = this.buildMessageView(2, (Hashtable) MainController.sessionData.get("currentSelectedItem"));
				break;
				
			case 1510:
			case 1511:
				this.contentScreen = this.buildMobileGrid();
				break;
				
			case 1512:
			{
				ScrollList text = new ScrollList(this.canvasWidth, this.getContentHeight());
				text.add(new MarqueeItem(StringTable2.strings[63]).setAttribute(0, 1641).setAttribute(32, 1));
				text.addBlank(0, 1);
				text.add(new MarqueeItem(StringTable2.strings[21]).setAttribute(0, 1642).setAttribute(32, 1));
				text.addBlank(0, 1);
				text.add(new MarqueeItem(StringTable2.strings[10]).setAttribute(0, 1525).setAttribute(32, 1));
				text.addBlank(0, 1);
				text.add(new MarqueeItem(StringTable2.strings[86]).setAttribute(0, 1648).setAttribute(32, 1));
				this.contentScreen = text;
			}
				break;
				
			// Login form: the first field is restored from input0, which commandAction saves
			// before acting on any command of this screen.
			case 1513:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				
				list.addText(StringTable2.strings[114] + ":", true);
				this.inputFieldA = new TextWidget(this.canvasWidth - 20, 0);
				this.inputFieldA.setAttribute(17, 100);
				String string;
				if ((null != (string = ResourceStore.getString(MainController.sessionData, "input0")))
					&& (!string.equals(""))) this.inputFieldA.setText(string);
				list.add((Widget) this.inputFieldA);
				
				list.addText(StringTable2.strings[48] + ":", true);
				this.inputFieldB = new TextWidget(this.canvasWidth - 20, 0);
				this.inputFieldB.setAttribute(17, 100);
				list.add((Widget) this.inputFieldB);
				
				if (MainController.config.failed)
				{
					// The credentials of a config.failed entry are set after input0 is restored, so they
					// override it.
					SatelliteData.loadSecret(MainController.config.id);
					this.inputFieldA.setText(SatelliteData.customerId);
					this.inputFieldB.setText(SatelliteData.appGuid);
				}
				
				// The three links send 1632, 1513 and 1527; commandAction on 1513 sends 1632 with
				// target 1502, opens 1527 directly and sends any other id for itself.
				list.addBlank(0, 8);
				list.add(new MarqueeItem(StringTable2.strings[68], this.canvasWidth).setAttribute(0, 1632).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[31] + " " + MainController.config.title, this.canvasWidth).setAttribute(0, 1513).setAttribute(32, 1));
				list.addBlank(0, 1);
				MarqueeItem element = new MarqueeItem(StringTable2.strings[115], this.canvasWidth, SatelliteData.boldFont);
				element.setAttribute(0, 1527);
				element.setAttribute(32, 1);
				list.add((Widget) element);
				this.contentScreen = list;
			}
				break;
				
			case 1515:
				this.contentScreen = this.buildMessageView(1, (Hashtable) MainController.sessionData.get("currentSelectedItem"));
				break;
				
			case 1516:
				this.contentScreen = this.buildMessageView(0, (Hashtable) MainController.sessionData.get("currentSelectedItem"));
				break;
				
			case 1520:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				
				list.add(new MarqueeItem(StringTable2.strings[75]).setAttribute(0, 1521).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[49]).setAttribute(0, 1522).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[62]).setAttribute(0, 1502).setAttribute(32, 1));

				this.contentScreen = list;
			}
				break;
				
			case 1521:
				this.contentScreen = this.buildContactList();
				break;
				
			case 1522:
				this.contentScreen = this.buildMemberList();
				break;
				
			case 1523:
				this.contentScreen = this.buildMenu();
				break;
				
			case 1524:
			{
				ScrollList t = new ScrollList(this.canvasWidth, this.getContentHeight());
				t.add(new TextLabel(MainController.config.description, true));
				t.addBlank(0, 1);
				t.add(new MarqueeItem(StringTable2.strings[43]).setAttribute(0, 1623).setAttribute(32, 1));
				this.contentScreen = t;
			}
				break;
				
			case 1525:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				
				list.addText(StringTable2.strings[18] + ":", true);
				list.addBlank(0, 5);
				
				list.addText(StringTable2.strings[17] + ":", false);
				this.inputFieldA = new TextWidget(this.canvasWidth - 20, 0);
				this.inputFieldA.setAttribute(17, 48);
				list.add((Widget) this.inputFieldA);
				list.addText(StringTable2.strings[33] + ":", false);
				this.inputFieldB = new TextWidget(this.canvasWidth - 20, 4, 0);
				this.inputFieldB.setAttribute(17, 1024);
				list.add((Widget) this.inputFieldB);
				list.add(new MarqueeItem(StringTable2.strings[64]).setAttribute(0, 1645).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[5]).setAttribute(0, 1623).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
				
			case 1527:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				list.add(new TextLabel(MainController.config.description, true).setAttribute(8, 1));
				list.addText(StringTable2.strings[71], false);
				list.addBlank(0, 1);
				MarqueeItem element = new MarqueeItem(StringTable2.strings[56], this.canvasWidth, SatelliteData.smallFont);
				element.setAttribute(0, 666).setAttribute(32, 1);
				list.add((Widget) element);
				MarqueeItem element2 = new MarqueeItem(StringTable2.strings[4], this.canvasWidth, SatelliteData.smallFont);
				element2.setAttribute(0, 1623).setAttribute(32, 1);
				list.add((Widget) element2);
				this.contentScreen = list;
			}
				break;
				
			// Terms screen: 1610 pages through the full text, -8000 stores the accepted version
			// and continues, -8001 ends the midlet.
			case 1528:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				list.addText(StringTable2.strings[37], false);
				list.addBlank(0, 1);
				list.addText(StringTable2.strings[26], false);
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[80]).setAttribute(0, 1610).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[1]).setAttribute(0, -8000).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[11]).setAttribute(0, -8001).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
				
			case 1535:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				list.addText(SatelliteMidlet.strings[18], false);
				list.addBlank(0, 1);
				this.titleText = MainController.errorMessage;
				list.addText(this.titleText, false);
				list.addBlank(0, 2);
				list.add(new MarqueeItem(SatelliteMidlet.strings[17], this.canvasWidth).setAttribute(0, 1502).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(SatelliteMidlet.strings[21], this.canvasWidth).setAttribute(0, 1644).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(SatelliteMidlet.strings[16], this.canvasWidth).setAttribute(0, 1535).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
				
			case 1601:
			case 1602:
			case 1635:
			case 1636:
			case 1650:
				this.titleText = MainController.errorMessage;
				this.contentScreen = this.buildScreen();
				break;
				
			// Paged text: readPaging fills the page fields, and the page number goes into GLOBAL
			// under tos_page_num so navigatePage can step from it. On page 1 of 3 only the
			// previous link gets attribute 13, and the blank after a link is added only when the
			// link is not flagged.
			case 1610:
			{
				Hashtable data = (Hashtable) this.pageData.elementAt(0); 
				this.readPaging(data);
				Vector vector = SatelliteData.getResults(data);
				Hashtable table = (Hashtable) vector.elementAt(0);
				Hashtable globals = (Hashtable) MainController.sessionData.get("GLOBAL");
				globals.put("tos_page_num", Integer.toString(this.pageNumber));
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				this.addPagination(list, this.pageCount);
				list.addText(ResourceStore.getString(table, "terms_of_use"), false);
				list.addBlank(0, 1);
				Widget element = new MarqueeItem(StringTable2.strings[38]).setAttribute(0, 1606).setAttribute(32, 1);
				list.add(element);
				if (this.pageCount <= this.pageNumber) element.setAttribute(13, 1);
				else list.addBlank(0, 1);
				element = new MarqueeItem(StringTable2.strings[53]).setAttribute(0, 1607).setAttribute(32, 1);
				list.add(element);
				if (1 >= this.pageNumber) element.setAttribute(13, 1);
				else list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[43]).setAttribute(0, 1528).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
				
			// Shows the image of the first result row, followed by a back link.
			case 1611:
			{
				Hashtable values = (Hashtable) this.pageData.elementAt(0);
				Vector items = SatelliteData.getResults(values);
				values = (Hashtable) items.elementAt(0);
				ScrollList formList2 = new ScrollList(this.canvasWidth, this.getContentHeight());
				formList2.add(new SpriteItem(ResourceStore.getImage(values, "image_data")));
				formList2.addBlank(0, 1);
				formList2.add(new MarqueeItem(StringTable2.strings[4]).setAttribute(0, 1623).setAttribute(32, 1));
				this.contentScreen = formList2;
			}
				break;
				
			case 1612:
				this.contentScreen = SatelliteData.createButtons(
					StringTable2.strings[13], -1,
					this.canvasWidth, this.getContentHeight(), true, StringTable2.strings[88], StringTable2.strings[39]);
				break;
			
			case 1628:
				this.contentScreen = this.buildErrorPage(StringTable2.strings[120], MainController.config.title);
				break;
			case 1629:
				this.contentScreen = this.buildErrorPage(StringTable2.strings[121], MainController.config.title);
				break;
			case 1630:
				this.contentScreen = this.buildErrorPage(StringTable2.strings[118], MainController.config.title);
				break;
			case 1631:
				this.contentScreen = this.buildErrorPage(StringTable2.strings[119], MainController.config.title);
				break;
				
			// Built from the error message with pendingCount in the id position; commandAction
			// sets pendingCount to the screen a row popup or report was opened from.
			case 1634:
				this.contentScreen = SatelliteData.createButtons(
					MainController.errorMessage, MainController.pendingCount,
					this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1638:
				this.contentScreen = SatelliteData.createButtons(
					null,
					-1, this.canvasWidth, this.getContentHeight(), true, StringTable2.strings[88], StringTable2.strings[39]);
				break;
				
			case 1640:
				this.contentScreen = SatelliteData.createButtons(StringTable2.strings[93], 1502, this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1641:
				this.contentScreen = SatelliteData.createButtons(StringTable2.strings[51] + "\n\n" +
					StringTable2.strings[60], 1512,
					this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1642:
			{
				Hashtable data = (Hashtable) this.pageData.elementAt(0);
				this.readPaging(data);
				Vector vector = SatelliteData.getResults(data);
				Hashtable table = (Hashtable) vector.elementAt(0);
				Hashtable globals = (Hashtable) MainController.sessionData.get("GLOBAL");
				globals.put("faq_page_num", Integer.toString(this.pageNumber));
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				this.addPagination(list, this.pageCount);
				list.addText(ResourceStore.getString(table, "title"), true);
				list.addBlank(0, 1);
				list.addText(ResourceStore.getString(table, "body"), false);
				list.addBlank(0, 1);
				Widget element = new MarqueeItem(StringTable2.strings[38]).setAttribute(0, 1606);
				list.add(element);
				if (this.pageCount <= this.pageNumber) element.setAttribute(13, 1);
				else list.addBlank(0, 1);
				element = new MarqueeItem(StringTable2.strings[53]).setAttribute(0, 1607);
				list.add(element);
				if (1 >= this.pageNumber) element.setAttribute(13, 1);
				else list.addBlank(0, 1);
				list.add(new MarqueeItem(StringTable2.strings[4]).setAttribute(0, 1512));
				this.contentScreen = list;
			}
				break;
				
			case 1643:
				this.contentScreen = SatelliteData.createButtons(
					StringTable2.strings[89], -1,
					this.canvasWidth, this.getContentHeight(), true, StringTable2.strings[88], StringTable2.strings[39]);
				break;
				
			case 1645:
				this.contentScreen = SatelliteData.createButtons(
					StringTable2.strings[94], 1512,
					this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1647:
				this.contentScreen = SatelliteData.createButtons(StringTable2.strings[87] + " [C-0006]", 0, this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1648:
				this.contentScreen = SatelliteData.createButtons(SatelliteMidlet.appVersion, 1623, this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1649:
				this.contentScreen = SatelliteData.createButtons(
					((String) null).substring(((String) null).indexOf('|') + 1, ((String) null).lastIndexOf('|')),
					1503, this.canvasWidth, this.getContentHeight(), false, null, null);
				break;
				
			case 1660:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				
				list.addText(MainController2.alertMessage, false);
				list.addBlank(0, 5);
				list.add(new MarqueeItem(SatelliteMidlet.strings[13], this.canvasWidth, SatelliteData.smallFont)
								.setAttribute(0, -100000));
				list.add(new MarqueeItem(StringTable2.strings[20], this.canvasWidth, SatelliteData.smallFont)
								.setAttribute(0, -100001));
				
				this.contentScreen = list;
			}
				break;
				
			// Offered when no user name is set; 1644 asks the platform to open strings[15] and
			// quits, 1623 goes back.
			case 1671:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				list.addText(SatelliteMidlet.strings[18], false);
				list.addBlank(0, 2);

				list.add(new MarqueeItem(SatelliteMidlet.strings[21], this.canvasWidth).setAttribute(0, 1644).setAttribute(32, 1));
				list.addBlank(0, 1);
				list.add(new MarqueeItem(SatelliteMidlet.strings[22], this.canvasWidth).setAttribute(0, 1623).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
				
			case 1672:
			{
				ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
				list.addText(SatelliteMidlet.strings[19], false);
				list.addBlank(0, 2);
				list.add(new MarqueeItem(StringTable2.strings[43], this.canvasWidth).setAttribute(0, 1502).setAttribute(32, 1));
				this.contentScreen = list;
			}
				break;
		}
		return this.contentScreen;
	}
	
	/**
	 * Builds one row per result of the first response for 1504, 1508 and 1514, after storing the
	 * current page as page_num in GLOBAL. Unread rows get bold labels from styleLabel, screen 1504
	 * adds an avatar or sprite 14 beside the name, and next, previous and back links follow the
	 * rows.
	 */
	private Panel buildMessageList()
	{
		Hashtable data = (Hashtable) this.pageData.elementAt(0);
		this.readPaging(data);
		Hashtable globals = ((Hashtable) MainController.sessionData.get("GLOBAL"));
		globals.put("page_num", Integer.toString(this.pageNumber));
		Vector rawResults = SatelliteData.getResults(data);
		ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
		this.addPagination(list, this.pageCount);
		
		int total = rawResults.size();
		for (int i = 0; i < total; i++ )
		{
			Hashtable table = (Hashtable) rawResults.elementAt(i);
			BoxLayout form = new BoxLayout(13, true);
			// The row tag is the row's index in the results. commandAction uses it directly as the
			// index into the same results, so rows must stay in result order. Even rows take
			// intValues[11] and odd rows intValues[10].
			form.setAttribute(0, i);
			form.setAttribute(3, 0 == i % 2
								? ResourceStore.intValues[11]
								: ResourceStore.intValues[10]);
			form.setAttribute(15, ResourceStore.intValues[12]);
			form.setAttribute(16, ResourceStore.intValues[13]);
			form.setAttribute(17, ResourceStore.intValues[14]);
			
			BoxLayout form2 = new BoxLayout(50);
			
			TextLabel label;
			boolean isUnread = ResourceStore.getBool(table, "is_unread");
			boolean isMobileInbox = false;
			if (1504 == this.screenId)
			{
				isMobileInbox = true;
				Image temp = ResourceStore.getImage(table, "image_data");
				form2.add(null == temp
					? (Widget) ResourceStore.sprites[14]
					: new SpriteItem(temp).setAttribute(6, 1));
			}
			
			BoxLayout form3 = new BoxLayout(13);
			// Text width is ScrollList.contentWidth - 4, less sprite 14's width on 1504, where an
			// avatar sits beside the text.
			label = new TextLabel(
				ResourceStore.getString(table, "member_name"),
				new SpriteItem[] { ResourceStore.pickIndicator(table, "gender_id", null) }, true, ScrollList.contentWidth - 4 - (isMobileInbox ? ResourceStore.sprites[14].getWidth() : 0));
			if (isUnread) styleLabel(label);
			form3.add((Widget) label);
			
			label = new TextLabel(
				ResourceStore.getString(table, "date") + " "
					+ ResourceStore.getString(table, "time"),
				true, ScrollList.contentWidth - 4 - (isMobileInbox ? ResourceStore.sprites[14].getWidth() : 0));
			if (isUnread) styleLabel(label);
			form3.add((Widget) label);
			form2.add((Widget) form3);
			
			form.add((Widget) form2);
			
			if (1504 == this.screenId)
			{
				label = new TextLabel(ResourceStore.getString(table, "comment"), true, ScrollList.contentWidth - 4);
			}
			else
			{
				// Other screens show the subject, or the body when the subject is empty, cut to 50
				// characters; a 60 character subject becomes its first 50 characters plus three
				// dots.
				String title = ResourceStore.getString(table, "subject");
				String txt = ResourceStore.getString(table, "body");
				if ("".equals(title)) title = txt;
				if (title.length() > 50) title = title.substring(0, 50) + "...";
				label = new TextLabel(title, true, ScrollList.contentWidth - 4);
			}
			if (isUnread) styleLabel(label);
			form.add((Widget) label);
			form.addBlank(this.canvasWidth, 1);
			list.add((Widget) form);
			list.addBlank(1, 2);
		}
		// Next is flagged with attribute 13 on the last page and previous on the first; a blank
		// follows a link only when it is not flagged.
		Widget element = new MarqueeItem(StringTable2.strings[38]).setAttribute(0, 1606).setAttribute(32, 1);
		list.add(element);
		if (this.pageCount <= this.pageNumber) element.setAttribute(13, 1);
		else list.addBlank(0, 1);
		element = new MarqueeItem(StringTable2.strings[53]).setAttribute(0, 1607).setAttribute(32, 1);
		list.add(element);
		if (1 >= this.pageNumber) element.setAttribute(13, 1);
		else list.addBlank(0, 1);
		list.add(new MarqueeItem(StringTable2.strings[4]).setAttribute(0, 1502).setAttribute(32, 1));
		return list;
	}
	
	/**
	 * Builds the home screen: a carousel of entries, a card for the selected entry and a footer.
	 * pageData holds two responses per entry; when both succeed, the second response's first row,
	 * with member_id copied from the first, is stored under its community_id and handed to the
	 * carousel.
	 */
	private Panel buildCommunityList()
	{
		boolean hasLink = true;
		SatelliteMidlet.cache.retryOnError = true;
		Hashtable valid = new Hashtable();
		int count = this.pageData.size();
		// Pairs are read at i and i + 1, so pageData must hold an even number of responses.
		for (int i = 0; i < count; i += 2)
		{
			if ((0 == SatelliteData.getStatus((Hashtable) this.pageData.elementAt(i)))
				&& (0 == SatelliteData.getStatus((Hashtable) this.pageData.elementAt(i + 1))))
			{
				Vector vector1 = SatelliteData.getResults((Hashtable) this.pageData.elementAt(i));
				Hashtable dataPage = (Hashtable) vector1.elementAt(0);
				Vector vector2 = SatelliteData.getResults((Hashtable) this.pageData.elementAt(i + 1));
				Hashtable resources = (Hashtable) vector2.elementAt(0);
				resources.put("member_id", dataPage.get("member_id"));
				valid.put(resources.get("community_id"), resources);
			}
			else
			{
				try
				{
					// When either response fails, an error marker is stored under the id mapped
					// from the failing response's seq, both in sessionData and in the carousel data.
					// If both fail, the second response's seq is used. Any exception here skips
					// the entry.
					Hashtable temp = new Hashtable();
					temp.put("error_status", "1");
					Hashtable temp2 = (Hashtable) this.pageData.elementAt(i);
					if (0 != SatelliteData.getStatus((Hashtable) this.pageData.elementAt(i + 1)))
						temp2 = (Hashtable) this.pageData.elementAt(i + 1);
					MainController.sessionData.put((String) MainController.messageIdMap.get((String) temp2.get("seq")), temp);
					valid.put((String) MainController.messageIdMap.get((String) temp2.get("seq")), temp);
				}
				catch (Exception exception) { ; }
			}
		}
		
		this.contentScreen = new ScrollList(this.canvasWidth, this.getContentHeight());
		this.selector = QuickLinkCarousel.load(this.canvasWidth, 32, null);
		this.selector.setAttribute(6, 1);
		
		// Links are refreshed from the new data only while the session flag is set; the flag is
		// then cleared, so later rebuilds keep the carousel as it is.
		if (MainController.sessionActive)
		{
			this.selector.updateLinks(valid);
			MainController.sessionActive = false;
		}
		// The card below reads every text from this selected entry.
		MainController.config = this.selector.getSelected();
		this.contentScreen.add((Widget) this.selector);
		this.contentScreen.addBlank(0, 2);
		
		BoxLayout p3 = new BoxLayout(13, false);
		p3.setAttribute(8, 2);
		
		this.mainForm = new BoxLayout(13, false);
		this.mainForm.addBlank(0, 2);
		
		BoxLayout boxLayout = new BoxLayout(50, false);
		boxLayout.addBlank(2, 0);
		headerImage = new SpriteItem(MainController.config.image);
		boxLayout.add((Widget) headerImage);
		boxLayout.addBlank(2, 0);
		headerLabel = new TextLabel(MainController.config.title);
		headerLabel.setAttribute(1, 1);
		headerLabel.setAttribute(9, SatelliteData.mode);
		headerLabel.setAttribute(11, 1);
		headerLabel.setFont(14, SatelliteData.boldFont);
		boxLayout.add((Widget) headerLabel);
		this.mainForm.add((Widget) boxLayout);
		
		this.mainForm.addBlank(0, 3);

		// titleLabel starts flagged with attribute 13 and is cleared only for a failed entry;
		// linkLabel likewise is cleared only for an entry that has not loaded.
		this.titleLabel = new TextLabel(StringTable2.strings[76], true, this.canvasWidth - (this.edgeMargin << 1));
		this.titleLabel.setAttribute(13, 1);
		this.titleLabel.setAttribute(1, 1);
		this.mainForm.add((Widget) this.titleLabel);
		
		this.hintLabel = new TextLabel(" ", true, this.canvasWidth - (this.edgeMargin << 1));
		this.hintLabel.setAttribute(13, 1);
		this.mainForm.add((Widget) this.hintLabel);
		
		this.primaryField = (MarqueeItem) new MarqueeItem(MainController.config.comments, this.canvasWidth - (this.edgeMargin << 1), SatelliteData.smallFont)
				.setAttribute(0, 1504);
		this.primaryField.setAttribute(32, 1);
		this.primaryField.setAttribute(3, ResourceStore.intValues[6]);
		this.mainForm.add((Widget) this.primaryField);
		
		this.secondaryField = SatelliteData.createLabel(
			MainController.config.messages,
			" (" + MainController.config.messageCount + ")",
			this.canvasWidth - (this.edgeMargin << 1),
			-1, SatelliteData.settings[16],
			1514, null, null);
		this.secondaryField.setAttribute(32, 1);
		this.secondaryField.setAttribute(3, ResourceStore.intValues[6]);
		this.mainForm.add((Widget) this.secondaryField);
		
		this.tertiaryField = SatelliteData.createLabel(
			MainController.config.requests,
			" (" + MainController.config.requestCount + ")",
			this.canvasWidth - (this.edgeMargin << 1), -1, SatelliteData.settings[16], 1508, null, null);
		this.tertiaryField.setAttribute(32, 1);
		this.tertiaryField.setAttribute(3, ResourceStore.intValues[6]);
		this.mainForm.add((Widget) this.tertiaryField);
		
		this.linkLabel = new MarqueeItem(StringTable2.strings[0] + " " + MainController.config.title + "...",
			this.canvasWidth - (this.edgeMargin << 1), SatelliteData.smallFont);
		this.linkLabel.setAttribute(0, 1524);
		this.linkLabel.setAttribute(13, 1);
		this.linkLabel.setAttribute(32, 1);
		this.linkLabel.setAttribute(3, ResourceStore.intValues[6]);
		this.mainForm.add((Widget) this.linkLabel);
		
		this.actionLink = new MarqueeItem(MainController.config.enterLabel, this.canvasWidth - (this.edgeMargin << 1), SatelliteData.smallFont);
		this.actionLink.setAttribute(0, 1644);
		this.actionLink.setAttribute(11, 1);
		this.actionLink.setAttribute(3, ResourceStore.intValues[6]);
		this.actionLink.setAttribute(32, 1);
		this.mainForm.add((Widget) this.actionLink);
			
		// Three states: a failed entry shows the title and action text strings[50]; an entry not
		// yet loaded shows the link line and strings[30]; a loaded entry keeps its three texts and
		// enterLabel.
		if (MainController.config.failed)
		{
			titleLabel.setAttribute(13, 0);
			primaryField.setAttribute(13, 1);
			secondaryField.setAttribute(13, 1);
			tertiaryField.setAttribute(13, 1);
			linkLabel.setAttribute(13, 1);
			actionLink.setText(StringTable2.strings[50]);
		}
		else if (!MainController.config.loaded)
		{
			primaryField.setAttribute(13, 1);
			secondaryField.setAttribute(13, 1);
			tertiaryField.setAttribute(13, 1);
			linkLabel.setAttribute(13, 0);
			actionLink.setText(StringTable2.strings[30]);
		}
		
		// Each of the three texts that is empty flags its field with attribute 13, whatever the
		// state above.
		if ("".equals(MainController.config.comments)) primaryField.setAttribute(13, 1);
		if ("".equals(MainController.config.messages)) secondaryField.setAttribute(13, 1);
		if ("".equals(MainController.config.requests)) tertiaryField.setAttribute(13, 1);
		
		if (("".equals(MainController.config.comments))
			&& ("".equals(MainController.config.messages))
			&& ("".equals(MainController.config.requests)))
		{
			hasLink = false;
		}
		
		// The hint appears only for a loaded entry whose three texts are all empty.
		if ((!hasLink) && (MainController.config.loaded))
		{
			hintLabel.setText(StringTable2.strings[90] + " " + MainController.config.title);
			hintLabel.setAttribute(13, 0);
		}
		
		// Without a user name the action link is flagged and a second 1644 entry is added, the
		// card also gets a flagged 1535 link, and the footer is a plain label; with one, the
		// footer is a link that sends 1510.
		if ((null == SatelliteData.userName) || ("".equals(SatelliteData.userName)))
		{
			this.actionLink.setAttribute(13, 1);
			MarqueeItem removeLabel = new MarqueeItem(SatelliteMidlet.strings[14], this.canvasWidth - (this.edgeMargin << 1), SatelliteData.smallFont);
			removeLabel.setAttribute(0, 1644);
			removeLabel.setAttribute(11, 1);
			removeLabel.setAttribute(3, ResourceStore.intValues[6]);
			removeLabel.setAttribute(32, 1);
			this.mainForm.add((Widget) removeLabel);
			
			this.removeLink = new MarqueeItem(SatelliteMidlet.strings[16],
				this.canvasWidth - (this.edgeMargin << 1), SatelliteData.smallFont);
			this.removeLink.setAttribute(0, 1535);
			this.removeLink.setAttribute(11, 1);
			this.removeLink.setAttribute(3, ResourceStore.intValues[6]);
			this.removeLink.setAttribute(32, 1);
			this.removeLink.setAttribute(13, 1);
			this.mainForm.add((Widget) this.removeLink);
			
			this.mainForm.setAttribute(3, ResourceStore.intValues[7]);
			this.mainForm.setAttribute(6, ResourceStore.intValues[8]);
			this.mainForm.setAttribute(4, ResourceStore.intValues[9]);
			p3.add((Widget) this.mainForm);
			this.contentScreen.add((Widget) p3);
			this.contentScreen.addBlank(0, 1);
			this.footerForm = new BoxLayout(13, false);
			TextLabel element = new TextLabel(StringTable2.strings[23] + "    ", new SpriteItem[] { ResourceStore.sprites[9] }, false, 0);
			element.setAttribute(3, ResourceStore.intValues[6]);
			this.footerForm.setAttribute(3, ResourceStore.intValues[7]);
			this.footerForm.setAttribute(6, ResourceStore.intValues[8]);
			this.footerForm.setAttribute(4, ResourceStore.intValues[9]);
			element.validate();
			this.footerForm.addBlank(this.canvasWidth - 2, 0);
			
			boxLayout = new BoxLayout(50, false);
			boxLayout.setAttribute(3, ResourceStore.intValues[7]);
			// The label is validated first so getWidth is measured; a 240 wide canvas and a 100
			// wide label give a 70 pixel left blank, centring it.
			boxLayout.addBlank((this.canvasWidth - element.getWidth()) / 2, 0);
			boxLayout.add((Widget) element);
			this.footerForm.add((Widget) boxLayout);
			
			this.contentScreen.add((Widget) this.footerForm);
			MainController.resetGlobalState();
		}
		else
		{
			this.mainForm.setAttribute(3, ResourceStore.intValues[7]);
			this.mainForm.setAttribute(6, ResourceStore.intValues[8]);
			this.mainForm.setAttribute(4, ResourceStore.intValues[9]);
			p3.add((Widget) this.mainForm);
			this.contentScreen.add((Widget) p3);
			this.contentScreen.addBlank(0, 1);
			this.footerForm = new BoxLayout(13, false);
			MarqueeItem commandLabel = SatelliteData.createLabel(StringTable2.strings[23], "",
				this.canvasWidth - 2, -1,
				SatelliteData.settings[16],
				1510, ResourceStore.sprites[9], ResourceStore.sprites[9]);
			commandLabel.setAttribute(3, ResourceStore.intValues[6]);
			commandLabel.setAttribute(32, 1);
			this.footerForm.setAttribute(3, ResourceStore.intValues[7]);
			this.footerForm.setAttribute(6, ResourceStore.intValues[8]);
			this.footerForm.setAttribute(4, ResourceStore.intValues[9]);
			this.footerForm.add((Widget) commandLabel);
			this.contentScreen.add((Widget) this.footerForm);
			MainController.resetGlobalState();
		}
		
		return this.contentScreen;
	}
	
	/**
	 * Lists the enabled carousel entries whose ids are in MainController.selectedIds, each with a
	 * CheckItem and a status label fed by its response. pageData holds one response per listed
	 * entry in carousel order, consumed through lastIndex as matches are found. With no listed
	 * entry the screen becomes a message panel from createButtons.
	 */
	private Panel buildContactList()
	{
		boolean visible = false;

		ScrollList v = new ScrollList(this.canvasWidth, this.getContentHeight());
		TextLabel gridTitle = new TextLabel(StringTable2.strings[75]);
		gridTitle.setAttribute(3, ResourceStore.intValues[15]);
		gridTitle.setAttribute(2, ResourceStore.intValues[17]);
		gridTitle.setWrapWidth(this.getWidth());
		gridTitle.setAttribute(11, 1);
		v.add((Widget) gridTitle);
		v.addBlank(this.getWidth(), 1);
		
		if ((null != this.pageData) && (null != MainController.selectedIds) && (0 < MainController.selectedIds.length))
		{
			int lastIndex = 0;
			Vector items = QuickLinkCarousel.load(0, 0, null).getEntries();
			int count = items.size();
			this.itemIcons = new CheckItem[count];
			this.itemLabels = new TextLabel[count];
			for (int i = 0; i < count; i++ )
			{
				ListItem qlItem = (ListItem) items.elementAt(i); 
				boolean found = false;
				if (qlItem.enabled)
				{
					for (int j = 0; j < MainController.selectedIds.length; j++ )
					{
						if (qlItem.id.equals(MainController.selectedIds[j]))
						{
							found = true;
							break;
						}
					}
				}

				if (found)
				{
					visible = true;
					Vector vector = SatelliteData.getResults((Hashtable) this.pageData.elementAt(lastIndex));
					Hashtable data = (Hashtable) vector.elementAt(0);
					BoxLayout form = new BoxLayout(50);
					form.setAttribute(3, ResourceStore.intValues[16]);
					boolean validPresence = ResourceStore.getBool(data, "online_status");
					++lastIndex;
					// The CheckItem is tagged with carousel position i, which commandAction on
					// 1521 uses to find itemIcons[i] and itemLabels[i]; the label shows
					// strings[44] or strings[42] according to online_status.
					this.itemIcons[i] = (CheckItem) new CheckItem(validPresence, true).setAttribute(0, i);
					this.itemLabels[i] = new TextLabel(StringTable2.strings[validPresence ? 44 : 42]);
					this.itemLabels[i].setAttribute(9, SatelliteData.mode);
					this.itemLabels[i].setAttribute(2, ResourceStore.intValues[17]);
					this.itemLabels[i].validate();
					// Example: width 240, status 40 and icon 16 leave 240 - 40 - 16 - 15 = 169 for
					// the name; if it fits in 120, the gap is 240 - 40 - 16 - 120 - 15 = 49. A gap
					// at or below zero becomes 1.
					int width = this.getWidth() - this.itemLabels[i].getWidth()
							- (null != this.itemIcons[i]
							? this.itemIcons[i].getWidth() : 0) - 15;
					TextLabel nameLabel = new TextLabel(qlItem.title);
					nameLabel.setAttribute(2, ResourceStore.intValues[17]);
					nameLabel.setAttribute(9, SatelliteData.mode);
					int nameWidth = nameLabel.fitToWidth(width);
					this.itemLabels[i].setWrapWidth(this.itemLabels[i].getWidth() + 15);
					int gap = (this.getWidth() - this.itemLabels[i].getWidth()
							- (null != this.itemIcons[i]
							? this.itemIcons[i].getWidth() : 0) - nameWidth) - 15;
					if (null != this.itemIcons[i]) form.add((Widget) this.itemIcons[i]);
					form.add((Widget) nameLabel);
					form.addBlank(gap > 0 ? gap : 1, 1);
					
					form.add((Widget) this.itemLabels[i]);
					v.add((Widget) form);
					v.addBlank(this.getWidth(), 1);
				}
			}
		}
		
		if (!visible) return SatelliteData.createButtons(StringTable2.strings[91],
			1623, this.canvasWidth, this.getContentHeight(), false, null, null);
		
		v.add(new MarqueeItem(StringTable2.strings[67], this.canvasWidth, SatelliteData.smallFont)
			.setAttribute(0, 1625).setAttribute(32, 1));
		v.addBlank(0, 1);
		v.add(new MarqueeItem(StringTable2.strings[5], this.canvasWidth, SatelliteData.smallFont)
			.setAttribute(0, 1623).setAttribute(32, 1));
		
		return v;
	}
	
	/**
	 * Lists the enabled carousel entries with stored credentials, each with an unchecked CheckItem
	 * and status text strings[6]. The list appears when settingsBlob is non-empty or the first
	 * entry is enabled; otherwise a message panel from createButtons takes its place.
	 */
	private Panel buildMemberList()
	{
		boolean visible = false;
		Vector entries = QuickLinkCarousel.load(0, 0, null).getEntries();
		int entryCount = entries.size();
		if ((0 < entryCount) && ((ListItem) entries.elementAt(0)).enabled)
		{
			visible = true;
		}

		ScrollList v = new ScrollList(this.canvasWidth, this.getContentHeight());
		if (((null != SatelliteData.settingsBlob)
			&& (!"".equals(SatelliteData.settingsBlob.toString())))
			|| (visible))
		{
			TextLabel gridTitle = new TextLabel(StringTable2.strings[69]);
			gridTitle.setAttribute(3, ResourceStore.intValues[15]);
			gridTitle.setAttribute(2, ResourceStore.intValues[17]);
			gridTitle.setWrapWidth(this.getWidth());
			gridTitle.setAttribute(11, 1);
			v.add((Widget) gridTitle);
			v.addBlank(this.getWidth(), 1);
			
			// Sized by entry count and indexed by entry position, so entries that get no row leave
			// null slots.
			this.itemIcons = new CheckItem[entryCount];
			for (int i = 0; i < entryCount; i++ )
			{
				ListItem qlItem = (ListItem) entries.elementAt(i);
				// A row is shown only for an enabled entry whose loadSecret returns true and
				// whose customerId and appGuid are both non-empty.
				if ((qlItem.enabled) && SatelliteData.loadSecret(qlItem.id) && (SatelliteData.customerId.length() > 0) && (SatelliteData.appGuid.length() > 0))
				{
					BoxLayout form = new BoxLayout(50);
					form.setAttribute(3, ResourceStore.intValues[16]);
					this.itemIcons[i] = new CheckItem(false, false);
					TextLabel statusLabel = new TextLabel(StringTable2.strings[6]);
					statusLabel.setAttribute(2, ResourceStore.intValues[17]);
					statusLabel.setAttribute(9, SatelliteData.mode);
					statusLabel.validate();
					int width = (this.getWidth() - this.itemIcons[i].getWidth())
						- statusLabel.getWidth() - 15;
					TextLabel nameLabel = new TextLabel(qlItem.title);
					nameLabel.setAttribute(2, ResourceStore.intValues[17]);
					nameLabel.setAttribute(9, SatelliteData.mode);
					int nameWidth = nameLabel.fitToWidth(width);
					statusLabel.setWrapWidth(statusLabel.getWidth() + 15);
					int gap = (this.getWidth() - this.itemIcons[i].getWidth()
							- statusLabel.getWidth() - nameWidth) - 15;
					form.add((Widget) this.itemIcons[i]);
					form.add((Widget) nameLabel);
					form.addBlank(gap > 0 ? gap : 1, 1);
					form.add((Widget) statusLabel);
					v.add((Widget) form);
					v.addBlank(this.getWidth(), 1);
				}
			}
			// These links get width 10000 rather than canvasWidth; 1624 saves the selections and
			// 1623 goes back.
			v.add(new MarqueeItem(StringTable2.strings[67], 10000, SatelliteData.smallFont)
				.setAttribute(0, 1624).setAttribute(32, 1));
			v.addBlank(0, 1);
			v.add(new MarqueeItem(StringTable2.strings[5], 10000, SatelliteData.smallFont)
				.setAttribute(0, 1623).setAttribute(32, 1));
			return v;
		}
		
		return SatelliteData.createButtons(StringTable2.strings[40],
			1623, this.canvasWidth, this.getContentHeight(), false, null, null);
	}
	
	/**
	 * Lays out one page of images in two rows, the first holding up to half of itemsPerPage and
	 * the second the rest, inside a ScrollBar given the zero-based page and the page count. A
	 * heading shows the item range and total, and the page number is stored under mobile_page_num.
	 */
	private Panel buildMobileGrid()
	{
		SpriteItem spriteItem;
		
		Hashtable data = (Hashtable) this.pageData.elementAt(0);
		Vector vector = SatelliteData.getResults(data);
		this.readPaging(data);
		ScrollBar v = new ScrollBar(this.canvasWidth, this.getContentHeight(), this.pageNumber - 1, this.pageCount, new int[] { 0 }, new int[] { 2 });
		
		Hashtable globals = ((Hashtable) MainController.sessionData.get("GLOBAL"));
		globals.put("mobile_page_num", Integer.toString(this.pageNumber));
		
		int count = vector.size();
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++ )
		{
			images[i] = ResourceStore.getImage((Hashtable) vector.elementAt(i), "image_data");
		}
		
		// Example: page 2, 6 per page and 10 items give the range 7 - 10.
		String voffsetText = Integer.toString((this.pageNumber - 1) * this.itemsPerPage + 1)
			+ " - " + Integer.toString(this.pageNumber * this.itemsPerPage > this.totalItems
			? this.totalItems : this.pageNumber * this.itemsPerPage);
		BoxLayout outer = new BoxLayout(13);
		TextLabel label = new TextLabel(
			voffsetText + " " + StringTable2.strings[41] + " "
			+ this.totalItems, true);
		label.setAttribute(9, SatelliteData.mode);
		label.setAttribute(11, 1);
		label.setFont(14, SatelliteData.boldFont);
		outer.add(label.setAttribute(8, 1));
		BoxLayout grid = new BoxLayout(13);
		grid.setAttribute(8, 0);
		BoxLayout line = new BoxLayout(50);
		line.addBlank(2, 1);
		// Same example: the first row covers items 6 to 8 and the second row item 9, whose image
		// is results element 3, since the second row starts reading at itemsPerPage >> 1. With 8
		// items the first row ends at 8 and the second row's loop does not run.
		int firstPineStart = (this.pageNumber - 1) * this.itemsPerPage;
		int firstPineEnd = ((this.pageNumber - 1) * this.itemsPerPage
				+ (this.itemsPerPage >> 1)) > this.totalItems
			? this.totalItems : (this.pageNumber - 1) * this.itemsPerPage
			+ (this.itemsPerPage >> 1);
		int secondPineStart = (this.pageNumber - 1) * this.itemsPerPage
			+ (this.itemsPerPage >> 1);
		int secondPineEnd = this.pageNumber * this.itemsPerPage > this.totalItems
			? this.totalItems : this.pageNumber * this.itemsPerPage;
		int imageIndex = 0;
		for (int i = firstPineStart; i < firstPineEnd; i ++)
		{
			spriteItem = new SpriteItem(images[imageIndex++]);
			// applyCellLayout receives the absolute item index, the number of items on this page and
			// itemsPerPage.
			line.add((Widget) MediaUI.applyCellLayout(new MarqueeItem("", spriteItem.getWidth() + 4, SatelliteData.smallFont, spriteItem, spriteItem),
				i, secondPineEnd - firstPineStart, this.itemsPerPage));
			line.addBlank(2, 0);
		}
		grid.add((Widget) line);
		grid.addBlank(0, 4);
		outer.add((Widget) grid);

		line = new BoxLayout(50);
		line.addBlank(2, 1);
		imageIndex = this.itemsPerPage >> 1;
		for (int i = secondPineStart; i < secondPineEnd; i ++)
		{
			spriteItem = new SpriteItem(images[imageIndex++]);
			line.add((Widget) MediaUI.applyCellLayout(new MarqueeItem("", spriteItem.getWidth() + 4, SatelliteData.smallFont, spriteItem, spriteItem),
				i, secondPineEnd - firstPineStart, this.itemsPerPage));
			line.addBlank(2, 0);
		}
		grid.add((Widget) line);
		
		v.add((Widget) outer);

		return v;
	}
	
	/**
	 * Builds the compose form (mode 0), the view of a paged message (mode 1) or the view of the
	 * selected item itself (mode 2). Modes 0 and 1 read paging from the first response; mode 2
	 * does not, so msg_page_num then receives whatever pageNumber already holds. Mode 1 turns into
	 * mode 2 for a FRIEND_REQUEST message and renames the screen 1509, so commandAction dispatches
	 * it as that screen.
	 */
	private Panel buildMessageView(int i, Hashtable table)
	{
		Vector vector = null;

		if (2 != i) this.readPaging((Hashtable) this.pageData.elementAt(0));
		Hashtable globals = ((Hashtable) MainController.sessionData.get("GLOBAL"));
		globals.put("msg_page_num", Integer.toString(this.pageNumber));
		
		if (2 != i) vector = SatelliteData.getResults((Hashtable) this.pageData.elementAt(0));
		// The selected item from sessionData loses is_unread in every mode.
		table.remove("is_unread");
		
		String messageType;
		if ((1 == i)
			&& (null != (messageType = ResourceStore.getString((Hashtable) vector.elementAt(0),
				"message_type"))))
		{
			messageType = messageType.toUpperCase();
			if ("FRIEND_REQUEST".equals(messageType))
			{
				i = 2;
				this.screenId = 1509;
			}
		}
		
		Hashtable rawItem;
		// In mode 2 the selected item itself supplies subject, body and message type; otherwise
		// the first row of the response does.
		if (2 == i) rawItem = table;
		else rawItem = (Hashtable) vector.elementAt(0);
		
		ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
		BoxLayout form = new BoxLayout(50);
		// Mode 0 shows the selected member's image scaled to sprite 15's size, or sprite 14 when
		// there is none.
		if (0 == i)
		{
			Image temp = ResourceStore.getImage(table, "image_data");
			if (null != temp)
				temp = SatelliteData.scaleImage(temp, ResourceStore.sprites[15].getWidth(), ResourceStore.sprites[15].getHeight2());
			BoxLayout avatar = new BoxLayout(13);
			avatar.add(null == temp
				? (Widget) ResourceStore.sprites[14] : new SpriteItem(temp));
			form.add((Widget) avatar);
		}
		BoxLayout form2 = new BoxLayout(13);
		form2.addBlank(0, 1);
		form2.addText(0 == i
				? (StringTable2.strings[82] + ":")
				: (StringTable2.strings[22] + ":"), true);
		// The member name is a link sending 1608.
		form2.add(new MarqueeItem(
			ResourceStore.getString(table, "member_name")).setAttribute(0, 1608));
		form.add((Widget) form2);
		list.add((Widget) form);
		messageType = ResourceStore.getString(rawItem, "message_type");
		
		if (0 == i)
		{
			// Subject and body come back from input0 and input1, which commandAction saves on each
			// command from 1515 and 1516, so a camera trip or a gallery pick keeps the text.
			String subject = ResourceStore.getString(MainController.sessionData, "input0");
			String body = ResourceStore.getString(MainController.sessionData, "input1");

			list.addText(StringTable2.strings[77] + ":", true);
			this.inputFieldA = new TextWidget(this.canvasWidth - 20, 0);
			this.inputFieldA.setAttribute(17, 50);
			this.inputFieldA.setText(subject);
			list.add((Widget) this.inputFieldA);
			
			list.addBlank(1, 1);
			list.addText(StringTable2.strings[33] + ":", true);
			this.inputFieldB = new TextWidget(this.canvasWidth - 20, 3, 0);
			this.inputFieldB.setAttribute(17, 1000);
			this.inputFieldB.setText(body);
			list.add((Widget) this.inputFieldB);
			
			list.addBlank(1, 1);
			BoxLayout attachRow = new BoxLayout(50);
			// An attached image is kept in sessionData under image_data and scaled to sprite 15's
			// size. Without one, sprite 15 is shown instead and the delete link gets attribute 13.
			Image temp = ResourceStore.getImage(MainController.sessionData, "image_data");
			if (null != temp)
				temp = SatelliteData.scaleImage(temp, ResourceStore.sprites[15].getWidth(), ResourceStore.sprites[15].getHeight2());
			
			BoxLayout form3 = new BoxLayout(13);
			form3.add(null == temp
				? (Widget) ResourceStore.sprites[15] : new SpriteItem(temp));
			attachRow.add((Widget) form3);
			form3 = new BoxLayout(13);
			// The link tagged 1511 opens the image grid for picking; -6000 starts the camera with
			// messagesDirty set.
			form3.add(new MarqueeItem(StringTable2.strings[3]).setAttribute(0, 1511));
			MarqueeItem cameraLink = (MarqueeItem) new MarqueeItem(StringTable2.strings[79]).setAttribute(0, -6000);
			form3.add((Widget) cameraLink);
			
			// Without fullRedraw, the camera link gets attribute 13 and the attachment row takes
			// intValues[7].
			if (!GameCanvas.fullRedraw)
			{
				cameraLink.setAttribute(13, 1);
				attachRow.setAttribute(3, ResourceStore.intValues[7]);
			}
			
			attachRow.add((Widget) form3);
			list.add((Widget) attachRow);
			MarqueeItem deleteLink = (MarqueeItem) new MarqueeItem(StringTable2.strings[57]).setAttribute(0, 1631);
			list.add((Widget) deleteLink);
			
			if (null == temp) deleteLink.setAttribute(13, 1);
			list.addBlank(0, 3);
			list.add(new MarqueeItem(StringTable2.strings[64]).setAttribute(0, 1618).setAttribute(32, 1));
		}
		else
		{
			list.addText(StringTable2.strings[65] + ":", true);
			list.addText(ResourceStore.getString(table, "date") + " "
						+ ResourceStore.getString(table, "time"),
					false);
			String subject = ResourceStore.getString(rawItem, "subject");
			String moreAfter = "";
			String moreBefore = "";
			// Dots mark text on other pages: on page 2 of 3 the body gets dots on both sides, on
			// page 3 of 3 only before it.
			if (2 != i)
			{
				if ((this.pageCount > 1) && (this.pageNumber < this.pageCount)) moreAfter = "...";
				if (this.pageCount > 1) moreBefore = "...";
			}
			String body = moreBefore + ResourceStore.getString(rawItem, "body") + moreAfter;
			// Mode 2 falls back to the subject when the body is empty and offers 1630, 1631, a
			// flagged 1637 and 1523.
			if (2 == i)
			{
				if ("".equals(body)) body = subject;
				list.addText(StringTable2.strings[33] + ":", true);
				list.addText(body, false);
				list.addBlank(1, 1);
				list.add(new MarqueeItem(StringTable2.strings[2]).setAttribute(0, 1630).setAttribute(32, 1));
				list.addBlank(1, 1);
				list.add(new MarqueeItem(StringTable2.strings[14]).setAttribute(0, 1631).setAttribute(32, 1));
				list.add(new MarqueeItem(StringTable2.strings[12]).setAttribute(0, 1637).setAttribute(32, 1).setAttribute(13, 1));
				list.addBlank(1, 1);
				list.add(new MarqueeItem(StringTable2.strings[111]).setAttribute(0, 1523).setAttribute(32, 1));
			}
			else
			{
				Image image = ResourceStore.getImage(rawItem, "image_data");
				// An INBOX message adds a reply field restored from input1, the attachment row and
				// send link 1619; other types show the message with reply and back links only.
				if ((null != messageType) && ("INBOX".equals(messageType.toUpperCase())))
				{
					String message = ResourceStore.getString(MainController.sessionData, "input1");
					
					list.addText(StringTable2.strings[77] + ":", true);
					list.addText(subject, false);
					list.addText(StringTable2.strings[33] + ":", true);
					list.addText(body, false);
					Widget nextLink = new MarqueeItem(StringTable2.strings[38]).setAttribute(0, 1606);
					if (this.pageCount <= this.pageNumber) nextLink.setAttribute(13, 1);
					list.add(nextLink);
					Widget previousLink = new MarqueeItem(StringTable2.strings[53]).setAttribute(0, 1607);
					if (1 >= this.pageNumber) previousLink.setAttribute(13, 1);
					list.add(previousLink);
					this.addPagination(list, this.pageCount);
					
					// A missing image still adds a SpriteItem, flagged with attribute 13, so one
					// child is added either way.
					if (null != image) list.add(new SpriteItem(image));
					else list.add((new SpriteItem(null)).setAttribute(13, 1));
					list.addText(StringTable2.strings[59] + ":", true);
					list.addBlank(1, 1);
					this.inputFieldB = new TextWidget(this.canvasWidth - 20, 3, 0);
					this.inputFieldB.setAttribute(17, 1000);
					this.inputFieldB.setText(message);
					list.add((Widget) this.inputFieldB);
				
					list.addBlank(1, 1);
					BoxLayout attachRow = new BoxLayout(50);
					Image temp = ResourceStore.getImage(MainController.sessionData, "image_data");
					if (null != temp)
						temp = SatelliteData.scaleImage(temp, ResourceStore.sprites[15].getWidth(), ResourceStore.sprites[15].getHeight2());

					BoxLayout thumbnail = new BoxLayout(13);
					thumbnail.add(null == temp
						? (Widget) ResourceStore.sprites[15] : new SpriteItem(temp));
					attachRow.add((Widget) thumbnail);
					BoxLayout form5 = new BoxLayout(13);
					form5.add(new MarqueeItem(StringTable2.strings[3]).setAttribute(0, 1511));
					MarqueeItem cameraLink = (MarqueeItem) new MarqueeItem(StringTable2.strings[79]).setAttribute(0, -6000);
					form5.add((Widget) cameraLink);
					
					if (!GameCanvas.fullRedraw)
					{
						cameraLink.setAttribute(13, 1);
						attachRow.setAttribute(3, ResourceStore.intValues[7]);
					}
					
					attachRow.add((Widget) form5);
					list.add((Widget) attachRow);
					
					MarqueeItem deleteLink = (MarqueeItem) new MarqueeItem(StringTable2.strings[57]).setAttribute(0, 1631);
					list.add((Widget) deleteLink);
					
					if (null == temp) deleteLink.setAttribute(13, 1);
					list.addBlank(0, 3);
					list.add(new MarqueeItem(StringTable2.strings[64]).setAttribute(0, 1619).setAttribute(32, 1));
					list.addBlank(1, 1);
					list.add(new MarqueeItem(StringTable2.strings[12]).setAttribute(0, 1621).setAttribute(32, 1));
					list.addBlank(1, 1);
					list.add(new MarqueeItem(StringTable2.strings[111]).setAttribute(0, 1523).setAttribute(32, 1));
				}
				else
				{
					list.addText(StringTable2.strings[77] + ":", true);
					list.addText(subject, false);
					list.addText(StringTable2.strings[33] + ":", true);
					list.addText(body, false);
					Widget nextLink = new MarqueeItem(StringTable2.strings[38]).setAttribute(0, 1606);
					if (this.pageCount <= this.pageNumber) nextLink.setAttribute(13, 1);
					list.add(nextLink);
					Widget previousLink = new MarqueeItem(StringTable2.strings[53]).setAttribute(0, 1607);
					if (1 >= this.pageNumber) previousLink.setAttribute(13, 1);
					list.add(previousLink);
					
					this.addPagination(list, this.pageCount);
					if (null != image) list.add(new SpriteItem(image));
					else list.add((new SpriteItem(null)).setAttribute(13, 1));

					list.addBlank(0, 1);
					list.add(new MarqueeItem(StringTable2.strings[12]).setAttribute(0, 1621).setAttribute(32, 1));
					list.addBlank(0, 1);
					list.add(new MarqueeItem(StringTable2.strings[43]).setAttribute(0, 1623).setAttribute(32, 1));
				}
			}
		}
			
		return list;
	}
	
	/**
	 * Report form: a radio option per menuItems entry with the first selected, a comment field,
	 * and links sending 1634 and going back with 1623.
	 */
	private Panel buildMenu()
	{
		ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
		list.addText(StringTable2.strings[61] + ":", false);
		list.addBlank(1, 3);
		this.menuController = new RadioGroup();
		
		int count = PageScreen.menuItems.length;
		for (int i = 0; i < count; i++ )
		{
			MarqueeItem element = new MarqueeItem(
				PageScreen.menuItems[i],
				this.canvasWidth, SatelliteData.smallFont,
				ResourceStore.sprites[11], ResourceStore.sprites[10], this.menuController);
			list.addBlank(0, 1);
			list.add((Widget) element);
		}
		
		this.menuController.selectIndex(0);
		list.addBlank(1, 3);
		list.add(new TextLabel(StringTable2.strings[46] + ":", SatelliteData.smallFont, true));
		this.inputFieldA = new TextWidget(this.canvasWidth - 20, 3, 0);
		this.inputFieldA.setAttribute(17, 1000);
		list.add((Widget) this.inputFieldA);
		list.addBlank(1, 3);
		list.add(new MarqueeItem(StringTable2.strings[64], this.canvasWidth, SatelliteData.smallFont).setAttribute(0, 1634).setAttribute(32, 1));
		list.addBlank(0, 1);
		list.add(new MarqueeItem(StringTable2.strings[5]).setAttribute(0, 1623).setAttribute(32, 1));
		return list;
	}
	
	/**
	 * Error panel shared by 1628 to 1631: the message, a 1608 link naming the entry, a back link
	 * and a home link sending 1502.
	 */
	private Panel buildErrorPage(String message, String name)
	{
		ScrollList list = new ScrollList(this.canvasWidth, this.getContentHeight());
		list.addText(message, false);
		list.add(new MarqueeItem(StringTable2.strings[15] + " " + name).setAttribute(0, 1608).setAttribute(32, 1));
		list.addBlank(0, 1);
		// The back link goes to MainController.counter, which commandAction sets when a list row
		// is opened.
		list.add(new MarqueeItem(StringTable2.strings[62]).setAttribute(0, MainController.counter).setAttribute(32, 1));
		list.addBlank(0, 1);
		list.add(new MarqueeItem(StringTable2.strings[32]).setAttribute(0, 1502).setAttribute(32, 1));
		
		return list;
	}
	
	/**
	 * Adds a bold line of the form strings[47] 2 strings[41] 5; a page count of 1 or less flags it
	 * with attribute 13.
	 */
	private void addPagination(Panel list, int pageCount)
	{
		TextLabel label = new TextLabel(StringTable2.strings[47] + " " + this.pageNumber
			+ " " + StringTable2.strings[41] + " " + pageCount);
		if (pageCount <= 1) label.setAttribute(13, 1);
		styleLabel(label);
		list.add((Widget) label);
	}
	
	/**
	 * Returns the same label so calls can be chained.
	 */
	private static TextLabel styleLabel(TextLabel label)
	{
		label.setAttribute(9, SatelliteData.mode);
		label.setAttribute(11, 1);
		label.setFont(14, SatelliteData.boldFont);
		
		return label;
	}
	
	/**
	 * Centres the camera snapshot: a 200 wide image on a 240 canvas starts at x 20. Sprite 9 is
	 * painted at the image's top left through a temporary translate that is undone afterwards. The
	 * image's monitor is held so code synchronizing on it cannot change it during the draw.
	 */
	protected final void drawSnapshot(Graphics g)
	{
		if (null != this.snapshot)
		{
			synchronized (this.snapshot)
			{
				int width = this.snapshot.getWidth();
				int height = this.snapshot.getHeight();
				
				g.setColor(0);
				int x = (this.canvasWidth - width) >> 1;
				int y = (this.canvasHeight - height) >> 1;
				
				g.drawImage(this.snapshot, x, y, Graphics.TOP | Graphics.LEFT);
				g.translate(x, y);
				ResourceStore.sprites[9].paint(g);
				g.translate(-x, -y);
			}
		}
	}
	
	/**
	 * Moves the home carousel by one key and redraws the card for the new entry without rebuilding
	 * the screen; it does nothing while GameCanvas.cameraState is not 0. Every card field is first
	 * flagged, then only the ones the new entry needs are cleared, following the same failed,
	 * loaded and not loaded states as buildCommunityList.
	 */
	private void refreshAfterSelect(int code)
	{
		if (GameCanvas.cameraState != 0) return;
		
		this.selector.handleKey(code);
		MainController.config = this.selector.getSelected();
		headerLabel.setText(MainController.config.title);
		headerImage.image = MainController.config.image;
		this.contentScreen.reset();
		((ScrollList) this.contentScreen).resetScroll();
		((ScrollList) this.contentScreen).selectedIndex = 0;
		// Focus goes to content child 2, the card panel after the carousel and its blank.
		this.contentScreen.focusIndex = 2;
		this.contentScreen.invalidate();
		this.mainForm.finish();
		this.mainForm.focusIndex = -1;
		// The first link the selected entry shows takes the focus.
		this.mainForm.reset();
		this.footerForm.finish();
		this.footerForm.focusIndex = -1;
		
		titleLabel.setAttribute(13, 1);
		hintLabel.setAttribute(13, 1);
		primaryField.setAttribute(13, 1);
		secondaryField.setAttribute(13, 1);
		tertiaryField.setAttribute(13, 1);
		linkLabel.setAttribute(13, 1);
		
		// Without a user name only the link line with the new title shows, and both action links
		// stay flagged.
		if ((null == SatelliteData.userName) || ("".equals(SatelliteData.userName)))
		{
			actionLink.setAttribute(13, 1);
			linkLabel.setText(StringTable2.strings[0] + " " + MainController.config.title + "...");
			linkLabel.setAttribute(13, 0);
			removeLink.setAttribute(13, 1);
		}
		else
		{
			if (MainController.config.failed)
			{
				titleLabel.setAttribute(13, 0);
				actionLink.setText(StringTable2.strings[50]);
			}
			else if (MainController.config.loaded)
			{
				boolean hasLink = false;
				if ((MainController.config.comments != null)
					&& (!MainController.config.comments.equals("")))
				{
					primaryField.setAttribute(13, 0);
					primaryField.setText(MainController.config.comments);
					hasLink = true;
				}
				if ((MainController.config.messages != null)
					&& (!MainController.config.messages.equals("")))
				{
					secondaryField.setAttribute(13, 0);
					secondaryField.setText(MainController.config.messages);
					// A missing count shows a single space with -1 in place of settings[16].
					if (MainController.config.messageCount != null) secondaryField.setSecondaryText(" (" + MainController.config.messageCount + ")", SatelliteData.settings[16]);
					else secondaryField.setSecondaryText(" ", -1);
					hasLink = true;
				}
				
				if ((MainController.config.requests != null)
					&& (!MainController.config.requests.equals("")))
				{
					tertiaryField.setAttribute(13, 0);
					tertiaryField.setText(MainController.config.requests);
					if (MainController.config.requestCount != null) tertiaryField.setSecondaryText(" (" + MainController.config.requestCount + ")", SatelliteData.settings[16]);
					else tertiaryField.setSecondaryText(" ", -1);
					hasLink = true;
				}
				
				if (!hasLink)
				{
					hintLabel.setAttribute(13, 0);
					hintLabel.setText(StringTable2.strings[90]
						+ " " + MainController.config.title);
				}
				
				actionLink.setText(StringTable2.strings[15]);
			}
			else
			{
				linkLabel.setAttribute(13, 0);
				linkLabel.setText(StringTable2.strings[0] + " " + MainController.config.title + "...");
				actionLink.setText(StringTable2.strings[30]);
			}
		}
		
		this.mainForm.invalidate();
	}
	
	/**
	 * Fills the four paging fields from a response; builders that show page links call this before
	 * reading them.
	 */
	private void readPaging(Hashtable data)
	{
		this.itemsPerPage = ResourceStore.getInt(data, "per_page");
		this.pageNumber = ResourceStore.getInt(data, "page_num");
		this.pageCount = ResourceStore.getInt(data, "total_pages");
		this.totalItems = ResourceStore.getInt(data, "total_items");
	}
	
	/**
	 * Handles key presses for this screen; any Exception or Error inside is swallowed, so a
	 * failing key has no effect beyond what ran before the failure.
	 */
	public final void keyPressed(int code)
	{
		try
		{
		// While loading, only key -7 is handled.
		if ((LoadingScreen.loading) && (code != -7)) return;
		
		boolean passKey = true;
		Command command;
		
		// A key mapped to a command runs that command through the cache, except on 1528, 1610 and
		// 1649 outside loading, where the key goes on to normal handling.
		if ((null != (command = GameCanvas.getCommand(code))
				&& ((1528 != this.screenId) && (1610 != this.screenId) && (1649 != this.screenId)
				|| (LoadingScreen.loading))))
		{
			SatelliteMidlet.cache.commandAction(command, this);
			
			return;
		}
		
		// With GameCanvas.fullRedraw set, handleCameraKey sees the key first and ends handling
		// when it returns true.
		if (GameCanvas.fullRedraw && this.handleCameraKey(code)) return;
		
		if (code < 0)
		{
			int i = getGameAction(code);
			
			switch (i)
			{
			case UP:
			case DOWN:
				// A negative GameCanvas.ticks means no key repeat is running. UP and DOWN start one and
				// record the key.
				if (0 > GameCanvas.ticks)
				{
					GameCanvas.ticks = 0;
					GameCanvas.keyHeld = true;
				}
				
				GameCanvas.frameCount = code;
				
				break;
			}
			
			switch (i)
			{
			case UP:
				// Outside the grid screens, an open overlay takes the key. Otherwise
				// pollCapture decides whether the key is passed on, as waitForCapture does for DOWN.
				if ((1510 != this.screenId) && (1511 != this.screenId))
				{
					if (this.isActive())
					{
						super.keyPressed(code);
						passKey = false;
						this.repaint();
						break;
					}
					passKey = this.pollCapture();
					break;
				}
				
				// On the grid screens the key scrolls, and a scroll past the top with an earlier
				// page sends the previous page command as if its link were selected.
				super.keyPressed(code);
				if ((ScrollBar.scrollingUp) && (1 < this.pageNumber))
				{
					Widget tag = (new Widget()).setAttribute(0, 1607);
					this.commandAction(new TaggedCommand(tag, List.SELECT_COMMAND), this);
				}
				return;
			case LEFT:
				// The carousel moves only with LoadingScreen.stage at -1 and when
				// SatelliteData.hasLevel returns false for this direction.
				if (-1 != LoadingScreen.stage) return;
				if (SatelliteData.hasLevel(true, this.screenId)) return;
				switch (this.screenId)
				{
				case 1502:
					this.refreshAfterSelect(code);
					break;
				}
				
				break;
			case RIGHT:
				if (-1 != LoadingScreen.stage) return;
				if (SatelliteData.hasLevel(false, this.screenId)) return;

				switch (this.screenId)
				{
				case 1502:
					this.refreshAfterSelect(code);
					break;
				}
				
				break;
			case DOWN:
				if ((1510 != this.screenId) && (1511 != this.screenId))
				{
					if (this.isActive())
					{
						super.keyPressed(code);
						passKey = false;
						this.repaint();
						break;
					}
					passKey = this.waitForCapture();
					break;
				}
				
				super.keyPressed(code);
				// Example: page 2 with 6 per page and 13 items gives 13 > 12, so scrolling past
				// the bottom requests page 3; with 12 items it does not.
				if ((ScrollBar.scrollingDown) && (this.totalItems > (this.pageNumber * this.itemsPerPage)))
				{
					Widget tag = (new Widget()).setAttribute(0, 1606);
					this.commandAction(new TaggedCommand(tag, List.SELECT_COMMAND), this);
				}
				return;
			// FIRE on an open popup is passed to the popup, which is then closed.
			case FIRE:
				if (this.isActive())
				{
					super.keyPressed(code);
					this.hideOverlay();
					return;
				}
				
				passKey = true;
				
				break;
			}
		}
		
		// Character keys reach the superclass only when the focused content child is a TextWidget
		// and no popup is open; the last step passes other keys on unless a popup branch cleared
		// passKey.
		if (SatelliteData.isAllowedChar(code) && (null != this.contentScreen) && (!this.isActive()))
		{
			Vector vector = this.contentScreen.getChildren();
			if ((null != vector) && (vector.elementAt(this.contentScreen.focusIndex) instanceof TextWidget))
			{
				super.keyPressed(code);
			}
		}
		
		if ((passKey) && (!SatelliteData.isAllowedChar(code))) super.keyPressed(code);
		this.repaint();
		}
		catch (Exception excp) { ; }
		catch (Error err) { ; }
	}
	
	/**
	 * Sets SatelliteMidlet.ready for the listed ids and clears it for the others; the header badge
	 * shows the selected entry's image only when ready is false and an entry is selected.
	 */
	public final void paint(Graphics g)
	{
		switch (this.screenId)
		{
		case 1502:
		case 1503:
		case 1510:
		case 1511:
		case 1512:
		case 1520:
		case 1521:
		case 1522:
		case 1525:
		case 1528:
		case 1601:
		case 1602:
		case 1608:
		case 1610:
		case 1611:
		case 1612:
		case 1636:
		case 1638:
		case 1640:
		case 1641:
		case 1642:
		case 1643:
		case 1645:
		case 1647:
		case 1648:
		case 1649:
		case 1660:
			SatelliteMidlet.ready = true;
			break;
		
		default:
			SatelliteMidlet.ready = false;
			break;
		}
		
		if ((!SatelliteMidlet.ready) && (null != MainController.config))
		{
			MenuItem.setBadge(MainController.config.image);
		}
		else
		{
			MenuItem.setBadge((Image) null);
		}
		
		super.paint(g);
	}
	
	/**
	 * When LoadingScreen.startAnimation returns true, replaces any open popup with the main menu
	 * and focuses the content. With fullRedraw set and a user name, the menu also offers 1613,
	 * which starts the camera; without a user name only 1512 and 1643 are offered. Otherwise, from
	 * stage 10 on, the animation is reversed.
	 */
	public final void onShow()
	{
		
		if (LoadingScreen.startAnimation())
		{
			if (this.isActive()) this.hideOverlay();
			this.setFocus((Navigator) GameCanvas.resolveItem(this.contentScreen));
			
			if (GameCanvas.fullRedraw)
			{
				if ((null != SatelliteData.userName)
					&& (!"".equals(SatelliteData.userName)))
				{
					this.showOverlay(this.createMenu(new String[] { StringTable2.strings[79], StringTable2.strings[66], StringTable2.strings[24], StringTable2.strings[20] }, new int[] { 1613, 1520, 1512, 1643 }, false));
				}
				else
				{
					this.showOverlay(this.createMenu(new String[] { StringTable2.strings[24], StringTable2.strings[20] }, new int[] { 1512, 1643 }, false));
				}
			}
			else
			{
				if ((null != SatelliteData.userName)
					&& (!"".equals(SatelliteData.userName)))
				{
					this.showOverlay(this.createMenu(new String[] { StringTable2.strings[66], StringTable2.strings[24], StringTable2.strings[20] }, new int[] { 1520, 1512, 1643 }, false));
				}
				else
				{
					this.showOverlay(this.createMenu(new String[] { StringTable2.strings[24], StringTable2.strings[20] }, new int[] { 1512, 1643 }, false));
				}
			}
			
			overlayShown = true;
			this.repaint();
		}
		else
		if (10 <= LoadingScreen.stage)
		{
			LoadingScreen.reverseAnimation();
		}
	}
	
	/**
	 * Builds a popup of 125 wide entries, one per option not disabled by a layer 9 entry, each
	 * tagged with its command id and keeping its original position as the index property. A
	 * separator row follows each entry, and withCancel adds a closing entry tagged -999, which
	 * commandAction treats as no action.
	 */
	public final Panel createMenu(String[] options, int[] commands, boolean withCancel)
	{
		Panel.cacheEnabled = false;
		int[] disabledItems = new int[commands.length];
		int dCount = 0;
		// Layer 9 entries of this screen name the menu positions to leave out.
		for (int i = 0, count = SatelliteData.intValues.length; i < count; i++)
		{
			int id = SatelliteData.intValues[i];
			boolean disabled = false;
			
			if (0 > id)
			{
				disabled = true;
				id = Math.abs(id);
			}
			
			if (9 == (id / 100000000))
			{
				id %= 100000000;
				if (this.screenId == (id / 100))
				{
					int index;
					// Example: with four commands, -900150201 on screen 1502 counts slot 1 from
					// the end and disables index 3; 900150201 disables index 0.
					if (disabled) index = commands.length - id % 100;
					else index = id % 100 - 1;
					
					disabledItems[dCount++] = index;
				}
			}
		}
		
		BoxLayout menu = new BoxLayout(13);
		menu.setAttribute(3, SatelliteData.settings[13]);
		menu.addWithValue(125, 1, 0);

		for (int i = 0, optionCount = options.length; i < optionCount; i++)
		{
			boolean active = true;

			for (int j = 0; j < dCount; j++)
			{
				if (disabledItems[j] == i)
				{
					active = false;
					break;
				}
			}
			
			if (active)
			{
				MarqueeItem item = new MarqueeItem(options[i], 125, SatelliteData.smallFont);
				item.setAttribute(0, commands[i]);
				item.setIntProperty("index", i);
				menu.add((Widget) item);
				menu.addWithValue(125, 1, 0xffffff);
			}
		}
		
		if (withCancel) menu.add(new MarqueeItem(StringTable2.strings[5],
				125, SatelliteData.smallFont).setAttribute(0, -999));
		return menu;
	}
	
	/**
	 * Also sets LoadingScreen.stage to -1, which paintOverlay and the LEFT and RIGHT keys read as
	 * no sliding popup.
	 */
	public final void hideOverlay()
	{
		LoadingScreen.busy = false;
		LoadingScreen.stage = -1;
		overlayShown = false;
		
		super.hideOverlay();
	}
	
	/**
	 * With a stage other than -1 the popup rises above the status bar in tenths: canvas 320,
	 * status bar 30, popup 100 and stage 5 place it at y 240, stage 10 at 190. Otherwise it is
	 * centred. A filled rounded box offset by 3 is drawn first, then a black frame and the popup
	 * itself.
	 */
	protected final void paintOverlay(Graphics g)
	{
		g.setColor(SatelliteData.settings[14]);
		
		if (-1 != LoadingScreen.stage)
		{
			g.setClip(0, 0, this.canvasWidth, this.canvasHeight - this.statusBar.height);
			g.translate(1, this.canvasHeight - this.statusBar.getHeight2()
				- ((this.overlay.getHeight2() * LoadingScreen.stage) / 10));
		}
		else g.translate((this.getWidth() / 2) - (this.overlay.getWidth() / 2), (this.getHeight() - this.overlay.getHeight2()) >> 1);
		
		g.fillRoundRect(3, 3,
			this.overlay.getWidth() + 1,
			this.overlay.getHeight2() + 1, 5, 5);
		
		g.setColor(0);
		g.drawRect(-1, -1,
			this.overlay.getWidth() + 1,
			this.overlay.getHeight2() + 1);
		this.overlay.paint(g);
		
		if (-1 != LoadingScreen.stage)
		{
			g.translate(-1, -(this.canvasHeight - this.statusBar.getHeight2()
				- ((this.overlay.getHeight2() * LoadingScreen.stage) / 10)));
		}
	}
	
	/**
	 * The screen's first link takes the focus, unless one holds it already.
	 */
	public final void showNotify()
	{
		this.currentScreen.reset();
		this.currentScreen.invalidate();
	}
	
	/**
	 * Writes "1" under the key in GLOBAL; commandAction uses it to start a paged screen on page 1
	 * before requesting it.
	 */
	private static void putGlobalFlag(String key)
	{
		((Hashtable) MainController.sessionData.get("GLOBAL")).put(key, Integer.toString(1));
	}
	
	/**
	 * 1606 and 1607 step forward and back and request this screen again; 1639 only reverses
	 * pageDirection, and any other id reuses the last direction without sending. The current page
	 * is read from this screen's key in GLOBAL into cache.selectedIndex and stored back moved by
	 * one, so msg_page_num "2" with 1607 becomes "1".
	 */
	public final void navigatePage(int pageNavCommand)
	{
		boolean doSend = false;
		
		if (1606 == pageNavCommand)
		{
			doSend = true;
			pageDirection = 1;
		}
		else
		if (1607 == pageNavCommand)
		{
			doSend = true;
			pageDirection = -1;
		}
		else
		if (1639 == pageNavCommand) pageDirection = -pageDirection;

		String pageNumberKey;
		Hashtable globals = (Hashtable) MainController.sessionData.get("GLOBAL");
		switch (this.screenId)
		{
		case 1510:
		case 1511:
			pageNumberKey = "mobile_page_num"; break;
		case 1515:
			pageNumberKey = "msg_page_num"; break;
		case 1610:
			pageNumberKey = "tos_page_num"; break;
		case 1642:
			pageNumberKey = "faq_page_num"; break;
		default:
			pageNumberKey = "page_num";
		}
		
		SatelliteMidlet.cache.selectedIndex = ResourceStore.getInt(globals, pageNumberKey);
		globals.put(pageNumberKey, Integer.toString(SatelliteMidlet.cache.selectedIndex + pageDirection));
		if (doSend) SatelliteMidlet.cache.sendRequest(this.screenId, this.screenId);
	}
	
	/**
	 * Dispatches on the id carried by the chosen widget's tag. Main menu commands and page links
	 * are handled alike on each screen, then 1623 and the camera ids, and finally each screen's
	 * own ids. On row screens the first selection carries a row index and opens a popup; the
	 * popup's choice then arrives as a second call while isActive is true.
	 */
	public final void commandAction(Command c, Displayable s)
	{
		Widget tag = (Widget) TaggedCommand.tagOf(c);
		int commandId = tag.getIndex();
		
		boolean done = true;
		switch (commandId)
		{
		case 1512:
		case 1520:
		case 1643:
			overlayShown = false;
			SatelliteMidlet.cache.navigateTo(commandId);
			break;
		// Started from the main menu with messagesDirty cleared, so the capture goes to screen
		// 1616 rather than into a form.
		case 1613:
			MainController.messagesDirty = false;
			overlayShown = false;
			this.pendingScreen = this.focusedItem;
			this.startCamera();
			break;
		default:
			done = false;
		}
		
		if (done) return;
		
		if ((1606 == commandId) || (1607 == commandId))
		{
			this.navigatePage(commandId);
			return;
		}
		
		switch (commandId)
		{
		case 1623:
			if ((!this.isActive()) && (!overlayShown))
			{
				SatelliteMidlet.cache.goBack();
				return;
			}
			
			this.hideOverlay();
			this.repaint();
			return;
		case -6002:
			this.startCamera();
			return;
		case -6003:
			this.stopCamera();
			return;
		// A capture taken while MainController.messagesDirty is set is attached to the form: it is scaled to
		// sprite 14's size and the layout is rebuilt. Otherwise the capture goes on to screen 1616
		// with 1510. The camera is stopped in both cases.
		case -6001:
			if (MainController.messagesDirty)
			{
				MainController.sessionData.put("image_id", "C@MER@");
				MainController.sessionData.put("image_data", SatelliteData.scaleImage(this.snapshot, ResourceStore.sprites[14].getWidth(), ResourceStore.sprites[14].getHeight2()));
				this.initLayout();
				this.currentScreen.invalidate();
			}
			else SatelliteMidlet.cache.sendRequest(1616, 1510);
			this.stopCamera();
			return;
		}
		
		switch (this.screenId)
		{
		case 1502:
			switch (commandId)
			{
			// mobile_page_num is set to 1 before each of these requests.
			case 1504:
			case 1508:
			case 1510:
			case 1514:
				PageScreen.putGlobalFlag("mobile_page_num");
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			case 1524:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			case 1535:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			// With a user name, a loaded entry sends 1608, and a failed entry or one neither
			// failed nor loaded sends 1644 for screen 1513; without a user name it opens 1671.
			case 1644:
				if ((null != SatelliteData.userName) && (!"".equals(SatelliteData.userName)))
				{
					if (!MainController.config.failed)
					{
						if (MainController.config.loaded)
						{
							SatelliteMidlet.cache.sendRequest(1608, 1608);
							return;
						}
						// Acting on an entry with loaded and failed unset clears any saved input0, so the
						// form opens empty.
						if ((null != MainController.sessionData)
							&& (0 < MainController.sessionData.size())
							&& (MainController.sessionData.containsKey("input0"))
							&& (null != ResourceStore.getString(MainController.sessionData, "input0")))
						{
							MainController.sessionData.put("input0", "");
						}
					}
					SatelliteMidlet.cache.sendRequest(commandId, 1513);
					return;
				}
				SatelliteMidlet.cache.navigateTo(1671);
				return;
			default:
				return;
			}
			
		case 1503:
			SatelliteMidlet.cache.navigateTo(1503);
			return;
			
		case 1504:
		case 1508:
		case 1514:
		{
			int frontIndex = ResourceStore.getInt((Hashtable) MainController.sessionData.get("GLOBAL"), "page_num");
			
			// Without a popup the id is a row index: that result becomes currentSelectedItem,
			// pendingCount and counter record this screen for later return, and this list's popup
			// opens; 1502 is the back link.
			if (!this.isActive())
			{
				if (commandId == 1502)
				{
					SatelliteMidlet.cache.returnToScreen(commandId);
					return;
				}
				
				String[] commandLabels = null;
				int[] commandIds = null;
				
				MainController.pendingCount = this.screenId;
				MainController.clearSessionState();
				
				switch (this.screenId)
				{
				case 1504:
					commandLabels = primaryCommandLabels; commandIds = primaryCommandIds;
					MainController.sessionData.put("item_type", Integer.toString(13));
					break;
				case 1508:
					commandLabels = tertiaryCommandLabels; commandIds = tertiaryCommandIds;
					MainController.sessionData.put("item_type", Integer.toString(2));
					break;
				case 1514:
					commandLabels = secondaryCommandLabels; commandIds = secondaryCommandIds;
					MainController.sessionData.put("item_type", Integer.toString(2));
					break;
				}
				MainController.counter = this.screenId;

				Vector vector = SatelliteData.getResults((Hashtable) this.pageData.elementAt(0));
				MainController.sessionData.put("currentSelectedItem", vector.elementAt(commandId));
				
				this.showOverlay(this.createMenu(commandLabels, commandIds));
				this.setFocus((Navigator) tag);
				return;
			}
				
			// GLOBAL is replaced with an empty table before a menu choice is handled, and only
			// page_num is put back, with a page_num of 0 stored as 1.
			MainController.resetGlobalState();
			((Hashtable) MainController.sessionData.get("GLOBAL")).put("page_num", Integer.toString(0 == frontIndex ? 1 : frontIndex));
			// Popup choices 1620, 1621 and 1622 each send their id with their own list screen as
			// target.
			switch (commandId)
			{
			case -999:
				return;
			case 1502:
				SatelliteMidlet.cache.goHome();
				return;
			case 1515:
			case 1608:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			case 1617:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			case 1620:
				SatelliteMidlet.cache.sendRequest(1620, 1504);
				return;
			case 1621:
				SatelliteMidlet.cache.sendRequest(1621, 1514);
				return;
			case 1622:
				SatelliteMidlet.cache.sendRequest(1622, 1508);
				return;
			default:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			}
		}
		
		case 1505:
			switch (commandId)
			{
			case 1504:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			// The form is sent with target 1628 only when field A holds text.
			case 1617:
				if ((null != this.inputFieldA) && (!"".equals(this.inputFieldA.getText())))
				{
					SatelliteMidlet.cache.sendRequest(commandId, 1628);
				}
				return;
			default:
				return;
			}
			
		case 1509:
			MainController.pendingCount = this.screenId;
			switch (commandId)
			{
			case 1523:
				MainController.sessionData.put("item_type", Integer.toString(2));
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			default:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			}
			
		case 1510:
		case 1511:
		{
			// The first selection stores the cell tag in GLOBAL as currentSelectedId and opens the
			// select or pick popup; the popup's choice then looks up that result and stores its
			// image_id.
			if (!this.isActive())
			{
				((Hashtable) MainController.sessionData.get("GLOBAL")).put("currentSelectedId", Integer.toString(commandId));
				this.showOverlay(this.createMenu(this.screenId == 1510 ? this.selectLabels : this.pickLabels, this.screenId == 1510 ? this.selectIds : this.pickIds));
				this.setFocus((Navigator) tag);
				return;
			}
			
			String selectedId = ResourceStore.getString((Hashtable) MainController.sessionData.get("GLOBAL"), "currentSelectedId");
			Vector vector = SatelliteData.getResults((Hashtable) this.pageData.elementAt(0));
			Hashtable data = (Hashtable) vector.elementAt(Integer.parseInt(selectedId));
			
			MainController.sessionData.put("image_id", ResourceStore.getString(data, "image_id"));
			
			switch (commandId)
			{
			case -999:
				return;
			case 1612:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			case 1633:
				// The picked image goes back to the screen saved in returnContext.
				int n = Integer.parseInt((String) MainController.sessionData.get("returnContext"));
				MainController.sessionData.put("image_data", ResourceStore.getImage(data, "image_data"));
				SatelliteMidlet.cache.returnToScreen(n);
				return;
			default:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			}
		}
		
		case 1512:
			switch (commandId)
			{
			case 1642:
				PageScreen.putGlobalFlag("faq_page_num");
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			default:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			}
			
		case 1513:
			// Field A is saved to input0 before any command, so the login form shows it again when
			// rebuilt.
			if (null != this.inputFieldA)
			{
				MainController.sessionData.put("input0", this.inputFieldA.getText());
			}
			
			switch (commandId)
			{
			case 1527:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			case 1632:
				SatelliteMidlet.cache.sendRequest(commandId, 1502);
				return;
			default:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			}
			
		case 1515:
		case 1516:
			if (null != this.inputFieldA)
			{
				MainController.sessionData.put("input0", this.inputFieldA.getText());
			}
			if (null != this.inputFieldB)
			{
				MainController.sessionData.put("input1", this.inputFieldB.getText());
			}
			MainController.sessionData.put("returnContext", Integer.toString(this.screenId));
			switch (commandId)
			{
			// The camera starts with messagesDirty set, so the capture is attached to this form.
			case -6000:
				MainController.messagesDirty = true;
				this.pendingScreen = (Navigator) tag;
				this.startCamera();
				return;
			case 1511:
			case 1608:
				PageScreen.putGlobalFlag("mobile_page_num");
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			case 1523:
				MainController.pendingCount = this.screenId;
				MainController.sessionData.put("item_type", Integer.toString(2));
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			case 1618:
			case 1619:
				SatelliteMidlet.cache.sendRequest(commandId, 1629);
				return;
			case 1621:
				SatelliteMidlet.cache.sendRequest(commandId, MainController.counter);
				return;
			// Removes the attachment and rebuilds the form, which then shows sprite 15 and flags
			// the delete link.
			case 1631:
				MainController.sessionData.remove("image_data");
				MainController.sessionData.remove("image_id");
				this.initLayout();
				this.currentScreen.invalidate();
				return;
			default:
				return;
			}
			
		case 1520:
			switch (commandId)
			{
			case 1502:
				SatelliteMidlet.cache.returnToScreen(commandId);
				return;
			case 1521:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			case 1522:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			default:
				return;
			}
			
		case 1521:
			if (commandId == 1625)
			{
				SatelliteMidlet.cache.sendRequest(commandId, 1640);
				return;
			}
			
			// Any other id is a row tag, and the row's label follows its CheckItem's checked
			// state.
			if (this.itemIcons[commandId].checked) this.itemLabels[commandId].setText(StringTable2.strings[44]);
			else this.itemLabels[commandId].setText(StringTable2.strings[42]);
			
			this.repaint();
			return;
			
		case 1522:
			if (commandId == 1624)
			{
				SatelliteMidlet.cache.saveSelections();
				SatelliteMidlet.cache.navigateTo(1640);
			}
			return;
			
		case 1523:
			SatelliteMidlet.cache.sendRequest(commandId, commandId);
			return;
			
		case 1525:
			if (commandId == 1645)
			{
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
			}
			return;
			
		case 1527:
			// Any command on 1527 clears the stored customerId and appGuid before dispatch 102.
			SatelliteData.customerId = "";
			SatelliteData.appGuid = "";
			SatelliteMidlet.cache.dispatch(102, null);
			return;
			
		case 1528:
			switch (commandId)
			{
			case -8001:
				SatelliteMidlet.cache.midlet.notifyDestroyed();
				return;
			case -8000:
				// -8000 stores appVersion as the accepted terms and sends 1535 with target 1502.
				ResourceStore.storeTos(SatelliteMidlet.appVersion);
				SatelliteMidlet.cache.sendRequest(1535, 1502);
				return;
			case 1610:
				PageScreen.putGlobalFlag("tos_page_num");
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			default:
				return;
			}
			
		case 1535:
			switch (commandId)
			{
			case 1502:
				SatelliteMidlet.cache.navigateTo(commandId);
				return;
			case 1535:
				SatelliteMidlet.cache.sendRequest(commandId, commandId);
				return;
			// Hands strings[15] to platformRequest and quits; if either throws, the exception is
			// ignored and the app stays open.
			case 1644:
				try
				{
					SatelliteMidlet.midlet.platformRequest(SatelliteMidlet.strings[15]);
					SatelliteMidlet.cache.midlet.quit();
				}
				catch (Exception exception) { ; }
				return;
			default:
				return;
			}
			
		case 1601:
		case 1602:
		case 1635:
			SatelliteMidlet.cache.goBack();
			return;
			
		case 1610:
			SatelliteMidlet.cache.navigateTo(commandId);
			return;
			
		case 1612:
			if (-8000 == commandId)
			{
				SatelliteMidlet.cache.sendRequest(1612, 1510);
				return;
			}
			
			SatelliteMidlet.cache.goBack();
			return;
			
		case 1628:
		case 1629:
		case 1630:
		case 1631:
			SatelliteMidlet.cache.sendRequest(commandId, commandId);
			return;
			
		case 1634:
			// After a report the list it came from is requested again, except 1509, then this
			// screen is discarded and the cache returns to that list.
			if (MainController.pendingCount != 1509)
				SatelliteMidlet.cache.sendRequest(MainController.pendingCount, MainController.pendingCount);
			SatelliteMidlet.cache.discardScreen();
			SatelliteMidlet.cache.returnToScreen(MainController.pendingCount);
			return;
			
		case 1636:
			SatelliteMidlet.cache.sendRequest(1502, 1502);
			return;
			
		case 1637:
			SatelliteMidlet.cache.sendRequest(commandId, 1508);
			return;
			
		case 1638:
			if (-8000 == commandId)
			{
				SatelliteMidlet.cache.sendRequest(1638, 1638);
			}
			return;
			
		case 1640:
			SatelliteMidlet.cache.goHome();
			return;
			
		case 1641:
		case 1642:
			SatelliteMidlet.cache.navigateTo(commandId);
			return;
			
		case 1643:
			if (-8000 == commandId)
			{
				SatelliteMidlet.cache.midlet.notifyDestroyed();
				return;
			}
			
			SatelliteMidlet.cache.goBack();
			return;
			
		case 1645:
			SatelliteMidlet.cache.returnToScreen(commandId);
			return;
			
		case 1647:
			SatelliteMidlet.cache.midlet.notifyDestroyed();
			return;
			
		case 1649:
			try
			{
				SatelliteMidlet.cache.midlet.platformRequest(((String) null).substring(((String) null).lastIndexOf('|') + 1).trim());
				SatelliteMidlet.cache.midlet.notifyDestroyed();
			}
			catch (Exception exception) { ; }
			return;
			
		case 1650:
			SatelliteMidlet.cache.goHome();
			return;
			
		case 1660:
			// -100000 opens MainController2.buyUrl and quits; any other id just quits.
			if (-100000 == commandId)
			{
				try
				{
					SatelliteMidlet.cache.midlet.platformRequest(MainController2.buyUrl);
					SatelliteMidlet.cache.midlet.quit();
				}
				catch (Exception exception) { ; }
				return;
			}
			SatelliteMidlet.cache.midlet.quit();
			return;
			
		case 1671:
			switch (commandId)
			{
			case 1644:
				try
				{
					SatelliteMidlet.midlet.platformRequest(SatelliteMidlet.strings[15]);
					SatelliteMidlet.cache.midlet.quit();
				}
				catch (Exception exception) { ; }
				return;
			default:
				return;
			}
			
		case 1672:
			switch (commandId)
			{
			case 1502:
				SatelliteMidlet.cache.navigateTo(1502);
				return;
			default:
				return;
			}
			
		default:
			return;
		}
	}
}
