/*
 * Turns image bytes held in SatelliteData.imageData into sprites, reads typed values from a result
 * Hashtable, and keeps small settings in MIDP record stores. Two strings and two raw byte arrays
 * are saved as records 1 to 4 of "EXPRESS_STYLE", and one string is saved as record 1 of
 * "EXPRESS_TOS". Both stores are deleted and recreated on every save, so the loaders can read
 * fixed record ids. It also maps a flag character to one of the first three sprites, checks a
 * customer result, and downloads a URL's whole body. Most failures are swallowed and leave a
 * default result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class ResourceStore {
	public static int[] intValues;
	/**
	 * Filled by loadSavedStrings from records 1 and 2. Each call replaces the array, so both
	 * entries stay null unless the store holds exactly four records.
	 */
	public static String[] storedStrings;

	/**
	 * Slots 0 to 12 are the frames of the strip image, 13 is the single colour image, and 14 and
	 * 15 are the two halves of the frame image.
	 */
	public static SpriteItem[] sprites = new SpriteItem[16];

	public static String[] resourceNames = new String[]{"version.txt", "express.bin"};

	/**
	 * Each source byte array is set to null once it is decoded, to drop the reference. Any
	 * exception stops the remaining steps silently, so later slots keep their earlier contents.
	 */
	public static void loadSprites() {
		try {
			Image temp = null;
			Image img = Image.createImage(SatelliteData.imageData[SatelliteData.tagSprite], 0, SatelliteData.imageData[SatelliteData.tagSprite].length);
			SatelliteData.imageData[SatelliteData.tagSprite] = null;
			// Frame width is the image width divided by 13. For example, a 260-pixel-wide strip
			// gives 20-pixel frames, and the loop gives slot i frame i.
			Sprite animHi = new Sprite(img, img.getWidth() / 13, img.getHeight());

			int i;
			for (i = 0; i < 13; ++i) {
				sprites[i] = new SpriteItem(animHi, i);
			}

			temp = Image.createImage(SatelliteData.imageData[SatelliteData.tagColor], 0, SatelliteData.imageData[SatelliteData.tagColor].length);
			sprites[13] = new SpriteItem(new Sprite(temp), 0);
			SatelliteData.imageData[SatelliteData.tagColor] = null;
			Image frameTemp = Image.createImage(SatelliteData.imageData[SatelliteData.tagFrame], 0, SatelliteData.imageData[SatelliteData.tagFrame].length);
			SatelliteData.imageData[SatelliteData.tagFrame] = null;
			Image frameImg = frameTemp;
			// Halving the width gives two frames. Slots 14 and 15 share this one Sprite and differ
			// only by frame index 0 or 1.
			Sprite frameSprite = new Sprite(frameImg, frameImg.getWidth() >> 1, frameImg.getHeight());
			sprites[14] = new SpriteItem(frameSprite, 0);
			sprites[15] = new SpriteItem(frameSprite, 1);
			Image fontTemp = Image.createImage(SatelliteData.imageData[SatelliteData.tagFont], 0, SatelliteData.imageData[SatelliteData.tagFont].length);
			SatelliteData.imageData[SatelliteData.tagFont] = null;
			temp = fontTemp;
			// The selector sprite is likewise split into two equal-width frames.
			SatelliteData.selectorSprite = new Sprite(temp, temp.getWidth() >> 1, temp.getHeight());
		} catch (Exception e) {
		}
	}

	public static String getString(Hashtable results, String name) {
		return SatelliteData.getStringValue(results, name);
	}

	public static int getInt(Hashtable results, String name) {
		return SatelliteData.getIntValue(results, name);
	}

	public static boolean getBool(Hashtable results, String name) {
		// Only the exact value 1 counts as true. Any other number, such as 2, gives false.
		return 1 == SatelliteData.getIntValue(results, name) ? true : false;
	}

	/**
	 * A value of the wrong type makes the cast throw, and that gives null instead of an exception.
	 */
	public static Image getImage(Hashtable results, String name) {
		try {
			return (Image) results.get(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null table gives an empty Vector. A table without "result_set" gives null, because
	 * Hashtable.get returns null for a missing key.
	 */
	public static Vector getResultSet(Hashtable results) {
		if (results == null) {
			return new Vector();
		}

		Vector result_set = (Vector) results.get("result_set");
		return result_set;
	}

	/**
	 * The store is created if absent. Records 1 and 2 are read as UTF strings into
	 * storedStrings[0] and [1]. Records 3 and 4 are returned raw as returnVal[0] and [1]. Any
	 * record count other than four leaves both arrays filled with nulls.
	 */
	public static byte[][] loadSavedStrings() {
		RecordStore recordstore = null;
		DataInputStream istr = null;
		byte[][] returnVal = new byte[2][];
		storedStrings = new String[2];

		try {
			recordstore = RecordStore.openRecordStore("EXPRESS_STYLE", true);
			if (4 == recordstore.getNumRecords()) {
				byte[] data = null;

				for (int j = 1; j <= 4; ++j) {
					data = recordstore.getRecord(j);
					if (null != data) {
						// The index j - 1 or j - 3 maps ids 1 and 2 to storedStrings[0..1], and
						// ids 3 and 4 to returnVal[0..1].
						if (j < 3) {
							ByteArrayInputStream byteistr = new ByteArrayInputStream(data);
							istr = new DataInputStream(byteistr);
							String value = istr.readUTF();
							storedStrings[j - 1] = value;
							istr.close();
						} else {
							returnVal[j - 3] = data;
						}
					}
				}
			}

			recordstore.closeRecordStore();
		} catch (Exception e) {
		}

		return returnVal;
	}

	/**
	 * Deleting first makes the new store's record ids start again at 1, so the order of addRecord
	 * calls matches the ids loadSavedStrings reads. values and colors must each hold at least two
	 * entries. A failure partway leaves fewer than four records, and loadSavedStrings then ignores
	 * them all.
	 */
	public static void saveSettings(String[] values, byte[][] colors) {
		try {
			try {
				RecordStore.deleteRecordStore("EXPRESS_STYLE");
			} catch (Exception de) {
			}
			RecordStore recordstore = RecordStore.openRecordStore("EXPRESS_STYLE", true);
			ByteArrayOutputStream byteostr = null;
			DataOutputStream ostr = null;
			byte[] data = null;

			for (int k = 1; k <= 4; ++k) {
				if (k < 3) {
					String value = values[k - 1];
					byteostr = new ByteArrayOutputStream();
					ostr = new DataOutputStream(byteostr);
					ostr.writeUTF(value);
					data = byteostr.toByteArray();
					byteostr.close();
					ostr.close();
					recordstore.addRecord(data, 0, data.length);
				} else {
					recordstore.addRecord(colors[k - 3], 0, colors[k - 3].length);
				}
			}

			recordstore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * A freshly created, empty store makes getRecord(1) throw, and the catch turns that into
	 * false. A stored value that differs also gives false.
	 */
	public static boolean matchesStoredTos(String value) {
		RecordStore recordstore = null;
		DataInputStream istr = null;
		boolean returnVal = false;

		try {
			recordstore = RecordStore.openRecordStore("EXPRESS_TOS", true);
			byte[] data = recordstore.getRecord(1);
			if (null == data) {
				returnVal = false;
			} else {
				ByteArrayInputStream byteistr = new ByteArrayInputStream(data);
				istr = new DataInputStream(byteistr);
				String savedValue = istr.readUTF();
				returnVal = value.equals(savedValue);
				istr.close();
			}

			recordstore.closeRecordStore();
		} catch (Exception e) {
			returnVal = false;
			if (recordstore != null) {
				try {
					recordstore.closeRecordStore();
				} catch (Exception ce) {
				}
			}
		}

		return returnVal;
	}

	/**
	 * The value is encoded before the old store is deleted. An encoding failure, such as a string
	 * longer than writeUTF allows, therefore leaves the previous value in place.
	 */
	public static void storeTos(String value) {
		try {
			ByteArrayOutputStream byteostr = new ByteArrayOutputStream();
			DataOutputStream ostr = new DataOutputStream(byteostr);
			ostr.writeUTF(value);
			byte[] data = byteostr.toByteArray();
			byteostr.close();
			ostr.close();
			try {
				RecordStore.deleteRecordStore("EXPRESS_TOS");
			} catch (Exception de) {
			}
			// The store is made anew, so it holds only the value added next.
			RecordStore recordstore = RecordStore.openRecordStore("EXPRESS_TOS", true);
			recordstore.addRecord(data, 0, data.length);
			recordstore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Only the first character of the looked-up string matters. '0' or 'F' gives sprites[1], '1'
	 * or 'M' gives sprites[0], and an empty string or any other character gives sprites[2]. For
	 * example, "Female" picks slot 1.
	 */
	public static SpriteItem pickIndicator(Hashtable list, String key, String field) {
		String value = SatelliteData.getStringValue(list, key);
		SpriteItem indicator = sprites[2];
		if (!value.equals("")) {
			switch (value.charAt(0)) {
				case '0':
				case 'F':
					indicator = sprites[1];
					break;

				case '1':
				case 'M':
					indicator = sprites[0];
					break;

				default:
					indicator = sprites[2];
			}
		}

		return indicator;
	}

	/**
	 * The four listed codes always give false. For other codes, results must be non-null. The
	 * result is true only when the customer table is non-empty, has a customer_id, and that id is
	 * empty or isSessionExpired(9998, results) reports true.
	 */
	public static boolean isCustomerValid(int returnCode, Hashtable results) {
		switch (returnCode) {
			case 1500:
			case 1502:
			case 1528:
			case 1610:
				return false;

			default:
				Hashtable customer = (Hashtable) results.get("customer");
				if (customer != null && customer.size() != 0 && (String) customer.get("customer_id") != null) {
					if (!"".equals((String) customer.get("customer_id")) && !SatelliteData.isSessionExpired(9998, results)) {
						return false;
					}

					return true;
				} else {
					return false;
				}
		}
	}

	/**
	 * key is the URL passed to Connector.open. The body is copied one byte at a time until read
	 * returns -1. Any failure closes the stream and connection through closeQuietly and returns
	 * null.
	 */
	public static byte[] downloadBytes(String key) {
		byte[] returnVal = null;
		DataInputStream istr = null;
		HttpConnection hcon = null;

		try {
			hcon = (HttpConnection) Connector.open(key);
			hcon.setRequestProperty("Connection", "keep-alive");
			ByteArrayOutputStream byteostr = new ByteArrayOutputStream();
			istr = hcon.openDataInputStream();
			int ch = istr.read();

			while (ch != -1) {
				byteostr.write(ch);
				ch = istr.read();
			}

			returnVal = byteostr.toByteArray();
			byteostr.close();
			hcon.close();
			istr.close();
		} catch (Exception e) {
			SatelliteData.closeQuietly(istr, hcon);
		}

		return returnVal;
	}
}
