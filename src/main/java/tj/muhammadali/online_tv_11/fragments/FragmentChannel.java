/*
 * Shows a paged list of channels fetched through Retrofit. The toggle picks latest or popular
 * channels, and a category id argument switches the list to that category's channels instead. Each
 * page-1 request rebuilds the RecyclerView and a fresh adapter, then callAPIRequest enqueues a
 * call for 15 items, and showAPIResult or onFailRequest updates the list, the swipe spinner and
 * the failed or no-item views. Scrolling to the bottom asks for the next page while post_total
 * from the last reply exceeds the items shown. The one callbackCall field holds the newest request
 * so swipe, toggle and onDestroy can cancel it, and failed_page records which page the retry views
 * ask for again.
 */
package tj.muhammadali.online_tv_11.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.adapters.AdapterChannel;
import tj.muhammadali.online_tv_11.callbacks.CallbackChannel;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.IClickListener;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.toggle.ToggleSwitch;
import tj.muhammadali.online_tv_11.utils.Utils;

public class FragmentChannel extends BaseFragment {

    private View root_view;
    /**
     * Most recently enqueued request; each callAPIRequest overwrites it, so only the newest call
     * can be canceled through this field.
     */
    private Call<CallbackChannel> callbackCall = null;

    /**
     * count_total from the last successful reply; the load-more listener compares it with the
     * adapter's item count.
     */
    private int post_total = 0;
    /**
     * Page whose request failed or came back empty; both retry views pass it to requestAction.
     */
    private int failed_page = 0;

    private RecyclerView recyclerView;
    private AdapterChannel adapterChannel;
    private SwipeRefreshLayout swipeRefreshLayout;

    private IClickListener iClickListener;
    private Intent intent;

    /**
     * Toggle position: 0 selects recent channels and any other value popular ones; ignored
     * whenever categoryId is not -1.
     */
    private int CHANNEL_LOAD = 0;
    /**
     * From the optional "key.CATEGORY_ID" argument; other than -1, that category's channels
     * replace latest/popular.
     */
    private int categoryId;
    /**
     * Carried from ChannelDetailsActivity's result into the handler: the two link counts and the
     * id of the channel that was opened.
     */
    private int bLink1Count, bLink2Count, channelId;

    /**
     * onActivityResult posts message 1, so the adapter row update runs through this handler's
     * message queue after both counts are stored; other message codes are consumed and ignored.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                adapterChannel.modifyItem(bLink1Count, bLink2Count, channelId);
            }
            return true;
        }
    });

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root_view = inflater.inflate(R.layout.fragment_channel, null);

        ToggleSwitch toggleSwitch = root_view.findViewById(R.id.toggleButton);
        // A missing bundle or a missing key both give -1, meaning no category.
        categoryId = getArguments() != null ? getArguments().getInt("key.CATEGORY_ID", -1) : -1;
        if (categoryId != -1) {
            // In category mode the latest/popular choice is never used, so the toggle is hidden.
            toggleSwitch.setVisibility(View.GONE);
        }
        Utils.loadChannelIntertitialAd(getActivity());

        swipeRefreshLayout = root_view.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);

        // Builds the adapter first so the listeners below can use adapterChannel; requestAction(1)
        // at the end rebuilds it again.
        refreshRecyclerView();

        // on swipe list
        swipeRefreshLayout.setOnRefreshListener(() -> {
            try {
                // isExecuted is true once a call is enqueued, so any earlier request is canceled
                // before the reload; its onFailure then sees isCanceled and leaves the views
                // alone.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                requestAction(1);
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        });

        toggleSwitch.setOnToggleSwitchChangeListener((position, isChecked) -> {
            CHANNEL_LOAD = position;
            // The other list's request in flight is canceled, so its late answer cannot fill this one.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
            // iClickListener must be set through setiClickListener before the toggle changes,
            // since it is used here without a null check.
            iClickListener.changeChannelTitle(getString(position == 0 ? R.string.tab_latest_channel : R.string.tab_popular_channel));
            requestAction(1);
        });
        // Starts on the latest list; the explicit requestAction(1) below loads the first page.
        toggleSwitch.setCheckedTogglePosition(0);
        requestAction(1);
        return root_view;
    }

    /**
     * Replaces the adapter with a new empty one each time, so page 1 always starts from an empty
     * list; the layout is a 3-column grid or a linear list depending on
     * Utils.isEnabledChannelGrid.
     */
    private void refreshRecyclerView() {
        hideProgress();
        recyclerView = root_view.findViewById(R.id.recyclerViewHome);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (Utils.isEnabledChannelGrid(getContext())) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapterChannel = new AdapterChannel(getActivity(), recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapterChannel);

        // on item list clicked
        adapterChannel.setOnItemClickListener(obj -> {
            // Stored so the later result can tell the adapter which row to update; channel_id must
            // parse as an int.
            channelId = Integer.parseInt(obj.channel_id);
            intent = new Intent(getActivity(), ChannelDetailsActivity.class);
            intent.putExtra("key.CHANNEL_OBJ", obj);
            // Request code 1; onActivityResult does not check the code or resultCode.
            startActivityForResult(intent, 1);
        });

        // detect when scroll reach bottom
        adapterChannel.setOnLoadMoreListener(current_page -> {
            try {
                // Asks for the next page only while the server total exceeds what is shown and the
                // page is not 0. Example: post_total 40, 30 items, current_page 2 gives a request
                // for page 3; once 40 items are shown, setLoaded ends the loading state instead.
                if (post_total > adapterChannel.getItemCount() && current_page != 0) {
                    showProgress();
                    requestAction((current_page + 1));
                } else {
                    adapterChannel.setLoaded();
                }
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        });
    }

    public FragmentChannel newInstance() {
        return new FragmentChannel();
    }

    public void setiClickListener(IClickListener iClickListener) {
        this.iClickListener = iClickListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If data is null this throws, the exception goes to Utils.getErrors and no update
            // message is sent.
            bLink1Count = data.getExtras().getInt("key.LINK1_LABEL");
            bLink2Count = data.getExtras().getInt("key.LINK2_LABEL");
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showAPIResult(List<Channel> postItems, int current_page) {
        try {
            // Page 1 replaces the list; later pages append and hide the bottom load-more spinner.
            if (current_page == 1) {
                adapterChannel.clearListData();
            }
            if (current_page > 1) {
                hideProgress();
            }
            adapterChannel.addItemsData(postItems);
            swipeProgress(false);
            if (postItems.size() == 0) {
                if (current_page == 1) {
                    adapterChannel.clearListData();
                }
                // The no-item view's retry re-requests this page.
                failed_page = current_page;
                showNoItemView(true);
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Picks the endpoint: a category id wins, otherwise the toggle position decides; every
     * endpoint is asked for 15 items per page.
     */
    private void callAPIRequest(final int current_page) {
        try {
            ApiInterface apiInterface = RestAdapter.createAPI();
            if (categoryId != -1) {
                callbackCall = apiInterface.getCategoryDetailsByPage(categoryId, current_page, 15);
            } else if (CHANNEL_LOAD == 0) {
                callbackCall = apiInterface.getRecentChannels(current_page, 15);
            } else {
                callbackCall = apiInterface.getPopularChannels(current_page, 15);
            }
            callbackCall.enqueue(new Callback<CallbackChannel>() {
                @Override
                public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                    CallbackChannel resp = response.body();
                    // Success needs a non-null body whose status equals "0"; a null body or any
                    // other status goes to onFailRequest with the same page.
                    if (resp != null && resp.status.equals("0")) {
                        post_total = resp.count_total;
                        showAPIResult(resp.posts, current_page);
                    } else {
                        onFailRequest(current_page);
                    }
                }

                @Override
                public void onFailure(Call<CallbackChannel> call, Throwable t) {
                    // Calls canceled by swipe, toggle or onDestroy end up here and leave the UI
                    // untouched.
                    if (!call.isCanceled()) {
                        onFailRequest(current_page);
                    }
                }

            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Undoes the loading state for a failed page, then shows the no-item view when Utils.isOnline
     * reports a connection, or the failed view with the no-internet text otherwise.
     */
    private void onFailRequest(int current_page) {
        try {
            if (current_page > 1) {
                hideProgress();
            }
            failed_page = current_page;
            adapterChannel.setLoaded();
            swipeProgress(false);
            if (Utils.isOnline(mActivity)) {
                showNoItemView(true);
            } else {
                showFailedView(true, getString(R.string.no_internet_text));
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Page 1 rebuilds the list and shows the swipe spinner; later pages put the adapter into its
     * loading state instead. The fetch is posted with a 1 ms delay, so it starts only after the
     * current callback returns.
     */
    private void requestAction(final int page_no) {
        try {
            if (page_no == 1) {
                refreshRecyclerView();
            }

            // Both error views are hidden first, so a retry brings the list back into view.
            showFailedView(false, "");
            showNoItemView(false);

            if (page_no == 1) {
                swipeProgress(true);
            } else {
                adapterChannel.setLoading();
            }
            new Handler().postDelayed(() -> callAPIRequest(page_no), 1);

        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Re-attaches the retry listener on every call: a tap waits 250 ms, clears the list when page
     * 1 had failed, and asks again for failed_page.
     */
    private void showFailedView(boolean show, String message) {
        try {
            View lyt_failed = root_view.findViewById(R.id.lyt_failed_home);
            ((TextView) root_view.findViewById(R.id.failedMessage)).setText(message);
            if (show) {
                recyclerView.setVisibility(View.GONE);
                lyt_failed.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                lyt_failed.setVisibility(View.GONE);
            }
            root_view.findViewById(R.id.layoutNoConnection).setOnClickListener(view -> new Handler().postDelayed(() ->
            {
                if (failed_page == 1) {
                    adapterChannel.clearListData();
                }
                requestAction(failed_page);
            }, 250));
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Same pattern as showFailedView for the empty-result layout, with the same retry behaviour.
     */
    private void showNoItemView(boolean show) {
        try {
            View lyt_no_item = root_view.findViewById(R.id.lyt_no_item_home);
            ((TextView) root_view.findViewById(R.id.noItemMessage)).setText(R.string.no_post_found);
            if (show) {
                recyclerView.setVisibility(View.GONE);
                lyt_no_item.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                lyt_no_item.setVisibility(View.GONE);
            }
            root_view.findViewById(R.id.layoutNoItemFound).setOnClickListener(view -> new Handler().postDelayed(() ->
            {
                if (failed_page == 1) {
                    adapterChannel.clearListData();
                }
                requestAction(failed_page);
            }, 250));
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Bottom spinner used only while a page after the first is loading.
     */
    private void showProgress() {
        root_view.findViewById(R.id.progressBarLoadMore).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        root_view.findViewById(R.id.progressBarLoadMore).setVisibility(View.GONE);
    }

    /**
     * Turning the spinner on is posted to run after the current message; turning it off applies at
     * once.
     */
    private void swipeProgress(final boolean show) {
        try {
            if (!show) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * Cancels any request still in flight so its callback does not update views after the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            swipeProgress(false);
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

}
