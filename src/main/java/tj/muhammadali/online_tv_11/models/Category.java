/*
 * Serializable category record with id -1 and empty strings until filled.
 */
package tj.muhammadali.online_tv_11.models;

import java.io.Serializable;

public class Category implements Serializable {

    public int cid = -1;

    public String category_name = "";

    public String category_image = "";

    public String item_count = "";
}
