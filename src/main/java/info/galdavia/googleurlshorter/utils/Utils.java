/*
 * Two small UI helpers shared by the screens: a one-button alert and a plain-text copy to the
 * clipboard.
 */
package info.galdavia.googleurlshorter.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Utils {

    /**
     * Shows an alert with the given icon (0 for none), title and message, and a button that
     * closes it.
     */
    public static void createAlert(Activity activity, int icon, String title, String message) {
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content, and the new clip replaces
        // whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
