import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Shows no screen: every start sets the exit URI and then ends at once, so the URI must be set
 * before notifyDestroyed. notifyDestroyed does not call destroyApp, so that empty method never
 * runs on this path.
 */
public class MApp extends MIDlet {

    /** 
     * Sets the exit URI and ends the application at once. 
     * 
     * @exception MIDletStateChangeException if the transition cannot be carried out at this time 
     */ 
    public void startApp() throws MIDletStateChangeException { 

        // Set the download URI the device opens once this application exits 
        com.sprintpcs.util.System.setExitURI( 
            "http://downloads.example/app/preload/download.ashx?t=1&m=LX265&c=1");

        // Destroy this application 
        notifyDestroyed(); 
    }

    /** 
     * Called when the app must pause. 
     */ 
    public void pauseApp() { 
        // do nothing 
    } 

    /** 
     * Called when the app must exit. 
     * 
     * @param uncond a unconditional hint for determining whether or not to end the midlet 
     * @exception MIDletStateChangeException if the transition cannot be carried out at this time 
     */ 
    public void destroyApp( boolean uncond ) throws MIDletStateChangeException { 
        // do nothing 
    }

}
