// Stand-in for the iOS-style dialog library, which is not served: collects the dialog's texts and
// buttons for build().
package com.gdacciaro.iOSDialog;

import android.content.Context;

public class iOSDialogBuilder {

    private final Context context;
    private String title, subtitle, positiveLabel, negativeLabel;
    private iOSDialogClickListener positiveListener, negativeListener;
    private boolean boldPositiveLabel, cancelable = true;

    public iOSDialogBuilder(Context context) {
        this.context = context;
    }

    public iOSDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public iOSDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public iOSDialogBuilder setBoldPositiveLabel(boolean bold) {
        this.boldPositiveLabel = bold;
        return this;
    }

    public iOSDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public iOSDialogBuilder setPositiveListener(String label, iOSDialogClickListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public iOSDialogBuilder setNegativeListener(String label, iOSDialogClickListener listener) {
        this.negativeLabel = label;
        this.negativeListener = listener;
        return this;
    }

    public iOSDialog build() {
        return new iOSDialog(context, title, subtitle, positiveLabel, positiveListener, boldPositiveLabel,
                negativeLabel, negativeListener, cancelable);
    }
}
