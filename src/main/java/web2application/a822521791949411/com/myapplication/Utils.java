package web2application.a822521791949411.com.myapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers: bitmaps kept in the preferences as base64 text, downloads, and the form's buttons.
 */
public class Utils {

    public static Bitmap decodeBase64(String input) {
        // DEFAULT reads the line-wrapped text that encodeTobase64 writes. Bytes that are not an
        // image decode to a null Bitmap.
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality of 100 and loses nothing, so a decoded bitmap has exactly the
        // stored pixels; the tests compare single pixels.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The rounded background of a form button in the given colour, e.g. "#1E5AA8".
     */
    public static Drawable generateButton(String colour) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels, not dp.
        drawable.setCornerRadius(24);
        // parseColor throws IllegalArgumentException for text that is not a colour, such as "dark
        // blue".
        drawable.setColor(Color.parseColor(colour));
        return drawable;
    }

    /**
     * Downloads the image on a background thread and stores it base64 under key; failures are
     * only logged.
     */
    public void downloadImageFromPath(final Context context, final String path, final String key) {
        new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
                con.setDoInput(true);
                con.connect();
                // Any other status stores nothing, so an image stored earlier under key stays.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = con.getInputStream();
                    // A body that is not an image decodes to null. The encoding below then throws
                    // into the catch, and nothing is stored.
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    SharedPref.shared().saveStringWithKey(context, encodeTobase64(bmp), key);
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }).start();
    }
}
