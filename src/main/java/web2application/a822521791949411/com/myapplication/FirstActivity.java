/*
 * Splash screen that loads the app's configuration, fills the global settings in Constants and
 * then hands over to MainActivity. onCreate first clears the cache directory and the "app_prefs"
 * preferences after a version upgrade. It then shows a stored or bundled splash and requests the
 * app's JSON behind a blocking spinner. A successful response is cached through SharedPref and may
 * start background downloads of the splash and no-internet images; a failed one falls back to that
 * cache if it belongs to the same app id. When data comes from either source, handlePushToMain
 * opens MainActivity, passing along any launch URI as a deep link, and finishes this activity.
 */
package web2application.a822521791949411.com.myapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity{
	
    /**
     * One Gson both writes AppData into the cache and reads it back in onFailure, so both sides
     * share this date pattern.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("M/d/yy hh:mm a");
    private Gson gson = gsonBuilder.create();
    
    /**
     * Read once when the activity is created; it forms the file name of the configuration request.
     */
    String appID = Constants.APP_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

        // Runs before the splash and the request, so any clearing after an upgrade happens before
        // they run.
        detectVersionChange();
        initSplash();
        requestAppData();
    }


    private void initSplash(){
        Log.d("DEBUG", "initSplash");

        // The cached splash is the Base64 bitmap stored under "splashImage" by
        // DownloadImageFromPath on an earlier launch; with none stored, the bundled drawable is
        // shown.
        ImageView imageView = findViewById(R.id.splash);
        if (SharedPref.shared().getStringForKey(this, "splashImage") != null) {
            Bitmap bmp = Utils.decodeBase64( SharedPref.shared().getStringForKey(this, "splashImage"));
            imageView.setImageBitmap(bmp);
        } else {
            imageView.setImageResource(R.drawable.splash);
        }
    }

    private void requestAppData(){
        Log.d("DEBUG", "requestAppData");

        // Not cancelable, so on failure the dialog stays up with an error message and the user
        // cannot get past the splash.
        final ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Loading...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        AppRequest request = new AppRequest();
        request.getRequest("https://appbuilder.example/json/android/"+appID+".json", new AppRequest.RequestCallback() {

            @Override
            public void onSuccess(String response) {
                Log.d("URLTHATLOAD", response);

                try {

                    // The response must be a JSON array; only its first element is used. Anything
                    // else (an empty array too) is handled as a failed request.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    AppData appData = gson.fromJson(jsonObject.toString(), AppData.class);
                    // The parsed object is written back out as JSON under Strings.APP_DATA;
                    // onFailure here and NotificationHelper later read this copy as the cache.
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), gson.toJson(appData), Strings.APP_DATA);

                    // LOAD NO INTERNET SPLASH
                    if (!appData.getAppSplash().isEmpty()) {
                        SharedPref.shared().saveStringWithKey(getApplicationContext(), appData.getAppSplash(), "app_splash");
                        checkSplashImage();
                    }
                    if (!appData.getAppNoInternet().isEmpty()) {
                        SharedPref.shared().saveStringWithKey(getApplicationContext(), appData.getAppNoInternet(), "app_no_internet");
                        checkNoInternetImage();
                    }

                    // Fill Global Object
                    Constants.APP_DATA = appData;
                    Constants.APP_LINKS = appData.getMenuLinks();
                    Constants.APP_SETTINGS = appData.getSettings();
                    Constants.APP_PUSH = appData.getPush();
                    // A missing settings object leaves sign-up off as the string "false".
                    Constants.SHOW_SIGNUP = appData.getSettings() == null ? "false" : appData.getSettings().getSignupForm();
                    Constants.NOT_FIRST_RUN = SharedPref.shared().getBoolForKey(getApplicationContext(), Strings.NOT_FIRST_RUN);

                    progressBar.dismiss();

                    handlePushToMain();

                }catch (JSONException err){
                    Log.d("JSONException", err.getLocalizedMessage());
                    err.printStackTrace();
                    onFailure(err.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(String message) {
                Log.d("ERROR", message);

                // The cache exists only after an earlier launch succeeded; without it there is
                // nothing to start MainActivity with.
                if(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.APP_DATA) != null) {

                    String jsonDataFromCache = SharedPref.shared().getStringForKey(getApplicationContext(), Strings.APP_DATA);

                    AppData appData = gson.fromJson(jsonDataFromCache,  AppData.class);

                    // Data cached under another app id is ignored, and the user gets the loading
                    // error instead.
                    if(appData.getAppId().equals(Constants.APP_ID)) {

                        // LOAD NO INTERNET SPLASH
                        checkSplashImage();
                        checkNoInternetImage();

                        // Fill Global Object
                        Constants.APP_DATA = appData;
                        Constants.APP_LINKS = appData.getMenuLinks();
                        Constants.APP_SETTINGS = appData.getSettings();
                        Constants.APP_PUSH = appData.getPush();
                        Constants.SHOW_SIGNUP = appData.getSettings() == null ? "false" : appData.getSettings().getSignupForm();
                        Constants.NOT_FIRST_RUN = SharedPref.shared().getBoolForKey(getApplicationContext(), Strings.NOT_FIRST_RUN);

                        progressBar.dismiss();
                        handlePushToMain();

                    }else{
                        progressBar.setMessage("There is problem loading your data.. Please try again later!");
                    }

                }else{
                    progressBar.setMessage("There is problem connecting to the server... Please try again later!");
                }

            }

        });

    }


    // handlePushToMain
    private void handlePushToMain() {
        // Without a launch URI it waits for an FCM token; with one it forwards the URI to
        // MainActivity as a deep link. In both cases this activity finishes, so Back does not
        // return to the splash.
        Log.d("DEBUG", "handlePushToMain");

        Intent intent;

        Uri data = getIntent().getData();
        if (data == null) {

            // Wait for a moment to ensure FCM token is generated and cache cleared
            int maxRetries = 10;

            // Each pass sleeps 5 ms, clears the cache directory and the "app_prefs" preferences,
            // then checks for "FCM_TOKEN". The do-while runs at least once and at most maxRetries
            // times, so with no token it makes 10 passes and sleeps at least 50 ms.
            int retryCount = 0;
            do {
            	
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						// An interrupt during the wait aborts the whole hand-over with an
						// unchecked exception.
						throw new RuntimeException(e);
					}
					
						clearAppCache();
            			clearAppPreferences();

                    Log.d("DEBUG", "handlePushToMain - checking FCM token, retry count: " + retryCount);
                retryCount++;
            } while (SharedPref.shared().getStringForKey(getApplicationContext(), "FCM_TOKEN") == null && retryCount < maxRetries);

			intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			finish();
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("deepLink", data.toString().replaceFirst("w2a://", "https://"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Compares the installed version code with the one stored in "app_prefs" and clears cached
     * files and those preferences when the installed one is higher. For example, stored 3 and
     * installed 4 clears and stores 4, while stored 4 and installed 4 does nothing.
     */
    private void detectVersionChange() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app_prefs", MODE_PRIVATE);
        // -1 when nothing is stored, so the first launch of any version 0 or higher counts as an
        // upgrade.
        int lastVersionCode = prefs.getInt("last_version_code", -1);

        int currentVersionCode;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With the package info unavailable, -1 is never greater than the stored or default
            // value, so nothing is cleared.
            currentVersionCode = -1;
        }

        // Check if the app version has changed
        if (currentVersionCode > lastVersionCode) {
            // Clear cache and preferences only if app version has changed
            clearAppCache();
            clearAppPreferences();

            // Update the last version code
            SharedPreferences.Editor editor = prefs.edit();
            // Written after clearAppPreferences, which empties this same "app_prefs" file; in the
            // other order the new version code would be erased and the next launch would clear
            // again.
            editor.putInt("last_version_code", currentVersionCode);
            editor.apply();
        }
    }

		
		/**
		 * Empties the whole "app_prefs" file, "last_version_code" included; apply() commits the
		 * change asynchronously.
		 */
		private void clearAppPreferences() {
    	Log.d("DEBUG", "Clearing app preferences");

    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("app_prefs", MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.clear();
    	editor.apply();
    }

    /**
     * Failures while deleting are only printed, and the launch goes on.
     */
    private void clearAppCache() {
        try {
            File cacheDir = getCacheDir();

            if (cacheDir != null && cacheDir.isDirectory()) {
                FirstActivity.deleteDir(cacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first because File.delete removes a directory only when it is empty. It stops
     * at the first child that cannot be deleted, returns false and leaves the rest. The top
     * directory is deleted too, so the cache folder itself goes along with its contents.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * The name last handled is kept under "did_load_splash". A download starts when no name is
     * recorded (the name is recorded first) or when the recorded name differs from the current
     * one; an unchanged name downloads nothing.
     */
    public void checkSplashImage() {
        Log.d("DEBUG", "checkSplashImage");
        String fileName = SharedPref.shared().getStringForKey(this, "app_splash");

        if (SharedPref.shared().getStringForKey(this, "did_load_splash") == null) {

            SharedPref.shared().saveStringWithKey(this, fileName, "did_load_splash");

            // Get Splash
            downloadImageBg("https://appbuilder.example/images/splashs/" + fileName, "splashImage");

        } else if (!fileName.equals(SharedPref.shared().getStringForKey(this, "did_load_splash"))) {

            // Get Splash
            downloadImageBg("https://appbuilder.example/images/splashs/" + fileName, "splashImage");

        }
    }

    /**
     * Same scheme as checkSplashImage, using "did_load_no_internet" and saving the result under
     * "noIntenetImage".
     */
    public void checkNoInternetImage() {
        Log.d("DEBUG", "checkNoInternetImage");
        String fileName = SharedPref.shared().getStringForKey(this, "app_no_internet");

        if (SharedPref.shared().getStringForKey(this, "did_load_no_internet") == null) {

            SharedPref.shared().saveStringWithKey(this, fileName, "did_load_no_internet");

            // Get No Internet Splash
            downloadImageBg("https://appbuilder.example/images/no-internet/" + fileName, "noIntenetImage");

        } else if (!fileName.equals(SharedPref.shared().getStringForKey(this, "did_load_no_internet"))) {

            // Get No Internet Splash
            downloadImageBg("https://appbuilder.example/images/no-internet/" + fileName, "noIntenetImage");

        }
    }

    /**
     * Android does not allow network access on its main thread, so each call runs the download on
     * a new thread and only prints its failures.
     */
    public void downloadImageBg(final String src, final String key) {
        Log.d("DEBUG", "downloadImageBg");
        Thread thread = new Thread(() -> {
            try {
                DownloadImageFromPath(src, key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Only an HTTP 200 is decoded. Each image is saved under its own key; only the splash is shown
     * in the splash view.
     */
    public void DownloadImageFromPath(String path, String key) {
        Log.d("DEBUG", "DownloadImageFromPath");
        try {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream in = con.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                con.disconnect();
                // Stored as a Base64 string so initSplash can decode it on a later launch.
                String imageString = Utils.encodeTobase64(bmp);
                SharedPref.shared().saveStringWithKey(getApplicationContext(), imageString, key);

                if (!key.equals("splashImage")) {
                    return;
                }

                // This method runs on the thread started by downloadImageBg, and views may only be
                // touched on the UI thread, so the update is posted there.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = findViewById(R.id.splash);
                        imageView.setImageBitmap(bmp);
                    }
                });

            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

}
