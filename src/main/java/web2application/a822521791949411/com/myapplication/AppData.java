/*
 * Holds an app's configuration as parsed from JSON by Gson. Each @SerializedName gives the JSON
 * key that fills the private field below it, so the key text, not the Java name, must match the
 * payload. The nested menu links, push entries and settings object deserialize into AppLink,
 * AppPush and AppSetting. There are no setters: Gson writes the fields reflectively, and the rest
 * of the code reads them through the getters.
 */
package web2application.a822521791949411.com.myapplication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every scalar field, including ids, versions and flags, is typed String, so numeric or flag
 * values arrive as text and must be compared as text. A key absent from the JSON leaves its field
 * null.
 */
public class AppData {

    @SerializedName("app_paied")
    private String appPaied;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("belong_aff")
    private String belongAff;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("android_pack_name")
    private String androidPackName;
    @SerializedName("ios_bundle_id")
    private String iosBundleId;
    @SerializedName("android_version")
    private String androidVersion;
    @SerializedName("ios_version")
    private String iosVersion;
    @SerializedName("app_email")
    private String appEmail;
    @SerializedName("app_header_enable")
    private String appHeaderEnable;
    @SerializedName("app_header_html")
    private String appHeaderHtml;
    @SerializedName("app_header_image")
    private String appHeaderImage;
    @SerializedName("app_header_style")
    private String appHeaderStyle;
    @SerializedName("app_header_text")
    private String appHeaderText;
    @SerializedName("app_icon")
    private String appIcon;
    @SerializedName("app_splash")
    private String appSplash;
    @SerializedName("app_no_internet")
    private String appNoInternet;
    @SerializedName("app_menu_background")
    private String appMenuBackground;
    @SerializedName("app_menu_link_color")
    private String appMenuLinkColor;
    @SerializedName("app_menu_unselected_link_color")
    private String appMenuUnselectedLinkColor;
    @SerializedName("app_menu_is_rtl")
    private String appMenuIsRTL;
    @SerializedName("base_url")
    private String baseUrl;
    @SerializedName("cancel_subscribe")
    private String cancelSubscribe;
    @SerializedName("get_token")
    private String getToken;
    @SerializedName("allow_api")
    private String allowApi;
    /**
     * Gson builds this list from a JSON array of push objects. A missing key or a JSON null leaves
     * it null rather than empty.
     */
    @SerializedName("push")
    private List<AppPush> push;

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAndroidPackName() {
        return androidPackName;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public String getAppHeaderEnable() {
        return appHeaderEnable;
    }

    public String getAppHeaderHtml() {
        return appHeaderHtml;
    }

    public String getAppHeaderImage() {
        return appHeaderImage;
    }

    public String getAppHeaderStyle() {
        return appHeaderStyle;
    }

    public String getAppHeaderText() {
        return appHeaderText;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppSplash() {
        return appSplash;
    }

    public String getAppNoInternet() {
        return appNoInternet;
    }

    public String getAppMenuBackground() {
        return appMenuBackground;
    }

    public String getAppMenuLinkColor() {
        return appMenuLinkColor;
    }

    public String getAppMenuUnselectedLinkColor() {
        return appMenuUnselectedLinkColor;
    }

    public String getAppMenuIsRTL() {
        return appMenuIsRTL;
    }

    /**
     * Where this field sits among the getters does not matter, because Gson matches by key, not by
     * position. An absent menu_links key leaves it null, so callers that iterate it must check for
     * null first.
     */
    @SerializedName("menu_links")
    private List<AppLink> menuLinks;

    public String getAppPaied() {
        return appPaied;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBelongAff() {
        return belongAff;
    }

    public String getIosBundleId() {
        return iosBundleId;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public String getCancelSubscribe() {
        return cancelSubscribe;
    }

    public String getGetToken() {
        return getToken;
    }

    public String getAllowApi() {
        return allowApi;
    }

    /**
     * Returns the stored list itself, so a change a caller makes to it is visible to every other
     * holder of this AppData.
     */
    public List<AppLink> getMenuLinks() {
        return menuLinks;
    }

    /**
     * Deserialized from a nested JSON object into AppSetting; it is null when the settings key is
     * missing.
     */
    @SerializedName("settings")
    private AppSetting settings;

    public AppSetting getSettings() {
        return settings;
    }

    /**
     * Like getMenuLinks, this hands out the live list rather than a copy.
     */
    public List<AppPush> getPush() {
        return push;
    }
}
