/*
 * One push notification record, parsed by Gson from a JSON object. AppData holds a list of these
 * under its push key, and each value is kept as a String.
 */
package web2application.a822521791949411.com.myapplication;

import com.google.gson.annotations.SerializedName;

public class AppPush {

    /**
     * This key is appid with no underscore, unlike app_id in the sibling classes, and that
     * spelling must stay for the field to be filled.
     */
    @SerializedName("appid")
    private String appId;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("link")
    private String link;
    @SerializedName("image")
    private String image;
    @SerializedName("big_image")
    private String bigImage;
    @SerializedName("push_number")
    private String pushNumber;
    @SerializedName("send_date")
    private String sendDate;
    @SerializedName("sound")
    private String sound;

    public String getAppId() {
        return appId;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPushNumber() {
        return pushNumber;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getSound() {
        return sound;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
