/*
 * Decodes incoming session messages, chosen by an integer header, into shared fields, and builds
 * outgoing requests through the Connection2 it was given. handleMessage reads each message's
 * fields in wire order from a DataInputStream and stores the results, and callers read them back
 * through the getters. Several incoming messages overwrite flags, which sendTimestamp, sendCommand
 * and sendPair then send as their first byte. sendMap replays the type, subtype and bytes captured
 * from the last 8196 message. Every public method except sendSelect is synchronized on the
 * instance, and sendSelect delegates to a synchronized method.
 */
package handson.jci;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/** Handles the protocol messages of one server session.
*/
public final
class ProtocolState {
	/**
	 * Every outgoing request is started with beginMessage and finished with sendMessage on this
	 * connection.
	 */
	protected final Connection2 connection;

	protected String sessionName;
	/**
	 * Cleared, then refilled by Connection2.readProperties from each 1286 message.
	 */
	protected Hashtable properties = new Hashtable();
	/**
	 * Maps Integer ids to names; 1796 messages add or overwrite pairs, and nothing in this class
	 * clears it.
	 */
	protected Hashtable idToName   = new Hashtable();
	/**
	 * Maps path strings to Integer values; a 1289 message replaces the whole table, and a 1295
	 * message sets one path.
	 */
	protected Hashtable values = new Hashtable();
	/**
	 * Sent as the first byte of timestamp, select and pair requests, and overwritten by every
	 * message from 1792 through 1797.
	 */
	protected int flags = 0;
	/**
	 * getEntries returns this same Vector, and 1795 and 1797 messages refill it in place, so a
	 * caller holding it sees later changes.
	 */
	protected java.util.Vector entries = new java.util.Vector();
	protected byte[] payload;
	/**
	 * Holds one Object[] per row of the latest 2316 message.
	 */
	protected java.util.Vector rows = new java.util.Vector();

	/**
	 * 8196 messages fill this in the shape GHero.showCreateForm reads: three strings, then one
	 * Hashtable per field.
	 */
	java.util.Vector schema = new java.util.Vector();
	/**
	 * These are captured from the tail of an 8196 message and written back unchanged as the header
	 * and prefix of sendMap.
	 */
	int msgType, msgSubType;
	byte[] blob;
	

	public ProtocolState(Connection2 connection)
	{
		this.connection = connection;
	}

	/** Returns the name of the session, as specified by the server */
	public synchronized final String getSessionName()
	{
		return sessionName;
	}

	/**
	* Sets flags in requests that our connection sends to the server.
	*/
	public synchronized final void setFlags(int flags)
	{
		this.flags = flags;
	}

	/**
	* Returns the "entries" vector.  The type of entries depends upon the message
	* last received.
	*/
	public synchronized final java.util.Vector getEntries()
	{
		return entries;
	}

	/**
	* Returns the 'schema' vector: three strings followed by one field table per
	* form field.
	*/
	public synchronized final java.util.Vector getSchema()
	{
		return schema;
	}

	/**
	* Reads a message from a DataInputStream.  Returns false for unknown or
	* unreadable messages.
	*/
	public synchronized final boolean handleMessage(int hdr, DataInputStream dis)
	{
		// Becomes false for an unknown header or for any exception; fields changed before the
		// exception keep their new values.
		boolean flag = true;
		try {
		switch(hdr) {
			// These headers carry no body that is read here, but they still count as handled.
			case 1282:
			case 1291:
			case 1298:
				break;
			case 1284:
				sessionName = dis.readUTF();
				break;
			case 1285:
				dis.readUTF();
				break;
			case 1286:
				dis.readUTF();
				properties.clear();
				Connection2.readProperties(dis, properties);
				break;
			case 1289: {
				values.clear();
				// One byte is skipped. The count is one unsigned byte, so there are at most 255
				// paths; at end of stream read() returns -1 and the loop does not run.
				dis.read();
				int cnt = dis.read();
				for(int i = 0; i < cnt; i++){
					String path = dis.readUTF();
					Integer ivalue = new Integer(0);
					// A presence byte of 1 means an int follows; any other value stores 0 for the
					// path.
					if (dis.readUnsignedByte() == 1)
						ivalue = new Integer(dis.readInt());
					values.put(path, ivalue);
				}
				break;
			}
			case 1293:
				sessionName = dis.readUTF();
				dis.readUTF();
				break;
			case 1295: {
				dis.read(); // flags
				String path = dis.readUTF();				
				Integer ivalue = new Integer(0);
				if (dis.readUnsignedByte() == 1)
					ivalue = new Integer(dis.readInt());
				values.put(path, ivalue);
				break;
			}
			case 1792:
				flags = dis.read();
				dis.readLong();
				break;
			case 1793:
			case 1794:
				flags = dis.read();
				dis.readInt();
				dis.readInt();
				dis.readLong();
				break;
			
			case 1795: {
				flags = dis.read();
				// The count is a signed short, so a value above 32767 reads as negative and leaves
				// the vector empty.
				int entryCount = dis.readShort();
				entries.removeAllElements();
				for(int i = 0; i < entryCount; i++){
					Object[] elem = new Object[2]; // [key, value]
					elem[0] = dis.readUTF();
					elem[1] = new Long(dis.readLong());
					entries.addElement(elem);
				}
				break;
			}
			case 1796: {
				flags = dis.read();
				int entryCount = dis.readUnsignedShort();
				for(int i = 0; i < entryCount; i++){
					// Java evaluates the readInt key before the readUTF name, which matches the
					// wire order.
					idToName.put(new Integer(dis.readInt()), dis.readUTF());
				}
				break;
			}
			case 1797:
			{
				flags = dis.read();
				int nelem = dis.readShort();
				entries.removeAllElements();
				for(int i=0;i<nelem;i++){
					int id = dis.readInt();
					String name = dis.readUTF();
					int cnt = dis.read();
					// Each element is {Integer id, name, Vector of rows}, and each row is {Integer
					// type, Long timestamp, Hashtable of Integer key to String}; nelem 1 with cnt
					// 2 gives one element whose Vector holds two rows.
					Object elem[] = new Object[3]; // id, name, array
					elem[0] = new Integer(id);
					elem[1] = name;					
					java.util.Vector arr = new java.util.Vector();
					elem[2] = arr;
					for (int j = 0; j < cnt; j++){
						Hashtable props = new Hashtable(); // key => valueString
						Integer type = new Integer(dis.read());
						Long tstamp = new Long(dis.readLong());
						int flcount = dis.readShort();
						for (int k = 0; k < flcount; k++) {
							int fkey = dis.readInt();
							String fval = dis.readUTF();
							props.put(new Integer(fkey), fval);
						}
						Object row[] = new Object[3]; // type, time, props
						row[0] = type;
						row[1] = tstamp;
						row[2] = props;
						arr.addElement(row);
					}
					entries.addElement(elem);
				}
				break;
			}
			case 2316: {
				dis.readUTF();
				int rc = dis.readUnsignedShort();
				rows.removeAllElements();
				for(int r = 0; r < rc; r++) {
					String status = dis.readUTF();
					// The entry id is one byte turned into a decimal string, so byte 7 becomes
					// "7".
					String entryId = dis.read() + "";
					int vc = dis.readUnsignedByte();
					// Two leading slots hold status and id, so vc 3 gives a five-slot array with
					// strings in slots 2 to 4.
					Object values[] = new Object[vc+2];
					values[0] = status;
					values[1] = entryId;
					for(int c=2; c< values.length; c++)
						values[c] = dis.readUTF();
					rows.addElement(values);
				}
				break;
			}
			case 2317:
				dis.readUTF();
				dis.readUTF();
				break;
			case 2318:
			case 2319: {
				dis.readUTF();
				// A negative size makes readBytes throw, and the message is then reported as
				// unhandled.
				int size = dis.readInt();
				payload = readBytes(dis, size);
				break;
			}
			case 8196: {
				schema.removeAllElements();
				schema.addElement(dis.readUTF());
				schema.addElement(dis.readUTF());
				schema.addElement(dis.readUTF());
				int fcount = dis.read();
				for(int fi = 0; fi < fcount; fi++){
					Hashtable field = new Hashtable();
					// Key, type and size are single bytes stored as decimal strings, which
					// showCreateForm parses or compares as text.
					field.put("$key",dis.read() + "");
					field.put("$type", dis.read() + "");
					field.put("$size", dis.read() + "");
					field.put("$label", dis.readUTF());
					field.put("$default", dis.readUTF());
					schema.addElement(field);
				}
				msgType = dis.read();
				// A negative length makes the array allocation throw, so the message is reported
				// as unhandled.
				int len = dis.readShort();
				msgSubType = dis.readShort();
				blob = new byte[len];
				dis.readFully(blob);
				break;
			}
			case 8198:
				dis.read();
				dis.readUTF();
				break;
			default:
				flag = false;
		}
		} catch(Exception e){
			flag = false;
		}
		return flag;
	}

	private static byte[] readBytes(DataInputStream dis, int size) throws IOException
	{
		// Reads in chunks of at most 512 bytes until size bytes have arrived; for size 1200 the
		// requests are 512, 512 and 176, or more requests if read returns fewer bytes. End of
		// stream before that throws EOFException.
		if (size < 0)
			throw new IOException();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		int remaining = size;
		while (remaining > 0) {
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	* Sends a request for a complete refresh from the server.
	*/
	public final synchronized void requestRefresh()
	{
		try {
			connection.beginMessage(2, 1027);
			connection.sendMessage();
		} catch(Exception e) {};
	}

	/**
	* Sends a sync request to the server.
	*/
	public final synchronized void requestSync()
	{
		// This method has no try block, unlike requestRefresh, so exceptions from the connection
		// reach the caller.
		connection.beginMessage(2, 1034);
		connection.sendMessage();
	}

	/**
	* Requests the value with the given id.
	*/
	public final synchronized void requestValue(int id)
	{
		try {
			DataOutputStream dos =
				connection.beginMessage(2, 1044);
			dos.writeInt(id);
			connection.sendMessage();
		} catch(Exception e) {
			return;
		}
	}

	public final synchronized void requestReset() {
		try {
			connection.beginMessage(2, 1060);
			connection.sendMessage();
		} catch(Exception e) {
			return;
		}
	}

	/**
	* Sends a timestamp to the server.
	*/
	public final synchronized void sendTimestamp(long microseconds)
	{
		try {
			DataOutputStream dos = connection.beginMessage(1, 1537);
			// Sends the current flags byte, then the time as an eight-byte long.
			dos.writeByte(flags);
			dos.writeLong(microseconds);
			connection.sendMessage();
		} catch(Exception e) {}
	}

	/**
	* Sends a select event.  Index is the zero-based index of the item
	* within the current object.
	*/
	public final void sendSelect(int index) {
		sendCommand(index, false);
	}

	private synchronized void sendCommand(int id, boolean flag)
	{
		try {
			DataOutputStream dos =
				connection.beginMessage(1, 1541);
			dos.writeByte(flags);
			// Only the low 16 bits of the index are sent.
			dos.writeShort(id);
			// sendSelect always passes false, so the trailing byte is never written on that path.
			if (flag)
				dos.writeByte(1);
			connection.sendMessage();
		} catch(Exception e) {}
	}

	/**
	* Sends a pair change from X to A.
	*/
	public final synchronized void sendPair(int X, int A, boolean select)
	{
		try {
			DataOutputStream dos =
				connection.beginMessage(1, 1542);
			dos.writeByte(flags);
			dos.writeShort(X);
			dos.writeShort(A);
			// The trailing byte 1 is present only when select is true; otherwise the message ends
			// after A.
			if(select)
				dos.writeByte(1);	
			connection.sendMessage();
		} catch(Exception e) {}
	}

	public final synchronized void sendMap(Hashtable values) {
		try {
			// Needs an earlier 8196 message to set msgType, msgSubType and blob; without one,
			// writing the null blob throws and the catch below ends the call.
			DataOutputStream dos = connection.beginMessage(msgType, msgSubType);
			dos.write(blob);
			// The entry count and each key go out as single bytes through write(int), which keeps
			// only the low 8 bits. Keys must be decimal strings: key "3" with value "abcd" writes
			// byte 3, then the UTF string. Hashtable enumeration order decides the pair order.
			dos.write(values.size());
				for(java.util.Enumeration e = values.keys();e.hasMoreElements();){
					String key = (String)e.nextElement();
					dos.write(Integer.parseInt(key));
					dos.writeUTF((String)values.get(key));
				}
			connection.sendMessage();
		}
	    catch (Exception ignore)
		{
		}
	} 

}
