/*
 * The screens here extend this class, so the RTL check runs on each screen's creation, after the
 * superclass onCreate.
 */
package tj.muhammadali.online_tv_11.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Base of the app's screens: mActivity is the screen itself, and the RTL setting takes effect here.
 */
public class BaseAppActivity extends AppCompatActivity {

    protected Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is read anew on every onCreate, so a changed RTL choice applies only to
        // screens created afterwards.
        if (new SessionManager(this).isRTLOn()) {
            Utils.RTLSupport(getWindow());
        }
    }
}
