/*
 * Serializable user record whose public fields default to empty strings, an id of -1 and zero
 * counts.
 */
package tj.muhammadali.online_tv_11.models;

import java.io.Serializable;

public class User implements Serializable {

    public int id = -1;
    public String username = "";
    public String password = "";
    public String email = "";
    public String user_role = "";
    public int total_count = 0;
    public int link1_count;
    public int link2_count;

    /**
     * Only username and email have getters, so the other fields are read directly.
     */
    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
