/*
 * Settings screen that binds three switches (notification, RTL, picture-in-picture) to
 * SessionManager flags and sends taps on its rows to actions. Each switch's change listener writes
 * its flag, so flipping a switch from a row tap in onClick saves the value the same way. The
 * change-password and logout rows appear only when Utils.isEnabledMandatoryLogin is true, and
 * either the PIP switch row or a help row is shown according to Utils.isPIPModeEnable. Screens
 * open after a 250 ms delay, and changing RTL asks the user to relaunch the main screen.
 */
package tj.muhammadali.online_tv_11.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.activities.AboutUsActivity;
import tj.muhammadali.online_tv_11.activities.ChangePasswordActivity;
import tj.muhammadali.online_tv_11.activities.LoginActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.PrivacyPolicyActivity;
import tj.muhammadali.online_tv_11.utils.Screens;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

public class FragmentSettings extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as fields because setShowHideLayout toggles both together.
     */
    private LinearLayout  layoutChangePassword, layoutLogout;
    private SessionManager session;
    /**
     * Kept as fields because onClick flips them.
     */
    private SwitchCompat rtlOnOff, pipOnOff, notificationOnOff;

    public FragmentSettings newInstance(){
        return new FragmentSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, null);

        session = new SessionManager(mActivity);

        LinearLayout layoutNotification = view.findViewById(R.id.layoutNotification);
        LinearLayout layoutRTL = view.findViewById(R.id.layoutRTL);
        LinearLayout layoutPIPMode = view.findViewById(R.id.layoutPIPMode);
        LinearLayout layoutPIPError = view.findViewById(R.id.layoutPIPError);
        layoutChangePassword = view.findViewById(R.id.layoutChangePassword);
        LinearLayout layoutRateApp = view.findViewById(R.id.layoutRateApp);
        LinearLayout layoutShare = view.findViewById(R.id.layoutShare);
        LinearLayout layoutAbout = view.findViewById(R.id.layoutAbout);
        LinearLayout layoutPrivacyPolicy = view.findViewById(R.id.layoutPrivacyPolicy);
        layoutLogout = view.findViewById(R.id.layoutLogout);
        TextView txtSettingVersion = view.findViewById(R.id.txtSettingVersion);
        // R.string.settingVersion is a format string filled with the app version name.
        txtSettingVersion.setText(String.format(getString(R.string.settingVersion),  Utils.getAppVersionName()));

        if (Utils.isEnabledMandatoryLogin(getContext())) {
            setShowHideLayout(View.VISIBLE);
        } else {
            setShowHideLayout(View.GONE);
        }

        pipOnOff = view.findViewById(R.id.pipOnOff);
        // Listeners are attached before the stored states are applied below; setChecked fires a
        // listener only when the value changes, and then writes the same value back to the
        // session.
        pipOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            session.setOnOffPIP(isChecked);
        });

        rtlOnOff = view.findViewById(R.id.rtlOnOff);
        // A direct tap on the RTL switch shows the relaunch dialog, while the checked-change
        // listener below still saves the new value.
        rtlOnOff.setOnClickListener(v -> restartApp());
        rtlOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            session.setOnOffRTL(isChecked);
        });

        notificationOnOff = view.findViewById(R.id.notificationOnOff);
        notificationOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            session.setOnOffNotification(isChecked);
        });

        if (session.isNotificationOn()) {
            notificationOnOff.setChecked(true);
        } else {
            notificationOnOff.setChecked(false);
        }

        if (session.isRTLOn()) {
            rtlOnOff.setChecked(true);
        } else {
            rtlOnOff.setChecked(false);
        }

        if (session.isPIPOn()) {
            pipOnOff.setChecked(true);
        } else {
            pipOnOff.setChecked(false);
        }

        // When PIP mode is off, the switch row is replaced by a row that opens a guide page
        // through Utils.openStore.
        if (Utils.isPIPModeEnable(getContext())) {
            layoutPIPMode.setVisibility(View.VISIBLE);
            layoutPIPError.setVisibility(View.GONE);
        } else {
            layoutPIPMode.setVisibility(View.GONE);
            layoutPIPError.setVisibility(View.VISIBLE);
        }

        layoutNotification.setOnClickListener(this);
        layoutRTL.setOnClickListener(this);
        layoutPIPMode.setOnClickListener(this);
        layoutPIPError.setOnClickListener(this);
        layoutChangePassword.setOnClickListener(this);
        layoutRateApp.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutPrivacyPolicy.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);

        return view;
    }

    private void setShowHideLayout(int visibility) {
        layoutChangePassword.setVisibility(visibility);
        layoutLogout.setVisibility(visibility);
    }

    /**
     * Dispatches by view id; a row tap flips the matching switch, and that switch's listener saves
     * the value.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutNotification) {
            if (notificationOnOff.isChecked()) {
                notificationOnOff.setChecked(false);
            } else {
                notificationOnOff.setChecked(true);
            }
        } else if (id == R.id.layoutRTL) {
            if (rtlOnOff.isChecked()) {
                rtlOnOff.setChecked(false);
            } else {
                rtlOnOff.setChecked(true);
            }
            // The dialog comes after the flip, so the new RTL flag is already saved when the user
            // confirms.
            restartApp();
        } else if (id == R.id.layoutPIPMode) {
            if (pipOnOff.isChecked()) {
                pipOnOff.setChecked(false);
            } else {
                pipOnOff.setChecked(true);
            }
        } else if (id == R.id.layoutPIPError) {
            Utils.openStore(mActivity, "https://developer.android.com/guide/topics/ui/picture-in-picture#best", false);
        } else if (id == R.id.layoutChangePassword) {
            new Handler().postDelayed(() -> Screens.showCustomScreen(getActivity(), ChangePasswordActivity.class), 250);
        } else if (id == R.id.layoutRateApp) {
            Utils.openAppStore(mActivity, mActivity.getPackageName());
        } else if (id == R.id.layoutShare) {
            Utils.shareApp(getActivity());
        } else if (id == R.id.layoutAbout) {
            new Handler().postDelayed(() -> Screens.showCustomScreen(getActivity(), AboutUsActivity.class), 250);
        } else if (id == R.id.layoutPrivacyPolicy) {
            new Handler().postDelayed(() -> Screens.showCustomScreen(getActivity(), PrivacyPolicyActivity.class), 250);
        } else if (id == R.id.layoutLogout) {
            new Handler().postDelayed(this::logout, 250);
        }
    }

    /**
     * The confirmation dialog can't be dismissed by tapping outside. Yes clears all session data,
     * resets the three Utils ad counters to 0 and opens LoginActivity as a clear-top screen; No
     * only closes the dialog.
     */
    private void logout() {
        new iOSDialogBuilder(getActivity())
                .setTitle(getString(R.string.dialog_title))
                .setSubtitle(getString(R.string.dialog_message))
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener(getString(R.string.yes), dialog -> {
                    dialog.dismiss();
                    session.clearAll();
                    Utils.LAUNCHED_AD = 0;
                    Utils.CHANNELS_ADS = 0;
                    Utils.VIDEO_SCREEN_CLOSE_AD = 0;
                    Screens.showClearTopScreen(getContext(), LoginActivity.class);
                }).setNegativeListener(getString(R.string.no), iOSDialog::dismiss).build().show();
    }

    /**
     * Single-button dialog with setCancelable(false), so it stays open until OK, which relaunches
     * MainActivity through Screens.showClearTopScreen.
     */
    private void restartApp() {
        new iOSDialogBuilder(getActivity())
                .setTitle(getString(R.string.ref_title))
                .setSubtitle(getString(R.string.ref_message))
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener(getString(R.string.ok), dialog -> {
                    dialog.dismiss();
                    Screens.showClearTopScreen(getContext(), MainActivity.class);
                }).build().show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

}
