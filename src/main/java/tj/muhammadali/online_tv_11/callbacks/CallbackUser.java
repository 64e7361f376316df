/*
 * Holds a status, a message and one User, which stays null until assigned.
 */
package tj.muhammadali.online_tv_11.callbacks;

import tj.muhammadali.online_tv_11.models.User;

public class CallbackUser {
    public String status = "";
    public String message = "";
    public User data = null;
}
