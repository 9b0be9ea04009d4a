/*
 * Runs a MIDlet client that sends short named requests to a server through ConnectionManager and
 * builds screens from the binary replies. Requests such as "setup", "page", "2pass", "image" and
 * "size" are written through openOutputStream and sent by flushMessage. Replies arrive in
 * handleMessage and are decoded by message type and opcode. A page reply becomes a ScrollableList
 * of items. Frames still lacking image data become FrameLoader entries, kept within a memory
 * budget and fetched in a second pass. finishPageLoad then shows the page and sends one queued
 * request. Theme, layout and page replies are saved in a RecordStoreManager under keys built from
 * product id, a tag and the app version, and are replayed from there instead of requested again.
 * requestState, suspended and resumeFailed are shared by all paths and decide when a request may
 * go out and when a resume counts as finished.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GenericReader extends MIDlet {
	private Display display;
	private Displayable currentScreen;
	public MainCanvas canvas;
	public ConnectionManager connection;
	/**
	 * Serialized "page" requests that sendPage queues while another request is outstanding;
	 * finishPageLoad takes them from the front.
	 */
	private Vector outbox;
	/**
	 * FrameLoader entries, least recently used first: updateEntries moves reused loaders to the
	 * end, and eviction in reply 110 removes index 0.
	 */
	private Vector entries;
	/**
	 * Budget sent by the server in opcode 100; reply 110 evicts old entries until a new frame's
	 * cost fits under it.
	 */
	private int memoryLimit;
	/**
	 * Sum of the costs added in reply 110, reduced in removeEntry by each removed loader's
	 * getLoadIndex().
	 */
	private int usedMemory;
	private String appVersion;
	private ScrollableList currentPage;
	private Page currentPageKey;
	public TextFieldRow wordList;
	public GridCanvas pageView;
	private MediaItem2 mediaPlayer;
	public boolean hasWordList;
	private boolean needsPageSync;
	/**
	 * Zero means idle. sendPage sets it to -1 while a page request is outstanding, sendTwoPass
	 * raises it to the count of frames requested, and each reply 110 lowers it by one.
	 */
	private byte requestState;
	private boolean resumed;
	/**
	 * Deferred page currently being fetched or replayed; finishPageLoad stores the result under it
	 * in deferredPages.
	 */
	private Page pendingKey;
	/**
	 * Maps each deferred Page to an Integer(0) placeholder while it is unloaded, or to its
	 * ScrollableList once loaded.
	 */
	private Hashtable deferredPages;
	private final RecordStoreManager store;
	private Hashtable imageCache;
	private String bookmarkKey;
	private short imageCount;
	private String appName;
	public boolean suspended = false;
	private boolean resumeFailed = false;
	private byte retryCount;
	private final boolean legacyDevice;
	private final boolean supportsResume;
	private final boolean noBookmarks;
	private String pendingAppName;
	private boolean firstMessage = true;

	public GenericReader() {
		display = Display.getDisplay(this);
		canvas = new MainCanvas(this);
		currentScreen = canvas;
		outbox = new Vector();
		store = new RecordStoreManager();
		entries = new Vector();
		usedMemory = 0;
		deferredPages = new Hashtable();
		retryCount = 0;
		// Requires the descriptor to define both properties, because startsWith is called on each
		// result directly.
		legacyDevice = getAppProperty("JCI-Device-Model").startsWith("sam-d")
		|| (getAppProperty("JCI-Carrier-Id").startsWith("tmo")
				&& getAppProperty("JCI-Device-Model").startsWith("sam-"));
		supportsResume = true;
		noBookmarks = getAppProperty("JCI-Device-Model").startsWith("sam-i607")
		|| getAppProperty("JCI-Device-Model").startsWith("blk-");
	}

	protected void startApp() {
		// pauseApp sets pendingAppName when it drops the whole session, so this path reconnects to
		// the same product.
		if (pendingAppName != null) {
			openSession();
			pendingAppName = null;
		} else {
			// Screen state 5 and an open external-URL dialog end the app instead of resuming it;
			// pauseApp checks the same two conditions.
			if (canvas.getScreenState() == 5 || canvas.isExternalUrlDialog()) {
				exitApp();
				return;
			}
			if (suspended && currentScreen == canvas) {
				display.setCurrent(currentScreen);
				// Legacy devices never closed the connection in pauseApp, so clearing the flag is
				// enough; other devices reconnect through resumeConnection.
				if (legacyDevice) {
					suspended = false;
				} else {
					resumeConnection();
				}
				canvas.resume();
				return;
			}
		}
		display.setCurrent(currentScreen);
	}

	protected void pauseApp() {
		// In this state, or with no page yet, the session is dropped entirely; its product id is
		// kept so startApp reopens the same product. Before the intro's first tick there is none.
		if (canvas.getScreenState() == 1 || canvas.currentPage == null) {
			if (connection != null) {
				pendingAppName = this.connection.getProductId();
				connection.closeConnection(true);
				connection = null;
			}
			return;
		}
		if (canvas.getScreenState() == 5 || canvas.isExternalUrlDialog()) {
			exitApp();
			return;
		}
		// Remembers the displayed screen, which may be a Form, so that startApp shows it again.
		currentScreen = display.getCurrent();
		if (!suspended && currentScreen == canvas) {
			canvas.pause();
			if (legacyDevice) {
				suspended = true;
			} else {
				suspendConnection(supportsResume);
			}
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public final void openSession() {
		if (connection == null) {
			connection = new ConnectionManager(this, this, this);
			// On reopen, appName keeps the home product from the first session, and reloadCurrent
			// returns to it.
			if (pendingAppName != null) {
				connection.updateProductId(pendingAppName);
				store.listByPrefix(pendingAppName);
			} else {
				appName = connection.getProductId();
				store.listByPrefix(appName);
			}
			connection.connect();
		}
	}

	/**
	 * Drops frame loaders, history and the shown page, then switches to product key and reloads
	 * its record names; reloadCurrent and page code -9996 use it.
	 */
	private void resetTo(String key) {
		entries.removeAllElements();
		usedMemory = 0;
		canvas.clearHistory();
		currentPageKey = null;
		if (canvas.currentPage != null) {
			canvas.currentPage.release();
			canvas.currentPage = null;
		}
		connection.updateProductId(key);
		store.listByPrefix(key);
		System.gc();
	}

	public final void exitApp() {
		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {
		}
	}

	public final void handleServerNotice(int code, String text) {
		// Code 10 splits the text at the first "http:": everything from there on is passed as the
		// dialog's URL and the rest as its message.
		if (code == 10) {
			connection.setTimeout2(-1);
			String url = "";
			int index;
			if ((index = text.indexOf("http:")) != -1) {
				url = text.substring(index);
				text = text.substring(0, index);
			}
			canvas.showDialogWithUrl(text, url);
		} else {
			// Code 11 also takes the previous history entry back as the current page key.
			if (code == 11) {
				connection.setTimeout2(-1);
				currentPageKey = canvas.popHistory();
			}
			canvas.showDialogWithUrl(text, null);
		}
		requestState = 0;
	}

	public final void handleConnectionError(int kind, int code, String text) {
		System.gc();
		// handleMessage resets this count on every reply, so only four errors in a row without a
		// reply reach the final dialog.
		retryCount++;
		connection.setTimeout2(-1);
		// Clears a pending normal resume first, so the dialogs below are not covered by the
		// resuming message.
		onSizeAck(1);
		if (retryCount > 3) {
			canvas.showDialogWithUrl("No connection currently available.  Please try again later.", "");
			return;
		}
		if (code == 23) {
			suspendConnection(supportsResume);
			canvas.showDialog("Request Timeout. Do you want to try to resume?  Pressing NO will Exit.");
			return;
		}
		if (kind == 8192 || kind == 8194) {
			if (connection.isConnected()) {
				suspendConnection(supportsResume);
				canvas.showDialog(
					new StringBuffer().append(text).append(" Try to resume?  NO will exit application.")
						.append("(9)").toString());
			} else {
				suspendConnection(supportsResume);
				canvas.showExitScreen();
				canvas.showDialog(
					new StringBuffer().append(text).append(" Try to resume?  NO will exit application.")
						.append("(8)").toString());
			}
		} else if (code == 19) {
			resumeFailed = true;
			canvas.showMessage(
				"Could not resume current session. Restarting application. Press EXIT to quit.");
			canvas.clearHistory();
			currentPageKey = null;
			firstMessage = true;
			if (canvas.currentPage != null) {
				canvas.currentPage.release();
				canvas.currentPage = null;
			}
			requestState = 0;
			if (!connection.isConnected()) {
				suspended = true;
				connection.connect();
			} else {
				suspended = true;
				sendSetup();
			}
		} else {
			canvas.showDialogWithUrl(new StringBuffer().append(text).append("(2)").toString(), null);
		}
	}

	public final void handleMessage(int messageType, DataInputStream stream) {
		connection.setTimeout2(-1);
		retryCount = 0;
		int width = this.canvas.width;
		int height = this.canvas.height;
		try {
			// Marks the start of the whole message, opcode included, so that a scrollable page can
			// later be reset and cached as a full replayable message.
			stream.mark(stream.available() + 1);
			message: switch (messageType) {
			case 1282:
				this.canvas.showExitScreen();
				if (!suspended || resumeFailed) {
					sendSetup();
				} else {
					requestState = 0;
					restorePages();
				}
				onSizeAck(1);
				break;
			// Opcodes that end with "break message" skip page building; those whose break only
			// leaves the inner switch (101, 102) fall through and build a page from the rest of
			// the stream.
			case 2320: {
				byte opcode;
				switch (opcode = stream.readByte()) {
				case 50: {
					byte state = stream.readByte();
					if (mediaPlayer != null) {
						switch (state) {
						case -1:
							mediaPlayer.onRelease();
							break;
						case 1:
							mediaPlayer.play();
							break;
						case 2:
							mediaPlayer.stop();
							break;
						default:
							break;
						}
					}
					break message;
				}
				case 51:
					// The byte is a duration in seconds; vibrate takes milliseconds.
					display.vibrate(stream.readByte() * 1000);
					break message;
				case 100: {
					int firstInt = stream.readInt();
					int secondInt = stream.readInt();
					// A page key already in use, for example after a resume, is kept, and the one
					// sent is read and discarded.
					if (this.currentPageKey == null) {
						this.currentPageKey = new Page(firstInt, secondInt, stream.readUTF(), (byte)0);
					} else {
						stream.readUTF();
					}
					appVersion = stream.readUTF();
					boolean cFlag = stream.readBoolean();
					boolean lFlag = stream.readBoolean();
					this.canvas.animateTransitions = stream.readBoolean();
					stream.readUTF();
					RecordStoreManager manager = this.store;
					String productId = connection.getProductId();
					String version = appVersion;
					String prefix = productId;
					// Deletes stale records of this product. A name is deleted if it starts with
					// the product id, contains no "_B_", and its text after the last '_' differs
					// from the version. With product "abc" and version "3", "abc_C__2" is deleted
					// and "abc_C__3" is kept.
					for (int i = 0; i < manager.names.size(); i++) {
						String entry;
						String suffix;
						if ((entry = (String)manager.names.elementAt(i)).startsWith(prefix) && entry.indexOf("_B_") == -1
							&& !(suffix = entry.substring(entry.lastIndexOf('_') + 1)).equals(version)) {
							manager.deleteStore(entry);
						}
					}
					memoryLimit = stream.readInt();
					// Optional device report: free memory, screen size, profiles, metrics for six
					// proportional fonts (plain and bold, each in small, medium and large), then
					// the media content types for http and rtsp and the supported protocols, with
					// -1 sent for a null list.
					if (stream.readBoolean()) {
						try {
							DataOutputStream out;
							(out = openOutputStream()).writeUTF("handset");
							out.writeLong(Runtime.getRuntime().freeMemory());
							out.writeInt(this.canvas.width);
							out.writeInt(this.canvas.height);
							out.writeUTF(nullToEmpty(System.getProperty("microedition.profiles")));
							Font metricsFont1;
							writeFontMetrics(metricsFont1 = Font.getFont(64, 0, 8), out);
							Font metricsFont2;
							writeFontMetrics(metricsFont2 = Font.getFont(64, 0, 0), out);
							Font metricsFont3;
							writeFontMetrics(metricsFont3 = Font.getFont(64, 0, 16), out);
							Font metricsFont4;
							writeFontMetrics(metricsFont4 = Font.getFont(64, 1, 8), out);
							Font metricsFont5;
							writeFontMetrics(metricsFont5 = Font.getFont(64, 1, 0), out);
							Font metricsFont6;
							writeFontMetrics(metricsFont6 = Font.getFont(64, 1, 16), out);
							String[] httpTypes;
							if ((httpTypes = Manager.getSupportedContentTypes("http")) != null) {
								out.writeInt(httpTypes.length);
								for (int index = 0; index < httpTypes.length; index++) {
									out.writeUTF(httpTypes[index]);
								}
							} else {
								out.writeInt(-1);
							}
							String[] rtspTypes;
							if ((rtspTypes = Manager.getSupportedContentTypes("rtsp")) != null) {
								out.writeInt(rtspTypes.length);
								for (int index = 0; index < rtspTypes.length; index++) {
									out.writeUTF(rtspTypes[index]);
								}
							} else {
								out.writeInt(-1);
							}
							String[] supportedProtocols;
							if ((supportedProtocols = Manager.getSupportedProtocols(null)) != null) {
								out.writeInt(supportedProtocols.length);
								for (int index = 0; index < supportedProtocols.length; index++) {
									out.writeUTF(supportedProtocols[index]);
								}
							} else {
								out.writeInt(-1);
							}
							flushMessage();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					stream.readByte();
					boolean wantL = lFlag;
					boolean wantC = cFlag;
					int needsReload = 0;
					// Theme and layout are taken from cache only when a record exists and its
					// first byte equals 1 exactly when the server flag is set. Otherwise the
					// record is deleted and a request byte is added. If neither is missing, the
					// buffer is discarded and the page opens at once.
					try {
						DataOutputStream out;
						(out = openOutputStream()).writeUTF("startup");
						String themeKey = new StringBuffer().append(connection.getProductId()).append("_C_")
							.append("_").append(appVersion).toString();
						byte[] themeData;
						if ((themeData = this.store.loadRecord(themeKey)) != null
							&& (themeData[0] == 1) == wantC) {
							Theme.load(new DataInputStream(new ByteArrayInputStream(themeData)));
						} else {
							this.store.deleteStore(themeKey);
							needsReload = 1;
							out.writeByte(77);
						}
						String layoutKey = new StringBuffer().append(connection.getProductId()).append("_L_")
							.append("_").append(appVersion).toString();
						byte[] layoutData;
						if ((layoutData = this.store.loadRecord(layoutKey)) != null
							&& (layoutData[0] == 1) == wantL) {
							this.canvas.loadFrames(new DataInputStream(new ByteArrayInputStream(layoutData)));
							needsPageSync = false;
						} else {
							this.store.deleteStore(layoutKey);
							// With layout missing, the theme reply 104 must not open the page;
							// reply 106 opens it after the layout has loaded.
							needsPageSync = true;
							out.writeByte(76);
							needsReload = 1;
						}
						if (needsReload != 0) {
							flushMessage();
						} else {
							connection.clearBuffer();
							onSizeAck(2);
							openPage(this.currentPageKey, false);
						}
					} catch (Exception e1) {
					}
					break message;
				}
				case 101:
					break;
				case 102:
					width = stream.readInt();
					height = stream.readInt();
					break;
				// firstInt -3 clears all stores, -2 frees secondInt of space, and -1 edits
				// history: secondInt -2 removes the current key, -1 clears it, and any other value
				// trims it. Any other firstInt deletes the first matching record in "Mem3Tap".
				case 103: {
					int firstInt = stream.readInt();
					int secondInt = stream.readInt();
					switch (firstInt) {
					case -3:
						this.store.deleteAll();
						break;
					case -2:
						this.store.freeSpace(secondInt);
						break;
					case -1:
						switch (secondInt) {
						case -2:
							this.canvas.removeFromHistory(this.currentPageKey);
							break;
						case -1:
							this.canvas.clearHistory();
							break;
						default:
							this.canvas.trimHistory(secondInt);
							break;
						}
						break;
					default:
						int recordKind = firstInt;
						RecordStore recordStore = null;
						RecordEnumeration enumeration = null;
						try {
							// Every exit path below destroys the enumeration and closes the store.
							// A failure ends this opcode quietly, and a non-Exception Throwable is
							// passed on.
							if ((enumeration = (recordStore = RecordStore.openRecordStore("Mem3Tap", false))
								.enumerateRecords(new RecordIdFilter(recordKind), null, false)).numRecords() > 0) {
								recordStore.deleteRecord(enumeration.nextRecordId());
							}
						} catch (Exception e) {
							if (enumeration != null) {
								enumeration.destroy();
							}
							try {
								if (recordStore != null) {
									recordStore.closeRecordStore();
								}
							} catch (Exception e2) {
							}
							break;
						} catch (Throwable e) {
							if (enumeration != null) {
								enumeration.destroy();
							}
							try {
								if (recordStore != null) {
									recordStore.closeRecordStore();
								}
							} catch (Exception e2) {
							}
							throw e;
						}
						if (enumeration != null) {
							enumeration.destroy();
						}
						try {
							if (recordStore != null) {
								recordStore.closeRecordStore();
							}
						} catch (Exception e) {
						}
					}
					break message;
				}
				case 104:
					// Saves the rest of the stream under the "_C_" key and resets it, so
					// Theme.load parses the same bytes.
					cacheStreamSegment(stream, "_C_");
					Theme.load(stream);
					if (!needsPageSync) {
						onSizeAck(2);
						openPage(this.currentPageKey, false);
					}
					break message;
				case 105:
					if (this.canvas.currentPage == null) {
						this.canvas.currentPage = currentPage;
					}
					rememberPage();
					this.canvas.showDialogWithUrl(stream.readUTF(), null);
					requestState = 0;
					break message;
				case 106:
					cacheStreamSegment(stream, "_L_");
					this.canvas.loadFrames(stream);
					onSizeAck(2);
					openPage(this.currentPageKey, false);
					break message;
				case 107:
					mediaPlayer.loadData(stream);
					finishPageLoad(false, this.resumed);
					break message;
				case 109: {
					byte count = stream.readByte();
					for (int index = 0; index < count; index++) {
						int firstInt = stream.readInt();
						int secondInt = stream.readInt();
						if (this.canvas.currentPage == null) {
							break;
						}
						// A pair matches when secondInt is -1, when a nonzero secondInt equals the
						// page kindId, or when firstInt equals its tagId. Pair (5, 0) matches only
						// a page with tagId 5. The page must also have focus; it is then requested
						// again with resumed set, so the rebuilt page keeps item states and
						// selection.
						if ((secondInt == -1 || secondInt != 0 && this.canvas.currentPage.kindId == secondInt || this.canvas.currentPage.tagId == firstInt)
							&& this.canvas.currentPage.hasFocus) {
							markPageActive();
							this.resumed = true;
							break;
						}
					}
					break message;
				}
				case 110: {
					int frameId = stream.readInt();
					int frameHeight = stream.readInt();
					int frameWidth = stream.readInt();
					int dataLen = stream.readInt();
					int extraLen;
					// Shift binds looser than +, so cost is (extraLen + dataLen) * 128 / 100; 1000
					// data bytes and no extra give 1280.
					int cost = ((extraLen = stream.readInt()) + dataLen << 7) / 100;
					while (usedMemory + cost > memoryLimit && entries.size() > 0) {
						removeEntry(0);
					}
					int idx = entries.size() - 1;
					// Searches from the newest entry for a not-yet-ready frame whose id, height
					// and width match.
					while (idx >= 0) {
						FrameLoader loader;
						Frame frame;
						if (!(frame = (loader = (FrameLoader)entries.elementAt(idx)).getCurrent()).isReady()
							&& frame.getFrameWidth() == frameId
							&& frame.getHeight() == frameHeight
							&& frame.getWidth() == frameWidth) {
							usedMemory += cost;
							byte[] data = null;
							if (dataLen > 0) {
								byte[] primary = new byte[dataLen];
								stream.readFully(primary, 0, dataLen);
								if (extraLen > 0) {
									data = new byte[extraLen];
									stream.readFully(data, 0, extraLen);
								}
								int result;
								do {
									// Result 2 evicts the oldest entry, steps idx down and loads
									// again; result 1 removes this entry; 0 ends the loop.
									if ((result = loader.load(primary, data, cost)) == 2) {
										if (idx >= 0) {
											removeEntry(0);
											idx--;
											continue;
										}
									} else if (result == 1) {
										if (idx >= 0) {
											removeEntry(idx);
										}
									} else {
										continue;
									}
									result = 0;
								} while (result != 0);
								// A frame that is still not loaded after the attempt, or one that
								// arrived with no data, loses its entry.
								if (idx >= 0 && !frame.isLoaded()) {
									removeEntry(idx);
								}
							} else if (idx >= 0) {
								removeEntry(idx);
							}
							break;
						}
						idx--;
					}
					// The page is shown only after the last outstanding frame reply, and only once
					// any media item has its data.
					requestState--;
					if (requestState <= 0 && (mediaPlayer == null || mediaPlayer.hasMedia())) {
						finishPageLoad(false, this.resumed);
					}
					break message;
				}
				case 111: {
					int firstInt = stream.readInt();
					int secondInt = stream.readInt();
					String text = stream.readUTF();
					byte flags = stream.readByte();
					requestState = 0;
					// firstInt 0 means go back: the previous key is restored and requested again
					// with state kept; otherwise the new page is opened.
					if (firstInt == 0) {
						this.currentPageKey = this.canvas.popHistory();
						markPageActive();
						this.resumed = true;
					} else {
						openPage(new Page(firstInt, secondInt, text, flags), false);
					}
					break message;
				}
				case 112: {
					int firstInt = stream.readInt();
					int secondInt = stream.readInt();
					int thirdInt = stream.readInt();
					int available;
					byte[] data = new byte[available = stream.available()];
					stream.read(data, 0, available);
					// The key joins the three ints as text in the same way requestImages builds
					// them; for example 12, 3 and 40 give "12340". The bookmark is saved when the
					// last expected image arrives.
					imageCache.put(new StringBuffer().append("").append(firstInt).append(secondInt).append(thirdInt).toString(), data);
					imageCount--;
					if (imageCount == 0) {
						storeBookmark();
					}
					break message;
				}
				case 113:
					wordList.readState(stream);
					// Clearing it allows sendWordList to send the next request.
					wordList = null;
					break message;
				case 114:
					if (this.canvas.currentPage != null) {
						this.canvas.currentPage.readState(stream);
					}
					break message;
				case 115:
					break message;
				default:
					this.canvas.showDialogWithUrl(new StringBuffer().append("ERROR  (1-").append(opcode).append(")").toString(), null);
					requestState = 0;
					break message;
				}
				// Build the page from its items and collect the frames that still need image data
				Hashtable states = this.resumed && currentPage != null ? currentPage.collectState() : null;
				Vector frames = new Vector();
				ScrollableList list = new ScrollableList(stream, width, height, !this.canvas.hasLeftSoftKey() && this.canvas.hasHistory());
				int foundMedia = 0;
				hasWordList = false;
				for (int index = 0; index < list.getSize(); index++) {
					Item item;
					if ((item = Item.readFrom(stream)) instanceof ImageTile) {
						// If the first image tile of the session does not match the canvas width,
						// the page is dropped and sendResize requests it again for the real size.
						if (firstMessage && item.getHeight() != this.canvas.width) {
							requestState = 0;
							sendResize(true);
							return;
						}
						firstMessage = false;
						if (stream.readBoolean()) {
							short groupStart = stream.readShort();
							short groupLength = stream.readShort();
							list.setViewport(item.getHeight(), groupStart, index, index + groupLength);
						}
						if (((ImageTile)item).isMirrored()) {
							frames.addElement(item);
						}
					} else if (item instanceof GridCanvas) {
						((GridCanvas)item).addCellsTo(frames);
					} else if (item instanceof ImageBlock) {
						if (((ImageBlock)item).isAnimated2()) {
							frames.addElement(item);
						}
						((ImageBlock)item).collectItems(frames);
					} else if (item instanceof Frame) {
						frames.addElement(item);
					} else if (item instanceof MediaItem2) {
						foundMedia = 1;
						// A media item with the same id as the current player takes over its
						// playback, so reloading a page does not restart it.
						if (mediaPlayer != null && mediaPlayer.getFrameWidth() == item.getFrameWidth()) {
							((MediaItem2)item).takeOver(mediaPlayer);
						}
						mediaPlayer = (MediaItem2)item;
					} else if (item instanceof TextFieldRow) {
						hasWordList = true;
					}
					Object state;
					if (this.resumed && states != null && (state = states.remove(new Integer(item.getFrameWidth()))) != null) {
						item.setState(state);
					}
					list.addItem(item, index);
				}
				if (foundMedia == 0) {
					mediaPlayer = null;
				}
				if (list.needsInit()) {
					frames.addElement(list.getOptionGroup());
				}
				// True when a new loader was created or a reused frame is animated; finishPageLoad
				// then runs a second pass instead of showing the page.
				boolean changed = updateEntries(frames);
				byte selection = stream.readByte();
				if (this.resumed && currentPage != null) {
					list.select(currentPage.getIndex(), currentPage.getScroll());
				} else {
					list.select(selection, -1);
				}
				currentPage = list;
				// finishPageLoad clears pendingKey, so a deferred page's cache key is taken first.
				Page cacheKey = pendingKey != null ? pendingKey : this.currentPageKey;
				finishPageLoad(changed || mediaPlayer != null && !mediaPlayer.hasMedia(), this.resumed);
				if (currentPage.isScrollable()) {
					// Returns to the mark at the message start, so the cached record is a full
					// message that openPage and resumeDeferredPage can pass back to handleMessage.
					stream.reset();
					cacheStreamSegment(stream,
						new StringBuffer().append("_P_").append(cacheKey.page).append(cacheKey.itemId)
							.append(cacheKey.params).toString());
				}
				break;
			}
			default:
				break;
			}
			this.canvas.repaint();
		} catch (RuntimeException e) {
			rememberPage();
			requestState = 0;
		} catch (Exception e) {
			rememberPage();
			String text;
			if ((text = e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : e.toString()) != null && text.length() > 0) {
				this.canvas.showDialogWithUrl(new StringBuffer().append("ERROR ").append(text).append("(4)").toString(), null);
			}
			e.printStackTrace();
			requestState = 0;
		}
	}

	private void sendSetup() {
		try {
			DataOutputStream stream;
			(stream = openOutputStream()).writeUTF("setup");
			stream.writeUTF(nullToEmpty(System.getProperty("microedition.platform")));
			// Protocol version, also shown by showInfoScreen.
			stream.writeUTF("2.2.6");
			stream.writeUTF(nullToEmpty(getAppProperty("Hombre-BM")));
			stream.writeUTF(nullToEmpty(getAppProperty("Hombre-Origin")));
			stream.writeUTF("full");
			stream.writeUTF(nullToEmpty(getAppProperty("MIDlet-Version")));
			flushMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes height, baseline, the widths of characters 32 to 126 and the width of one character
	 * outside ASCII: 98 shorts, or 196 bytes, per font.
	 */
	private static void writeFontMetrics(Font font, DataOutputStream stream) {
		try {
			stream.writeShort((short)font.getHeight());
			stream.writeShort((short)font.getBaselinePosition());
			for (int ch = 32; ch < 127; ch++) {
				stream.writeShort((short)font.charWidth((char)ch));
			}
			stream.writeShort((short)font.charWidth('\u4e01'));
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Marks the shown page unfocused and dirty and asks for the current key again.
	 */
	private void markPageActive() {
		try {
			canvas.currentPage.hasFocus = false;
			canvas.currentPage.dirty = true;
			sendPage(currentPageKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean openPage(Page page, boolean pushHistory) {
		try {
			// Incomplete pages open an item dialog instead of a request; negative page codes below
			// are local actions, not server pages.
			if (!page.isComplete()) {
				this.canvas.showItemDialog(page);
				return true;
			}
			switch (page.page) {
			case -9999:
				this.canvas.hideOverlay();
				reloadCurrent();
				break;
			case -9998:
				this.canvas.hideOverlay();
				openUrl(page.params, false);
				break;
			case -9997:
				this.canvas.goBack();
				break;
			case -9996: {
				resetTo(page.params);
				MainCanvas canvas;
				(canvas = this.canvas).setFrameHidden(false);
				break;
			}
			case -9995: {
				this.canvas.hideOverlay();
				String number = page.params;
				try {
					// On this one model the request is issued twice. In both cases a true result
					// means the platform needs the MIDlet to exit before it handles the call.
					if (getAppProperty("JCI-Device-Model").startsWith("san-scp8500")) {
						platformRequest(new StringBuffer().append("tel:").append(number).toString());
					}
					if (platformRequest(new StringBuffer().append("tel:").append(number).toString())) {
						exitApp();
					}
				} catch (Exception e) {
				}
				break;
			}
			case -9994:
				if (noBookmarks) {
					this.canvas.showDialogWithUrl("Sorry, bookmarking is not supported on this handset.", null);
				} else {
					this.canvas.hideOverlay();
					new BookmarkEditor(this, new StringBuffer().append("").append(this.canvas.currentPage.tagId).toString());
				}
				break;
			case -9993: {
				if (noBookmarks) {
					this.canvas.showDialogWithUrl("Sorry, bookmarking is not supported on this handset.", null);
				} else {
					this.canvas.hideOverlay();
					RecordStoreManager store;
					String[] names = new String[(store = this.store).names.size()];
					store.names.copyInto(names);
					new BookmarkPicker(this, names, page.isHidden());
				}
				break;
			}
			// Switches product to the text between '=' and '|' in params; "x=abc|y" gives "abc".
			// The next page key becomes a -9990 page that keeps the rest of the original.
			case -9991: {
				Page copy = page;
				String target = copy.params.substring(
					copy.params.indexOf("=") + 1,
					copy.params.indexOf("|"));
				entries.removeAllElements();
				usedMemory = 0;
				currentPageKey = new Page(-9990,
					copy.itemId, copy.params, copy.extra);
				if (this.canvas.currentPage != null) {
					this.canvas.currentPage.release();
					this.canvas.currentPage = null;
				}
				connection.updateProductId(target);
				store.listByPrefix(target);
				MainCanvas canvas;
				(canvas = this.canvas).setFrameHidden(false);
				break;
			}
			case -9989:
				this.canvas.hideOverlay();
				openUrl(page.params, true);
				break;
			default: {
				if (this.canvas.currentPage != null && !this.canvas.currentPage.isTimed()) {
					MainCanvas canvas = this.canvas;
					Page copy = page;
					// Bit 0 of extra hides the frame, except while a timed page is shown.
					canvas.setFrameHidden((page.extra & 1) != 0);
				}
				if (pushHistory && this.currentPageKey != null) {
					this.canvas.pushHistory(this.currentPageKey);
				}
				this.currentPageKey = page;
				// Locked pages are deferred overlays: one already loaded is shown from
				// deferredPages, and one that is the page being fetched (same object) is left to
				// that fetch.
				if (page.isLocked()) {
					Object cached;
					if ((cached = deferredPages.get(page)) instanceof ScrollableList) {
						pendingKey = null;
						deferredPages.clear();
						currentPage = (ScrollableList)cached;
						finishPageLoad(false, false);
						return true;
					}
					if (page == pendingKey) {
						pendingKey = null;
						deferredPages.clear();
						return true;
					}
				}
				deferredPages.clear();
				// Pages cached under productId + "_P_" + page + itemId + params + "_" + appVersion,
				// as handleMessage stores them, are replayed locally instead of requested.
				String key = new StringBuffer(connection.getProductId()).append("_P_").append(page.page).append(page.itemId).append(page.params).append("_").append(appVersion).toString();
				if (this.store.hasStore(key)) {
					// The break leaves the switch, so the shared deferredPages.clear() below still
					// runs.
					handleMessage(2320, new DataInputStream(new ByteArrayInputStream(this.store.loadRecord(key))));
					break;
				}
				sendPage(page);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		deferredPages.clear();
		return true;
	}

	/**
	 * Lists frames whose current data is not ready, ending with -1, then the id of a media item
	 * without data or -1. It returns false and discards the buffer when there is nothing to
	 * request.
	 */
	private boolean sendTwoPass() {
		boolean sent = false;
		try {
			DataOutputStream stream;
			(stream = openOutputStream()).writeUTF("2pass");
			stream.writeInt(currentPage.tagId);
			for (int index = entries.size() - 1; index >= 0; index--) {
				FrameLoader loader;
				if (!(loader = (FrameLoader)entries.elementAt(index)).isCurrentReady()) {
					// From -1, meaning a page request is outstanding, the first frame raises the
					// count straight to 1. Three missing frames give 1, 2 and 3, and three replies
					// 110 bring it back to 0.
					if (requestState == -1) {
						requestState += 2;
					} else {
						requestState++;
					}
					Frame frame = loader.getCurrent();
					stream.writeInt(frame.getFrameWidth());
					stream.writeInt(frame.getHeight());
					stream.writeInt(frame.getWidth());
					sent = true;
				}
			}
			stream.writeInt(-1);
			if (mediaPlayer != null && !mediaPlayer.hasMedia()) {
				stream.writeInt(mediaPlayer.getFrameWidth());
				sent = true;
			} else {
				stream.writeInt(-1);
			}
			if (sent) {
				flushMessage();
			} else {
				connection.clearBuffer();
			}
		} catch (Exception e) {
		}
		return sent;
	}

	/**
	 * Only one view is pending at a time; it is kept until finishPageLoad flushes it, or flushed
	 * at once when nothing new needs to be fetched.
	 */
	public final void setPageView(GridCanvas view) {
		if (this.pageView == null) {
			this.pageView = view;
			if (updateEntries(this.pageView.takePendingVisible())) {
				boolean sent;
				if (!(sent = sendTwoPass())) {
					this.pageView = null;
					view.flushPending();
				}
			} else {
				this.pageView = null;
				view.flushPending();
			}
		}
	}

	public final void removeEntriesFor(int type) {
		for (int index = 0; index < entries.size(); index++) {
			FrameLoader loader;
			// Removing shifts later entries down, so index is decremented to look at the same
			// position again.
			if ((loader = (FrameLoader)entries.elementAt(index)).getCurrentWidth() < 66000 && loader.getCurrentHeight() == type) {
				removeEntry(index);
				index--;
			}
		}
		pageView = null;
	}

	public final void sendResize(boolean resumeSession) {
		try {
			DataOutputStream stream = openOutputStream();
			canvas.setFrameHidden(canvas.getScreenState() == 1);
			// With resumed set, the rebuilt page restores item states and selection from the
			// previous page.
			if (resumeSession) {
				resumed = true;
				canvas.needsRelayout = true;
			}
			stream.writeUTF("size");
			stream.writeInt(canvas.width);
			stream.writeInt(canvas.height);
			flushMessage();
			if (currentPageKey != null) {
				sendPage(currentPageKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void sendWordList(TextFieldRow words, String text) {
		// Only one word list request may be outstanding; empty text sends nothing.
		if (this.wordList == null && text.length() > 0) {
			this.wordList = words;
			try {
				DataOutputStream stream;
				(stream = openOutputStream()).writeUTF("wordlist");
				stream.writeInt(words.getFrameWidth());
				stream.writeUTF(text);
				flushMessage();
			} catch (Exception e) {
				e.printStackTrace();
				this.wordList = null;
			}
		}
	}

	public final boolean sendItemUpdate(ImageBlock item) {
		boolean sent = false;
		try {
			DataOutputStream stream;
			(stream = openOutputStream()).writeUTF("c");
			stream.writeInt(item.getFrameWidth());
			stream.writeShort(item.getWidth2());
			stream.writeShort(item.getHeight2());
			int[] itemData = item.getItemData();
			// itemData holds (int, byte) pairs, so the count is half its length; 6 values send 3
			// pairs.
			stream.writeShort(itemData.length >> 1);
			for (int index = 0; index < itemData.length; index += 2) {
				stream.writeInt(itemData[index]);
				stream.writeByte(itemData[index + 1]);
			}
			flushMessage();
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sent;
	}

	public final boolean sendTextUpdate(ChoiceGridItem item) {
		boolean sent = false;
		try {
			DataOutputStream stream;
			(stream = openOutputStream()).writeUTF("t");
			stream.writeInt(item.getFrameWidth());
			stream.writeByte(item.getRowCount());
			stream.writeByte(item.getColumnCount());
			flushMessage();
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sent;
	}

	public final boolean sendTitleUpdate(MarqueeItem item) {
		boolean sent = false;
		try {
			DataOutputStream stream;
			(stream = openOutputStream()).writeUTF("ti");
			stream.writeInt(item.getFrameWidth());
			flushMessage();
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sent;
	}

	public final void reloadCurrent() {
		// At the home product the session ends through screen state 5, which startApp and pauseApp
		// treat as exit; otherwise the reader returns to the home product.
		if (connection.getProductId().equals(appName)) {
			entries.removeAllElements();
			connection.disconnect();
			this.canvas.setScreenState(5);
		} else {
			resetTo(appName);
			MainCanvas canvas;
			(canvas = this.canvas).setFrameHidden(false);
		}
	}

	public final void openUrl(String url, boolean exitAfter) {
		try {
			if (getAppProperty("JCI-Device-Model").startsWith("san-scp8500")) {
				platformRequest(url);
			}
			// A true result from platformRequest means the MIDlet must exit first; exitAfter
			// forces exit in either case.
			if (platformRequest(url) || exitAfter) {
				exitApp();
			}
		} catch (Exception e) {
		}
	}

	private void finishPageLoad(boolean changed, boolean resumeSession) {
		if (this.currentPageKey != null) {
			Page page;
			// The mode is the high nibble of extra; extra 0x31 gives 0x30.
			currentPage.setMode((byte)((page = this.currentPageKey).extra & 240));
		}
		// A deferred page that needed no second pass is stored for openPage, and the next
		// placeholder is fetched.
		if (!changed && pendingKey != null) {
			if (pendingKey != null && deferredPages.containsKey(pendingKey)) {
				deferredPages.put(pendingKey, currentPage);
			}
			pendingKey = null;
			requestState = 0;
			resumeDeferredPage();
		} else {
			// New frames or missing media are fetched first; this method runs again once their
			// replies are done.
			if (changed) {
				sendTwoPass();
				return;
			}
			ScrollableList list;
			(list = currentPage).hasFocus = true;
			list.dirty = false;
			requestState = 0;
			resumed = false;
			if (!currentPage.started) {
				canvas.setPage(currentPage, resumeSession);
			}
			if (this.pageView != null) {
				GridCanvas view = this.pageView;
				this.pageView = null;
				view.flushPending();
			}
			boolean empty = outbox.isEmpty();
			// Sends only the oldest queued request, since empty becomes true once the stream
			// opens. If opening fails it waits 500 ms and tries again; the rest of the queue waits
			// for later calls.
			while (!empty) {
				try {
					requestState = -1;
					DataOutputStream stream = openOutputStream();
					empty = true;
					byte[] bytes = (byte[])(byte[])outbox.elementAt(0);
					outbox.removeElementAt(0);
					stream.write(bytes, 0, bytes.length);
					flushMessage();
				} catch (Exception e) {
					try {
						Thread.sleep(500);
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	private DataOutputStream openOutputStream() throws IOException {
		DataOutputStream stream;
		// The two arguments to beginMessage are passed unchanged on every request.
		if ((stream = connection.beginMessage(4, 2067)) == null) {
			throw new IOException("JCI get message is null.  Try later");
		}
		return stream;
	}

	private void flushMessage() {
		// Arms the reply timeout; handlers pass -1 whenever a reply or error arrives.
		connection.setTimeout2(70000);
		connection.finishMessage();
	}

	private void sendPage(Page page) throws IOException {
		// Direct send only when idle with nothing queued, which keeps requests in order; otherwise
		// the same bytes are queued in outbox.
		if (outbox.isEmpty() && requestState == 0) {
			requestState = -1;
			DataOutputStream stream;
			(stream = openOutputStream()).writeUTF("page");
			page.write(stream);
			if (canvas.currentPage != null) {
				stream.writeInt(canvas.currentPage.getElapsed());
				stream.writeByte(canvas.currentPage.getIndex());
				stream.writeShort(canvas.currentPage.getScroll());
			} else {
				stream.writeInt(0);
				stream.writeByte(0);
				stream.writeShort(0);
			}
			flushMessage();
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(20);
			DataOutputStream dataStream;
			(dataStream = new DataOutputStream(stream)).writeUTF("page");
			page.write(dataStream);
			if (canvas.currentPage != null) {
				dataStream.writeInt(canvas.currentPage.getElapsed());
				dataStream.writeByte(canvas.currentPage.getIndex());
				dataStream.writeShort(canvas.currentPage.getScroll());
			} else {
				dataStream.writeInt(0);
				dataStream.writeByte(0);
				dataStream.writeShort(0);
			}
			outbox.addElement(stream.toByteArray());
			stream.close();
			dataStream.close();
		}
	}

	public final void showInfoScreen() {
		Form form;
		(form = new Form("INFO")).append("CLIENT VERSION:");
		form.append(this.getAppProperty("MIDlet-Version"));
		form.append("SERVER URL:");
		form.append(this.getAppProperty("JCI-Host"));
		form.append("PROTOCOL VERSION:");
		form.append("2.2.6");
		form.append("APPLICATION NAME:");
		form.append(this.connection.getProductId());
		form.append("APPLICATION VERSION:");
		form.append(this.appVersion);
		form.append("HANDSET MODEL:");
		form.append(this.getAppProperty("JCI-Device-Model"));
		form.append("DELIVERY ID:");
		form.append(nullToEmpty(this.getAppProperty("Deliveryid")));
		((Displayable)form).addCommand(new Command("BACK", 2, 1));
		((Displayable)form).setCommandListener(new BackListener(this));
		this.display.setCurrent(form);
	}

	public final void showCreditsScreen() {
		Form form;
		(form = new Form("CREDIT")).append("Introducting the original GR (NKA Hombre) platform team\n");
		form.append("The App and Video Guru: Alex Rivers\n");
		form.append("The Man behind the BREW: Sam Porter\n");
		form.append("Our Fearless Leader: Jordan Hale\n");
		form.append("The Father of all that is GR: Chris T. Morgan\n\n");
		form.append("Special Thanks to the JCI team: Dana Lowell and Robin Marsh");
		((Displayable)form).addCommand(new Command("BACK", 2, 1));
		((Displayable)form).setCommandListener(new BackCommandListener(this));
		this.display.setCurrent(form);
	}

	/**
	 * Clears all loaders, then matches each frame to an equal loader. An idle loader whose data is
	 * not ready is dropped and replaced by a new one. A busy or ready loader gets the frame and
	 * moves to the end of the list.
	 */
	private boolean updateEntries(Vector frames) {
		boolean changed = false;
		for (int i = 0; i < entries.size(); i++) {
			((FrameLoader)entries.elementAt(i)).clear();
		}
		for (int i = 0; i < frames.size(); i++) {
			Frame frame = (Frame)frames.elementAt(i);
			FrameLoader loader = null;
			int found = -1;
			int idx = 0;
			while (idx < entries.size()) {
				if (!(loader = (FrameLoader)entries.elementAt(idx)).equals(frame)) {
					idx++;
					continue;
				}
				if (!loader.isLoading() && !loader.isCurrentReady()) {
					removeEntry(idx);
				} else {
					found = idx;
				}
				break;
			}
			if (found != -1) {
				entries.removeElementAt(found);
				loader.addFrame(frame);
				changed |= frame.isAnimated();
				entries.addElement(loader);
			} else {
				entries.addElement(new FrameLoader(this, frame));
				changed = true;
			}
		}
		return changed;
	}

	private void removeEntry(int index) {
		FrameLoader loader = (FrameLoader)entries.elementAt(index);
		// Returns this loader's share of the budget before it is dropped.
		usedMemory -= loader.getLoadIndex();
		entries.removeElementAt(index);
		System.gc();
	}

	public final void resumeConnection() {
		canvas.showMessage("Resuming connection. Please Wait. Press EXIT to quit the application.");
		rememberPage();
		// A connection that is still open gets 4 seconds before reconnecting.
		if (connection.isConnected()) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
		}
		connection.reconnect();
	}

	public final void suspendConnection(boolean closeFirst) {
		suspended = true;
		if (closeFirst) {
			connection.closeConnection(true);
		} else {
			connection.sendReset();
			Thread.yield();
		}
	}

	private static String nullToEmpty(String text) {
		if (text == null) {
			return "";
		}
		return text;
	}

	private void rememberPage() {
		Page page;
		// If the top history entry is the shown page, it becomes the current key again; otherwise
		// it is pushed back.
		if ((page = canvas.popHistory()) != null && canvas.currentPage != null && (canvas.currentPage.tagId == page.page)) {
			currentPageKey = page;
		} else {
			canvas.pushHistory(page);
		}
	}

	public final void restorePages() {
		// Collects a timed page's background and each locked overlay as unloaded placeholders,
		// then fetches them one at a time.
		if (canvas.currentPage.isTimed()) {
			deferredPages.put(canvas.currentPage.background, new Integer(0));
		}
		Item[] items;
		if ((items = canvas.currentPage.getItems()) != null) {
			for (int index = 0; index < items.length; index++) {
				Page page;
				if ((page = items[index].getOverlay()) != null && page.isLocked()) {
					deferredPages.put(page, new Integer(0));
				}
			}
		}
		if (!deferredPages.isEmpty()) {
			resumeDeferredPage();
		}
	}

	private void resumeDeferredPage() {
		Enumeration enumeration = this.deferredPages.keys();
		while (enumeration.hasMoreElements()) {
			Page page = (Page)enumeration.nextElement();
			// Picks the first unloaded placeholder in the table's enumeration order. It is
			// replayed from cache or requested only if its code is not negative, and the method
			// returns after one. A failure moves on to the next placeholder.
			if (this.deferredPages.get(page) instanceof Integer) {
				this.pendingKey = page;
				try {
					String key = new StringBuffer(this.connection.getProductId()).append("_P_").append(this.pendingKey.page).append(this.pendingKey.itemId).append(this.pendingKey.params).append("_").append(this.appVersion).toString();
					if (this.store.hasStore(key)) {
						this.handleMessage(2320, new DataInputStream(new ByteArrayInputStream(this.store.loadRecord(key))));
					} else if (page.page >= 0) {
						this.sendPage(page);
					}
					return;
				} catch (Exception e) {
				}
			}
		}
	}

	public final boolean hasCachedPage(String name) {
		String fullKey = new StringBuffer().append(connection.getProductId()).append(name).append("_").append(appVersion).toString();
		return store.hasStore(fullKey);
	}

	public final void requestImages(String name, boolean flag) {
		String fullKey = new StringBuffer().append(connection.getProductId()).append(name).append("_").append(appVersion).toString();
		try {
			DataOutputStream stream;
			int sent = 0;
			(stream = openOutputStream()).writeUTF("image");
			stream.writeInt(currentPage.tagId);
			imageCount = 0;
			imageCache = new Hashtable();
			bookmarkKey = fullKey;
			Vector sprites = canvas.currentPage.collectSprites();
			for (int index = 0; index < sprites.size(); index++) {
				Frame frame = (Frame)sprites.elementAt(index);
				String key = new StringBuffer().append("").append(frame.getFrameWidth()).append(frame.getHeight()).append(frame.getWidth()).toString();
				// Frames with the same id, height and width are requested once; imageCount counts
				// the distinct ones that reply 112 must deliver.
				if (!imageCache.containsKey(key)) {
					imageCache.put(key, key);
					imageCount++;
					stream.writeInt(frame.getFrameWidth());
					stream.writeInt(frame.getHeight());
					stream.writeInt(frame.getWidth());
					sent = 1;
				}
			}
			if (sent != 0) {
				stream.writeInt(-1);
				flushMessage();
			} else {
				// With no images to fetch, the bookmark is saved at once.
				connection.clearBuffer();
				storeBookmark();
			}
		} catch (Throwable e) {
			imageCache = null;
		}
	}

	private void storeBookmark() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);
			DataOutputStream dataStream = new DataOutputStream(stream);
			currentPageKey.writeFull(dataStream);
			canvas.currentPage.write(dataStream);
			byte[] bytes = stream.toByteArray();
			// Any older records under the key are deleted first. saveRecord result 0 means saved,
			// 1 means low memory, and any other value means failure.
			store.deleteByPrefix(bookmarkKey);
			byte result = store.saveRecord(bookmarkKey, bytes);
			canvas.hideOverlay();
			if (result == 0) {
				canvas.showDialogWithUrl("Page Bookmarked Successfully", null);
			} else if (result == 1) {
				canvas.showDialogWithUrl("The handset does not have enough memory to save this . Bookmarking Failed.", null);
			} else {
				canvas.showDialogWithUrl("Bookmarking Failed. Most likely Full.", null);
			}
			bookmarkKey = null;
			imageCache.clear();
			imageCache = null;
		} catch (Throwable e) {
			canvas.showDialogWithUrl(new StringBuffer().append("PROBLEM STORING PAGE  ").append(e).toString(), null);
			e.printStackTrace();
		}
	}

	public final void writeCachedPage(DataOutputStream stream, String key) {
		try {
			// Writes image bytes collected by reply 112; a key that is not in the cache raises a
			// NullPointerException, which is rethrown unchecked.
			byte[] bytes = (byte[])(byte[])imageCache.get(key);
			stream.write(bytes, 0, bytes.length);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	public final void loadCachedPage(String name, boolean flag) {
		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.loadRecord(name)));
			Page page = new Page(stream);
			currentPage = ScrollableList.read(stream, canvas.width, canvas.height, !canvas.hasLeftSoftKey() && canvas.hasHistory());
			currentPage.select((byte)0, -1);
			// flag pushes the previous page onto history so BACK returns to it.
			if (flag && currentPageKey != null) {
				canvas.pushHistory(currentPageKey);
			}
			currentPageKey = page;
			finishPageLoad(false, false);
		} catch (Exception e) {
			throw rethrowUnchecked(e);
		}
	}

	public final void removeRecord(String name) {
		store.deleteStore(name);
	}

	private void cacheStreamSegment(DataInputStream stream, String name) {
		// Saves the unread rest of the stream only if no record exists yet, then resets, so the
		// caller parses the same bytes.
		if (!store.hasStore(new StringBuffer().append(connection.getProductId()).append(name).append("_").append(appVersion).toString())) {
			try {
				stream.mark(stream.available() + 1);
				byte[] bytes = new byte[stream.available()];
				stream.read(bytes);
				store.saveRecord(new StringBuffer().append(connection.getProductId()).append(name).append("_").append(appVersion).toString(), bytes);
				stream.reset();
			} catch (Exception e) {
			}
		}
	}

	public final void onSizeAck(int size) {
		// Size 1 ends a normal resume; size 2, sent when a page opens, ends the restart that
		// follows a failed resume.
		if (suspended && size == 1 && !resumeFailed) {
			suspended = false;
			canvas.dismissMessage(true);
		} else if (resumeFailed && size == 2) {
			suspended = false;
			resumeFailed = false;
			canvas.dismissMessage(true);
		}
	}

	static Display displayOf(GenericReader reader) {
		return reader.display;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so a checked exception escapes
		// undeclared; the return type lets callers write "throw rethrowUnchecked(e)".
		throw (T) thrown;
	}
}
