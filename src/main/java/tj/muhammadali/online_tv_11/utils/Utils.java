/*
 * Static helpers shared by the app's screens cover connectivity checks, bottom-tab setup, image
 * and settings loading over the network, ads, sharing, store and external-player launching, and
 * WebView and system-bar styling. Many of them read the server settings that requestSettingApi
 * stores through SessionManager, so ad and feature checks return false or do nothing until that
 * request has succeeded once. Interstitial display relies on a single shared ad object, which
 * loadFirstTimeInterstitialAds creates and loads before the counter-based methods can show it.
 * Errors are mostly caught and routed to getErrors or ignored, so callers rarely see exceptions.
 */
package tj.muhammadali.online_tv_11.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.callbacks.CallbackSettings;
import tj.muhammadali.online_tv_11.models.Channel;
import tj.muhammadali.online_tv_11.models.Setting;
import tj.muhammadali.online_tv_11.rests.RestAdapter;

public class Utils {

    /**
     * Counts calls to loadIntertitialAd since the last interstitial attempt; it is static, so the
     * count is shared by every activity and lasts only as long as the process.
     */
    public static int LAUNCHED_AD = 0;
    public static final String BANNER_AD = "ca-app-pub-3940256099942544/6300978111",
            INTER_AD = "ca-app-pub-3940256099942544/1033173712",
    Y_BANNER_AD = "R-M-DEMO-300x250", Y_INTER_AD = "R-M-DEMO-interstitial";
    /**
     * Separate counters for the channel-list and video-close paths, so each path paces its
     * interstitials independently of the others with the same threshold.
     */
    public static int CHANNELS_ADS = 0, VIDEO_SCREEN_CLOSE_AD = 0;
    /**
     * Single interstitial instance shared by all show paths; it is replaced on each call to
     * loadFirstTimeInterstitialAds and stays null until the first call with stored settings.
     */
    private static InterstitialAd mInterstitialAd;

    // Debug output, intentionally disabled
    public static void sout(String data) {
    }

    /**
     * A whitespace-only string counts as empty, and so do empty maps, lists and object arrays; any
     * other type, including sets and primitive arrays such as int[], is reported as non-empty.
     */
    public static boolean isEmpty(Object data) {
        if (data == null)
            return true;
        else if (data instanceof String)
            return ((String) data).trim().length() == 0;
        else if (data instanceof Map)
            return ((Map<?, ?>) data).isEmpty();
        else if (data instanceof List)
            return ((List<?>) data).isEmpty();
        else if (data instanceof Object[])
            return (((Object[]) data).length == 0);
        else
            return false;
    }

    /**
     * Because sout has an empty body, the prefixed stack trace built here goes nowhere and the
     * exception is effectively swallowed.
     */
    public static void getErrors(final Exception e) {
        final StringBuilder errors = new StringBuilder();
        errors.append("Alex ::").append(Log.getStackTraceString(e));
        sout(errors.toString());
    }

    /**
     * Forces right-to-left layout on the window's root view whatever the device locale is, so
     * child views mirror their start and end sides.
     */
    public static void RTLSupport(Window window) {
        try {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    /**
     * On API 23 and later, only an active network with a Wi-Fi or cellular transport counts as
     * online, so Ethernet or VPN-only transports return false; older devices fall back to the
     * legacy NetworkInfo state, which also accepts a network that is still connecting.
     */
    public static boolean isOnline(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (cm != null) {
                final NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null)
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                else
                    return false;
            } else
                return false;

        } else {

            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();

        }

    }

    public static String[] getBottomTitles(Context ctx) {
        return ctx.getResources().getStringArray(R.array.arrTitle);
    }

    /**
     * Pairs each entry of the title array with the icon at the same index, and colors are indexed
     * the same way, so the colors array must have at least as many entries as there are titles.
     */
    public static void getBottomMenuInfoSimple(Context ctx, BottomNavigationBar bottomNavigationBar) {

        final TypedArray ta = ctx.getResources().obtainTypedArray(R.array.arrIcons);
        final String[] titles = getBottomTitles(ctx);

        // The TypedArray is recycled before the throw so that it is not leaked when the icon and
        // title arrays differ in length; the toast shows the same message as the exception.
        if (titles.length != ta.length()) {
            final String msg = ctx.getString(R.string.error_tab_size);
            ta.recycle();
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
            throw new IllegalArgumentException(msg);
        }

        final int[] colors = ctx.getResources().getIntArray(R.array.arrColors);
        for (int j = 0; j < titles.length; j++)
            bottomNavigationBar.addItem(
                    new BottomNavigationItem(ta.getResourceId(j, -1), titles[j]).setActiveColor(colors[j]));
        ta.recycle();

        // Selection and items have to be set before initialise(), which builds the bar from the
        // items added so far.
        bottomNavigationBar.setFirstSelectedPosition(0);
        bottomNavigationBar.initialise();

    }

    /**
     * Performs a blocking HTTP request, so it must be called off the main thread; it returns null
     * on any IOException, and also when BitmapFactory cannot decode the response.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {

            final URL url = new URL(src);

            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // try-with-resources closes the stream first, and then the finally block disconnects,
            // even when decoding fails.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void requestSettingApi(Context context) {
        requestSettingApi(context, null);
    }

    /**
     * The Retrofit request runs asynchronously. The handler receives what=1 after a response with
     * status "0" has been stored through SessionManager, and what=2 for any other body, a null
     * body or a network failure. With a null handler the settings are still stored, but no message
     * is dispatched.
     */
    public static void requestSettingApi(Context context, Handler handler) {

        try {

            final Call<CallbackSettings> call = RestAdapter.createAPI().getSettings();
            call.enqueue(new Callback<CallbackSettings>() {
                @Override
                public void onResponse(Call<CallbackSettings> call, Response<CallbackSettings> response) {

                    final CallbackSettings respBody = response.body();
                    final Message msg = Message.obtain();
                    // Storing happens before the message is sent, so a handler reacting to what=1
                    // can read the new settings straight away.
                    if (respBody != null && respBody.status.equals("0")) {

                        new SessionManager(context).setSettingModel(respBody.data);
                        msg.what = 1;

                    } else msg.what = 2;

                    if (handler != null) {
                        msg.setTarget(handler);
                        msg.sendToTarget();
                    }

                }

                @Override
                public void onFailure(Call<CallbackSettings> call, Throwable t) {
                    sout(t.getMessage());
                    if (handler != null) {
                        final Message msg = Message.obtain();
                        msg.setTarget(handler);
                        msg.what = 2;
                        msg.sendToTarget();
                    }
                }
            });

        } catch (Exception e) {
            Utils.getErrors(e);
        }

    }

    /**
     * Both feature checks return false when no settings have been stored yet, and true only when
     * the flag equals 1.
     */
    public static boolean isEnabledChannelGrid(Context ctx) {
        final SessionManager sessionManager = new SessionManager(ctx);
        return sessionManager.getSettingModel() != null
                && sessionManager.getSettingModel().getApp_channel_grid() == 1;
    }

    public static boolean isEnabledMandatoryLogin(Context ctx) {
        final SessionManager sessionManager = new SessionManager(ctx);
        return sessionManager.getSettingModel() != null
                && sessionManager.getSettingModel().getApp_mandatory_login() == 1;
    }

    /**
     * Shortens a count to a k/m/b/t suffix with at most two decimals. For 45678, log10 gives 4,
     * which is stepped down to 3, and 45.678 rounds to "45.68k"; 1234 gives "1.23k". Values below
     * 1000, and 0, come back unchanged, so 999 gives "999".
     */
    public static String Format(Integer value) {
        final char[] c = {'k', 'm', 'b', 't'};

        int decimalPlaces = (value != 0) ? ((int) Math.log10(value)) : 0;
        if (decimalPlaces >= 3) {
            // Lowers the exponent to a multiple of three so it lines up with a suffix. The suffix
            // index is decimalPlaces/3 - 1, so 3 maps to 'k' and 12 maps to 't'.
            while ((decimalPlaces % 3 != 0))
                decimalPlaces--;
        }

        final double hugeNumber = Math.pow(10, decimalPlaces);
        return decimalPlaces >= 3
                ? ((Math.round((value / hugeNumber) * 100) / 100.0) + "" + c[((decimalPlaces / 3) - 1)])
                : (value + "");

    }

    /**
     * The container is shown first and then hidden again if no settings are stored. Any exception,
     * including a missing adsBottomView in the layout, is ignored.
     */
    public static void loadBannerAd(Activity activity) {
        try {

            final LinearLayout adView = activity.findViewById(R.id.adsBottomView);
            adView.setVisibility(View.VISIBLE);

            final Setting setting = new SessionManager(activity).getSettingModel();
            if (setting != null) {

                // Clears any earlier banner so that repeated calls don't stack several ad views in
                // the container.
                adView.removeAllViews();

                sout("Yandex Banner: " + setting.getBanner_ad_id());
                final BannerAdView bannerAdView = new BannerAdView(activity);
                bannerAdView.setAdUnitId(setting.getBanner_ad_id());
                bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError adRequestError) {
                        sout("Banner Ad Failed");
                    }

                    @Override
                    public void onAdClicked() {
                        sout("Banner Ad Clicked");
                    }

                    @Override
                    public void onLeftApplication() {
                        sout("Banner Ad onLeftApplication ");
                    }

                    @Override
                    public void onReturnedToApplication() {
                        sout("Banner Ad onReturnedToApplication ");
                    }

                    @Override
                    public void onImpression(ImpressionData impressionData) {
                        sout("Banner Ad onImpression ");
                    }
                });
                // Requests a sticky banner whose width matches the full-screen ad size.
                bannerAdView.setAdSize(AdSize.stickySize(AdSize.FULL_SCREEN.getWidth()));

                final AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);

                adView.addView(bannerAdView);

            } else adView.setVisibility(View.GONE);

        } catch (Exception ignore) {
        }
    }

    /**
     * Shows an ad roughly every (threshold + 1) calls. With getInterstital_ad_click() = 3, calls
     * one to three raise the counter to 3, and the fourth call finds 3 <= 3, resets it and tries
     * to show. A threshold of 0 or less tries on every call.
     */
    public static void loadIntertitialAd(Activity mActivity) {
        final Setting setting = new SessionManager(mActivity).getSettingModel();
        if (setting != null && setting.getInterstital_ad() == 1) {
            // The counter is reset before the show attempt, so a call that finds no loaded ad
            // still starts a new cycle.
            if (setting.getInterstital_ad_click() <= LAUNCHED_AD) {
                LAUNCHED_AD = 0;
                loadIntAds(mActivity);
            } else LAUNCHED_AD++;
        }

    }

    public static void loadChannelIntertitialAd(Activity mActivity) {
        final Setting setting = new SessionManager(mActivity).getSettingModel();
        if (setting != null && setting.getInterstital_ad() == 1) {
            if (setting.getInterstital_ad_click() <= CHANNELS_ADS) {
                CHANNELS_ADS = 0;
                loadIntAds(mActivity);
            } else CHANNELS_ADS++;
        }

    }

    public static void loadVideoIntertitialAd(Activity mActivity) {
        final Setting setting = new SessionManager(mActivity).getSettingModel();
        if (setting != null && setting.getInterstital_ad() == 1) {
            if (setting.getInterstital_ad_click() <= VIDEO_SCREEN_CLOSE_AD) {
                VIDEO_SCREEN_CLOSE_AD = 0;
                loadIntAds(mActivity);
            } else VIDEO_SCREEN_CLOSE_AD++;
        }

    }

    /**
     * Shows the shared interstitial only if it has finished loading; otherwise nothing is
     * displayed. Exceptions, such as an interstitial that was never created, are passed to
     * getErrors.
     */
    private static void loadIntAds(Activity mActivity) {
        try {
            sout("loading IntAds successfully::: "+mActivity.getLocalClassName());
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }

    }

    /**
     * Must run once settings are available and before any counter-based show path, because
     * loadIntAds only ever displays the instance created here. It does nothing when no settings
     * are stored.
     */
    public static void loadFirstTimeInterstitialAds(Activity mActivity) {
        final Setting setting = new SessionManager(mActivity).getSettingModel();
        if (setting != null) {
            sout("Yandex Inter :: "+setting.getInterstital_ad_id());
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(setting.getInterstital_ad_id());
            mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdLoaded() {
                    sout("Yandex Inter Ads Loaded");
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    sout("Inter Ad Failed: "+adRequestError.toString());
                }

                @Override
                public void onAdDismissed() {
                    // Preload the next interstitial once the current one is closed
                    loadFirstTimeInterstitialAds(mActivity);
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onLeftApplication() {

                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {

                }
            });
            final AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Html.fromHtml removes any markup from the title and the content resource, so the shared text
     * is plain. The store link is built from this app's own package name.
     */
    public static void shareApp(Activity activity, String title) {

        final String shareTitle = Html.fromHtml(title).toString(),
                shareContent = Html.fromHtml(activity.getResources().getString(R.string.strShareContent)).toString();

        final Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                shareTitle+"\n\n"+
                shareContent +
                        "\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        shareIntent.setType("text/plain");
        activity.startActivity(shareIntent);
    }

    public static void shareApp(Activity activity) {
        shareApp(activity, activity.getResources().getString(R.string.strShareTitle));
    }

    public static void setChannelImageView(Channel channel, ImageView imageView) {
        try {
            if (channel.channel_type.equalsIgnoreCase("YouTube")) {
                String youtube_image = channel.getYoutube_image();
                if (!youtube_image.startsWith("https://img.youtube.com/vi/"))
                    youtube_image = "https://img.youtube.com/vi/" + channel.channel_video_id + "/mqdefault.jpg";

                Picasso.get().load(youtube_image).placeholder(R.drawable.ic_thumbnail).into(imageView);

            } else {

                final String url = "https://media.example/upload/" + channel.getChannel_image();
                Picasso.get().load(url).placeholder(R.drawable.ic_thumbnail).into(imageView);

            }
        } catch (Exception e) {
            getErrors(e);
        }

    }

    /**
     * Returns 1 as a fallback when the package manager cannot find this app's own package.
     */
    public static int getAppVersionCode(Context context) {
        try {
            final PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            getErrors(e);
            return 1;
        }
    }

    public static String getAppVersionName() {
        return "0.0.0.0.1.7";
    }

    /**
     * NEW_TASK allows starting the activity from a non-activity context, but isFinish=true needs
     * an Activity, because finish() uses an unguarded cast. The transition call is guarded and
     * ignored for other contexts.
     */
    public static void openStore(Context context, String url, boolean isFinish) {
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        if (isFinish) ((Activity) context).finish();
        try {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ignore) {
        }
    }

    public static void openAppStore(Context context, String packageName) {

        try {
            // Tries the store app's market scheme first, and falls back to the web store page when
            // no activity handles that scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

        try {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ignore) {
        }

    }

    /**
     * Passing i == 2 plays the channel's second URL; any other value plays the first. The pro
     * player package is chosen when it is installed, and the free one otherwise. If neither is
     * installed, startActivity throws and the call does nothing at all.
     */
    public static void openMXPlayer(Context context, Channel channel, int i) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(channel.getChannel_url());
            if (i == 2) {
                uri = Uri.parse(channel.getChannel_url_two());
            }

            if (!isEmpty(channel.getChannel_user_agent())) {
                // USER-AGENT HEADERS
                final String[] user_agent = {"User-Agent", channel.getChannel_user_agent()};
                // The player reads headers as a flat name/value array, so the user agent goes in
                // as the pair {"User-Agent", value}.
                intent.putExtra("headers", user_agent);
            }
            intent.putExtra("secure_uri", true);
            intent.putExtra("title", channel.getChannel_name());
            intent.setData(uri);
            intent.setPackage(isPackageAvailable(context, "com.mxtech.videoplayer.pro")
                    ? "com.mxtech.videoplayer.pro" : "com.mxtech.videoplayer.ad");
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ignore) {
        }
    }

    /**
     * The dialog is not cancelable, so the user has to choose a button. Yes opens the store page
     * of the free player package.
     */
    public static void openMxPlayerInstallPopup(Context context) {
        new iOSDialogBuilder(context)
                .setTitle(context.getString(R.string.strInstallTitle))
                .setSubtitle(context.getString(R.string.strMxMessage))
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener(context.getString(R.string.yes), iOSDialog -> {
                    iOSDialog.dismiss();
                    openAppStore(context, "com.mxtech.videoplayer.ad");
                })
                .setNegativeListener(context.getString(R.string.no), iOSDialog -> iOSDialog.dismiss())
                .build().show();
    }

    /**
     * Any exception, usually NameNotFoundException, is taken to mean the package is not installed.
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMXPlayerInstalled(Context context) {
        return isPackageAvailable(context, "com.mxtech.videoplayer.ad") || isPackageAvailable(context, "com.mxtech.videoplayer.pro");
    }

    /**
     * The picture-in-picture feature only exists from API 24 onward, so older devices always
     * report false.
     */
    public static boolean isPIPModeEnable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } else {
            return false;
        }
    }

    public static void setDescriptionWebView(Context context, String text, WebView webView) {
        try {
            webView.setBackgroundColor(Color.parseColor("#ffffff"));
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setDefaultFontSize(context.getResources().getInteger(R.integer.font_size));

            final String descriptionHTML = "<html><head>"
                    + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Roboto-Light.ttf\")}body{font-family: MyFont;color: #525252;}</style></head>"
                    + "<body " + (new SessionManager(context).isRTLOn() ? "dir=\"rtl\"" : "") + ">" + text + "</body></html>";
            webView.loadDataWithBaseURL(null, descriptionHTML, "text/html; charset=UTF-8", "utf-8", null);

        } catch (Exception e) {
            getErrors(e);
        }
    }

    /**
     * Makes the status and navigation bars transparent, lets the library switch their icons to
     * dark on light content, and keeps system-window fitting so content is not drawn under the
     * bars.
     */
    public static void setImmersionBar(Activity activity) {
        ImmersionBar.with(activity)
                .autoDarkModeEnable(true)
                .autoNavigationBarDarkModeEnable(true)
                .applySystemFits(true)
                .transparentBar()
                .init();
    }

}
