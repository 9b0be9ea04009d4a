/*
 * Runs one song session of the rhythm game. load resets the shared scoring state, builds the
 * SongPlayer board, the crowd sprite, the background and the amp overlay, and then loads the note
 * chart. Each frame the caller runs update for the game rules and render for drawing. hit, miss
 * and holdNote are the scoring entry points; the board is given this scene when it is built. Most
 * scoring fields are static, so every Scene shares them and they keep their values until the next
 * load. showResults and getStars read them after the song, and stop and release tear the board
 * down.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Scene {
    /** Keeps information about the song/instrument to be played*/
     GameData level = null;

    /** Set when playing a note from a sustained chord*/
    public static boolean sustaining = false;
    /** Set when star power is active*/
    public static boolean starPowerActive = false;
    /** Counts the steps of sustained chords that were played*/
    public static int misses = 0;
    /** If this value is >0 it means we're holding a note from
     *  a sustained chord and the value is the current note id*/
    public static int holdCounter = 0;
    /** Time/offset for star power meter drain*/
    public static long starDrainTime = 0L;
    /** How many times to increase score*/
    public static int multiplier = 1;
    /**
     * Incremented by completePhrase once per completed star phrase; load resets it to 0.
     */
    public static int starPhrasesDone = 0;
    /** Amount of star power available
     *  (Subtract from this while draining power)*/
    public static int starPower = 0;
    /** Keep track of how many notes we've hit out of the total
     *  All notes that are available in the song*/
    public static int notesHit = 0;
    /**
     * Note count returned by the board's chart loader. While it is 0, update and render do
     * nothing, and getStars and getHitPercent return 0.
     */
    public static int totalNotes = 0;
    /**
     * Effective multiplier: the streak tier (1 to 4) times the star multiplier (1 or 2). The
     * possible values are 1, 2, 3, 4, 6 and 8.
     */
    public static int multiplierValue = 1;
    /**
     * Time-weighted sum of multipliers. addBonus adds the previous multiplier times how long it
     * was in force, and getAverageMultiplier relates the total to lastTime.
     */
    public static int bonusScore = 0;
    /** Utility vars to calc bonus score*/
    public static int elapsedTime = 0;
    /** Utility vars to calc bonus score*/
    public static int lastTime = 0;
    /** Keep track of our streaks
     * HitStreak: # notes hit in a row with no misses
     * missStreak: # notes missed in a row without any hits
     * bestStreak: best streak up to date
     */
    public static int hitStreak = 0;
    public static int missStreak = 0;
    public static int bestStreak = 0;
    /** time/offset value after which we increase the score*/
    public static long nextScoreTime = 0L;
    /**
     * hit adds 100 per required lane times multiplierValue, and holdNote adds small ticks. A crowd
     * collapse or the failure branch of showResults sets it to 0.
     */
    public static int score = 0;
    /** Crowd meter near 0 will end game
     * (0-100 range maped to 7 levels)*/
    public static int crowdMeter = 50;
    /**
     * Crowd meter grouped by adjustCrowd into levels 0 to 6. Level 0 ends the song, level 1
     * triggers the red warning, and the level picks the meter sprite frame.
     */
    public static int crowdLevel = 3;
    /**True when the song is over*/
    public static boolean finished = false;
    /**
     * Checked by update, holdNote and render in the same way as finished, but update then returns
     * to the menu instead of requesting a restart.
     */
    public static boolean failed = false;
    /** Initial offset for the overlay display ("Venue: xxx")*/
    public static long venueTime = 0L;
    /** True if "Venue:xxx" has already been played on this scene*/
    public static boolean venueShown = false;
    /** Song board that scrolls and plays the notes*/
    public SongPlayer board = null;
    /** Background image for the game*/
    public Image bgImage = null;
    /**
     * Set by load when the background image is wider than the screen; drawBackground then
     * alternates between two screen-wide regions of it.
     */
    public boolean animateBg = false;
    public long nextBgFlip = 0L;
    /**
     * Selects which of the two regions is drawn; it flips each time currentTime passes nextBgFlip.
     */
    private boolean bgFlipped = false;
    /** Crowd sprite that moves back and forth */
    public Position crowdSprite = null;
    /**
     * Highest crowd animation state, equal to the number of tile rows in the crowd sheet minus
     * one.
     */
    public byte maxCrowdFrame = 0;
    public long nextCrowdTime = 0L;
    public boolean crowdMoving = false;
    public Image ampImage = null;
    /** Displays the score multiplier (X1, X2, etc)*/
    public Position multiplierSprite = null;
    /**
     * Amp panel origin. load sets it to (2, 24) only when the amp image loads, and the tick bars,
     * multiplier sprite and score are placed relative to it.
     */
    public int ampX = 0;
    public int ampY = 0;
    public int multiplierX = 0;
    public int multiplierY = 0;
    /**
     * Tick bar geometry used by drawOverlay: each bar is multiplierSpacing wide and 1 high, and
     * bars are multiplierStep pixels apart vertically.
     */
    public int multiplierSpacing = 0;
    public int multiplierStep = 0;
    public Image overlayImage = null;
    /** Crowd meter graphic*/
    public Position meterSprite = null;
    public int overlayX = 0;
    public int overlayY = 0;
    public Image starMeterImage = null;
    public int starMeterX = 0;
    public int starMeterY = 0;
    public Image scoreDigitImage = null;
    public int scoreX = 0;
    public int scoreY = 0;
    /**
     * Set once hitStreak goes past 100; load clears it.
     */
    public static boolean reachedHundred = false;
    /** Text message to be displayed on-screen */
    public static String message = null;
    /** Time until which the text message is displayed*/
    public static long messageTime = 0L;
    /**
     * Cleared by load when the Disable-Feedback config flag is on, which turns showMessage into a
     * no-op.
     */
    public static boolean feedbackEnabled = true;
    /**
     * Set when either the red warning or the rocking message appears, and cleared by update once
     * currentTime passes rockingTime. Both crowd messages therefore share one cooldown.
     */
    public static boolean inTheRed = false;
    /** Time after which crowd feedback messages may show again */
    public static long rockingTime = 0L;
    /** Index of the venue shown for this song*/
    public int venueIndex = 0;
    /**
     * Earliest time syncPosition may resync the clock again; it limits resyncs to one per
     * autoDelay.
     */
    public long nextAutoTime = 0L;
    /**
     * Interval between clock resyncs in update; a value of 0 or less turns resyncing off.
     */
    public static int autoDelay = 0;
    /**
     * Amount handed to GameCanvas.pauseFor by applyPause.
     */
    public static int pendingSeek = 0;
    /**
     * Lets drawVenue call board.prepare only once per song; stop clears it so the next song
     * prepares again.
     */
    public static boolean venuePrepared = false;
    public static long reservedTime = 0L;

    /** Toggle finish scene*/
    public final void finish() {
        if (!venueShown)
            venueShown = true;
        // Once this happens the game will proceed as if the player
        // had finished this song successfully
        this.score = 150000;
        this.bestStreak = 300;
        this.notesHit = this.totalNotes;
        this.board.firstActiveIndex = this.totalNotes;
        this.finished = true;
    }

    /**
     * Resets the board, then drops the board and all sprites and images so they can be collected;
     * System.gc is only a request. load must run again before render or hit are used.
     */
    public final void release() {
        if (board != null)
            board.reset();
        board = null;
        crowdSprite = null;

        meterSprite = null;
        multiplierSprite = null;

        bgImage = null;
        ampImage = null;
        overlayImage = null;
        starMeterImage = null;

        System.gc();
    }

    /**
     * Returns the note count of the prepared song, or 0 when level is null or no data file name is
     * found. All static game values are reset first because they outlive the previous scene. The
     * board is created before the sprite and effect loading that uses it. A null songFile means
     * the chart is read by file name from level; otherwise it is read from the given stream.
     */
    public final int load(GameData level, DataInputStream songFile) {
        if (level == null)
            return 0;

        feedbackEnabled = !AppConfig.isEnabled("Disable-Feedback");

        message = null;
        messageTime = 0L;
        inTheRed = false;
        rockingTime = 0L;

        this.level = level;
        finished = false;
        failed = false;

        multiplierValue = 1;
        bonusScore = 0;
        elapsedTime = 0;
        lastTime = 0;
        nextAutoTime = 0L;

        hitStreak = 0;
        missStreak = 0;
        bestStreak = 0;

        notesHit = 0;
        totalNotes = 0;
        misses = 0;
        holdCounter = 0;
        sustaining = false;

        starPowerActive = false;
        multiplier = 1;
        starDrainTime = 0L;
        starPhrasesDone = 0;
        venueShown = false;
        venueTime = 0L;
        reachedHundred = false;

        nextScoreTime = 0L;
        crowdMeter = 50;
        crowdLevel = 3;
        starPower = 0;

        score = 0;
        // Each lane geometry point pairs elements 0 and 1 of one canvas slot table.
        board = new SongPlayer(
                this,
                GameCanvas.volume,
                GameCanvas.hudTop,
                GameCanvas.footerY,
                new Point[]{
                    Point.create(GameCanvas.slotOffsets[0], GameCanvas.slotOffsets[1]), // fretOffsets
                    Point.create(GameCanvas.slotSizes[0], GameCanvas.slotSizes[1]), // fretSizes
                    Point.create(GameCanvas.slotSpacings[0], GameCanvas.slotSpacings[1])}); // fretSpacings

        String crowdFile = null;
        Sprite img = null;
        // The crowd sheet name is the accounts entry at level.maxScore plus a suffix: tierCount
        // when it is below GameCanvas.padding, otherwise 0.
        if (level.tierCount < GameCanvas.padding)
            crowdFile = AppConfig.accounts[level.maxScore] + "_" + level.tierCount;
        else
            crowdFile = AppConfig.accounts[level.maxScore] + "_0";
        img = new Sprite(crowdFile);

        // The sheet is cut into rows of thumbWidth by thumbHeight cells, with one tile set per row
        // tagged PC0, PC1 and so on. For example, a 256 by 128 sheet with 64 by 64 cells gives 4
        // frames in each of 2 rows, so maxCrowdFrame becomes 1.
        int count = img.getWidth() / GameCanvas.thumbWidth;
        int rows = img.getHeight() / GameCanvas.thumbHeight;
        int y = 0;
        for (int i = 0; i < rows; i++) {
            img.addTiles(
                    new StringBuffer().append("PC").append(i).toString(),
                    count,
                    1,
                    0,
                    y,
                    GameCanvas.thumbWidth,
                    GameCanvas.thumbHeight);
            y += GameCanvas.thumbHeight;
        }

        maxCrowdFrame = (byte) (rows - 1);
        // Centred horizontally, half a cell height above SongPlayer.minY.
        crowdSprite =
                new Position(
                img,
                GameCanvas.centerX,
                SongPlayer.minY - (GameCanvas.thumbHeight / 2),
                8);
        nextCrowdTime = 0L;
        crowdMoving = false;

        board.loadScrollImage("fret_judy");
        board.addTextLabels(
                new String[]{
                    "hit_g",
                    "hit_r",
                    "hit_y"},
                2, //maxRows
                1, //start
                GameCanvas.labelWidth,
                GameCanvas.labelHeight);
        // Each effect is skipped when its Disable flag is set in the app config.
        if (!AppConfig.isEnabled("Disable-Flame-Effect"))
            board.addFlame("flames", 3, 1);
        if (!AppConfig.isEnabled("Disable-Spark-Effect"))
            board.addSpark("sparks", 7, 1);
        if (!AppConfig.isEnabled("Disable-Lightning-Effect"))
            board.addLightning("star_active", 3, 1);

        SongPlayer.loadStarSprites();

        /** Load background image*/
        nextBgFlip = 0L;
        bgFlipped = false;
        String bgFileName = null;
        // Difficulties 0 to 2 map directly to venues v1 to v3. Any other value picks at random: a
        // draw above 66 gives v3, 34 to 66 gives v2, and the rest give v1. count is reused to hold
        // the random draw.
        switch (level.difficulty) {
            case 0:
                bgFileName = "v1";
                venueIndex = 0;
                break;
            case 1:
                bgFileName = "v2";
                venueIndex = 1;
                break;
            case 2:
                bgFileName = "v3";
                venueIndex = 2;
                break;
            default:
                count = GameUtil.nextRandom(100);
                if (count > 66) {
                    bgFileName = "v3";
                    venueIndex = 2;
                } else if (count > 33) {
                    bgFileName = "v2";
                    venueIndex = 1;
                } else {
                    bgFileName = "v1";
                    venueIndex = 0;
                }
        }
        // Only the image is forced to v1 here; venueIndex keeps its chosen value, which drawVenue
        // uses for the venue title.
        if (GameCanvas.dirty)
            bgFileName = "v1";
        bgImage = GameUtil.loadImage(bgFileName);
        animateBg = false;
        if (bgImage != null)
            if (bgImage.getWidth() > GameCanvas.screenWidth)
                animateBg = true;

        /** Load up Amp/Music area sprites */
        ampX = 0;
        ampY = 0;
        ampImage = GameUtil.loadImage("amp");
        // The tick bars, multiplier sprite and score digits are set up only when the amp image
        // exists. The score is right-aligned to the amp's right edge and placed 11 pixels above
        // ampY, which is y 13.
        if (ampImage != null) {
            ampX = 2;
            ampY = 24;

            multiplierX = ampX + 2;
            multiplierY = ampY + 7;
            multiplierSpacing = 2;
            multiplierStep = 5;
            multiplierSprite =
                    new Position(
                    Sprite.load(
                    "multiplier",
                    "MULTIPLIER",
                    8, // frameCount
                    1, // maxFps
                    0, // startFrame
                    0, // startX
                    15, // frameWidth
                    20), // frameHeight
                    ampX + (ampImage.getWidth() / 2) + 2,
                    ampY + (ampImage.getHeight() / 2) - 2);
            // Frame 0 is the 1x frame in the mapping used by hit.
            if (multiplierSprite != null)
                multiplierSprite.frameIndex = 0;

            scoreX = 0;
            scoreY = 0;

            scoreDigitImage = GameUtil.loadImage("score");
            if (scoreDigitImage != null) {
                scoreX = ampX + ampImage.getWidth();
                scoreY = ampY - 9 - 2;
            }
        }//ampImage != null

        if (songFile == null) {
            String songFileName = level.getDataFileName(level.difficulty, level.songIndex);
            if (songFileName == null)
                return 0;

            totalNotes = board.loadSongFile(
                    songFileName,
                    level.instrumentIndex,
                    level.difficulty,
                    level.songIndex);
        } else {
            totalNotes = board.loadSongStream(
                    songFile,
                    level.instrumentIndex,
                    level.difficulty,
                    level.songIndex);
        }
        return totalNotes;
    }//load

    public final void releasePlayer() {
        if (board != null)
            board.releasePlayer();
    }

    /** Handle all the high score logic
     */
    public final void showResults(Menu m, String screenTitle, Image monkeyIcon, int width, int song_top) {
        // getStars only returns 0, 3, 4 or 5, so the failure branch runs only for 0; that branch
        // also zeroes score. Otherwise the star count becomes the image item's value, shown next
        // to the hit counts, score, best streak and average multiplier. The score line's flag is
        // true only on screens 148 pixels tall or less.
        int starImage = getStars();
        int hitPercent = getHitPercent();
        if (starImage < 3) { //failed
            score = 0;
            m.setMenuAndImage(width, "Failed!", screenTitle);
            m.addItem(level.getTitle(level.difficulty, level.songIndex), song_top);
            m.addItem("Difficulty: " + SongData.getDifficultyName(level.instrumentIndex),
                    song_top);
            m.addItem("% Complete: " + hitPercent + " %", song_top);
        } else {
            m.setMenuAndImage(width, "Awesome!!", screenTitle);

            m.addSimpleItem(level.getTitle(level.difficulty, level.songIndex));

            m.addImageItemDetailed("", monkeyIcon, starImage, song_top, false, false, null, GameCanvas.centerX, 1);

            m.addItem("Difficulty: " + SongData.getDifficultyName(level.instrumentIndex),
                    song_top);

            m.addItem("Notes Hit: " + hitPercent + " % " +
                    "\n(" + notesHit + "/" + totalNotes + ")", song_top);
            m.addItemWithFlag("Score: " + Integer.toString(score), song_top,
                    ((GameCanvas.screenHeight <= 148)));
            m.addItemWithFlag("Streak: " + Integer.toString(bestStreak) + " " + "Notes" + "!", song_top, true);

            m.addItemWithFlag(
                    "AVG Multiplier: " + getAverageMultiplier(), song_top, true);
        }
        m.selectLast();
    }

    /** Percentage of notes hit and return value for the star Image (From
     * 0 to 5) Returns the number of stars that the player obtained in the
     * last song they played
     */
    public final int getStars() {
        // For example, with a nonzero score, a hit percentage below 80 gives 3 stars, 80 to 94
        // gives 4, and 95 or more gives 5. A zero score always gives 0.
        if ((score == 0) || (totalNotes == 0) || (notesHit < 0))
            return 0;
        if (getHitPercent() < 80)
            return 3;
        if (getHitPercent() < 95)
            return 4;
        return 5;
    }

    /** Return notes hit (and percentage) from song and hit Track*/
    public static int getHitPercent() {
        // Returns 0 when there are no notes, so GameUtil.percentOf never gets a zero totalNotes.
        if ((totalNotes == 0) || (notesHit < 0))
            return 0;
        return GameUtil.percentOf(notesHit,totalNotes);
    }

    /** Average multiplier, formatted like "1.5X"
     */
    private static String getAverageMultiplier() {
        // Reports 1.0X until at least one multiplier interval has been recorded.
        if ((bonusScore == 0) || (lastTime == 0))
            return "1.0X";
        String sOut = null;
        // The first digit becomes the whole part and the second digit the tenths. Take 1x for 1000
        // units, then 2x for 1000: bonusScore is 3000 and lastTime is 2000. If percentOf yields
        // 150, the text is 1.5X; a one-digit result such as 7 becomes 7.0X.
        int i = GameUtil.percentOf(bonusScore, lastTime);
        sOut = Integer.toString(i);
        // Format output
        if ((i == 0) || (sOut == null))
            return "1.0X";
        int len = sOut.length();
        if (len == 1)
            sOut += ".0X";
        else
            sOut = sOut.substring(0, 1) + "." + sOut.substring(1, 2) + "X";
        return sOut;
    }

    public final void applyPause() {
        GameCanvas.pauseFor(pendingSeek);
    }

    /**
     * Clearing venuePrepared makes the next intro prepare the board again. Setting
     * firstActiveIndex to totalNotes leaves no notes active before effects are cleared and the
     * player is closed, and changeScene is passed on to closePlayer.
     */
    public final void stop(boolean changeScene) {
        venuePrepared = false;
        GameCanvas.resume();
        if (board != null) {
            board.firstActiveIndex = totalNotes;
            board.clearEffects();
            board.closePlayer(changeScene);
        }
    }

    /** Registers a hit note and updates score, streaks and effects
     * @param note  */
    public final void hit(Note note) {
        // A null note leaves the score, streaks and crowd unchanged.
        if (note == null) {
            return;
        }

        /** Valid hit*/
        notesHit++;
        /** Raise the crowd meter*/
        adjustCrowd(1);
        // The multiplier in force before this hit is kept so that, if it changes, addBonus records
        // the interval at the old value.
        int oldMultiplier = multiplierValue;
        missStreak = 0;

        hitStreak++;
        if (hitStreak > bestStreak) {
            bestStreak = hitStreak;
        }
        /** Increase multiplier value (only when streak exceeds each threshold)*/
        if (hitStreak > 29) {
            multiplierValue = 4 * multiplier;
        } else if (hitStreak > 19) {
            multiplierValue = 3 * multiplier;
        } else if (hitStreak > 9) {
            multiplierValue = 2 * multiplier;
        } else {
            multiplierValue = multiplier;
        }
        // Each message matches one exact streak count, so it shows at most once per streak.
        if (hitStreak == 20) {
            showMessage("Nice job!");
        } else if (hitStreak == 50) {
            showMessage("50 note hitStreak!");
        } else if (hitStreak == 100) {
            showMessage("100 note hitStreak!");
        } else if (hitStreak == 200) {
            showMessage("200 note hitStreak!");
        }

        if (multiplierValue != oldMultiplier) {
            addBonus(oldMultiplier);
        }

        if (!reachedHundred && (hitStreak > 100)) {
            reachedHundred = true;
        }
        // Without star power, frames 0 to 3 stand for 1x to 4x. With multiplier 2, values 4, 6 and
        // 8 map to frames 5 to 7, and the base value 2 maps to frame 4.
        int sprite;
        if (multiplier == 1) {
            sprite = multiplierValue - 1; //2x=1, 3x=2, 4x=3
        } else {
            switch (multiplierValue) {
                case 4:
                    sprite = 5;
                    break;
                case 6:
                    sprite = 6;
                    break;
                case 8:
                    sprite = 7;
                    break;
                default:
                    sprite = 4;
                    break;
            }
        }
        multiplierSprite.frameIndex = sprite;
        /** Add the appropriate score for this note*/
        score += (100 * note.countRequired()) * multiplierValue;

        // Kind 1 notes are followed across several hits. When not sustaining, a note that is both
        // left-free and right-free completes the phrase at once, and a note that is only left-free
        // starts tracking at its id. While sustaining, each hit advances holdCounter, and a
        // right-free note ends the tracking. The phrase completes only if holdCounter equals that
        // note's id, so no note in between may be skipped. Example: tracking starts at 40, then 41
        // and 42 are hit, and 42 is right-free, so it completes.
        if (note.kind == 1) {
            if (!sustaining) {
                if (board.isLeftFree(note)) {
                    if (board.isRightFree(note)) {
                        completePhrase(note);
                        return;
                    }
                    misses++;
                    holdCounter = note.id;
                    sustaining = true;
                    return;
                }
            } else {
                misses++;
                holdCounter++;
                if (board.isRightFree(note)) {
                    if (holdCounter == note.id) {
                        completePhrase(note);
                    }
                    sustaining = false;
                    return;
                }
            }
        } else if (sustaining) {
            sustaining = false;
        }
    }

    /**
     * Closes the current multiplier interval: adds oldMultiplier times the time since the last
     * change, then moves lastTime to now. For example, changes at 1000 and 3000 with 2x in between
     * add 2 * 2000 = 4000.
     */
    private static void addBonus(int oldMultiplier) {
        // time since last mult change
        elapsedTime = GameCanvas.getElapsed() - lastTime;
        lastTime = GameCanvas.getElapsed();
        // add to bonus score
        bonusScore += oldMultiplier * elapsedTime;
    }

    /** Lights the lanes of a completed phrase and fills the star power
     * meter
     */
    private void completePhrase(Note note) {
        // Fires the board effect for each lane whose requiredLanes entry is positive. When
        // GameScreen.useSingleNotes is set, the loop breaks after its first pass, so only index 0
        // is considered.
        for (int i = 0; i < note.requiredLanes.length; i++) {
            if (note.requiredLanes[i] > 0)
                board.updateEffects(i);
            if (GameScreen.useSingleNotes)
                break;
        }//for
        starPhrasesDone++;
        // Each phrase adds 30, capped at 100. From empty, two phrases give 60, which is past the
        // more-than-50 that update needs to activate star power.
        starPower = GameUtil.clamp(starPower + 30, 0, 100);
        if (starPower > 50)
            showMessage("Star power ready!");
    }

    /**
     * Breaks the streak, lowers the crowd meter by 5 (or by 2 with star power active), and drops
     * the multiplier to the star base. addBonus always records the old interval, even when the
     * value did not change. Clearing sustaining abandons any phrase being tracked.
     */
    public final void miss() {
        hitStreak = 0;
        missStreak++;
        // Lower crowd meter
        if (starPowerActive) {
            adjustCrowd(-2);
        } else {
            adjustCrowd(-5);
        }
        // Check for special messages
        if (missStreak == 3) {
            showMessage("Pick it up!");
        }
        int oldMultiplier = multiplierValue;
        multiplierValue = multiplier;
        if (multiplier == 1) {
            multiplierSprite.frameIndex = 0;
        } else {
            multiplierSprite.frameIndex = 4;
        }


        addBonus(oldMultiplier);

        sustaining = false;
    }

    /** Methods to manage crowd meter*/
    private static void adjustCrowd(int offset) {
        // The meter is clamped to 0..100 and grouped into levels: above 85 is 6, 71 to 85 is 5, 56
        // to 70 is 4, 31 to 55 is 3, 16 to 30 is 2, 1 to 15 is 1, and 0 is 0. From the starting
        // 50, ten misses without star power reach 0, and update then ends the song.
        crowdMeter = GameUtil.clamp((crowdMeter + offset), 0, 100);
        if (crowdMeter > 85) {
            crowdLevel = 6;
        } else if (crowdMeter > 70) {
            crowdLevel = 5;
        } else if (crowdMeter > 55) {
            crowdLevel = 4;
        } else if (crowdMeter > 30) {
            crowdLevel = 3;
        } else if (crowdMeter > 15) {
            crowdLevel = 2;
        } else if (crowdMeter > 0) {
            crowdLevel = 1;
        } else {
            crowdLevel = 0;
        }

    }

    /** Give points for a sustained note. Adds score anytime a sustained
     * note has been held for a moment running
     * @param note    */
    public final void holdNote(Note note) {
        // Adds multiplierValue times note.countRequired() at most once per 20 units of
        // currentTime, and adds nothing after the song is finished or failed.
        if (finished || failed || (note == null))
            return;
        if (GameCanvas.currentTime > this.nextScoreTime) {
            this.nextScoreTime = GameCanvas.currentTime + 20L;
            this.score += (this.multiplierValue * note.countRequired());
        }
    }

    public final void checkHoldLength(int length) {
        // Shows a hint when the length exceeds half of SongPlayer.zoneSpan.
        if (length > SongPlayer.zoneSpan / 2) {
            showMessage("Hold that note!");
        }
    }

    /**
     * At most once per autoDelay, copies the board's position into the canvas elapsed offset so
     * the game clock follows the board.
     */
    private void syncPosition() {
        if (board == null) {
            return;
        }
        if (GameCanvas.currentTime > nextAutoTime) {
            nextAutoTime = GameCanvas.currentTime + autoDelay;
            GameCanvas.setElapsedOffset(board.getPosition());
        }
    }

    /**
     * Game logic for one frame; any exception is logged instead of thrown. finished and failed are
     * checked first, so a song that ended on an earlier call closes its bonus interval and asks
     * the screen to restart or return to the menu. Reaching songLength only sets finished, and the
     * rest of this call still runs.
     */
    public final void update(GameScreen gameScreen) {
        try {
            if (totalNotes == 0) {
                return;
            }
            if (finished) {
                addBonus(multiplierValue);
                gameScreen.requestRestart();
                return;
            }
            if (failed) {
                addBonus(multiplierValue);
                gameScreen.requestMenuReturn();
                return;
            }
            // check end-of-song
            if ((GameCanvas.getElapsed() > 0)
                    && (SongPlayer.songLength > 0)) {
                if (GameCanvas.getElapsed() >= SongPlayer.songLength) {
                    GameCanvas.resetElapsedOffset();
                    finished = true;
                } else {
                    if (autoDelay > 0) {
                        if (board.firstActiveIndex < totalNotes) {
                            syncPosition();
                        } else {
                            GameCanvas.resetElapsedOffset();
                        }
                    }
                }
            }
            if (board != null) {
                board.handleInput(gameScreen);
            }

            /** Check for star power activation*/
            if (!starPowerActive
                    && ((((GameScreen2) gameScreen).wasStarPressed())
                    || (((GameScreen2) gameScreen).wasFireReleased()))) {
                // Activation needs a star press or a fire release plus more than 50 power. It
                // lights all three lanes and sets the star multiplier to 2, which hit and miss
                // fold into multiplierValue on the next note. With 1 to 50 power, only a hint is
                // shown.
                if (starPower > 50) {
                    for (int i = 0; i < 3; i++) {
                        board.updateEffects(i);
                    }
                    starPowerActive = true;
                    multiplier = 2;
                    showMessage("Star power activated!");
                } else if (starPower > 0) {
                    showMessage("Need more star power!");
                }
            }
            if (meterSprite != null) {
                meterSprite.frameIndex = crowdLevel;
            }
            // Level 0 zeroes the score and marks the song finished, so the next update requests a
            // restart and getStars gives 0.
            if (crowdLevel == 0) {
                inTheRed = false;
                score = 0;
                finished = true;
                return;
            }
            // After either crowd message shows, neither appears again for 50000 units of
            // currentTime.
            if (!inTheRed)
            {
                if (crowdLevel == 1) {
                    showMessage("In the red!");
                    inTheRed = true;
                } else if (crowdLevel > 4) {
                    showMessage("You're rocking!");
                    inTheRed = true;
                }
                if (inTheRed) {
                    rockingTime = GameCanvas.currentTime + 50000L;
                }
            } else if (GameCanvas.currentTime > rockingTime) {
                inTheRed = false;
            }
        } catch (Exception e) {
            GameUtil.log("Exception in Scene.change(): " + e.getMessage());
            e.printStackTrace();
        }
    }

    /** Draw the crowd sprite:
     * */
    private void drawCrowd(GameScreen2 gameScreen) {
        // The crowd animates only when board.paused is false and board.hasMissedNote is true;
        // otherwise its current frame is drawn without change.
        if (crowdSprite == null) {
            return;
        }
        if (board.paused || !board.hasMissedNote) {
            crowdSprite.drawFrame(gameScreen);
            return;
        }
        // Every 2500 to 5000 units the crowd state advances, wrapping within 0..maxCrowdFrame. If
        // the crowd is not already moving, a draw above 80 starts a slide by setting frame 32 to
        // the left or right of centerX.
        if (GameCanvas.currentTime > nextCrowdTime) {
            nextCrowdTime = GameCanvas.currentTime + GameUtil.nextRandomInRange(2500, 5000);
            crowdSprite.currentState = GameUtil.wrap(crowdSprite.currentState + 1, 0, maxCrowdFrame);

            if (!crowdMoving && (GameUtil.nextRandom(100) > 80)) {
                crowdMoving = true;
                if (GameUtil.nextRandom(100) > 50) {
                    crowdSprite.frame = GameCanvas.centerX - 32;
                } else {
                    crowdSprite.frame = GameCanvas.centerX + 32;
                }
            }
        }
        // While moving, frame steps one unit per call toward centerX, and the slide stops when
        // frame equals centerX or centerX + 32.
        if (crowdMoving) {
            if (crowdSprite.frame < GameCanvas.centerX) {
                crowdSprite.frame =
                        GameUtil.wrap(crowdSprite.frame + 1,
                        GameCanvas.centerX - 32,
                        GameCanvas.centerX);
            } else {
                crowdSprite.frame =
                        GameUtil.wrap(crowdSprite.frame - 1,
                        GameCanvas.centerX,
                        GameCanvas.centerX + 32);
            }
            if ((crowdSprite.frame == GameCanvas.centerX) || (crowdSprite.frame == GameCanvas.centerX + 32)) {
                crowdMoving = false;
            }
        }
        crowdSprite.advanceAndDraw(gameScreen);
    }

    /** Draws the background, switching halves of a wide image from time
     * to time
     * @param gameScreen */
    private void drawBackground(GameScreen2 gameScreen) {
        // A wide background is drawn from source x 0 or source x screenWidth, and the choice swaps
        // every 7500 to 10000 units.
        if (animateBg) {
            if (GameCanvas.currentTime > nextBgFlip) {
                nextBgFlip = GameCanvas.currentTime + GameUtil.nextRandomInRange(7500, 10000);
                bgFlipped = !bgFlipped;
            }
            if (bgFlipped) {
                gameScreen.drawImageClipped(bgImage,
                        0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
                        0, 0);
            } else {
                gameScreen.drawImageClipped(bgImage,
                        0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
                        GameCanvas.screenWidth, 0);
            }
        } else {
            gameScreen.drawImageClipped(bgImage,
                    0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
                    0, 0);
        }
    }

    /** Drains the star meter whenever star power is used*/
    private static void drainStarPower(GameScreen2 gameScreen) {
        // Removes one point every 130 units of currentTime, so a full meter of 100 lasts about
        // 13000 units. Star power and the star multiplier are reset only once the meter drops
        // below zero; multiplierValue keeps its value until the next hit or miss.
        if (GameCanvas.currentTime > starDrainTime) {
            starDrainTime = GameCanvas.currentTime + 130L;
            starPower--;
            if (starPower < 0) {
                starPower = 0;
                starPowerActive = false;
                multiplier = 1;
            }
        }
    }

    /**
     * Draw game overlay (AMP)
     */
    private void drawOverlay(GameScreen2 gameScreen) {
        gameScreen.drawImage(ampImage, ampX, ampY);

        // Bars show progress within the current ten hits, one bar per two hits. A streak of 17
        // leaves 7, which draws bars for n = 0, 2, 4 and 6: four bars, 5 pixels apart.
        int amount = hitStreak % 10;
        int i = 0;

        for (int n = 0; n < amount; n += 2) {
            gameScreen.fillRect(
                    0x00FFFFFF,
                    multiplierX,
                    multiplierY + (i * multiplierStep),
                    multiplierSpacing,
                    1);
            i++;
        }

        gameScreen.drawImage(overlayImage, overlayX, overlayY);

        // Draw animated star power in the meter here
        if ((board.sectionNoteCount > 0)
                && (starMeterImage != null)) {
            // The fill width is starPower out of 100 scaled to the image width and capped at that
            // width. The fill comes from the image's lower half, and the upper half is then drawn
            // at full width in the same place on top of it.
            int starClipLength =
                    GameUtil.scaleToPercent(starPower, 100, starMeterImage.getWidth());
            if (starClipLength > starMeterImage.getWidth()) {
                starClipLength = starMeterImage.getWidth();
            }
            if (starClipLength > 0) {
                gameScreen.drawImageClipped(
                        starMeterImage,
                        starMeterX,
                        starMeterY,
                        starClipLength,
                        starMeterImage.getHeight() / 2,
                        0,
                        starMeterImage.getHeight() / 2);
            }
            gameScreen.drawImageClipped(
                    starMeterImage,
                    starMeterX,
                    starMeterY,
                    starMeterImage.getWidth(),
                    starMeterImage.getHeight() / 2,
                    0,
                    0);
        }
        if (multiplierSprite != null) {
            multiplierSprite.drawFrame(gameScreen);
        }
        if (meterSprite != null) {
            meterSprite.drawFrame(gameScreen);
        }
    }

    private void drawVenue(GameScreen2 gameScreen) {
        // Intro timeline: the first call prepares the board and sets venueTime 5000 units ahead.
        // Until 2500 units before venueTime, the venue title shows, then the level description
        // shows. Once venueTime passes, venueShown is set and playback starts, and render stops
        // calling this method.
        if (!venuePrepared) {
            board.prepare();
            venuePrepared = true;
        }
        if (GameCanvas.currentTime > venueTime) {
            if (venueTime == 0L) {
                venueTime = GameCanvas.currentTime + 5000L;
            } else {
                venueShown = true;
                board.play();
            }
        } else if (GameCanvas.currentTime > venueTime - 2500L) {
            gameScreen.drawTextLine(level.getDescription(), gameScreen.textFont.ascent + 40);
        } else {
            gameScreen.drawTextLine(
                    new StringBuffer().append("Venue:\n").
            append(level.titleAt(venueIndex)).toString(), gameScreen.textFont.ascent + 40);
        }
    }

    /** Draws the scene bit by bit every time this method is called
     * @param gameScreen */
    public final void render(GameScreen2 gameScreen) {
        // The drawing order sets the layering: board, background, notes, crowd, overlay and score,
        // then intro or message text on top. Star power drains here, so draining happens only
        // while frames are drawn. Finished or failed scenes show only a wait notice instead of
        // messages.
        try {
            if (totalNotes == 0)
                return;
            int centerOffset = 0;

            /** Render song board*/
            board.drawSong(gameScreen);

            /** Draw background*/
            drawBackground(gameScreen);
            board.drawNotes(gameScreen, starPowerActive);
            if (starPowerActive) {
                drainStarPower(gameScreen);
            }
            drawCrowd(gameScreen);
            ((GameCanvas) gameScreen).onSizeChanged();

            /** Draw score area overlays*/
            drawOverlay(gameScreen);

            /** Draw score*/
            printScore(gameScreen);

            if (!venueShown) {
                drawVenue(gameScreen);
            }

            /** Draw specific text depending on the scene*/
            if (finished || failed) {
                gameScreen.drawTextLine("Please wait...", GameCanvas.centerY);
                return;
            }
            if (Scene.messageTime > GameCanvas.currentTime) {
                gameScreen.drawTextLine(Scene.message, gameScreen.textFont.ascent + 40);
            }
        } catch (Exception e) {
            GameUtil.log("Exception in scene.render(): " + e.getMessage());
            e.printStackTrace();
        }
    }

    /** Sets a text message to display on top of the Scene
     * Preset to loop for a moment
     * @param feedback     */
    public final void showMessage(String feedback) {
        // Messages last 2000 units and replace any message that is still showing.
        showMessage(feedback, 2000);
    }

    /**
     * When feedback is disabled, the message and its time stay unchanged.
     */
    private static void showMessage(String feedback, int duration) {
        if (!feedbackEnabled)
            return;
        Scene.message = feedback;
        Scene.messageTime = GameCanvas.currentTime + duration;
    }

    private void printScore(GameScreen2 gameScreen) {
        // Digits are right-aligned to end at scoreX, 7 pixels apart, and setPanels gets an area 7
        // pixels per digit wide and 9 high. The digit image is drawn shifted up by 9 pixels times
        // the digit's value so that digit's cell sits at scoreY. For example, 1200 starts 28
        // pixels left of scoreX, and its '1' is drawn 9 pixels higher.
        String scoreStr = String.valueOf(score);
        int len = scoreStr.length();
        int startX = scoreX - (len * 7);
        int charOffset = 0;

        gameScreen.setPanels(startX, scoreY, scoreX - startX, 9);

        for (int i = 0; i < len; i++) {
            switch (scoreStr.charAt(i)) {
                case '0':
                    charOffset = 0;
                    break;
                case '1':
                    charOffset = 9;
                    break;
                case '2':
                    charOffset = 18;
                    break;
                case '3':
                    charOffset = 27;
                    break;
                case '4':
                    charOffset = 36;
                    break;
                case '5':
                    charOffset = 45;
                    break;
                case '6':
                    charOffset = 54;
                    break;
                case '7':
                    charOffset = 63;
                    break;
                case '8':
                    charOffset = 72;
                    break;
                case '9':
                    charOffset = 81;
                    break;
            }
            gameScreen.drawImage(scoreDigitImage, startX, scoreY - charOffset); // coordenadas na tela
            startX += 7;
        }

    }//printScore
}//class
