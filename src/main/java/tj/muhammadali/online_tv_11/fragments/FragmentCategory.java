/*
 * Builds the list in onCreateView and requests all categories right away. A reply with status "0"
 * and a non-empty list fills the adapter; anything else replaces the list with a message chosen by
 * connectivity. A tap starts CategoryDetailsActivity with the tapped category as a serializable
 * extra. The pending call is kept so onDestroy can cancel it, and a canceled call shows nothing.
 */
package tj.muhammadali.online_tv_11.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.activities.CategoryDetailsActivity;
import tj.muhammadali.online_tv_11.adapters.AdapterCategory;
import tj.muhammadali.online_tv_11.callbacks.CallbackCategories;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Lists every category; a tap opens that category's channels.
 */
public class FragmentCategory extends BaseFragment {

    /**
     * Replaced on each onCreateView, so a recreated view sends a fresh request and only the latest
     * call is kept for canceling.
     */
    private Call<CallbackCategories> callbackCall = null;
    private AdapterCategory adapterCategory;
    private RecyclerView recyclerView;
    private TextView txtNoCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the root's XML layout parameters are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fragment_category, null);

        txtNoCategory = view.findViewById(R.id.txtNoCategory);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Grid mode uses three columns and is decided by the same flag that SearchActivity uses.
        if (Utils.isEnabledChannelGrid(getContext())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }

        // Starts empty; setListData fills it once the reply arrives.
        adapterCategory = new AdapterCategory(new ArrayList<>());
        recyclerView.setAdapter(adapterCategory);
        adapterCategory.setOnItemClickListener(category -> {
            Intent intent = new Intent(mActivity, CategoryDetailsActivity.class);
            // The key must match the one CategoryDetailsActivity reads.
            intent.putExtra("key.CATEGORY_OBJ", category);
            startActivity(intent);
        });

        // The callback is posted to the main thread, so it runs only after this method has
        // returned the view.
        callAPIRequest();
        return view;
    }

    private void callAPIRequest() {
        try {
            callbackCall = RestAdapter.createAPI().getAllCategories();
            callbackCall.enqueue(new Callback<CallbackCategories>() {
                @Override
                public void onResponse(Call<CallbackCategories> call, Response<CallbackCategories> response) {
                    CallbackCategories resp = response.body();
                    // An empty category list counts as nothing found, the same as a failed reply.
                    if (resp != null && "0".equals(resp.status) && resp.categories != null && !resp.categories.isEmpty()) {
                        adapterCategory.setListData(resp.categories);
                    } else {
                        showNoItemView();
                    }
                }

                @Override
                public void onFailure(Call<CallbackCategories> call, Throwable t) {
                    // A call canceled by onDestroy ends silently.
                    if (!call.isCanceled()) {
                        showNoItemView();
                    }
                }
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void showNoItemView() {
        try {
            recyclerView.setVisibility(View.GONE);
            txtNoCategory.setVisibility(View.VISIBLE);
            // When online, the text says no category was found; when offline, it shows the
            // no-internet message.
            txtNoCategory.setText(Utils.isOnline(mActivity) ? R.string.no_category_found : R.string.no_internet_text);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the request only if it was actually enqueued.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
