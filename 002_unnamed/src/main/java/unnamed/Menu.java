/*
 * Builds and runs one scrollable menu screen. Callers fill an item array through the add methods,
 * then call paint() each frame. paint() draws the image, an optional title and the items in one of
 * three layouts, then paints the soft keys. Every add grows the array by one slot, numbers active
 * items in order into their tick and resets the scrollbar count. Selection moves keep
 * selectedIndex, each item's visible highlight, the scrollbar position and firstVisibleIndex in
 * step. updateInput reads one key per call and routes it to the listener's handleAction,
 * handleCommand or onEvent, and the static soft key frames are shared by every menu.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Menu {
	/**
	 * Shared by all menus: the create methods load them, paint draws them, and getActiveKeyIndex
	 * reads their height to reserve a band at the bottom of the screen.
	 */
	public static Frame leftSoftKey = null;
	public static Frame centerSoftKey = null;
	public static Frame rightSoftKey = null;
	/**
	 * Lower edge that layoutScrollBar cuts the area's height to; set it before calling
	 * setAreaAndLayout with layoutNow true.
	 */
	public int bottomLimit = 0;
	private int menuId = -1;
	public GameScreen2 screen = null;
	public GameScreen itemListener = null;
	public TextLine[] items = null;
	public Scrollbar scrollBar = null;
	public Image image = null;
	public Position callback = null;
	/**
	 * Index of the item drawn at area.y; recomputed by updateFirstVisible after each selection
	 * change.
	 */
	private int firstVisibleIndex = 0;
	public int itemCount = 0;
	public int selectedIndex = 0;
	public int contentTop = 0;
	public int contentBottom = 0;
	public ClipRect area = null;
	public int selectableCount = 0;
	public String title = null;
	public int areaTop = 0;
	public FontMetric textWrapper = null;
	public int titleStyle = 0;
	/**
	 * A textBased menu holds one HudItem that is scrolled as a whole; a paged menu starts with
	 * four navigation items and reacts to left and right keys.
	 */
	public boolean textBased = false;
	public boolean paged = false;
	/**
	 * Pixels placed between consecutive items when measuring and drawing.
	 */
	public int itemSpacing = 2;
	/**
	 * Ids passed to Log.write by logEvent, only while debugEnabled is set.
	 */
	public static int eventNavigate = 0;
	public static int eventSelect = 2;
	public static int eventDelete = 3;
	public static boolean debugEnabled = false;
	public static int savedRow = -1;
	public static int savedColumn = -1;
	public static int savedOffset = -1;

	public static void setDebug(boolean flag) {
		debugEnabled = flag;
	}

	private static void logEvent(int id) {
		if (debugEnabled) {
			Log.write(id);
		}
	}

	public static void createLeftSoftKey(String image, int x, int y) {
		// A null image name leaves any existing frame in place.
		if (image == null) {
			return;
		} else {
			leftSoftKey = new Frame(GameUtil.loadImage(image), x, y);

		}
	}

	public static void createCenterSoftKey(String image, int x, int y) {
		if (image == null) {
			return;
		} else {
			centerSoftKey = new Frame(GameUtil.loadImage(image), x, y);

		}
	}

	public static void createRightSoftKey(String image, int x, int y) {
		if (image == null) {
			return;
		} else {
			rightSoftKey = new Frame(GameUtil.loadImage(image), x, y);

		}
	}

	/**
	 * Selects which frame the left key shows and activates it; the same frame value is what the
	 * listener's handleAction later receives.
	 */
	public static void enableLeftSoftKey(int frameIndex) {
		if (leftSoftKey == null) {
			return;
		} else {
			leftSoftKey.frame = frameIndex;
			leftSoftKey.active = true;

		}
	}

	public static void setCenterSoftKeyEnabled(boolean flag) {
		if (centerSoftKey == null) {
			return;
		} else {
			centerSoftKey.active = flag;

		}
	}

	public static void setSoftKeysEnabled(boolean flag) {
		if (leftSoftKey != null) {
			leftSoftKey.active = flag;
		}
		if (centerSoftKey != null) {
			centerSoftKey.active = flag;
		}
		if (rightSoftKey != null) {
			rightSoftKey.active = flag;
		}
	}

	/**
	 * A null screen leaves every field at its default, and paint and the load methods then return
	 * at once. The clip rect is copied, so later changes to area do not reach the caller's object.
	 * The scrollbar starts 4 pixels wide with a 1 pixel right margin, and the final call resets
	 * items and flags.
	 */
	public Menu(GameScreen2 bscreen, GameScreen listener,
			ClipRect clipRect) {
		if (bscreen == null) {
			return;
		} else {
			screen = bscreen;
			itemListener = listener;
			area = new ClipRect(clipRect.x, clipRect.y,
					clipRect.width, clipRect.height);
			areaTop = area.y;
			scrollBar = new Scrollbar(
					GameCanvas.screenWidth - 4 - 1,
					contentTop, 4,
					GameCanvas.screenHeight - contentTop, 0);
			setMenuAndImage(-1, null, null);

		}
	}

	public final void setText(String input, int flags) {
		textWrapper = FontMetric.load(input, flags);
	}

	public final void setTitleStyle(int index, int style) {
		titleStyle = style;
	}

	public final void setAreaAndLayout(ClipRect clipRect,
			boolean layoutNow) {
		setArea(clipRect);
		if (layoutNow) {
			layoutScrollBar();

		}
	}

	public final void setArea(ClipRect clipRect) {
		area.x = clipRect.x;
		area.y = clipRect.y;
		area.width = clipRect.width;
		area.height = clipRect.height;
		// Trims the height so the area ends 10 pixels above the screen bottom: with screenHeight
		// 320, y 200 and height 150 the bottom 350 exceeds 310, so the height drops by 40 to 110.
		if (area.y + area.height > GameCanvas.screenHeight - 10) {
			area.height -= area.y + area.height
					- (GameCanvas.screenHeight - 10);

		}
		// Keeps a left margin of at least TextLine.instanceCount + 4 pixels.
		if (area.x < TextLine.instanceCount + 4) {
			area.x = TextLine.instanceCount + 4;

		}
		// When the area reaches into the band of getActiveKeyIndex() pixels at the bottom, the
		// scrollbar is shortened by that band so it does not run under the soft keys.
		if (area.y + area.height >= GameCanvas.screenHeight
				- getActiveKeyIndex()) {
			scrollBar.setBounds(GameCanvas.screenWidth - 4 - 1,
					area.y, 4, area.height - getActiveKeyIndex(), 0);
		} else {
			scrollBar.setBounds(GameCanvas.screenWidth - 4 - 1,
					area.y, 4, area.height, 0);

		}
	}

	private void layoutScrollBar() {
		if (area == null) {
			return;
		} else if (scrollBar == null) {
			return;
		} else {
			// Same placement as setArea, except the height is first cut so the area ends at
			// bottomLimit instead of at a fixed 10-pixel margin.
			if (area.y + area.height > bottomLimit) {
				area.height = bottomLimit - area.y;

			}
			if (area.y + area.height >= GameCanvas.screenHeight
					- getActiveKeyIndex()) {
				scrollBar.setBounds(GameCanvas.screenWidth
						- 4 - 1, area.y, 4, area.height
						- getActiveKeyIndex(), 0);
			} else {
				scrollBar.setBounds(GameCanvas.screenWidth
						- 4 - 1, area.y, 4, area.height, 0);

			}

			return;
		}
	}

	/**
	 * initMenu clears image, so the new image has to be loaded after it.
	 */
	public final void setMenuAndImage(int menuId,
			String title, String image) {
		initMenu(menuId, title);
		this.image = GameUtil.loadImage(image);
	}

	/**
	 * Resets the menu for new content by dropping all items, scroll state and the selectable
	 * counter, so ticks restart at 0. The title is wrapped to screen width only when a font was
	 * set with setText, and contentBottom lies one font line below areaTop.
	 */
	private void initMenu(int menuId, String title) {
		this.menuId = menuId;
		this.title = title;
		if (textWrapper != null) {
			this.title = textWrapper.wrap(this.title,
					GameCanvas.screenWidth, null);

		}
		clear();
		paged = false;
		textBased = false;
		contentTop = areaTop;
		contentBottom = contentTop + screen.getFontHeight();
		firstVisibleIndex = 0;
		selectableCount = 0;
	}

	public final void setPagedMenuWithImage(int menuId,
			Image image, Position callback, int lastLabel,
			int nextLabel, int backLabel, int okLabel) {
		setPagedMenu(menuId, null, image, callback, lastLabel,
				nextLabel, backLabel, okLabel);
	}

	public final void setPagedMenu(int menuId, String title,
			Image image, Position callback, int lastLabel,
			int nextLabel, int backLabel, int okLabel) {
		initMenu(menuId, title);
		this.image = image;
		this.callback = callback;
		// These four items always take indices 0 to 3. drawPaged skips them when drawing,
		// handleKeyAction finds them by their text, and content added afterwards starts at index
		// 4.
		addSelectableItem("Last", lastLabel);
		addSelectableItem("Next", nextLabel);
		addSelectableItem("Back", backLabel);
		addSelectableItem("OK", okLabel);
		paged = true;
	}

	public final void loadMenuFromResource(int menuId,
			String title, String resourcePath, String image,
			int align) {
		loadMenuFromResourceWithPrefix(menuId, title,
				resourcePath, image, align, null);
	}

	/**
	 * The whole resource becomes one HudItem laid out to the area, which handleScroll then scrolls
	 * as a block.
	 */
	public final void loadMenuFromResourceWithPrefix(
			int menuId, String title, String resourcePath,
			String image, int align, String prefix) {
		if (screen == null) {
			return;
		} else {
			int itemIndex = -1;
			setMenuAndImage(menuId, title, image);
			textBased = true;
			byte[] buffer = new byte[1];
			String text = "";
			InputStream is = null;

			try {
				is = this.getClass().getResourceAsStream(
						resourcePath);

				// read byte by byte up to a NUL terminator, dropping carriage returns
				char c = 0;
				// Each byte becomes one char in the 0 to 255 range, so multi-byte encodings are
				// not decoded; reading stops at end of stream or at a zero byte.
				while (is.read(buffer) != -1
						&& (c = (char) (buffer[0] & 0xFF)) != 0) {
					if (c != 13) {
						text = new StringBuffer()
								.append(text).append(c)
								.toString();

					}
				}
				if (prefix != null) {
					text = new StringBuffer().append(prefix)
							.append(text).toString();

				}
				if ((itemIndex = addKeyItem(text, align)) != -1) {
					((HudItem) items[itemIndex]).layout(
							screen, area);

				}
			} catch (Exception ex) {
				// A missing resource makes getResourceAsStream return null and the read throw,
				// which leaves the menu with no items.
				ex.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException ignored) {
				}

			}
			System.gc();
			return;

		}
	}

	/**
	 * Same as the resource loader, but it takes the text directly, with no prefix and no
	 * carriage-return removal.
	 */
	public final void loadMenuFromString(int menuId,
			String title, String text, String image, int align) {
		if (screen == null) {
			return;
		} else {
			int itemIndex = -1;
			setMenuAndImage(menuId, title, image);
			textBased = true;
			if ((itemIndex = addKeyItem(text, align)) != -1) {
				((HudItem) items[itemIndex]).layout(
						screen, area);

			}
			return;

		}
	}

	public final int getMenuId() {
		return menuId;
	}

	/**
	 * getWidth() serves as an item's height here and throughout the layout. Spacing goes only
	 * between items: three items of height 10 with spacing 2 give 10+2+10+2+10 = 34.
	 */
	private int totalItemsHeight() {
		int h = 0;
		for (int i = 0; i < itemCount; i++) {
			if (items[i] != null) {
				h += items[i].getWidth();
				if (i < itemCount - 1) {
					h += itemSpacing;

				}
			}
		}
		return h;
	}

	/**
	 * The array is released by setting items to null. image is dropped as well, which is why
	 * callers assign a new image after initMenu.
	 */
	public final void clear() {
		itemCount = 0;
		selectedIndex = 0;
		if (items != null) {
			for (int i = 0; i < itemCount; i++) {
				items[i] = null;

			}
			items = null;

		}
		image = null;
		System.gc();
	}

	/**
	 * The convenience adders all end in addItemDetailed; this one creates an empty TextLine with
	 * tick -1, value 1 and enabled false.
	 */
	public final int addBlankItem() {
		return addSimpleItem("");
	}

	public final int addItem(String text, int tick) {
		return addItemWithFlag(text, tick, false);
	}

	public final int addItemWithFlag(String text, int tick,
			boolean visible) {
		return addItemWithRange(text, 0, tick, visible);
	}

	public final int addSimpleItem(String text) {
		return addItemWithValue(text, 1);
	}

	public final int addItemWithValue(String text, int value) {
		return addNumberedItem(text, value, -1);
	}

	public final int addNumberedItem(String text, int num,
			int offset) {
		return addItemWithRange(text, num, offset, false);
	}

	private int addItemWithRange(String text, int value,
			int tick, boolean visible) {
		return addItemDetailed(text, tick, 0, value, visible,
				false);
	}

	public final void addBlankItems(int count) {
		for (int i = 0; i < count; i++) {
			addBlankItem();

		}
	}

	/**
	 * Created with enabled true and value 1, then its toggled flag is set from the last argument.
	 */
	public final int addCheckItem(String text,
			int tick, boolean visible) {
		int index = addItemDetailed(text, tick, 1, 1,
				true, true);
		if (index != -1) {
			items[index].toggled = visible;

		}
		return index;
	}

	public final int addSelectableItem(String text,
			int tick) {
		return addItemDetailed(text, tick, 0, 1, true, true);
	}

	/**
	 * Returns the new item's index. The slot is filled before onItemAdded because that method and
	 * countSelectableItems read every item up to itemCount.
	 */
	public final int addItemDetailed(String text,
			int tick, int con, int value, boolean visible,
			boolean index) {
		int ref = -1;
		if ((ref = growItems()) == -1) {
			return ref;
		} else {
			items[ref] = new TextLine(this, text, ref, tick, con,
					value, visible);
			items[ref].enabled = index;
			onItemAdded(ref);
			return ref;

		}
	}

	/**
	 * HudItem with value 0, used by both text loaders for their single item.
	 */
	public final int addKeyItem(String text, int con) {
		int ref = -1;
		if ((ref = growItems()) == -1) {
			return ref;
		} else {
			items[ref] = new HudItem(this, text, ref, con, 0,
					true);
			onItemAdded(ref);
			return ref;

		}
	}

	public final int addKeyItemWithValue(String text,
			int con, int value) {
		int ref = -1;
		if ((ref = growItems()) == -1) {
			return ref;
		} else {
			items[ref] = new HudItem(this, text, ref, con, value,
					true);
			onItemAdded(ref);
			return ref;

		}
	}

	/**
	 * Lays the image item across the width from area.x to the screen's right edge with align 2;
	 * value goes to layout and con goes to the AnimatedLabel constructor.
	 */
	public final int addImageItem(String text, Image image,
			int value, int con, boolean tick, boolean index,
			String text2) {
		return addImageItemDetailed(text, image, value, con,
				tick, index, text2, GameCanvas.screenWidth
						- area.x, 2);
	}

	public final int addImageItemDetailed(String text,
			Image image, int x, int y, boolean flag, boolean flip,
			String label, int glue, int align) {
		int ref = -1;
		if ((ref = growItems()) == -1) {
			return ref;
		} else {
			items[ref] = new AnimatedLabel(this, text, image,
					ref, y, 0, flag);
			((AnimatedLabel) items[ref]).layout(screen,
					x, glue, align, label);
			items[ref].enabled = flip;
			onItemAdded(ref);
			return ref;

		}
	}

	/**
	 * Reallocates the array one slot larger on every add and copies the old entries, so building n
	 * items copies about n*n/2 references. The returned index is the old itemCount, and its slot
	 * stays null until the caller fills it.
	 */
	private int growItems() {
		int ref = itemCount;
		itemCount++;
		TextLine[] tmp = null;
		if (items != null) {
			tmp = new TextLine[items.length];
			System.arraycopy(items, 0, tmp, 0, items.length);

		}
		items = new TextLine[itemCount];
		if (tmp != null) {
			System.arraycopy(tmp, 0, items, 0, tmp.length);
			System.gc();

		}
		return ref;
	}

	/**
	 * Gives the scrollbar count: the number of active items or, when none is active, the number of
	 * first-visible positions needed to scroll through plain content. For example, 10 items 20
	 * high with spacing 2 in a 100-pixel area fit 4, leave 6 hidden and give 7 positions.
	 */
	private int countSelectableItems() {
		if (itemCount <= 0) {
			return 0;
		} else {
			int total = 0;
			for (int i = 0; i < itemCount; i++) {
				if (items[i].active) {
					total++;

				}
			}
			if (total == 0) {
				total = countFittingItems() + 1;

			}

			return total;
		}
	}

	/**
	 * Returns how many items lie below the area's bottom, counted from the first one that no
	 * longer fits when drawn from area.y, or 0 when all fit. With the numbers above, index 4
	 * starts at 88, which is beyond 100 - 20, so 10 - 4 = 6.
	 */
	private int countFittingItems() {
		int k = 0;
		int curY = area.y;
		int y2 = area.y + area.height;
		for (int i = 0; i < itemCount; i++) {
			int curHeight = items[i].getWidth();
			if (curY > y2 - curHeight) {
				return itemCount - i;

			}

			curY += curHeight + itemSpacing;
		}

		return 0;
	}

	/**
	 * Active items get consecutive ticks 0, 1, 2 in add order, and selection code uses tick as the
	 * scrollbar position, so the scrollbar tracks an item's rank among active items.
	 */
	private void onItemAdded(int index) {
		if (items[index].active) {
			items[index].tick = selectableCount;
			selectableCount++;

		}
		scrollBar.setCount(countSelectableItems());
	}

	/**
	 * Picks the last item even when it is not active, in which case its tick is not a rank
	 * assigned by onItemAdded.
	 */
	public final void selectLast() {
		if (itemCount <= 0) {
			return;
		} else {
			clearHighlights();
			selectedIndex = itemCount - 1;
			items[selectedIndex].visible = true;
			scrollBar.setPosition(items[selectedIndex].tick);
			updateFirstVisible();
			return;

		}
	}

	/**
	 * Leaves other highlights untouched and changes nothing when no item is active.
	 */
	public final void selectFirst() {
		for (int i = 0; i < itemCount; i++) {
			if (items[i].active) {
				selectedIndex = i;
				items[selectedIndex].visible = true;
				scrollBar.setPosition(items[selectedIndex].tick);
				updateFirstVisible();
				return;

			}
		}
	}

	public final void selectItem(int index) {
		selectItemNear(index, 1);
	}

	/**
	 * Scans from index in steps of offset until it finds an active item, stopping at either end
	 * without wrapping. With 5 items where only index 1 is active, selectItem(0) selects 1, while
	 * selectItem(3) checks 3 and 4 and selects nothing, though the highlights are still cleared.
	 */
	private void selectItemNear(int index, int offset) {
		if (index < 0 || index > itemCount - 1) {
			selectFirst();
		} else {
			clearHighlights();
			int item = index;
			int k = 0;
			int ref = -1;
			while (k < itemCount) {
				if (items[item].active) {
					ref = item;
					break;
				}
				k++;
				if (item + offset < 0) {
					break;
				} else if (item + offset > itemCount - 1) {
					break;

				}
				item = GameUtil.clamp(item + offset, 0,
						itemCount - 1);
			}
			if (ref != -1) {
				selectedIndex = ref;
				if (selectedIndex >= 0
						&& selectedIndex < itemCount) {
					items[selectedIndex].visible = true;
					scrollBar.setPosition(items[selectedIndex].tick);
				}
				updateFirstVisible();

			}

		}
	}

	/**
	 * Wraps from the first item to the last and tries each item once. If no item is active, only
	 * the scrollbar moves, and selectedIndex becomes the scrollbar position plus itemCount - count,
	 * the bottom line of the window at that position. For example, 10 items with count 5 at
	 * position 1 give 6. At the last scrollbar position it becomes the last item.
	 */
	private void moveUp() {
		int previous = selectedIndex;
		int el = GameUtil.wrap(selectedIndex - 1, 0,
				itemCount - 1);
		for (int i = 0; i < itemCount; i++) {
			if (items[el].active) {
				selectedIndex = el;
				items[previous].visible = false;
				items[selectedIndex].visible = true;
				scrollBar.setPosition(items[selectedIndex].tick);
				updateFirstVisible();
				return;

			}
			el = GameUtil.wrap(el - 1, 0,
					itemCount - 1);
		}
		int count = scrollBar.getCount();
		if (count > 0) {
			scrollBar.stepBack();
			selectedIndex = scrollBar.getPosition() + itemCount - count;
			if (scrollBar.getPosition() == count - 1) {
				selectedIndex = itemCount - 1;

			}
			updateFirstVisible();

		}
	}

	/**
	 * Mirror of moveUp: it wraps from the last item to the first and, when no item is active,
	 * steps the scrollbar forward and sets selectedIndex by the same formula.
	 */
	private void moveDown() {
		int previous = selectedIndex;
		int ns = GameUtil.wrap(selectedIndex + 1, 0,
				itemCount - 1);
		for (int i = 0; i < itemCount; i++) {
			if (items[ns].active) {
				selectedIndex = ns;
				items[previous].visible = false;
				items[selectedIndex].visible = true;
				scrollBar.setPosition(items[selectedIndex].tick);
				updateFirstVisible();
				return;

			}
			ns = GameUtil.wrap(ns + 1, 0,
					itemCount - 1);
		}
		int count = scrollBar.getCount();
		if (count > 0) {
			scrollBar.stepForward();
			selectedIndex = scrollBar.getPosition() + itemCount - count;
			if (scrollBar.getPosition() == count - 1) {
				selectedIndex = itemCount - 1;

			}
			updateFirstVisible();

		}
	}

	/**
	 * Returns the selected item's text passed through FontMetric.plainText, or null when
	 * selectedIndex is out of range, as on an empty menu.
	 */
	public final String getSelectedText() {
		if (selectedIndex >= 0 && selectedIndex < itemCount) {
			return FontMetric.plainText(items[selectedIndex].text);
		} else {
			return null;

		}
	}

	public final TextLine getItem(int index) {
		if (index < 0 || index >= itemCount) {
			return null;
		} else {
			return items[index];

		}
	}

	/**
	 * Scrolls so the selected item is the lowest one in the area. Walking back from the selection,
	 * firstVisibleIndex becomes the smallest index whose items, each with spacing, still fit. With
	 * height 20, spacing 2, area 100 and selection 7, the sums are 22, 44, 66, 88 and then 110 at
	 * index 3, so 4 is chosen; if the selected item alone is taller than the area, the old value
	 * stays.
	 */
	private void updateFirstVisible() {
		if (totalItemsHeight() <= area.height) {
			firstVisibleIndex = 0;
		} else if (selectedIndex == 0) {
			firstVisibleIndex = 0;
		} else {
			int height = 0;
			int start = selectedIndex;
			start = GameUtil.clamp(start, 0,
					itemCount - 1);
			for (int i = start; i >= 0; i--) {
				height += items[i].getWidth();
				height += itemSpacing;
				if (height > area.height) {
					break;
				}
				firstVisibleIndex = i;
			}
		}
	}

	private void drawPaged() {
		int y = 0;
		int y2 = 0;
		int curY = area.y;
		int y2Limit = area.y + area.height;
		// Input is processed here before drawing, so a paged menu only needs paint() to be called
		// each frame.
		updateInput();
		for (int i = firstVisibleIndex; i < itemCount; i++) {
			// the first four items are the Last/Next/Back/OK entries
			if (i > 3) {
				int curHeight = items[i].getWidth();
				if (curY > y2Limit - curHeight) {
					break;
				} else {
					items[i].draw(screen, curY);
					curY += curHeight + itemSpacing;

				}
			}
		}
		if (callback != null) {
			if (screen.isLeft()) {
				callback.frameIndex = 0;
				callback.drawFrame(screen);
			} else if (screen.isRight()) {
				callback.frameIndex = 1;
				callback.drawFrame(screen);

			}
		}
		// Menus 26 to 31 skip this soft key pass; paint() draws the soft keys again afterwards for
		// every menu.
		if (menuId != 26 && menuId != 27 && menuId != 28
				&& menuId != 29 && menuId != 30
				&& menuId != 31) {
			paintSoftKeys();

		}
	}

	/**
	 * Unlike drawItems, an item is drawn as long as its top is inside the area, so the last one
	 * may extend past the bottom. No scrollbar is painted, because text menus scroll inside their
	 * HudItem.
	 */
	private void drawText() {
		int y = 0;
		int y2 = 0;
		int curY = area.y;
		int y2Limit = area.y + area.height;
		for (int i = firstVisibleIndex; i < itemCount; i++) {
			if (items[i] != null) {
				int curHeight = items[i].getWidth();
				if (curY > y2Limit) {
					break;
				} else {
					items[i].draw(screen, curY);
					curY += curHeight + itemSpacing;

				}
			}
		}
	}

	private void drawItems() {
		int y = 0;
		int y2 = 0;
		int curY = area.y;
		int y2Limit = area.y + area.height;
		for (int i = firstVisibleIndex; i < itemCount; i++) {
			if (items[i] != null) {
				int curHeight = items[i].getWidth();
				if (curY > y2Limit - curHeight) {
					break;
				} else {
					items[i].draw(screen, curY);
					curY += curHeight + itemSpacing;

				}
			}
		}
		// The scrollbar appears only when the items do not all fit.
		if (totalItemsHeight() > area.height) {
			scrollBar.paint(screen);

		}
	}

	public final void paint() {
		if (screen == null) {
			return;
		} else {
			// The image is drawn first so the title and items appear on top of it; the second
			// argument is false only for paged menus.
			screen.drawImageCentered(image, !paged);

			if (textWrapper != null) {
				screen.drawTextWithFont(textWrapper, title,
						titleStyle);

			}
			if (paged) {
				drawPaged();
			} else if (textBased) {
				drawText();
			} else {
				drawItems();

			}

			paintSoftKeys();

			return;
		}
	}

	/**
	 * Height of the bottom soft key band, taken from the center key if it exists, else the left,
	 * else the right, and 0 when none exists.
	 */
	public static int getActiveKeyIndex() {
		if (centerSoftKey != null) {
			return centerSoftKey.getHeight();
		} else if (leftSoftKey != null) {
			return leftSoftKey.getHeight();
		} else if (rightSoftKey != null) {
			return rightSoftKey.getHeight();
		} else {
			return 0;

		}
	}

	private void paintSoftKeys() {
		if (leftSoftKey != null) {
			leftSoftKey.draw(screen);

		}
		if (centerSoftKey != null) {
			centerSoftKey.draw(screen);

		}
		if (rightSoftKey != null) {
			rightSoftKey.draw(screen);

		}
	}

	/**
	 * Returns the first item whose highlight flag is set, or -1; after a scrollbar-only move this
	 * can differ from selectedIndex, since those moves leave highlights as they were.
	 */
	public final int getHighlightedIndex() {
		for (int i = 0; i < itemCount; i++) {
			if (items[i].visible) {
				return i;

			}
		}

		return -1;
	}

	/**
	 * Exact text match, with the first index winning; paged navigation relies on the labels Last,
	 * Next, Back and OK.
	 */
	private int findItemIndex(String text) {
		for (int i = 0; i < itemCount; i++) {
			if (items[i].text.equals(text)) {
				return i;

			}
		}

		return -1;
	}

	/**
	 * The listener's handleAction receives the soft key frame index. The select event is logged
	 * only when it returns something other than -1.
	 */
	private void handleLeftKey() {
		if (itemListener
				.handleAction(leftSoftKey.frame) != -1) {
			logEvent(eventSelect);

		}
	}

	private void handleCenterKey() {
		// Items whose align is 1 are toggled and reported through onEvent. All other items
		// go to handleCommand.
		if (items[selectedIndex].align == 1) {
			items[selectedIndex].toggle();
			itemListener.onEvent(items[selectedIndex]);
			logEvent(eventDelete);
			return;
		} else {
			itemListener.handleCommand(items[selectedIndex]);
			// Menu 1 is the only menu where commands are not logged.
			if (getMenuId() != 1) {
				logEvent(eventNavigate);

			}
			return;

		}
	}

	/**
	 * Unlike handleLeftKey, this logs the navigate event whatever handleAction returns.
	 */
	private void handleRightKey() {
		itemListener.handleAction(rightSoftKey.frame);
		logEvent(eventNavigate);
	}

	/**
	 * Runs a paged navigation action by handing the item labelled with action to handleCommand,
	 * and does nothing when no item has that text. In menus 26 to 31, Last and Back log select and
	 * every other action logs navigate. Elsewhere Last and Back log nothing, and other actions log
	 * navigate only while the center or right soft key is active.
	 */
	private void handleKeyAction(String action) {
		if (action == null) {
			return;
		} else {
			int index = -1;
			if ((index = findItemIndex(action)) == -1) {
				return;
			} else {
				if (!action.equals("Last")
						&& !action.equals("Back")) {
					if (menuId != 26 && menuId != 27
							&& menuId != 28 && menuId != 29
							&& menuId != 30
							&& menuId != 31) {
						if ((centerSoftKey != null && centerSoftKey.active)
								|| (rightSoftKey != null && rightSoftKey.active)) {
							logEvent(eventNavigate);

						}
					} else {
						logEvent(eventNavigate);

					}
				} else if (menuId == 26 || menuId == 27
						|| menuId == 28 || menuId == 29
						|| menuId == 30 || menuId == 31) {
					logEvent(eventSelect);

				}
				itemListener.handleCommand(items[index]);

				return;

			}
		}
	}

	/**
	 * In a paged menu an active left key goes to handleAction, and select is logged before that
	 * call rather than after it as in handleLeftKey; otherwise the key acts as Back. Outside paged
	 * menus an inactive left key does nothing.
	 */
	private void handleLeftKeyPress() {
		if (paged) {
			if (leftSoftKey != null && leftSoftKey.active) {
				logEvent(eventSelect);
				itemListener
						.handleAction(leftSoftKey.frame);

			} else {
				handleKeyAction("Back");

			}
			return;
		} else {
			if (leftSoftKey != null && leftSoftKey.active) {
				handleLeftKey();

			}
			return;
		}
	}

	/**
	 * Paged menus treat this as OK. Otherwise the center key takes precedence over the right key,
	 * and nothing happens when neither is active.
	 */
	private void handleActionKey() {
		if (paged) {
			handleKeyAction("OK");
		} else if (centerSoftKey != null
				&& centerSoftKey.active) {
			handleCenterKey();
		} else if (rightSoftKey != null
				&& rightSoftKey.active) {
			handleRightKey();

		}
	}

	private void handleSelect() {
		handleActionKey();
	}

	/**
	 * Text menus scroll their single HudItem at index 0 by one step; other menus move the
	 * selection.
	 */
	private void handleScroll(boolean up) {
		if (up) {
			if (!textBased) {
				moveUp();
			} else {
				((HudItem) items[0]).scroll(-1);

			}
		} else {
			if (!textBased) {
				moveDown();
			} else {
				((HudItem) items[0]).scroll(1);

			}
		}
	}

	/**
	 * Handles at most one key per call, in this priority order. Left soft and back share one path,
	 * right soft and fire share another, left and right act only in paged menus, and up and down
	 * act only outside them. clearKeys runs on every pass, even when no key matched.
	 */
	public final void updateInput() {
		if (itemListener == null) {
			return;
		} else if (items == null) {
			return;
		} else if (screen == null) {
			return;
		} else {
			if (screen.isLeftSoft()) {
				handleLeftKeyPress();
			} else if (screen.isRightSoft()) {
				handleActionKey();
			} else if (screen.isFire()) {
				handleSelect();
			} else if (screen.isBack()) {
				handleLeftKeyPress();
			} else if (screen.isLeft() && paged) {
				handleKeyAction("Last");
			} else if (screen.isRight() && paged) {
				handleKeyAction("Next");
			} else if (screen.isUp() && !paged) {
				handleScroll(true);
			} else if (screen.isDown() && !paged) {
				handleScroll(false);

			}

			screen.clearKeys();

			return;
		}
	}

	/**
	 * Called before a new selection so that only one item keeps its highlight.
	 */
	private void clearHighlights() {
		for (int i = 0; i < itemCount; i++) {
			items[i].visible = false;

		}
	}
}
