/*
 * Mutable, serializable holder for one channel: category, identifiers, name, description, image,
 * two URLs each with a label and a count, type, video id, a second image and a user agent. Every
 * field is public and most also have getter and setter pairs, so both routes read and write the
 * same state. String fields start empty rather than null and ints start at zero, unless a
 * constructor or setter stores something else.
 */
package tj.muhammadali.online_tv_11.models;

import java.io.Serializable;

public class Channel implements Serializable {

    /**
     * Numeric row id. Only setId or direct field access changes it, since it has no getter and the
     * full constructor leaves it at 0.
     */
    public int id;
    /**
     * Written only through the public field, because no constructor, getter or setter touches it.
     */
    public int category_id;
    public String category_name = "";
    public String channel_id = "";
    public String channel_name = "";
    public String channel_description = "";
    public String channel_image = "";
    public String channel_url = "";
    public String channel_url_two = "";
    public String link1_label = "";
    public String link2_label = "";
    public String channel_type = "";
    public String channel_video_id = "";
    public String youtube_image = "";
    public String channel_user_agent = "";
    /**
     * Like category_id, this is reached only through the field, and both constructors leave it at
     * 0.
     */
    public int category_count;
    public int total_count;
    public int link1_count;
    public int link2_count;

    /**
     * Leaves every field at its initializer: empty strings and zero ints.
     */
    public Channel() {
    }

    /**
     * Fills only channel_id, so every other string stays empty and every int stays zero.
     */
    public Channel(String id) {
        channel_id = id;
    }

    /**
     * Copies the fourteen arguments exactly as given, so a null argument replaces the empty
     * default. It leaves id, category_id, category_count, youtube_image and channel_user_agent
     * untouched. For example, a channel built here has id 0 and an empty user agent until setId or
     * setChannel_user_agent runs.
     */
    public Channel(String category_name, String channel_id, String channel_name, String channel_type,
                   String channel_video_id, String channel_image, String channel_url, String channel_url_two, String channel_description,
                   String link1_label, String link2_label, int link1_count, int link2_count, int total_count) {
        this.category_name = category_name;
        this.channel_id = channel_id;
        this.channel_name = channel_name;
        this.channel_type = channel_type;
        this.channel_video_id = channel_video_id;
        this.channel_image = channel_image;
        this.channel_url = channel_url;
        this.channel_url_two = channel_url_two;
        this.channel_description = channel_description;
        this.link1_label = link1_label;
        this.link2_label = link2_label;
        this.link1_count = link1_count;
        this.link2_count = link2_count;
        this.total_count = total_count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_description() {
        return channel_description;
    }

    public void setChannel_description(String channel_description) {
        this.channel_description = channel_description;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public String getChannel_url() {
        return channel_url;
    }

    public void setChannel_url(String channel_url) {
        this.channel_url = channel_url;
    }

    public String getChannel_url_two() {
        return channel_url_two;
    }

    public void setChannel_url_two(String channel_url_two) {
        this.channel_url_two = channel_url_two;
    }

    public String getLink1_label() {
        return link1_label;
    }

    public void setLink1_label(String link1_label) {
        this.link1_label = link1_label;
    }

    public String getLink2_label() {
        return link2_label;
    }

    public void setLink2_label(String link2_label) {
        this.link2_label = link2_label;
    }

    /**
     * total_count is stored independently of link1_count and link2_count, and nothing here keeps
     * it equal to their sum.
     */
    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getLink1_count() {
        return link1_count;
    }

    public void setLink1_count(int link1_count) {
        this.link1_count = link1_count;
    }

    public int getLink2_count() {
        return link2_count;
    }

    public void setLink2_count(int link2_count) {
        this.link2_count = link2_count;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getChannel_video_id() {
        return channel_video_id;
    }

    public void setChannel_video_id(String channel_video_id) {
        this.channel_video_id = channel_video_id;
    }

    public String getYoutube_image() {
        return youtube_image;
    }

    public void setYoutube_image(String youtube_image) {
        this.youtube_image = youtube_image;
    }

    public String getChannel_user_agent() {
        return channel_user_agent;
    }

    public void setChannel_user_agent(String channel_user_agent) {
        this.channel_user_agent = channel_user_agent;
    }

    /**
     * Lists every field, including those without accessors, and wraps string values in single
     * quotes. A null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "id=" + id +
                ", category_id=" + category_id +
                ", category_name='" + category_name + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", channel_description='" + channel_description + '\'' +
                ", channel_image='" + channel_image + '\'' +
                ", channel_url='" + channel_url + '\'' +
                ", channel_url_two='" + channel_url_two + '\'' +
                ", link1_label='" + link1_label + '\'' +
                ", link2_label='" + link2_label + '\'' +
                ", channel_type='" + channel_type + '\'' +
                ", channel_video_id='" + channel_video_id + '\'' +
                ", youtube_image='" + youtube_image + '\'' +
                ", channel_user_agent='" + channel_user_agent + '\'' +
                ", category_count=" + category_count +
                ", total_count=" + total_count +
                ", link1_count=" + link1_count +
                ", link2_count=" + link2_count +
                '}';
    }
}
