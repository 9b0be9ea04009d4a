/*
 * Holds one page entry read from or written to a data stream, with its item id, a "|"-joined
 * parameter string, a kind byte, optional data and a flag byte. A page number of -1 is a sentinel
 * that carries no further fields. The length of the first parameters is kept so that parameters
 * added later can be removed again.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Page
{
	public Page(DataInputStream stream) throws IOException
	{
		// Reads fields in the same order that writeFull writes them, and reads only the page
		// number when it is -1.
		this.page = stream.readInt();

		if (this.page != -1)
		{
			this.itemId = stream.readInt();
			this.params = stream.readUTF();
			// Records the starting length that trimParams cuts back to.
			this.paramsLength = (short) this.params.length();

			if (this.paramsLength == 0)
			{
				this.params = null;
			}

			this.kind = stream.readByte();

			String data;
			// Empty data is stored as null and the page is marked as having no data.
			if ((data = stream.readUTF()).length() == 0)
			{
				this.noData = true;
				this.data = null;
			}
			else
			{
				this.data = data;
			}

			this.extra = stream.readByte();
			this.state = -1;
		}
		else
		{
			this.kind = 0;
			this.extra = 0;
			this.data = null;
			this.paramsLength = 0;
		}
	}

	public Page(int page, int itemId, String params, byte extra)
	{
		this.page = page;
		this.itemId = itemId;
		this.params = params;
		this.paramsLength = ((short) (this.params == null ? 0 : this.params.length()));
		// Pages built here start with no data, kind 0 and state -1.
		this.noData = true;
		this.data = null;
		this.state = -1;
		this.extra = extra;
		this.kind = 0;
	}

	/**
	 * Writes only the page number, id and parameters, so the output can't be read back by the
	 * stream constructor.
	 */
	public final void write(DataOutputStream output) throws IOException
	{
		output.writeInt(this.page);
		output.writeInt(this.itemId);
		output.writeUTF(this.params == null ? "" : this.params);
	}

	public final String toString()
	{
		return new StringBuffer().append("Page ").append(this.page).append(" id ").append(this.itemId).append(" Params ").append(this.params == null ? "" : this.params).append(" EXTRA ").append(this.extra).toString();
	}

	/**
	 * Joins with "|": with params "a", adding "b" gives "a|b".
	 */
	public final void appendParams(String extra)
	{
		if (this.params == null)
		{
			this.params = extra;
			return;
		}

		this.params = new StringBuffer().append(this.params).append("|").append(extra).toString();
	}

	/**
	 * Removes parameters added after construction: "a|b" with a recorded length of 1 becomes "a",
	 * and a recorded length of 0 gives null.
	 */
	public final void trimParams()
	{
		if (this.params == null)
		{
			return;
		}

		if (this.paramsLength == 0)
		{
			this.params = null;
			return;
		}

		this.params = this.params.substring(0, this.paramsLength);
	}

	public final void setState(byte state)
	{
		this.state = state;
	}

	public final byte getState()
	{
		return this.state;
	}

	public final boolean hasState(byte state)
	{
		if (state == this.state)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns false only when data is present and the no-data flag is clear.
	 */
	public final boolean isComplete()
	{
		if ((this.data != null) && (!this.noData))
		{
			return false;
		}

		return true;
	}

	public final void markSynced(boolean synced)
	{
		this.noData = true;
	}

	/**
	 * A kind of 0 never matches, even on a page whose own kind is 0.
	 */
	public final boolean matchesKind(int kind)
	{
		if ((kind == 0) || (this.kind != kind))
		{
			return false;
		}

		return true;
	}

	/**
	 * Bit 0x2 of extra marks a locked page, and bit 0x4, tested below, marks a hidden one.
	 */
	public final boolean isLocked()
	{
		if ((this.extra & 0x2) != 0)
		{
			return true;
		}

		return false;
	}

	public final boolean isHidden()
	{
		if ((this.extra & 0x4) != 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Equality depends only on the page number.
	 */
	public final boolean equals(Object obj)
	{
		Page that = (Page) obj;

		if (that.page == this.page)
		{
			return true;
		}

		return false;
	}

	public final void writeFull(DataOutputStream stream) throws IOException
	{
		stream.writeInt(this.page);

		if (this.page != -1)
		{
			stream.writeInt(this.itemId);
			stream.writeUTF(this.params == null ? "" : this.params);
			stream.writeByte(this.kind);
			stream.writeUTF(this.data == null ? "" : this.data);
			stream.writeByte(this.extra);
		}
	}

	public final int page;

	public int itemId;

	public String params;

	private short paramsLength;

	private final byte kind;

	public final byte extra;

	private boolean noData;

	private byte state;

	public final String data;
}
