package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * HTTP Requestor
 * This request thread handles all the HTTP queries to our server.   It sends
 * the message to the server regardless of whether any of the queries was waiting
 * for this Thread to finish.
 *
 * It is possible that the listener will receive the message after this thread
 * has been replaced by a new live thread.   It is up to the listener to determine
 * whether the message should be discarded, or processed.
 */
public final class MdfRequestThread extends Thread {
	/**  DataListener that is activated when data loads
	 */
	private DataListener responseListener;
	/**  The current session object
	 */
	private GatewayClient session;
	/**  The boolean for setting the state of this thread                                                                           */
	private boolean running;
	/**  The id given to the next queued message
	 */
	private int messageIdCounter;
	/**  The hash of the queue Messages
	 */
	private Hashtable pendingRequests;
	/**  The queue Messages
	 */
	private Vector requestQueue;
	/**
	 * With 0, Object.wait waits until notified.
	 */
	private long timeoutMillis = 0;   //  Use infinite timeout by default...

	/**
	 * Flag to indicate that the Thread is waiting on data requests
	 */
	private boolean idle = false;
	/**
	 * Basically, this is very similar to the Content-Length variable in an HTTP
	 * request, with the main difference of being calculated on the fly from
	 * actual writes to the stream as opposed to any pre-calculated length
	 * of the Message to be sent.
	 */
	private int bytesWritten = 0;
	/**
	* Input Stream
	 */
	private DataInputStream input = null;

	/**
	 * This is the read source used when input is null. m_nInputPos is the next byte to read.
	 */
	private byte m_inputBuffer[] = null;
	private int m_nInputPos = 0;

	public static int bytesReceived = 0;
	public static int contentLength = 0;



	/**
	 * Class constructor.
	 * @param listener The listener that receives finished messages
	 * @param session The current session
	 * @param timeoutMillis How long a synchronous request waits for completion
	 */
	public MdfRequestThread(DataListener listener, GatewayClient session, long timeoutMillis) {
		this.session = session;
		this.responseListener = listener;
		running = true;
		messageIdCounter = 100;

		this.timeoutMillis = timeoutMillis;

		pendingRequests = new Hashtable();
		requestQueue = new Vector();
	}

	/**
	 * This makes a request
	 */
	final synchronized Hashtable sendRequest(String action, String url, String format, Hashtable postParameters, Hashtable headers, boolean waitForCompletion) {

		Hashtable message;
		// Ids start at 100 and grow by one per request. Each id keys both pendingRequests and the
		// queue.
		Integer messageIdKey = new Integer(messageIdCounter++);

		message = new Hashtable();
		message.put("wait", new Boolean(waitForCompletion));
		message.put("message_id", messageIdKey);
		message.put("action", action);
		//If it's GET, the postParameters should be null.
		message.put("url", url);
		if ( postParameters != null )
			message.put("parameters", postParameters);
		if ( headers != null )
			message.put("headers", headers);

		pendingRequests.put(messageIdKey, message);


		//Wait until the request thread is waiting on the queue.
		while ( this.idle == false ) {
			try {
				Thread.sleep(1);
			} catch (Exception exception) {
			}
		}

		synchronized (requestQueue) {
			requestQueue.addElement(messageIdKey);
			requestQueue.notify();
		}

		//For a synchronous call, block until the request completes or times out.
		if ( waitForCompletion ) {
			try {
				synchronized (this) {
					// wait releases this monitor so run can reach its synchronized(this) notify. A
					// timeout of 0 waits with no limit. Another request's notify is waited out
					// until this one has left pendingRequests.
					long deadline = System.currentTimeMillis() + timeoutMillis;
					while ( pendingRequests.containsKey(messageIdKey) ) {
						long remaining = deadline - System.currentTimeMillis();
						if ( timeoutMillis != 0 && remaining <= 0 )
							break;
						wait(timeoutMillis == 0 ? 0 : remaining);
					}
				}
			} catch (Exception e) {}

			// The worker fills the status into this same Hashtable. No status means the wait ended
			// before a response was copied in.
			if ( message.get("status") == null ) {
				//No response arrived in time.
				message.put("status", Integer.toString(11004));
				message.put("message", "Your session has timed out.   Please exit and re-launch. [C-0010]");
			}
		}

		return message;
	}

	/**
	 * Processes the queued requests.
	 *
	 * If the request does not succeed, a status code and message are put
	 * into the name value hash.   The messages may be displayed to the end user.
	 * 11002 is used when the server cannot be reached or the response is incomplete.
	 * 11004 is used when a synchronous request times out.
	 * 11005 is used when the response has an unexpected content type.
	 *
	 * The boolean version of the message in queue means if we need to broadcast
	 * it if it finished.
	 */
	public final void run() {
		while (running) {
			try {
				synchronized (requestQueue) {
					idle = true;
					if ( requestQueue.size() == 0 )
						requestQueue.wait();
				}
			} catch (InterruptedException e) {
			}

			if ( !running )
				break;

			// Every queued id is handled after one wakeup, so requests added during processing are
			// picked up without another notify.
			while ( requestQueue.size() > 0) {
				Integer messageId = (Integer)requestQueue.elementAt(0);
				requestQueue.removeElementAt(0);

				Hashtable message = (Hashtable)pendingRequests.get(messageId);

				try {
					Hashtable parameters;
					String url;
					String method;
					Hashtable serverResponse = null;
					Boolean waitForCompletion;
					HttpConnection httpConn = null;
					DataOutputStream dataOutputStream;
					int responseCode;

					dataOutputStream = null;

					// These use remove, not get, so the request body and headers are not handed
					// back inside the returned message.
					parameters = (Hashtable)message.remove("parameters");
					url = (String)message.get("url");
					method = (String)message.get("action");
					waitForCompletion = (Boolean)message.get("wait");
					Hashtable headers = (Hashtable)message.remove("headers");

					try {
						// These static counters are shared and feed remainingBytes and the length
						// check, so they must start at zero before each response.
						contentLength = 0;
						bytesReceived = 0;

						httpConn = (HttpConnection)Connector.open(url, javax.microedition.io.Connector.READ_WRITE, true);

						if ( "POST".equals(method) ) {
							httpConn.setRequestMethod(HttpConnection.POST);
							httpConn.setRequestProperty("Content-Type", "x-application/mdf");
						}
						else {
							httpConn.setRequestMethod(HttpConnection.GET);
							httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						}

						//Set any headers that we need
						if ( headers != null ) {
							Enumeration headerNames;
							headerNames = headers.keys();
							while (headerNames.hasMoreElements()) {
								String header;
								header = (String)headerNames.nextElement();
								httpConn.setRequestProperty(header, (String)headers.get(header));
							}
						}

						dataOutputStream = httpConn.openDataOutputStream();

						// An empty parameter table sends no body at all, not even the version
						// record.
						if ( parameters != null && !parameters.isEmpty() ) {
							this.writeVersion(dataOutputStream);
							this.writeValue(dataOutputStream, parameters);
						}


						// The count of written bytes is cleared once the body is out.
						bytesWritten = 0;

						responseCode = httpConn.getResponseCode();
						if ( responseCode != HttpConnection.HTTP_OK ) {
							serverResponse = new Hashtable();
							serverResponse.put("status", Integer.toString(responseCode));
							serverResponse.put("message", "Http error (" + Integer.toString(responseCode) + "): " +  httpConn.getResponseMessage() + " Please retry. If you encounter this again, please restart the application.");
						}

						String contentType = httpConn.getHeaderField("Content-Type");
						// This local shadows the static field, which is why the static is named
						// through the class below.
						String contentLength = httpConn.getHeaderField("Content-Length");
						String connection = httpConn.getHeaderField("Connection");

						if ( contentLength != null && contentLength.length() > 0 )
							MdfRequestThread.contentLength = Integer.parseInt(contentLength);

						if ( serverResponse == null ) {
							// The content type must match exactly. Any other value is reported as
							// 11005.
							if ( "x-application/mdf".equals(contentType) ) {
								input = httpConn.openDataInputStream();

								serverResponse = (Hashtable)this.readMessage();

								// The reader counts every byte it consumes. A count that differs
								// from the Content-Length header means the message was cut short
								// or had extra data, so the parsed result is replaced.
								if ( MdfRequestThread.contentLength != MdfRequestThread.bytesReceived ) {
									//Not enough bytes were received to validate the proper read or write.
									serverResponse = new Hashtable();
									serverResponse.put("status", Integer.toString(11002));
									serverResponse.put("message", "We are unable to connect you at this time.   Please try again later.  [C-0013]");
								}

							}
							else {
								serverResponse = new Hashtable();
								serverResponse.put("status", Integer.toString(11005));
								serverResponse.put("message", "We were unable to process your request.  Please go back and try again. [C-0011]");
							}
						}
					}
					catch (Exception e) {
						//Was not able to connect.
						serverResponse = new Hashtable();
						serverResponse.put("status", Integer.toString(11002));
						serverResponse.put("message", "We are unable to connect you at this time.   Please try again later.  [C-0012]");
					}
					finally {
						try {

							// Setting input back to null makes readByte and remainingBytes use the
							// buffer fields on the next read.
							if ( this.input != null )  {
								this.input.close();
								this.input = null;
							}

							if ( dataOutputStream != null )
								dataOutputStream.close();
							if ( httpConn != null )
								httpConn.close();
						}
						catch (Exception e) {}
					}


					//Copy the response into the message.
					if ( serverResponse != null ) {
						Enumeration serverResponseKeys;
						Object serverResponseValue;

						serverResponseKeys = serverResponse.keys();
						while (serverResponseKeys.hasMoreElements()) {
							String serverKey;

							serverKey = (String)serverResponseKeys.nextElement();
							message.put(serverKey, serverResponse.get(serverKey));
						}

						if ( (serverResponseValue = serverResponse.get("results")) != null )
							message.put("results", serverResponseValue);


						//Pass the returned token on as the X-Icc-Atid header.
						serverResponseValue = serverResponse.get("token");
						// The token is passed on only when a session exists, through
						// GatewayClient's static method.
						if ( (session != null) && (serverResponseValue != null) )
							GatewayClient.setHeader("X-Icc-Atid", serverResponseValue.toString());
					}

					//If nobody waits for completion, hand the message to the responseListener.
					pendingRequests.remove((Integer)message.get("message_id"));
					if ( this.responseListener != null && !waitForCompletion ) {
						this.responseListener.onDataLoaded(message);
					}

					//We're done.  Notify anyone waiting on this request.
					synchronized (this) {
						// Every waiter wakes and waits again unless its own request is done.
						this.notifyAll();
					}

				}
				catch (Exception e) {
				}
			}
		}
	}



	//Stops the thread and drops all pending requests.
	public final void shutdown() {
		// run checks running right after each wakeup, so the notify below ends its loop.
		this.running = false;

		pendingRequests.clear();

		synchronized (requestQueue) {
			requestQueue.notify();
		}

	}




	private Object readMessage() {

		byte messageVersion;
		int responseLength = 0;

		try {

			messageVersion = this.readByte();
			if ( messageVersion == 'v' ) {
				responseLength = this.readVarInt();
			}
			// Only a 'v' record carrying version 1 is accepted. Anything else, including a missing
			// 'v', gives null.
			if ( responseLength != 1 ) {
				return null;
			}

			return this.readValue();
		}
		catch (Exception e) {}

		return null;
	}

	private Object readValue() {
		byte valueType;
		Object returnValue = null;

		try {
			valueType = this.readByte();
			// An unknown type byte, or any exception while reading, yields null.
			switch (valueType) {
				case 's':
					returnValue = this.readString();
					break;
				case 'a':
					returnValue = this.readVector(this.readLength());
					break;

				case 'h':
					returnValue = this.readHashMap();
					break;
				case 'r':
					returnValue = this.readHashtableList();
					break;
				case 'J':
					returnValue = this.readImage();
					break;
				case 'B':
					returnValue = this.readImage();
					break;
				case 'P':
					returnValue = this.readImage();
					break;
				case 'X':
					returnValue = this.readBytes(this.readLength());
					break;
			}
		}
		catch (Exception e) {}
		return returnValue;
	}

	private Vector readHashtableList() {

		int hashKeyCount;
		Vector hashKeys;
		Vector hashtables;
		int hashTableCount;

		// Column names come once, first. After them the rows carry only their values.
		hashKeyCount = this.readLength();
		hashKeys = new Vector(hashKeyCount);
		for(int x=hashKeyCount; --x>=0;) {
			hashKeys.addElement(this.readString());
		}


		hashTableCount = this.readLength();
		hashtables = new Vector(hashTableCount);
		for(int x=hashTableCount; --x>=0;) {
			int hashValueCount;
			Hashtable hashTable;
			Vector hashValues;

			// Each row takes at least a type byte, so a row count larger than the response ends
			// here.
			if ( this.remainingBytes() <= 0 )
				throw new IllegalArgumentException("Row count exceeds the response");

			hashValueCount = hashKeyCount;
			hashTable = new Hashtable(hashValueCount);

			this.readByte();		//Read (and discard) the type byte of the row


			hashValues = this.readVector(hashValueCount);

			// Values pair with keys by position: value y goes under key y.
			for(int y=hashValueCount; --y>=0;) {
				hashTable.put(hashKeys.elementAt(y), hashValues.elementAt(y));
			}

			hashtables.addElement(hashTable);
		}

		return hashtables;
	}


	private Vector readVector(int vectorLength) {
		Vector<Object> values;

		// A length of -1 gives an empty starting capacity, and the loop then reads nothing.
		values = new Vector<Object>((vectorLength == -1)?0:vectorLength);

		for (int z = vectorLength; --z >= 0; ) {
			Object newValue;

			newValue = this.readValue();
			values.addElement(newValue);
		}
		return values;
	}



	/**
	 * Read a String from the InputStream.
	 * To save space, multi-byte characters are supported.
	 * We read in as UTF-8,and convert to UTF-16 in Java.
	 */
	private String readString() {
		String newValue;
		byte utfArray[];
		int stringLength = this.readLength();


		utfArray = this.readBytes(stringLength);
		try {
			newValue = new String(utfArray, "UTF-8");
		}
		catch (Exception e) {
			newValue = new String(utfArray);
		}

		return newValue;
	}


	private Hashtable readHashMap() {
		Hashtable returnHashtable;

		int hashCount;
		hashCount = this.readLength();

		returnHashtable = new Hashtable(hashCount);

		while (--hashCount >= 0) {

			Object key;
			Object value;

			key = this.readValue();
			value = this.readValue();
			// Hashtable refuses null values, so an unreadable value is kept as an empty string. A
			// null key still throws, and readValue then returns null for the whole table.
			if ( value == null )
				value = "";

			returnHashtable.put(key, value);
		}

		return returnHashtable;
	}


	private Image readImage() {
		Image storedImage = null;		//this shouldn't be null unless back end really screwed us!
		int imageByteLength;
		byte imageBytes[];

		imageByteLength = this.readLength();
		imageBytes = this.readBytes(imageByteLength);

		try {
			// Both exceptions and errors from decoding give null instead of ending the worker
			// thread.
			storedImage = Image.createImage(imageBytes, 0, imageBytes.length);
		}
		catch (Exception exception) {
		}
		catch (Error error) {
		}

		return storedImage;
	}

	/**
	 * Read a variable-length int from the InputStream.
	 * Each byte carries 7 bits, the high group first; a set top bit
	 * means another byte follows.
	 * i.e.  If we get      2,3,4  {the high will get put first}
	 *       2*128*128
	 *    +  3*128
	 *    +  4
	 *    = int
	 */
	private int readVarInt() {
		boolean moreBits = true;
		int newValue = 0;

		try {
			while (moreBits) {
				byte nextByte;

				nextByte = this.readByte();

				// Groups arrive high first, so each new byte shifts the earlier ones up seven
				// bits. Bytes 0x82, 0x2C give (2 << 7) | 44 = 300.
				newValue <<= 7;							//Make room for the keepers...
				newValue |= (nextByte & 127);			//Place in a the least relevant 7 bits

				moreBits = ((nextByte & 128) != 0);		//Determine whether we loop again
			}
		}
		catch (Exception e) {}

		return newValue;
	}


	/**
	 * Read a length or count, which can never exceed the bytes still to be read.
	 */
	private int readLength() {
		int length = this.readVarInt();
		// Lengths are checked against the bytes left, so a corrupt count fails at once instead of
		// allocating or reading past the response.
		if ( length < 0 || length > this.remainingBytes() )
			throw new IllegalArgumentException("Length exceeds the response");
		return length;
	}


	private int remainingBytes() {
		// While a connection is open, the count comes from Content-Length. Otherwise it comes from
		// what remains of the buffer.
		if (input != null)
			return MdfRequestThread.contentLength - MdfRequestThread.bytesReceived;
		if (m_inputBuffer == null)
			return 0;
		return m_inputBuffer.length - m_nInputPos;
	}


	private byte readByte() {

		if (input != null) {
			// On a failed read this fallback is returned without counting a byte, so the
			// Content-Length comparison in run still sees the shortfall.
			byte value = (byte)48;
			try {
				value = input.readByte();
				bytesReceived++;
			}
			catch (Exception e) {
			}

			return value;
		}
		else
			return m_inputBuffer[m_nInputPos ++];
	}


	private byte[] readBytes(int bytesToRead) {
		int x = 0;
		byte returnBytes[];
		returnBytes = new byte[bytesToRead];

		try {
			if (input != null) {
				while (x < bytesToRead) {
					int count = input.read(returnBytes, x, bytesToRead-x);
					if (count < 0)
						break;		//End of stream
					x += count;
				}
			}
			else {
				System.arraycopy(m_inputBuffer, m_nInputPos, returnBytes, 0, bytesToRead);
				m_nInputPos += bytesToRead;
			}

			// Only the stream path advances x, so bytes copied from the buffer are not added to
			// bytesReceived. If the stream ends early, the tail of the array stays zero.
			bytesReceived += x;

		}
		catch (Exception e) {}

		return returnBytes;
	}


	/**
	 * Writes the version record: a 'v' followed by version number 1.
	 */
	private void writeVersion(DataOutputStream out) {
		try {
			// This pairs with readMessage, which accepts only 'v' followed by 1.
			out.write("v".getBytes("UTF-8"));
			this.bytesWritten += "v".getBytes("UTF-8").length;
			this.writeVarInt(out, 1);
		}
		catch (Exception nullException) {}
	}


	/**
	 * Write a generic value out, which could be a String, a Hash table, a Vector
	 * or a byte array.
	 */
	private void writeValue(DataOutputStream out, Object parameterValue) {
		if ( parameterValue instanceof String ) {
			this.writeString(out, (String)parameterValue);
		}
		else if ( parameterValue instanceof Hashtable ) {
			this.writeHashtable(out, (Hashtable)parameterValue);
		}
		else if ( parameterValue instanceof Vector ) {
			this.writeVector(out, (Vector)parameterValue);
		}
		else if ( parameterValue instanceof byte[] ) {
			byte byteResults[];

			byteResults = (byte[])parameterValue;
			try {
				out.write("J".getBytes("UTF-8"));
				this.bytesWritten += "J".getBytes("UTF-8").length;
				this.writeVarInt(out, byteResults.length);
				out.write(byteResults);
				this.bytesWritten += byteResults.length;
			}
			catch (Exception nullException) {}
		}
	}


	/**
	 * Write an int out to the OutputStream as a variable-length int,
	 * 7 bits per byte, the high group first.
	 *
	 * @param value The value to be written
	 */
	private void writeVarInt(DataOutputStream out, int value) {

		byte hexink[];
		int index = 0; //The byte being built

		// Five seven-bit groups cover the 32 bits of an int.
		hexink= new byte[5];            // Max size needed is 5
		int workingValue = value;

		int byteArrayLength = 0;
		// Groups are collected low first. Every group but the lowest gets the 128 flag, and the
		// reversal below puts the lowest last. For 300 this stores 44, then 2|128 = 130, and
		// writes 130, 44. A value that is not positive leaves the loop at once.
		while (workingValue > 0) {
			index = workingValue&127;            // Binary of 127 is 01111111
			if ( byteArrayLength != 0 ) {
				index |= 128;			    // Binary of 128 is 10000000
			}


			hexink[byteArrayLength] = (byte)index;    // Truncates - leaves bottom 7 bits needed
			workingValue >>= 7;               // Shift 7 right
			byteArrayLength ++;
		}

		//If we were zero, we still need a byte length
		if ( value == 0 )
			byteArrayLength = 1;

		int lastIndex = 0;
		byte truelyTrueblood[];

		truelyTrueblood = new byte[byteArrayLength];
		for(int x=byteArrayLength-1; x>=0; --x) {
			truelyTrueblood[lastIndex] = hexink[x];
			lastIndex ++;
		}

		try {
			out.write(truelyTrueblood);
			this.bytesWritten += truelyTrueblood.length;
		}
		catch (Exception ex) {}
	}



	/**
	 * Write a hashtable: an 'h', its size, then each String key and its value.
	 * @param hashtable The hashtable to write
	 */
	private void writeHashtable(DataOutputStream out, Hashtable hashtable) {


		int size = hashtable.size();
		String currentKey;
		Object currentValue;

		try {

			out.write("h".getBytes("UTF-8"));
			this.bytesWritten += "h".getBytes("UTF-8").length;

			this.writeVarInt(out, size);
			Enumeration keys;

			keys = hashtable.keys();
			while (keys.hasMoreElements()) {

				// Keys must be Strings, because they are written with writeString.
				currentKey = (String)keys.nextElement();
				currentValue = hashtable.get(currentKey);
				this.writeString(out, currentKey);
				this.writeValue(out, currentValue);
			}
		}
		catch (Exception e2) {}
	}

	/**
	 * Write a string to the outputstream. The difference here is that varInt
	 * is used to write the byte length of the string,
	 * and multibyte characters are supported
	 *
	 * @param word The word to write
	 */
	private void writeString(DataOutputStream out, String word) {

		try {

			out.write("s".getBytes("UTF-8"));
			this.bytesWritten += "s".getBytes("UTF-8").length;
			this.writeVarInt(out, word.getBytes("UTF-8").length);		//String length in bytes instead of characters

			out.write(word.getBytes("UTF-8") );
			this.bytesWritten += word.getBytes("UTF-8").length;
		}
		catch (Exception e) {}
	}



	/**
	 * Write a vector: an 'a', its size, then each element.
	 *
	 * Elements of the following types are written; others are skipped
	 *		String
	 *		Vector
	 *		Integer (written as a String)
	 *		Hashtable
	 *
	 * @param vector The vector to write
	 */
	private void writeVector(DataOutputStream out, Vector vector) {
		try {
			out.write("a".getBytes("UTF-8"));
			this.bytesWritten += "a".getBytes("UTF-8").length;
			this.writeVarInt(out, vector.size());

			Enumeration elements = vector.elements();
			Object currentElement;

			while (elements.hasMoreElements()) {

				currentElement = elements.nextElement();
				if ( currentElement instanceof String )
					this.writeString(out, (String)currentElement);
				else if ( currentElement instanceof Integer )
					this.writeString(out, ((Integer)currentElement).toString());
				else if ( currentElement instanceof Vector )
					this.writeVector(out, (Vector)currentElement);
				else if ( currentElement instanceof Hashtable )
					this.writeHashtable(out, (Hashtable)currentElement);
			}
		}
		catch (Exception nullException) {}
	}
}
