/*
 * Reports whether the device's natural orientation is landscape. It combines the display's current
 * rotation with the orientation in the current resource configuration, and it keeps no state
 * between calls.
 */
package web2application.a822521791949411.com.myapplication;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ConfigHelper {

    public boolean isDefaultLandscape(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayRotation = display.getRotation();
        int orientation = context.getResources().getConfiguration().orientation;

        boolean isLandscape;
        // At rotation 0 or 180 the screen is in its natural position, so the current orientation
        // is the natural one. At 90 or 270 the axes are swapped, so a portrait configuration means
        // the device is landscape-natural; for example, rotation 90 with ORIENTATION_PORTRAIT
        // returns true.
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
            // Any other rotation value is treated like a quarter turn. An undefined orientation
            // matches neither constant, so it returns false at every rotation.
            default:
                isLandscape = orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
        }
        return isLandscape;
    }
}
