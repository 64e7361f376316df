/*
 * Shows one channel passed in the launching intent: its name, category, image, description and
 * link counter, plus two external-link buttons and a favorite toggle stored through
 * DatabaseHelper. Tapping the image starts one of three player activities, chosen by channel type,
 * through intentLauncher. The counts that player returns replace bTotalCount and the per-link
 * counts, and the handler redraws the counter. On back, those counts and the channel id go back to
 * the caller as the result, provided bTotalCount is no longer -1. The ripple animation started in
 * onCreate is stopped in onDestroy.
 */
package tj.muhammadali.online_tv_11.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.databases.DatabaseHelper;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.utils.RipplePulseLayout;
import tj.muhammadali.online_tv_11.utils.Utils;

public class ChannelDetailsActivity extends BaseAppActivity {

    private int channelId;
    /**
     * Filled from the intent's Channel in onCreate; strId is also the key for every favorites
     * lookup.
     */
    private String strId, strCategory, strChannelName, strChannelType, strChannelVideoId, strChannelDescription, strChannelUrl, strChannelUrlTwo, strTotalLinkCount, strImage;
    private TextView txtChannelName, txtChannelCategory, txtTotalLinkCount;
    private WebView txtDescription;
    private ImageView imgChannel;
    private FloatingActionButton floatingActionButton;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private DatabaseHelper databaseHandler;
    private Channel obj;

    private RipplePulseLayout ripplePulse;
    /**
     * A value of -1 means no count is known, and onBackPressed then sets no result; onCreate
     * replaces it with the channel's total_count.
     */
    private int bTotalCount = -1;
    /**
     * Per-link counts, sent back under the keys "key.LINK1_LABEL" and "key.LINK2_LABEL" despite
     * those names.
     */
    private int bLink1Count, bLink2Count;

    // Refreshes the link counter on the UI thread
    private final Handler handler = new Handler(msg -> {
        // Only message 1, posted by the result callback, changes the counter; any other message is
        // consumed with no effect.
        if (msg.what == 1) {
            txtTotalLinkCount.setText(String.valueOf(bTotalCount));
        }
        return true;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);

        databaseHandler = new DatabaseHelper(mActivity);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra must hold a Channel, because every later method reads obj without a null
            // check.
            obj = (Channel) intent.getSerializableExtra("key.CHANNEL_OBJ");
            strCategory = obj.category_name;
            strId = obj.channel_id;
            // channel_id must be a decimal string, or parseInt throws NumberFormatException before
            // any view is set up.
            channelId = Integer.parseInt(strId);
            strChannelName = obj.channel_name;
            strChannelType = obj.channel_type;
            strChannelVideoId = obj.channel_video_id;
            strChannelDescription = obj.channel_description;
            strImage = obj.channel_image;
            strChannelUrl = obj.channel_url;
            strChannelUrlTwo = obj.channel_url_two;
            strTotalLinkCount = String.valueOf(obj.total_count);
            bLink1Count = obj.link1_count;
            bLink2Count = obj.link2_count;
            bTotalCount = obj.total_count;
        }

        setupToolbar();
        Utils.loadBannerAd(mActivity);

        imgChannel = findViewById(R.id.imgChannel);
        txtChannelName = findViewById(R.id.txtChannelName);
        txtDescription = findViewById(R.id.txtDescription);
        txtChannelCategory = findViewById(R.id.txtCategory);
        txtTotalLinkCount = findViewById(R.id.txtTotalLinkCount);
        floatingActionButton = findViewById(R.id.imgFav);

        // The views must be bound first, because initContent fills them and its call to
        // addFavorite uses floatingActionButton.
        initContent();
        ripplePulse = findViewById(R.id.ripplePulse);
        ripplePulse.startRippleAnimation();
    }

    /**
     * Each block has its own try, so a failure in the toolbar setup does not stop the
     * collapsing-title listener from being added.
     */
    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle("");
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }

        try {
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            appBarLayout.setExpanded(true);
            collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
            collapsingToolbarLayout.setTitle("");
            // Show the channel name only when the app bar is fully collapsed
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // scrollRange is read once, on the first callback, and cached; isShow records
                // whether the title is currently shown.
                int scrollRange = -1;
                boolean isShow = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when expanded to minus the scroll range when
                    // collapsed. For example, with a range of 400 and an offset of -400 the sum is
                    // 0 and the title appears. Any other offset clears the title, but only once,
                    // because of isShow.
                    if (scrollRange + verticalOffset == 0) {
                        collapsingToolbarLayout.setTitle(strChannelName);
                        isShow = true;
                    } else if (isShow) {
                        collapsingToolbarLayout.setTitle("");
                        isShow = false;
                    }
                }
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * linkId is 1 or 2 and is passed to Utils.openMXPlayer together with the whole channel;
     * without MX Player installed, the install popup is shown instead.
     */
    private void openLink(int linkId) {
        if (Utils.isMXPlayerInstalled(mActivity)) {
            Utils.openMXPlayer(mActivity, obj, linkId);
        } else {
            Utils.openMxPlayerInstallPopup(mActivity);
        }
    }

    private void initContent() {
        try {
            txtChannelName.setText(strChannelName);
            txtChannelCategory.setText(strCategory);
            txtTotalLinkCount.setText(strTotalLinkCount);

            // This inner try keeps a failure in the link section from skipping the image and
            // description setup that follows.
            try {
                LinearLayout layoutMxPlayer = findViewById(R.id.layoutMxPlayer);
                // The external-link section appears only for channels whose type is "Streaming",
                // compared ignoring case.
                if (obj.channel_type.equalsIgnoreCase("Streaming")) {
                    layoutMxPlayer.setVisibility(View.VISIBLE);
                } else {
                    layoutMxPlayer.setVisibility(View.GONE);
                }

                TextView btnLink1 = findViewById(R.id.btnLink1);
                TextView btnLink2 = findViewById(R.id.btnLink2);
                btnLink1.setText(obj.link1_label);
                btnLink2.setText(obj.link2_label);
                btnLink1.setOnClickListener(view -> openLink(1));
                btnLink2.setOnClickListener(view -> openLink(2));
            } catch (Exception ignored) {
            }

            Utils.setChannelImageView(obj, imgChannel);
            imgChannel.setOnClickListener(v -> {
                if (Utils.isOnline(mActivity)) {
                    Intent intent;
                    // Streaming opens ExoVideoPlayerActivity, YouTube opens YoutubePlayerActivity,
                    // and any other type, including an empty one, opens
                    // EmbeddedVideoPlayerActivity.
                    if (obj.channel_type.equalsIgnoreCase("Streaming")) {
                        intent = new Intent(mActivity, ExoVideoPlayerActivity.class);
                    } else if (obj.channel_type.equalsIgnoreCase("YouTube")) {
                        intent = new Intent(mActivity, YoutubePlayerActivity.class);
                    } else {
                        intent = new Intent(mActivity, EmbeddedVideoPlayerActivity.class);
                    }
                    intent.putExtra("key.CHANNEL_OBJ", obj);
                    // The player is started through intentLauncher so that the counts it returns
                    // reach the result callback.
                    intentLauncher.launch(intent);
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.network_required), Toast.LENGTH_SHORT).show();
                }
            });

            Utils.setDescriptionWebView(mActivity, obj.getChannel_description(), txtDescription);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        // This runs outside the try, so the favorite button is wired even if the content setup
        // above throws.
        addFavorite();
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started.
     */
    final ActivityResultLauncher<Intent> intentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        // getData is null when the player sets no result. The exception that
                        // follows is caught, so the counts keep their old values. A key missing
                        // from the extras reads as 0.
                        Intent intent = result.getData();
                        bTotalCount = intent.getExtras().getInt("key.TOTAL_LINK_COUNT");
                        bLink1Count = intent.getExtras().getInt("key.LINK1_LABEL");
                        bLink2Count = intent.getExtras().getInt("key.LINK2_LABEL");
                        // Posts message 1 so the handler writes the new total into
                        // txtTotalLinkCount.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        Utils.getErrors(e);
                    }
                }
            }
    );

    /**
     * The icon shows whether getFavoriteRecord(strId) returns a row. Each click queries again, so
     * the toggle follows the database and not a cached flag. If the first row carries a different
     * id, neither the icon nor the click changes anything. Only Resources.NotFoundException is
     * caught here.
     */
    private void addFavorite() {
        try {
            List<Channel> getList = databaseHandler.getFavoriteRecord(strId);
            if (getList.size() == 0) {
                floatingActionButton.setImageResource(R.drawable.ic_favorite_outline_white);
            } else if (getList.get(0).getChannel_id().equals(strId)) {
                floatingActionButton.setImageResource(R.drawable.ic_favorite_white);
            }

            floatingActionButton.setOnClickListener(view -> {
                List<Channel> favGetList = databaseHandler.getFavoriteRecord(strId);
                if (favGetList.size() == 0) {
                    // The stored copy takes its counts from the intent's Channel, not from the
                    // values updated by the player.
                    databaseHandler.addToFavorite(new Channel(strCategory, strId, strChannelName, strChannelType, strChannelVideoId, strImage, strChannelUrl, strChannelUrlTwo, strChannelDescription, obj.link1_label, obj.link2_label, obj.link1_count, obj.link2_count, obj.total_count));
                    Snackbar.make(view, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT).show();
                    floatingActionButton.setImageResource(R.drawable.ic_favorite_white);
                } else if (favGetList.get(0).getChannel_id().equals(strId)) {
                    // Removal only needs the id, so a Channel built from strId alone is enough.
                    databaseHandler.removeFavorite(new Channel(strId));
                    Snackbar.make(view, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT).show();
                    floatingActionButton.setImageResource(R.drawable.ic_favorite_outline_white);
                }
            });
        } catch (Resources.NotFoundException e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed, so it sets the same count result as the back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.share) {
            // The shared text is the share title, " - ", and the channel name, for example "Watch
            // - News 24".
            Utils.shareApp(mActivity, getResources().getString(R.string.strShareTitle) + " - " + strChannelName);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // The channel id is sent along with the counts so the caller can tell which channel
            // they belong to. With bTotalCount at -1 no result is set.
            if (bTotalCount != -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("key.TOTAL_LINK_COUNT", bTotalCount);
                bundle.putInt("key.LINK1_LABEL", bLink1Count);
                bundle.putInt("key.LINK2_LABEL", bLink2Count);
                bundle.putInt("key.CHANNEL_ID", channelId);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
        // setResult must come before super.onBackPressed finishes the activity, or the caller
        // would not receive the counts.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are ignored so that destruction still completes if onCreate failed before
            // ripplePulse was bound.
            ripplePulse.stopRippleAnimation();
        } catch (Exception ignored) {
        }
    }
}
