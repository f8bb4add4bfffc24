/*
 * Process-wide mutable static fields holding the parsed app data and related lists and flags.
 * Every field except APP_ID and FCM_TOKEN starts null.
 */
package web2application.a822521791949411.com.myapplication;

import java.util.List;

public class Constants {
    public static AppData APP_DATA;
    public static List<AppLink> APP_LINKS;
    public static List<AppPush> APP_PUSH;
    public static AppSetting APP_SETTINGS;
    public static String APP_ID = "39631";
    public static String SHOW_SIGNUP;
    /**
     * A boxed Boolean, so it stays null until assigned, and unboxing it before then throws.
     */
    public static Boolean NOT_FIRST_RUN;
    public static String FCM_TOKEN = "";
}
