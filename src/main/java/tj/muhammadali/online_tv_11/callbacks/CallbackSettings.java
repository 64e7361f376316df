/*
 * Holds a status and one Setting, which stays null until assigned.
 */
package tj.muhammadali.online_tv_11.callbacks;

import tj.muhammadali.online_tv_11.models.Setting;

public class CallbackSettings {
    public String status = "";
    public Setting data = null;
}
