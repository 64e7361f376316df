/*
 * RecyclerView adapter that lists categories with their name, item count and a Picasso thumbnail,
 * and passes a tapped category to the registered listener. The list can be swapped or emptied
 * later, and each change redraws every row.
 */
package tj.muhammadali.online_tv_11.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.models.Category;
import tj.muhammadali.online_tv_11.utils.Utils;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {

    private List<Category> items;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final AdapterCategory.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterCategory(List<Category> items) {
        // Keeps the caller's list itself, so changes the caller makes to it show on the next
        // rebind.
        this.items = items;
    }


    @Override
    public AdapterCategory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_category_items, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Any exception while binding is handed to Utils.getErrors, and the row keeps whatever was
        // set before the failure.
        try {

            final Category category = items.get(position);
            holder.txtCategoryName.setText(category.category_name);
            holder.txtItemCount.setText(category.item_count);

            try {
                // The thumbnail URL is a fixed upload path followed by the category's image file
                // name; the placeholder shows until the load finishes, and load errors are
                // ignored.
                String image = "https://media.example/upload/category/" + category.category_image;
                Picasso.get().load(image).placeholder(R.drawable.ic_thumbnail).into(holder.imgCategoryImage);
            } catch (Exception e) {
            }

            // The listener is read at tap time, so one set after binding still receives the click.
            holder.layoutParent.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(category);
                }
            });

        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView txtCategoryName;
        final TextView txtItemCount;
        final ImageView imgCategoryImage;
        final RelativeLayout layoutParent;

        ViewHolder(View v) {
            super(v);
            txtCategoryName = v.findViewById(R.id.txtCategoryName);
            txtItemCount = v.findViewById(R.id.txtItemCount);
            imgCategoryImage = v.findViewById(R.id.imgCategoryImage);
            layoutParent = v.findViewById(R.id.layoutParent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Category category);
    }


    /**
     * Replaces the list reference rather than copying it, then notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setListData(List<Category> categoryList) {
        try {
            this.items = categoryList;
            notifyDataSetChanged();
        } catch (Exception e){
            Utils.getErrors(e);
        }
    }


    public void clearListData() {
        try {
            // A new empty list, so the list the caller passed in is left unchanged.
            this.items = new ArrayList<>();
            notifyDataSetChanged();
        } catch (Exception e){
            Utils.getErrors(e);
        }
    }


}
