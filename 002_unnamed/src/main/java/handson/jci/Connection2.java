package handson.jci;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameScreen;

/**
 * The game's socket connection to its JCI server (socket://JCI-Host:JCI-Port). Every message, both
 * ways, is [byte type][int payload length][short command][payload]. On connecting the client
 * registers (command 1024: the C carrier and M device model headers) or, once the server has given
 * it an id (1280, kept in the record store "jci"), says hello (1025: version, id, product id,
 * headers). The server then opens the session (1282: int session id, UTF host, short port, UTF
 * path). Other commands go to the listener's onResponse, errors (commands with bit 0x8000: byte
 * code, UTF text) and a lost connection to its onNetworkError (0x2000 for the connection itself).
 * Command 2 closes, 3 is a heartbeat. Requests made before the session opens wait for it.
 */
public final class Connection2 implements Runnable
{
	private final MIDlet midlet;
	private final GameScreen listener;
	private final String host;
	/** The message each thread is composing, by thread: the reader's hello never mixes with a request. */
	private final Hashtable buffers = new Hashtable();
	private final Vector pending = new Vector();
	private StreamConnection socket = null;
	private OutputStream out = null;
	private boolean connected = false;
	private boolean closing = false;
	private boolean inSession = false;

	/** host null takes JCI-Host. */
	public Connection2( MIDlet midlet, GameScreen listener, String host )
	{
		this.midlet = midlet;
		this.listener = listener;
		this.host = host != null ? host : midlet.getAppProperty( "JCI-Host" );
	}

	public final synchronized void connect()
	{
		if ( !connected && !closing )
		{
			connected = true;
			new Thread( this ).start();
		}
	}

	public final synchronized boolean isConnected()
	{
		return connected;
	}

	public final synchronized boolean isClosing()
	{
		return closing;
	}

	/** Asks the server to close (command 2); the connection ends when it answers or drops. */
	public final void disconnect()
	{
		synchronized ( this )
		{
			if ( !connected || closing )
			{
				return;
			}
			closing = true;
		}
		try
		{
			beginMessage( 0, 2 ).writeByte( 0 );
		}
		catch ( IOException e )
		{
			// a byte array takes every write
		}
		sendMessage();
	}

	public final synchronized DataOutputStream beginMessage( int type, int command )
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffers.put( Thread.currentThread(), buffer );
		DataOutputStream dos = new DataOutputStream( buffer );
		try
		{
			dos.writeByte( type );
			dos.writeInt( 0 );
			dos.writeShort( command );
		}
		catch ( IOException e )
		{
			// a byte array takes every write
		}
		return dos;
	}

	public final synchronized void sendMessage()
	{
		byte[] message = ( (ByteArrayOutputStream) buffers.remove( Thread.currentThread() ) ).toByteArray();
		int size = message.length - 7;
		message[1] = (byte) ( size >>> 24 );
		message[2] = (byte) ( size >> 16 );
		message[3] = (byte) ( size >> 8 );
		message[4] = (byte) size;
		int command = ( ( message[5] & 255 ) << 8 ) | ( message[6] & 255 );
		if ( inSession || command == 2 || command == 1024 || command == 1025 )
		{
			write( message );
		}
		else
		{
			pending.addElement( message );
		}
	}

	private void write( byte[] message )
	{
		try
		{
			out.write( message );
			out.flush();
		}
		catch ( Exception e )
		{
			close();
		}
	}

	/** Reads [byte count] (UTF key, UTF value) pairs into the table. */
	public static void readProperties( DataInputStream dis, Hashtable properties ) throws IOException
	{
		for ( int count = dis.readUnsignedByte(); count > 0; count-- )
		{
			properties.put( dis.readUTF(), dis.readUTF() );
		}
	}

	public final void run()
	{
		InputStream in = null;
		try
		{
			String port = midlet.getAppProperty( "JCI-Port" );
			socket = (StreamConnection) Connector.open( "socket://" + host + ( port == null ? "" : ":" + port ), Connector.READ_WRITE, true );
			out = socket.openOutputStream();
			in = socket.openInputStream();
			String id = storedId( null );
			if ( id == null )
			{
				sendHeaders( beginMessage( 2, 1024 ) );
			}
			else
			{
				hello( id );
			}
			DataInputStream header = new DataInputStream( in );
			while ( true )
			{
				header.readByte();
				byte[] payload = new byte[header.readInt()];
				int command = header.readUnsignedShort();
				header.readFully( payload );
				if ( !dispatch( command, new DataInputStream( new ByteArrayInputStream( payload ) ) ) )
				{
					break;
				}
			}
		}
		catch ( Exception e )
		{
			boolean lost = !isClosing();
			close();
			if ( lost )
			{
				listener.onNetworkError( 0x2000 );
			}
		}
		close();
	}

	/** False once the server has closed the connection. */
	private boolean dispatch( int command, DataInputStream dis ) throws IOException
	{
		if ( ( command & 0x8000 ) != 0 )
		{
			listener.onNetworkError( command & 0x7fff );
		}
		else if ( command == 2 )
		{
			return false;
		}
		else if ( command == 1280 )
		{
			hello( storedId( dis.readUTF() ) );
		}
		else if ( command != 3 )
		{
			if ( command == 1282 )
			{
				dis.readInt();
				dis.readUTF();
				dis.readShort();
				dis.readUTF();
				synchronized ( this )
				{
					inSession = true;
					for ( Enumeration e = pending.elements(); e.hasMoreElements(); )
					{
						write( (byte[]) e.nextElement() );
					}
					pending.removeAllElements();
				}
			}
			listener.onResponse( command, dis );
		}
		return true;
	}

	private void hello( String id ) throws IOException
	{
		DataOutputStream dos = beginMessage( 2, 1025 );
		dos.writeUTF( "J2ME" );
		dos.writeUTF( id );
		String product = midlet.getAppProperty( "JCI-Product-Id" );
		dos.writeUTF( product == null ? "" : product );
		sendHeaders( dos );
	}

	private void sendHeaders( DataOutputStream dos ) throws IOException
	{
		Hashtable headers = new Hashtable();
		String[] keys = { "C", "JCI-Carrier-Id", "M", "JCI-Device-Model" };
		for ( int i = 0; i < keys.length; i += 2 )
		{
			if ( midlet.getAppProperty( keys[i + 1] ) != null )
			{
				headers.put( keys[i], midlet.getAppProperty( keys[i + 1] ) );
			}
		}
		dos.writeByte( headers.size() );
		for ( Enumeration e = headers.keys(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			dos.writeUTF( key );
			dos.writeUTF( (String) headers.get( key ) );
		}
		sendMessage();
	}

	/** Keeps a new id in the record store "jci", or answers the one kept there (null if none). */
	private static String storedId( String id )
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore( "jci", true );
			if ( id != null && store.getNumRecords() == 0 )
			{
				store.addRecord( id.getBytes(), 0, id.getBytes().length );
			}
			else if ( id != null )
			{
				store.setRecord( 1, id.getBytes(), 0, id.getBytes().length );
			}
			else if ( store.getNumRecords() > 0 )
			{
				id = new String( store.getRecord( 1 ) );
			}
			store.closeRecordStore();
		}
		catch ( Exception e )
		{
			// without a record store the client registers each time
		}
		return id;
	}

	private synchronized void close()
	{
		try
		{
			if ( socket != null )
			{
				socket.close();
			}
		}
		catch ( IOException e )
		{
			// already closed
		}
		socket = null;
		connected = closing = inSession = false;
		pending.removeAllElements();
	}
}
