package info.galdavia.googleurlshorter.utils;

/**
 * CREDENTIALS names the SharedPreferences file. Changing any key value here leaves data already
 * saved under the old key unreachable.
 */
public class Constants {
    public static final String CREDENTIALS = "myCredentials";

    /**
     * Strings for save data returned
     */

    public static final String ET_URL_VALUE = "etUrlValueKey";
    public static final String CAN_CLICK_VALUE = "canClickValueKey";
    public static final String TEXT_TO_SHARE_VALUE = "textToShareValueKey";
    public static final String TV_URL_VALUE = "tvUrlValueKey";

    /**
     * Actions to do.
     * Validate from user
     * Copy text to clipboard
     * Paste url to text box
     * Redirect to Result Activity
     * Redirect to History
     */

    public static final String ACTION_VALIDATE = "actionValidateKey";
    /**
     * Each action key must stay distinct from the others, or two actions would be read as one.
     */
    public static final String ACTION_COPY = "actionCopyKey";
    public static final String ACTION_PASTE = "actionPasteKey";
    public static final String ACTION_RESULT = "actionResultKey";
    public static final String ACTION_HISTORY = "actionHistoryKey";

}
