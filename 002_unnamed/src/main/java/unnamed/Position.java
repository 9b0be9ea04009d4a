package unnamed;

/**
 * Holds the animation state for one sprite instance: draw coordinates, animation group, current
 * frame and the time of the next advance.
 */
public final class Position {
	public int frame = 0;  // first draw coordinate
	public int offset = 0;  // second draw coordinate
	public Sprite frameSet = null;  // sprite that is drawn
	public int frameIndex = 0;  // what frame of animation to draw
	public int  currentState = 0;  // animation group of the sprite
	public long lastTick = 0;
	public int speed = 0;
	public boolean active = true;

	public Position() {}

	public Position(Sprite frameSet) {
		init(frameSet, 0, 0);
	}
	public Position(Sprite frameSet, int frame, int offset) {
		init(frameSet, frame, offset);
	}

	/**
	 * @param frameSet the sprite to animate
	 * @param frame first draw coordinate
	 * @param offset second draw coordinate
	 * @param speed animation speed
	 */
	public Position(Sprite frameSet, int frame, int offset, int speed) {
		init(frameSet, frame, offset);
		this.speed = speed;
	}
	/**
	 * frameSet must be non-null here. speed is reset to 4 plus a random amount, which is why the
	 * four-argument constructor sets speed after calling init.
	 */
	private void init(Sprite frameSet, int frame, int offset) {
		this.frameSet = frameSet;
		this.frame  = frame;
		this.offset = offset;		
		speed = 4 + GameUtil.nextRandom(2);
		currentState = 0;
		lastTick = 0;
		frameIndex = GameUtil.nextRandom(frameSet.getFrameLength(currentState));
		active = true;
	}
	private boolean advance(boolean wrap) {
		return advanceTo(currentState, wrap);
	}
	/**
	 * Switching to another animation group restarts at frame 0.
	 *
	 * @param animationState the animation group index to draw
	 * @return true if the animation has completed
	 */
	private boolean advanceTo(int animationState, boolean wrap) {
		if( frameSet != null) {
			if( currentState != animationState) {
				currentState = animationState;
				frameIndex = 0;
			}
			int last = frameSet.getFrameLength(currentState);

			// Advances at most one frame per call, and only after currentTime passes lastTick; the
			// wait scales with speed times 16.
			if (GameCanvas.currentTime > lastTick) {
				lastTick = GameCanvas.currentTime + GameUtil.fixedMultiply(speed * 16, GameCanvas.frameScale);
				if (wrap)
					frameIndex = GameUtil.wrap(frameIndex + 1, 0, last);
				else
					frameIndex = GameUtil.clamp(frameIndex + 1, 0, last);
			}

			// Returns true only when frameIndex equals the group's frame length.
			if (frameIndex == last)
				return true;
		}
		return false;
	}

	public final void setPosition(int frame, int offset) {
		this.frame  = frame;
		this.offset = offset;
		// Unlike setOffset, this restarts the animation at frame 0.
		frameIndex  = 0;
	}

	public final void draw(GameScreen2 canvas) {
		drawWith(canvas, frameSet);
	}

	private void drawWith(GameScreen2 canvas, Sprite ref) {
		if( ref != null && active) {
			int last = ref.getFrameLength(currentState);
			// Once frameIndex reaches the frame length, the sprite is no longer drawn or advanced.
			if (frameIndex == last )
				return;
			
			if (GameCanvas.currentTime > lastTick) {
				lastTick = GameCanvas.currentTime + GameUtil.fixedMultiply(speed * 16, GameCanvas.frameScale);
				frameIndex = GameUtil.clamp(frameIndex + 1, 0, last);
			}
			ref.draw(canvas, frame, offset, currentState, frameIndex);
		}
	}

	/**
	 * Draws the current frame without advancing the animation.
	 */
	public final void drawFrame(GameScreen2 canvas) {
		if( frameSet != null && active)
			frameSet.draw(canvas, frame, offset, currentState, frameIndex);
	}
	/**
	 * The frameIndex parameter shadows the field; the stored frame and coordinates are unchanged.
	 */
	public final void drawAt(GameScreen2 canvas, int frameIndex, int x, int y) {
		if( frameSet != null && active)
			frameSet.draw(canvas, x, y, currentState, frameIndex);
	}

	/**
	 * Advances the animation, wrapping around, and draws the current frame.
	 */
	public final void advanceAndDraw(GameScreen2 canvas) {
		if( frameSet != null && active) {
			advance(true);
			frameSet.draw(canvas, frame, offset, currentState, frameIndex);
		}
	}
	public final void moveAndDraw(GameScreen2 canvas, int x, int y) {
		if( frameSet != null && active) {
			frame = x;
			offset = y;
			advance(true);
			frameSet.draw(canvas, x, y, currentState, frameIndex);
		}
	}
	public final void setOffset(int frame, int offset) {
		this.frame = frame;
		this.offset = offset;
	}
}
