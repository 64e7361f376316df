/*
 * Shows the saved favorite channels in a RecyclerView. Each holder is inflated as a grid cell or a
 * list row, depending on the channel-grid setting at the moment it is created, and is then bound
 * with the channel name, category and logo. The heart icon is drawn filled and red on every row,
 * and the per-channel count is hidden. Tapping a row starts ChannelDetailsActivity with the
 * channel passed as an extra.
 */
package tj.muhammadali.online_tv_11.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.activities.ChannelDetailsActivity;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.utils.Utils;

public class AdapterFavorite extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied. getItemCount reads its size, so the owner must notify this
     * adapter after changing the list.
     */
    private final List<Channel> items;

    public AdapterFavorite(Context context, List<Channel> items) {
        this.items = items;
        this.context = context;
    }

    // create a view holder class to store reference to item views with in recycler view
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCategory;
        final TextView txtChannelName;
        final TextView txtCategoryCount;
        final ImageView imgChannel;
        final ImageView imgFavOnOff;
        final LinearLayout layoutParent;

        ViewHolder(final View itemView) {
            super(itemView);
            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            imgChannel = itemView.findViewById(R.id.imgChannel);
            imgFavOnOff = itemView.findViewById(R.id.imgFavOnOff);
            txtCategoryCount = itemView.findViewById(R.id.txtCategoryCount);
            layoutParent = itemView.findViewById(R.id.layoutParent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type covers all rows, so the grid-or-list choice is made in
        // onCreateViewHolder instead.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The setting is read each time a holder is created, so holders made before a change keep
        // the layout they were inflated with.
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
                // INVISIBLE keeps the count's space in the layout, unlike GONE.
                viewHolder.txtCategoryCount.setVisibility(View.INVISIBLE);
                // The filled heart is set unconditionally, with no favorite lookup of the kind the
                // search adapter does.
                viewHolder.imgFavOnOff.setImageResource(R.drawable.ic_favorite_white);
                viewHolder.imgFavOnOff.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN);

                // setting the channel logo according to the channel type
                Utils.setChannelImageView(channel, viewHolder.imgChannel);

                viewHolder.layoutParent.setOnClickListener(v -> {
                    // Looks the channel up again by the position captured at bind time, rather
                    // than using the channel bound above.
                    Channel channelObj = items.get(position);
                    Intent intent = new Intent(context, ChannelDetailsActivity.class);
                    // The detail screen must read the channel back under this same key.
                    intent.putExtra("key.CHANNEL_OBJ", channelObj);
                    context.startActivity(intent);
                });
            }
        } catch (Exception e) {
            // Any exception while binding goes to Utils.getErrors and is not rethrown, so the row
            // stays as far as binding got.
            Utils.getErrors(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
