/*
 * Keeps a song catalogue of titles, each with numbered entries, along with the player's per-entry
 * scores, stars and fourteen achievement flags. load builds the catalogue from text, and save and
 * read move the flags, titles and entries in a fixed binary order. The public selection fields
 * difficulty, songIndex and instrumentIndex name the title, the entry number and the score slot
 * that updateScore and getDescription act on. checkAchievements compares the stored progress
 * against fixed thresholds to set new flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameData
{
	public String[] titles = null; // A list of different music titles
	/**
	 * Number of valid slots in titles; loops use this count, not titles.length.
	 */
	public int titleCount = 0; 
	public int entryCount = 0; // The total count of all entries
	public SongData[] entries = null; // All song entries
	/**
	 * In updateScore and getDescription, difficulty is matched against an entry's title index,
	 * songIndex against its entry number, and instrumentIndex picks the score and star slot.
	 */
	public int difficulty = 0, maxScore = 0, songIndex = 0, tierCount = 0, instrumentIndex = 0;
	/**
	 * One flag per achievement, where nonzero means earned; newlyUnlocked is rebuilt on each
	 * checkAchievements call.
	 */
	public byte[] unlocked = null, newlyUnlocked = null;


	public GameData()
	{
		// Size 14 matches the fixed loops in save, read and checkAchievements.
		unlocked = new byte[14];
		newlyUnlocked = new byte[14];
	}

	public final boolean loadResource(String filename)
	{
		boolean result = false;
		// A missing resource makes the stream wrap null, so load fails on its first read and
		// returns false.
		try { result = load(new DataInputStream(getClass().getResourceAsStream(filename)), null);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public final boolean load(DataInputStream dis, Date2 lastUpdate)
	{
		if (dis == null)
			return false;
		String text = "";
		byte[] b = new byte[1];
		String values1[] = null;
		String values2[] = null;
		int lastTitle = -1;
		int oldCount = entryCount;
		try {
			// Bytes are read one at a time and each becomes the char with the same 0 to 255 value;
			// zero bytes are dropped.
			while (dis.read(b) != -1) {
				char c = (char)(b[0] & 0xFF);
				if (c != 0)
					text += c;
			}
			if (text.length() == 0)
				return false;
			// Lines are split on carriage return first, falling back to line feed when that split
			// yields null.
			values1 = AppConfig.splitTrimmed(text, (char)0x0D);
			if (values1 == null) values1 = AppConfig.splitTrimmed(text, (char)0x0A);
			if (values1 != null) {
				for (int i = 0; i < values1.length; i++)
				{
					// A line that splits on '|' is a header; with exactly two fields it sets
					// lastTitle, which later comma lines attach to, and other field counts leave
					// lastTitle unchanged.
					values2 = AppConfig.splitTrimmed(values1[i], '|');
					if (values2 != null) {
						if (values2.length == 2)
						{
							// When lastUpdate is given, a header is kept only if
							// lastUpdate.isNewerThan its first field; otherwise lastTitle becomes
							// -1 and the entry lines under it are skipped.
							if (lastUpdate != null) {
								lastTitle = -1;
								if (lastUpdate.isNewerThan(values2[0]))
									lastTitle = addTitle(values2[1]);
							} else {
								lastTitle = addTitle(values2[1]);
							}
						}
					} else {
						// Entry lines need exactly four comma fields, the last parsed as an int; a
						// non-numeric value throws and ends parsing, keeping the entries already
						// added.
						values2 = AppConfig.splitTrimmed(values1[i], ',');
						if ((values2 != null) && (lastTitle != -1))
						{
							if ((values2.length == 4)) {
								addEntry(lastTitle, values2[0], values2[1], values2[2], (int)Integer.parseInt(values2[3]));
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dis.close();
				System.gc();
			} catch(Exception ignore) {
			}
		}
		// Success means at least one new entry was added; new titles alone or duplicate entries
		// give false.
		if (entryCount > oldCount)
			return true;
		else
			return false;
	}

	/**
	 * Returns the index of an equal existing title, so repeated headers share one slot; otherwise
	 * grows titles by one and appends.
	 */
	private int addTitle(String title)
	{
		int newIndex;
		int result;

		result = findTitle(title);
		if (result != -1)
			return result;
		newIndex = titleCount;
		titleCount++;
		String[] temp = null;
		if (titles != null) {
			temp = new String[titles.length];
			System.arraycopy(titles, 0, temp, 0, titles.length);
		}
		titles = new String[titleCount];
		if (temp != null) {
			System.arraycopy(temp, 0, titles, 0, temp.length);
		}
		titles[newIndex] = title;
		if (temp != null) {
			temp = null;
			System.gc();
		}
		return newIndex;
	}

	/**
	 * Returns -1 for a songID that is not a current title index, or for an entry with the same
	 * title, name and artist. A new entry's number is how many entries its title already has, so
	 * the third distinct entry under title 1 gets number 2.
	 */
	private int addEntry(int songID, String name, String artist, String path, int maxValue)
	{
		if ((songID < 0) || (songID > (titleCount-1)))
			return -1;
		if (hasEntry(songID, name, artist))
			return -1;
		int nextDifficulty = countEntries(songID);
		int newIndex = entryCount;
		entryCount++;
		SongData[] temp = null;
		if (entries != null) {
			temp = new SongData[entries.length];
			System.arraycopy(entries, 0, temp, 0, entries.length);
		}
		entries = new SongData[entryCount];
		if (temp != null) {
			System.arraycopy(temp, 0, entries, 0, temp.length);
		}
		entries[newIndex] = new SongData(songID, nextDifficulty, name, artist, path, maxValue);
		if (temp != null) {
			temp = null;
			System.gc();
		}
		return newIndex;
	}

	private boolean hasEntry(int songID, String name, String artist)
	{
		for (int i=0; i<entryCount; i++)
		{
			if ((entries[i].songId == songID) && (entries[i].name.equals(name)) && (entries[i].artist.equals(artist)))
				return true;
		}
		return false;
	}

	private int findTitle(String titleArtist)
	{
		for (int i=0; i<titleCount; i++)
		{
			if ((titles[i].equals(titleArtist)))
				return i;
		}
		return -1;
	}

	/**
	 * For a given slot, counts how many of titles 0, 1 and 2 pass at that slot; -1 instead counts
	 * titles that pass at any slot.
	 */
	public final int countCompletedFor(int part)
	{
		if (part == -1) {
			return countCompleted();
		} else {
			int result = 0;
			for (int j = 0; j < 3; j++) {
				if (isPassed(j, part))
					result += 1;
			}
			return result;
		}
	}

	private int countCompleted()
	{
		int sum = 0;
		boolean okay;

		for (int i=0; i<3; i++)
		{
			okay = false;
			for (int j=0; j<3; j++)
			{
				if (isPassed(i, j))
					okay = true;
			}
			if (okay)
				sum++;
		}
		return sum;
	}

	/**
	 * True when every entry of the title has at least 3 stars in the slot; a title with no entries
	 * counts as passed.
	 */
	private boolean isPassed(int instrument, int difficulty)
	{
		for (int i=0; i<entryCount; i++)
		{
			if ((entries[i].songId == instrument) && (entries[i].stars[difficulty] < 3))
				return false;
		}
		return true;
	}

	/**
	 * Counts played entries of the title, but returns the total entry count, lowered by one when
	 * the played count is below total minus one. With 5 entries, 2 played returns 4 and 4 played
	 * returns 5.
	 */
	public final int countPlayed(int mode, int part)
	{
		int result = 0, fakeMax = 0, realMax = 0, expected = 0;
		for (int i=0; i<entryCount; i++)
		{
			if (entries[i].songId == mode)
			{
				if (part == -1) {
					for (int j = 0; j < 3; j++) {
						if (entries[i].scores[j] > 0) {
							result++;
							break;
						}
					}
				} else {
					if (entries[i].scores[part] > 0) result++;
				}
				realMax++;
			}
		}
		expected = realMax;
		if (result < (realMax-1)) expected = realMax - 1;

		return (expected);
	}

	public final int countEntries(int instrument)
	{
		int result = 0;

		for (int i=0; i<entryCount; i++)
		{
			if (entries[i].songId == instrument)
				result++;
		}
		return result;
	}

	/**
	 * Returns a blank SongData rather than null when nothing matches, so the getters below can
	 * read fields directly.
	 */
	private SongData findEntry(int instrument, int difficulty)
	{
		for (int i=0; i<entryCount; i++)
		{
			if ((entries[i].matches(instrument, difficulty)))
				return entries[i];
		}
		return new SongData();
	}

	public final String getTitle(int instrument, int difficulty)
	{
		return findEntry(instrument, difficulty).artist;
	}

	private String getArtist(int instrument, int difficulty)
	{
		return findEntry(instrument, difficulty).name;
	}

	private String getScore(int instrument, int difficulty)
	{
		return Integer.toString(findEntry(instrument, difficulty).tempo);
	}

	public final String getDisplayName(int instrument, int difficulty)
	{
		return (getTitle(instrument, difficulty) + " (" + getScore(instrument, difficulty) + ")");
	}

	/**
	 * A stored name n becomes "n.dat"; for title indices above 2 it becomes Update-URL +
	 * "n.dat.gz". Returns null when the entry has no file name or no Update-URL is configured.
	 */
	public final String getDataFileName(int instrument, int difficulty)
	{
		String fileName = findEntry(instrument, difficulty).fileName;
		if (fileName == null) {
			return null;
		} else {
			fileName = fileName + ".dat";
		}
		if (instrument > 2) {
			String updateURL = AppConfig.getString("Update-URL");
			if (updateURL == null) {
				return null;
			} else {
				fileName = updateURL + fileName + ".gz";
			}
		}
		return fileName;
	}

	/**
	 * With stars set to -1, returns the first positive value from slots 0, 1 and 2, or slot 2's
	 * value if none is positive.
	 */
	public final int getStars(int instrument, int difficulty, int stars)
	{
		int result = 0;
		if (stars == -1) {
			for (int j = 0; j < 3; j++) {
				result = findEntry(instrument, difficulty).getStars(j);
				if (result > 0)
					break;
			}
		} else {
			result = findEntry(instrument, difficulty).getStars(stars);
		}
		return result;
	}

	public final int getStarsAt(int instrument, int difficulty, int stars)
	{
		return findEntry(instrument, difficulty).getScore(stars);
	}

	/**
	 * Only entries of titles 0 to 2 add to the total.
	 */
	public final int getTotalPoints()
	{
		int points = 0;

		for (int i=0; i<entryCount; i++)
		{
			if ((entries[i].songId < 3))
			{
				points += entries[i].getTotalScore();
			}
		}
		return points;
	}

	/**
	 * Layout: 14 flag bytes, an int title count, each title as UTF, an int entry count, then each
	 * entry's data; read expects this exact order. clear zeroes the flags in memory before they
	 * are written.
	 */
	public final void save(DataOutputStream dos, boolean clear)
	{
		if (dos == null)
			return;
		int i = 0;
		try {
			if (clear) {
				for (i=0; i<14; i++)
					unlocked[i] = 0;	
			}
			for (i=0; i<14; i++)
				dos.writeByte(unlocked[i]);
			dos.writeInt(titleCount);
			if (titleCount > 0)
			{
				for (i=0; i<titleCount; i++)
				{
					dos.writeUTF(titles[i]);
				}
			}
			dos.writeInt(entryCount);
			if (entryCount > 0)
			{
				for (i=0; i<entryCount; i++)
				{
					entries[i].save(dos, clear);
				}
			}
		} catch(IOException ex) {
			GameUtil.log("BSongInfo.setData ERROR:");
			ex.printStackTrace();
		}
	}

	/**
	 * When a stored count is zero the old array is kept but the count becomes zero, so loops see
	 * nothing. An IOException partway leaves whatever was read so far in place.
	 */
	public final void read(DataInputStream dis)
	{
		if (dis == null)
			return;
		int i = 0;
		try {
			if (unlocked != null) {
				unlocked = null;
				System.gc();
			}
			unlocked = new byte[14];
			for (i=0; i<14; i++)
				unlocked[i] = dis.readByte();
			titleCount = dis.readInt();
			if (titleCount > 0)
			{
				if (titles != null) {
					titles = null;
					System.gc();
				}
				titles = new String[titleCount];
				for (i=0; i<titleCount; i++)
					titles[i] = dis.readUTF();
			}
			entryCount = dis.readInt();
			if (entryCount > 0)
			{
				if (entries != null) {
					entries = null;
					System.gc();
				}
				entries = new SongData[entryCount];
				for (i=0; i<entryCount; i++)
				{
					entries[i] = new SongData();
					entries[i].load(dis);
				}
			}
		} catch(IOException ex) {
			GameUtil.log("BSongInfo.getData ERROR:");
			ex.printStackTrace();
		}
	}

	/**
	 * Entries of titles above 2 are ignored; every other entry needs a nonzero star value in the
	 * slot.
	 */
	public final boolean allPassedFor(int instrument)
	{
		for (int i=0; i<entryCount; i++)
		{
			if (entries[i].songId >= 3)
				continue;
			if (entries[i].getStars(instrument) == 0)
				return false;
		}
		return true;
	}

	/**
	 * Only the first entry matching difficulty and songIndex is considered, and only a strictly
	 * higher score replaces its slot, together with stars. Returns true only on replacement.
	 */
	public final boolean updateScore(int score, int stars)
	{
		for (int i=0; i<entryCount; i++)
		{
			if ((entries[i].songId == difficulty) && (entries[i].difficulty == songIndex))
			{
				if (score > entries[i].scores[instrumentIndex])
				{
					entries[i].scores[instrumentIndex] = score;
					entries[i].stars[instrumentIndex] = (byte)stars;
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public final String titleAt(int index)
	{
		if (titles == null)
			return "No Title";
		if ((index < 0) || (index >= titleCount))
			return "No Title";
		return titles[index];
	}

	public final String getDescription()
	{
		// Reads through the shared GHero.gameScreen.gameData instance, using this object's
		// difficulty and songIndex.
		return (GHero.gameScreen.gameData.getTitle(difficulty, songIndex) + "\nas made famous by\n" + GHero.gameScreen.gameData.getArtist(difficulty, songIndex));
	}

	/**
	 * Same idea as isPassed, but across titles 0 to 2 and needing at least 5 stars.
	 */
	private boolean isFullyStarred(int instrument)
	{
		for (int i=0; i<entryCount; i++)
		{
			if (entries[i].songId >= 3)
				continue;
			if (entries[i].stars[instrument] < 5)
				return false;
		}
		return true;
	}

	/**
	 * Indices outside 0 to 13 count as not unlocked.
	 */
	public final boolean isUnlocked(int achievement)
	{
		if ((achievement < 0) || (achievement > 13))
			return false;
		if (unlocked[achievement] != 0)
			return true;
		return false;
	}
	
	// Marks the newly earned achievements (indices 0..13) and returns a message listing them, or null if none
	public final String checkAchievements(int score, int multiplier, int percent)
	{
		String result = "", temp;

		// Plays on title indices above 2 earn nothing.
		if (difficulty > 2)
			return null;

		int i=0, p=0;

		for (i=0; i<14; i++)
			newlyUnlocked[i] = 0;

		if ((unlocked[0] == 0) && (!GameCanvas.enabled) && (instrumentIndex == 2))
			newlyUnlocked[0] = 1;
		// p counts how many of achievements 2, 3 and 4 are held, whether earned before or now;
		// achievement 1 needs p = 3, e.g. 2 held plus 3 and 4 earned now.
		p = 0; 	
		if (unlocked[2] == 0)
		{
			if (countCompletedFor(0) == 3) {
				newlyUnlocked[2] = 1;
				p++;
			}
		} else { p++; }
		if (unlocked[3] == 0)
		{
			if (countCompletedFor(1) == 3) {
				newlyUnlocked[3] = 1;
				p++;
			}
		} else { p++; }
		if (unlocked[4] == 0)
		{
			if (countCompletedFor(2) == 3) {
				newlyUnlocked[4] = 1;
				p++;
			}
		} else { p++; }
		if (unlocked[1] == 0)
		{
			if (p == 3) newlyUnlocked[1] = 1;
		}
		// Multiplier thresholds 50, 100 and 200 and score thresholds 100000 and 150000 are each
		// inclusive.
		if (unlocked[5] == 0)
		{
			if (multiplier > 49) newlyUnlocked[5] = 1;
		}
		if (unlocked[6] == 0)
		{
			if (multiplier > 99) newlyUnlocked[6] = 1;
		}
		if (unlocked[7] == 0)
		{
			if (multiplier > 199) newlyUnlocked[7] = 1;
		}
		if (unlocked[8] == 0)
		{
			if (score > 99999) newlyUnlocked[8] = 1;
		}
		if (unlocked[9] == 0)
		{
			if (score > 149999) newlyUnlocked[9] = 1;
		}
		if (unlocked[10] == 0)
		{
			if (isFullyStarred(0)) newlyUnlocked[10] = 1;
		}
		if (unlocked[11] == 0)
		{
			if (isFullyStarred(1)) newlyUnlocked[11] = 1;
		}
		if (unlocked[12] == 0)
		{
			if (isFullyStarred(2)) newlyUnlocked[12] = 1;
		}
		if (unlocked[13] == 0)
		{
			if (percent == 100) newlyUnlocked[13] = 1;
		}
		result = "";
		// Newly earned flags are copied into unlocked here, so a later call does not award them
		// again.
		for (i=0; i<14; i++)
		{
			if (newlyUnlocked[i] == 1)
			{
				result += ("> You have unlocked the " + getAchievementName(i, true) + " " + "pick" + "!\n\n");
				unlocked[i] = 1;
			}
		}
		if (result.length() > 0)
		{
			temp = "Visit the Achievements area to view your achievements.\n\n";
			result += temp;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Index above 13 gives null; true selects achievementNames and false selects
	 * achievementDescriptions.
	 */
	public final static String getAchievementName(int index, boolean description)
	{
		if (index > 13)
			return null;
		if (description)
		{
			return AppConfig.achievementNames[index];
		} else {
			return AppConfig.achievementDescriptions[index];
		}
	}
}
