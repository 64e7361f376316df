// Stand-in for the iOS-style dialog library, which is not served: a plain dialog with a bold
// title, a subtitle and a row of buttons (negative only when set, positive on the right), built
// in code so it needs no resources.
package com.gdacciaro.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iOSDialog extends Dialog {

    iOSDialog(Context context, String title, String subtitle,
              String positiveLabel, iOSDialogClickListener positiveListener, boolean boldPositiveLabel,
              String negativeLabel, iOSDialogClickListener negativeListener, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);

        final int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        final TextView txtTitle = new TextView(context);
        txtTitle.setText(title);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setTextSize(17);
        txtTitle.setGravity(Gravity.CENTER);
        root.addView(txtTitle);

        final TextView txtSubtitle = new TextView(context);
        txtSubtitle.setText(subtitle);
        txtSubtitle.setGravity(Gravity.CENTER);
        txtSubtitle.setPadding(0, pad / 2, 0, pad);
        root.addView(txtSubtitle);

        final LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (negativeListener != null)
            buttons.addView(button(context, negativeLabel, false, negativeListener, pad));
        buttons.addView(button(context, positiveLabel, boldPositiveLabel, positiveListener, pad));
        root.addView(buttons);

        setContentView(root);
    }

    private TextView button(Context context, String label, boolean bold, iOSDialogClickListener listener, int pad) {
        final TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, pad / 2, 0, pad / 2);
        if (bold)
            button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setOnClickListener(v -> listener.onClick(this));
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }
}
