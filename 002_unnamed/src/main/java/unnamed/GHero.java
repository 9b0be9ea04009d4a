/*
 * Runs the application lifecycle and the create-player form. startApp builds the GameScreen on its
 * first call and resumes it on later calls, and destroyApp closes the session before notifying the
 * platform. showCreateForm turns a schema vector into TextFields keyed by field key. commandAction
 * checks every field with isValidName before passing a key-to-string table to
 * gameScreen.onFormSubmitted. Static fields give other code access to the single instance, the
 * display and the game screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GHero extends MIDlet implements CommandListener {
	public boolean started = false;
	public static boolean cheatMode = false;
	/**
	 * Read again from the HO-CHEAT attribute on every startApp.
	 */
	public static boolean debugMode = false;
	public static int voffset = 0;
	public static Display display = null;
	public static GHero  instance = null;
	public static GameScreen gameScreen = null;
	private Alert inputErrorAlert = null;
	private Alert infoAlert = null;
	private Command fallbackCommand = null;
	private Form createForm = null;
	/**
	 * Holds the last field appended to the form, which gets focus when the form is shown or
	 * reopened after an error.
	 */
	private TextField lastField = null;
	private Command createCommand = null;
	private Command cancelCommand = null;
	private Command backCommand = null;
	/**
	 * Maps each field's $key string to its TextField; these keys become the keys of the table
	 * handed to onFormSubmitted.
	 */
	Hashtable fieldsByKey = null;

	public GHero()
	{
		instance = this;
		display = Display.getDisplay(this);
	}

	/**
	 * Each step has its own try block, so a failure while closing the session still lets the exit
	 * request and notifyDestroyed run.
	 */
	public final void destroyApp(boolean unconditional)
	{
		try {
			if (gameScreen != null) gameScreen.closeSession(true);
			gameScreen = null;

			System.gc();
		} catch (Exception e) {}

		try {
			if (cheatMode && AppConfig.homeUrl != null)
			{
				// A GameScreen flag picks one of two exit mechanisms; either way the home URL is
				// requested as the application ends.
				if (GameScreen.useSprintExit)
					com.sprintpcs.util.System.setExitURI(AppConfig.homeUrl);
				else
					platformRequest(AppConfig.homeUrl);
			}
		}
		catch (Exception e) {}

		notifyDestroyed();
	}

	public final void quit()
	{
		destroyApp(true);
	}

	public final void pauseApp()
	{
		if (GameScreen.isSprintCarrier)
		{
			if (gameScreen.loadingScreen != null)
				gameScreen.loadingScreen.releasePlayer();

			Log.cheatLogToFile();
		}

		// The game pauses only when AppConfig.soundEnabled is false, and startApp resumes it under
		// the same condition.
		if (gameScreen != null && !AppConfig.soundEnabled)
			gameScreen.pauseGame();
	}

	public final void startApp()
	{
		debugMode = isPropertyTrue("HO-CHEAT");

		// The platform calls startApp again after pauseApp, so the started flag separates
		// first-time setup from resuming.
		if (!started)
		{
			initScreens();
			started = true;
		}
		else
		{
			if (gameScreen != null && !AppConfig.soundEnabled)
				gameScreen.resumeGame();
		}
	}

	private void initScreens()
	{
		voffset = AppConfig.getIntProperty("HO-VOFFSET");
		gameScreen = new GameScreen(this);
		display.setCurrent(gameScreen);
		// Set to the inverse of the Disable-Canvas-Notify attribute, so it is true when the
		// attribute is absent.
		AppConfig.soundEnabled = !isPropertyTrue("Disable-Canvas-Notify");

		GameScreen.showOffsetForm();

		inputErrorAlert = new Alert("Input Error");
		inputErrorAlert.setString("Form fields may not contain symbols, must be at least four characters long, and cannot be all spaces. Please try again.");
		inputErrorAlert.setTimeout(Alert.FOREVER);
		// Back on the error alert returns to the create form; commandAction handles it.
		backCommand = new Command("Back", Command.SCREEN, 1);
		inputErrorAlert.addCommand(backCommand);
	}

	/**
	* Obtains a MIDlet attribute, or null if it cannot be read.
	*/
	public final String getProperty(String key)
	{
		String s = null;
		try {s = getAppProperty(key);} catch(Exception e) {}
		return s;
	}

	/**
	* Returns true if the MIDlet attribute is "true".
	*/
	public final boolean isPropertyTrue(String key)
	{
		String s = null;
		try {
			s = getAppProperty(key);
			// Only the exact lowercase string "true" counts, so "TRUE" or " true" give false.
			if (s != null && s.equals("true"))
				return true;
			else
				return false;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	* Returns true if the MIDlet attribute is defined.
	*/
	public final boolean hasProperty(String key)
	{
		String s = null;
		try {s = getAppProperty(key);}
		catch(Exception e) {
			return false;
		}

		if (s == null)
			return false;
		else
			return true;
	}

	private void removeCreateCommands()
	{
		if(createCommand != null) {
			createForm.removeCommand(createCommand);
			GameUtil.collectIfNotNull(createCommand);
		}
		if(cancelCommand != null) {
			createForm.removeCommand(cancelCommand);
			GameUtil.collectIfNotNull(cancelCommand);
		}
	}

	private void addCreateCommands()
	{
		if (createForm == null) return;
		
		createCommand = new Command("Create", Command.SCREEN, 1);
		createForm.addCommand(createCommand);

		cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		createForm.addCommand(cancelCommand);
    }

	/**
	* Builds and shows the create-player form from the given schema.
	*/
	public final void showCreateForm(Vector v)
	{
		// Discards any previous form and its commands, so a second schema rebuilds the form from
		// scratch.
		if(createForm != null) {
			removeCreateCommands();
			createForm.deleteAll();
			createForm = null;
			System.gc();
		}

		createForm = new Form("Create New Player");

		Enumeration e = v.elements();
		// Schema layout: element 0 is skipped, element 1 is the header, element 2 is the footer,
		// and every later element is a field table. Fewer than three elements makes nextElement
		// throw NoSuchElementException.
		e.nextElement(); // first element is not shown
		createForm.append( (String)e.nextElement() ); // Form Header		
		String footer  = (String)e.nextElement();
		if(lastField != null)
			GameUtil.collectIfNotNull(lastField);

		if(fieldsByKey != null)
			GameUtil.collectIfNotNull(fieldsByKey);

		fieldsByKey = new Hashtable();
		String name = null, value = null;
		Hashtable props = null;
		while(e.hasMoreElements()){
			props = (Hashtable)e.nextElement(); // props: $key, $type, $size, $label, $default
			name = (String)props.get("$label");
			value = (String)props.get("$default");
			String size = (String)props.get("$size");
			String type = (String)props.get("$type");
			int ptype = TextField.ANY;
			// Only type "2" gives a numeric field; every other type accepts any text.
			if("2".equals(type))
				ptype = TextField.NUMERIC;

			// $size must parse as an int, otherwise NumberFormatException ends the method before
			// the form is shown.
			TextField field = new TextField(name, value, Integer.parseInt(size), ptype);

			lastField = field;

			fieldsByKey.put(props.get("$key"), field);
			// Sets the limit to 10 after construction, whatever $size said; MIDP truncates
			// contents longer than the new maximum.
			field.setMaxSize(10); 
			createForm.append(field);
		}
		createForm.append(footer); // footer
		
		addCreateCommands();
		createForm.setCommandListener(this);
		display.setCurrent(createForm);

		// Focus goes to the last appended field, not the first.
		if (lastField != null)
			display.setCurrentItem(lastField);
	}

	/**
	* Removes the command listeners from the form and the alerts.
	*/
	public final void clearListeners()
	{
		// After this, commands on the form and the alerts no longer reach commandAction until a
		// listener is set again.
		if(createForm != null)
			createForm.setCommandListener(null);
		if(inputErrorAlert != null)
			inputErrorAlert.setCommandListener(null);
		if(infoAlert != null)
			infoAlert.setCommandListener(null);
	}

	private void returnToGame()
	{
		clearListeners();
		gameScreen.inMainMenu = false;
		((GameCanvas)gameScreen).enableFullScreen();
	}

	public final void commandAction(Command c, Displayable s)
	{
		if (c == null) return;
		
		// Back comes from the input-error alert. The same TextFields are shown again, so the text
		// already entered stays.
		if (c == backCommand) {
			if(createForm != null) {
				clearListeners();
				createForm.setCommandListener(this);
				display.setCurrent(createForm);

				if (lastField != null)
					display.setCurrentItem(lastField);
			}
		} else if (c == cancelCommand || c == fallbackCommand) {
			returnToGame();
			gameScreen.onFormClosed(); 
			display.setCurrent(gameScreen);

		} else if (c == createCommand) {
			GameUtil.log("Create clicked");

			try {
			Hashtable newHash = new Hashtable();
			String key = null;
			TextField field = null;
			Enumeration ekeys = fieldsByKey.keys();
			String value = null;
			// Every field must pass isValidName. The first failure shows the alert and nothing is
			// submitted, so one field holding "ab" blocks submission even if the others are valid.
			while(ekeys.hasMoreElements()){
				key = (String)ekeys.nextElement();
				field = (TextField)fieldsByKey.get(key);
				value = field.getString();
				GameUtil.log(value);
				
				if (value == null) return;

				if (isValidName(value) == false)
				{
					inputErrorAlert.setCommandListener(this);
					display.setCurrent(inputErrorAlert);
					return;
				}
				newHash.put(key, value);
			}

			// The game screen is made current before onFormSubmitted receives the values.
			returnToGame();
			display.setCurrent(gameScreen);
			gameScreen.onFormSubmitted(newHash);
			} catch(Exception e){ GameUtil.log(e.toString()); }
		}
	}

	/**
	* Invalid names contain symbols, have fewer than four characters, and
	* cannot be all spaces
	*/
	public static boolean isValidName(String s)
	{
		if (s == null)
			return false;

		s = s.trim();
		int length = s.length();

		if (length < 4)
			return false;

		// After trimming, at least four characters must remain. Digits, ASCII letters and inner
		// spaces pass, other ASCII characters fail, and non-ASCII characters pass. "ab c"
		// passes; "  ab " trims to "ab" and fails.
		for (int i = 0; i < length; i++)
		{
			char c = s.charAt(i);
			if (c < '0' && c != ' ') // 48 to 57 are numerals, 65 to 90 are uppercase letters, 97 to 122 are lowercase letters
				return false;
			if (c > '9' && c < 'A')
				return false;
			if (c > 'Z' && c < 'a')
				return false;
			if (c > 'z' && c < 128)
				return false;
		}

		return true;
	}
}
