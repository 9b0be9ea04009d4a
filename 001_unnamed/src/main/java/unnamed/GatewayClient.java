/*
 * Builds method-call envelopes for a remote gateway and posts them through a background request
 * thread. The constructor reads application properties into a static header table that every
 * instance shares, stores the server URL, and starts the worker. Each public API method fills a
 * parameter table, wraps it with buildEnvelope and hands it to send. send either only queues the
 * envelope and returns null, or resets the queues, queues it and calls flush, which posts the
 * requests and restores Vectors through the worker's sendRequest. A secure-mode flag, set by some
 * calls when icc-ssl is "true", is consumed by the next flush, which switches the URL to https.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Queues, context id and the secure flag belong to one instance. The header table and serverUrl
 * are static, so a later instance's constructor rewrites them for every existing instance as well.
 */
public final class GatewayClient {

    /**
     * Created and started in the constructor and never replaced, so after shutdown() this client
     * has no way to post again. Every post goes through its sendRequest.
     */
    private MdfRequestThread worker = null;

    /**
     * Envelopes waiting for the next flush. reset() swaps in a new Vector instead of clearing this
     * one, so a Vector already placed in a post table keeps its elements.
     */
    private Vector requests = new Vector();
    /**
     * Restore entries built by addRestore. They go out under the "restores" key of the next flush,
     * or are dropped by the next reset.
     */
    private Vector restores = new Vector();

    /**
     * Shared by every instance and passed to every sendRequest call. It stays null until the first
     * constructor or setHeader call creates it, and entries are only added or overwritten, never
     * removed.
     */
    private static Hashtable headers = null;
    /**
     * Taken from icc-server-url on each construction, so the most recently built instance decides
     * the URL for all of them. flush builds the https form by splicing an "s" after the first four
     * characters.
     */
    private static String serverUrl = null;
    /**
     * Raw icc-ssl property value. Secure mode is switched on only when it equals "true" exactly,
     * so "TRUE" or "yes" leave every post on the plain URL.
     */
    private String sslSetting = null;
    /**
     * Null until setContextId stores a value. From then on, every envelope built afterwards
     * carries it as context_id.
     */
    private String contextId = null;

    /**
     * Read once per construction into the X-Icc-SourceId header. With the initial 9 the header is
     * "9". A change made after an instance exists takes effect only when another instance is
     * constructed.
     */
    public static int sourceId = 9;

    /**
     * Static, so it can be set before any client exists. The constructor applies it last, after
     * the icc-custom-header entries, so it overrides a custom header with the same key.
     * customHeaderValue must then be non-null, because Hashtable.put rejects null values.
     */
    public static String customHeaderKey;
    public static String customHeaderValue;

    /**
     * Set by login, createMember, register and updateSettings when sslSetting is "true". flush
     * reads it to choose the https URL and then clears it. reset() also clears it, except inside
     * send, which restores it around its own reset.
     */
    private boolean secureMode;

    /**
     * Steps run in order: parse the timeout, start the worker, fill the shared headers, parse the
     * custom headers, store the URL and SSL setting, then apply customHeaderKey. A non-numeric
     * icc-timeout makes Long.parseLong throw NumberFormatException before the worker is created,
     * so construction fails with no thread started.
     */
    public GatewayClient(MIDlet midlet, DataListener listener) {
        long timeout;

        // A missing icc-timeout falls back to 50000. A property value of "20000" gives 20000.
        if (midlet.getAppProperty("icc-timeout") == null) {
            timeout = 50000;
        } else {
            timeout = Long.parseLong(midlet.getAppProperty("icc-timeout"));
        }

        // The worker gets the listener, this client and the timeout, and is started before any
        // header exists. The header table is filled in right after.
        worker = new MdfRequestThread(listener, this, timeout);
        worker.start();

        // An existing table is reused, so headers added earlier through setHeader or another
        // instance survive unless one of the keys below overwrites them.
        if (headers == null) {
            headers = new Hashtable();
        }

        // Each header falls back to "unknown" when its property is absent, except the language,
        // which falls back to "1". X-Icc-ACar-Trust is added only when present. Because the table
        // is shared, a trust value put by an earlier instance stays in place when this instance
        // has none.
        headers.put("X-Icc-ADev", midlet.getAppProperty("icc-httype") == null ? "unknown" : midlet.getAppProperty("icc-httype"));
        headers.put("X-Icc-ALang", midlet.getAppProperty("icc-language-id") == null ? "1" : midlet.getAppProperty("icc-language-id"));
        if (midlet.getAppProperty("icc-carrier-trust") != null) {
            headers.put("X-Icc-ACar-Trust", midlet.getAppProperty("icc-carrier-trust"));
        }
        headers.put("X-Icc-ACar", midlet.getAppProperty("icc-carrier") == null ? "unknown" : midlet.getAppProperty("icc-carrier"));
        headers.put("MIDlet-Version", midlet.getAppProperty("MIDlet-Version") == null ? "unknown" : midlet.getAppProperty("MIDlet-Version"));
        // Appending the empty string turns the int into its decimal text, so 9 becomes "9".
        headers.put("X-Icc-SourceId", sourceId+"");
        // Joins MIDlet-Name and Minor-Version with a hyphen. A name "App" with minor version "3"
        // gives "App-3", and a missing minor version gives "App-unknown".
        headers.put("X-Icc-Build", midlet.getAppProperty("MIDlet-Name") + "-" + (midlet.getAppProperty("Minor-Version") == null ? "unknown" : midlet.getAppProperty("Minor-Version")));

        // add any custom headers ("key_$_value" pairs separated by commas)
        String hdr = null;
        String key;
        String value;
        // Only a present, non-empty property is parsed. The assignment inside the test both
        // fetches and checks the value.
        if (null != (hdr = midlet.getAppProperty("icc-custom-header")) && !"".equals(hdr)) {
            int i = 0;
            int nextHeader = 0;
            try {
                // The body runs once for i == 0, then again only while the previous comma index is
                // positive. Trace with "a_$_1,b_$_2": the first pass finds the comma at 5 and puts
                // a=1. The second pass works on "b_$_2", finds no comma (-1), puts b=2, and the
                // loop ends. A comma at index 0 gives nextHeader 0, which also ends the loop.
                for (; 0 == i || 0 < nextHeader; i++) {
                    if (0 != i) {
                        // Drops the entry just handled together with its comma, so the searches
                        // below start at the next entry.
                        hdr = hdr.substring(nextHeader + 1);
                    }
                    nextHeader = hdr.indexOf(",");
                    // The key runs up to the first "_$_" in what remains. When the separator is
                    // missing, indexOf returns -1 and substring throws. The catch below then stops
                    // parsing, and the entries already put stay in the table.
                    key = hdr.substring(0, hdr.indexOf("_$_"));
                    // The value starts three characters past the separator and ends at the comma,
                    // or at the end of the string on the last entry. If the separator lies after
                    // the comma, the start exceeds the end and substring throws, which also ends
                    // parsing.
                    value = hdr.substring(hdr.indexOf("_$_") + "_$_".length(), (-1 == nextHeader ? hdr.length() : nextHeader));
                    headers.put(key, value);
                }
            } catch (Exception e) {
                // a malformed entry ends the custom header list
            }
        }

        // Overwrites the shared URL with this instance's property, which may be null when the
        // property is absent.
        serverUrl = midlet.getAppProperty("icc-server-url");
        sslSetting = midlet.getAppProperty("icc-ssl");

        // add the custom header info, if any was passed in before we started up
        if (customHeaderKey != null) {
            // Put last so it wins over any same-named key set above. A null customHeaderValue
            // makes Hashtable.put throw NullPointerException here.
            headers.put(customHeaderKey, customHeaderValue);
        }
    }

    public final void shutdown() {
        // Delegates to the worker. Because the worker is only created in the constructor, this
        // client cannot post again afterwards.
        worker.shutdown();
    }

    /**
     * Omits the key when the value is null, so callers pass null to leave a field out. An empty
     * string is still sent as "". Values may be Strings or Vectors, such as the queues in flush or
     * create_member_args.
     */
    private static void putOptional(String name, Object obj, Hashtable ht) {
        if (obj != null) {
            ht.put(name, obj.equals("") ? "" : obj);
        }
    }

    /**
     * Stores the byte array itself, without copying, and skips null so requests without an image
     * have no image_data key.
     */
    private static void putOptionalBytes(String name, byte[] obj, Hashtable ht) {
        if (obj != null) {
            ht.put(name, obj);
        }
    }

    // -1 asks for everything in a single large page
    private static void putPageParams(int page, Hashtable ht) {
        // Exactly one key is sent. -1 gives per_page "1000000" with no page_num, and any other
        // value gives page_num only. Page 3 gives page_num "3", and 0 gives "0".
        if (page == -1) {
            ht.put("per_page", Integer.toString(1000000));
        } else {
            ht.put("page_num", Integer.toString(page));
        }
    }

    // Adds or replaces a header sent with every request
    public static void setHeader(String key, String value) {
        // Can run before any client exists, because it creates the shared table itself. A later
        // constructor overwrites keys it sets on its own, such as X-Icc-ALang. A null value throws
        // NullPointerException from Hashtable.put.
        if (headers == null) {
            headers = new Hashtable();
        }
        headers.put(key, value);
    }

    public final void setContextId(String contextId) {
        // Null is ignored, so the context id can be replaced but never cleared. Envelopes already
        // queued keep the value they were built with, because buildEnvelope copies it at creation
        // time.
        if (contextId != null) {
            this.contextId = contextId;
        }
    }


    /**
     * Posts the queued envelopes under "requests" and the restore entries under "restores" as one
     * POST to serverUrl with the shared headers. It returns whatever the worker's sendRequest
     * returns. Both keys are always present, even when their Vectors are empty. Only reset() empties
     * the queues; a secure post turns secure mode off.
     */
    public final Hashtable flush(boolean immediate)
    {
        // A fresh table for each post, holding the two queue Vectors by reference.
        Hashtable post = new Hashtable();
        Hashtable resp = null;
        String path = "";

        // putOptional stores the Vectors themselves. Since reset() assigns new Vectors rather than
        // emptying these, a post handed to the worker keeps its envelopes even after a later
        // reset.
        putOptional("requests", requests, post);
        putOptional("restores", restores, post);

        if (!secureMode) {
            // Plain path: the URL is serverUrl followed by the empty path, so it is just
            // serverUrl.
            resp = worker.sendRequest("POST", serverUrl + path, null, post, GatewayClient.headers, immediate);
        } else {
            //Replace scheme with https
            String ssl_url = serverUrl.substring(0,4)+"s"+serverUrl.substring(4);
            resp = worker.sendRequest("POST", ssl_url + path, null, post, GatewayClient.headers, immediate);
            // Cleared only after sendRequest returns, so the https URL is used for exactly one
            // post. If sendRequest throws, the flag stays set for the next flush.
            secureMode = false;
        }
        return resp;
    }

    /**
     * Every envelope carries method, seq and exclusive. community_id and context_id are added only
     * when non-null. A null method makes Hashtable.put throw NullPointerException, which is how
     * every unmatched itemType in the API methods fails. seq is stored as decimal text, so 1
     * becomes "1".
     */
    private Hashtable buildEnvelope(String method, int seq, String community_id, boolean exclusive)
    {
        Hashtable envelope = new Hashtable();
        envelope.put ("method", method);
        envelope.put ("seq", Integer.toString(seq));

        if (null != community_id)
        {
            envelope.put ("community_id", community_id);
        }

        // exclusive always goes out as a string flag, "1" for true and "0" for false, never as a
        // boolean.
        if (exclusive)
        {
            envelope.put ("exclusive", "1");
        }
        else
        {
            envelope.put ("exclusive", "0");
        }

        // Taken from setContextId at build time, so envelopes built before that call have no
        // context_id.
        if (null != contextId)
        {
            envelope.put ("context_id", contextId);
        }
        return envelope;
    }

    /**
     * Queues one envelope and, when getResponse is true, posts the queue at once. The order
     * matters. reset() runs before the envelope is added, so it drops every envelope queued by
     * earlier calls with getResponse false and every pending restore, but secure mode is kept for
     * this post, which turns it off. The post then
     * carries only this envelope. With getResponse false nothing is sent and null is returned;
     * such envelopes go out only through a direct flush() call. The envelope table is changed in
     * place when "parameters" is added.
     */
    private Hashtable send (boolean getResponse, Hashtable envelope, Hashtable parameters, boolean immediate)
    {
        // With null parameters the envelope has no "parameters" key at all, rather than an empty
        // table.
        if (null != parameters)
        {
            envelope.put ("parameters", parameters);
        }
        if (getResponse)
        {
            // reset() clears secureMode, so the flag is saved first and put back. Without this, a
            // secure login or registration would be posted on the plain URL.
            boolean secure = secureMode;
            reset();
            secureMode = secure;
        }
        requests.addElement (envelope);
        if (getResponse)
        {
            return flush(immediate);
        }
        return null;
    }
    
    /**
     * Queues only and returns null. The envelope seq is always 6 and exclusive is always true, and
     * community_id goes into the parameters rather than the envelope. The envelope is sent only by
     * a direct flush(), before any call that resets the queue.
     */
    public final Hashtable getSystemMessage(int seq, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Platform::getSystemMessage";

        Hashtable parameters = new Hashtable();
        putOptional("community_id", community_id, parameters);

        return send(false, buildEnvelope(method, 6, null, true), parameters, false);
    }
    
    /**
     * Queues only and returns null, with envelope seq 1. language_id is always "1", whatever the
     * device language header says.
     */
    public final Hashtable checkSubno(int seq, String itu_country_code, int sub_size, boolean _a, boolean _i, boolean exclusive)
    {
        String method = "MobileGateway::checkSubno";

        Hashtable parameters = new Hashtable();
        putOptional("itu_country_code", itu_country_code, parameters);

        putOptional("language_id", Integer.toString(1), parameters);

        return send(false, buildEnvelope(method, 1, null, false), parameters, false);
    }

    /**
     * Queues only and returns null, using the caller's seq. language_id is converted to text, so 2
     * becomes "2".
     */
    public final Hashtable platformLogin(int seq, String mobile_number, String itu_country_code, int language_id, String customer_id, boolean _a, boolean _i)
    {
        String method = "MobileGateway::platformLogin";

        Hashtable parameters = new Hashtable();

        putOptional("mobile_number", mobile_number, parameters);
        putOptional("itu_country_code", itu_country_code, parameters);
        putOptional("language_id", Integer.toString(language_id), parameters);
        putOptional("customer_id", customer_id, parameters);

        return send(false, buildEnvelope(method, seq, null, false), parameters, false);
    }
    
    /**
     * No parameters table is built, so the envelope has no "parameters" key. hash is placed in the
     * envelope's community_id slot. Queued only, so the result is null.
     */
    public final Hashtable getExpressMenu(int seq, String hash, boolean _a, boolean _i)
    {
        return send(false, buildEnvelope("MobileGateway::getExpressMenu", seq, hash, false), null, false);
    }
    
    /**
     * Queued only. immediate is handed to send, but send uses it only when it flushes, which it
     * does not do here.
     */
    public final Hashtable getExpressResources(int seq, String type, String _information, boolean immediate, boolean imgMode)
    {
        String method = "MobileGateway::getExpressResources";

        Hashtable parameters = new Hashtable();

        putOptional("version", type, parameters);
        putOptional("file_name", _information, parameters);

        return send(false, buildEnvelope(method, seq, null, false), parameters, immediate);
    }

    /**
     * page_num is put directly, not through putPageParams, so -1 is sent as "-1" together with
     * per_page "6". The envelope seq is always 2, and the call only queues.
     */
    public final Hashtable getMobileGallery(int seq, String spec_type, int itemType, int page_num, boolean _a, boolean im)
    {
        String method = "Anthem::getMobileGallery";

        Hashtable parameters = new Hashtable();

        putOptional("spec_type", spec_type, parameters);
        putOptional("per_page", Integer.toString(6), parameters);
        putOptional("page_num", Integer.toString(page_num), parameters);

        return send(false, buildEnvelope(method, 2, null, false), parameters, false);
    }
    
    /**
     * Sends at once with seq 1. The reset inside send drops every envelope and restore queued
     * before this call.
     */
    public final Hashtable getExpressFAQ(int seq, int page_num, boolean _a, boolean immediate)
    {
        String method = "Express::getExpressFAQ";
    
        Hashtable parameters = new Hashtable();
    
        putOptional("page_num", Integer.toString(page_num), parameters);
    
        return send(true, buildEnvelope(method, 1, null, false), parameters, false);
    }


    /**
     * Queued only, with the caller's seq. The comment argument fills the envelope's community_id
     * slot.
     */
    public final Hashtable getInboxMessages(int seq, String sortOrder, int page_num, boolean isCommentIncluded, boolean hasIcon,String comment, boolean im)
    {
        String method = "Express::getInboxMessages";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", sortOrder, parameters);
        putOptional("page_num", Integer.toString(page_num), parameters);

        return send(false, buildEnvelope(method, seq, comment, false), parameters, false);
    }
    
    /**
     * Built the same way as getInboxMessages, with its own method name, and likewise only queued.
     */
    public final Hashtable getFriendRequests(int seq, String sortOrder, int page_num, boolean isCommentIncluded, boolean hasIcon,String comment, boolean im)
    {
        String method = "Express::getFriendRequests";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", sortOrder, parameters);
        putOptional("page_num", Integer.toString(page_num), parameters);

        return send(false, buildEnvelope(method, seq, comment, false), parameters, false);
    }
    
    /**
     * Sends at once with seq 1. The envelope community_id is always "0", and l goes out as
     * page_num.
     */
    public final Hashtable getAnthemTermsOfUse(int seq, int l, boolean _a, boolean im)
    {
        String method = "Anthem::getTermsOfUse";

        Hashtable parameters = new Hashtable();

        putOptional("page_num", Integer.toString(l), parameters);

        return send(true, buildEnvelope(method, 1, "0", false), parameters, false);
    }
    
    /**
     * Sends at once with seq 1, carrying email and message. Either key is left out when its
     * argument is null.
     */
    public final Hashtable submitHelpRequest(int seq, String email, String message, boolean l, boolean _a, String comment, boolean im)
    {
        String method = "Anthem::submitHelpRequest";

        Hashtable parameters = new Hashtable();

        putOptional("email", email, parameters);
        putOptional("message", message, parameters);

        return send(true, buildEnvelope(method, 1, null, false), parameters, false);
    }
    
    /**
     * Queued only, with envelope seq 3 and no parameters.
     */
    public final Hashtable checkStatus(int seq, String community_id , boolean _a, boolean im)
    {
        String method = "Billing::checkStatus";
        
        return send(false, buildEnvelope(method, 3, community_id, false), null, false);
    }
    
    /**
     * Queued only, with envelope seq 2 and no parameters or community id.
     */
    public final Hashtable checkExpressSubscription(int seq, boolean _a, boolean im)
    {
        String method = "Billing::checkExpressSubscription";
        
        return send(false, buildEnvelope(method, 2, null, false), null, false);
    }

    /**
     * Sends at once with seq 1, carrying phone_number and billing_plan_id when they are non-null.
     */
    public final Hashtable charge(int seq, String phone_number, String passcode, String billing_plan_id, String community_id, boolean _a, boolean _i, boolean im)
    {
        String method = "Anthem::charge";

        Hashtable parameters = new Hashtable();

        putOptional("phone_number", phone_number, parameters);
        putOptional("passcode", (Object)null, parameters);
        putOptional("billing_plan_id", billing_plan_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, false), parameters, false);
    }

    /**
     * Entries wait in restores until the next flush. Every send with getResponse true resets
     * first, so restores reach the server only through a direct flush() call. A null restoreType
     * throws NullPointerException from equals.
     */
    public final void addRestore(int from_seq, int to_seq, String restoreType, String as_data)
    {
        Hashtable ht = new Hashtable();
        ht.put("from_seq", Integer.toString(from_seq));
        ht.put("to_seq", Integer.toString(to_seq));
        // rename_as appears only when the two differ. restoreType "name" with as_data "alias" adds
        // rename_as "alias", while equal values leave it out. A null as_data that differs throws
        // from Hashtable.put.
        if (!restoreType.equals(as_data)) {
            ht.put("rename_as", as_data);
        }
        ht.put("parameter", restoreType);
        restores.addElement(ht);
    }

    /**
     * Empties both queues and turns secure mode off. send calls it before every post that waits
     * for a response.
     */
    public final void reset()
    {
        // New Vectors instead of removeAllElements, so a post table already passed to the worker
        // keeps its envelopes.
        requests = new Vector();
        restores = new Vector();
        secureMode = false;
    }

    /**
     * itemType 10 selects Account::login with account_name, and 11 selects Member::login with
     * member_name. Any other value leaves method null and buildEnvelope throws. getResponse
     * decides whether the queue is reset and flushed now or the envelope only waits. seq becomes
     * the envelope seq.
     */
    public final Hashtable login(int seq, String username, String password, String community_id, String runtime_token, String mobile_number, String itu_country_code, int itemType, boolean _a, boolean getResponse, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        putOptional("password", password, parameters);
        putOptional("mobile_number", mobile_number, parameters);
        // runtime_token is sent under the customer_id key, and it is left out when null.
        putOptional("customer_id", runtime_token, parameters);
        putOptional("itu_country_code", itu_country_code, parameters);

        if (itemType == 10)
        {
            method = "Account::login";
            putOptional("account_name", username, parameters);
        }
        else if (itemType == 11)
        {
            method = "Member::login";
            putOptional("member_name", username, parameters);
        }
        else method = null;

        // Only the exact text "true" in icc-ssl turns secure mode on, and it stays on until the
        // next reset() or flush.
        if ("true".equals(sslSetting))
            secureMode = true;

        // Runs after secureMode is set, so the flag survives send's internal reset when
        // getResponse is true. With getResponse false it stays set until a later flush or reset.
        return send(getResponse, buildEnvelope(method, seq, community_id, exclusive), parameters, false);
    }

    /**
     * Passes true as immediate, so flush hands immediate = true to sendRequest. The envelope seq
     * is always 1 and exclusive is always true.
     */
    public final Hashtable activateMember(int seq, String member_id, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Account::activateMember";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, true);
    }

    /**
     * create_member_args is stored as a Vector value. Secure mode is switched on first, so this
     * post goes to the https URL when icc-ssl is "true".
     */
    public final Hashtable createMember(int seq, Vector create_member_args, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Account::createMember";

        Hashtable parameters = new Hashtable();

        putOptional("create_member_args", create_member_args, parameters);

        if ("true".equals(sslSetting))
            secureMode = true;

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * putPageParams(-1) always asks for per_page "1000000", so the whole list comes back in one
     * page.
     */
    public final Hashtable getMemberList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Account::getMemberList";

        Hashtable parameters = new Hashtable();

        putPageParams(-1, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Uses the caller's seq and sends at once, with no parameters table.
     */
    public final Hashtable getRegistrationTermsOfUse(int seq, String community_id, boolean _i, boolean _a, boolean _b)
    {
        String method = "Registration::getTermsOfUse";

        return send(true, buildEnvelope(method, seq, community_id, true), null, false);
    }

    /**
     * Sends at once with seq 1. generic_args is stored as a Vector value and left out when null.
     */
    public final Hashtable generic(int seq, String community_id, String generic_id, Vector generic_args, boolean _a, boolean _i, boolean exclusive)
    {
        String method = "Anthem::generic";

        Hashtable parameters = new Hashtable();

        putOptional("generic_id", generic_id, parameters);
        putOptional("generic_args", generic_args, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * member_name goes out under customer_id. Secure mode is switched on when icc-ssl is "true",
     * so this post goes over https.
     */
    public final Hashtable register(int seq, String community_id, String member_name, Vector registration_args, boolean _a, boolean _i, boolean exclusive)
    {
        String method = "Anthem::register";

        Hashtable parameters = new Hashtable();

        putOptional("customer_id", member_name, parameters);
        putOptional("registration_args", registration_args, parameters);

        if ("true".equals(sslSetting))
            secureMode = true;

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * radius is treated as the page selector, so -1 asks for per_page "1000000" and any other
     * value becomes page_num.
     */
    public final Hashtable findLocationByPostalCode(int seq, String iso_country_code, String postal_code, int radius, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Location::findByPostalCode";

        Hashtable parameters = new Hashtable();

        putPageParams(radius, parameters);
        putOptional("postal_code", iso_country_code, parameters);
        putOptional("iso_country_code", postal_code, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1, carrying link_id and the body value when they are non-null.
     */
    public final Hashtable updateLink(int seq, String link_id, String itu_country_code, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Link::update";

        Hashtable parameters = new Hashtable();

        putOptional("link_id", link_id, parameters);
        putOptional("body", itu_country_code, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType must be 7 (place, sent as place_id) or 6 (group, sent as group_id). Any other value
     * leaves method null and buildEnvelope throws NullPointerException.
     */
    public final Hashtable joinPlaceOrGroup(int seq, String communal_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::join";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::join";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Uses the same 7/6 rule as joinPlaceOrGroup; any other itemType throws in buildEnvelope.
     */
    public final Hashtable leavePlaceOrGroup(int seq, String communal_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::leave";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::leave";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 7 sends place_id and 6 sends group_id. Any other value leaves method null, and
     * buildEnvelope throws NullPointerException. member_id is added whichever branch runs.
     */
    public final Hashtable removeMember(int seq, String communal_id, int itemType, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::removeMember";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::removeMember";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same 7/6 rule as removeMember, with the returnMember methods, and member_id added in either
     * case.
     */
    public final Hashtable returnMember(int seq, String communal_id, int itemType, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::returnMember";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::returnMember";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Uses the same 7/6 rule as joinPlaceOrGroup; any other itemType throws in buildEnvelope.
     */
    public final Hashtable resignFromPlaceOrGroup(int seq, String communal_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::resign";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::resign";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1 and exclusive true. Each field, including the image bytes, is sent
     * only when non-null, so one call can create a group with or without an image.
     */
    public final Hashtable createGroup(int seq, String image_id, byte[] image_data, String gallery_type, String _name, String _desc, String location_id, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String privacy_id, String commenter_id, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Group::create";

        Hashtable parameters = new Hashtable();

        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("name", _name, parameters);
        putOptional("description", _desc, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("commenter_id", commenter_id, parameters);
        putOptional("privacy_id", privacy_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Unlike createGroup, group_id comes first to name the group being changed. Every other field
     * is optional in the same way.
     */
    public final Hashtable updateGroup(int seq, String group_id, String name, String image_id, byte[] image_data, String gallery_type, String description, String location_id, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String privacy_id, String commenter_id, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Group::update";

        Hashtable parameters = new Hashtable();

        putOptional("group_id", group_id, parameters);
        putOptional("name", name, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("description", description, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("privacy_id", privacy_id, parameters);
        putOptional("commenter_id", commenter_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same field set as createGroup, plus address and phone_number, with each key left out when
     * its argument is null.
     */
    public final Hashtable createPlace(int seq, String image_id, byte[] image_data, String gallery_type, String _name, String _desc, String itu_country_code, String phone_number, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String location_id, String privacy_id, String commenter_id, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Place::create";

        Hashtable parameters = new Hashtable();

        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("name", _name, parameters);
        putOptional("description", _desc, parameters);
        putOptional("address", itu_country_code, parameters);
        putOptional("phone_number", phone_number, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("commenter_id", commenter_id, parameters);
        putOptional("privacy_id", privacy_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * place_id names the place to change. The remaining fields follow createPlace and are
     * optional.
     */
    public final Hashtable updatePlace(int seq, String place_id, String image_id, byte[] image_data, String gallery_type, String name, String _4, String address, String phone_number, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String location_id, String privacy_id, String commenter_id, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Place::update";

        Hashtable parameters = new Hashtable();

        putOptional("place_id", place_id, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("name", name, parameters);
        putOptional("description", _4, parameters);
        putOptional("address", address, parameters);
        putOptional("phone_number", phone_number, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("privacy_id", privacy_id, parameters);
        putOptional("commenter_id", commenter_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * radius is a string sent as is. itemType selects the page, so -1 asks for one page of
     * 1000000.
     */
    public final Hashtable findMatchingPlace(int seq, String name, String location_id, String radius, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Place::findMatching";

        Hashtable parameters = new Hashtable();

        putOptional("name", name, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("radius", radius, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType is the page selector, so -1 returns the whole list in one page.
     */
    public final Hashtable getBlockedMemberList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getBlockedMemberList";

        Hashtable parameters = new Hashtable();

        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * The page is always 1, so only the first page of options is requested.
     */
    public final Hashtable getCommenterOptions(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getCommenterOptions";

        Hashtable parameters = new Hashtable();

        putPageParams(1, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * As in getCommenterOptions, the page is always 1.
     */
    public final Hashtable getMessageFolderList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getMessageFolderList";

        Hashtable parameters = new Hashtable();

        putPageParams(1, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 6 group, 2 member, 7 place; any other value throws in buildEnvelope. Only the member form
     * sends has_unread_comments and has_unread_links, as "1" or "0". radius goes to putPageParams,
     * so -1 asks for per_page "1000000".
     */
    public final Hashtable getBlogList(int seq, String communal_id, int itemType, boolean isCount, boolean country_code, int radius, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 6)
        {
            method = "Group::getBlogList";
            putOptional("group_id", communal_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::getBlogList";
            putOptional("member_id", communal_id, parameters);
            putOptional("has_unread_comments", (isCount ? "1" : "0"), parameters);
            putOptional("has_unread_links", (country_code ? "1" : "0"), parameters);
        }
        else if (itemType == 7)
        {
            method = "Place::getBlogList";
            putOptional("place_id", communal_id, parameters);
        }
        else method = null;

        // The page is chosen the same way for every item type: -1 gives per_page "1000000".
        putPageParams(radius, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * The page is always 1, like the other option lists.
     */
    public final Hashtable getPrivacyOptions(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getPrivacyOptions";

        Hashtable parameters = new Hashtable();

        putPageParams(1, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 1 post, 3 event, 4 link; any other value throws in buildEnvelope.
     */
    public final Hashtable getBody(int seq, String item_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
        {
            method = "Post::getBody";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::getBody";
            putOptional("event_id", item_id, parameters);
        }
        else if (itemType == 4)
        {
            method = "Link::getBody";
            putOptional("link_id", item_id, parameters);
        }
        else method = null;

        // Sends at once with seq 1 and exclusive true, carrying only the id key chosen above.
        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType chooses the endpoint: 1 post, 4 link, 6 group, 3 event, 8 message, 9 location, 7 place, 2
     * member. Any other value leaves method null and buildEnvelope throws NullPointerException.
     * page_num is always sent from count by a direct put, so -1 gets no special handling here.
     */
    public final Hashtable getItem(int seq, String item_id, int itemType, int count, boolean isCount, boolean country_code, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
        {
            method = "Post::get";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 4)
        {
            method = "Link::get";
            putOptional("link_id", item_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::get";
            putOptional("group_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::get";
            putOptional("event_id", item_id, parameters);
        }
        else if (itemType == 8)
        {
            method = "Message::get";
            putOptional("message_id", item_id, parameters);
        }
        else if (itemType == 9)
        {
            method = "Location::get";
            putOptional("location_id", item_id, parameters);
        }
        else if (itemType == 7)
        {
            method = "Place::get";
            putOptional("place_id", item_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::get";
            putOptional("member_id", item_id, parameters);
        }
        else method = null;

        parameters.put("page_num", Integer.toString(count));

        // Unlike most API methods, the caller's exclusive flag reaches the envelope here.
        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * An unmatched itemType only leaves spec_type out; the request is still built and sent. 16 gives
     * THUMB, 15 PROFILE, 17 LIST, 18 PHOTO_LIST and 14 FULL.
     */
    public final Hashtable getImage(int seq, String image_id, String gallery_id, int itemType, boolean isThumbnail, boolean isCount, String community_id, boolean exclusive)
    {
        String method = "Image::get";

        Hashtable parameters = new Hashtable();

        putOptional("image_id", image_id, parameters);
        putOptional("gallery_type", gallery_id, parameters);

        if (itemType == 16)
            putOptional("spec_type", "THUMB", parameters);
        else if (itemType == 15)
            putOptional("spec_type", "PROFILE", parameters);
        else if (itemType == 17)
            putOptional("spec_type", "LIST", parameters);
        else if (itemType == 18)
            putOptional("spec_type", "PHOTO_LIST", parameters);
        else if (itemType == 14)
            putOptional("spec_type", "FULL", parameters);

        // spec_type is missing when itemType matches none of the five values, and the request
        // still goes out.
        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }
    
    /**
     * image_data is put directly, without putOptionalBytes, so a null array throws
     * NullPointerException. The envelope is only queued, with seq 1 and exclusive false, and the
     * method returns null.
     */
    public final Hashtable importImage(int seq, byte[] image_data, boolean _a, boolean _i, String community_id, boolean exclusive)
    {
        String method = "Anthem::importImage";
        Hashtable parameters  = new Hashtable();
        parameters.put("image_data", image_data);
        return send(false, buildEnvelope(method, 1, community_id, false), parameters, false);
    }

    /**
     * itemType 1 post, 4 link, 5 image, 3 event, 2 member; any other value throws in buildEnvelope.
     * comment is added whichever branch runs.
     */
    public final Hashtable addComment(int seq, String item_id, int itemType, String comment, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
        {
            method = "Post::addComment";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 4)
        {
            method = "Link::addComment";
            putOptional("link_id", item_id, parameters);
        }
        else if (itemType == 5)
        {
            method = "Image::addComment";
            putOptional("image_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::addComment";
            putOptional("event_id", item_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::addComment";
            putOptional("member_id", item_id, parameters);
        }
        else method = null;

        putOptional("comment", comment, parameters);

        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * itemType 2 member, 1 post, 3 event; any other value throws in buildEnvelope.
     */
    public final Hashtable deleteLink(int seq, String item_id, int itemType, String link_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 2)
        {
            method = "Member::deleteLink";
            putOptional("member_id", item_id, parameters);
        }
        else if (itemType == 1)
        {
            method = "Post::deleteLink";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::deleteLink";
            putOptional("event_id", item_id, parameters);
        }
        else method = null;

        putOptional("link_id", link_id, parameters);

        // Sends at once with seq 1. link_id is added whichever branch runs.
        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 6 group, 2 member, 7 place; any other value throws in buildEnvelope. For 2 no owner id is
     * added, only post_id.
     */
    public final Hashtable deletePost(int seq, String communal_id, int itemType, String item_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 6)
        {
            method = "Group::deletePost";
            putOptional("group_id", communal_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::deletePost";
        }
        else if (itemType == 7)
        {
            method = "Place::deletePost";
            putOptional("place_id", communal_id, parameters);
        }
        else method = null;

        putOptional("post_id", item_id, parameters);

        // post_id is added whichever branch runs, including the member branch, which adds no owner
        // id.
        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * immediate is passed to send as getResponse: true resets and flushes now, false only queues.
     * itemType 1 post, 5 image, 4 link, 3 event, 2 member; any other value throws in buildEnvelope.
     */
    public final Hashtable deleteComment(int seq, String item_id, int itemType, String comment_id, boolean _a, boolean immediate, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
        {
            method = "Post::deleteComment";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 5)
        {
            method = "Image::deleteComment";
            putOptional("image_id", item_id, parameters);
        }
        else if (itemType == 4)
        {
            method = "Link::deleteComment";
            putOptional("link_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::deleteComment";
            putOptional("event_id", item_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::deleteComment";
            putOptional("member_id", item_id, parameters);
        }
        else method = null;

        putOptional("comment_id", comment_id, parameters);

        // The caller's exclusive flag reaches the envelope, and the envelope seq is always 1.
        return send(immediate, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * itemType 6 group, 2 member, 7 place; any other value throws in buildEnvelope.
     */
    public final Hashtable deleteEvent(int seq, String communal_id, int itemType, String event_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 6)
        {
            method = "Group::deleteEvent";
            putOptional("group_id", communal_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::deleteEvent";
            putOptional("member_id", communal_id, parameters);
        }
        else if (itemType == 7)
        {
            method = "Place::deleteEvent";
            putOptional("place_id", communal_id, parameters);
        }
        else method = null;

        putOptional("event_id", event_id, parameters);

        // event_id is added whichever branch runs, after the owner id chosen by itemType.
        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1, carrying member_id when it is non-null.
     */
    public final Hashtable blockMember(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::blockMember";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Mirror of blockMember with the unblock method name.
     */
    public final Hashtable unblockMember(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::unblockMember";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    public final Hashtable getOwnerConnections(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getOwnerConnections";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", (String)null, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * member_id is optional. itemType is the page selector, where -1 means one page of 1000000.
     */
    public final Hashtable getGroupList(int seq, String member_id, int itemType, boolean isGroup, boolean _a, String community_id, boolean exclusive)
    {
        String method = "Member::getGroupList";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * country_code is passed to send as getResponse, so it decides whether the queue is reset and
     * flushed now. seq becomes the envelope seq. itemType 2 member, 4 link, 1 post, 5 image, 3 event; any
     * other value throws in buildEnvelope.
     */
    public final Hashtable getCommentList(int seq, String item_id, int itemType, int count, boolean isCount, boolean country_code, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 2)
        {
            method = "Member::getCommentList";
            putOptional("member_id", item_id, parameters);
        }
        else if (itemType == 4)
        {
            method = "Link::getCommentList";
            putOptional("link_id", item_id, parameters);
        }
        else if (itemType == 1)
        {
            method = "Post::getCommentList";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 5)
        {
            method = "Image::getCommentList";
            putOptional("image_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::getCommentList";
            putOptional("event_id", item_id, parameters);
        }
        else method = null;

        // count is treated as the page, so -1 asks for everything in one page.
        putPageParams(count, parameters);

        return send(country_code, buildEnvelope(method, seq, community_id, exclusive), parameters, false);
    }

    /**
     * itemType 6 group, 2 member, 7 place; any other value throws in buildEnvelope. The page is always
     * 1, so _3 does not affect the request.
     */
    public final Hashtable getGalleryList(int seq, String communal_id, int itemType, int _3, boolean isGroup, boolean _a, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 6)
        {
            method = "Group::getGalleryList";
            putOptional("group_id", communal_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::getGalleryList";
            putOptional("member_id", communal_id, parameters);
        }
        else if (itemType == 7)
        {
            method = "Place::getGalleryList";
            putOptional("place_id", communal_id, parameters);
        }
        else method = null;

        putPageParams(1, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 6 group, 7 place; any other value throws in buildEnvelope. _3 is the page, and -1 asks
     * for everything at once.
     */
    public final Hashtable getPlaceOrGroupMembers(int seq, String communal_id, int itemType, int _3, boolean isGroup, boolean _a, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 6)
        {
            method = "Group::getMemberList";
            putOptional("group_id", communal_id, parameters);
        }
        else if (itemType == 7)
        {
            method = "Place::getMemberList";
            putOptional("place_id", communal_id, parameters);
        }
        else method = null;

        // The page comes from _3, so 5 gives page_num "5".
        putPageParams(_3, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * return_images is passed through as the caller's string. itemType selects the page, with -1
     * meaning one large page.
     */
    public final Hashtable getFriendList(int seq, String member_id, String returnImages, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getFriendList";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putOptional("return_images", returnImages, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same shape as getFriendList without return_images.
     */
    public final Hashtable getFanList(int seq, String member_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getFanList";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same shape as getFanList with the subscription method name.
     */
    public final Hashtable getSubscriptionList(int seq, String member_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getSubscriptionList";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1 and member_id when it is non-null.
     */
    public final Hashtable getAboutMe(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getAboutMe";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 7 place, 2 member, 6 group; any other value throws in buildEnvelope.
     */
    public final Hashtable createPost(int seq, String communal_id, int itemType, String location_id, String body, String title, String image_id, byte[] image_data, String gallery_type, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String classification_id, String privacy_id, String commenter_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::createPost";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::createPost";
            putOptional("member_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::createPost";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        // These fields are added for all three kinds. Each is sent only when non-null, and
        // image_data is the byte array itself.
        putOptional("location_id", location_id, parameters);
        putOptional("body", body, parameters);
        putOptional("title", title, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("classification_id", classification_id, parameters);
        putOptional("privacy_id", privacy_id, parameters);
        putOptional("commenter_id", commenter_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 7 place, 2 member, 6 group; any other value throws in buildEnvelope.
     */
    public final Hashtable createEvent(int seq, String communal_id, int itemType, String subject, String body, String details, String image_id, byte[] image_data, String gallery_type, String location_id, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String classification_id, String privacy_id, String commenter_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Place::createEvent";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::createEvent";
            putOptional("member_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Group::createEvent";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        // The event fields follow the same optional rule as createPost, under start_date, title
        // and body keys.
        putOptional("start_date", subject, parameters);
        putOptional("title", body, parameters);
        putOptional("body", details, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("classification_id", classification_id, parameters);
        putOptional("privacy_id", privacy_id, parameters);
        putOptional("commenter_id", commenter_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1, carrying member_id.
     */
    public final Hashtable subscribeToMember(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::subscribeToMember";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Mirror of subscribeToMember with the unsubscribe method name.
     */
    public final Hashtable unsubscribeFromMember(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::unsubscribeFromMember";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1, carrying member_id.
     */
    public final Hashtable removeFriend(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::removeFriend";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1, carrying member_id.
     */
    public final Hashtable getStatistics(int seq, String member_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getStatistics";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * get_response decides whether the queue is reset and flushed now. seq becomes the envelope
     * seq.
     */
    public final Hashtable updateSettings(int seq, String current_password, String new_password, String publicIndex, String groupIndex, String mailIndex, String registered_name, String messageIndex, String blogIndex, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Member::updateSettings";

        Hashtable parameters = new Hashtable();

        putOptional("password", current_password, parameters);
        putOptional("mobile_number", new_password, parameters);
        putOptional("online_status", publicIndex, parameters);
        putOptional("commenting_status", groupIndex, parameters);
        putOptional("comment_alerts", mailIndex, parameters);
        putOptional("allow_picture_message", registered_name, parameters);
        putOptional("link_alerts", messageIndex, parameters);
        putOptional("save_camera_image", blogIndex, parameters);

        // Runs before send, so with get_response true the settings post goes over https when
        // icc-ssl is "true". With get_response false the flag stays on until the next flush or
        // reset.
        if ("true".equals(sslSetting))
            secureMode = true;

        return send(get_response, buildEnvelope(method, seq, community_id, exclusive), parameters, false);
    }

    public final Hashtable getSettings(int seq, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Member::getSettings";

        // No parameters table, and get_response decides between queueing and posting now.
        return send(get_response, buildEnvelope(method, seq, community_id, exclusive), null, false);
    }

    public final Hashtable updateProfile(int seq, String attribute_1, String attribute_2, String attribute_3, String attribute_4, String attribute_5, String attribute_6, String attribute_7, String attribute_8, String attribute_9, String attribute_10, String date_of_birth_day, String date_of_birth_month, String date_of_birth_year, String gender_id, String headline, String image_id, byte[] image_data, String gallery_type, String _5_0, String _5_1, String _5_2, String _5_3, String _5_4, String location_id, String member_name, String _6_0, String _7_0, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Member::updateProfile";

        Hashtable parameters = new Hashtable();

        putOptional("attribute_1", attribute_1, parameters);
        putOptional("attribute_2", attribute_2, parameters);
        putOptional("attribute_3", attribute_3, parameters);
        putOptional("attribute_4", attribute_4, parameters);
        putOptional("attribute_5", attribute_5, parameters);
        putOptional("attribute_6", attribute_6, parameters);
        putOptional("attribute_7", attribute_7, parameters);
        putOptional("attribute_8", attribute_8, parameters);
        putOptional("attribute_9", attribute_9, parameters);
        putOptional("attribute_10", attribute_10, parameters);
        putOptional("date_of_birth_day", date_of_birth_day, parameters);
        putOptional("date_of_birth_month", date_of_birth_month, parameters);
        putOptional("date_of_birth_year", date_of_birth_year, parameters);
        putOptional("gender_id", gender_id, parameters);
        putOptional("headline", headline, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);

        // The location fields are sent only when the caller passes them.
        putOptional("location_field_1", _5_0, parameters);
        putOptional("location_field_2", _5_1, parameters);
        putOptional("location_field_3", _5_2, parameters);
        putOptional("location_field_4", _5_3, parameters);
        putOptional("location_field_5", _5_4, parameters);

        putOptional("location_id", location_id, parameters);
        putOptional("member_name", member_name, parameters);
        putOptional("occupation", _6_0, parameters);
        putOptional("relationship_status_id", _7_0, parameters);

        // Sends at once with seq 1 and exclusive true. Every profile field, including the image
        // bytes, is optional.
        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * immediate is passed to send as getResponse, and seq becomes the seq. itemType 6 group, 2 member, 7
     * place; any other value throws in buildEnvelope.
     */
    public final Hashtable getExpandedProfile(int seq, String member_id, int itemType, boolean _a, boolean immediate, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 6)
        {
            method = "Group::getExpandedProfile";
            putOptional("group_id", member_id, parameters);
        }
        else if (itemType == 2)
        {
            method = "Member::getExpandedProfile";
            putOptional("member_id", member_id, parameters);
        }
        else if (itemType == 7)
        {
            method = "Place::getExpandedProfile";
            putOptional("place_id", member_id, parameters);
        }
        else method = null;

        // exclusive is always true here, even though seq and getResponse come from the caller.
        return send(immediate, buildEnvelope(method, seq, community_id, true), parameters, false);
    }

    /**
     * member_id is optional. itemType selects the page, with -1 meaning one large page.
     */
    public final Hashtable getPlaceList(int seq, String member_id, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::getPlaceList";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Only a page selector is sent, with -1 giving per_page "1000000".
     */
    public final Hashtable getMemberOfGroupList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::memberOfGroupList";

        Hashtable parameters = new Hashtable();

        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same shape as getMemberOfGroupList with the place list method.
     */
    public final Hashtable getMemberOfPlaceList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::memberOfPlaceList";

        Hashtable parameters = new Hashtable();

        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same shape as the other membership list calls.
     */
    public final Hashtable getOwnerOfPlaceList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::ownerOfPlaceList";

        Hashtable parameters = new Hashtable();

        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Same shape as getOwnerOfPlaceList with the group list method.
     */
    public final Hashtable getOwnerOfGroupList(int seq, int itemType, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Member::ownerOfGroupList";

        Hashtable parameters = new Hashtable();

        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * The caller's exclusive flag reaches the envelope here.
     */
    public final Hashtable approveFriendRequest(int seq, String message_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Message::approveFriendRequest";

        Hashtable parameters = new Hashtable();

        putOptional("message_id", message_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * Mirror of approveFriendRequest with the deny method name.
     */
    public final Hashtable denyFriendRequest(int seq, String message_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Message::denyFriendRequest";

        Hashtable parameters = new Hashtable();

        putOptional("message_id", message_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * Sends at once with seq 1. body, subject and the optional image fields are each left out when
     * null.
     */
    public final Hashtable createBulletin(int seq, String body, String subject, String image_id, byte[] image_data, String gallery_type, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Message::createBulletin";

        Hashtable parameters = new Hashtable();

        putOptional("body", body, parameters);
        putOptional("subject", subject, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * get_response decides whether the deletion waits in the queue or resets it and posts now.
     */
    public final Hashtable deleteMessage(int seq, String message_id, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Message::delete";

        Hashtable parameters = new Hashtable();

        putOptional("message_id", message_id, parameters);

        return send(get_response, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * The caller's exclusive flag reaches the envelope. reply_to_id is left out when null, which
     * sends the message without a reply reference.
     */
    public final Hashtable sendMessage(int seq, String member_id, String subject, String body, String image_id, byte[] image_data, String gallery_type, String reply_to_id, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Message::send";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putOptional("subject", subject, parameters);
        putOptional("body", body, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("reply_to_id", reply_to_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * The body argument is sent under the message key, together with member_id.
     */
    public final Hashtable sendFriendRequest(int seq, String member_id, String body, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Message::sendFriendRequest";

        Hashtable parameters = new Hashtable();

        putOptional("member_id", member_id, parameters);
        putOptional("message", body, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 7 uses Message::sendPlaceInvite and 6 uses Message::sendGroupInvite; any other value
     * throws in buildEnvelope. message and member_id_list are added whichever branch runs.
     */
    public final Hashtable sendPlaceOrGroupInvite(int seq, String communal_id, int itemType, String destinations, String body, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 7)
        {
            method = "Message::sendPlaceInvite";
            putOptional("place_id", communal_id, parameters);
        }
        else if (itemType == 6)
        {
            method = "Message::sendGroupInvite";
            putOptional("group_id", communal_id, parameters);
        }
        else method = null;

        putOptional("message", body, parameters);
        putOptional("member_id_list", destinations, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * message_folder_id is optional. itemType selects the page, where -1 means one page of
     * 1000000.
     */
    public final Hashtable getMessageList(int seq, String message_folder_id, int itemType, boolean isThread, boolean _b, String community_id, boolean exclusive)
    {
        String method = "MessageFolder::getMessageList";

        Hashtable parameters = new Hashtable();

        putOptional("message_folder_id", message_folder_id, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1 and the folder id when it is non-null.
     */
    public final Hashtable deleteAllMessages(int seq, String message_folder_id, boolean isThread, boolean _b, String community_id, boolean exclusive)
    {
        String method = "MessageFolder::deleteAllMessages";

        Hashtable parameters = new Hashtable();

        putOptional("message_folder_id", message_folder_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 1 post, 3 event; any other value throws in buildEnvelope.
     */
    public final Hashtable addLink(int seq, String item_id, int itemType, String body, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
        {
            method = "Post::addLink";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::addLink";
            putOptional("event_id", item_id, parameters);
        }
        else method = null;

        // body is added whichever branch runs.
        putOptional("body", body, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 3 event, 5 image, 1 post, 4 link; any other value throws in buildEnvelope. rating is
     * always sent as a decimal string, so 0 gives "0".
     */
    public final Hashtable addRating(int seq, String item_id, int itemType, int rating, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 3)
        {
            method = "Event::addRating";
            putOptional("event_id", item_id, parameters);
        }
        else if (itemType == 5)
        {
            method = "Image::addRating";
            putOptional("image_id", item_id, parameters);
        }
        else if (itemType == 1)
        {
            method = "Post::addRating";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 4)
        {
            method = "Link::addRating";
            putOptional("link_id", item_id, parameters);
        }
        else method = null;

        // Put directly rather than through putOptional, since Integer.toString never returns null.
        // A rating of -1 goes out as "-1".
        parameters.put("rating", Integer.toString(rating));

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType 1 post, 3 event; any other value throws in buildEnvelope. rating goes to putPageParams as
     * the page.
     */
    public final Hashtable getLinkList(int seq, String item_id, int itemType, int rating, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method;

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
        {
            method = "Post::getLinkList";
            putOptional("post_id", item_id, parameters);
        }
        else if (itemType == 3)
        {
            method = "Event::getLinkList";
            putOptional("event_id", item_id, parameters);
        }
        else method = null;

        putPageParams(rating, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1 and exclusive true, posting the optional post fields.
     */
    public final Hashtable updatePost(int seq, String post_id, String title, String body, String image_id, byte[] image_data, String gallery_type, String location_id, String location_field_1, String location_field_2, String location_field_3, String location_field_4, String location_field_5, String privacy_id, String commenter_id, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Post::update";

        Hashtable parameters = new Hashtable();

        putOptional("post_id", post_id, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("body", body, parameters);
        putOptional("title", title, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("location_field_1", location_field_1, parameters);
        putOptional("location_field_2", location_field_2, parameters);
        putOptional("location_field_3", location_field_3, parameters);
        putOptional("location_field_4", location_field_4, parameters);
        putOptional("location_field_5", location_field_5, parameters);
        putOptional("classification_id", (Object)null, parameters);
        putOptional("privacy_id", privacy_id, parameters);
        putOptional("commenter_id", commenter_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1. event_id names the event, and the other keys are optional as in
     * createEvent.
     */
    public final Hashtable updateEvent(int seq, String event_id, String subject, String body, String details, String image_id, byte[] image_data, String gallery_type, String location_id, String privacy_id, String commenter_id, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Event::update";

        Hashtable parameters = new Hashtable();

        putOptional("start_date", subject, parameters);
        putOptional("event_id", event_id, parameters);
        putOptional("location_id", location_id, parameters);
        putOptional("body", details, parameters);
        putOptional("title", body, parameters);
        putOptional("image_id", image_id, parameters);
        putOptionalBytes("image_data", image_data, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("location_field_1", (Object)null, parameters);
        putOptional("location_field_2", (Object)null, parameters);
        putOptional("location_field_3", (Object)null, parameters);
        putOptional("location_field_4", (Object)null, parameters);
        putOptional("location_field_5", (Object)null, parameters);
        putOptional("classification_id", (Object)null, parameters);
        putOptional("privacy_id", privacy_id, parameters);
        putOptional("commenter_id", commenter_id, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * country_code is used twice, as the community_id parameter and as the envelope community_id.
     * A null value leaves both out.
     */
    public final Hashtable recoverMemberPassword(int seq, String member_name, String country_code, boolean _a, boolean _b, boolean get_response)
    {
        String method = "CustomerService::recoverMemberPassword";

        Hashtable parameters = new Hashtable();

        putOptional("member_name", member_name, parameters);
        putOptional("community_id", country_code, parameters);

        return send(true, buildEnvelope(method, 1, country_code, true), parameters, false);
    }

    /**
     * zip_code fills both the community_id parameter and the envelope community_id.
     */
    public final Hashtable recoverAccountPassword(int seq, String account_name, String zip_code, String itu_country_code, boolean flush, boolean deleteAllMessages, boolean previous)
    {
        String method = "CustomerService::recoverAccountPassword";

        Hashtable parameters = new Hashtable();

        putOptional("account_name", account_name, parameters);
        putOptional("community_id", zip_code, parameters);
        putOptional("itu_country_code", itu_country_code, parameters);

        return send(true, buildEnvelope(method, 1, zip_code, true), parameters, false);
    }

    /**
     * An unmatched itemType only leaves item_type out, and the report is still sent. The mapping is 1
     * post, 3 event, 2 member, 4 link, 6 group, 7 place, 5 image, 13 comment.
     */
    public final Hashtable reportAbuse(int seq, String item_id, int itemType, String reason_id, String comment, boolean _a, boolean itemId, String community_id, boolean exclusive)
    {
        String method = "CustomerService::reportAbuse";

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
            putOptional("item_type", "post", parameters);
        else if (itemType == 3)
            putOptional("item_type", "event", parameters);
        else if (itemType == 2)
            putOptional("item_type", "member", parameters);
        else if (itemType == 4)
            putOptional("item_type", "link", parameters);
        else if (itemType == 6)
            putOptional("item_type", "group", parameters);
        else if (itemType == 7)
            putOptional("item_type", "place", parameters);
        else if (itemType == 5)
            putOptional("item_type", "image", parameters);
        else if (itemType == 13)
            putOptional("item_type", "comment", parameters);

        // These three keys are added whether or not an item_type was chosen above.
        putOptional("item_id", item_id, parameters);
        putOptional("reason_id", reason_id, parameters);
        putOptional("comment", comment, parameters);

        return send(true, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    /**
     * Each search field is optional. itemType selects the page, so -1 asks for per_page "1000000".
     */
    public final Hashtable advancedSearch(int seq, String search_name, String gender_id, String min_age, String max_age, String postal_code, String radius, int itemType, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Search::advancedSearch";

        Hashtable parameters = new Hashtable();

        putOptional("term_string", search_name, parameters);
        putOptional("gender_id", gender_id, parameters);
        putOptional("min_age", min_age, parameters);
        putOptional("max_age", max_age, parameters);
        putOptional("postal_code", postal_code, parameters);
        putOptional("search_radius", radius, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * preset_search_id is optional, and itemType selects the page.
     */
    public final Hashtable presetSearch(int seq, String preset_search_id, int itemType, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Search::presetSearch";

        Hashtable parameters = new Hashtable();

        putOptional("preset_search_id", preset_search_id, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * itemType selects the page, as in the other searches.
     */
    public final Hashtable termSearch(int seq, String term, String location_field_1, int itemType, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Search::termSearch";

        Hashtable parameters = new Hashtable();

        putOptional("term_string", term, parameters);
        putOptional("item_type", location_field_1, parameters);
        putPageParams(itemType, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * immediate is passed as getResponse, so false only queues the deletion and returns null.
     */
    public final Hashtable deleteGalleryImage(int seq, String gallery_id, String gallery_type, String image_id, boolean _a, boolean immediate, String community_id, boolean exclusive)
    {
        String method = "Gallery::deleteImage";

        Hashtable parameters = new Hashtable();

        putOptional("gallery_id", gallery_id, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("image_id", image_id, parameters);

        return send(immediate, buildEnvelope(method, 1, community_id, exclusive), parameters, false);
    }

    public final Hashtable getGalleryImageList(int seq, String gallery_id, String gallery_type, int next, int itemType, int allother, boolean _a, boolean get_response, String community_id, boolean exclusive)
    {
        String method = "Gallery::getImageList";

        Hashtable parameters = new Hashtable();

        putOptional("gallery_id", gallery_id, parameters);
        putOptional("gallery_type", gallery_type, parameters);
        putOptional("spec_type", "LIST", parameters);
        // The direct per_page put below replaces any per_page written here. itemType 2 gives
        // page_num "2" with per_page "6", while -1 gives only per_page "6" and no page_num.
        putPageParams(itemType, parameters);

        parameters.put("per_page", Integer.toString(6));

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * An unmatched itemType only leaves item_type out, and the mail is still sent. The mapping is 1
     * post, 3 event, 4 link, 2 member, 7 place, 6 group.
     */
    public final Hashtable forwardMail(int seq, String item_id, int itemType, String to_name, String country_code, boolean _a, boolean flush, String community_id, boolean exclusive)
    {
        String method = "Mail::forward";

        Hashtable parameters = new Hashtable();

        if (itemType == 1)
            putOptional("item_type", "post", parameters);
        else if (itemType == 3)
            putOptional("item_type", "event", parameters);
        else if (itemType == 4)
            putOptional("item_type", "link", parameters);
        else if (itemType == 2)
            putOptional("item_type", "member", parameters);
        else if (itemType == 7)
            putOptional("item_type", "place", parameters);
        else if (itemType == 6)
            putOptional("item_type", "group", parameters);

        // Added whether or not an item_type was chosen above. Each key is left out when its
        // argument is null.
        putOptional("item_id", item_id, parameters);
        putOptional("message", country_code, parameters);
        putOptional("email_address_list", to_name, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }

    /**
     * Sends at once with seq 1, carrying message and mail_list when they are non-null.
     */
    public final Hashtable sendInvitation(int seq, String destinations, String message, boolean _a, boolean _b, String community_id, boolean exclusive)
    {
        String method = "Mail::sendInvitation";

        Hashtable parameters = new Hashtable();

        putOptional("message", message, parameters);
        putOptional("mail_list", destinations, parameters);

        return send(true, buildEnvelope(method, 1, community_id, true), parameters, false);
    }
}
