/*
 * Lists the favorite channels read from the local DatabaseHelper, in a 3-column grid or a linear
 * list depending on Utils.isEnabledChannelGrid. The list is read when the view is built and read
 * again in onResume, each time with a new AdapterFavorite. The no-favorite layout is visible only
 * when the read list is empty.
 */
package tj.muhammadali.online_tv_11.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.adapters.AdapterFavorite;
import tj.muhammadali.online_tv_11.databases.DatabaseHelper;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.utils.Utils;

public class FragmentFavorite extends BaseFragment {

    /**
     * Replaced by each database read.
     */
    private List<Channel> data = new ArrayList<>();
    private DatabaseHelper databaseHandler;
    private AdapterFavorite adapter;

    private LinearLayout linearLayout;
    private RecyclerView recyclerView;

    public FragmentFavorite newInstance(){
        return new FragmentFavorite();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, null);

        Utils.loadIntertitialAd(mActivity);

        linearLayout = view.findViewById(R.id.lyt_no_favorite);
        recyclerView = view.findViewById(R.id.recyclerView);

        if (Utils.isEnabledChannelGrid(getContext())) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Kept for onResume, which relies on onCreateView having run first.
        databaseHandler = new DatabaseHelper(mActivity);
        data = databaseHandler.getAllData();
        adapter =  new AdapterFavorite(mActivity, data);
        recyclerView.setAdapter(adapter);

        if (data.size() == 0){
            linearLayout.setVisibility(View.VISIBLE);
        } else{
            // INVISIBLE keeps the empty-state layout's space in the screen, unlike GONE.
            linearLayout.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again here picks up favorites changed on other screens while this one was
        // paused; a new adapter replaces the old one instead of notifying it.
        data = databaseHandler.getAllData();
        adapter = new AdapterFavorite(mActivity, data);
        recyclerView.setAdapter(adapter);
        if (data.size() == 0){
            linearLayout.setVisibility(View.VISIBLE);
        } else{
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

}
