/*
 * Loads a note chart and its embedded MIDI from a binary stream, draws the scrolling lanes, beat
 * lines and notes, and matches pressed lane groups against upcoming notes while muting or unmuting
 * the MIDI player on hits and misses. Static fields (trackCount, minY, bottomY, rowHeight, the
 * tempo arrays) are shared by every instance and are overwritten by each constructor and load, and
 * trackCount of zero makes most methods return early. The usual order is constructor, the sprite
 * and effect loaders, loadSongFile or loadSongStream, prepare, then play. Input handling and note
 * drawing stay idle until the player's "started" event, or play with audio disabled, clears
 * paused. closePlayer and reset tear the state down.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so that prepare can register this instance and playerUpdate receives
 * the MMAPI player events.
 */
public final class SongPlayer implements PlayerListener {
	/**
	 * readSongData maps style codes 0 to 6 from the song data onto these seven three-element flag
	 * arrays, in declaration order.
	 */
	public static final byte[] stylePattern1 = {1, 0, 0};
	public static final byte[] stylePattern2 = {0, 1, 0};
	public static final byte[] stylePattern3 = {0, 0, 1};
	public static final byte[] stylePattern4 = {1, 1, 0};
	public static final byte[] stylePattern5 = {0, 1, 1};
	public static final byte[] stylePattern6 = {1, 0, 1};
	public static final byte[] stylePattern7 = {1, 1, 1};

	/**
	 * Set when playback starts and used by mute and unmute as a guard, so repeated mute or unmute
	 * calls only touch the VolumeControl once.
	 */
	public boolean started = false;
	public Player player = null;
	public VolumeControl volumeControl = null;
	public Scene controller = null;
	/**
	 * Zero means the player is unusable: the constructor leaves it zero on bad arguments, and a
	 * failed load or a missing small note image sets it back to zero.
	 */
	public static int trackCount = 0;
	public static int rowHeight = 16;
	public static int minY = 0;
	public static int bottomY = 0;
	/**
	 * Example: minY 0 and bottomY 240 give zoneSpan 240, firstZoneY 80 and secondZoneY 160.
	 */
	public static int zoneSpan = 0;
	public static int firstZoneY = 0;
	public static int secondZoneY = 0;
	/**
	 * Hit window used by handleInput: from 16 pixels above bottomY to 8 pixels below it.
	 */
	public int hitLineTop = 0;
	public int hitLineBottom = 0;
	public Lane[] lanes = null;
	public Image scrollImage = null;
	/**
	 * rowHeight times imageHeight, which is the amount of elapsed time that scrolls the background
	 * by one full image height.
	 */
	public int scrollPeriod = 0;
	public int imageHeight = 0;
	public boolean hasScroll = false;
	public EffectManager effects = null;
	public Note[] notes = null;
	public int noteCount = 0;
	public static int tempoCount = 0;
	/**
	 * Parallel arrays of tempoCount entries: the time each tempo takes effect and its beat-line
	 * spacing after division by 1000.
	 */
	public static int[] tempoTicks = null;
	public static int[] tempoIntervals = null;
	public static int currentInterval = 0;
	public static int songLength = 0;
	public boolean[] lanePressedState = null;
	public boolean[] laneHeldState = null;
	/**
	 * Starts true and is cleared only by onStarted; device loss, releasePlayer and closePlayer set
	 * it again.
	 */
	public boolean paused = true;
	public int sectionCount = 0;
	public int sectionNoteCount = 0;
	/**
	 * Notes before this index are no longer examined; skipNote advances it by one, so notes must
	 * be skipped in array order.
	 */
	public int firstActiveIndex = 0;
	public boolean hasMissedNote = false;
	/**
	 * Twenty-four entries indexed by song number minus one; written by setHoOffset and read by
	 * applySongOffset when HO-OFFSETS is enabled.
	 */
	public static int[] hoOffsets = {
			0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0
	};
	public static int songStartTime = 0;
	/**
	 * Raw MIDI bytes kept from the last load so createPlayerFromData can wrap them in a stream.
	 */
	private static byte[] midiData = null;

	/**
	 * Returns early with trackCount still zero when lanePositions is empty or controller is null,
	 * which disables every later loader.
	 */
	public SongPlayer(Scene controller, int rowHeight, int minY, int bottomY, Point[] lanePositions) {
		trackCount = 0;
		hasMissedNote = false;
		paused = true;
		firstActiveIndex = 0;
		if (!GameUtil.isNotEmpty(lanePositions) || controller == null) return;
		SongPlayer.minY = minY;
		SongPlayer.bottomY = bottomY;
		hitLineTop = SongPlayer.bottomY - 16;
		hitLineBottom = SongPlayer.bottomY + 8;
		zoneSpan = SongPlayer.bottomY - SongPlayer.minY;
		firstZoneY = SongPlayer.minY + zoneSpan / 3;
		secondZoneY = firstZoneY + zoneSpan / 3;
		trackCount = lanePositions.length;
		lanes = new Lane[trackCount];
		for (int path = 0; path < trackCount; ++path) {
			// Each lane runs from its own x and y to the shared minY and bottomY values.
			lanes[path] = new Lane(lanePositions[path].positionX, minY, lanePositions[path].positionY, bottomY);
		}
		this.controller = controller;
		SongPlayer.rowHeight = rowHeight;
		lanePressedState = new boolean[trackCount];
		laneHeldState = new boolean[trackCount];
	}

	/**
	 * Example: rowHeight 16 and an image 100 pixels high give a scrollPeriod of 1600; a missing
	 * image turns scrolling off.
	 */
	public final void loadScrollImage(String imageName) {
		if (trackCount == 0) {
			return;
		} else {
			this.scrollPeriod = 0;
			this.scrollImage = GameUtil.loadImage(imageName);
			if (this.scrollImage != null) {
				this.imageHeight = this.scrollImage.getHeight();
				this.scrollPeriod = rowHeight * this.imageHeight;
				this.hasScroll = true;
			} else {
				this.hasScroll = false;
			}

		}
	}

	/**
	 * The EffectManager is created lazily by whichever effect method is called first.
	 */
	public final void addTextLabels(String[] labels, int offset, int min_size, int max_size, int color) {
		if (trackCount == 0) {
			return;
		} else if (labels != null) {
			if (this.effects == null) {
				this.effects = new EffectManager();
			}

			this.effects.addLabels(labels, this.lanes, bottomY, offset, min_size, max_size, color);
		}
	}

	public final void addLightning(String imageName, int columns, int rows) {
		addEffect("LIGHTNING", 0, imageName, columns, rows, 2);
	}

	public final void addFlame(String imageName, int columns, int rows) {
		addEffect("FLAME", 1, imageName, columns, rows, 2);
	}

	public final void addSpark(String imageName, int columns, int rows) {
		addEffect("SPARK", 2, imageName, columns, rows, 1);
	}

	/**
	 * Splits the image into columns by rows equal tiles, for example a 96 by 32 image with 3
	 * columns and 1 row gives 32 by 32 tiles, then hands the sprite to the effect slot selected by
	 * type.
	 */
	private void addEffect(String name, int type, String imageName, int columns, int rows, int repeat) {
		if (trackCount == 0) {
			return;
		} else if (imageName != null) {
			if (this.effects == null) {
				this.effects = new EffectManager();
			}

			Sprite sprite = new Sprite(imageName);
			int width = sprite.getWidth();
			int height = sprite.getHeight();
			sprite.addTilesRepeated(name, columns, rows, 0, 0, width / columns, height / rows, repeat);
			switch (type) {
				case 0:
					this.effects.setLightning(sprite, trackCount);
					return;
				case 1:
					this.effects.setFlame(sprite, trackCount);
					return;
				case 2:
					this.effects.setSpark(sprite, trackCount);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Star sprites are loaded even when trackCount is zero; the note images are loaded only
	 * otherwise, and a missing small image for any color disables the player.
	 */
	public static void loadStarSprites() {
		// The old sprite table is dropped and collected before new sprites are allocated, so both
		// sets are not held in memory at once.
		Note.effects = null;
		System.gc();
		Note.effects = new Position[4];
		Note.effects[0] = new Position(Sprite.load("star_g", "STARG", 3, 1, 0, 0, 24, 11));
		Note.effects[1] = new Position(Sprite.load("star_r", "STARR", 3, 1, 0, 0, 24, 11));
		Note.effects[2] = new Position(Sprite.load("star_y", "STARY", 3, 1, 0, 0, 24, 11));
		Note.effects[3] = new Position(Sprite.load("star_b", "STARB", 3, 1, 0, 0, 24, 11));
		String[] smallNames = new String[]{"n_g_s", "n_r_s", "n_y_s", "n_b_s"};
		String[] mediumNames = new String[]{"n_g_m", "n_r_m", "n_y_m", "n_b_m"};
		String[] largeNames = new String[]{"n_g_l", "n_r_l", "n_y_l", "n_b_l"};
		if (trackCount == 0) {
			return;
		} else {
			// One color per note image set, in the same order as the name arrays.
			Note.colors = new int[]{65280, 16711680, 16776960, 60152};
			Note.smallImages = new Image[smallNames.length];
			Note.mediumImages = new Image[mediumNames.length];
			Note.largeImages = new Image[largeNames.length];

			for (int index = 0; index < largeNames.length; ++index) {
				Note.smallImages[index] = GameUtil.loadImage(smallNames[index]);
				Note.mediumImages[index] = GameUtil.loadImage(mediumNames[index]);
				Note.largeImages[index] = GameUtil.loadImage(largeNames[index]);
				if (Note.smallImages[index] == null) {
					trackCount = 0;
				}
			}

		}
	}

	/**
	 * Returns the number of notes loaded, or zero on failure; an IOException disables the player,
	 * and the stream is closed in every case.
	 */
	public final int loadSongFile(String path, int instrument, int difficulty, int mode) {
		if (trackCount == 0) {
			return 0;
		}
		int result = 0;
		DataInputStream dis = null;
		try {
			dis = GameUtil.openResource(GameUtil.withLeadingSlash(path));
			result = readSongData(dis, instrument, difficulty, mode);
		} catch (IOException e) {
			trackCount = 0;
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				System.gc();
			} catch (IOException _ex) {
			}
		}
		return result;
	}

	/**
	 * Same as loadSongFile but reads a caller-supplied stream, which is closed here, so the caller
	 * must not use it afterwards.
	 */
	public final int loadSongStream(DataInputStream dis, int instrument, int difficulty, int mode) {
		if (trackCount == 0) {
			return 0;
		}
		int result = 0;
		try {
			result = readSongData(dis, instrument, difficulty, mode);
		} catch (IOException e) {
			trackCount = 0;
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				System.gc();
			} catch (IOException _ex) {
			}
		}
		return result;
	}

	/**
	 * The instrument argument is one-based; values outside 1 to 24 are ignored.
	 */
	public static void setHoOffset(int instrument, int value) {
		if (instrument >= 1 && instrument <= hoOffsets.length) {
			hoOffsets[instrument - 1] = value;
		}
	}

	/**
	 * Pads to two digits, so 7 gives "SONG_07_OFFSET" and 12 gives "SONG_12_OFFSET"; numbers below
	 * 0 or above 59 give null.
	 */
	private static String songOffsetKey(int instrument) {
		String key = null;
		if (instrument >= 0 && instrument < 10) {
			key = "SONG_0" + instrument + "_OFFSET";
		} else if (instrument > 9 && instrument < 60) {
			key = "SONG_" + instrument + "_OFFSET";
		}
		return key;
	}

	/**
	 * Precedence, lowest first: the master offset or 0, then the ignoreBlankMidi shift, then the
	 * per-song value from the HO table or the per-song config key, which replaces what came
	 * before.
	 */
	private void applySongOffset(int startTime, int tier, int song) {
		if (AppConfig.hasOption("MIDI-Master-Offset")) {
			Scene.pendingSeek = AppConfig.getIntProperty("MIDI-Master-Offset");
		} else {
			Scene.pendingSeek = 0;
		}

		if (GameScreen.ignoreBlankMidi) {
			// Seeks past the silent lead-in and shortens songLength by the same amount, though
			// readSongData later recomputes songLength from the notes.
			Scene.pendingSeek = -startTime;
			songLength -= startTime;
		}

		// the first three tiers hold five songs each, later tiers three
		int songNumber;
		if (tier >= 0 && tier <= 2) {
			// Example: tier 1, song 2 gives 1 * 5 + 2 + 1 = 8; tier 4, song 1 gives 15 + 3 + 1 + 1
			// = 20.
			songNumber = tier * 5 + song;
			++songNumber;
		} else if (tier > 2) {
			songNumber = 15 + (tier - 3) * 3 + song;
			++songNumber;
		} else {
			// A negative tier gives song number 0 and offsetIndex -1, so only the "SONG_00_OFFSET"
			// key can apply.
			songNumber = 0;
		}

		int offsetIndex = songNumber - 1;

		String offsetKey;
		if ((offsetKey = songOffsetKey(songNumber)) == null) {
			return;
		}

		if (AppConfig.isEnabled("HO-OFFSETS") && offsetIndex != -1) {
			Scene.pendingSeek = hoOffsets[offsetIndex];
			return;
		}

		if (AppConfig.hasOption(offsetKey)) {
			Scene.pendingSeek = AppConfig.getIntProperty(offsetKey);
		}
	}

	/**
	 * Format: a skipped byte, int length, int start time, short tempo count with int pairs, short
	 * event count, then per event an int position, a kind byte and a byte entry count; entries are
	 * a track byte and a short span, plus a style byte only when the span is positive. Remaining
	 * bytes are the MIDI data. The third and fourth parameters are passed on as tier and song.
	 */
	private int readSongData(DataInputStream stream, int streamNumber, int header, int duration) throws IOException {
		songStartTime = 0;
		if (trackCount == 0) {
			return 0;
		} else {
			noteCount = 0;
			currentInterval = 0;
			stream.readByte();
			songLength = stream.readInt();
			songStartTime = stream.readInt();
			this.applySongOffset(songStartTime, header, duration);
			tempoCount = stream.readShort();
			tempoTicks = null;
			tempoIntervals = null;
			if (tempoCount > 0) {
				tempoTicks = new int[tempoCount];
				tempoIntervals = new int[tempoCount];

				for (int sectionIndex = 0; sectionIndex < tempoCount; ++sectionIndex) {
					tempoTicks[sectionIndex] = stream.readInt();
					tempoIntervals[sectionIndex] = stream.readInt();
					tempoIntervals[sectionIndex] /= 1000;
				}

				currentInterval = tempoIntervals[0];
			}

			short eventCount;
			if ((eventCount = stream.readShort()) > 0) {
				// an unknown style keeps the pattern of the previous note
				byte[] stylePattern = null;

				for (int eventIndex = 0; eventIndex < eventCount; ++eventIndex) {
					int position = stream.readInt();
					byte kind = stream.readByte();
					byte entryCount;
					if ((entryCount = stream.readByte()) > 0) {
						for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
							byte track = stream.readByte();
							short span;
							if ((span = stream.readShort()) > 0) {
								byte style = stream.readByte();
								// Only entries whose track equals streamNumber become notes, but
								// every entry is still read so the stream stays aligned.
								if (track == streamNumber) {
									switch (style) {
										case 0:
											stylePattern = stylePattern1;
											break;
										case 1:
											stylePattern = stylePattern2;
											break;
										case 2:
											stylePattern = stylePattern3;
											break;
										case 3:
											stylePattern = stylePattern4;
											break;
										case 4:
											stylePattern = stylePattern5;
											break;
										case 5:
											stylePattern = stylePattern6;
											break;
										case 6:
											stylePattern = stylePattern7;
											break;
										default:
											break;
									}
									// With ignoreBlankMidi, notes within 1500 of the start time
									// are dropped.
									if (!GameScreen.ignoreBlankMidi || position > songStartTime + 1500) {
										this.addNote(position, kind, span, stylePattern);
									}
								}
							}
						}
					}
				}

				System.gc();
			}

			if (noteCount > 0) {
				// Replaces the stored length with the last note read's position plus its span plus
				// 1000.
				songLength = notes[noteCount - 1].position + notes[noteCount - 1].spanOffset + 1000;
			}

			// All remaining bytes are the MIDI data; if no player can be created the chart is
			// emptied.
			if (!this.initPlayer(GameUtil.readBytes(stream))) {
				noteCount = 0;
			}

			this.countSections();
			return noteCount;
		}
	}

	/**
	 * Each call allocates an array one longer and copies every existing note, so loading n notes
	 * copies on the order of n squared over two references; a note's id equals its index, which
	 * isLeftFree and isRightFree rely on.
	 */
	private int addNote(int position, byte kind, int spanOffset, byte[] stylePattern) {
		int index = noteCount;
		++noteCount;
		Note[] notes = null;
		if (this.notes != null) {
			notes = new Note[this.notes.length];
			System.arraycopy(this.notes, 0, notes, 0, this.notes.length);
		}

		this.notes = new Note[noteCount];
		if (notes != null) {
			System.arraycopy(notes, 0, this.notes, 0, notes.length);
		}
		this.notes[index] = new Note(index, position, kind, spanOffset, stylePattern);
		if (notes != null) {
			System.gc();
		}
		return index;
	}

	/**
	 * Counts runs of consecutive kind 1 notes and their total; example kinds 1, 1, 0, 1 give
	 * sectionCount 2 and sectionNoteCount 3.
	 */
	private void countSections() {
		this.sectionNoteCount = 0;
		this.sectionCount = 0;
		int inSection = 0;
		for (int i = 0; i < this.noteCount; ++i) {
			if (notes[i].kind == 1) {
				if (inSection == 0) {
					++this.sectionCount;
					inSection = 1;
				}
				++this.sectionNoteCount;
			} else if (inSection != 0) {
				inSection = 0;
			}
		}
	}

	/**
	 * True for a kind 1 note whose previous note is kind 0 or is note 0; the first note itself has
	 * no previous note and gets false.
	 */
	public final boolean isLeftFree(Note note) {
		if (note.kind == 1) {
			int neighbor;
			if ((neighbor = note.id - 1) >= 0 && neighbor < this.noteCount) {
				if (this.notes[neighbor].kind == 0) {
					return true;
				}
				if (neighbor == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Mirror of isLeftFree: true when the next note is kind 0 or is the last note; the last note
	 * itself gets false.
	 */
	public final boolean isRightFree(Note note) {
		if (note.kind == 1) {
			int neighbor;
			if ((neighbor = note.id + 1) >= 0 && neighbor < this.noteCount) {
				if (this.notes[neighbor].kind == 0) {
					return true;
				}
				if (neighbor == this.noteCount - 1) {
					return true;
				}
			}
		}
		return false;
	}

	public final void updateEffects(int time) {
		if (this.effects != null) {
			this.effects.update(time);
		}
	}

	/**
	 * Scales the lane's deltaX by (y - minY) relative to zoneSpan through the fixed-point helpers
	 * and adds it to the lane's start x.
	 */
	public final int laneX(int lane, int y) {
		if (trackCount == 0) {
			return 0;
		}
		return this.lanes[lane].startX + GameUtil.fixedMultiply(this.lanes[lane].deltaX, GameUtil.fixedDivide(y - minY, zoneSpan));
	}

	/**
	 * Maps an event time to a screen row: a time due now lands on bottomY and each rowHeight of
	 * time moves one pixel. Example: rowHeight 16, bottomY 240 and an event 160 ahead give 240 -
	 * 10 = 230.
	 */
	public static int tickAt(int elapsedMs) {
		int elapsed = GameCanvas.getElapsed();
		return (elapsed - (elapsedMs - GameCanvas.pauseOffset) + bottomY * rowHeight) / rowHeight;
	}

	/**
	 * Same mapping as tickAt, clamped to the range minY to bottomY.
	 */
	public static int yAt(int elapsedMs) {
		int elapsed = GameCanvas.getElapsed();
		return GameUtil.clamp((elapsed - (elapsedMs - GameCanvas.pauseOffset) + bottomY * rowHeight) / rowHeight, minY, bottomY);
	}

	public final void clearEffects() {
		if (this.effects != null) {
			this.effects.clear();
		}
	}

	/**
	 * Does nothing but clear effects while paused.
	 */
	public final void handleInput(GameScreen2 gameScreen) {
		if (gameScreen == null) {
			return;
		} else {
			boolean is_playing = false;
			if (paused) {
				clearEffects();
				return;
			}
			if (effects != null) {
				effects.update(gameScreen.getGroupDown());
			}
			for (int lane = 0; lane < trackCount; lane++) {
				lanePressedState[lane] = gameScreen.isGroupDown(lane);
			}
			int index;
			for (index = firstActiveIndex; index < noteCount; index++) {
				if (notes[index].isActive()) {
					is_playing = true;
					hasMissedNote = true;
					break;
				}
			}
			// A tap while no note is active counts as a miss and is logged.
			if (!is_playing && gameScreen.consumeAnyTap()) {
				endSong(true);
				return;
			}
			// only the first started note is checked against the pressed lanes
			for (index = firstActiveIndex; index < noteCount; index++) {
				if (notes[index].isStarted()) {
					// Passes only when the held lanes match, then the consumed press states must
					// also match, so holding buttons without a new press does not hit.
					if (notes[index].isSatisfied(lanePressedState)) {
						for (int lane = 0; lane < trackCount; lane++) {
							laneHeldState[lane] = gameScreen.consumeGroupPress(lane);
						}
						if (notes[index].isSatisfied(laneHeldState)) {
							// A matching press outside the hit window ends as a miss rather than
							// being ignored.
							if (notes[index].isInRange(hitLineTop, hitLineBottom)) {
								hitNote(notes[index]);
								return;
							} else {
								endSong(true);
								return;
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns 0 above minY, 1 on screen and 4 at or below the screen height.
	 */
	public static byte zoneOf(int y) {
		if (y < minY) {
			return (byte) 0;
		}
		return y < GameCanvas.screenHeight ? (byte) 1 : (byte) 4;
	}

	private void hitNote(Note note) {
		controller.hit(note);
		// State 2 marks the note as hit.
		note.state = 2;
		unmute();
		if (effects != null) {
			effects.showHit(note);
		}
	}

	/**
	 * Shows the hold effect, unmutes the track and forwards the note to controller.holdNote.
	 */
	public final void missNote(Note note) {
		if (trackCount == 0) {
			return;
		}
		if (effects != null) {
			effects.showHold(note);
		}
		unmute();
		controller.holdNote(note);
	}

	public final void finishNote(Note note, int laneIndex) {
		if (trackCount == 0) {
			return;
		}
		if (effects != null) {
			effects.showRelease(note);
		}

		// Only lane indexes above 8 mute the track.
		if (laneIndex > 8) {
			mute();
		}
		controller.checkHoldLength(laneIndex);
	}

	public final void skipNote(Note note) {
		// State 3 marks the note as skipped; firstActiveIndex moves by one whichever note is
		// passed.
		note.state = 3;
		firstActiveIndex++;
	}

	/**
	 * Mutes the track and reports a miss to the controller; the log entry is written only when
	 * logResult is true.
	 */
	public final void endSong(boolean logResult) {
		if (trackCount == 0) {
			return;
		} else {
			mute();
			controller.miss();
			if (logResult) {
				Log.recordMiss();
			}

		}
	}

	public final void drawSong(GameScreen2 gameScreen) {
		if (trackCount == 0) {
			return;
		} else {
			int time = 0;
			int i = 0;
			time = GameCanvas.getElapsed();
			// Time is held at 0 while paused, freezing the background and beat lines.
			if (paused) {
				time = 0;
			}

			int y;
			if (this.hasScroll && this.scrollPeriod > 0) {
				// Example: scrollPeriod 1600, rowHeight 16 and time 2000 give (400 + 16) / 16 =
				// 26; drawing a second copy one image height above fills the gap.
				y = (time % this.scrollPeriod + rowHeight) / rowHeight;
				gameScreen.drawImageTopCenter(this.scrollImage, y - this.imageHeight);
				gameScreen.drawImageTopCenter(this.scrollImage, y);
			}

			for (i = 0; i < this.lanes.length; ++i) {
				gameScreen.drawRegion(this.lanes[i], 4210752, 6);
			}

			if (currentInterval > 0) {
				// Scans backward for the latest tempo whose start time has passed.
				for (i = tempoCount - 1; i >= 0; --i) {
					if (time > tempoTicks[i]) {
						currentInterval = tempoIntervals[i];
						break;
					}
				}

				((GameCanvas) gameScreen).onSizeChanged();
				((GameCanvas) gameScreen).setDrawColor(6316128);

				// Draws a beat line every currentInterval up to songLength, only where it falls
				// strictly between minY and bottomY.
				for (i = 0; i < songLength; i += currentInterval) {
					y = (time - i + bottomY * rowHeight) / rowHeight;
					if (y > minY && y < bottomY) {
						((GameCanvas) gameScreen).graphics.drawLine(0, y, GameCanvas.screenWidth, y);
					}
				}
			}

		}
	}

	/**
	 * Notes are updated and drawn from firstActiveIndex only while playing; effects are drawn even
	 * when paused.
	 */
	public final void drawNotes(GameScreen2 gameScreen, boolean showNote) {
		if (trackCount == 0) {
			return;
		} else {
			if (!paused) {
				for (int i = this.firstActiveIndex; i < this.noteCount; ++i) {
					notes[i].update(gameScreen, this, showNote);
				}
			}
			if (this.effects != null) {
				this.effects.draw(gameScreen, false);
			}

		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals("started")) {
			this.onStarted();
		} else if (event.equals("volumeChanged")) {
		} else if (event.equals("deviceUnavailable")) {
			// Losing the audio device pauses input and note drawing until a new "started" event.
			paused = true;
		} else if (event.equals("error")) {
		}
	}

	/**
	 * The only place paused is cleared.
	 */
	private void onStarted() {
		paused = false;
		controller.applyPause();
	}

	/**
	 * With audio disabled no player is created and loading still succeeds.
	 */
	private boolean initPlayer(byte[] midi) {
		started = false;
		player = null;
		System.gc();
		if (!GameCanvas.enabled) {
			return true;
		} else {
			midiData = midi;
			return this.createPlayerFromData();
		}
	}

	/**
	 * Returns false if the player cannot be created from the MIDI bytes for any reason.
	 */
	private boolean createPlayerFromData() {
		boolean success = true;
		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(midiData);
			player = Manager.createPlayer(stream, "audio/midi");
		} catch (Exception e) {
			success = false;
		} finally {
			try {
				stream.close();
				System.gc();
			} catch (Exception e) {
			}
		}
		return success;
	}

	private void initVolume() {
		((Controllable) player).getControl("MIDIControl");
		// The VolumeControl may be null, in which case mute and unmute do nothing.
		volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
		if (volumeControl != null) {
			volumeControl.setMute(true);
			volumeControl.setMute(false);
		}
	}

	/**
	 * Must follow a successful load and precede play; registering the listener is what lets the
	 * "started" event unpause. Any exception, including one from a null player, is swallowed.
	 */
	public final void prepare() {
		try {
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			initVolume();
		} catch (Exception e) {
		}
	}

	private boolean startPlayback() {
		if (player == null) {
			return false;
		}

		try {
			System.currentTimeMillis();
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * With audio enabled, paused is cleared only later by the "started" event; with audio disabled
	 * onStarted runs at once.
	 */
	public final void play() {
		if (GameCanvas.enabled) {
			started = startPlayback();
		} else {
			started = true;
			onStarted();
		}
	}

	public final long getPosition() {
		if (GameCanvas.enabled) {
			long position = 0L;
			if (player != null) {
				try {
					// MMAPI media time is in microseconds, so it is divided down to milliseconds;
					// an unknown time of -1 becomes 0.
					position = player.getMediaTime();
					if (position == -1L) {
						position = 0L;
					} else {
						position /= 1000L;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return position;
		} else {
			return 0L;
		}
	}

	/**
	 * Pauses and deallocates the player but keeps the reference.
	 */
	public final void releasePlayer() {
		paused = true;
		if (player != null) {
			try {
				player.deallocate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void closePlayer(boolean release) {
		paused = true;
		if (player != null && release) {
			try {
				player.removePlayerListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				player.deallocate();
				// Each step waits 100 ms, and each failure is printed and ignored so the later
				// steps still run.
				Thread.sleep(100L);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				player.close();
				Thread.sleep(100L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// References are dropped whatever release is, so this instance cannot report hits or
		// misses afterwards.
		controller = null;
		volumeControl = null;
		player = null;
		System.gc();
	}

	private void mute() {
		// Muting is skipped when paused, when audio is disabled or when noMuteGuitar is set.
		if (!paused && GameCanvas.enabled && !GameScreen.noMuteGuitar) {
			if (this.volumeControl != null && this.started) {
				this.volumeControl.setMute(true);
				this.started = false;
			}

		}
	}

	private void unmute() {
		if (!paused && GameCanvas.enabled) {
			if (volumeControl != null && !started) {
				volumeControl.setMute(false);
				started = true;
			}
		}
	}

	/**
	 * Also clears the static Note image tables and tempo arrays shared with other instances; the
	 * player and trackCount are left untouched.
	 */
	public final void reset() {
		lanes = null;
		tempoTicks = null;
		tempoIntervals = null;
		if (effects != null) {
			effects.release();
		}
		effects = null;
		Note.colors = null;
		Note.smallImages = null;
		Note.mediumImages = null;
		Note.largeImages = null;
		Note.effects = null;
		notes = null;
		noteCount = 0;
		System.gc();
	}
}
