/*
 * On the search key or button, the trimmed query goes to the channel search API for up to
 * MAX_RESULTS posts. The adapter is cleared first and then filled from the reply, while a progress
 * bar and a no-item text show loading and empty or failed results. A tapped result stores its
 * numeric id in channelId and opens ChannelDetailsActivity through detailsLauncher; any returned
 * extras update the row with that id. Only one search call exists at a time, because a new search
 * or onDestroy cancels the previous one.
 */
package tj.muhammadali.online_tv_11.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.adapters.AdapterSearch;
import tj.muhammadali.online_tv_11.callbacks.CallbackChannel;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Searches channels by name; a tapped result opens its details, and the link counts that come
 * back update its row.
 */
public class SearchActivity extends BaseAppActivity {

    /**
     * The limit sent with every query; the reply may hold fewer.
     */
    private static final int MAX_RESULTS = 100;

    /**
     * Only the latest search call; search() cancels any earlier one before replacing it.
     */
    private Call<CallbackChannel> callbackCall = null;
    private AdapterSearch adapterSearch;
    private RecyclerView recyclerView;
    private EditText edtSearch;
    private TextView txtNoSearchItem;
    private ProgressBar progressSearch;
    /**
     * The id of the last tapped channel, whose row the returned counts update.
     */
    private int channelId;

    /**
     * Registered as a field initializer because registration has to happen before the activity
     * reaches the started state.
     */
    private final ActivityResultLauncher<Intent> detailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Details returns no data when it knows no count.
                if (result.getData() != null && result.getData().getExtras() != null) {
                    Bundle extras = result.getData().getExtras();
                    // Bundle.getInt returns 0 for a missing key, so a reply carrying only one
                    // count passes 0 for the other.
                    adapterSearch.modifyItem(extras.getInt("key.LINK1_LABEL"), extras.getInt("key.LINK2_LABEL"), channelId);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_search);
        }

        edtSearch = findViewById(R.id.edtSearch);
        txtNoSearchItem = findViewById(R.id.txtNoSearchItem);
        progressSearch = findViewById(R.id.progressSearch);
        recyclerView = findViewById(R.id.recyclerViewSearch);
        // The adapter reads the layout manager when it is built.
        if (Utils.isEnabledChannelGrid(mActivity)) {
            // Grid mode uses three columns.
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        adapterSearch = new AdapterSearch(mActivity, recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapterSearch);
        adapterSearch.setOnItemClickListener(obj -> {
            try {
                // channelId is set before the launch so the result callback knows which row to
                // update; a non-numeric channel_id throws here, the catch logs it, and no details
                // screen opens.
                channelId = Integer.parseInt(obj.channel_id);
                Intent intent = new Intent(mActivity, ChannelDetailsActivity.class);
                intent.putExtra("key.CHANNEL_OBJ", obj);
                detailsLauncher.launch(intent);
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        });

        // Consumes only the search action; other editor actions keep their default handling.
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.btnSearch).setOnClickListener(v -> search());
    }

    private void search() {
        try {
            String query = edtSearch.getText().toString().trim();
            // An empty query sends nothing and leaves the earlier results on screen.
            if (query.isEmpty()) {
                return;
            }
            // A newer query replaces one still in flight; the canceled call ends silently.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
            // Clearing before the request means old results disappear even if the new search
            // fails.
            adapterSearch.resetListData();
            // Hides the message and shows the list area while loading.
            showNoItemView(false, "");
            progressSearch.setVisibility(View.VISIBLE);

            callbackCall = RestAdapter.createAPI().getSearchByChannel(query, MAX_RESULTS);
            callbackCall.enqueue(new Callback<CallbackChannel>() {
                @Override
                public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                    progressSearch.setVisibility(View.GONE);
                    CallbackChannel resp = response.body();
                    // An empty post list is treated like a failure, so the no-item text appears
                    // instead of a blank list.
                    if (resp != null && "0".equals(resp.status) && resp.posts != null && !resp.posts.isEmpty()) {
                        adapterSearch.insertData(resp.posts);
                    } else {
                        onFailRequest();
                    }
                }

                @Override
                public void onFailure(Call<CallbackChannel> call, Throwable t) {
                    // A canceled call leaves the progress bar alone, because a newer search has
                    // made it visible for its own request, or the screen is closing.
                    if (!call.isCanceled()) {
                        progressSearch.setVisibility(View.GONE);
                        onFailRequest();
                    }
                }
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void onFailRequest() {
        // When online, every failure, a server error included, shows the no-match text; when
        // offline it shows the no-internet text.
        showNoItemView(true, getString(Utils.isOnline(mActivity) ? R.string.no_channel_match : R.string.no_internet_text));
    }

    private void showNoItemView(boolean show, String message) {
        // The list and the message always have opposite visibility.
        txtNoSearchItem.setText(message);
        txtNoSearchItem.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the latest search so its callback does not touch views after destruction.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
