package web2application.a822521791949411.com.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, reached through the singleton SharedPref.shared().
 */
public class SharedPref {

    private static final String PREFS_NAME = "web2app_prefs";
    /**
     * The singleton holds no state. Each call opens the same file by name, so any Context of the
     * app sees the same values.
     */
    private static final SharedPref INSTANCE = new SharedPref();

    public static SharedPref shared() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getStringForKey(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public void saveStringWithKey(Context context, String value, String key) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * False when nothing is stored under the key.
     */
    public boolean getBoolForKey(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public void saveBoolWithKey(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void removeForKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
