/*
 * One menu link entry from the menu_links array inside AppData, filled by Gson from the key named
 * on each field. Every field is a String, so ordering and activity values arrive as text.
 */
package web2application.a822521791949411.com.myapplication;

import com.google.gson.annotations.SerializedName;

public class AppLink {

    @SerializedName("link_id")
    private String linkId;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("link_text")
    private String linkText;
    @SerializedName("master_link")
    private String masterLink;
    @SerializedName("link_url")
    private String linkUrl;
    @SerializedName("link_icon")
    private String linkIcon;
    /**
     * Ordering arrives as text, so a numeric sort must parse it first: compared as strings, "10"
     * sorts before "9".
     */
    @SerializedName("link_order")
    private String linkOrder;
    /**
     * Any test on this value is a string comparison; a missing key gives null.
     */
    @SerializedName("link_active")
    private String linkActive;
    @SerializedName("link_menu_place")
    private String linkMenuPlace;
    @SerializedName("link_color")
    private String linkColor;


    public String getLinkId() {
        return linkId;
    }

    public String getAppId() {
        return appId;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public String getLinkOrder() {
        return linkOrder;
    }

    public String getLinkActive() {
        return linkActive;
    }

    public String getLinkMenuPlace() {
        return linkMenuPlace;
    }

    public String getLinkColor() {
        return linkColor;
    }

    public String getMasterLink() {
        return masterLink;
    }
}
