/*
 * Shows the privacy-policy string in a web view through Utils.setDescriptionWebView, under a
 * toolbar whose up arrow closes the screen.
 */
package tj.muhammadali.online_tv_11.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.utils.Utils;

public class PrivacyPolicyActivity extends BaseAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the about-us layout, so that layout must keep the toolbar and txtDescription ids
        // for both screens.
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.account_title_privacy_policy);

        WebView txtDescription = findViewById(R.id.txtDescription);
        // The text is passed as it is, with no formatting arguments, unlike the about screen.
        Utils.setDescriptionWebView(mActivity, getString(R.string.account_privacy_policy_text), txtDescription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
