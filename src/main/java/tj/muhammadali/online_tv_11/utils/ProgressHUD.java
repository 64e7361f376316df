/*
 * Builds a titleless dialog in code, holding a progress bar above a message in a vertical layout
 * padded by 24 dp, and shows it before handing it back. Callers keep the returned instance to
 * dismiss it later. cancelable decides whether back or an outside touch can cancel it, which then
 * calls cancelListener.
 */
package tj.muhammadali.online_tv_11.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress dialog with a message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        final ProgressHUD dialog = new ProgressHUD(context);
        // requestWindowFeature must come before setContentView, so the title is removed before the
        // layout is built and set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 24 dp in pixels: at density 2 this is 48 px on every side.
        final int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);
        final TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        layout.addView(txtMessage);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
