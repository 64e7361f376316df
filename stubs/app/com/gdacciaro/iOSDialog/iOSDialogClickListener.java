// Stand-in for the iOS-style dialog library, which is not served: a button's click callback.
package com.gdacciaro.iOSDialog;

public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
