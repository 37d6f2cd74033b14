/*
 * Static helpers for the activities. displayDialog builds and shows an AlertDialog at once, and
 * its OK button, which has no listener, just dismisses it.
 */
package cylanex.sirio.utilities;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Helpers shared by the activities.
 */
public class Functions {

    /**
     * Shows the message in a dialog that the user closes with its OK button.
     */
    public static void displayDialog(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
