/*
 * Fills the about-us template with the app name, the version name and a company line, and renders
 * the result with Utils.setDescriptionWebView; the toolbar's up arrow closes the screen.
 */
package tj.muhammadali.online_tv_11.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.utils.Utils;

public class AboutUsActivity extends BaseAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.account_title_about_us);

        // The template takes three arguments in this order: app name, version name, then the
        // company line, which is itself made by formatting the company-name template with the
        // company string.
        String text = String.format(getString(R.string.account_about_us_text),
                getString(R.string.app_name),
                Utils.getAppVersionName(),
                String.format(getString(R.string.app_company_name), getString(R.string.app_company)));
        WebView txtDescription = findViewById(R.id.txtDescription);
        Utils.setDescriptionWebView(mActivity, text, txtDescription);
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
