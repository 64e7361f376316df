/*
 * Wraps one private preferences file: flags are stored as booleans, and the User and Setting
 * models as Gson JSON strings under fixed keys. Writes use apply, so they return at once and reach
 * disk in the background, while reads in the same process already see them. No call order is
 * enforced: a getter called before its setter simply returns its default.
 */
package tj.muhammadali.online_tv_11.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import tj.muhammadali.online_tv_11.models.Setting;
import tj.muhammadali.online_tv_11.models.User;

/**
 * The session and the user's settings, kept in SharedPreferences. Models are stored as JSON.
 */
public class SessionManager {

    private static final String PREF_NAME = "online_tv_session";
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER = "userModel";
    private static final String KEY_SETTING = "settingModel";
    private static final String KEY_RTL = "isRTLOn";
    private static final String KEY_PIP = "isPIPOn";
    private static final String KEY_NOTIFICATION = "isNotificationOn";

    private final SharedPreferences pref;
    private final Gson gson = new Gson();

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_LOGGED_IN, isLoggedIn).apply();
    }

    public void setUserModel(User user) {
        pref.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public User getUserModel() {
        // With nothing saved the stored string is null, and Gson returns null for a null string,
        // so the result is null until setUserModel has run.
        return gson.fromJson(pref.getString(KEY_USER, null), User.class);
    }

    public void setSettingModel(Setting setting) {
        pref.edit().putString(KEY_SETTING, gson.toJson(setting)).apply();
    }

    /**
     * Null until a settings request has saved one.
     */
    public Setting getSettingModel() {
        return gson.fromJson(pref.getString(KEY_SETTING, null), Setting.class);
    }

    public boolean isRTLOn() {
        return pref.getBoolean(KEY_RTL, false);
    }

    public void setOnOffRTL(boolean isOn) {
        pref.edit().putBoolean(KEY_RTL, isOn).apply();
    }

    public boolean isPIPOn() {
        return pref.getBoolean(KEY_PIP, false);
    }

    public void setOnOffPIP(boolean isOn) {
        pref.edit().putBoolean(KEY_PIP, isOn).apply();
    }

    public boolean isNotificationOn() {
        // Unlike the other flags, notifications default to on.
        return pref.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setOnOffNotification(boolean isOn) {
        pref.edit().putBoolean(KEY_NOTIFICATION, isOn).apply();
    }

    public void clearAll() {
        // Removes every key, the login flag and both models included, so every getter returns its
        // default afterwards.
        pref.edit().clear().apply();
    }
}
