/*
 * Abstract base for on-screen components that subclasses fill with data, lay out, paint and show
 * or hide. A shared text field and dirty flag let setText mark a change that a painter later reads
 * and clears once through consumeDirty.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Component
{
	/**
	 * A type of 0 is stored as -1, so a stored type is never 0.
	 */
	protected Component(byte type)
	{
		if (type == 0)
		{
			type--;
		}

		this.type = type;
	}

	public abstract void setData(byte[] data, String text);

	public abstract void setLabel(String label);

	public abstract void setBounds(int x, int y, int width, int height);

	public abstract long getValue();

	public abstract void reset();

	public abstract boolean isVisible();

	public abstract void setIndex(int index);

	public abstract void show();

	public abstract void hide();

	public abstract void activate();

	public abstract void paint(Graphics g, int startX, int startY, int endX, TextRenderer normalRenderer, TextRenderer selectedRenderer, int endY, int offset, int count, boolean flag);

	public abstract boolean isFocusable();

	public abstract boolean isSelected();

	/**
	 * Returns whether setText ran since the last call, clearing the flag so each change is
	 * reported once.
	 */
	public final boolean consumeDirty()
	{
		boolean dirty = this.dirty;
		this.dirty = false;
		return dirty;
	}

	protected final void setText(String text)
	{
		this.text = text;
		this.dirty = true;
	}

	/**
	 * Pads only single-character results, so 5 gives "05" and 12 stays "12", while -5 already has
	 * two characters and is unchanged.
	 */
	protected static String formatTwoDigits(long value)
	{
		StringBuffer buffer = new StringBuffer(String.valueOf(value));

		if (buffer.length() < 2)
		{
			buffer.insert(0, '0');
		}

		return buffer.toString();
	}

	/**
	 * Builds a MediaPlayer for every type value.
	 */
	public static Component create(byte type)
	{
		return new MediaPlayer(type);
	}

	public static boolean enabled;

	protected byte type;

	protected boolean dirty;

	protected String text;
}
