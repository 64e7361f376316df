/*
 * Titles the toolbar with the category name and hosts a FragmentChannel that receives only the
 * category id under "key.CATEGORY_ID". The up arrow behaves like the back key.
 */
package tj.muhammadali.online_tv_11.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.fragments.FragmentChannel;
import tj.muhammadali.online_tv_11.models.Category;

/**
 * One category's channels, received as a serialized Category under "key.CATEGORY_OBJ", listed by
 * FragmentChannel in its category mode.
 */
public class CategoryDetailsActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);

        // There is no null check, so an intent without this extra fails at category.category_name
        // or category.cid below.
        Category category = (Category) getIntent().getSerializableExtra("key.CATEGORY_OBJ");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(category.category_name);
        }

        Bundle args = new Bundle();
        // Only the id is passed on, not the whole Category object.
        args.putInt("key.CATEGORY_ID", category.cid);
        FragmentChannel fragmentChannel = new FragmentChannel();
        fragmentChannel.setArguments(args);
        // replace swaps out whatever the container holds, so after a recreation the restored
        // fragment gives way to a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragmentChannel).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
