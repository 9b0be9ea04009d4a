/*
 * Keeps a list of rectangular regions of a source image and draws one of them centered on a point.
 * addFrame grows the list and returns the new region's index, which drawFrame takes as fid.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final
class FrameSet {
	public int count = 0;
	public ClipRect[] frames = null;
	public String name = null;

	public FrameSet(String name) {
		this.name = name;
	}
	/**
	 * The array is copied and grown by one slot per call, so each index equals the order of the
	 * call and stays stable.
	 */
	public final int addFrame(int cx, int cy, int width, int height)
	{
		int index = count++;
		ClipRect subset[] = null;
		if(frames != null){
			subset = new ClipRect[frames.length]; // backup list to temporary
			System.arraycopy(frames, 0, subset, 0, frames.length);
		}
		frames = new ClipRect[count]; // reallocate and copy
		if(subset != null){
			System.arraycopy(subset, 0, frames, 0, subset.length);
		}
		frames[index] = new ClipRect(cx, cy, width, height);
		
		if(subset != null)
			System.gc();
			
		return index;
	}

	public final void drawFrame(GameScreen2 canvas, Image image, int x, int y, int fid)
	{
		// Out-of-range ids are clamped: with count 3, fid 7 draws frame 2 and fid -1 draws frame
		// 0.
		if (fid < 0)
			fid = 0;
		else if (fid > count - 1)
			fid = count - 1;
		int w = frames[fid].width, h = frames[fid].height;
		// A 20x10 frame drawn at (50, 40) has its top-left corner at (40, 35).
		canvas.drawImageClipped(image,
			                   (x - w / 2), (y - h / 2), w, h,
			                   frames[fid].x, frames[fid].y);
	}
}
