/*
 * Abstract base for every item read from a binary page stream. The static readFrom reads a
 * one-byte type code and calls the matching subclass constructor, which first runs the Item
 * constructor to read the shared header: two ints, four shorts and a flag byte. write emits the
 * same header in the same order, without the type byte. selected is set by setArea and cleared by
 * deselect, and laidOut is set once by markPositioned. The remaining methods are default hooks
 * that subclasses override for painting, key handling, overlays and state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Item
{
    protected final int width;
    protected final int height;
    protected final int itemId;
    protected int x;
    protected int y;
    protected byte flags;
    protected boolean selected;
    protected final int colorValue;
    protected final int groupId;
    private boolean laidOut;
    /**
     * Key codes shared by all items, compared by ScrollableList.handleKey and passed into
     * createPointer.
     */
    public static int KEY_UP;
    public static int KEY_DOWN;
    public static int KEY_LEFT;
    public static int KEY_RIGHT;
    public static int KEY_FIRE;
    public static GenericReader reader;
    
    /**
     * Reads the type byte and dispatches on it. For example, a byte of 3 builds a TextPanel and a
     * byte of 100 builds an ImageTile. The stream must be positioned at the type byte, and the
     * subclass consumes the rest of the item.
     */
    public static Item readFrom( final DataInputStream s ) throws IOException {
        final byte stageCount;
        Item li = null;
        switch ( stageCount = s.readByte() ) {
            case 100: {
                li = new ImageTile( s );
                break;
            }
            case 17: {
                li = new ChoiceGridItem( s );
                break;
            }
            case 16: {
                li = new ImageBlock( s );
                break;
            }
            case 3: {
                li = new TextPanel( s );
                break;
            }
            case 13: {
                li = new GridCanvas( s );
                break;
            }
            case 18: {
                li = new MarqueeItem( s );
                break;
            }
            case 12: {
                li = new StarRating( s );
                break;
            }
            case 7: {
                li = new TextFieldRow( s );
                break;
            }
            case 9: {
                li = new DatePicker( s );
                break;
            }
            case 5: {
                li = new ImageItem(  s );
                break;
            }
            case 10: {
                li = new MediaItem2( s );
                break;
            }
            case 6: {
                li = new ChoiceItem( s );
                break;
            }
            case 2: {
                li = new ImageItem2( s );
                break;
            }
            case 1: {
                li = new SelectorItem( s );
                break;
            }
            case 8: {
                li = new ScrollItem( s );
                break;
            }
            case 14: {
                li = new CheckBoxRow( s );
                break;
            }
            case 11: {
                li = new TextRow( s );
                break;
            }
            default: {
                // Any unlisted code ends loading with an IOException whose message contains the
                // code that was read.
                throw new IOException( new StringBuffer().append( " (0-" ).append( stageCount ).append( ")" ).toString() );
            }
        }
        return li;
    }
    
    /**
     * The header is read in this order: itemId, groupId, x, y, height, width, flags. Height comes
     * before width, and write relies on the same order.
     */
    protected Item( final DataInputStream s ) throws IOException {
        itemId = s.readInt();
        groupId = s.readInt();
        x = s.readShort();
        y = s.readShort();
        height = s.readShort();
        width = s.readShort();
        flags = s.readByte();
        // The background's palette index is looked up once here, so later Theme changes do not
        // reach this item.
        colorValue = Theme.findIndex( itemId, groupId, 3 );
        // Stays false until markPositioned. ScrollableList.addItem calls that for items whose
        // index lies inside its viewport range, and those items are then shifted by the scroll
        // offset.
        laidOut = false;
    }
    
    public final int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public final int getFrameWidth() {
        return itemId;
    }
    
    public final int getX() {
        return x;
    }
    
    public final int getY() {
        return y;
    }
    
    public boolean isContainer() {
        return false;
    }
    
    /**
     * The base ignores the rectangle and only marks the item selected. ScrollableList passes null,
     * a 1x1 touch rectangle or the previous item's bounds.
     */
    public void setArea( final Rect c ) {
        selected = true;
    }
    
    public void deselect() {
        selected = false;
    }
    
    public final boolean isSelected() {
        return selected;
    }
    
    /**
     * A null page is accepted and does nothing.
     */
    public static void releaseList( final Page c ) {
        if ( c != null ) {
            c.trimParams();
        }
    }
    
    /**
     * Builds a new Rect on every call, so ScrollableList can read it without affecting the item.
     * Height and width are passed in header order.
     */
    public Rect getBounds() {
        return new Rect( x, y, height, width );
    }
    
    public boolean isFocusable() {
        return true;
    }
    
    public boolean isVisibleRect() {
        return true;
    }
    
    public boolean isDragging() {
        return false;
    }
    
    public boolean handleCanvas( final Canvas c ) {
        return false;
    }
    
    /**
     * The returned int is folded into a running maximum by ScrollableList.paint, which uses it to
     * work out the viewport's content height.
     */
    public abstract int paint( final Graphics p0, final int p1 );
    
    /**
     * Receives a key code and an argument. A null result means the key was not handled, and
     * ScrollableList then offers the key to the next child.
     */
    public abstract Page createPointer( final int p0, final int p1 );
    
    public Page pointerEvent( final int n, final int n2 ) {
        return null;
    }
    
    public void setOverlay( final Page c ) {
    }
    
    public final void markPositioned() {
        laidOut = true;
    }
    
    public final boolean isPositioned() {
        return laidOut;
    }
    
    public boolean hasState() {
        return false;
    }
    
    public Object getState() {
        return null;
    }
    
    public void setState( final Object v ) {
    }
    
    public void readState( final DataInputStream s ) throws IOException {
    }
    
    public Page getOverlay() {
        return null;
    }
    
    /**
     * Shifts the stored position in place. ScrollableList.shiftAll uses it to move a whole page.
     */
    public final void translate( final int dx, final int dy ) {
        x += dx;
        y += dy;
    }
    
    public void onRelease() {
    }
    
    public void onShow() {
    }
    
    public void onHide() {
    }
    
    public void onStart() {
    }
    
    /**
     * Writes only the common header, in constructor order. The type byte that readFrom consumes is
     * not written here.
     */
    public void write( final DataOutputStream s ) throws IOException {
        s.writeInt( itemId );
        s.writeInt( groupId );
        s.writeShort( x );
        s.writeShort( y );
        s.writeShort( height );
        s.writeShort( width );
        s.writeByte( flags );
    }
    
    public void readExtra( final DataInputStream s ) throws IOException {
    }
}
