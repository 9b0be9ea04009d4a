/*
 * Container widget that lays out, paints and routes input to a list of child widgets, and keeps
 * track of keyboard focus among them. Panels nest through the manager link; the root panel holds
 * the GameCanvas and sends repaints to the current MainCanvas. Focus is tracked with focusIndex,
 * the focused child or -1, and focusCount, the number of focusable children. A panel's count rises
 * in its manager only when it gains its first focusable child and falls only when it loses its
 * last. moveFocus walks children in a given direction, going into child panels that have focus
 * targets and handing off to the manager at either end. When cacheEnabled is set, add also records
 * every child in GameCanvas's per-type object table.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class Panel extends Widget implements Navigator {

    public Vector children = new Vector();
    /**
     * Index of the focused child, or -1 when this panel holds no focus.
     */
    public int focusIndex = -1;
    /**
     * Counts direct Navigator children and scrollable panels, plus nested panels that currently
     * have at least one focus target.
     */
    private int focusCount;
    public GameCanvas screen;
    /**
     * Zero means no clipping in paint and no alignment in layoutChildren.
     */
    protected int viewWidth;
    protected int viewHeight;
    public boolean scrollable;
    public boolean highlighted;
    protected boolean selectable;
    public static boolean cacheEnabled;
    /**
     * moveFocus sets this to false on every call.
     */
    public static boolean skipFocus;

    static {
        new Panel();
        cacheEnabled = true;
        skipFocus = false;
    }

    public void setViewSize(int parentWidth, int parentHeight) {
        viewWidth = parentWidth;
        viewHeight = parentHeight;
    }

    /**
     * Attaching a canvas also sets the view size to the canvas size.
     */
    public final void setScreen(GameCanvas screen) {
        this.screen = screen;
        if (screen != null) {
            int vw2 = screen.getWidth();
            int vh2 = screen.getHeight();
            setViewSize(vw2, vh2);
        }
    }

    /**
     * This class reads attribute indices 13, 15, 16 and 17 of its own or its children's arrays.
     */
    protected final int attributeCount() {
        return 18;
    }

    public final int getViewWidth() {
        return viewWidth;
    }

    /**
     * Walks up the manager chain to the nearest panel holding a canvas; returns null when none is
     * attached.
     */
    public final GameCanvas getCanvas() {
        if (screen != null) {
            return screen;
        }
        if (manager == null) {
            return null;
        }
        return manager.getCanvas();
    }

    /**
     * Pushes the value into attribute 2 of every TextLabel below this panel at any depth, going
     * through nested panels.
     */
    private void propagateEvent(int property) {
        for (int i = 0; i < children.size(); i++) {
            Widget child2 = (Widget) children.elementAt(i);
            if (child2 instanceof TextLabel) {
                child2.setAttribute(2, property);
            } else if (child2 instanceof Panel) {
                Panel p2 = (Panel) child2;
                p2.propagateEvent(property);
            }
        }
    }

    public void paint(Graphics g) {
        if (layoutDirty) {
            validate();
        }
        // With a view size, drawing is clipped to it, so children outside the view are cut off.
        if (0 != viewWidth) {
            g.clipRect(0, 0, viewWidth, viewHeight);
        }
        super.paint(g);
        // Attribute 15 is a fill colour, with -1 meaning none. A highlighted scrollable panel
        // fills its area and gives its labels attribute 16; an unhighlighted one gives them
        // attribute 17.
        if (highlighted && -1 != attributes[15] && scrollable) {
            g.setColor(attributes[15]);
            g.fillRect(0, 0, width, height);
            propagateEvent(attributes[16]);
        } else if (-1 != attributes[15] && scrollable) {
            propagateEvent(attributes[17]);
        }
        // The clip and translation are saved once so they can be restored after each child,
        // because clipRect only narrows the clip and translate is relative.
        int width2 = g.getClipWidth();
        int height2 = g.getClipHeight();
        int clipX2 = g.getClipX();
        int clipY2 = g.getClipY();
        int transX = g.getTranslateX();
        int transY = g.getTranslateY();
        for (int i = 0; i < children.size(); i++) {
            Widget child2 = (Widget) children.elementAt(i);
            // a non-zero attribute 13 keeps the child out of painting and layout
            if (0 == child2.attributes[13]) {
                g.clipRect(child2.posX, child2.posY, child2.width, child2.height);
                // A child whose area does not meet the current clip is skipped without painting.
                if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
                    g.translate(child2.posX, child2.posY);
                    child2.paint(g);
                    // Translating by the difference returns the origin exactly to the saved value,
                    // whatever the child did to it.
                    g.translate(transX - g.getTranslateX(),
                            transY - g.getTranslateY());
                }
                g.setClip(clipX2, clipY2, width2, height2);
            }
        }
    }

    public final void repaint2() {
        repaintRegion(posX, posY, width, height);
    }

    /**
     * With a canvas attached, either layout state repaints the whole current MainCanvas. Otherwise
     * the request goes to the manager: a dirty layout asks for the manager's full area, a clean
     * one offsets the region by this panel's position.
     */
    public final void repaintRegion(int regionX, int regionY, int regionW,
            int regionH) {
        if (screen != null) {
            Displayable disp;
            if (layoutDirty) {
                disp = SatelliteMidlet.display.getCurrent();
                if (disp instanceof MainCanvas) {
                    ((MainCanvas) disp).repaint();
                }
            } else {
                disp = SatelliteMidlet.display.getCurrent();
                if (disp instanceof MainCanvas) {
                    ((MainCanvas) disp).repaint();
                }
            }
            return;
        }
        if (manager != null) {
            if (layoutDirty) {
                manager.repaint2();
            } else {
                manager.repaintRegion(posX + regionX, posY + regionY, regionW,
                        regionH);
            }
        }
    }

    public final void applyStyle(StyleMap styleMap) {
        super.applyStyle(styleMap);
        // The panel's own style is applied first, then each child's.
        for (int i = children.size() - 1; i >= 0; --i) {
            ((Widget) children.elementAt(i)).applyStyle(styleMap);
        }
    }

    /**
     * Size becomes the bounding box of the visible children's far edges; hidden children, those
     * with attribute 13 set, are not placed or measured.
     */
    protected void layoutChildren() {
        height = 0;
        width = 0;
        for (int i = children.size() - 1; i >= 0; --i) {
            Widget child2 = (Widget) children.elementAt(i);
            if (0 == child2.attributes[13]) {
                if (0 != viewWidth) {
                    // attribute 1 holds the alignment flags
                    int alignRef = child2.attributes[1];
                    // The bits match the Graphics anchor constants: 4 left, 1 centre, 8 right. Any
                    // of them resets posX to 0; for example a 100-wide child with flag 1 in a
                    // 240-wide view gets posX 70.
                    if ((alignRef & 0xd) != 0) {
                        child2.posX = 0;
                        if ((alignRef & 1) != 0) {
                            child2.posX += (viewWidth - child2.width) / 2;
                        } else if ((alignRef & 8) != 0) {
                            child2.posX += viewWidth - child2.width;
                        }
                    }
                    // Vertical bits work the same way: 16 top, 2 centre, 32 bottom; a 40-high
                    // child with flag 32 in a 320-high view gets posY 280.
                    if ((alignRef & 0x32) != 0) {
                        child2.posY = 0;
                        if ((alignRef & 2) != 0) {
                            child2.posY += (viewHeight - child2.height) / 2;
                        } else if ((alignRef & 0x20) != 0) {
                            child2.posY += viewHeight - child2.height;
                        }
                    }
                }
                width = Math.max(width, child2.posX + child2.width);
                height = Math.max(height, child2.posY + child2.height);
                height = Math.max(height, 0);
            }
            int padding = 2 * getPadding();
            width += padding;
            height += padding;
        }
    }

    /**
     * The child is styled from the canvas before it joins, and is attached only when the canvas is
     * currently shown. A Navigator or scrollable panel adds one to the focus count, and the layout
     * is marked for rebuilding.
     */
    public Panel add(Widget child) {
        GameCanvas c = getCanvas();
        if (c != null) {
            child.applyStyle(c.getStyle());
        }
        child.setManager(this);
        // The contains test keeps a widget from appearing twice in the child list; the steps after
        // it run in either case.
        if (!children.contains(child)) {
            children.addElement(child);
        }
        if (c != null && c.isShown()) {
            child.onAttach();
        }
        if (child instanceof Navigator || child instanceof Panel && ((Panel) child).scrollable) {
            adjustFocusCount(1);
        }
        invalidate();
        if (cacheEnabled) {
            // record the widget in the per-type object table
            if (child instanceof Panel) {
                GameCanvas.gameObjects[0][GameCanvas.objectCounts[0]++] = child;
            } else if (child instanceof TextLabel) {
                GameCanvas.gameObjects[1][GameCanvas.objectCounts[1]++] = child;
            } else if (child instanceof MarqueeItem) {
                GameCanvas.gameObjects[2][GameCanvas.objectCounts[2]++] = child;
            } else if (child instanceof SpriteItem) {
                GameCanvas.gameObjects[3][GameCanvas.objectCounts[3]++] = child;
            } else if (child instanceof CheckItem) {
                GameCanvas.gameObjects[4][GameCanvas.objectCounts[4]++] = child;
            } else if (child instanceof TextWidget) {
                GameCanvas.gameObjects[5][GameCanvas.objectCounts[5]++] = child;
            } else {
                GameCanvas.gameObjects[6][GameCanvas.objectCounts[6]++] = child;
            }
        }
        return this;
    }

    public Panel addText(String text, boolean bold) {
        TextLabel label = new TextLabel(text, true);
        if (bold) {
            label.setFont(14, SatelliteData.boldFont);
            label.setAttribute(11, 1);
        }
        return add(label);
    }

    /**
     * Only a child that was actually present is detached, unlinked and re-laid out; only a
     * Navigator lowers the focus count.
     */
    public void remove(Widget child) {
        if (children.removeElement(child)) {
            GameCanvas c = getCanvas();
            if (c != null && c.isShown()) {
                child.onDetach();
            }
            child.setManager((Panel) null);
            if (child instanceof Navigator) {
                adjustFocusCount(-1);
            }
            invalidate();
        }
    }

    /**
     * Forwards to the focused child, which must be a Navigator for the cast to succeed.
     */
    public final void setMode(int selectionType) {
        if (focusIndex != -1) {
            if (focusIndex < children.size()) {
                ((Navigator) children.elementAt(focusIndex)).setMode(selectionType);
            }
        }
    }

    public final void setScroll(int offset) {
        if (focusIndex != -1) {
            if (focusIndex < children.size()) {
                ((Navigator) children.elementAt(focusIndex)).setScroll(offset);
            }
        }
    }

    /**
     * The argument is a key code mapped to a game action. A scrollable panel moves focus itself on
     * UP and DOWN and, when selectable, sends a SELECT_COMMAND event on FIRE (8). A non-scrollable
     * panel passes the key to its focused child.
     */
    public void setSelection(int currentTime) {
        if (scrollable) {
            switch (getCanvas().getGameAction(currentTime)) {
                case Canvas.DOWN: {
                    moveFocus(1);
                    return;
                }
                case Canvas.UP: {
                    moveFocus(-1);
                    return;
                }
                case 8: {
                    if (selectable) {
                        handleEvent(new TaggedCommand(this, List.SELECT_COMMAND));
                        return;
                    }
                    break;
                }
            }
            return;
        }
        if (focusIndex != -1 && focusIndex < children.size()) {
            ((Navigator) children.elementAt(focusIndex)).setSelection(currentTime);
        }
    }

    public final Vector getChildren() {
        return children;
    }

    /**
     * With focus targets present, a focused child is reset; with none focused yet, focus moves
     * forward to the first target.
     */
    public void reset() {
        if (focusCount != 0) {
            if (focusIndex != -1) {
                if (focusIndex < children.size()) {
                    ((Navigator) children.elementAt(focusIndex)).reset();
                    return;
                }
            } else {
                moveFocus(1);
            }
        }
    }

    /**
     * Finishes the focused child, and forgets the focus when this panel's canvas is not active.
     */
    public void finish() {
        if (focusIndex != -1 && focusIndex <= children.size() - 1) {
            ((Navigator) children.elementAt(focusIndex)).finish();
            if (screen != null && !screen.isActive()) {
                focusIndex = -1;
            }
        }
    }

    /**
     * Propagates only on the 0-to-1 and 1-to-0 transitions. For example, adding two navigators to
     * a nested panel raises its count to 1 and then 2, but raises the parent's count only once.
     */
    private void adjustFocusCount(int delta) {
        focusCount += delta;
        if (manager != null && (delta == -1 && 0 == focusCount || delta == 1 && focusCount == 1)) {
            manager.adjustFocusCount(delta);
        }
    }

    /**
     * A distance above 1 is taken one step at a time. For direction 3, v is 2 and the step is +1;
     * after landing, moveFocus(2) runs with v 1, then moveFocus(1) with v 0, giving three moves in
     * all.
     */
    public void moveFocus(int direction) {
        skipFocus = false;
        if (0 < children.size()) {
            int v = 1 < direction ? (direction - 1) : (-1 > direction ? (direction + 1) : 0);
            int oldDirection = direction;
            direction = 0 < direction ? 1 : -1;
            // With nothing focusable here, the move is handed to the manager with the original
            // distance.
            if (0 == focusCount) {
                if (manager != null) {
                    manager.moveFocus(oldDirection);
                }
            } else {
                if (focusIndex != -1) {
                    ((Navigator) children.elementAt(focusIndex)).finish();
                } else if (direction < 0) {
                    // Moving backwards from no focus starts past the end, so the first step lands
                    // on the last child.
                    focusIndex = children.size();
                }
                Navigator nav;
                Widget child;
                for (int remaining = children.size();;) {
                    focusIndex += direction;
                    // At either end a nested panel clears its focus and passes the move up. The
                    // root wraps instead: with 4 children and focusIndex 3, a forward step gives
                    // 4, and (4 + 4) % 4 = 0.
                    if (0 > focusIndex || focusIndex >= remaining) {
                        if (manager != null) {
                            focusIndex = -1;
                            manager.moveFocus(oldDirection);
                            return;
                        }
                        // no parent to hand focus to: wrap around
                        focusIndex += remaining;
                        focusIndex %= remaining;
                    }
                    child = (Widget) children.elementAt(focusIndex);
                    if (0 == child.attributes[13]) {
                        // Non-scrollable child panels with focus targets take over the move; those
                        // without any are stepped past, as are hidden children and widgets that
                        // are not Navigators.
                        if (child instanceof Panel && !((Panel) child).scrollable) {
                            if (((Panel) child).focusCount > 0) {
                                ((Panel) child).moveFocus(oldDirection);
                                return;
                            }
                        } else if (child instanceof Navigator) {
                            nav = (Navigator) child;
                            break;
                        }
                    }
                }
                // The newly focused navigator is reset before any remaining steps are taken.
                nav.reset();
                if (0 != v) {
                    moveFocus(v);
                }
            }
        }
    }

    /**
     * Focus requests go up the manager chain before anything is reset. For a root P holding panel
     * C holding navigator N, C.focusChild(N) records N, then P.focusChild(C) records C and calls
     * P.reset, which resets C and then N. A root already focused elsewhere first finishes the old
     * child.
     */
    public final void focusChild(Navigator nav) {
        int oldFocusIdx = children.indexOf(nav);
        if (focusIndex != -1) {
            if (oldFocusIdx == focusIndex) {
                return;
            } else {
                finish();
                focusIndex = oldFocusIdx;
            }
        } else {
            focusIndex = oldFocusIdx;
            if (manager != null) {
                manager.focusChild((Navigator) this);
                return;
            }
        }
        reset();
    }

    /**
     * Dirty children are validated first so their sizes are current before layoutChildren reads
     * them.
     */
    public void validate() {
        int childCount = children.size();
        for (int i = 0; i < childCount; ++i) {
            Widget child2 = (Widget) children.elementAt(i);
            if (child2.layoutDirty) {
                child2.validate();
            }
        }
        layoutChildren();
        layoutDirty = false;
    }

    public final void onAttach() {
        for (int i = 0, cnt = children.size(); i < cnt; ++i) {
            ((Widget) children.elementAt(i)).onAttach();
        }
    }

    public final void onDetach() {
        for (int i = 0, cnt = children.size(); i < cnt; ++i) {
            ((Widget) children.elementAt(i)).onDetach();
        }
    }

    /**
     * The panel's own handling is tried first; only if it declines does a root panel offer the
     * event to its canvas's dispatchCommand.
     */
    public final boolean handleEvent(TaggedCommand evt) {
        if (!super.handleEvent(evt) && (screen == null || !screen.dispatchCommand(evt))) {
            return false;
        }
        return true;
    }

    public final void addBlank(int offsetY, int gap) {
        add(new Widget(offsetY, gap));
    }

    public final void addWithValue(int property, int value, int n) {
        Widget widg = new Widget(property, value);
        widg.setAttribute(3, n);
        add(widg);
    }

    public final String getLabel() {
        return null;
    }

    public final void setLabel(String recordData) {
    }
}
