/*
 * Shows the splash screen with the app version and company line, then opens the next screen after
 * a delay. When the device is online it requests the settings through Utils.requestSettingApi and
 * hands it dataHandler. A message on that handler shortens the wait to 2000 ms and calls
 * showNextScreen. Offline, the wait stays at 3000 ms and showNextScreen runs at once.
 * showNextScreen posts a delayed message, and when it fires the app opens LoginActivity or
 * MainActivity, depending on the mandatory-login setting and the stored session.
 */
package tj.muhammadali.online_tv_11.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.utils.Screens;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

public class SplashActivity extends BaseAppActivity {
    /**
     * Delay in milliseconds that showNextScreen reads when it posts its message, so it must be set
     * before that call.
     */
    private int NEW_SPLASH_TIME = 3000;
    /**
     * Any message to this handler ends the settings wait: the delay drops to 2000 ms and the
     * screen switch is scheduled.
     */
    private final Handler dataHandler = new Handler(msg -> {
        NEW_SPLASH_TIME = 2000;
        showNextScreen();
        return true;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Utils.setImmersionBar(mActivity);
        ((TextView) findViewById(R.id.txtVersionName)).setText(String.format(getString(R.string.app_version), Utils.getAppVersionName()));
        ((TextView) findViewById(R.id.txtName)).setText(String.format(getString(R.string.app_company_name), getString(R.string.app_company)));

        if (Utils.isOnline(mActivity)) {

            Utils.requestSettingApi(mActivity, dataHandler);

        } else {
            NEW_SPLASH_TIME = 3000;
            showNextScreen();
        }
    }


    private void showNextScreen() {
        SessionManager session = new SessionManager(SplashActivity.this);
        // The screen choice is made only when the delayed message arrives, so it reads the login
        // setting and session state as they are at that moment.
        Handler mHandler = new Handler(msg -> {
            // A splash the user already left opens nothing.
            if (isDestroyed()) {
                return true;
            }
            if (Utils.isEnabledMandatoryLogin(mActivity)) {

                if (session.isLoggedIn()) {
                    Screens.showClearTopScreen(getBaseContext(), MainActivity.class);
                } else {
                    Screens.showClearTopScreen(getBaseContext(), LoginActivity.class);
                }

            } else {
                Screens.showClearTopScreen(getBaseContext(), MainActivity.class);
            }
            return true;
        });
        // The message code 0 is unused by the callback; only the delay matters.
        mHandler.sendEmptyMessageDelayed(0, NEW_SPLASH_TIME);
    }

}
