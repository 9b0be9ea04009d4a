/*
 * A page of items loaded from a stream, holding a scrollable viewport, a focusable subset and an
 * optional option menu. The constructor reads the page header; the static read then loads the
 * menu, an optional viewport range, and each child through Item.readFrom and addItem. Children
 * whose indexes fall in [clipStart, clipEnd] are painted clipped and shifted by scrollOffset.
 * Container children are also kept in items, the focus list walked by handleKey and
 * pointerPressed. Those methods move selectedIndex, scroll so the selection stays visible, and
 * leave any resulting Page in hitItem for getActive. select must run after every addItem, because
 * until then selectedIndex counts the containers added so far.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollableList {

	/**
	 * scrollStep is the distance one key press scrolls: viewHeight by default, then a quarter of
	 * the clip height (at least 20) once setViewport runs. clipTop is the viewport's top edge,
	 * taken from its first child in select.
	 */
	private int scrollStep, clipTop;
	public final Page background;
	/**
	 * A value of -1 on the stream means no background Page follows. A positive value makes isTimed
	 * true.
	 */
	public int weight;
	public boolean dirty;
	/**
	 * While items are being added, this records whether any container has an overlay. select then
	 * reuses it to mean that the focus list is non-empty.
	 */
	private boolean hasOverlay = false;
	private final int viewWidth;
	private final int viewHeight;
	public final int tagId;
	public boolean started;
	/**
	 * Height of the viewport's content. It limits scrollDown and scrollTo clamping, and paint
	 * rewrites it.
	 */
	private int contentHeight;
	private int scrollOffset;
	/**
	 * children holds every item by stream index. items holds only the containers, in the order
	 * they were added.
	 */
	private Item[] children;
	private Item[] items;
	private final ScrollMenu optionGroup;
	public boolean hasFocus;
	private Page hitItem;
	public final int kindId;
	/**
	 * During addItem this counts the containers stored so far. After select it is the focused
	 * index into items.
	 */
	private byte selectedIndex;
	private boolean hasInteractive;
	private boolean hasSelectable;
	private final byte optionFlags;
	private int clipHeight, clipWidth;
	/**
	 * Inclusive range of viewport child indexes. -1 on both ends matches no index.
	 */
	private int clipStart, clipEnd;
	private boolean hasViewport;
	private final boolean wrapping;
	private final byte typeCode;
	private long startTime;
	private byte mode;

	/**
	 * Stream layout: tagId, typeCode, kindId, child count, weight, an optional background Page,
	 * optionFlags, the initial scroll offset, and then a menu item count that is followed by the
	 * menu when it is positive.
	 */
	public ScrollableList( final DataInputStream s, final int w, final int h, final boolean t ) throws IOException {
		this.viewHeight = h;
		this.viewWidth = w;
		hasFocus = false;
		started = false;
		tagId = s.readInt();
		typeCode = s.readByte();
		kindId = s.readInt();
		children = new Item[ s.readShort() ];
		weight = s.readShort();
		if ( weight != -1 ) {
			background = new Page( s );
		}
		else {
			background = null;
		}
		optionFlags = s.readByte();
		final short size = s.readShort();
		final byte optionCount;
		if ( ( optionCount = s.readByte() ) > 0 ) {
			optionGroup = new ScrollMenu( s, optionCount, t );
		}
		else {
			optionGroup = null;
		}
		// Bit 0 of optionFlags turns on grid navigation: nearest item on another row for up and
		// down, and same-row moves for left and right.
		this.wrapping = ( this.optionFlags & 0x1 ) != 0x0;
		clipEnd = ( clipStart = -1 );
		scrollStep = viewHeight;
		clipWidth = viewWidth;
		hasViewport = ( hasSelectable = false );
		clipHeight = viewHeight;
		scrollOffset = size;
		dirty = false;
	}

	/**
	 * Stores the child at its index and registers it in the focus list if it is a container. The
	 * focus list starts with 10 slots and grows by 5; for example, the 11th container finds
	 * selectedIndex 10 >= 10 and grows the array to 15 slots.
	 */
	public final void addItem( final Item li, final int index ) {
		if ( li.isDragging() ) {
			hasSelectable = true;
		}
		if ( li.isContainer() ) {
			if ( items == null ) {
				items = new Item[ 10 ];
			}
			else if ( selectedIndex >= items.length ) {
				final Item[] temp = new Item[ items.length + 5 ];
				System.arraycopy( items, 0, temp, 0, items.length );
				items = temp;
			}
			items[ selectedIndex ] = li;
			hasOverlay |= ( li.getOverlay() != null );
			++selectedIndex;
		}
		else if ( li instanceof SelectorItem || li instanceof GridCanvas ) {
			hasInteractive = true;
		}
		// Only viewport children are marked positioned. contentHeight is overwritten each time, so
		// the last viewport child added sets it until the next paint.
		if ( index >= clipStart && index <= clipEnd ) {
			li.markPositioned();
			contentHeight = li.getY() + li.getWidth();
		}
		children[ index ] = li;
	}

	/**
	 * Trims items to the number actually added and clamps the requested index. For example, with 4
	 * containers an index of 7 becomes 3. A pos of -1 keeps the scroll offset read from the
	 * stream.
	 */
	public final void select( final byte index, final int pos ) {
		// This check uses the overlay flag from addItem, before the flag is repurposed on the next
		// line.
		if ( hasOverlay && optionGroup != null ) {
			optionGroup.setSelectLabel();
		}
		final boolean b = items != null;
		hasOverlay = b;
		if ( hasViewport ) {
			clipTop = children[ clipStart ].getY();
		}
		if ( pos != -1 ) {
			scrollOffset = pos;
		}
		if ( hasOverlay ) {
			final Item[] temp = new Item[ selectedIndex ];
			System.arraycopy( items, 0, temp, 0, selectedIndex );
			items = temp;
			selectedIndex = ( ( index < items.length ) ? index : ( ( byte )( items.length - 1 ) ) );
			// At offset 0 with a non-zero index, the view jumps straight to the chosen item.
			// Otherwise the item is selected only if it is already visible.
			if ( scrollOffset == 0 && index != 0 ) {
				scrollTo( items[ selectedIndex ].getBounds(), true );
				items[ selectedIndex ].setArea( null );
			}
			else if ( isVisibleItem( items[ selectedIndex ] ) ) {
				items[ selectedIndex ].setArea( null );
			}
		}
	}

	public final Item[] getItems() {
		return items;
	}

	/**
	 * Viewport children are painted with scrollOffset inside the clip, and all others with offset
	 * 0 and the full view clip. maxY restarts at clipStart. For example, a largest viewport return
	 * of 300 with clipTop 40 gives a contentHeight of 260.
	 */
	public final void paint( final Graphics g ) {
		int offset = 0;
		int maxY = 0;
		for ( int i = 0; i < children.length; ++i ) {
			if ( i == clipStart ) {
				maxY = 0;
				offset = scrollOffset;
				g.setClip( children[ i ].getX(), clipTop, clipWidth, clipHeight );
			}
			if ( children[ i ] != null ) {
				maxY = Math.max( maxY, children[ i ].paint( g, offset ) );
			}
			if ( i == clipEnd ) {
				contentHeight = maxY - clipTop;
				offset = 0;
				g.setClip( 0, 0, viewWidth, viewHeight );
			}
		}
	}

	/**
	 * Moves every child by the same delta. scrollOffset and clipTop are not changed.
	 */
	public final void shiftAll( final int dx, final int ay ) {
		for ( int i = 0; i < children.length; ++i ) {
			children[ i ].translate( dx, ay );
		}
	}

	/**
	 * Reads a target id and hands the rest of the stream to the first child whose getFrameWidth
	 * equals it. If no child matches, nothing more is read.
	 */
	public final void readState( final DataInputStream s ) throws IOException {
		final int id = s.readInt();
		for ( int i = 0; i < children.length; ++i ) {
			if ( children[ i ] != null ) {
				if ( children[ i ].getFrameWidth() == id ) {
					children[ i ].readState( s );
					return;
				}
			}
		}
	}

	public final boolean hasOptions() {
		if ( optionGroup != null ) {
			return true;
		}
		return false;
	}

	/**
	 * Assumes a menu exists; callers check hasOptions first.
	 */
	public final String getText( final int i ) {
		return optionGroup.getLabel( i );
	}

	public final ScrollMenu getOptionGroup() {
		return optionGroup;
	}

	public final int getOptionCount() {
		if ( optionGroup == null ) {
			return 0;
		}
		return optionGroup.getItemCount();
	}

	public final int getSize() {
		return children.length;
	}

	public final boolean isTimed() {
		if ( weight > 0 ) {
			return true;
		}
		return false;
	}

	public final boolean isModified() {
		return hasSelectable;
	}

	public final void setMode( final byte mode ) {
		this.mode = mode;
	}

	public final byte getMode() {
		return mode;
	}

	/**
	 * Records the time used by getElapsed, publishes tagId to Theme.keyPrefix, and calls onStart
	 * on every child.
	 */
	public final void start() {
		started = true;
		startTime = System.currentTimeMillis();
		Theme.keyPrefix = tagId;
		for ( int i = 0; i < children.length; ++i ) {
			children[ i ].onStart();
		}
	}

	public final int getElapsed() {
		return ( int )( System.currentTimeMillis() - startTime );
	}

	/**
	 * Bit 1 of optionFlags.
	 */
	public final boolean isScrollable() {
		if ( ( optionFlags & 0x2 ) != 0x0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Interactive children (SelectorItem or GridCanvas) get the first chance, with y shifted by
	 * scrollOffset for viewport children. After that, a binary search over items finds the touched
	 * container. The search relies on items being ordered by y and then by x.
	 */
	public final boolean pointerPressed( final int x, final int y ) {
		if ( hasInteractive ) {
			for ( int i = 0; i < children.length; ++i ) {
				final int yOffset = ( children[ i ].isPositioned() ? scrollOffset : 0 );
				if ( ( hitItem = children[ i ].pointerEvent( x, y + yOffset ) ) != null ) {
					return true;
				}
			}
		}
		if ( items == null ) {
			return false;
		}
		// binary search over the selectable items, ordered by position
		int j = 0;
		int l = items.length - 1;
		int k = 0;
		Rect r = null;
		boolean found = false;
		while ( j <= l ) {
			// Midpoint of the current range, since + binds tighter than >>.
			k = j + l >> 1;
			r = items[ k ].getBounds();
			final int yOffset2 = y + ( items[ k ].isPositioned() ? scrollOffset : 0 );
			if ( yOffset2 < r.y ) {
				l = k - 1;
			}
			else if ( yOffset2 > r.y + r.height ) {
				j = k + 1;
			}
			else if ( x < r.x ) {
				l = k - 1;
			}
			else {
				if ( x <= r.x + r.width ) {
					found = true;
					break;
				}
				j = k + 1;
			}
		}
		if ( found ) {
			// Focus moves only when a different item is hit or the same item had lost selection. A
			// successful hit always fires the item through createPointer with KEY_FIRE.
			if ( selectedIndex != k || !items[ selectedIndex ].isSelected() ) {
				items[ selectedIndex ].deselect();
				selectedIndex = ( byte )k;
				items[ selectedIndex ].setArea( new Rect( x, y, 1, 1 ) );
				scrollTo( r, true );
			}
			hitItem = items[ selectedIndex ].createPointer( Item.KEY_FIRE, 0 );
		}
		return found;
	}

	/**
	 * Up and down with an empty focus list scroll the page and offer the key to the children. With
	 * focused items, they move to the previous or next item, scrolling first if the current one is
	 * partly outside the viewport. Left and right in grid mode move within a row. Every other key
	 * is offered to the children, and the first Page returned is kept in hitItem.
	 */
	public final void handleKey( final int keyCode, final int arg ) {
		hitItem = null;
		if ( keyCode == Item.KEY_UP ) {
			if ( !hasOverlay ) {
				scrollUp( -1 );
				for ( int i = 0; i < children.length; ++i ) {
					if ( children[ i ] != null ) {
						if ( ( hitItem = children[ i ].createPointer( keyCode, arg ) ) != null ) {
							return;
						}
					}
				}
			}
			else if ( !needsScrollUp( items[ selectedIndex ] ) ) {
				if ( items[ selectedIndex ].isVisibleRect() ) {
					int best = Integer.MAX_VALUE;
					Rect r2 = null;
					int j = 1;
					if ( wrapping ) {
						// pick the closest item on a previous row: row distance weighs most, then horizontal offset
						final Rect r3 = items[ selectedIndex ].getBounds();
						for ( ; j <= selectedIndex; ++j ) {
							final Rect r4 = items[ selectedIndex - j ].getBounds();
							if ( r4.y != r3.y ) {
								// Row distance weighs 32 times as much as horizontal offset. For
								// example, a row 20 pixels up with left edges 10 apart scores
								// 20*32+10 = 650. A negative score skips items lying below the
								// current one.
								int score = ( r3.y - r4.y ) * 32;
								if ( r3.x > r4.x ) {
									score += Math.abs( r3.x + r3.width - ( r4.x + r4.width ) );
								}
								else if ( r3.x < r4.x ) {
									score += Math.abs( r4.x - r3.x );
								}
								if ( score >= 0 && score < best ) {
									best = score;
									r2 = r4;
								}
								else if ( r2 != null ) {
									break;
								}
							}
						}
						--j;
					}
					else if ( selectedIndex > 0 ) {
						r2 = items[ selectedIndex - 1 ].getBounds();
					}
					if ( r2 != null ) {
						// When moving out of the viewport, the viewport is scrolled up first while
						// it still can.
						final boolean path = items[ selectedIndex ].isPositioned() && !items[ selectedIndex - j ].isPositioned();
						if ( path && canScrollUp() ) {
							scrollUp( -1 );
						}
						else {
							if ( scrollTo( r2, false ) ) {
								selectedIndex -= ( byte )j;
								items[ selectedIndex ].setArea( null );
							}
							return;
						}
					}
					else {
						scrollUp( -1 );
					}
				}
				else {
					scrollTo( items[ selectedIndex ].getBounds(), true );
				}
				return;
			}
			else {
				// The selected item reaches above the viewport, so the view is scrolled toward it.
				// The item is reselected only once scrollTo reports it reached.
				if ( scrollTo( items[ selectedIndex ].getBounds(), false ) ) {
					items[ selectedIndex ].setArea( null );
				}
				return;
			}
		}
		else if ( keyCode == Item.KEY_DOWN ) {
			if ( !hasOverlay ) {
				scrollDown( -1 );
				for ( int i = 0; i < children.length; ++i ) {
					if ( children[ i ] != null ) {
						if ( ( hitItem = children[ i ].createPointer( keyCode, arg ) ) != null ) {
							return;
						}
					}
				}
			}
			else if ( !needsScrollDown( items[ selectedIndex ] ) ) {
				if ( items[ selectedIndex ].isFocusable() ) {
					int best = Integer.MAX_VALUE;
					Rect r2 = null;
					int j = 1;
					if ( wrapping ) {
						// pick the closest item on a following row: row distance weighs most, then horizontal offset
						final Rect r3 = items[ selectedIndex ].getBounds();
						for ( ; j < items.length - selectedIndex; ++j ) {
							final Rect r4 = items[ selectedIndex + j ].getBounds();
							if ( r4.y != r3.y ) {
								// Mirror of the up case: a row 20 pixels down with left edges 10
								// apart scores 650. Items above score negative and are skipped.
								int score = ( r4.y - r3.y ) * 32;
								if ( r3.x > r4.x ) {
									score += Math.abs( r3.x + r3.width - ( r4.x + r4.width ) );
								}
								else if ( r3.x < r4.x ) {
									score += Math.abs( r4.x - r3.x );
								}
								if ( score >= 0 && score < best ) {
									best = score;
									r2 = r4;
								}
								else if ( r2 != null ) {
									break;
								}
							}
						}
						--j;
					}
					else if ( selectedIndex < items.length - 1 ) {
						r2 = items[ selectedIndex + 1 ].getBounds();
					}
					if ( r2 != null ) {
						// When leaving the viewport downward, the viewport is scrolled down first
						// while it still can.
						final boolean path = items[ selectedIndex ].isPositioned() && !items[ selectedIndex + j ].isPositioned();
						if ( path && canScrollDown() ) {
							scrollDown( -1 );
							return;
						}
						if ( scrollTo( r2, false ) ) {
							selectedIndex += ( byte )j;
							items[ selectedIndex ].setArea( null );
						}
						return;
					}
					else {
						scrollDown( -1 );
					}
				}
				else {
					scrollTo( items[ selectedIndex ].getBounds(), true );
				}
				return;
			}
			else {
				if ( scrollTo( items[ selectedIndex ].getBounds(), false ) ) {
					items[ selectedIndex ].setArea( null );
				}
				return;
			}
		}
		else {
			if ( wrapping && keyCode == Item.KEY_RIGHT && hasOverlay ) {
				final Rect r3 = items[ selectedIndex ].getBounds();
				// Picks the first later item that starts at or right of the current right edge and
				// overlaps it vertically. The old bounds are passed to setArea.
				for ( int k = selectedIndex + 1; k < items.length; ++k ) {
					final Rect r5 = items[ k ].getBounds();
					if ( r3.x + r3.width <= r5.x && r3.y + r3.height >= r5.y && r3.y < r5.y + r5.height ) {
						items[ selectedIndex ].deselect();
						selectedIndex = ( byte )k;
						items[ selectedIndex ].setArea( r3 );
						break;
					}
				}
				return;
			}
			if ( wrapping && keyCode == Item.KEY_LEFT && hasOverlay ) {
				final Rect r3 = items[ selectedIndex ].getBounds();
				// Picks the nearest earlier item that ends at or left of the current left edge and
				// overlaps it vertically.
				for ( int k = selectedIndex - 1; k >= 0; --k ) {
					final Rect r5 = items[ k ].getBounds();
					if ( r3.x >= r5.x + r5.width && r3.y <= r5.y + r5.height && r3.y + r3.height > r5.y ) {
						items[ selectedIndex ].deselect();
						selectedIndex = ( byte )k;
						items[ selectedIndex ].setArea( r3 );
						break;
					}
				}
				return;
			}
			for ( int i = 0; i < children.length; ++i ) {
				if ( children[ i ] != null ) {
					if ( ( hitItem = children[ i ].createPointer( keyCode, arg ) ) != null ) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the result of backspace on the focused text field. Any other focused item, or an
	 * empty focus list, gives false.
	 */
	public final boolean isEditing() {
		if ( items != null && items[ selectedIndex ] instanceof TextFieldRow ) {
			return ( ( TextFieldRow )items[ selectedIndex ] ).backspace();
		}
		return false;
	}

	public final boolean canScrollUp() {
		if ( hasViewport && scrollOffset != 0 ) {
			return true;
		}
		return false;
	}

	public final boolean canScrollDown() {
		if ( hasViewport && scrollOffset < contentHeight - clipHeight ) {
			return true;
		}
		return false;
	}

	/**
	 * Unless the page reports hasState(-1), every child is given it as its overlay.
	 */
	public final Page getActive() {
		if ( hitItem != null && !hitItem.hasState( ( byte ) -1 ) ) {
			for ( int i = 0; i < children.length; ++i ) {
				children[ i ].setOverlay( hitItem );
			}
		}
		return hitItem;
	}

	/**
	 * With a header label, option 1 fires the focused item and later options shift down by one.
	 * For example, option 3 selects menu entry 2.
	 */
	public final Page selectOption( int optionIndex ) {
		if ( optionGroup.hasHeaderLabel() ) {
			if ( optionIndex == 1 ) {
				handleKey( Item.KEY_FIRE, -1 );
				return getActive();
			}
			--optionIndex;
		}
		( hitItem = optionGroup.getItems()[ optionIndex ] ).trimParams();
		return getActive();
	}

	/**
	 * A negative dy scrolls by scrollStep. The amount is capped at the current offset; for
	 * example, an offset of 15 with a step of 20 lands on 0. A selection that scrolls out of view
	 * is deselected.
	 */
	public final void scrollUp( int dy ) {
		if ( hasViewport && scrollOffset > 0 ) {
			scrollOffset -= Math.min( ( dy < 0 ) ? scrollStep : dy, scrollOffset );
		}
		if ( hasOverlay && !isVisibleItem( items[ selectedIndex ] ) ) {
			items[ selectedIndex ].deselect();
		}
	}

	/**
	 * The amount is capped so the offset never passes contentHeight - clipHeight. For example,
	 * with content 500 and clip 200, the offset stops at 300.
	 */
	public final void scrollDown( int dy ) {
		if ( hasViewport && scrollOffset < contentHeight - clipHeight ) {
			scrollOffset += Math.min( ( dy < 0 ) ? scrollStep : dy, contentHeight - clipHeight - scrollOffset );
		}
		if ( hasOverlay && !isVisibleItem( items[ selectedIndex ] ) ) {
			items[ selectedIndex ].deselect();
		}
	}

	public final int getScroll() {
		return scrollOffset;
	}

	/**
	 * Computes the offset that brings the area inside [clipTop, clipTop + clipHeight]. For
	 * example, an area at y 400 with height 30, with clipTop 0 and clipHeight 200, gives a target
	 * of 230. Returns true when the target is reached in this call, or when there is no viewport.
	 */
	private boolean scrollTo( final Rect area, final boolean immediate ) {
		final int top = area.y;
		final int bot = area.y + area.height;
		boolean positioned = !hasViewport;
		final int vmin = clipTop;
		final int vmax = vmin + clipHeight;
		int target = scrollOffset;
		if ( top - scrollOffset < vmin ) {
			target = top - vmin;
		}
		else if ( bot - scrollOffset > vmax ) {
			target = bot - vmax;
		}
		// without "immediate" the view moves at most one step per call
		if ( !immediate && ( target - scrollOffset ) > scrollStep ) {
			scrollOffset += scrollStep;
		}
		else if ( !immediate && ( scrollOffset - target ) > scrollStep ) {
			scrollOffset -= scrollStep;
		}
		else {
			scrollOffset = target;
			positioned = true;
		}
		// Clamps the offset to the range 0 .. max(0, contentHeight - clipHeight).
		if ( scrollOffset < 0 ) {
			scrollOffset = 0;
		}
		else if ( scrollOffset > contentHeight - clipHeight ) {
			scrollOffset = Math.max( 0, contentHeight - clipHeight );
		}
		// The non-short-circuit | means visibility is checked on every call. Callers reselect the
		// new item after a true result.
		if ( ( !immediate && positioned ) | !isVisibleItem( items[ selectedIndex ] ) ) {
			items[ selectedIndex ].deselect();
		}
		return positioned;
	}

	/**
	 * Only viewport items can lie outside the clip. An unpositioned item never needs scrolling.
	 */
	private boolean needsScrollUp( final Item li ) {
		final Rect r = li.getBounds();
		if ( li.isPositioned() && r.y - scrollOffset < clipTop ) {
			return true;
		}
		return false;
	}

	private boolean needsScrollDown( final Item li ) {
		final Rect r = li.getBounds();
		if ( li.isPositioned() && r.y + r.height - scrollOffset > clipTop + clipHeight ) {
			return true;
		}
		return false;
	}

	private boolean isVisibleItem( final Item c ) {
		if ( !needsScrollUp( c ) && !needsScrollDown( c ) ) {
			return true;
		}
		return false;
	}

	public final byte getIndex() {
		return selectedIndex;
	}

	/**
	 * Maps each stateful child's getFrameWidth value, boxed as an Integer, to its state object. A
	 * later child with the same value replaces an earlier one.
	 */
	public final Hashtable collectState() {
		final Hashtable state = new Hashtable();
		for ( int i = 0; i < children.length; ++i ) {
			if ( children[ i ] != null && children[ i ].hasState() ) {
				state.put( new Integer( children[ i ].getFrameWidth() ), children[ i ].getState() );
			}
		}
		return state;
	}

	public final int getWidth() {
		return viewWidth;
	}

	public final int getHeight() {
		return viewHeight;
	}

	/**
	 * Calls onRelease on every child and then asks the VM to collect the released objects.
	 */
	public final void release() {
		for ( int i = 0; i < children.length; ++i ) {
			children[ i ].onRelease();
		}
		System.gc();
	}

	public final void onShow() {
		for ( int i = 0; i < children.length; ++i ) {
			children[ i ].onShow();
		}
	}

	public final void onHide() {
		for ( int i = 0; i < children.length; ++i ) {
			children[ i ].onHide();
		}
	}

	public final boolean needsInit() {
		if ( optionGroup != null && !optionGroup.isReady() ) {
			return true;
		}
		return false;
	}

	/**
	 * Writes in the layout that read expects. The weight slot is written as -1, so no background
	 * is stored. scrollOffset goes in the size slot, which the constructor loads back into
	 * scrollOffset. clipEnd + 1 undoes the subtraction in setViewport.
	 */
	public final void write( final DataOutputStream s ) throws IOException {
		s.writeInt( tagId );
		s.writeByte( typeCode );
		s.writeInt( kindId );
		s.writeShort( children.length );
		s.writeShort( -1 );
		s.writeByte( optionFlags );
		s.writeShort( scrollOffset );
		if ( optionGroup != null ) {
			optionGroup.save( s );
		}
		else {
			s.writeByte( 0 );
		}
		s.writeBoolean( hasViewport );
		if ( hasViewport ) {
			s.writeByte( clipStart );
			s.writeByte( clipEnd + 1 );
			s.writeInt( clipWidth );
			s.writeInt( clipHeight );
		}
		for ( int i = 0; i < children.length; ++i ) {
			children[ i ].write( s );
		}
	}

	/**
	 * Order: header, menu contents, optional viewport, then each child. setViewport runs before
	 * any child is added, so addItem can mark viewport children as positioned.
	 */
	public static ScrollableList read( final DataInputStream s, final int w, final int h, final boolean t ) throws IOException {
		final ScrollableList ml = new ScrollableList( s, w, h, t );
		if ( ml.optionGroup != null ) {
			ml.optionGroup.load( s );
		}
		if ( s.readBoolean() ) {
			final int ms = s.readByte();
			final int me = s.readByte();
			ml.setViewport( s.readInt(), s.readInt(), ms, me );
		}
		for ( int i = 0; i < ml.children.length; ++i ) {
			( ml.children[ i ] = Item.readFrom( s ) ).readExtra( s );
			ml.addItem( ml.children[ i ], i );
		}
		return ml;
	}

	/**
	 * Collects the menu when it uses the simple style, mirrored ImageTiles, children that are
	 * Frames, and the cells of any GridCanvas.
	 */
	public final Vector collectSprites() {
		final Vector vec = new Vector();
		if ( optionGroup != null && optionGroup.isSimpleStyle() ) {
			vec.addElement( optionGroup );
		}
		for ( int i = 0; i < children.length; ++i ) {
			if ( children[ i ] instanceof ImageTile ) {
				if ( ( ( ImageTile )children[ i ] ).isMirrored() ) {
					vec.addElement( children[ i ] );
				}
			}
			else if ( children[ i ] instanceof Frame ) {
				vec.addElement( children[ i ] );
			}
			else if ( children[ i ] instanceof GridCanvas ) {
				( ( GridCanvas )children[ i ] ).addCellsTo( vec );
			}
		}
		return vec;
	}

	/**
	 * Only dragging children are updated. Because of |=, every one of them runs even after an
	 * earlier one returns true.
	 */
	public final boolean updateAll( final Canvas c ) {
		boolean result = false;
		for ( int i = 0; i < children.length; ++i ) {
			if ( children[ i ].isDragging() ) {
				result |= children[ i ].handleCanvas( c );
			}
		}
		return result;
	}

	/**
	 * end is exclusive. The scroll step is a quarter of the clip height with a floor of 20; for
	 * example, a clip height of 200 gives 50 and 60 gives 20.
	 */
	public final void setViewport( final int sx, final int sy, final int start, final int end ) {
		clipStart = start;
		clipEnd = end - 1;
		clipWidth = sx;
		clipHeight = sy;
		hasViewport = true;
		scrollStep = Math.max( clipHeight >> 2, 20 );
	}

}
