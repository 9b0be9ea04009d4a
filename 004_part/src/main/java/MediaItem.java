/*
 * A fixed-size square cell whose content depends on a kind code: 1 holds an Image, 2 holds a
 * string, and 3 holds a Rect whose width and height size a coloured shape. The constructor sets
 * the starting value for the kind, and readValue then fills in the kind's data from a stream. Kind
 * 1 gets its image from decode or append2 instead. paint draws the value at (x, y - h) using Theme
 * styles and colours looked up by tagId.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MediaItem implements Frame
{
    private final int tagId;
    private final short cellSize;
    private final byte kind;
    private Object value;
    
    /**
     * The code is narrowed to a byte. Codes other than 1, 2 and 3 leave value null, so paint and
     * readValue do nothing for them.
     */
    public MediaItem( final int id, final int kindCode, final short size ) {
        tagId = id;
        cellSize = size;
        switch ( kind = ( byte )kindCode ) {
            case 1: {
                value = null;
                break;
            }
            case 2: {
                value = "";
                break;
            }
            case 3: {
                value = new Rect( 0, 0, 0, 0 );
                break;
            }
        }
    }
    
    public final boolean isSpacer() {
        if ( kind == 1 ) {
            return true;
        }
        return false;
    }
    
    /**
     * Takes the image from another frame. getImage casts value to Image, which matches only kind
     * 1.
     */
    public final void append2( final Frame f ) {
        value = f.getImage();
    }
    
    public final Image getImage() {
        return ( Image )value;
    }
    
    /**
     * Kinds 2 and 3 get a non-null value in the constructor, so only kind 1 can report not ready,
     * until decode or append2 has run.
     */
    public final boolean isReady() {
        if ( value != null ) {
            return true;
        }
        return false;
    }
    
    /**
     * The third argument is the byte count given to Image.createImage. Bad image data makes
     * createImage throw and leaves value unchanged.
     */
    public final void decode( final byte[] bytes, final int offset, final int e ) {
        value = Image.createImage( bytes, offset, e );
    }
    
    public final void decodeMore( final byte[] bytes, final int offset, final int n ) {
    }
    
    public final int getWidth() {
        return cellSize;
    }
    
    public final int getHeight() {
        return cellSize;
    }
    
    public final int getFrameWidth() {
        return tagId;
    }
    
    public final int getKind() {
        return kind;
    }
    
    public final Image getThumbnail() {
        return null;
    }
    
    public final boolean isAnimated() {
        return false;
    }
    
    public final boolean isLoaded() {
        return true;
    }
    
    /**
     * y - h gives the top edge for every kind.
     */
    public final void paint( final Graphics g, final int x, final int y, final int h ) {
        switch ( kind ) {
            case 1: {
                if ( isReady() ) {
                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on the point.
                    g.drawImage( ( Image )value, x, y - h, 3 );
                    break;
                }
                break;
            }
            case 2: {
                // Anchor 20 is TOP | LEFT.
                Theme.getStyle( tagId, -123, 2 ).drawString( g, ( String )value, x, y - h, 20 );
                break;
            }
            case 3: {
                final Rect r = ( Rect )value;
                // The palette index is looked up again on each paint, unlike Item, which caches
                // its index.
                final int c = Theme.findIndex( tagId, -123, 3 );
                // no height: draw a filled circle instead of a gradient box
                if ( r.height <= 0 ) {
                    g.setColor( Theme.colorAt( c ) );
                    g.fillArc( x, y - h, r.width, r.width, 0, 360 );
                    break;
                }
                Theme.drawGradient( g, c, x, y - h, r.width, r.height );
                break;
            }
        }
    }
    
    /**
     * Kind 1 reads nothing. Kind 2 reads one UTF string. Kind 3 reads two shorts, width then
     * height, into the Rect made by the constructor.
     */
    public final void readValue( final DataInputStream s ) throws IOException {
        switch ( kind ) {
            case 1: {
                break;
            }
            case 2: {
                value = s.readUTF();
                break;
            }
            case 3: {
                ( ( Rect )value ).width = s.readShort();
                ( ( Rect )value ).height = s.readShort();
                break;
            }
        }
    }
}
