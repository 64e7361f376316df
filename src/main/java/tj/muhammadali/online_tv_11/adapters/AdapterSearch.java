/*
 * Lists searched channels with paging. The constructor hooks a scroll listener that asks
 * OnLoadMoreListener for the next page once the last item is visible. It then sets loading until
 * insertData appends the page and clears the flag. Each bind queries DatabaseHelper to draw a
 * filled or outlined heart, and taps go to the optional OnItemClickListener. modifyItem patches
 * the link counts for one channel id, and resetListData swaps in an empty list.
 */
package tj.muhammadali.online_tv_11.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.databases.DatabaseHelper;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.utils.Utils;

public class AdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final DatabaseHelper databaseHandler;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * True from a load-more request until insertData runs, so scroll events in the meantime don't
     * request the same page again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private List<Channel> items;

    /**
     * The RecyclerView must already have a LinearLayoutManager; otherwise no scroll listener is
     * added and load-more never fires.
     */
    public AdapterSearch(Context context, RecyclerView view, List<Channel> items) {
        this.items = items;
        this.context = context;
        // Queried once per bind to decide which heart icon to show.
        databaseHandler = new DatabaseHelper(context);
        lastItemViewDetector(view);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    // create a view holder class to store reference to item views with in recycler view
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCategory;
        final TextView txtChannelName;
        final TextView txtCategoryCount;
        final ImageView imgChannel;
        final ImageView imgFavOnOff;
        final LinearLayout parentLayout;

        ViewHolder(View itemView) {
            super(itemView);
            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            txtCategoryCount = itemView.findViewById(R.id.txtCategoryCount);
            imgChannel = itemView.findViewById(R.id.imgChannel);
            imgFavOnOff = itemView.findViewById(R.id.imgFavOnOff);
            parentLayout = itemView.findViewById(R.id.layoutParent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (Utils.isEnabledChannelGrid(context)) {
            // Grid Channel View Type
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_adapter_channel_grid_items, parent, false);
            viewHolder = new ViewHolder(v);
        } else {
            // Default Channel View Type
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_adapter_channel_items, parent, false);
            viewHolder = new ViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof ViewHolder) {
                final Channel channel = items.get(position);
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.txtChannelName.setText(channel.channel_name);
                viewHolder.txtCategory.setText(channel.category_name);
                viewHolder.txtCategoryCount.setText(String.valueOf(channel.total_count));

                // to check whether channel is favorite or not
                if (!databaseHandler.getFavoriteRecord(channel.channel_id).isEmpty()) {
                    viewHolder.imgFavOnOff.setImageResource(R.drawable.ic_favorite_white);
                } else {
                    viewHolder.imgFavOnOff.setImageResource(R.drawable.ic_favorite_outline_white);
                }

                // setting the channel logo according to the channel type
                Utils.setChannelImageView(channel, viewHolder.imgChannel);

                viewHolder.parentLayout.setOnClickListener(view -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(channel);
                    }
                });
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // load more data
    public void insertData(List<Channel> items) {
        try {
            // Null placeholder rows are removed first, so positionStart is the count after
            // removal. With 15 channels and a new page of 15, the inserted range is positions 15
            // to 29.
            setLoaded();
            int positionStart = getItemCount();
            int itemCount = items.size();
            // The parameter shadows the field; this.items is the adapter's own list, and it
            // receives the page.
            this.items.addAll(items);
            notifyItemRangeInserted(positionStart, itemCount);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    private void setLoaded() {
        try {
            loading = false;
            // getItemCount is read again on each pass because removals shrink the list.
            for (int i = 0; i < getItemCount(); i++) {
                if (items.get(i) == null) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void modifyItem(int linkOneCount, int linkTwoCount, int id) {
        try {
            for (int i = 0; i < this.items.size(); ++i) {
                Channel item = this.items.get(i);
                // channel_id is text. A non-numeric id throws NumberFormatException, which is
                // caught below; that ends the loop and skips the refresh.
                if (Integer.parseInt(item.channel_id) == id) {
                    item.link1_count = linkOneCount;
                    item.link2_count = linkTwoCount;
                    // The total is the sum of both link counts, so 3 and 4 give 7.
                    item.total_count = linkOneCount + linkTwoCount;
                    this.items.set(i, item);
                }
            }
            // Refreshes the whole list even when no channel matched the id.
            notifyDataSetChanged();
        } catch (NumberFormatException e) {
            Utils.getErrors(e);
        }
    }

    public void resetListData() {
        try {
            // Swaps in a new empty list instead of clearing the old one, so the list passed to the
            // constructor is left as it was.
            this.items = new ArrayList<>();
            this.notifyDataSetChanged();
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private void lastItemViewDetector(RecyclerView recyclerView) {
        try {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        // Fires only when no load is pending, the last visible position is the
                        // final item, and a listener is set.
                        if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                            // 15 items are loaded per page
                            int current_page = getItemCount() / 15;
                            onLoadMoreListener.onLoadMore(current_page);
                            // Set after the call, so further scroll events wait until insertData
                            // clears it.
                            loading = true;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Channel obj);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

}
