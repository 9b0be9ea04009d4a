/*
 * Represents one note on a scrolling track, advanced and drawn once per frame through update. Each
 * call asks the SongPlayer where the note is, moves it between the STATE_ values and passes its
 * lanes to draw. draw renders a trail for long notes and either an effect or a size-stepped image
 * for the head. Lane colours, images and effects are static arrays shared by every note and
 * indexed by lane, so they must be filled before any note is drawn. isSatisfied and countRequired
 * compare the note's lanes with the pressed buttons.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Note
{
  public int kind = 0; // 1 = drawn with an effect
  public static int[] colors  = null; // trail colour per lane
  public static Image[] smallImages = null;
  public static Image[] mediumImages = null;
  public static Image[] largeImages = null;

  /**
   * Indexed by lane; update may use the last entry for every lane instead.
   */
  public static Position[] effects = null;

  public int  state   = STATE_UNHIT; // one of the STATE_ values
  public int  position    = 0; // position on the track
  /**
   * One entry per lane; any value above zero marks that lane as part of the note.
   */
  public byte[] requiredLanes = null;
  public int  spanOffset = 0;
  public int  timeSlot    = 0; // ticks
  public boolean isShort = false; // span <= 150
  public int id = 0;

  // *********************************************************************************
  // CONSTRUCTORS
  // *********************************************************************************

  public Note()
  {
  }

  public Note(int pID, int pPosition, byte pKind, int pSpan, byte[] pData)
  {
    id = pID;
    // The head moves 10 earlier and the tail 20 later than given; a span of 100 at position 500
    // gives a head at 490 and a tail at 490 + 120 = 610.
    position = pPosition - 10;
    kind = pKind;
    spanOffset = pSpan + 20;
    requiredLanes = pData;
    // A span of exactly 150 still counts as short and draws no trail.
    if (pSpan > 150)
    {
      isShort = false;
    }
    else
    {
      isShort = true;
    }
  }

  // *********************************************************************************
  // UPDATE
  // *********************************************************************************

  public final boolean isActive()
  {
    if (state == STATE_ACTIVE || state == STATE_HIT)
    {
      return true;
    }
    return false;
  }

  public final boolean isStarted()
  {
    if (state == STATE_ACTIVE)
    {
      return true;
    }
    return false;
  }

  /**
   * In single-note mode only the first required lane counts, giving true if it is pressed and
   * false otherwise, including when no lane is required. Otherwise every required lane must be
   * pressed, and a note with none required passes. pGroup needs an entry at each required lane
   * index.
   */
  public final boolean isSatisfied(final boolean[] pGroup)
  {
    int i = 0;

    if (GameScreen.useSingleNotes)
    {
      for (i = 0; i < requiredLanes.length; i++)
      {
        if (requiredLanes[i] > 0)
        {
          if (pGroup[i])
          {
            return true;
          }
          break;
        }
      }
      return false;
    }
    else
    {
      for (i = 0; i < requiredLanes.length; i++)
      {
        if (requiredLanes[i] > 0)
        {
          if (!pGroup[i])
          {
            return false;
          }
        }
      }
    }

    return true;
  }

  public final int countRequired()
  {
    int val = 0;

    for (int i = 0; i < requiredLanes.length; i++)
    {
      if (requiredLanes[i] > 0)
      {
        val++;
      }
    }

    return val;
  }

  /**
   * Both bounds are exclusive, so a note at exactly pStartTick or pEndTick is out of range.
   */
  public final boolean isInRange(int pStartTick, int pEndTick)
  {
    if (timeSlot > pStartTick && timeSlot < pEndTick)
    {
      return true;
    }

    return false;
  }

  public final void update(final GameScreen2 pScreen, final SongPlayer pPlayer, final boolean pUseLastEffect)
  {
    if (pScreen == null || pPlayer == null)
    {
      return;
    }

    if (state == STATE_COMPLETED)
    {
      return;
    }

    // The value from tickAt is used both as the zone key and as the head's vertical draw
    // coordinate below.
    timeSlot = pPlayer.tickAt(position);
    int y = pPlayer.yAt(position + spanOffset);
    boolean isMiss = false;
    int ux = 8;

    if (state == STATE_HIT)
    {

      // A held short note ends as soon as its head's zone is STATE_PASSED.
      if (isShort)
      {
        // end note automatically if passed
        if (pPlayer.zoneOf(timeSlot) == STATE_PASSED)
        {
          pPlayer.skipNote(this);
          return;
        }
      }
      else
      {
        isMiss = true;

        // While the tail is above bottomY the hold lasts only if every required lane is down, or
        // just the first in single-note mode; once the tail reaches bottomY the hold ends.
        if (y < pPlayer.bottomY)
        {
          isMiss = false;

          for (int i = 0; i < requiredLanes.length; i++)
          {
            if (requiredLanes[i] > 0)
            {
              if (!pScreen.isGroupDown(i))
              {
                isMiss = true;
                break;
              }
              if (GameScreen.useSingleNotes)
              {
                break;
              }
            }
          }
        }

        if (isMiss)
        {
          // bottomY - y is how far short of the bottom the tail was, zero or negative when the
          // whole trail was held.
          pPlayer.finishNote(this, pPlayer.bottomY - y);

          pPlayer.skipNote(this);

          return;
        }
        else
        {
          // hit the trail
          pPlayer.missNote(this);
          // Each held frame calls missNote and draws the strip 12 wide instead of 8.
          ux = 12;
        }
      }
    }
    else
    {
      // Until the note is set to STATE_HIT its state simply follows the zone each frame.
      state = pPlayer.zoneOf(timeSlot);

      // only a hittable note is drawn
      if (state != STATE_ACTIVE)
      {
        // A note that passes unhit calls endSong(false) before being removed.
        if (state == STATE_PASSED)
        {
          // end note automatically if passed
          pPlayer.endSong(false);

          // remove the note quickly
          pPlayer.skipNote(this);
        }
        return;
      }
    }

    // x1 and x2 come from the real lane index, so pUseLastEffect changes only the colour, images
    // and effect used.
    for (int i = 0; i < requiredLanes.length; i++)
    {
      if (requiredLanes[i] > 0)
      {
        int lane = i;

        final int x1 = pPlayer.laneX(i, timeSlot);
        final int x2 = pPlayer.laneX(i, y);

        if (pUseLastEffect)
        {
          lane = effects.length - 1;
        }

        draw(lane, x1, timeSlot, x2, y, ux, pScreen, pPlayer);

        if (GameScreen.useSingleNotes)
        {
          break;
        }
      }
    }
  }

  private void draw(final int pLane, final int pX1, final int pY1, final int pX2, final int pY2, final int pWidth, final GameScreen2 pScreen, SongPlayer pPlayer)
  {
    final int x1 = pX1;
    final int x2 = pX2;
    final int y1 = pY1;
    final int y2 = pY2;
    final int ux = pWidth;
    final int len = y2;

    // The strip runs from the head at y1 to the tail at y2 in the lane's colour.
    if (!isShort)
    {
      // draw connecting strip
      pScreen.drawFadedLineFull(x1, y1, x2, len, colors[pLane], ux, 164);
    }

    // Heads of kind 1 are drawn only as the lane effect, and nothing is drawn when effects is
    // null; the call after it needs pScreen to also be a GameCanvas.
    if (kind == 1)
    {
      if (effects != null)
      {
        effects[pLane].moveAndDraw(pScreen, pX1, pY1);
        ((GameCanvas) pScreen).onSizeChanged();
      }
    }
    else
    {
        // Head size steps up as y1 grows past each zone line; with firstZoneY 100 and secondZoneY
        // 200, y1 = 150 picks the medium image.
        if (y1 > pPlayer.secondZoneY)
        {
          pScreen.drawImage(largeImages[pLane], x1 - largeImages[pLane].getWidth() / 2, y1 - largeImages[pLane].getHeight() / 2);
        }
        else if (y1 > pPlayer.firstZoneY)
        {
          pScreen.drawImage(mediumImages[pLane], x1 - mediumImages[pLane].getWidth() / 2, y1 - mediumImages[pLane].getHeight() / 2);
        }
        else
        {
          pScreen.drawImage(smallImages[pLane], x1 - smallImages[pLane].getWidth() / 2, y1 - smallImages[pLane].getHeight() / 2);
        }
    }
  }

  // *********************************************************************************
  // MISC MEMBERS
  // *********************************************************************************

  public static final int STATE_UNHIT     = 0;
  /**
   * STATE_PASSED is never set by the constructor; it only arrives from zoneOf.
   */
  public static final int STATE_ACTIVE    = 1;
  public static final int STATE_HIT       = 2;
  public static final int STATE_COMPLETED = 3;
  public static final int STATE_PASSED    = 4; // zone reported by SongPlayer once the note has gone by
}
