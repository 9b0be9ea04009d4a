/*
 * Callback receiving a Hashtable of loaded data, passed as rules.
 */
package unnamed;

import java.util.Hashtable;

public interface DataListener {

    void onDataLoaded(Hashtable rules);
}
