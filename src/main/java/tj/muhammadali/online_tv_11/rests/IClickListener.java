/*
 * Single-method callback that hands a listener a new channel title string.
 */
package tj.muhammadali.online_tv_11.rests;

public interface IClickListener {
    void changeChannelTitle(String title);
}
