/*
 * Holds the game's shared settings as static fields and wraps property lookups on GHero.instance.
 * Each wrapper returns false, null or 0 while that instance is still null. The trial prompts, tier
 * names and achievement texts sit in fixed arrays, and the flags are plain mutable statics.
 * splitString and splitTrimmed turn a delimited block of text into an array of trimmed words,
 * dropping blank entries and anything from a // to the end of its line.
 */
package unnamed;

public final class AppConfig
{
  public static boolean fullVersion   = false;
  public static boolean trialExpired  = false;

  public static String  moreGamesLabel  = "More Games";
  public static String  homeUrl  = null;

  public static final String[]  localeCodes = { "en-US", "en-GB", "fr-FR", "de-DE", "it-IT", "es-ES" };

  public static final String[] accounts = new String[]{ "judy", "axel" };

  public static String  buyFullLabel = "Buy Full Version";
  public static String  buyFullPrompt = "Would you like to buy the full version?";
  public static String  fullOnlyMessage = "This option is only available in the full version.";

  public static String licenseKey = "YOUR_APP_ID";

  public static boolean portraitMode = false;
  public static String rotateMessage = "Please revert to portrait mode";

  /**
   * Three frames of a growing ellipsis, one to three dots.
   */
  public static final String[]  loadingDots = new String[]{ ".", "..", "..." };

  public static final String[] tierNames          = new String[] { "Opening Licks", "Amp Warmers", "String Snappers" };

  public static final String[] achievementNames   = new String[]
  {
      "Tone Deaf",
      "Solo Career",
      "Easy Rider",
      "Medium Rare",
      "Right Hand Of God",
      "Bronze Streaker",
      "Silver Streaker",
      "Gold Streaker",
      "First Big Score",
      "Now That's Impressive",
      "Axe Grinder",
      "Rock Guru",
      "Guitar Hero",
      "Perfectionist"
  };

  public static final String[] achievementDescriptions =
  {
      "Beat a song on expert mode with the sound off",
      "Complete all career difficulties",
      "Complete a career on the easy difficulty",
      "Complete a career on the medium difficulty",
      "Complete a career on the expert difficulty",
      "Earn a 50 note hitStreak in career",
      "Earn a 100 note hitStreak in career",
      "Earn a 200 note hitStreak in career",
      "Score 100,000 on a song",
      "Score 150,000 on a song",
      "Earn 5 stars on all songs on the easy difficulty",
      "Earn 5 stars on all songs on the medium difficulty",
      "Earn 5 stars on all songs on the expert difficulty",
      "100 percent a song",
      "Unlock all guitars",
  };

  public static boolean soundEnabled          = true;
  public static boolean debugEnabled = false;

  /**
   * Before GHero.instance is set, this reports false instead of failing; the other wrappers below
   * follow the same guard with their own default.
   */
  public static boolean isEnabled(String pProperty)
  {
    if (GHero.instance == null)
    {
      return false;
    }

    return GHero.instance.isPropertyTrue(pProperty);
  }

  public static boolean hasOption(String pProperty)
  {
    if (GHero.instance == null)
    {
      return false;
    }

    return GHero.instance.hasProperty(pProperty);
  }

  public static String getString(String pProperty)
  {
    if (GHero.instance == null)
    {
      return null;
    }

    return GHero.instance.getProperty(pProperty);
  }

  public static String joinStrings(String pValue1, String pValue2)
  {
    if (GHero.instance == null)
    {
      return null;
    }

    return GHero.instance.getProperty(pValue1) + GHero.instance.getProperty(pValue2);
  }

  /**
   * Unlike the other wrappers this reads through getAppProperty, not getProperty; a missing value
   * gives 0, while non-numeric text makes Integer.parseInt throw NumberFormatException.
   */
  public static int getIntProperty(String pProperty)
  {
    if (GHero.instance == null)
    {
      return 0;
    }

    String val = GHero.instance.getAppProperty(pProperty);

    if (val != null)
    {
      return Integer.parseInt(val);
    }

    return 0;
  }

  /**
   * Only the first character of pToken is used as the delimiter, so ";;" splits on ';'; a null
   * token gives null.
   */
  public static String[] splitString(String pData, String pToken)
  {
    if (pToken != null)
    {
      return AppConfig.splitTrimmed(pData, pToken.charAt(0));
    }

    return null;
  }

  /**
   * Builds the result one word at a time. Returns null for null or blank input, for input without
   * the delimiter even when it holds one word, and when every piece is blank. Example with ',':
   * "a, b,,c" gives {"a","b","c"}, because the empty piece between the two commas trims to nothing
   * and is dropped.
   */
  public static String[] splitTrimmed(final String pData, char pDelimiter)
  {
    if (pData == null)
    {
      return null;
    }

    char dk = 0;
    boolean action = false;
    String word = "";
    String[] prevWord = null;
    int wordCount = 0;

    String tempData = pData.trim();
    int max = tempData.length();
    // One step past the last character; that extra pass takes the else branch below and flushes
    // the final word.
    max++;

    String[] data = null;

    if (tempData.length() == 0)
    {
      return null; // string is empty
    }
    if (tempData.indexOf(pDelimiter) == -1)
    {
      return null; // string does not contain token
    }

    for (int i = 0; i < max; i++)
    {
      action = false;

      if (i < (max - 1))
      {
        dk = tempData.charAt(i);

        // Line breaks end a word just as the delimiter does.
        if (dk == '\r' || dk == '\n')
        {
          action = true;
        }
        else if (dk == pDelimiter)
        {
          action = true;
        }
      }
      else
      {
        action = true;
      }

      // if it is a "//" then discard anything following until \n or \r
      if (dk == '/')
      {
        // A single '/' stays part of the word; only a pair starts a comment.
        boolean skip = false;
        if (i < (max - 2) && tempData.charAt(i + 1) == '/')
        {
          skip = true;
        }

        boolean testSkip = skip;

        // Moves i to the next \r or \n, or to the end of the text; the for loop's i++ then steps
        // past that line break.
        while (skip)
        {
          i++;

          if (i < (max - 1))
          {
            dk = tempData.charAt(i);
            if (dk == '\r' || dk == '\n')
            {
              skip = false;
              continue;
            }
            if (i > max - 2)
            {
              skip = false;
              continue;
            }
          }
          else
          {
            skip = false;
          }
        }

        // Text read before the comment ends the current word.
        if (testSkip)
        {
          action = true;
        }
      }

      if (action)
      {
        // Consecutive delimiters leave an empty word here, which is dropped without being counted.
        word = word.trim();
        if (word.length() > 0)
        {
          wordCount++;

          // Grows the array by one, copying the old words out and back, so the copying cost rises
          // with the square of the word count.
          if (data != null)
          {
            prevWord = new String[data.length];
            System.arraycopy(data, 0, prevWord, 0, data.length);
          }

          data = new String[wordCount];

          if (prevWord != null)
          {
            System.arraycopy(prevWord, 0, data, 0, prevWord.length);
          }

          data[wordCount - 1] = word;
          word = "";
        }
        continue;
      }
      else if (dk != 0 && dk != '\t')
      {
        word = word + dk;
      }
    }

    if (prevWord != null)
    {
      System.gc();
    }

    return data;
  }
}
