/*
 * RecyclerView adapter for channels with endless scrolling. The constructor attaches a scroll
 * listener that, when the last row becomes visible and no load is pending, calls onLoadMore with a
 * page number and sets the loading flag. The caller appends the next page through addItemsData,
 * which calls setLoaded to clear the flag and drop null entries first. Each row shows name,
 * category, formatted total count, channel image and a favorite mark looked up in the local
 * database. modifyItem writes new link counts into the matching channel after playback.
 */
package tj.muhammadali.online_tv_11.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.databases.DatabaseHelper;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.utils.Utils;

public class AdapterChannel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Channel> items;
    /**
     * True while a page is being fetched; it stops the scroll listener from asking for the same
     * page again, and setLoaded clears it.
     */
    private boolean loading;
    private final Context context;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    private final DatabaseHelper databaseHandler;

    public void setOnItemClickListener(final AdapterChannel.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterChannel(Context context, RecyclerView view, List<Channel> items) {
        this.items = items;
        this.context = context;
        databaseHandler = new DatabaseHelper(context);
        // The scroll listener is attached only if the RecyclerView already has a
        // LinearLayoutManager (or a subclass such as GridLayoutManager), so the layout manager
        // must be set before this adapter is built.
        lastItemViewDetector(view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The grid setting is read each time a holder is created, and both layouts go through the
        // same ViewHolder, so both must contain the same view ids.
        if (!Utils.isEnabledChannelGrid(context)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_channel_items, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_channel_grid_items, parent, false);
            vh = new ViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ViewHolder) {
                final Channel channel = items.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.txtChannelName.setText(channel.channel_name);
                viewHolder.txtCategory.setText(channel.category_name);
                viewHolder.txtCategoryCount.setText(Utils.Format(channel.total_count));

                // A non-empty result from the favorites table marks the channel as a favorite: a
                // red filled heart, otherwise a grey outline. This queries the database on every
                // bind.
                if (!databaseHandler.getFavoriteRecord(channel.channel_id).isEmpty()) {
                    viewHolder.imgFavOnOff.setImageResource(R.drawable.ic_favorite_white);
                    viewHolder.imgFavOnOff.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN);
                } else {
                    viewHolder.imgFavOnOff.setImageResource(R.drawable.ic_favorite_outline_white);
                    viewHolder.imgFavOnOff.setColorFilter(ContextCompat.getColor(context, R.color.grey_40), PorterDuff.Mode.SRC_IN);
                }

                Utils.setChannelImageView(channel, viewHolder.imgChannel);

                viewHolder.parentLayout.setOnClickListener(v -> {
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

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtChannelName;
        final TextView txtCategory;
        final TextView txtCategoryCount;
        final ImageView imgChannel;
        final ImageView imgFavOnOff;
        final LinearLayout parentLayout;

        ViewHolder(View v) {
            super(v);
            txtChannelName = v.findViewById(R.id.txtChannelName);
            txtCategory = v.findViewById(R.id.txtCategory);
            txtCategoryCount = v.findViewById(R.id.txtCategoryCount);
            imgChannel = v.findViewById(R.id.imgChannel);
            imgFavOnOff = v.findViewById(R.id.imgFavOnOff);
            parentLayout = v.findViewById(R.id.layoutParent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Channel channel);
    }

    public void addItemsData(List<Channel> itemList) {
        try {
            // setLoaded runs first so that null entries are removed before the insert position is
            // taken; for example, 15 rows plus 15 new items gives notifyItemRangeInserted(15, 15).
            setLoaded();
            int previousItemCount = getItemCount();
            int addedItemCount = itemList.size();
            // The current list must accept addAll; an unmodifiable list throws here, and the error
            // goes to Utils.getErrors with nothing inserted.
            this.items.addAll(itemList);
            notifyItemRangeInserted(previousItemCount, addedItemCount);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void modifyItem(int link1_count, int link2_count, int channelId) {
        try {
            for (int i = 0; i < items.size(); i++) {
                final Channel channel = items.get(i);
                // Every channel whose numeric id matches gets the new counts, and the total is
                // their sum, for example 3 + 4 = 7. A non-numeric channel_id throws and skips the
                // refresh.
                if (Integer.parseInt(channel.channel_id) == channelId) {
                    channel.link1_count = link1_count;
                    channel.link2_count = link2_count;
                    channel.total_count = link1_count + link2_count;
                    items.set(i, channel);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }


    public void setLoaded() {
        try {
            this.loading = false;
            // Removes null entries one by one and reports each removal so RecyclerView can animate
            // it.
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

    public void setLoading() {
        try {
            // An empty list never enters the loading state.
            if (getItemCount() != 0) {
                this.loading = true;
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void clearListData() {
        try {
            // The loading flag is left as it was; only the data is replaced.
            this.items = new ArrayList<>();
            notifyDataSetChanged();
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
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
                        // Fires only when no load is pending, the last row is visible and a
                        // listener is set.
                        if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                            // pages hold 15 items each
                            int current_page = getItemCount() / 15;
                            // For example, 30 rows give page 2 and 31 rows also give 2, since the
                            // division rounds down; loading then stays true until setLoaded runs.
                            onLoadMoreListener.onLoadMore(current_page);
                            loading = true;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
