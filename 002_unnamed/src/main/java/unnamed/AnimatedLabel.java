package unnamed;

import javax.microedition.lcdui.Image;

final
class AnimatedLabel extends TextLine {
	public int frameCount = 1; // number of times the image is drawn
	public int startX = 0;
	public int frameWidth = 0;
	public Image image = null;
	public String label = null;
	
	public AnimatedLabel(Menu menu, String text, Image image, int imageLeft,
		                 int imageTop, int targetLength, boolean center)
	{
		super(menu, text, imageLeft, imageTop, 2, targetLength, center);
		this.text = text;
		this.image = image;
		// width is raised to at least the image height.
		if( image != null && image.getHeight() > width)
			width = image.getHeight();
	}

    /**
     * @param imageLeft x position of the images before anchoring
     * @param anchor 2=right, 1=center, else left
     * @param labelText text drawn after the images
     */
	public final void layout(GameScreen2 canvas, int imageCount, int imageLeft,
		                     int anchor, String labelText)
	{
		if (image == null) return;

		frameCount = imageCount;
		frameWidth = image.getWidth();

        // Anchoring shifts startX left by the images' total width: 3 images of 16 px at 100 give
        // 52 for anchor 2 and 76 for anchor 1.
        startX = imageLeft;
        if( anchor == 2)
			startX -= frameCount * frameWidth;
		else if( anchor == 1)
			startX -= frameCount * frameWidth / 2;

		IntRef lc = new IntRef(0);
		text = canvas.textFont.wrap(text, GameCanvas.centerX - baseX, lc);
		lineCount = lc.value;
		GameUtil.collectIfNotNull(lc);

		label = labelText;
		// Replaces the constructor's width with the wrapped text's height in lines.
		width = lineCount * (canvas.textFont.lineHeight + canvas.textFont.leading);
		scrolling = true;
	}

	/**
	 * Draws the text line, then the images side by side and the label after them.
	 */
    public final void draw(GameScreen2 canvas, int top) {
    	super.draw(canvas, top);

    	if( image != null) {
			int currentX = startX;
			for(int i = 0; i < frameCount; i++) {
				canvas.drawImageClipped( image, currentX, top, frameWidth, width, 0, 0);
				currentX += frameWidth;
			}

			// The label sits after the last image, one image height below top.
			if( label != null)
				canvas.drawStyledText( label, currentX, top+image.getHeight(), 2);
		}
    }
}
