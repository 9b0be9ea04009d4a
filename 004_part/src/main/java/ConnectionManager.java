/*
 * Runs one client connection from a MIDlet to a server, over one of three transports chosen from
 * application properties: repeated HTTP POST polling, an HTTP tunnel made of two long-lived POST
 * requests, or a raw socket. Callers build an outgoing frame with beginMessage, write the payload,
 * then call finishMessage, which patches the size and queues the bytes; the reader thread (plus a
 * writer thread in full-duplex mode) drains the queue, and readMessages decodes incoming frames
 * and hands application commands to the data handler. Both threads run the same run method and
 * tell their roles apart by comparing themselves with readerThread and writerThread, so nulling
 * those fields in resetState makes old threads fall out of their loops. The starting, connected
 * and closing flags, guarded by this object's monitor, decide whether connect, close and error
 * reports act.
 */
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

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ConnectionManager implements Runnable
{
	static
	{
		new Vector();
	}

 private final MIDlet midlet;
 private final GenericReader dataHandler; 
 private final GenericReader textHandler;
 
 /**
  * Holds the one frame under construction; while it is non-empty, beginMessageWithPrefix refuses
  * to start another until finishMessage or clearBuffer resets it.
  */
 private ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
 
 /**
  * Complete outgoing frames in send order; its monitor also wakes the writer thread when something
  * is added.
  */
 private Vector queue = new Vector(); 
 /**
  * Each thread running run compares itself with these two fields to pick its role and to notice
  * when it has been replaced or detached.
  */
 private Thread readerThread = null;
 private Thread writerThread = null;
 
 private boolean starting = false;
 private boolean connected = false;
 private boolean closing = false;

 /**
  * Stays 0 until a 1282 frame arrives; while it is 0, pollOutgoing releases only commands 2, 3,
  * 1024 and 1025.
  */
 private int sessionId = 0;
 
 private Hashtable headers = null;
 /**
  * Filled by a 261 frame during tunnel setup; a nonzero value is required before the upstream half
  * of the tunnel is opened.
  */
 private int tunnelSize = 0;

 /**
  * lastReceiveTime is refreshed on every successful read; idleTimeout and expireTime use -1 (or
  * any value not above zero) to mean disabled and are checked by checkTimeouts.
  */
 private long lastReceiveTime = -1;
 private long idleTimeout = -1; 
 private long expireTime = -1;
 
 private StreamConnection streamConnection; 
 private HttpConnection httpConnection;
 
 private InputStream inputStream;
 private OutputStream outputStream;
 private OutputStream httpOutputStream;
 
 private int connectTimeout = 10000;
 private String productId = null;
 private String baseUrl = null;
 private String authUrl = null;
 private String path = null;
 private String host = null;
 private int port = -1;
 private String uri = null;
 private String proxyHeader = null; 
 private String carrierId = null;
 private String subscriberId = null;
 private String deviceModel = null;
 private String carrierProductId = null;
 private String storedId = null;
 private boolean storeIdEnabled = false;
 private String phoneNumber = null;
 private String origin = null;
 private String billing = null;
 private String locale = null;
 private boolean httpMode = false;
 private boolean authEnabled = false;
 private boolean tunnelMode = false;
 private boolean tunnelChunkedIn = false;
 private boolean chunkedOut = false;
 private boolean flushWrites = true;
 /**
  * Milliseconds without a send before a heartbeat is queued, and the HTTP polling period; 0 turns
  * heartbeats off.
  */
 private long keepAlive = 8000;
 /**
  * When positive, socket mode uses the single-thread runReadLoop and tells the server this
  * interval with command 5.
  */
 private short halfDuplex = 0;
 
 /**
  * Queued as the close frame; its final byte is overwritten on every graceful close.
  */
 private byte[] pingMessage =
 {
  0,            // Type
  0,0,0,1,      // Size 
   0,2,         // Command 
   0};          // Data - 0, 1 = expired, 2 = reset
 
 private boolean pendingReset = false;
 
 /**
  * Command 3 with an empty payload, so its size field stays zero and it can be queued as is.
  */
 private byte[] heartbeat =
 {
  0,            // Type
  0,0,0,0,      // Size 
   0,3,         // Command
 };

 // Commands from the client 
 
 private byte[] tunnelInit =
 {
  0,0,0,0,     // Session ID
  0,           // Type
  0,0,0,1,     // Payload Length 
   0,12,       // Command = Init tunnel
   0           // Chunked input flag
 };
 
 /**
  * Reads all configuration from application properties; a malformed numeric property throws
  * NumberFormatException, and missing required values throw RuntimeException at the end.
  */
 public ConnectionManager(MIDlet midlet, GenericReader dataHandler, GenericReader textHandler)
 {
  this.midlet = midlet;
  this.dataHandler = dataHandler;
  this.textHandler = textHandler;

  host = this.midlet.getAppProperty("JCI-Host"); 
  path = "";  

  String value;

  // If a larger connect timeout has been set, use it.
  if ((value = this.midlet.getAppProperty("JCI-CONN-TO")) != null)
  {
   int mgr;
   
   // The timeout can only be raised: a value of 5000 is ignored, 20000 replaces the default of
   // 10000.
   if ((mgr = Integer.parseInt(value)) > connectTimeout) 
    connectTimeout = mgr;
  }

  // If a port has been set, parse it as an int and put it in the base url.
  if ((value = this.midlet.getAppProperty("JCI-Port")) != null)
  {
   port = Integer.parseInt(value);
   baseUrl = new String("http://" + host + ":" + port + "/");
  } 
  else
   baseUrl = new String("http://" + host + "/");

  // If a uri has been set, append it onto our base url.
  if ((uri = this.midlet.getAppProperty("JCI-URI")) != null)
   baseUrl += uri + "/";

  // If a keep-alive has been set, parse it as a long, otherwise keep the default value.
  if ((value = this.midlet.getAppProperty("JCI-Keep-Alive")) != null)
   keepAlive = Long.parseLong(value);

  // If half-duplex mode has been set, parse it as a short, otherwise keep the default value.
  if ((value = this.midlet.getAppProperty("JCI-Half-Duplex")) != null)
   halfDuplex = Short.parseShort(value);

  authUrl = this.midlet.getAppProperty("JCI-Authentication-URL");
  if (authUrl != null)
   authEnabled = true;

  // If a http value has been set ("true" or something else) set a flag
  if ((value = this.midlet.getAppProperty("JCI-HTTP")) != null)
   httpMode = "true".equals(value);

  headers = new Hashtable();

  headers.put("Content-Type", "application/octet-stream");
  headers.put("Connection", "Keep-Alive");

  // The property names the header, and the property with that name supplies its value.
  if ((proxyHeader = this.midlet.getAppProperty("JCI-HTTP-Proxy-Header")) != null)
   headers.put(proxyHeader, this.midlet.getAppProperty(proxyHeader));
  
  tunnelMode = "true".equals(this.midlet.getAppProperty("JCI-HTTP-Tunnel"));
  chunkedOut = "true".equals(this.midlet.getAppProperty("JCI-HTTP-Tunnel-Chunked-Out"));
  tunnelChunkedIn = "true".equals(this.midlet.getAppProperty("JCI-HTTP-Tunnel-Chunked-In"));

  // Locale provided in a JCI property
  if ((value = this.midlet.getAppProperty("JCI-Locale")) != null)
   locale = value;

  // A single language listed in HO-LangList overrides it.
 
  if ((value = this.midlet.getAppProperty("HO-LangList")) != null)
  {
   // If there is more than one language listed, ignore this.
   if (value.indexOf(',') < 0)
   {
    // A single entry such as en-US becomes en, while fr is kept as it is.
    if (value.length() > 2)
     locale = value.substring(0, 2);
    else
     locale = value;
   }
  } 

  carrierId = this.midlet.getAppProperty("JCI-Carrier-Id");
  productId = this.midlet.getAppProperty("JCI-Product-Id");

  origin = this.midlet.getAppProperty("JCI-Origin");

  billing = this.midlet.getAppProperty("JCI-Billing");	

  carrierProductId = this.midlet.getAppProperty("JCI-Carrier-Product-Id");

  subscriberId = null;
  
  // Attempt to get a subscriber Id. First, look for a standard attribute "JCI-Carrier-Device-Id", if that is not 
  // available look for device specific attributes.
  
  String dId = this.midlet.getAppProperty("JCI-Carrier-Device-Id");
 
  if (dId == null)
  {
   // This property holds the name of a second property that carries the device id.
   String dIdSource = this.midlet.getAppProperty("JCI-Custom-Device-Id");
 
	if (dIdSource != null)
	 dId = this.midlet.getAppProperty(dIdSource);
  }

  if (dId != null)
   subscriberId = dId;
  
  deviceModel = this.midlet.getAppProperty("JCI-Device-Model");
  
  phoneNumber = this.midlet.getAppProperty("JCI-Phone-Number");

//   Get the phone #, look for a custom property "JCI-Custom-Phone-Number"
  
  if (phoneNumber == null)
  {
   // Same indirection as the device id; when it is absent, a carrier-specific lookup is tried.
   String phoneNumberSource = this.midlet.getAppProperty("JCI-Custom-Phone-Number");
     
   if (phoneNumberSource != null)
    phoneNumber = this.midlet.getAppProperty(phoneNumberSource);
   else
    phoneNumber = getSprintPhoneNumber();   
  }  
 
  // Should we use the RMS to store the ID? 
  storeIdEnabled = "true".equals(this.midlet.getAppProperty("JCI-Store-Id"));
 
  if (storeIdEnabled)
  {
   try
   {
    // The store is named from the product id, and record 1 holds the id; any failure leaves
    // storedId null, which later means a registration is sent instead of a hello.
    RecordStore x = RecordStore.openRecordStore("jci_" + productId, true);
 
    if (x.getNumRecords() != 0)
     // If we have one then read it
     storedId = new String(x.getRecord(1));
 
    x.closeRecordStore();
   } catch (Throwable e) {/* Do Nothing */}
  }
   
  // A port is required only when HTTP mode is off.
  if ((carrierId == null) || (productId == null) || (deviceModel == null) || (host == null) || ((port == -1) && !httpMode))
    throw new RuntimeException("Need Jad param " + carrierId + ":" + productId + ":" + deviceModel + ":" + host + ":" + port);
 }

 /**
  * The endless for loop acts as a breakable block: the protected property is returned only when
  * the carrier id and device model pass both checks, and any Throwable, including a missing class,
  * yields null.
  */
 private String getSprintPhoneNumber()
 {
  try
  {
   for (;;)
   {
    if (!carrierId.equals("spr"))
     break;
       
    if (deviceModel.startsWith("san-scp83"))
     break;

    return com.sprintpcs.util.System.getProtectedProperty("sprint.user.mdn");
   }
  } catch (Throwable t) { }

  return null;
 }
 
 // Start a new message: an optional session id placeholder, the type,
 // a size placeholder and the command.
 
 public final DataOutputStream beginMessage(int type, int command)
 {
  return beginMessageWithPrefix(type, command, false);
 }
 
 /**
  * Writes an optional 4-byte session placeholder, then type (1 byte), a 4-byte size placeholder
  * and command (2 bytes), so the header is 7 bytes, or 11 with the prefix; returns null if a frame
  * is already pending or a write fails.
  */
 private DataOutputStream beginMessageWithPrefix(int type, int command, boolean prefix)
 {
  DataOutputStream dos = null;
  
  try
  {
   if (buffer.size() != 0)
    throw new Exception("Can send only one message at a time");
  
   dos = new DataOutputStream(buffer);
 
   if (prefix)
    dos.writeInt(0);
   
   dos.writeByte(type);
   dos.writeInt(0);
   
   dos.writeShort(command);
  } catch (Throwable e) { dos = null; }
  
  return dos;
 }
 
 public final void clearBuffer()
 {
  buffer.reset();
 }

 /**
  * Peeks at the head of the queue; with no session yet, a non-control frame there makes this
  * return null and stay queued, which stops the draining loops so everything behind it waits too.
  * The command is read from bytes 5 and 6, which assumes no prefix.
  */
 private byte[] pollOutgoing()
 {
  byte[] message = null;
 
  synchronized (queue)
  {
   if (!queue.isEmpty())
   {
    message = (byte[]) queue.firstElement();
    
    if (sessionId == 0)
    {
     switch((message[5] << 8) + message[6])
     {
      case 2: case 3: case 1024: case 1025: break;
      default: return null;
     }
    }
    
    queue.removeElementAt(0);
   }
  }

  return message;
 }

 /**
  * Registration and hello frames jump to the front so they precede any application frames already
  * queued.
  */
 private void enqueue(byte[] message)
 {
  switch((message[5] << 8) + message[6])
  {
   case 1024: case 1025: queue.insertElementAt(message, 0); break;
   default: queue.addElement(message);
  }
  
  if (writerThread != null)
  {
   synchronized(queue) { queue.notify(); }
  }
 }

 /**
  * The size counts only the payload after the 7-byte header: a 10-byte frame with 3 payload bytes
  * gets size 3, written big-endian into bytes 1 to 4.
  */
 public final void finishMessage()
 { 
  byte[] message = buffer.toByteArray();
  
  buffer.reset();

  int size = message.length - 7;
 
  message[1] = (byte)(size >>> 24);
  message[2] = (byte)(size >> 16);  
  message[3] = (byte)(size >> 8);
  message[4] = (byte)size;
  
  enqueue(message);
 }


 /**
  * pendingReset makes the close frame carry the reset flag instead of the expiry flag.
  */
 public final synchronized void sendReset()
 {
  pendingReset = true;
  closeConnection(false); 
 }
 
 /**
  * While pendingReset is set, each hello carries R; it is cleared by a 1282 frame or by
  * updateProductId.
  */
 public final synchronized void reconnect()
 {
  pendingReset = true;
  connect();
 }

 /**
  * Clears leftover frames and any deadline before the reader thread starts; if any state flag is
  * set, the error is reported instead, and reportError then closes the existing connection
  * totally.
  */
 public final synchronized void connect()
 {
  if (starting || connected || closing)
   reportError(0x2000, 25, "Connection present");
  else
  {
   starting = true;

   queue.removeAllElements();
   expireTime = -1;
   readerThread = new Thread(this);
   readerThread.start();
  }
 }

 /**
  * Nulling both thread fields detaches the running threads, and host, port, URI and HTTP mode are
  * read again from the properties, which undoes any redirect taken from a 1282 frame.
  */
 private synchronized void resetState()
 {
  readerThread = writerThread = null;
  sessionId = tunnelSize = 0;
  setTimeout2(-1);
  
  httpMode = "true".equals(midlet.getAppProperty("JCI-HTTP"));
  
  host = midlet.getAppProperty("JCI-Host"); 
 
  String value = midlet.getAppProperty("JCI-Port");
  
  if (value != null)
  {
   port = Integer.parseInt(value);
   
   baseUrl = new String("http://" + host + ":" + port + "/");
  }
  else
   baseUrl = new String("http://" + host + "/");
  
  if (proxyHeader != null)
   headers.put(proxyHeader, midlet.getAppProperty(proxyHeader));

  uri = midlet.getAppProperty("JCI-URI");
  
  if (uri != null)
   baseUrl += uri + "/";
  
  // In case the close fails
  inputStream = null; outputStream = null; httpOutputStream= null;  
  streamConnection = null; httpConnection = null;
  
  buffer.reset();
 
  connected = starting = pendingReset = closing = false;
 }

 public final void disconnect()
 {
  closeConnection(false);
 }
 
 // A total close shuts everything down at once, otherwise a close message is queued
 public final synchronized void closeConnection(boolean total)
 {
  if (connected || starting)
  {
   if (!closing || total)
   {
    closing = true;
    
    // In HTTP polling mode there is no open stream to close, so both kinds of close reset state at
    // once.
    if (httpMode)
    {
     sessionId = tunnelSize = 0;
  
     resetState();
     
     return;
    }
    else
    {
     if (total)
     {
      // The streams are copied before resetState nulls the fields, then closed one per step, each
      // in its own try, so one failing close does not skip the rest.
      InputStream inputStreamC = inputStream;
      OutputStream outputStreamC = outputStream;
      OutputStream httpOutputStreamC = httpOutputStream;
  
      Connection streamConnectionC = streamConnection;
      Connection httpConnectionC = httpConnection;
  
      resetState();
  
      for (int i = 0; i < 5; i++)
      {
       try
       {
        switch(i)
        {
         case 0: if (inputStreamC != null) inputStreamC.close(); break;
         case 1: if (outputStreamC != null) outputStreamC.close(); break;
         case 2: if (httpOutputStreamC != null) httpOutputStreamC.close(); break;
         case 3: if (streamConnectionC != null) streamConnectionC.close(); break;
         case 4: if (httpConnectionC != null) httpConnectionC.close(); break;
        }
       } catch (Throwable e) { /* Ignore */ }
      }
  
      closing = false;
     } 
     else
     {
      queue.removeAllElements();
     
      if (pendingReset)
      {
       pingMessage[7] = 2;
  
       pendingReset = false;
      }
      else
       pingMessage[7] = ((expireTime != -1) && (System.currentTimeMillis() > expireTime)) ? (byte)0x01 : (byte)0x00;
  
      queue.addElement(pingMessage);
  
      if (writerThread != null)
      {
       synchronized(queue) { queue.notify(); }
      }
     }
   
    }
   
    // Disabling both timers keeps checkTimeouts from reporting again while the close completes.
    idleTimeout = -1;
    expireTime = -1;
   }
  }
 }

 /**
  * The first POST sends the 12-byte tunnelInit (matching its Content-Length), and exactly one
  * frame is read from its response, since length 0 stops readMessages after one pass; that frame
  * must be 261 and set tunnelSize. A second POST then becomes the upstream, prefixed by tunnelSize
  * as 4 bytes, while the first response stays the downstream.
  */
 private InputStream openTunnel(Thread mainThread) throws Throwable
 {
  InputStream inputStreamC;
  
  httpConnection = (HttpConnection)Connector.open(baseUrl + path);
  
  httpConnection.setRequestMethod(HttpConnection.POST);
 
  Enumeration enumeration = headers.keys();
  String key = null;
  String value = null;
  
  while (enumeration.hasMoreElements()) 
  { 
   key = (String)enumeration.nextElement();
   value = (String)headers.get(key);

   httpConnection.setRequestProperty(key,value);
  }
 
  httpConnection.setRequestProperty("Content-Length", "12");
 
  httpOutputStream = ((OutputConnection)httpConnection).openOutputStream();
 
  // Byte 11 is the last byte of tunnelInit, the chunked-input flag.
  tunnelInit[11] = tunnelChunkedIn ? (byte)1 : (byte)0;
  
  httpOutputStream.write(tunnelInit);
 
  if (flushWrites)
   httpOutputStream.flush();
 
  // open input stream from url connection
  inputStream = inputStreamC = ((InputConnection) httpConnection).openInputStream(); 
 
  int code = httpConnection.getResponseCode();
 
  if (code == HttpConnection.HTTP_OK) 
  {  
   long length = 0;
  
   readMessages(inputStreamC, length, mainThread);
  
   if (tunnelSize != 0)
   {
    streamConnection = (HttpConnection)Connector.open(baseUrl + path);
  
    ((HttpConnection)streamConnection).setRequestMethod(HttpConnection.POST);
 
    enumeration = headers.keys();
    
    if (chunkedOut)
     ((HttpConnection)streamConnection).setRequestProperty("transfer-encoding", "chunked");
    else
     ((HttpConnection)streamConnection).setRequestProperty("Content-Length", "10000000");
      
    while (enumeration.hasMoreElements()) 
    { 
     key = (String)enumeration.nextElement();
     value = (String)headers.get(key);
 
     ((HttpConnection)streamConnection).setRequestProperty(key,value);
    }
  
    outputStream = ((OutputConnection)streamConnection).openOutputStream();
   
    byte[] sizeBuffer = new byte[4];
    
    sizeBuffer[0] = (byte)(tunnelSize >>> 24);
    sizeBuffer[1] = (byte)(tunnelSize >> 16);
    sizeBuffer[2] = (byte)(tunnelSize >> 8);
    sizeBuffer[3] = (byte)tunnelSize;
   
    outputStream.write(sizeBuffer);
    
    if (flushWrites)
     outputStream.flush();  
    
    tunnelMode = true;
    httpMode = false;
    
   }
   else
    throw new Exception("Tunnel failed!");   
  }
  else
   throw new Exception("Invalid return code thrown " + code); 
 
  return inputStreamC;
 } 

 
 /**
  * The idle check wins over the deadline: with lastReceiveTime 1000 and idleTimeout 64000, error
  * 31 fires once the clock passes 65000. Both timers are then disabled, so each fires once, and
  * codes 23 and 31 lead reportError to a graceful close.
  */
 private final void checkTimeouts()
 {
  long now = System.currentTimeMillis();
 
  if ((idleTimeout > 0) && (now > (lastReceiveTime + idleTimeout)))
  {
   reportError(0x2000, 31, "Connection lost.");
   idleTimeout = expireTime = -1;
  }
  else if ((expireTime > 0) && (now > expireTime))
  {
   reportError(0x2000, 23, "Connection lost..");
   idleTimeout = expireTime = -1;
  }
 }
 
 /**
  * Half-duplex, single thread: each pass blocks until one whole frame is read, then writes every
  * releasable queued frame, so the registration or hello queued here is written only after the
  * first incoming frame.
  */
 private final void runReadLoop(InputStream inputStreamC, Thread mainThread) throws Exception
 {
  // Send the registration
  
  if (storedId == null)
   sendRegistration();
  else
   sendHello();
  
  while (readerThread == mainThread)
  {
   // Read any messages
   readMessages(inputStreamC, 0, mainThread);

   // Check for outgoing messages
   for (byte[] message = null; (message = pollOutgoing()) != null; )
   {
    outputStream.write(message);
    outputStream.flush();
   }

   checkTimeouts();
  }
 }
 
 /**
  * The writer is started under the lock and only while this thread is still the current reader, so
  * a connection closed during setup gets no writer.
  */
 private final void startReadLoop(InputStream inputStreamC, Thread mainThread) throws Exception
 {
  synchronized(this)
  {
   if (readerThread == mainThread)
   {
    writerThread = new Thread(this);
  
    if (writerThread != null)
     writerThread.start();
   }
  }
  
  if (storedId == null)
   sendRegistration();
  else
   sendHello();
  
  while (isConnected() && (readerThread == mainThread))
   readMessages(inputStreamC, 0, mainThread);
 }
 
 /**
  * The stream is captured once, so resetState nulling the field cannot break a write in progress;
  * the loop ends when this thread is no longer writerThread. The queue wait lasts up to keepAlive
  * plus 2 ms (8002 for 8000), or 1001 ms when keepAlive is 0.
  */
 private final void writeLoop(Thread mainThread)
 {
  long lastSendTime;
  boolean idleTimeoutInSeconds = keepAlive > 0;
  
  OutputStream outputStreamC = outputStream;
  
  lastSendTime = System.currentTimeMillis();

  try
  {
   long maxWait = idleTimeoutInSeconds ? (keepAlive + 1) : 1000; 
  
   while (isConnected() && (writerThread == mainThread))
   {
    long now = System.currentTimeMillis();
    
    if (idleTimeoutInSeconds && (now > (lastSendTime + keepAlive)))
    {
     enqueue(heartbeat);
     // one heartbeat a period, even while a message the session must wait for holds the queue
     lastSendTime = now;
    }
    
    for (byte[] message = null; (message = pollOutgoing()) != null; )
    {  
     lastSendTime = now;
     
     outputStreamC.write(message);
     
     if (flushWrites)
      outputStreamC.flush();
    }
    
    checkTimeouts();
    
    synchronized(queue) 
    { 
     if (queue.size() <= 0)
      queue.wait(maxWait + 1); 
    }
   }
  }
  catch (Throwable e)
  {
   // Only the current writer reports; a writer detached by resetState fails silently.
   if (writerThread == mainThread)
    reportError(0x2000, 1, "Connection lost!!!");
  }
 }
 
 public final void run()
 {
  Thread mainThread = Thread.currentThread();
  
  try
  {
   if (readerThread == mainThread)
   {
    int bitmask = 0;
    
    try
    {
     // HTTP polling: each pass sleeps one second. With keepAlive 8000 the counter starts at 8 and
     // counts down to 1 over seven idle passes, so an empty poll is posted about every 8 seconds,
     // and at once whenever the queue has frames; with keepAlive under 2000, every pass posts.
     if (httpMode && (!tunnelMode))
     {
loop:    while (true)
      {
       synchronized(this)
       {
        starting = false;
        connected = true;
       } 

       if (storedId == null)
        sendRegistration();
       else
        sendHello();  
       
       int counter = (int)(keepAlive / 1000);
       
       while (true)
       { 
        ByteArrayOutputStream messagePosts = null;
   					
        if (queue.isEmpty() && (counter > 1))
         counter--;
        else
        {
         boolean twentyOnly = true;
         
         // The four zero bytes reserve room for the session id that postRequest writes in.
         messagePosts = new ByteArrayOutputStream(256);
         messagePosts.write(0);
         messagePosts.write(0);
         messagePosts.write(0);
         messagePosts.write(0);
       
         for (byte[] message = null; (message = pollOutgoing()) != null; )
         {
          int command = (message[5] << 8) + message[6];
          
          if ((command != 2049) && (command != 2054) && (command != 2060))
           twentyOnly = false;
          
          messagePosts.write(message);
         }
         
         // A heartbeat is appended when the batch is empty or holds only commands 2049, 2054 and
         // 2060.
         if (twentyOnly)
          messagePosts.write(heartbeat);
         
         counter = (int)(keepAlive / 1000);
        }
       
        if (messagePosts != null)
        {
         byte[] data = messagePosts.toByteArray();
    
         // On failure postRequest reports 0x2002, which resets state and nulls readerThread, so
         // the outer catch below skips a second report.
         postRequest(baseUrl, headers, data, true);
        } 
    
        try { Thread.sleep(1000); } catch (Throwable e) {};
    
        checkTimeouts();
        
        if (readerThread != mainThread)
         break loop;
       }
      } 
     }
     else
     {
      // Eight times keepAlive with a floor of 10000 ms: 8000 gives 64000, 1000 gives 10000.
      idleTimeout = (keepAlive << 3) < 10000 ? 10000 : (keepAlive << 3); // X8
      InputStream inputStreamC;

      if (storedId == null)
      {
       // With authentication the registration is posted synchronously to the auth URL first; if
       // its response delivers no 1280 id, the thread returns without connecting or reporting.
       if (authEnabled)
       {
        sendRegistration();
        
        if (storedId == null)
         return;
       }
      }
  
      if (tunnelMode)
       inputStreamC = openTunnel(mainThread);
      else 
      {
       String url = "socket://" + host + ":" + port + path;
       
       streamConnection = (StreamConnection)Connector.open(url, Connector.READ_WRITE, true);
       inputStreamC = inputStream = ((InputConnection)streamConnection).openInputStream(); 
       outputStream = ((OutputConnection)streamConnection).openOutputStream();

       // Tell the server the half-duplex interval
       if (halfDuplex > 0)
       {
        // Sixteen times halfDuplex with a floor of 10000 ms: 1000 gives 16000, 500 gives 10000.
        idleTimeout = (halfDuplex << 4) < 10000 ? 10000 : (halfDuplex << 4); // X16 
 
        int command = 5;

        // A hand-built frame: type 0, size 2, command 5, then the 2-byte interval as payload.
        byte[] data = new byte[9];
        data[0] = 0; data[1] = 0; data[2] = 0; data[3] = 0;
        data[4] = 2;
        data[5] = (byte)(command >> 8);
        data[6] = (byte)command;
        data[7] = (byte)(halfDuplex >> 8);
        data[8] = (byte)halfDuplex; 
        
        outputStream.write(data);
        outputStream.flush();
       }
      }
      
      synchronized(this)
      {
       // Flags are set only if this thread is still the reader, so a connection closed during
       // setup is never marked connected.
       if (readerThread == mainThread)
       {
        starting = false; 
        connected = true; 
       }
      }
      
      // Separates failures before the connection was up from later ones, to choose the error text.
      bitmask = 1;
      
      lastReceiveTime = System.currentTimeMillis();
      
      if (halfDuplex > 0)
       runReadLoop(inputStreamC, mainThread);
      else
       startReadLoop(inputStreamC, mainThread);
     }
    }
    catch (Throwable e)
    {
     if (readerThread == mainThread)
     {
      if (bitmask == 0)
       reportError(0x2000, 1, "No connection");
      else
       reportError(0x2000, 1, "Connection lost!");
     }
    }
   } 
   else
    writeLoop(mainThread);
  } catch (Throwable th) { th.printStackTrace(); }
 }
   
 /**
  * Resends the half-duplex interval and a hello carrying the new product id; pendingReset is
  * cleared first so that hello carries no R.
  */
 public final void updateProductId(String appId)
 {
  productId = appId;
  pendingReset = false;
  
  if (isConnected())
  {
   try
   {   
    if ((halfDuplex > 0) && !httpMode)
    {
     int mType = 0; 
     int command = 5;
     
     DataOutputStream dos = this.beginMessageWithPrefix(mType, command, false);
     
     dos.writeShort(halfDuplex); 
     this.finishMessage();
    }
    
    sendHello();
   } catch (Throwable e) { reportError(0x2000, 1, "No connection"); }  
  }
 } 
  
 public final String getProductId()
 {
  return productId;
 }
 
 /**
  * The entry count is written as a single byte, so only its low 8 bits are sent, followed by each
  * key and value in modified UTF-8 with a 2-byte length.
  */
 private static void writeHeaders(DataOutputStream dos, Hashtable headers) throws IOException
 {
  dos.write(headers.size());
  
  String key = null;
  String value = null;
 
  for (Enumeration enumeration = headers.keys(); enumeration.hasMoreElements(); ) 
  { 
   key = (String)enumeration.nextElement();
   value = (String)headers.get(key);

   dos.writeUTF(key);
   dos.writeUTF(value);
  }
 }
 
 /**
  * Stores an absolute deadline: 30000 means 30 seconds from now, after which checkTimeouts reports
  * 23; zero or less disables it.
  */
 public final void setTimeout2(long to)
 {
  if (to > 0)
   expireTime = System.currentTimeMillis() + to;
  else
   expireTime = -1;
 }
 
 public final synchronized boolean isConnected()
 {
  return connected;
 }

 private synchronized boolean isClosing()
 {
  return closing;
 }
  
 /**
  * While closing, any error forces a total close and the handler is not told. Otherwise context
  * 0x2000 closes gracefully for 23 and 31 and totally for other codes, 0x2002 resets state, and
  * other contexts, such as those from server error frames, are only forwarded.
  */
 private void reportError(int errorContext, int error, String t)
 {
  if (isClosing())
  {
   closeConnection(true);
  
   return;
  }
  
  if (errorContext == 0x2000)
  {
   switch(error)
   {
    case 23: closeConnection(false); break;
    case 31: closeConnection(false); break;
    default: closeConnection(true); break;
   }
  }
  else if (errorContext == 0x2002)
   resetState();

  dataHandler.handleConnectionError(errorContext, error, t);
 }
 
 /**
  * Command 1025 carries a fixed client string, the stored id, the product id and a map of optional
  * attributes; H is sent only together with G.
  */
 private void sendHello() throws IOException
 {
  DataOutputStream dos = beginMessage(2, 1025);
   
  dos.writeUTF("6.0.5r.J2ME/htaspcuo");
  
  dos.writeUTF(storedId);
  dos.writeUTF(productId);
  
  Hashtable hashtable = new Hashtable();
  
  if (carrierProductId != null)
  {
   hashtable.put("G", carrierProductId);
   hashtable.put("H", httpMode + "");
  }
  
  if (deviceModel != null)
   hashtable.put("M", deviceModel);
  if (carrierId != null)
   hashtable.put("C", carrierId);
  if (pendingReset == true)
   hashtable.put("R", "true");
  if (origin != null)
   hashtable.put("O", origin);
  if (billing != null)
   hashtable.put("B", billing);
 
  if (locale != null)
   hashtable.put("L", locale);
    
  writeHeaders(dos, hashtable);
  
  finishMessage();
 }
 
 /**
  * With authentication the frame has the session prefix, so the size sits in bytes 5 to 8 and
  * equals length minus 11: 4 + 7 + 20 bytes gives size 20. That frame bypasses the queue and is
  * posted straight to the auth URL with its own headers.
  */
 private void sendRegistration() throws Exception
 {
  byte[] data;
  
  DataOutputStream dos = null;
  
  dos = beginMessageWithPrefix(2, 1024, authEnabled);
   
  Hashtable hashtable = new Hashtable();

  hashtable.put("C", carrierId);
  hashtable.put("M", deviceModel);
  
  if (phoneNumber != null)
   hashtable.put("P", phoneNumber); 

  if (subscriberId != null)
   hashtable.put("subid", subscriberId); 

  if (carrierProductId != null)
   hashtable.put("G", carrierProductId); 
 
  if (origin != null)
   hashtable.put("O", origin);
 
  if (billing != null)
   hashtable.put("B", billing);	

  writeHeaders(dos, hashtable);
  
  if (authEnabled)
  {
   data = buffer.toByteArray();       
  
   buffer.reset();
  
   int size = data.length - 7 - 4;
  
   data[5] = (byte)(size >>> 24);
   data[6] = (byte)(size >> 16);  
   data[7] = (byte)(size >> 8);
   data[8] = (byte)size;
  
   hashtable = new Hashtable();
  
   hashtable.put("Content-Type", "application/octet-stream");
   hashtable.put("Connection", "Keep-Alive");
  
   if (proxyHeader != null)
    hashtable.put(proxyHeader, midlet.getAppProperty("AUTH_HOST"));
  
   postRequest(authUrl, hashtable, data, true);
  }
  else
   finishMessage();
 }
 
 /**
  * The first four bytes of data are overwritten with the session id, so callers must reserve them.
  * A non-200 reply reports 0x2002 and returns null; any exception is reported and rethrown as a
  * failed post; response frames are dispatched through readMessages.
  */
 private byte[] postRequest(String urlBase, Hashtable headers, byte[] data, boolean responseExpected) throws Exception
 {
  HttpConnection http = null;
  InputStream is = null;
  OutputStream os = null;
  
  byte[] response = null;
  
  try
  {   
   String key = null;
   String value = null;

   http = (HttpConnection)Connector.open(urlBase + path);
   
   http.setRequestMethod(HttpConnection.POST);
   
   for (Enumeration enumeration = headers.keys(); enumeration.hasMoreElements(); ) 
   { 
    key = (String)enumeration.nextElement();
    value = (String)headers.get(key);
    
    http.setRequestProperty(key,value);
   }
   
   data[0] = (byte)(sessionId >>> 24);
   data[1] = (byte)(sessionId >> 16);
   data[2] = (byte)(sessionId >> 8);
   data[3] = (byte)sessionId;
   
   http.setRequestProperty("Content-Length", "" + data.length);
        
   os = ((OutputConnection)http).openOutputStream();
   
   os.write(data);
   
   is = ((InputConnection)http).openInputStream(); 
   
   int respCode = http.getResponseCode(); 

   if (respCode != HttpConnection.HTTP_OK) 
   {
    reportError(0x2002, 0, "Connection lost...");
    return null;
   }
    
   // When the length is unknown (-1), readMessages still reads one frame, since -1 minus its size
   // is already negative.
   long length = ((ContentConnection)http).getLength();
   
   readMessages(is, length, null);
  }
  catch (Throwable e)
  {
   reportError(0x2002, 1, "Connection lost!!");
   
   throw new Exception("Post failed");
  }
  finally
  {
   if (http != null)
   {
    // Each close runs in its own try, so a failure does not skip the others.
    for (int i = 0; i < 3; i++)
    {
     try
     {
      switch(i)
      {
       case 0: if (is != null) is.close(); break;
       case 1: if (os != null) os.close(); break;
       case 2: http.close(); break;
      }
     } catch (Throwable e) { /* Do Nothing */ }
    }
   }
  }
  
  return response;
 }

 
 /**
  * Reads frames of a 7-byte header plus payload and repeats while the declared length is not used
  * up: length 20 with two 3-byte payloads gives 20 - 10 = 10, then 0, so two frames. The command
  * is taken from the header before the payload overwrites the same array from offset 0.
  */
 private void readMessages(InputStream is, long length, Thread mainThread) throws Exception
 {  
  int bytesToRead;
  do
  {
   byte[] data = new byte[256];
  
   int message = 0;
   long bytesRead;
   
   int byteCount = 7;
   bytesToRead = -1;
   int startAt = 0;

   while (byteCount > 0)
   {
    if ((bytesRead = is.read(data, startAt, byteCount)) < 0)
     throw new Exception("No connection");
    else if (bytesRead > 0) 
    {
     lastReceiveTime = System.currentTimeMillis();
  
     if ((byteCount -= bytesRead) == 0)
     {
      // The header has been read, switch to reading the payload
      if (bytesToRead == -1)
      {
       message = (int)((data[5] << 8) + data[6]);
   
       // The masks keep the three lower bytes unsigned; a negative total is treated as a broken
       // stream.
       bytesToRead = (int)((data[1] << 24 & ~0x00ffffff) + (data[2] << 16 & 0x00ff0000) + (data[3] << 8 & 0x0000ff00) + (data[4] & 0x000000ff)); 
       
       if (bytesToRead < 0)
        throw new Exception("No connection");
      
       byteCount = bytesToRead;
       
       startAt = 0;
       
       if (bytesToRead > data.length)
       {
        try
        {
         data = new byte[bytesToRead];
        } catch (OutOfMemoryError e) 
        {
         System.gc();
         
         byte[] buffer = new byte[256];
         
         bytesRead = 0;
         
         while (bytesRead < bytesToRead)
         {
          int n = is.read(buffer, 0, (int)Math.min(256L, bytesToRead - bytesRead));
          
          if (n < 0)
           throw new Exception("No connection");
          
          bytesRead += n;
         }
         
         reportError(message, 30, "Not enough memory");    
         
         return;
        }
       }
     
      }   
     }
     else
      startAt += bytesRead;
    }
   }
  
   DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, bytesToRead));
 
   // Frames are handled only for the current reader or for a POST response, and while closing only
   // command 2 gets through, so a close can still complete.
   if (((mainThread == null) || (mainThread == readerThread)) && (!isClosing() || (message == 2)))
   {
    // High bit set marks an error frame: the low 15 bits are the context, then an unsigned byte
    // code and a text.
    if ((message & 0x8000) == 0x8000)
     reportError(message & 0x7fff, dis.readUnsignedByte(), dis.readUTF());
    else
    {
     switch(message)
     {
      // The new id overwrites record 1 or creates it; without authentication a hello follows at
      // once, otherwise run opens the connection and the read loop sends the hello.
      case 1280:
      {
       storedId = dis.readUTF();
      
       if (storeIdEnabled)
       {
        try
        {
         RecordStore x = RecordStore.openRecordStore("jci_" + productId, true);
    
         if (x.getNumRecords() == 0)
          x.addRecord(storedId.getBytes(), 0, storedId.getBytes().length);
         else
          x.setRecord(1, storedId.getBytes(), 0, storedId.getBytes().length);
      
         x.closeRecordStore();
        } catch (Throwable e) { /* Do Nothing */ }
       }
       
       if (!authEnabled)
        sendHello();
       break;
       }
      case 1281: case 0x2000: reportError(0x2000, 0, dis.readUTF()); break;
      // Session start: the id, manager host, port and path. An empty host, a port of 0 or less or
      // an empty path keeps the current value, and with a proxy header host:port goes into that
      // header instead; a nonzero session id then releases queued application frames in
      // pollOutgoing.
      case 1282: 
      {
       int sID = dis.readInt();
 
       String mgrH = dis.readUTF();
       int mgrP = (int)dis.readShort();
       
       if (proxyHeader != null)
        headers.put(proxyHeader, mgrH + ":" + mgrP);
       else 
       {
        host = "".equals(mgrH) ? host : mgrH;
        port = mgrP <= 0 ? port : mgrP;
       }
       
       String mgrPath = dis.readUTF();
       
       uri = "".equals(mgrPath) ? uri : mgrPath;
       
       // The port is left out when it is 0 or less, and the URI segment when it is null.
       baseUrl = "http://" + host + (port > 0 ? (":" + port) : "") + "/" + (uri == null ? "" : (uri + "/"));
       
       sessionId = sID;
       pendingReset = false;
       
       try
       {
        dataHandler.handleMessage(message, dis);
       } catch (Throwable ap) { throw new Exception("Exception in Application Code (processCommand):" + ap.getClass() + ":" + ap.getMessage()); } 
       break;
      }
      case 1283: 
      {
       // Forwarded to the handler only for a plain socket without keep-alive or half-duplex; a new
       // registration is queued in every mode.
       if ((keepAlive == 0) && (halfDuplex == 0) && !httpMode)
        dataHandler.handleMessage(message, dis);
       
       sendRegistration();
       break;
      }
      case 261: 
       tunnelSize = dis.readInt();
       break;
      // Without a text handler, only priority 1 notices are shown, as a 10-second alert that then
      // returns to the current screen.
      case 8193: 
      {
       int priority = dis.read();
       int entryNum = dis.read();

       String text = dis.readUTF();
       
       if (textHandler == null)
       {
        if (priority == 1)
        {
         Alert splash = new Alert(null, text, null, AlertType.INFO);
   
         splash.setTimeout(10000);

         Display.getDisplay(midlet).setCurrent(splash, Display.getDisplay(midlet).getCurrent());
        }
       }
       else
        textHandler.handleServerNotice(entryNum, text);
       break; 
      }
      case 2: closeConnection(true); break;
      case 3: break;
      // Handler exceptions are wrapped so the caller's catch treats them as a lost connection.
      default: 
      {
       try
       {
        dataHandler.handleMessage(message, dis); 
       }
       catch (Throwable t) 
       {
        throw new Exception("Exception in Application Code (processCommand):" + t.getClass() + ":" + t.getMessage());
       }
      }
     }
    }
   }
   
   dis.close();
  } while ((length -= (7 + bytesToRead)) > 0);
 }
 
}
