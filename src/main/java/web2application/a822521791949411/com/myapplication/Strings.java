/*
 * Shared string constants: base URLs for splash, icon and no-internet images, plus the preference
 * keys for cached image data, load flags and user profile fields.
 */
package web2application.a822521791949411.com.myapplication;

public class Strings {
    /**
     * Each base URL ends in a slash, so a file name can be appended directly.
     */
    public static final String BASE_SPLASH_URL = "http://appmaker.example/images/splashs/";
    public static final String BASE_ICON_URL = "http://appmaker.example/images/icons/";
    public static final String BASE_NO_INTERNET_URL = "http://appmaker.example/images/no-internet/";
    /**
     * These keys have no Constants.APP_ID suffix, so they are the same whatever the app id is.
     */
    public static final String DEFAULTS_DID_LOAD_SPLASH_BEFORE = "did_load_splash";
    public static final String DEFAULTS_DID_LOAD_NO_INTERNET_BEFORE = "did_load_no_internet";
    public static final String DEFAULTS_SPLASH_IMAGE_DATA = "splashImage";
    public static final String DEFAULTS_NO_INTERNET_IMAGE_DATA = "noIntenetImage";
    public static final String DEFAULTS_SPLASH_IMAGE = "app_splash";
    public static final String DEFAULTS_NO_INTERNET_IMAGE = "app_no_internet";

    // Preference keys, scoped to this app's id
    public static final String APP_DATA = "APP_DATA_" + Constants.APP_ID;
    public static final String NOT_FIRST_RUN = "NOT_FIRST_RUN_" + Constants.APP_ID;
    /**
     * Each key appends Constants.APP_ID to a fixed prefix; an id of 42 would give "USER_NAME_42".
     */
    public static final String USER_NAME = "USER_NAME_" + Constants.APP_ID;
    public static final String USER_EMAIL = "USER_EMAIL_" + Constants.APP_ID;
    public static final String USER_PHONE = "USER_PHONE_" + Constants.APP_ID;
    public static final String USER_DOB = "USER_DOB_" + Constants.APP_ID;
    public static final String USER_CATEGORY = "USER_CATEGORY_" + Constants.APP_ID;
    public static final String USER_APP_ID = "USER_APP_ID_" + Constants.APP_ID;
}
