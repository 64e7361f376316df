/*
 * Serializable holder of seven public values, each with one getter. The string fields start as
 * empty strings rather than null and the int fields start at 0, so a reader gets those values for
 * anything never assigned.
 */
package tj.muhammadali.online_tv_11.models;

import java.io.Serializable;

public class Setting implements Serializable {

    public int app_channel_grid;
    public int app_mandatory_login;
    public String banner_ad_id = "";
    public int interstital_ad;
    public int interstital_ad_click;
    public String interstital_ad_id = "";
    public String youtube_dev_api = "";

    public int getApp_channel_grid() {
        return app_channel_grid;
    }

    public int getApp_mandatory_login() {
        return app_mandatory_login;
    }

    public String getBanner_ad_id() {
        return banner_ad_id;
    }

    public int getInterstital_ad() {
        return interstital_ad;
    }

    public int getInterstital_ad_click() {
        return interstital_ad_click;
    }

    public String getInterstital_ad_id() {
        return interstital_ad_id;
    }

    public String getYoutube_dev_api() {
        return youtube_dev_api;
    }
}
