/*
 * Static helpers for reporting problems to the user: an inline error on an input field, or an
 * alert dialog whose single OK button only dismisses it; showNoInternetDialog is showOKDialog
 * filled with the app's network strings.
 */
package tj.muhammadali.online_tv_11.utils;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tj.muhammadali.online_tv_11.R;

public class DialogManager {

    /**
     * Tells which field is empty on the field itself, and puts the cursor there.
     */
    public static void checkEmptyFields(Activity activity, String message, EditText field) {
        field.setError(message);
        field.requestFocus();
    }

    public static void showOKDialog(Activity activity, String title, String message) {
        // Builds and shows in one step; the dialog is not returned, so callers cannot dismiss it
        // themselves.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showNoInternetDialog(Activity activity) {
        showOKDialog(activity, activity.getString(R.string.network_required), activity.getString(R.string.no_internet_text));
    }
}
