/*
 * Holds one song's metadata plus a score and a star count for each of three slots, and writes or
 * reads them as a fixed binary record through DataOutputStream and DataInputStream. save and load
 * must keep the same field order: short id, byte difficulty, three UTF strings, short tempo, then
 * three pairs of int score and byte stars. While GHero.debugMode is set, scores are forced to
 * 150000 and stars to 5 in place of stored values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SongData {
	public int songId = 0;
	public byte difficulty = 0;
	public String name = null;
	public String artist = null;
	public String fileName = null;
	public int tempo = 0;
	/**
	 * Holds three entries after construction; getScore and getStars return 0 for indexes outside 0
	 * to 2.
	 */
	public int[] scores = null;
	public byte[] stars = null;

	public SongData(int songId, int difficulty,
			String name, String artist, String fileName,
			int tempo) {
		this.songId = songId;
		this.difficulty = (byte) difficulty;
		this.name = name;
		this.artist = artist;
		this.fileName = fileName;
		this.tempo = tempo;
		resetScores();
	}

	public SongData() {
		resetScores();
	}

	/**
	 * Creates the arrays only once, so later calls overwrite them in place.
	 */
	private void resetScores() {
		if (scores == null) {
			scores = new int[3];

		}
		if (stars == null) {
			stars = new byte[3];

		}
		for (int i = 0; i < 3; i++) {
			if (GHero.debugMode) {
				scores[i] = 150000;
				stars[i] = 5;
			} else {
				scores[i] = 0;
				stars[i] = 0;

			}
		}
	}

	public final int getTotalScore() {
		return scores[0] + scores[1] + scores[2];
	}

	public final int getScore(int index) {
		if (index < 0 || index > 2) {
			return 0;
		}
		return scores[index];
	}

	public final int getStars(int index) {
		if (index < 0 || index > 2) {
			return 0;
		}
		return stars[index];
	}

	public final boolean matches(int songId, int difficulty) {
		if (this.songId != songId) {
			return false;
		}
		if (this.difficulty != difficulty) {
			return false;
		}
		return true;
	}

	public static String getDifficultyName(int value) {
		if (value == 0) {
			return "Easy";
		} else if (value == 1) {
			return "Medium";
		} else if (value == 2) {
			return "Expert";
		} else {
			return "Unknown";

		}
	}

	public final void save(DataOutputStream output,
			boolean debug) {
		if (output == null) {
			return;
		} else {
			int i = 0;

			try {
				// With debug set, the scores are reset before writing, so the record carries reset
				// values rather than the played ones.
				if (debug) {
					resetScores();

				}
				// songId and tempo are written as 16-bit shorts and read back sign-extended, so
				// 40000 comes back as -25536.
				output.writeShort(songId);
				output.writeByte(difficulty);
				output.writeUTF(name);
				output.writeUTF(artist);
				output.writeUTF(fileName);
				output.writeShort(tempo);
				for (i = 0; i < 3; i++) {
					output.writeInt(scores[i]);
					output.writeByte(stars[i]);

				}
			} catch (IOException ex) {
				// An IOException ends the write and is only logged, so the stream may hold a
				// partial record.
				GameUtil
						.log("BSongData.setData ERROR:");
				ex.printStackTrace();

			}

			return;
		}
	}

	public final void load(DataInputStream input) {
		if (input == null) {
			return;
		} else {
			int i = 0;

			try {
				resetScores();
				songId = input.readShort();
				difficulty = input.readByte();
				name = input.readUTF();
				artist = input.readUTF();
				fileName = input.readUTF();
				tempo = input.readShort();
				for (i = 0; i < 3; i++) {
					// In debug mode the stored score and stars are still read, which keeps the
					// stream aligned for the next record, and are then replaced.
					if (GHero.debugMode) {
						input.readInt();
						input.readByte();
						scores[i] = 150000;
						stars[i] = 5;
					} else {
						scores[i] = input.readInt();
						stars[i] = input.readByte();

					}
				}
			} catch (IOException ex) {
				GameUtil
						.log("BSongData.getData ERROR:");
				ex.printStackTrace();

			}

			return;
		}
	}
}
