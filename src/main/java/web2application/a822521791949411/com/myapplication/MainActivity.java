/*
 * Wraps a configurable web app in one WebView screen. App data is parsed from cached JSON into
 * fields that are mirrored in Constants, and from it the activity builds tabs, a side menu, a
 * member button and an optional sign-up form, then loads a start URL. Each navigation passes
 * through MyBrowser, which sends non-web schemes to other apps and can append the push token as
 * query parameters. MyChromeClient serves file pickers, media permission prompts, fullscreen video
 * and popup windows shown in a dialog WebView. The push token arrives by local broadcast or by
 * polling preferences in postMacToken, and is then set as cookies and reloaded into the page.
 * Fields such as appData, appSetting, appLinks, url and userToken are shared by all these paths,
 * so onCreate fills them before configureWebView and the client callbacks read them.
 */
package web2application.a822521791949411.com.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Close buttons of the sign-up form and of the category picker overlay; both are looked up and
     * wired in configureSignupForm.
     */
    private ImageButton btnClose;
    private ImageButton btnClose2;

    /**
     * Captured in onCreate and later passed to ConfigHelper by configurePushHistory to choose
     * between the display's width and height for row sizing.
     */
    Context baseContext;
    private static final String TAG = "mWeb2App";
    /**
     * The form header image and the other form widgets below stay null until configureSignupForm
     * looks them up, so any code touching them must run after that method.
     */
    private ImageView formHeaderImage;
    private TextView titleLabel;
    private TextView descLabel;
    private TextInputLayout hintName;
    private TextInputLayout hintEmail;
    private TextInputLayout hintPhone;
    private TextInputLayout hintDOB;
    private TextInputLayout hintCategory;

    /**
     * Overlay that holds the member form; configureSignupForm shows it, and submit, close, delete
     * or a missing member on the backend hide it again.
     */
    private FrameLayout signupForm;
    /**
     * Starts from the process-wide values in Constants; onCreate replaces these with the parsed
     * cached JSON when there is one and writes the result back into Constants.
     */
    private AppData appData = Constants.APP_DATA;
    private List<AppLink> appLinks = Constants.APP_LINKS;
    private AppSetting appSetting = Constants.APP_SETTINGS;
    /**
     * Overlay with the multi-choice category list, opened by tapping the category field and closed
     * by Done or the second close button.
     */
    private FrameLayout appMemberCategoriesLayout;
    private ListView listView;
    /**
     * Push history entries shown as table rows by configurePushHistory when the extra last tab is
     * chosen.
     */
    private List<AppPush> appPush = Constants.APP_PUSH;
    /**
     * View holder built in onCreate right after setContentView; nearly every method reaches views
     * through it.
     */
    Layout layout;
    private ValueCallback<Uri> file_data;
    /**
     * Pending answer of the WebView file chooser; onShowFileChooser stores it and onActivityResult
     * answers it once and then clears it.
     */
    private ValueCallback<Uri[]> file_path;
    /**
     * Request code shared by both chooser flows, so onActivityResult tells them apart only by
     * which callback is pending.
     */
    private final static int file_req_code = 1;
    /**
     * Saripaar validator built in configureSignupForm; it checks the annotated fields below and
     * reports through onValidationSucceeded or onValidationFailed.
     */
    private Validator validator;

    /**
     * Only these two inputs carry validation rules: the name must be non-empty and the email
     * non-empty and well formed, while phone, birth date and category are sent as typed.
     */
    @NotEmpty
    private EditText inputName;
    @NotEmpty
    @Email
    private EditText inputEmail;
    private EditText inputPhone;
    private EditText inputDOB;
    private EditText inputCategory;
    private Button btnSubmit;
    private Button btnDelete;
    private Button btnDone;
    private TextView selectGroupTitle;
    /**
     * Names ticked in the category picker, added on check and removed on uncheck; btnDone turns
     * them into the category field text.
     */
    private ArrayList<String> selectedCategories;
    /**
     * Fills every state field that is still null in priority order: appData from Constants, then
     * settings, push and links from appData, then links from Constants, and finally an empty list.
     * After the call appLinks is never null, even when an exception is thrown midway, because the
     * catch block applies the same last fallback.
     */
    private void ensureAppStateLoaded() {
        try {
            if (appData == null && Constants.APP_DATA != null) {
                appData = Constants.APP_DATA;
            }

            // Only fields that are still null are taken from appData, so values already set by
            // onCreate are never replaced here.
            if (appData != null) {
                if (appSetting == null) appSetting = appData.getSettings();
                if (appPush == null) appPush = appData.getPush();
                if (appLinks == null) appLinks = appData.getMenuLinks();
            }

            // Constants.APP_LINKS is the fallback when there is no appData or it has no menu
            // links.
            if (appLinks == null) appLinks = Constants.APP_LINKS;
            if (appLinks == null) appLinks = new ArrayList<>();
        } catch (Exception e) {
            Log.e(TAG, "ensureAppStateLoaded failed", e);
            if (appLinks == null) appLinks = new ArrayList<>();
        }
    }

    /**
     * Callers such as configureWebView use this to call size() and get() without a null check of
     * their own.
     */
    private List<AppLink> safeAppLinks() {
        ensureAppStateLoaded();
        return appLinks;
    }
    /**
     * file: URIs of the temp files handed to camera and camcorder apps by onShowFileChooser;
     * onActivityResult falls back to one of them when the result carries no data.
     */
    private String cam_file_data = null;
    private String video_file_data = null;
    private final boolean multiple_files = true;
    /**
     * Side menu state, 0 closed and 1 open; the menu button flips it with 1 minus the value and
     * sets the menu's visibility to match.
     */
    int menuOpenOrClose=0;
    /**
     * App id sent with sign-up and update payloads and used to fetch member categories and to
     * match the stored profile in configureFAB.
     */
    String appID = Constants.APP_ID;
    /**
     * Current target page. It is written by onCreate from the cached base URL, by notification and
     * deep-link extras and by tab taps, and postMacToken reloads it after appending the token.
     */
    String url  = null;
    String deviceMac = "";
    /**
     * Push token; it stays empty until the broadcast receiver or postMacToken's poll of the
     * FCM_TOKEN preference sets it, and every token-appending path checks it is non-empty.
     */
    String userToken = "";
    /**
     * True until page progress first reaches the splash threshold; after that each progress event
     * shows the splash frame again with no background as a loading overlay.
     */
    private Boolean isFirstRun = true;
    private static final String file_type = "*/*";

    /**
     * Dates inside parsed JSON are read with a month/day/two-digit-year pattern and a 12-hour
     * clock with an AM/PM marker.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder()
            .setDateFormat("M/d/yy hh:mm a");
    private final Gson gson = gsonBuilder.create();
    /**
     * Set to true when the member button opens the form; it routes a passed validation to
     * submitUpdateForm instead of submitSignupForm and makes the delete button visible.
     */
    private Boolean isEdit = false;

    /**
     * The window opened by onCreateWindow; both fields are nulled when the dialog is dismissed,
     * and handleAppBack closes this popup before touching the main history.
     */
    private WebView popupWebView = null;
    private Dialog popupDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "=== MainActivity onCreate START ===");

        // Cached app JSON in SharedPref wins over the Constants defaults; a parse failure leaves
        // appData and appSetting null, and ensureAppStateLoaded then refills them from Constants.
        try {
            if(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.APP_DATA) != null) {
                String json = SharedPref.shared().getStringForKey(getApplicationContext(), Strings.APP_DATA);
                appData = gson.fromJson(json, AppData.class);

                if (appData != null) {
                    appLinks = appData.getMenuLinks();
                    appSetting = appData.getSettings();
                    appPush = appData.getPush();
                    // This base URL is what postMacToken later reloads with token cookies, and
                    // configureWebView only replaces url when it is still empty.
                    url = appData.getBaseUrl();

                    // Published to Constants so other screens and later instances in the same
                    // process see the same parsed data.
                    Constants.APP_DATA = appData;
                    Constants.APP_LINKS = appLinks;
                    Constants.APP_SETTINGS = appSetting;
                    Constants.APP_PUSH = appPush;
                    // A null settings object yields the string false, so the sign-up check below,
                    // which compares with 1, fails.
                    Constants.SHOW_SIGNUP = (appData.getSettings() == null) ? "false" : appData.getSettings().getSignupForm();
                    Constants.NOT_FIRST_RUN = SharedPref.shared().getBoolForKey(getApplicationContext(), Strings.NOT_FIRST_RUN);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading app data", e);
            appData = null;
            appSetting = null;
        }
        ensureAppStateLoaded();

        // Must come before new Layout(), whose field initialisers call findViewById on this
        // content view.
        setContentView(R.layout.activity_main);
        // Portrait by default; a paid app with allowLandscape set to 1 switches to user-chosen
        // orientation further down.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After 200 ms, once the window is attached, the window is put into non-fullscreen mode;
        // forceNormalMode is fixed to true so ensureNormalMode is what runs, and any exception
        // retries it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean forceNormalMode = true;

                try {
                    if (forceNormalMode) {
                        ensureNormalMode();
                    } else if (appData != null && !appData.getAppPaied().equals("no") && appSetting != null) {
                        if (appSetting.getAllowFullScreen() != null && appSetting.getAllowFullScreen().equals("1")) {
                            enableFullscreen();
                        } else {
                            ensureNormalMode();
                        }
                    } else {
                        ensureNormalMode();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in fullscreen logic", e);
                    try {
                        ensureNormalMode();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 200);

        // The view holder is created here because its lookups need the content view set above.
        layout = new Layout();
        baseContext = getBaseContext();
        // Starts the token poll; the page reload with token cookies happens inside that poll once
        // the token exists.
        postMacToken();

        // A base64 splash cached by an earlier download replaces the bundled drawable on both the
        // frame background and the image view.
        if (SharedPref.shared().getStringForKey(this, "splashImage") != null) {
            Bitmap bmp = Utils.decodeBase64(SharedPref.shared().getStringForKey(this, "splashImage"));
            layout.splash.setBackground(new BitmapDrawable(getResources(), bmp));
            layout.imageView.setImageBitmap(bmp);
        } else {
            layout.splash.setBackground(getResources().getDrawable(R.drawable.splash));
            layout.imageView.setImageDrawable(getResources().getDrawable(R.drawable.splash));
        }

        // Tokens broadcast under the action tokenReceiver update userToken through the receiver
        // field declared further down.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));

        // Any appPaied value other than no counts as paid; paid apps get keep-screen-on, landscape
        // and the first-run sign-up form according to their settings.
        boolean isPaidActive = (appData != null && appSetting != null && !appData.getAppPaied().equals("no"));

        if (isPaidActive) {
            if (appSetting.getKeepScreenOn() != null && appSetting.getKeepScreenOn().equals("1")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (appSetting.getAllowLandscape() != null && appSetting.getAllowLandscape().equals("1")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // The form shows at start only when settings ask for it and the NOT_FIRST_RUN flag,
            // which sign-up, update and delete all set, is still false.
            if (Constants.SHOW_SIGNUP.equals("1") && !Constants.NOT_FIRST_RUN) {
                configureSignupForm();
            }
            layout.creditLabel.setVisibility(View.GONE);
        } else {
            layout.creditLabel.setVisibility(View.GONE);
        }

        // Asks once at start for the permission set the settings enable; file_permission asks
        // again later when a chooser finds none granted.
        requestCameraPermission();
        applyKeyboardSoftInputMode();

        // A failure here is logged locally and reported to the backend, leaving the activity open
        // with whatever was set up before the exception.
        try {
            configureWebView();
        } catch (Exception e) {
            Log.e(TAG, "configureWebView failed", e);
            logClientIssue("configure_webview", e.getMessage());
        }

        // Routes back gestures and presses on newer platforms to the same handler that onKeyDown
        // and onBackPressed use.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleAppBack();
            }
        });

        Log.i(TAG, "=== MainActivity onCreate END ===");
    }

    /**
     * Hides system bars: on API 30 and later through the insets controller with bars shown briefly
     * on swipe, on earlier versions through immersive-sticky UI flags. Any exception is logged and
     * the window keeps its current mode.
     */
    private void enableFullscreen() {
        try {
            if (getWindow() == null) return;

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getWindow().getInsetsController() != null) {
                    getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                if (getWindow().getDecorView() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    );
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error enabling fullscreen", e);
        }
    }

    /**
     * Clears every fullscreen-related window flag, forces non-fullscreen and shows status and
     * navigation bars. The WebView is then told to fit system windows with zero padding so page
     * content starts below the bars.
     */
    private void ensureNormalMode() {
        try {
            if (getWindow() == null) return;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Added back after the bulk clear above, which removed it along with the other flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getWindow().getInsetsController() != null) {
                    getWindow().getInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    getWindow().getInsetsController().setSystemBarsBehavior(
                            WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
                    );
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            if (layout != null && layout.view != null) {
                layout.view.setFitsSystemWindows(true);
                layout.view.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error ensuring normal mode", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time focus returns, normal mode is applied again 50 ms later, so bars hidden while
        // focus was elsewhere are shown again.
        if(hasFocus) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ensureNormalMode();
                    }
                }, 50);

            } catch (Exception e) {
                Log.e(TAG, "Error in onWindowFocusChanged", e);
            }
        }
    }


    private boolean isOAuthCallback(String url) {
        if (url == null) return false;
        String lowerUrl = url.toLowerCase();
        return lowerUrl.contains("/oauth/callback") ||
                lowerUrl.contains("/oauth2/callback") ||
                lowerUrl.contains("/auth/callback") ||
                lowerUrl.contains("/google-callback") ||
                lowerUrl.contains("/facebook-callback") ||
                (lowerUrl.contains("code=") && lowerUrl.contains("state="));
    }

    private boolean isElementorAction(String url) {
        return url != null && url.contains("elementor-action");
    }

    /**
     * Used by the popup WebView only: true means the URL went to another app or was rerouted,
     * false lets the popup load it. An exception while starting an activity, such as no app
     * handling the scheme, is logged and ends in false.
     */
    private boolean handleExternalScheme(Context context, String url) {
        if (url == null) return false;
        try {
            if (url.startsWith("mailto:")) {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }
            if (url.startsWith("tel:")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            if (url.startsWith("sms:")) {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }
            if (url.startsWith("whatsapp://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
            if (url.startsWith("intent://user")) {
                String[] arr = url.split("/");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/" + arr[3])));
                return true;
            }
            if (url.startsWith("w2a:")) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).layout.view.loadUrl(url.replaceFirst("w2a", "https"));
                }
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "handleExternalScheme error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Script run after each page load. It waits for the page's elementorProFrontend popup module,
     * then captures clicks on links whose href contains elementor-action, URL-decodes the href,
     * base64-decodes its settings parameter as JSON and opens the popup with that id. Each link is
     * bound once through the _w2aBound mark. Polling runs every 500 ms for at most 20 attempts in
     * total, since the counter is shared by the restarts on the frontend init and window load
     * events; messages go to the android bridge inside try.
     */
    private static final String ELEMENTOR_FIX_JS =
            "(function() {" +
                    "  function log(msg) {" +
                    "    try { android.log(msg); } catch(e) {}" +
                    "  }" +
                    "  function tryBindPopups() {" +
                    "    if (!window.elementorProFrontend ||" +
                    "        !window.elementorProFrontend.modules ||" +
                    "        !window.elementorProFrontend.modules.popup) {" +
                    "      return false;" +
                    "    }" +
                    "    log('w2a: elementorProFrontend popup module found');" +
                    "    document.querySelectorAll('a[href*=\"elementor-action\"]').forEach(function(el) {" +
                    "      if (el._w2aBound) return;" +
                    "      el._w2aBound = true;" +
                    "      el.addEventListener('click', function(e) {" +
                    "        e.preventDefault();" +
                    "        e.stopImmediatePropagation();" +
                    "        var href = el.getAttribute('href') || '';" +
                    "        log('w2a: elementor link clicked: ' + href);" +
                    "        try {" +
                    "          var raw = href.replace(/^#/, '');" +
                    "          var actionPart = raw.split('?')[0];" +
                    "          var decoded = decodeURIComponent(actionPart);" +
                    "          var match = decoded.match(/settings=([^&]+)/);" +
                    "          if (match) {" +
                    "            var b64 = match[1].replace(/[^A-Za-z0-9+\\/=]/g, '');" +
                    "            var settings = JSON.parse(atob(b64));" +
                    "            if (settings && settings.id) {" +
                    "              log('w2a: showPopup id: ' + settings.id);" +
                    "              window.elementorProFrontend.modules.popup.showPopup({ id: settings.id });" +
                    "            }" +
                    "          }" +
                    "        } catch(err) {" +
                    "          log('w2a: popup bind error: ' + err.message);" +
                    "        }" +
                    "      }, true);" +
                    "    });" +
                    "    return true;" +
                    "  }" +
                    "  var attempts = 0;" +
                    "  function poll() {" +
                    "    attempts++;" +
                    "    log('w2a: poll attempt ' + attempts);" +
                    "    if (tryBindPopups()) {" +
                    "      log('w2a: popups bound after ' + attempts + ' attempts');" +
                    "      return;" +
                    "    }" +
                    "    if (attempts < 20) {" +
                    "      setTimeout(poll, 500);" +
                    "    } else {" +
                    "      log('w2a: gave up binding popups');" +
                    "    }" +
                    "  }" +
                    "  if (document.readyState === 'loading') {" +
                    "    document.addEventListener('DOMContentLoaded', poll);" +
                    "  } else {" +
                    "    poll();" +
                    "  }" +
                    "  window.addEventListener('elementor/frontend/init', function() {" +
                    "    log('w2a: elementor/frontend/init fired');" +
                    "    setTimeout(poll, 100);" +
                    "  });" +
                    "  window.addEventListener('load', function() {" +
                    "    log('w2a: window.load fired');" +
                    "    setTimeout(poll, 500);" +
                    "  });" +
                    "})();";

    /**
     * Reads the cookie header stored for domainUrl and writes each name=value pair back to the
     * same URL, then flushes twice with a 100 ms sleep between. It runs on the caller's thread,
     * here the main looper, so the sleep holds that thread for the duration. Logs show only
     * whether cookies exist, never their values.
     */
    private void syncCookiesToMainWebView(String domainUrl) {
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            if (layout != null && layout.view != null) {
                cm.setAcceptThirdPartyCookies(layout.view, true);
            }

            String cookies = cm.getCookie(domainUrl);
            Log.d(TAG, "\uD83C\uDF6A BEFORE sync (" + domainUrl + "): " + (cookies != null && !cookies.isEmpty() ? "present" : "none"));

            if (cookies != null && !cookies.isEmpty()) {
                for (String cookie : cookies.split(";")) {
                    cm.setCookie(domainUrl, cookie.trim());
                }
            }
            cm.flush();

            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            cm.flush();

            String after = cm.getCookie(domainUrl);
            Log.d(TAG, "\uD83C\uDF6A AFTER sync (" + domainUrl + "): " + (after != null && !after.isEmpty() ? "present" : "none"));
        } catch (Exception e) {
            Log.e(TAG, "\u274C Cookie sync failed", e);
        }
    }

    /**
     * Re-applies normal mode, resumes the WebView, consumes one-shot extras and deep links, then
     * sets all WebView settings, clients and listeners again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureNormalMode();
            }
        }, 50);
        // resumeTimers acts on every WebView in the process, so the popup WebView resumes as well.
        layout.view.resumeTimers();
        layout.view.onResume();


        // On a cold start configureWebView has already removed link and push_id from the intent,
        // so these branches act on intents that arrive later through onNewIntent.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if (extras.get("link") != null) {
                url = extras.get("link").toString();

                if(appData != null && !appData.getAppPaied().equals("no") && appSetting.getAndoidConcatToken().equals("1") && userToken != null && !userToken.isEmpty()) {
                    url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
                }

                layout.view.loadUrl(url);
                getIntent().removeExtra("link"); // handled once: a later resume keeps the user's page
            }

            // Reports the opening of a notification to the push counter endpoint as JSON with push
            // id, device and token; both callbacks only log the outcome.
            if (extras.get("push_id") != null) {
                try {
                    String push_id = extras.getString("push_id");
                    JSONObject json = new JSONObject();
                    json.put("push_id", push_id);
                    json.put("device", "android");
                    json.put("token", userToken);
                    json.put("time_open", "");

                    String url = "https://app-builder.example/w2a/process/save_push_counter.php";
                    AppRequest postRequest = new AppRequest();
                    postRequest.postRequest(url, json.toString(), new AppRequest.RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, response);
                        }
                        @Override
                        public void onFailure(String error) {
                            Log.d(TAG, error);
                        }
                    });
                    getIntent().removeExtra("push_id"); // one open is counted once
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        handleDeepLinkIntent(getIntent());

        // Accepts first-party and third-party cookies for the main WebView and flushes them to
        // disk so logins survive a restart.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(layout.view, true);
        CookieManager.getInstance().flush();

        // Set twice in a row; the later ON_DEMAND value is the one that stays.
        layout.view.getSettings().setPluginState(WebSettings.PluginState.ON);
        layout.view.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        layout.view.getSettings().setJavaScriptEnabled(true);
        layout.view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support together with auto-opening lets window.open and target links
        // reach MyChromeClient.onCreateWindow instead of replacing the current page.
        layout.view.getSettings().setSupportMultipleWindows(true);
        layout.view.getSettings().setDatabaseEnabled(true);
        layout.view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE is the default here; disableWebviewCache set to 1 switches to
        // LOAD_CACHE_ELSE_NETWORK below, and a pull-to-refresh switches to LOAD_DEFAULT.
        layout.view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        layout.view.getSettings().setDomStorageEnabled(true);
        layout.view.getSettings().setLoadWithOverviewMode(true);
        layout.view.getSettings().setBuiltInZoomControls(false);
        layout.view.getSettings().setDisplayZoomControls(false);
        layout.view.getSettings().setLoadsImagesAutomatically(true);
        // Lets https pages load http subresources without blocking them.
        layout.view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        layout.view.setScrollbarFadingEnabled(true);
        layout.view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        layout.view.getSettings().setUseWideViewPort(true);
        // File and content URLs can be loaded, while pages loaded from file URLs are kept from
        // reading other files or origins by the two false settings below.
        layout.view.getSettings().setAllowFileAccess(true);
        layout.view.getSettings().setAllowContentAccess(true);
        layout.view.getSettings().setAllowFileAccessFromFileURLs(false);
        layout.view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Media can start without a tap, which the page's autoplay relies on.
        layout.view.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Dropping the wv marker makes the user agent read like the stock browser: "(Linux;
        // Android N; MODEL; wv)" becomes "(Linux; Android N; MODEL)".
        String defaultUA = layout.view.getSettings().getUserAgentString();
        if (defaultUA.contains("; wv)")) {
            layout.view.getSettings().setUserAgentString(defaultUA.replace("; wv)", ")"));
        }

        // This block calls equals directly on each setting getter, so every one of them must
        // return non-null whenever appSetting exists.
        if(appSetting != null){
            if(appSetting.getDisableWebviewCache().equals("1"))
                layout.view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // A custom agent replaces the rewritten one entirely, so the wv removal above no
            // longer applies.
            if(appSetting.getAndroidMediaAgent().equals("Custom")){
                layout.view.getSettings().setUserAgentString(appSetting.getAndroidCustomMediaAgent());
            }

            if(appSetting.getAskLocation().equals("1"))
                layout.view.getSettings().setGeolocationEnabled(true);

            if(appSetting.getRememberPassword().equals("1")){
                layout.view.getSettings().setSavePassword(true);
                layout.view.getSettings().setSaveFormData(true);
            }
            // Zoom by pinch is enabled only for paid apps whose allowZoom is 1, and the on-screen
            // zoom buttons stay hidden.
            if(appData != null && !appData.getAppPaied().equals("no")){
                if(appSetting.getAllowZoom() != null){
                    if(appSetting.getAllowZoom().equals("1")){
                        layout.view.getSettings().setSupportZoom(true);
                        layout.view.getSettings().setBuiltInZoomControls(true);
                        layout.view.getSettings().setDisplayZoomControls(false);
                    }
                }
            }
        } else {
            // Without settings zoom is turned off entirely and the user agent gets one more pass
            // that strips a remaining wv marker.
            String userAgent = layout.view.getSettings().getUserAgentString();
            String newUserAgent = userAgent.replace("; wv", "");
            layout.view.getSettings().setUserAgentString(newUserAgent);
            layout.view.getSettings().setSupportZoom(false);
            layout.view.getSettings().setBuiltInZoomControls(false);
            layout.view.getSettings().setDisplayZoomControls(false);

        }
        // Replaced on each resume, so the client's state does not carry over between resumes.
        layout.view.setWebViewClient(new MyBrowser());
        // Progress from 0 to 100 drives the bar that allowProgressBar chooses: 0 hides all, 1
        // shows progress, 2 shows progress2, and unpaid apps always use progress. The splash, its
        // image and the percent label hide once progress reaches loadingScreenPercentage, or 75
        // when unset. With a setting of 60, an event at 58 keeps the splash and one at 61 hides
        // it.
        layout.view.setWebChromeClient(new MyChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // After the first hide, later loads show the splash frame again with no background
                // as a plain overlay with the percent label, until the threshold hides it again.
                if(!isFirstRun){
                    layout.splash.setBackground(null);
                    layout.splash.setVisibility(View.VISIBLE);
                    layout.progressPercentTextView.setVisibility(View.VISIBLE);
                }
                if(appData != null && !appData.getAppPaied().equals("no")){
                    if(appSetting != null && appSetting.getAllowProgressBar().equals("0")){
                        layout.progress.setVisibility(View.GONE);
                        layout.progress2.setVisibility(View.GONE);
                        layout.progressPercentTextView.setVisibility(View.GONE);
                    } else if(appSetting != null && appSetting.getAllowProgressBar().equals("1")){
                        layout.progress2.setVisibility(View.GONE);
                        layout.progress.setVisibility(View.VISIBLE);
                        layout.progress.setProgress(progress);
                        layout.progressPercentTextView.setText(progress+"%");
                    } else if(appSetting != null && appSetting.getAllowProgressBar().equals("2")){
                        layout.progress.setVisibility(View.GONE);
                        layout.progress2.setVisibility(View.VISIBLE);
                        layout.progress2.setProgress(progress);
                        layout.progressPercentTextView.setText(progress+"%");
                    }
                } else {
                    layout.progress2.setVisibility(View.GONE);
                    layout.progress.setVisibility(View.VISIBLE);
                    layout.progress.setProgress(progress);
                    layout.progressPercentTextView.setText(progress+"%");
                }

                if(appSetting != null && appSetting.getLoadingScreenPercentage() != null){
                    // The setting must be a decimal integer string, since Integer.valueOf throws
                    // on anything else.
                    if(progress >= Integer.valueOf(appSetting.getLoadingScreenPercentage())){
                        layout.progressPercentTextView.setVisibility(View.GONE);
                        layout.splash.setVisibility(View.GONE);
                        layout.imageView.setVisibility(View.GONE);
                        isFirstRun = false;
                    }
                } else {
                    if(progress >= 75){
                        layout.progressPercentTextView.setVisibility(View.GONE);
                        layout.splash.setVisibility(View.GONE);
                        layout.imageView.setVisibility(View.GONE);
                        isFirstRun = false;
                    }
                }
            }
        });

        // Pull-to-refresh stays off unless a paid app has disablePullToRefresh set to 0.
        layout.mSwipeRefreshLayout.setEnabled(false);
        if(appData != null && !appData.getAppPaied().equals("no")){
            if(appSetting != null && appSetting.getDisablePullToRefresh().equals("0")){
                layout.mSwipeRefreshLayout.setEnabled(true);
                layout.mSwipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // A refresh clears cache, form data and history, switches to
                                // default caching and reloads; the spinner is stopped at once
                                // rather than when the load ends.
                                layout.view.clearCache(true);
                                layout.view.clearFormData();
                                layout.view.clearHistory();
                                layout.view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                layout.view.reload();
                                layout.mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                );
            }
        }


        layout.view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                playVideo();
            }
        });

        // Inline JPEG data URLs are decoded and compressed as PNG into the file from
        // getOutputMediaFile; every other URL goes to DownloadManager into public Downloads under
        // the name guessed from URL, disposition and MIME type.
        layout.view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url.startsWith("data:image/jpeg;base64")) {
                    try {
                        // If the folder cannot be created the file is null, the FileOutputStream
                        // constructor throws, and the catch below only prints the stack trace.
                        File pictureFile = getOutputMediaFile();
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        String encodedString = url.replace("data:image/jpeg;base64,", "");

                        Bitmap bitmap = convertString64ToImage(encodedString);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        fos.close();
                        Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);

                    // The page's cookies and user agent are copied onto the request so a download
                    // behind a login is fetched with the same session.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);

                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Hardware layer rendering for the main WebView, set last after all listeners.
        layout.view.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Chrome client for the main WebView. It holds the state of a fullscreen custom view, namely
     * the view, its callback, the saved orientation and the saved UI flags, and also the
     * single-file chooser callback used by openFileChooser.
     */
    public class MyChromeClient extends WebChromeClient {
        private Uri mCapturedImageURI = null;
        private ValueCallback<Uri> mUploadMessage;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private View mCustomView;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The user decides, for the page's origin and only what it asked for.
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(request.getOrigin() + " wants to use your camera or microphone")
                    .setCancelable(false)
                    .setPositiveButton("Allow", (dialog, id) -> request.grant(request.getResources()))
                    .setNegativeButton("Deny", (dialog, id) -> request.deny())
                    .show();
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            // Shows a short toast when the page withdraws a media permission request.
            super.onPermissionRequestCanceled(request);
            Toast.makeText(MainActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }

        /**
         * Answers an input of type file. Without any file permission the callback receives null
         * and false is returned; otherwise the callback is stored in file_path and a chooser opens
         * that combines a multi-select document picker with camera or camcorder capture. The
         * answer arrives in onActivityResult under file_req_code.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if(file_permission()) {
                file_path = filePathCallback;
                cam_file_data = null;
                video_file_data = null;
                Intent takePictureIntent = null;
                Intent takeVideoIntent = null;

                boolean includeVideo = false;
                boolean includePhoto = true;

                String[] imageTypes = {"image/*", ".gif", ".jpg", ".jpeg", ".tiff", ".tif", ".png"};
                List<String> listImageTypes = Arrays.asList(imageTypes);

                String[] videoTypes = {"video/*", ".avi", ".flv", ".mkv", ".mov", ".mp4", ".mpeg", ".mpg", ".swf", ".webm", ".wmv"};
                List<String> listVideoTypes = Arrays.asList(videoTypes);

                //checking the accept parameter to decide which intent should be launched
                arrayLoop:
                for (String acceptTypeValue : fileChooserParams.getAcceptTypes()) {
                    String[] acceptTypes = acceptTypeValue.split(", ?+");
                    for (String acceptType : acceptTypes) {
                        if (listVideoTypes.contains(acceptType)) {
                            //Intent to launch camcorder
                            includeVideo = true;
                            includePhoto = false;
                            break;
                        } else {
                            if (listImageTypes.contains(acceptType)) {
                                //Intent to launch camera
                                includePhoto = true;
                                includeVideo = false;
                                break;
                            } else {
                                if (acceptType.equals("*/*")) {
                                    //Intent to launch both camera and camcorder
                                    includePhoto = true;
                                    includeVideo = true;
                                    break arrayLoop;
                                }
                            }
                        }
                    }
                }
                if (fileChooserParams.getAcceptTypes().length == 0) {
                    //no `accept` parameter was specified, allow both photo and video
                    includePhoto = true;
                    includeVideo = true;
                }

                // The camera writes into a temp file from create_image, and cam_file_data keeps
                // its file: URI for onActivityResult; if no camera app resolves, the intent is
                // still offered but without an output file.
                if (includePhoto) {
                    takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(MainActivity.this.getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = create_image();
                            takePictureIntent.putExtra("PhotoPath", cam_file_data);
                        } catch (IOException ex) {
                            Log.e(TAG, "Image file creation failed", ex);
                        }
                        if (photoFile != null) {
                            cam_file_data = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        } else {
                            cam_file_data = null;
                            takePictureIntent = null;
                        }
                    }
                }

                // Same as for photos, with the camcorder writing into a temp file from
                // create_video and video_file_data holding its URI.
                if (includeVideo) {
                    takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (takeVideoIntent.resolveActivity(MainActivity.this.getPackageManager()) != null) {
                        File videoFile = null;
                        try {
                            videoFile = create_video();
                        } catch (IOException ex) {
                            Log.e(TAG, "Video file creation failed", ex);
                        }
                        if (videoFile != null) {
                            video_file_data = "file:" + videoFile.getAbsolutePath();
                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                        } else {
                            takeVideoIntent = null;
                        }
                    }
                }

                // The document picker allows several files, which come back as ClipData in
                // onActivityResult.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // Capture intents that were dropped because their file could not be created are
                // left out of the initial intents.
                Intent[] intentArray;
                if (takePictureIntent != null && takeVideoIntent != null) {
                    intentArray = new Intent[]{takePictureIntent, takeVideoIntent};
                } else if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else if (takeVideoIntent != null) {
                    intentArray = new Intent[]{takeVideoIntent};
                } else {
                    intentArray = new Intent[0];
                }
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, file_req_code);
            } else {
                filePathCallback.onReceiveValue(null);
                return false;
            }
            return true;
        }

        /**
         * Builds an image capture URI under Pictures/AndroidExampleFolder, creating the folder if
         * needed, and starts a chooser with an image picker plus that capture intent under the
         * same request code. The two overloads below delegate here and ignore their extra
         * arguments.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            File file = new File(
                    imageStorageDir + File.separator + "IMG_"
                            + System.currentTimeMillis() + ".jpg");
            mCapturedImageURI = Uri.fromFile(file);

            final Intent captureIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            startActivityForResult(chooserIntent, file_req_code);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * A blank 10 by 10 ARGB bitmap is returned as the poster shown for video elements before
         * playback.
         */
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        /**
         * Removes the fullscreen view from the decor, restores the saved UI flags and orientation
         * and tells the WebView the view is gone; it uses the saved callback, so it must follow
         * onShowCustomView.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }
        /**
         * Saves flags and orientation, then adds the video's view over the whole decor in
         * immersive mode. If a custom view is already shown, the call only hides that one and
         * leaves the new view unused.
         */
        public void onShowCustomView(View view,
                                     WebChromeClient.CustomViewCallback callback) {
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility =
                    getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Grants geolocation to every origin without a prompt; the false retain flag means the
            // grant is not remembered, so this runs again on the next request.
            callback.invoke(origin, true, false);
        }

        /**
         * Opens new windows in a fullscreen dialog holding a fresh WebView configured like the
         * main one, so logins share cookies. When an OAuth callback page finishes, the popup
         * closes, cookies are synced for the callback's root domain and the main view loads it.
         * Closing the dialog in any way reloads the main view. The new WebView reaches the engine
         * through the WebViewTransport inside resultMsg.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.d(TAG, "onCreateWindow");
            popupWebView = new WebView(MainActivity.this);
            popupWebView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            WebSettings popupSettings = popupWebView.getSettings();
            WebSettings mainSettings = layout.view.getSettings();

            popupSettings.setJavaScriptEnabled(true);
            popupSettings.setDomStorageEnabled(true);
            popupSettings.setSupportMultipleWindows(true);
            popupSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            popupSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            popupSettings.setLoadWithOverviewMode(true);
            popupSettings.setUseWideViewPort(true);
            popupSettings.setDatabaseEnabled(true);
            popupSettings.setAllowFileAccess(true);
            popupSettings.setAllowContentAccess(true);
            popupSettings.setLoadsImagesAutomatically(true);
            popupSettings.setMediaPlaybackRequiresUserGesture(false);

            // Takes the main user agent minus the wv marker; if the marker is already gone, as
            // after onResume's rewrite, a fixed browser-like agent built from the OS release and
            // device model is used instead.
            String mainUA = mainSettings.getUserAgentString();
            String realUA = mainUA.contains("; wv)")
                    ? mainUA.replace("; wv)", ")")
                    : "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE +
                    "; " + Build.MODEL + ") AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
            popupSettings.setUserAgentString(realUA);

            // Third-party cookies are accepted for the popup too, which sign-in pages served from
            // another domain need.
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setAcceptThirdPartyCookies(popupWebView, true);
            cm.flush();

            popupWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.d(TAG, "Popup onPageStarted: " + url);
                    // Flushed at start and end of each popup page so cookies set during the login
                    // flow are on disk before the main view reads them.
                    CookieManager.getInstance().flush();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d(TAG, "Popup onPageFinished: " + url);
                    CookieManager.getInstance().flush();
                    String cookies = CookieManager.getInstance().getCookie(url);
                    Log.d(TAG, "\uD83C\uDF6A Popup cookies: " + (cookies != null && !cookies.isEmpty() ? "present" : "none"));

                    if (isOAuthCallback(url)) {
                        Uri parsed = Uri.parse(url);
                        if (parsed.getHost() != null) {
                            final String domain = getRootDomain(url);
                            Log.d(TAG, "\uD83C\uDF10 Extracted domain: " + domain);

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                CookieManager.getInstance().flush();
                                dismissPopup();
                                syncCookiesToMainWebView(domain);
                                if (layout != null && layout.view != null) {
                                    layout.view.loadUrl(domain);
                                }
                            }, 1500);
                        }
                    }
                }

                // Only the external schemes of handleExternalScheme are intercepted; all other
                // URLs load inside the popup itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (handleExternalScheme(MainActivity.this, url)) return true;
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    if (handleExternalScheme(MainActivity.this, url)) return true;
                    return false;
                }
            });

            // A window.close() from the popup page dismisses the dialog, which triggers the
            // dismiss listener below.
            popupWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    CookieManager.getInstance().flush();
                    dismissPopup();
                }
            });

            popupDialog = new Dialog(MainActivity.this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            popupDialog.setContentView(popupWebView);
            popupDialog.setCancelable(true);
            // Runs however the dialog closes, whether by back, dismissPopup or window.close. After
            // 500 ms it syncs cookies for the main page's root domain and reloads it; a main view
            // with no URL gives an empty string, which getRootDomain returns unchanged.
            popupDialog.setOnDismissListener(dialogInterface -> {
                CookieManager.getInstance().flush();
                if (layout != null && layout.view != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        String current = layout.view.getUrl();
                        String domain = getRootDomain(current != null ? current : "");
                        syncCookiesToMainWebView(domain);
                        layout.view.reload();
                    }, 500);
                }
                popupWebView = null;
                popupDialog = null;
            });
            popupDialog.show();

            // The new window attaches to popupWebView only once the transport holds it and the
            // message is sent.
            WebView.WebViewTransport transport =
                    (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread; the dismiss listener nulls the
     * same fields, so a second call finds nothing to dismiss.
     */
    private void dismissPopup() {
        runOnUiThread(() -> {
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
            popupWebView = null;
            popupDialog = null;
        });
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are no decodable image.
     */
    private static Bitmap convertString64ToImage(String base64String) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Builds external storage/Download/<package>/Files/MI_<ddMMyyyy_HHmmss_SSS>.jpg; the
     * millisecond part keeps two saves within one second apart. Returns null when the folder is
     * missing and cannot be created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Download/" + getApplicationContext().getPackageName() + "/Files");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss_SSS").format(new Date());
        String mImageName="MI_"+ timeStamp +".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }


    /**
     * WebView subclass whose window visibility handling passes any value other than GONE on as
     * VISIBLE, so an INVISIBLE window is reported as visible; GONE is not passed to super at all.
     */
    public class MediaWebView extends WebView {

        public MediaWebView(Context context) {
            super(context);
        }

        public MediaWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MediaWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        protected void onWindowVisibilityChanged(int visibility) {
            if(visibility != View.GONE){
                super.onWindowVisibilityChanged(View.VISIBLE);
            }
        }
    }

    private void playVideo()
    {

    }

    /**
     * Allows API asset injection when allowApi is yes and appPaied is try or a number of at least
     * 3. For example 2 gives false, 3 gives true, no gives false and a non-numeric value such as
     * abc gives false through NumberFormatException.
     */
    private boolean shouldInjectApiAssets() {
        try {
            if (appData == null || appData.getAllowApi() == null || !appData.getAllowApi().equals("yes")) {
                return false;
            }

            String appPaied = appData.getAppPaied();
            if (appPaied == null || appPaied.equals("no")) {
                return false;
            }
            if (appPaied.equals("try")) {
                return true;
            }

            // numeric plans from level 3 upwards include the web API
            try {
                return Integer.parseInt(appPaied) >= 3;
            } catch (NumberFormatException e) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "shouldInjectApiAssets failed", e);
            logClientIssue("should_inject_api", e.getMessage());
            return false;
        }
    }

    /**
     * Prefers the trimmed app id from appData, then the one in Constants, else the empty string,
     * which the inject methods treat as a reason to skip and report.
     */
    private String getApiAppIdForInjection() {
        try {
            if (appData != null && appData.getAppId() != null && !appData.getAppId().trim().isEmpty()) {
                return appData.getAppId().trim();
            }
            if (Constants.APP_ID != null && !Constants.APP_ID.trim().isEmpty()) {
                return Constants.APP_ID.trim();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Reports a client-side problem to the backend on a background thread.
    private void logClientIssue(String step, String message) {
        try {
            final String appId = getApiAppIdForInjection();
            final String safeStep = step != null ? step : "unknown";
            final String safeMessage = message != null ? message : "";

            // Each report gets its own thread so the caller never waits on the network; failures
            // are swallowed so a report can never raise into the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("app_id", appId);
                        params.put("step", safeStep);
                        params.put("message", safeMessage);
                        params.put("device", "android");
                        params.put("app_paied", (appData != null && appData.getAppPaied() != null) ? appData.getAppPaied() : "");
                        params.put("allow_api", (appData != null && appData.getAllowApi() != null) ? appData.getAllowApi() : "");
                        new MyPostClass().sendPostRequest("https://app-builder.example/w2a/process/log_android_client.php", params);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        } catch (Exception ignored) {
        }
    }

    /**
     * CSS is injected before JS, each in its own try, so a failure in one does not skip the other.
     */
    private void safeInjectApiAssets() {
        try {
            injectCSS();
        } catch (Exception e) {
            Log.e(TAG, "injectCSS failed", e);
            logClientIssue("inject_css", e.getMessage());
        }
        try {
            injectJS();
        } catch (Exception e) {
            Log.e(TAG, "injectJS failed", e);
            logClientIssue("inject_js", e.getMessage());
        }
    }

    /**
     * Appends a script tag for the app's web2app.js under the backend's webapi path to the current
     * page's body. The javascript: URL runs in the page without navigating; a page without a body
     * is skipped silently, while a missing view or app id is reported.
     */
    private void injectJS() {
        if (!shouldInjectApiAssets()) return;

        if (layout == null || layout.view == null) {
            logClientIssue("inject_js", "webview not ready");
            return;
        }

        String appId = getApiAppIdForInjection();
        if (appId.isEmpty()) {
            logClientIssue("inject_js", "missing app id");
            return;
        }

        layout.view.loadUrl("javascript:(function(){try{var p=document.getElementsByTagName('body')[0];if(!p){return;}var s=document.createElement('script');s.type='text/javascript';s.src='https://app-builder.example/w2a/webapi/"
                + appId
                + "/web2app.js';s.onload=function(){console.log('w2a api js loaded');};s.onerror=function(){console.log('w2a api js load error');};p.appendChild(s);}catch(e){console.log('w2a inject js err:'+e);}})()");
    }

    /**
     * Same pattern as injectJS, adding a stylesheet link for the app's web2app.css to the head of
     * the current page.
     */
    private void injectCSS() {
        if (!shouldInjectApiAssets()) return;

        if (layout == null || layout.view == null) {
            logClientIssue("inject_css", "webview not ready");
            return;
        }

        String appId = getApiAppIdForInjection();
        if (appId.isEmpty()) {
            logClientIssue("inject_css", "missing app id");
            return;
        }

        layout.view.loadUrl("javascript:(function(){try{var p=document.getElementsByTagName('head')[0];if(!p){return;}var st=document.createElement('link');st.rel='stylesheet';st.type='text/css';st.href='https://app-builder.example/w2a/webapi/"
                + appId + "/web2app.css';p.appendChild(st);}catch(e){console.log('w2a inject css err:'+e);}})()");
    }

    /**
     * setIntent comes first so onResume, which runs next, reads the new extras;
     * handleDeepLinkIntent clears its link from this intent, so onResume's own call finds nothing
     * to load again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLinkIntent(intent);
    }



    /**
     * View lookup holder whose initialisers call findViewById on the activity, so it must be built
     * after setContentView or every field is null. mainLayout and mainView refer to the same view.
     */
    class Layout{
        ConstraintLayout rootLayout = findViewById(R.id.constraintLayout);
        FrameLayout splash = findViewById(R.id.splashLayout);
        ImageView imageView = findViewById(R.id.splash);
        FrameLayout slideMenu = findViewById(R.id.SlideMenu);
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swipeContainer);
        WebView view = findViewById(R.id.webViewMain);
        LinearLayout menuly = findViewById(R.id.MenuLinearLayout);
        Button bmenu = findViewById(R.id.bmenu);
        LinearLayout mainView = findViewById(R.id.mainLayout);
        Button pniyot = findViewById(R.id.pniyot);
        ProgressBar progress = findViewById(R.id.progressBar);
        ProgressBar progress2 = findViewById(R.id.progressBar2);
        TextView progressPercentTextView = findViewById(R.id.progressPercentTextView);
        TextView creditLabel = findViewById(R.id.creditLabel);
        LinearLayout headerLine = findViewById(R.id.headerLine);

        AppBarLayout appBar = findViewById(R.id.appbar);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        FrameLayout pushLayout = findViewById(R.id.pushLayout);
        TableLayout pushList = findViewById(R.id.pushList);
        FloatingActionButton fab = findViewById(R.id.fab);
        FrameLayout modalLayout = findViewById(R.id.modalLayout);
        ImageView noInternet = findViewById(R.id.noInternet);
        Button btnTryAgain = findViewById(R.id.btnTryAgain);

        public Layout() {}
    }


    /**
     * Client of the main WebView. After each page finishes it injects the API assets and the popup
     * scripts; navigation requests go through a fixed chain of checks that sends non-web schemes
     * out, leaves some URLs to the WebView and loads all others itself, optionally with the token
     * appended.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            playVideo();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            super.onPageFinished(view, url);

            // Runs on every finished page, so the API assets are added again after each
            // navigation.
            safeInjectApiAssets();

            String elementorDebugJs =
                    "(function() {" +
                            "  var hasEPF = !!(window.elementorProFrontend);" +
                            "  var hasPopup = !!(window.elementorProFrontend && window.elementorProFrontend.modules && window.elementorProFrontend.modules.popup);" +
                            "  var hasJQ = !!(window.jQuery);" +
                            "  try { android.log('w2a debug: elementorProFrontend=' + hasEPF + ' popup=' + hasPopup + ' jQuery=' + hasJQ); } catch(e) {}" +
                            "  var links = document.querySelectorAll('a[href*=\"elementor-action\"]');" +
                            "  try { android.log('w2a debug: found ' + links.length + ' elementor-action links'); } catch(e) {}" +
                            "  links.forEach(function(l) { try { android.log('w2a debug link href: ' + l.getAttribute('href')); } catch(e) {} });" +
                            "})();";

            // Exposes an object named android whose log method writes to logcat. Because a bridge
            // added here shows up in pages only after a later load, the injected scripts wrap
            // android.log in try.
            view.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void log(String msg) {
                    Log.d(TAG, "\uD83D\uDCF1 JS: " + msg);
                }
            }, "android");

            // Logs whether the popup module and jQuery exist and lists every elementor-action link
            // on the page.
            view.evaluateJavascript(elementorDebugJs, null);

            // Binds the elementor-action links to popups with the script constant described above.
            view.evaluateJavascript(ELEMENTOR_FIX_JS, null);

            CookieManager.getInstance().flush();
        }

        /**
         * Only the three connection-loss descriptions show the offline overlay, and only for paid
         * apps whose disableNoInternet setting is 1. The overlay uses the downloaded no-internet
         * image when cached, else the bundled one; Try again hides it and reloads.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            final String[] errors = {
                    "net::ERR_ADDRESS_UNREACHABLE",
                    "net::ERR_INTERNET_DISCONNECTED",
                    "net::ERR_CONNECTION_CLOSED"
            };
            boolean exists = Arrays.asList(errors).contains(error.getDescription());

            if (exists && appData != null) {
                if(!appData.getAppPaied().equals("no") && appSetting != null) {
                    if(appData.getSettings().getDisableNoInternet().equals("1")) {
                        if(SharedPref.shared().getStringForKey(getApplicationContext(), "noIntenetImage") != null) {
                            Bitmap bmp = Utils.decodeBase64(SharedPref.shared().getStringForKey(getApplicationContext(), "noIntenetImage"));
                            layout.modalLayout.setBackground(new BitmapDrawable(getResources(), bmp));
                            layout.noInternet.setImageBitmap(bmp);
                        } else {
                            layout.modalLayout.setBackground(getResources().getDrawable(R.drawable.img_no_internet));
                            layout.noInternet.setImageDrawable(getResources().getDrawable(R.drawable.img_no_internet));
                        }
                        layout.modalLayout.setVisibility(View.VISIBLE);

                        layout.btnTryAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layout.modalLayout.setVisibility(View.GONE);
                                layout.view.reload();
                            }
                        });
                    }
                }
            }
        }

        /**
         * The order of checks matters: mail, phone and SMS go to system intents first,
         * elementor-action links stay in the WebView, then app schemes, messaging links, PDFs,
         * w2a: rewrites and GIF data URLs are handled before the default branch loads the URL
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading (old): " + url);

            if (url.startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }
            // A failure to start the dialer is logged, and the URL is still consumed so the
            // WebView does not try to load it.
            if (url.startsWith("tel:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e(TAG, "tel: failed: " + e.getMessage());
                }
                return true;
            }
            if (url.startsWith("sms:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }

            if (isElementorAction(url)) {
                Log.d(TAG, "Elementor action \u2014 allowing WebView to handle");
                return false;
            }

            final String[] schemeList = {
                    "market://", "whatsapp://", "facebook://", "fb://", "waze://",
                    "picpay://", "skype://", "snapchat://", "spotify://", "twitter://",
                    "vimeo://", "youtube://", "pinterest://", "paypal://",
                    "fb-messenger://", "instagram://", "googlevoice://", "googletranslate://",
                    "googlesheets://", "googlemaps://", "googledrive://", "googlecalendar://",
                    "google://", "flicker://", "bepgenapp://"
            };
            final List<String> scheme = Arrays.asList(schemeList);
            String schemePrefix = "";
            int pos = url.indexOf("://");
            if (pos > 0) schemePrefix = url.substring(0, pos + 3);

            if (url.startsWith("market:") || scheme.contains(schemePrefix)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            if(url.startsWith("whatsapp://")){
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                layout.view.goBack();
                return true;
            }

            if(url.startsWith("intent://user")) {
                String[] arr = url.split("/");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/"+arr[3])));
                return true;
            }

            // PDF links open in an external viewer; with none installed false is returned so the
            // WebView tries the load itself.
            if (url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                try {
                    view.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }


            if (url.startsWith("w2a:")) {
                view.loadUrl(url.replaceFirst("w2a", "https"));
                return true;
            }

            // GIF data URLs are left for the WebView to render.
            if (url.startsWith("data:image/gif;"))
                return false;


            if (url.startsWith("https://facebook.com") || url.startsWith("https://twitter.com") || url.startsWith("https://api.whatsapp.com")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            // The token is skipped when the URL already carries it, so it is never added twice,
            // and for elementor-action links.
            if(appData != null && !appData.getAppPaied().equals("no")){
                if(!url.contains("web2applicationtoken") && !url.contains("elementor-action")){
                    if(appSetting.getAndoidConcatToken().equals("1") && userToken != null && !userToken.isEmpty()){
                        url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
                    }
                }
            }

            // Returning true after loadUrl means the WebView does not also run its own navigation
            // for this request.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldOverrideUrlLoading (new)");
            String url = request.getUrl().toString();

            if (url.startsWith("mailto:")) {
                startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }

            if (url.startsWith("tel:")) {
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e(TAG, "tel: failed: " + e.getMessage());
                }
                return true;
            }

            if (url.startsWith("sms:")) {
                startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }

            if (isElementorAction(url)) {
                Log.d(TAG, "Elementor action \u2014 allowing WebView to handle");
                return false;
            }

            final String[] schemeList = {"market://", "facebook://", "fb://", "waze://",
                    "picpay://", "skype://", "snapchat://", "spotify://", "twitter://",
                    "vimeo://", "youtube://", "pinterest://", "paypal://",
                    "fb-messenger://", "instagram://", "googlevoice://", "googletranslate://",
                    "googlesheets://", "googlemaps://", "googledrive://", "googlecalendar://",
                    "google://", "flicker://", "bepgenapp://"};
            final List<String> scheme = Arrays.asList(schemeList);
            String schemePrefix = "";
            int pos = url.indexOf("://");
            if (pos > 0){
                schemePrefix = url.substring(0, pos+3);
            }

            if(url.startsWith("market:") || scheme.contains(schemePrefix)){
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            // The link goes to the external app, and the main WebView then steps back one history
            // entry.
            if(url.startsWith("whatsapp://")){
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                layout.view.goBack();
                return true;
            }

            if(url.startsWith("intent://user")) {
                String[] arr = url.split("/");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/"+arr[3])));
                return true;
            }


            if (url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                try {
                    view.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            if (url.startsWith("w2a:")) {
                view.loadUrl(url.replaceFirst("w2a", "https"));
                return true;
            }

            if (url.startsWith("data:image/gif;"))
                return false;

            if (url.startsWith("https://facebook.com") || url.startsWith("https://twitter.com") || url.startsWith("https://api.whatsapp.com")) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            if(appData != null && !appData.getAppPaied().equals("no")){
                if(!url.contains("web2applicationtoken") && !url.contains("elementor-action")){
                    if(appSetting.getAndoidConcatToken().equals("1") && userToken != null && !userToken.isEmpty()){
                        url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
                    }
                }
            }
            view.loadUrl(url);
            return true;
        }
    }

    private String getRootDomain(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();

            if (host == null || scheme == null) return url;

            String[] parts = host.split("\\.");

            if (parts.length >= 2) {
                String rootDomain = parts[parts.length - 2] + "." + parts[parts.length - 1];
                return scheme + "://" + rootDomain;
            }

            return scheme + "://" + host;

        } catch (Exception e) {
            Log.e(TAG, "\u274C getRootDomain failed", e);
            return url;
        }
    }

    private void handleDeepLinkIntent(Intent intent) {
        if (intent == null || layout == null || layout.view == null) {
            return;
        }

        String deepUrl = null;

        Uri dataUri = intent.getData();
        if (dataUri != null) {
            deepUrl = dataUri.toString();
        } else if (intent.getExtras() != null && intent.getExtras().get("deepLink") != null) {
            deepUrl = intent.getExtras().get("deepLink").toString();
        }

        if (deepUrl == null || deepUrl.isEmpty()) {
            return;
        }

        url = deepUrl.startsWith("w2a://")
                ? deepUrl.replaceFirst("w2a://", "https://")
                : deepUrl;

        if (appData != null
                && appSetting != null
                && !appData.getAppPaied().equals("no")
                && appSetting.getAndoidConcatToken() != null
                && appSetting.getAndoidConcatToken().equals("1")
                && userToken != null
                && !userToken.isEmpty()) {
            url += (url.contains("?")) ? "&dev=android&web2applicationtoken=" + userToken : "?dev=android&web2applicationtoken=" + userToken;
        }

        // Handled once: a later resume keeps the page the user is on.
        intent.removeExtra("deepLink");
        intent.setData(null);
        layout.view.loadUrl(url);
    }

    /**
     * Back order: close an open popup, else go back in WebView history, else ask to exit with
     * texts from settings, defaulting to Exit, Do you want to exit?, Yes and No. Yes finishes the
     * activity, which onDestroy then follows by ending the process.
     */
    private void handleAppBack() {
        if (popupDialog != null && popupDialog.isShowing()) {
            dismissPopup();
            return;
        }
        if (layout != null && layout.view != null && layout.view.canGoBack()) {
            layout.view.goBack();
            return;
        }

        String exitTitle = (appSetting != null && appSetting.getExitTitle() != null) ? appSetting.getExitTitle() : "Exit";
        String exitMessage = (appSetting != null && appSetting.getExitMessage() != null) ? appSetting.getExitMessage() : "Do you want to exit?";
        String exitYes = (appSetting != null && appSetting.getExitYes() != null) ? appSetting.getExitYes() : "Yes";
        String exitNo = (appSetting != null && appSetting.getExitNo() != null) ? appSetting.getExitNo() : "No";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(exitTitle)
                .setMessage(exitMessage)
                .setCancelable(false)
                .setPositiveButton(exitYes, (dialog, id) -> finish())
                .setNegativeButton(exitNo, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Answers the pending file chooser. Cancel sends null; OK sends the picked URIs from ClipData
     * for a multi-select, the data string for a single pick, or the capture file when the result
     * carries neither. file_path is cleared afterwards, since the WebView expects one answer per
     * chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Uri[] results=null;
        if(resultCode == Activity.RESULT_CANCELED && requestCode == file_req_code){
            file_path.onReceiveValue(null);
            return;
        } else if(resultCode == Activity.RESULT_OK && requestCode == file_req_code){
            if(file_path==null){
                return;
            }
            ClipData clipData;
            String stringData;
            try {
                // Read inside try because a camera app can return without an intent; both values
                // then count as absent.
                clipData = data.getClipData();
                stringData = data.getDataString();
            }catch (Exception e){
                clipData = null;
                stringData = null;
            }
            // The camcorder's file is the answer once it holds a recording; else the camera's photo.
            String captured = video_file_data != null && (cam_file_data == null || new File(Uri.parse(video_file_data).getPath()).length() > 0) ? video_file_data : cam_file_data;
            // With both captures offered and a recording made, the video file is non-empty, so its
            // URI is returned; after a photo, the empty video temp file has length 0 and
            // cam_file_data wins.
            if (clipData == null && stringData == null && captured != null) {
                results = new Uri[]{Uri.parse(captured)};
            }else{
                if (clipData != null) { // checking if multiple files selected or not
                    // Every selected item's URI is copied in order into an array of the same size.
                    final int numSelectedFiles = clipData.getItemCount();
                    results = new Uri[numSelectedFiles];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    results = new Uri[]{Uri.parse(stringData)};
                }
            }
        }
        file_path.onReceiveValue(results);
        file_path=null;
    }

    /**
     * Creates an empty img_<yyyyMMdd_HHmmss>_<random>.jpg in public Pictures for the camera to
     * fill; createTempFile adds the random part, so two calls within one second do not collide.
     */
    private File create_image() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_"+timeStamp+"_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName,".jpg",storageDir);
    }

    /**
     * Creates an empty file_<timestamp>_<random>.mp4, also in public Pictures, for the camcorder
     * to fill.
     */
    private File create_video() throws IOException{
        String file_name = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String new_name = "file_"+file_name+"_";
        File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(new_name, ".mp4", sd_directory);
    }


    /**
     * On API 33 and later, one granted media, camera or write permission is enough; on API 23 and
     * later, read or write storage or camera. Otherwise the configured permission set is requested
     * and false is returned, so this chooser call is answered with null and the user must try
     * again after granting.
     */
    public boolean file_permission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            requestCameraPermission();
            return false;
        }
    }

    /**
     * Builds one request with code 100 from settings: notifications on API 33 and later, media or
     * storage plus camera when askCameraFiles is 1, location when askLocation is 1, and microphone
     * when askAudio is 1. For example API 30 with only askLocation at 1 asks for coarse and fine
     * location; an empty list requests nothing.
     */
    private void requestCameraPermission() {
        List<String> perms = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        if (this.appSetting != null && this.appSetting.getAskCameraFiles() != null && this.appSetting.getAskCameraFiles().equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms.add(Manifest.permission.READ_MEDIA_IMAGES);
                perms.add(Manifest.permission.READ_MEDIA_AUDIO);
                perms.add(Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            perms.add(Manifest.permission.CAMERA);
        }

        if (this.appSetting != null && this.appSetting.getAskLocation() != null && this.appSetting.getAskLocation().equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                perms.add(Manifest.permission.NEARBY_WIFI_DEVICES);
            } else {
                perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        if (this.appSetting != null && this.appSetting.getAskAudio() != null && this.appSetting.getAskAudio().equals("1")) {
            perms.add(Manifest.permission.RECORD_AUDIO);
            perms.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        String[] permissions = perms.toArray(new String[0]);

        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }


    /**
     * Results are not acted on here; file_permission reads the new grants the next time a chooser
     * opens.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
    }

    /**
     * A broadcast without a token extra is ignored, so an earlier token stays in place.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                userToken = token;
                Log.i(TAG, "token received");
            }
        }
    };

    @Override
    public void onValidationSucceeded() {
        // isEdit decides between updating the stored member and creating a new one with the same
        // form data.
        if(isEdit){
            submitUpdateForm();
        } else {
            submitSignupForm();
        }
    }

    /**
     * Shows each collated message on its EditText; errors attached to other view types are not
     * displayed.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getApplicationContext());

            if (view instanceof EditText) {((EditText) view).setError(message);}
        }
    }

    /**
     * Hides the form at once and posts the member as JSON to the sign-up endpoint, always
     * unapproved and unblocked. On success the profile, the app id and NOT_FIRST_RUN are saved to
     * SharedPref; then on the UI thread the token poll restarts and the member button is set up
     * when the signupForm setting is not 1.
     */
    private void submitSignupForm() {
        ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Processing...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        try {
            String name = inputName.getText().toString();
            String email = inputEmail.getText().toString();
            String phone = inputPhone.getText().toString();
            String birthdate = inputDOB.getText().toString();
            String category = inputCategory.getText().toString();
            signupForm.setVisibility(View.GONE);

            progressBar.show();
            String url = "https://app-builder.example/w2a/process/signup-form.php";
            JSONObject json = new JSONObject();
            json.put("app_id", appID);
            json.put("app_member_name", name);
            json.put("app_member_email", email);
            json.put("app_member_phone", phone);
            json.put("app_member_birthday", birthdate);
            json.put("app_member_approved", "no");
            json.put("app_member_blocked", "no");
            json.put("groups", category);

            AppRequest postRequest = new AppRequest();
            postRequest.postRequest(url, json.toString(), new AppRequest.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    SharedPref.shared().saveBoolWithKey(getApplicationContext(), true, Strings.NOT_FIRST_RUN);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), name, Strings.USER_NAME);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), email, Strings.USER_EMAIL);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), phone, Strings.USER_PHONE);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), birthdate, Strings.USER_DOB);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), category, Strings.USER_CATEGORY);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), appID, Strings.USER_APP_ID);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            // Restarting the poll reloads url with the token cookies, so the page
                            // sees the new member session.
                            postMacToken();
                            if(appSetting != null && !appSetting.getSignupForm().equals("1")){
                                configureFAB();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    Log.d("ERROR", error);
                    progressBar.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sign-up but sent as PUT; on success the stored profile is overwritten except
     * USER_APP_ID, which keeps the value from sign-up.
     */
    private void submitUpdateForm() {
        ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Processing...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        try {
            String name = inputName.getText().toString();
            String email = inputEmail.getText().toString();
            String phone = inputPhone.getText().toString();
            String birthdate = inputDOB.getText().toString();
            String category = inputCategory.getText().toString();
            signupForm.setVisibility(View.GONE);

            progressBar.show();

            // The member is found by the saved email, so a changed email is updated too.
            String url = "https://app-builder.example/w2a/process/signup-form.php?email="+Uri.encode(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL));
            JSONObject json = new JSONObject();
            json.put("app_id", appID);
            json.put("app_member_name", name);
            json.put("app_member_email", email);
            json.put("app_member_phone", phone);
            json.put("app_member_birthday", birthdate);
            json.put("app_member_approved", "no");
            json.put("app_member_blocked", "no");
            json.put("groups", category);

            AppRequest putRequest = new AppRequest();
            putRequest.putRequest(url, json.toString(), new AppRequest.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    SharedPref.shared().saveBoolWithKey(getApplicationContext(), true, Strings.NOT_FIRST_RUN);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), name, Strings.USER_NAME);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), email, Strings.USER_EMAIL);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), phone, Strings.USER_PHONE);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), birthdate, Strings.USER_DOB);
                    SharedPref.shared().saveStringWithKey(getApplicationContext(), category, Strings.USER_CATEGORY);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            if(appSetting != null && !appSetting.getSignupForm().equals("1")){
                                configureFAB();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    Log.d("ERROR", error);
                    progressBar.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog whose texts all come from settings. On confirm it sends DELETE for the
     * saved email; on success it removes every stored profile key but sets NOT_FIRST_RUN to true
     * so the form is not offered again at start, then hides the member button and the form.
     */
    private void deleteProfile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(appSetting.getFormLabelConfirmText());
        builder.setTitle(appSetting.getFormLabelConfirm());
        builder.setCancelable(false);

        builder.setPositiveButton(
                appSetting.getFormLabelConfirmYes(),
                (dialog, which) -> {
                    ProgressDialog progressBar = new ProgressDialog(this);
                    progressBar.setCancelable(false);
                    progressBar.setMessage("Processing...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    String email = SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL);
                    signupForm.setVisibility(View.GONE);

                    progressBar.show();
                    String url = "https://app-builder.example/w2a/process/signup-form.php?email="+Uri.encode(email);
                    AppRequest deleteRequest = new AppRequest();
                    deleteRequest.deleteRequest(url, new AppRequest.RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            SharedPref.shared().saveBoolWithKey(getApplicationContext(), true, Strings.NOT_FIRST_RUN);
                            SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_NAME);
                            SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_EMAIL);
                            SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_PHONE);
                            SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_DOB);
                            SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_CATEGORY);
                            SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_APP_ID);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.dismiss();
                                    layout.fab.setVisibility(View.GONE);
                                    signupForm.setVisibility(View.GONE);
                                }
                            });
                        }
                        @Override
                        public void onFailure(String error) {
                            Log.d("ERROR", error);
                            progressBar.dismiss();
                        }
                    });
                });

        builder.setNegativeButton(
                appSetting.getFormLabelConfirmCancel(),
                (dialog, which) -> {
                    dialog.cancel();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Polls the FCM_TOKEN preference 200 ms after the call and then every 1.5 s until it is
     * non-empty. It then sets the appUserToken and appUserDevice cookies for url, appends the
     * token query when configured and reloads url. With url null the token is stored but nothing
     * loads; each call starts its own poll.
     */
    private void postMacToken() {
        Log.d(TAG, "postMacToken");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                userToken = SharedPref.shared().getStringForKey(getApplicationContext(), "FCM_TOKEN");
                if(userToken != null && !userToken.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(url != null){
                                String cookieValue = "appUserToken=" + userToken + "; path=/";
                                CookieManager.getInstance().setCookie(url, cookieValue);
                                CookieManager.getInstance().setCookie(url, "appUserDevice=android");

                                if (appData != null && !appData.getAppPaied().equals("no")) {
                                    if (appSetting.getAndoidConcatToken().equals("1") && userToken != null && !userToken.isEmpty()) {
                                        // url keeps the appended query, so later checks for
                                        // web2applicationtoken in it find the token already
                                        // present.
                                        url += (url.contains("?")) ? "&dev=android&web2applicationtoken=" + userToken : "?dev=android&web2applicationtoken=" + userToken;
                                    }
                                }
                                layout.view.loadUrl(url);
                            }
                        }
                    });
                } else handler.postDelayed(this, 1500);
            }
        }, 200);
    }


    /**
     * Startup navigation: sets up the member button, then tabs and side menu for paid apps with
     * links, otherwise hides the tab bar. It consumes link and push_id extras, falls back to the
     * first menu link or the base URL, refreshes the cached splash and no-internet images and
     * hides the header when it is disabled.
     */
    private void configureWebView() {
        Log.d(TAG, "configureWebView");
        if(appSetting != null && !"1".equals(appSetting.getSignupForm())) configureFAB();
        if (appData != null && !"no".equals(appData.getAppPaied()) && safeAppLinks().size() > 0){
            configureTabs();
            configureSideMenu();
        } else {
            applyWebViewBottom(false);
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if (extras.get("link") != null) {
                url = extras.get("link").toString();
                if(appData != null && !appData.getAppPaied().equals("no") && appSetting.getAndoidConcatToken().equals("1") && userToken != null && !userToken.isEmpty()) {
                    url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
                }

                layout.view.loadUrl(url);
                getIntent().removeExtra("link"); // handled once: onResume does not load it again
            }

            // This counter call sends the push id in the query and only the device in the JSON
            // body, as a PUT.
            if (extras.get("push_id") != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("device", "android");
                    String push_id = extras.get("push_id").toString();
                    String url = "https://app-builder.example/w2a/process/save_push_counter.php?push_id="+push_id;
                    AppRequest putRequest = new AppRequest();
                    putRequest.putRequest(url, json.toString(), new AppRequest.RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, response);
                        }
                        @Override
                        public void onFailure(String error) {
                            Log.d(TAG, error);
                        }
                    });
                    getIntent().removeExtra("push_id"); // one open is counted once
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // url already holds the cached base URL when onCreate parsed the JSON, so this fallback
        // runs only without that cache or with an empty base URL. For a paid app with links A and
        // B it loads A; otherwise it loads the base URL.
        if(url == null || url.isEmpty()){
            if(appData != null){
                url = (!"no".equals(appData.getAppPaied()) && safeAppLinks().size() > 0)
                        ? safeAppLinks().get(0).getLinkUrl()
                        : appData.getBaseUrl();
            }

            if(appData != null && !appData.getAppPaied().equals("no") && userToken != null && !userToken.isEmpty()) {
                url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
            }
            if(url != null) {
                layout.view.loadUrl(url);
            }
        }

        // Both run on every start and download only when the stored image name is new or has
        // changed.
        checkSplashImage();
        checkNoInternetImage();

        if(appData != null){
            if("no".equals(appData.getAppHeaderEnable())){
                layout.headerLine.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Colours the member button, using default colours when unset, then continues only if a name
     * and email are stored. It anchors the button left for top-left or right otherwise and asks
     * the backend whether the member still exists; a found member shows the button, whose tap
     * opens the form in edit mode.
     */
    private void configureFAB() {
        String buttonColor = appSetting.getAndroidMemberButtonBgcolor();
        String textColor = appSetting.getAndroidMemberButtonTextColor();

        if(buttonColor == null) buttonColor = "#FFFFFF";
        if(textColor == null) textColor = "#CCCCCC";

        layout.fab.setBackgroundColor(Color.parseColor(buttonColor));
        layout.fab.setColorFilter(Color.parseColor(textColor));

        if (SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_NAME) != null && !SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_NAME).isEmpty() &&
                SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL) != null && !SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL).isEmpty()) {

            ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);

            if(appSetting != null && appSetting.getShowEditMemberIn().equals("top-left")){
                constraintSet.connect(layout.fab.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            } else {
                constraintSet.connect(layout.fab.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            }


            constraintSet.applyTo(constraintLayout);

            // Only a profile saved under this app id is checked with the backend; one saved under
            // another app id hides the button.
            if(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_APP_ID) != null && SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_APP_ID).equals(appID)){
                String email = SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL);
                String url = "https://app-builder.example/w2a/process/signup-form.php?email="+Uri.encode(email);

                AppRequest getRequest = new AppRequest();
                getRequest.getRequest(url, new AppRequest.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // optJSONObject(0) gives null for an empty array, which is treated as
                            // the member being gone: the stored profile is cleared and button and
                            // form are hidden.
                            JSONObject jsonObject = jsonArray.optJSONObject(0);

                            if(jsonObject != null){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        layout.fab.setVisibility(View.VISIBLE);
                                        layout.fab.setOnClickListener(v -> {
                                            isEdit = true;
                                            configureSignupForm();
                                        });
                                    }
                                });
                            } else {
                                SharedPref.shared().saveBoolWithKey(getApplicationContext(), true, Strings.NOT_FIRST_RUN);
                                SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_NAME);
                                SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_EMAIL);
                                SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_PHONE);
                                SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_DOB);
                                SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_CATEGORY);
                                SharedPref.shared().removeForKey(getApplicationContext(), Strings.USER_APP_ID);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layout.fab.setVisibility(View.GONE);
                                        findViewById(R.id.signupForm).setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("ERROR", error);
                    }
                });
            } else {
                layout.fab.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds form views, labels, colours and optional fields from settings, loads the header image,
     * pre-fills from SharedPref in edit mode, wires the date and category pickers, fetches the
     * category list and sets the button handlers. It runs again each time the form is opened, so
     * views, listeners and categories are rebound and refetched every time.
     */
    private void configureSignupForm() {
        validator = new Validator(this);
        validator.setValidationListener(this);

        signupForm = findViewById(R.id.signupForm);
        inputName = findViewById(R.id.inputName);
        inputEmail = findViewById(R.id.inputEmail);
        inputPhone = findViewById(R.id.inputPhone);
        inputDOB = findViewById(R.id.inputDOB);
        inputCategory = findViewById(R.id.inputCategory);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnClose = findViewById(R.id.btnClose);
        btnDelete = findViewById(R.id.btnDelete);
        btnClose2 = findViewById(R.id.btnClose2);
        btnDone = findViewById(R.id.btnDone);
        appMemberCategoriesLayout = findViewById(R.id.appMemberCategoriesLayout);
        selectGroupTitle = findViewById(R.id.selectGroupTitle);
        listView = findViewById(R.id.listView);
        formHeaderImage = findViewById(R.id.formHeaderImage);
        titleLabel = findViewById(R.id.titleLabel);
        descLabel = findViewById(R.id.descLabel);
        hintName = findViewById(R.id.hintName);
        hintEmail = findViewById(R.id.hintEmail);
        hintPhone = findViewById(R.id.hintPhone);
        hintDOB = findViewById(R.id.hintDOB);
        hintCategory = findViewById(R.id.hintCategory);

        titleLabel.setText(appSetting.getFormLabelTitle());
        descLabel.setText(appSetting.getFormLabelDesc());
        hintName.setHint(appSetting.getFormLabelName());
        hintEmail.setHint(appSetting.getFormLabelEmail());
        hintPhone.setHint(appSetting.getFormLabelPhone());
        hintDOB.setHint(appSetting.getFormLabelBirth());
        hintCategory.setHint(appSetting.getFormLabelGroup());
        btnSubmit.setText(appSetting.getFormLabelSubmit());
        btnSubmit.setBackground(Utils.generateButton(appSetting.getFormLabelSubmitBgcolor()));
        btnSubmit.setTextColor(Color.parseColor(appSetting.getFormLabelSubmitTextColor()));
        btnDelete.setText(appSetting.getFormLabelDelete());
        btnDelete.setBackground(Utils.generateButton(appSetting.getFormLabelDeleteBgcolor()));
        btnDelete.setTextColor(Color.parseColor(appSetting.getFormLabelDeleteTextColor()));
        selectGroupTitle.setText(appSetting.getFormLabelSelectGroupTitle());
        btnDone.setText(appSetting.getFormLabelDone());

        // An active flag of 0 hides that field; any other value leaves it shown.
        if(appSetting.getFormLabelPhoneActive() == 0) hintPhone.setVisibility(View.GONE);
        if(appSetting.getFormLabelBirthActive() == 0) hintDOB.setVisibility(View.GONE);
        if(appSetting.getFormLabelGroupActive() == 0) hintCategory.setVisibility(View.GONE);


        // bannerKey is both the image URL and the SharedPref key of its base64 copy: a cached copy
        // is shown directly, otherwise it is downloaded to the cache in the background and shown
        // right away through Picasso.
        String bannerKey = appSetting.getFormHeaderImage();
        if(bannerKey != null && !bannerKey.isEmpty()) {
            if (SharedPref.shared().getStringForKey(this, bannerKey) != null) {
                Bitmap bitmap = Utils.decodeBase64(SharedPref.shared().getStringForKey(this, bannerKey));
                formHeaderImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            } else {
                downloadImage(appSetting.getFormHeaderImage(), bannerKey);
                Target mTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        formHeaderImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
                    @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {}
                };
                Picasso.get().load(appSetting.getFormHeaderImage()).into(mTarget);
            }
        }

        signupForm.setVisibility(View.VISIBLE);

        if(isEdit){
            if (SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_NAME) != null)
                inputName.setText(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_NAME));
            if (SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL) != null)
                inputEmail.setText(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_EMAIL));
            if (SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_PHONE) != null)
                inputPhone.setText(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_PHONE));
            if (SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_DOB) != null)
                inputDOB.setText(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_DOB));
            if (SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_CATEGORY) != null)
                inputCategory.setText(SharedPref.shared().getStringForKey(getApplicationContext(), Strings.USER_CATEGORY));
            btnDelete.setVisibility(View.VISIBLE);
        }

        // Picked dates are written as yyyy-MM-dd in the US locale; the dialog opens on the last
        // picked date, or on today the first time.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);

            inputDOB.setText(dateFormat.format(myCalendar.getTime()));
        };

        // TYPE_NULL keeps the keyboard away, so a tap only opens the picker set up next.
        inputDOB.setInputType(InputType.TYPE_NULL);
        inputDOB.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signupForm.getWindowToken(), 0);

            new DatePickerDialog(MainActivity.this, date,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });


        inputCategory.setInputType(InputType.TYPE_NULL);
        inputCategory.setOnClickListener(v -> {
            appMemberCategoriesLayout.setVisibility(View.VISIBLE);
        });


        // Parses the category array with Gson, shows the names in a multi-choice list and
        // pre-checks entries whose isActive is true. selectedCategories starts empty, and
        // setItemChecked does not call the click listener, so pre-checked rows enter the list only
        // after being toggled.
        AppRequest getRequest = new AppRequest();
        getRequest.getRequest("https://app-builder.example/w2a/json/get_member_categories.php?appid="+appID, new AppRequest.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    AppMemberCategory[] appMemberCategories = gson.fromJson(jsonArray.toString(), AppMemberCategory[].class);

                    ArrayList<String> categories = new ArrayList<>();

                    for(AppMemberCategory cat: appMemberCategories){ categories.add(cat.getName()); }

                    selectedCategories = new ArrayList<String>();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            ArrayAdapter arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_checked, categories);

                            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            listView.setAdapter(arrayAdapter);
                            // The list has already toggled the row when this runs, so isChecked
                            // gives the state after the tap.
                            listView.setOnItemClickListener((parent, view, position, id) -> {
                                CheckedTextView v = (CheckedTextView) view;
                                String currentItem = categories.get(position);
                                if (v.isChecked())  selectedCategories.add(currentItem);
                                else selectedCategories.remove(currentItem);
                            });

                            for(int x =0; x < appMemberCategories.length; x++){
                                listView.setItemChecked(x, appMemberCategories[x].isActive());
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d("ERROR", error);
            }
        });


        // The keyboard is hidden first, then validation runs and calls back into
        // onValidationSucceeded or onValidationFailed.
        btnSubmit.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signupForm.getWindowToken(), 0);
            validator.validate();
        });

        btnDelete.setOnClickListener(v -> {
            deleteProfile();
        });

        btnClose.setOnClickListener(v -> {
            signupForm.setVisibility(View.GONE);
        });

        // Duplicates are dropped in first-seen order and the rest joined with a comma and space,
        // so A, B, A becomes "A, B"; this text is what is sent as groups.
        btnDone.setOnClickListener(v -> {
            appMemberCategoriesLayout.setVisibility(View.GONE);
            List<String> list = new ArrayList<>(new LinkedHashSet<>(selectedCategories));
            inputCategory.setText(String.join(", ", list));
        });

        btnClose2.setOnClickListener(v -> {
            appMemberCategoriesLayout.setVisibility(View.GONE);
        });

    }

    /**
     * Shows or hides the tab bar and sets the main layout's bottom margin to zero either way.
     */
    private void applyWebViewBottom(boolean tabsVisible) {

        if (layout == null || layout.appBar == null || layout.mainLayout == null) {
            return;
        }

        layout.appBar.setVisibility(tabsVisible ? View.VISIBLE : View.GONE);

        ViewGroup.LayoutParams lp = layout.mainLayout.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = 0;
            layout.mainLayout.setLayoutParams(lp);
        }
    }


    /**
     * Builds one tab per menu link plus an optional push-history tab, styled with the menu
     * colours. It returns early when the tab count already matches, so a second call adds nothing.
     * Selecting a tab loads its link, dials a tel: link, or shows push history for the extra last
     * tab.
     */
    private void configureTabs() {

        if (appLinks == null) {
            logClientIssue("configure_tabs", "appLinks null");
            applyWebViewBottom(false);
            return;
        }

        applyWebViewBottom(true);

        if(this.appSetting != null && this.appSetting.getPushHistoryTab().equals("1") && layout.tabLayout.getTabCount() == appLinks.size() + 1){
            return;
        }

        if(layout.tabLayout.getTabCount() == appLinks.size()){
            return;
        }

        String unselectedTextColor = "#FFFFFF";

        if(this.appData.getAppMenuUnselectedLinkColor() != null && !this.appData.getAppMenuUnselectedLinkColor().isEmpty()){
            unselectedTextColor = this.appData.getAppMenuUnselectedLinkColor();
        }

        layout.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        layout.tabLayout.setBackgroundColor(Color.parseColor(this.appData.getAppMenuBackground()));
        layout.tabLayout.setSelectedTabIndicatorColor(Color.parseColor(this.appData.getAppMenuLinkColor()));
        layout.tabLayout.setTabTextColors(Color.parseColor(unselectedTextColor), Color.parseColor(this.appData.getAppMenuLinkColor()));

        layout.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Positions below the link count are links; the only higher position is the
                // push-history tab added at the end.
                if (pos < appLinks.size()) {
                    layout.mainView.setVisibility(View.VISIBLE);
                    layout.pushLayout.setVisibility(View.GONE);
                    layout.modalLayout.setVisibility(View.GONE);
                    url = appLinks.get(pos).getLinkUrl();

                    // tel: links skip the token so the dialled number stays intact.
                    if(!appData.getAppPaied().equals("no") && appSetting.getAndoidConcatToken().equals("1") && !url.startsWith("tel:") && userToken != null && !userToken.isEmpty()) {
                        url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
                    }

                    if (url.startsWith("tel:")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Log.e(TAG, "tel tab: " + e.getMessage());
                        }
                    } else {
                        layout.view.loadUrl(url);
                    }
                } else {
                    layout.mainView.setVisibility(View.GONE);
                    layout.pushLayout.setVisibility(View.VISIBLE);
                    configurePushHistory();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            // Mirrors onTabSelected, so tapping the current tab loads its link again; this branch
            // also hides the offline overlay when the push tab is tapped again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                if (pos < appLinks.size()) {
                    layout.mainView.setVisibility(View.VISIBLE);
                    layout.pushLayout.setVisibility(View.GONE);
                    layout.modalLayout.setVisibility(View.GONE);
                    url = appLinks.get(pos).getLinkUrl();

                    if(!appData.getAppPaied().equals("no") && appSetting.getAndoidConcatToken().equals("1") && !url.startsWith("tel:") && userToken != null && !userToken.isEmpty()) {
                        url += (url.contains("?")) ? "&dev=android&web2applicationtoken="+userToken : "?dev=android&web2applicationtoken="+userToken;
                    }

                    if (url.startsWith("tel:")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Log.e(TAG, "tel tab reselect: " + e.getMessage());
                        }
                    } else {
                        layout.view.loadUrl(url);
                    }
                } else {
                    layout.mainView.setVisibility(View.GONE);
                    layout.modalLayout.setVisibility(View.GONE);
                    layout.pushLayout.setVisibility(View.VISIBLE);
                    configurePushHistory();
                }
            }
        });


        // The icon spec picks the drawable: empty gives a fixed fallback glyph, a value starting
        // with fa maps to a string resource named after it with hyphens and spaces turned into
        // underscores, so "fas fa-home" becomes fas_fa_home, and fas or fab choose the solid or
        // brand face. Anything else is an image URL cached under ICON_ plus the link text.
        for (int x = 0; x < appLinks.size(); x++) {
            final AppLink link = appLinks.get(x);
            final String[] arr = link.getLinkIcon().split(" ");

            int finalX = x;
            // Called on the UI thread, so runOnUiThread runs each block at once and
            // getTabAt(finalX) finds the tab just added.
            runOnUiThread(new Runnable() {
                public void run() {
                    layout.tabLayout.addTab(layout.tabLayout.newTab().setText(link.getLinkText()));

                    if(appData.getAppMenuIsRTL().equals("1")){
                        layout.tabLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
                    }

                    if(link.getLinkIcon().isEmpty()){
                        IconDrawable dr = new IconDrawable(getApplicationContext(), "\uf128", Color.parseColor(appData.getAppMenuLinkColor()), true, false);
                        layout.tabLayout.getTabAt(finalX).setIcon(dr);
                    } else {
                        if(link.getLinkIcon().startsWith("fa")){
                            boolean isSolid = arr[0].equals("fas");
                            boolean isBrand = arr[0].equals("fab");
                            String value  = link.getLinkIcon().replace("-", "_").replace(" ", "_");
                            int resId = getResourceIdByName(value);
                            // Each icon name must exist as a string resource; an id of 0 makes
                            // getString throw.
                            String code = getResources().getString(resId);
                            IconDrawable dr = new IconDrawable(getApplicationContext(), code, Color.parseColor(appData.getAppMenuLinkColor()), isSolid, isBrand);
                            layout.tabLayout.getTabAt(finalX).setIcon(dr);
                        } else {
                            String fileName = "ICON_" + link.getLinkText();
                            if(SharedPref.shared().getStringForKey(getApplicationContext(), fileName) != null) {
                                Bitmap bmp = Utils.decodeBase64(SharedPref.shared().getStringForKey(getApplicationContext(), fileName));
                                layout.tabLayout.getTabAt(finalX).setIcon(new BitmapDrawable(getResources(), bmp));
                            } else {
                                Utils utils = new Utils();
                                utils.downloadImageFromPath(getApplicationContext(), link.getLinkIcon(), fileName);
                                Target mTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        layout.tabLayout.getTabAt(finalX).setIcon(new BitmapDrawable(getResources(), bitmap));
                                    }
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {}

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        layout.tabLayout.getTabAt(finalX).setIcon(errorDrawable);
                                    }
                                };

                                Picasso.get().load(link.getLinkIcon()).into(mTarget);
                            }
                        }
                    }
                }
            });
        }

        // The push tab lands at index appLinks.size(), right after the last link tab, which is
        // where the tab listeners expect it.
        if(this.appSetting != null && this.appSetting.getPushHistoryTab().equals("1")){
            IconDrawable dr = new IconDrawable(getApplicationContext(), "\uf0f3", Color.parseColor(appData.getAppMenuLinkColor()), true, false);
            layout.tabLayout.addTab(layout.tabLayout.newTab().setText(this.appSetting.getPushHistoryTitle()));
            layout.tabLayout.getTabAt(appLinks.size()).setIcon(dr);
        }
    }

    /**
     * Adds a MenuItem view per link to the slide menu and shows the menu button, which toggles the
     * menu between visible and gone.
     */
    private void configureSideMenu() {
        for (AppLink link : appLinks) {
            MenuItem item = new MenuItem(this, null);
            item.setmenuline(link.getLinkText());
            item.setUrl(link.getLinkUrl());
            layout.menuly.addView(item);
        }
        layout.bmenu.setVisibility(View.VISIBLE);
        layout.bmenu.setOnClickListener(v -> {
            menuOpenOrClose = 1 - menuOpenOrClose;
            layout.slideMenu.setVisibility(menuOpenOrClose == 1 ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Returns 0 when no string resource with that name exists in this package.
     */
    public int getResourceIdByName(String aString) {
        return getResources().getIdentifier(aString, "string", getPackageName());
    }

    /**
     * Rebuilds the list from scratch on each call: every push becomes a row as wide as the
     * display, or as its height when ConfigHelper reports a landscape default, followed by a
     * divider row. Tapping a row returns to the web view and loads that push's link.
     */
    private void configurePushHistory() {
        layout.pushList.removeAllViews();
        for (int x = 0; x < appPush.size(); ++x) {
            final TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.item_push, null);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = (new ConfigHelper()).isDefaultLandscape(baseContext) ? metrics.heightPixels : metrics.widthPixels;

            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;

            LinearLayout linearLayout = row.findViewById(R.id.linearLayout);
            linearLayout.setLayoutParams(layoutParams);
            TextView date = row.findViewById(R.id.date);
            TextView time = row.findViewById(R.id.time);
            TextView title = row.findViewById(R.id.title);
            TextView message = row.findViewById(R.id.message);
            ImageView icon = row.findViewById(R.id.icon);

            AppPush item = appPush.get(x);

            // sendDate must contain a space: "DATE TIME" puts DATE in the date field and TIME in
            // the time field, and a value without a space makes index 1 throw.
            date.setText(item.getSendDate().split(" ")[0]);
            time.setText(item.getSendDate().split(" ")[1]);
            title.setText(item.getTitle());
            message.setText(item.getText());
            // Every row shows the same app icon, fetched by Picasso from the backend's icon path.
            Picasso.get().load("http://app-builder.example/w2a/images/icons/"+appData.getAppIcon()).into(icon);

            row.setOnClickListener(v -> {
                layout.mainView.setVisibility(View.VISIBLE);
                layout.modalLayout.setVisibility(View.GONE);
                layout.pushLayout.setVisibility(View.GONE);
                layout.view.loadUrl(item.getLink());
            });

            layout.pushList.addView(row);

            TableRow divider = (TableRow) getLayoutInflater().inflate(R.layout.item_divider, null);
            layout.pushList.addView(divider);
        }
    }

    /**
     * Pan is the default; keyboardLift set to 1 resizes the window instead so focused fields move
     * above the keyboard.
     */
    private void applyKeyboardSoftInputMode() {
        int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        if (appSetting != null && "1".equals(appSetting.getAndroidKeyboardLift())) {
            mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        getWindow().setSoftInputMode(mode);
    }

    /**
     * Offers to open location settings when the GPS provider is switched off.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your geolocation seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key presses go straight to handleAppBack and are consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            handleAppBack();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onBackPressed() {
        handleAppBack();
    }

    @Override
    public void onDestroy() {
        // Only when the app is left; a turn of the screen makes the activity anew in this process.
        if (isFinishing()) android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * On first run stores the splash name from app_splash in did_load_splash and downloads it into
     * the splashImage key; later runs download again when app_splash differs from the stored name.
     */
    public void checkSplashImage(){
        String fileName = SharedPref.shared().getStringForKey(this, "app_splash");

        if (SharedPref.shared().getStringForKey(this, "did_load_splash") == null) {
            SharedPref.shared().saveStringWithKey(this, fileName, "did_load_splash");
            downloadImage("http://app-builder.example/w2a/images/splashs/"+fileName, "splashImage");
        } else if (!fileName.equals(SharedPref.shared().getStringForKey(this, "did_load_splash"))) {
            downloadImage("http://app-builder.example/w2a/images/splashs/"+fileName, "splashImage");
        }
    }

    /**
     * Same scheme as checkSplashImage for the no-internet image, stored under the noIntenetImage
     * key read by onReceivedError.
     */
    public void checkNoInternetImage(){
        String fileName = SharedPref.shared().getStringForKey(this, "app_no_internet");

        if (SharedPref.shared().getStringForKey(this, "did_load_no_internet") == null) {
            SharedPref.shared().saveStringWithKey(this, fileName, "did_load_no_internet");
            downloadImage("http://app-builder.example/w2a/images/no-internet/"+fileName, "noIntenetImage");
        } else if (!fileName.equals(SharedPref.shared().getStringForKey(this, "did_load_no_internet"))) {
            downloadImage("http://app-builder.example/w2a/images/no-internet/"+fileName, "noIntenetImage");
        }
    }

    /**
     * Runs the blocking download on its own thread; errors are printed and otherwise ignored.
     */
    public void downloadImage(String src, String key){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadImageFromPath(src, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches path over HttpURLConnection. On HTTP 200 it decodes the bitmap, stores it base64
     * under key and, on the UI thread, shows it as the splash for splashImage, or in the form
     * header for any key except noIntenetImage. Other responses and any exception leave the cache
     * untouched.
     */
    public void DownloadImageFromPath(String path, String key){
        try {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                SharedPref.shared().saveStringWithKey(this, Utils.encodeTobase64(bmp), key);
                in.close();
                Drawable drawable = new BitmapDrawable(getResources(), bmp);
                runOnUiThread(() -> {
                    if(key.equals("splashImage")){
                        layout.splash.setBackground(drawable);
                        layout.imageView.setImageBitmap(bmp);
                    } else if(!key.equals("noIntenetImage")){
                        formHeaderImage = findViewById(R.id.formHeaderImage);
                        formHeaderImage.setImageDrawable(drawable);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Reads the Wi-Fi MAC address from WifiManager and returns a fixed message string when it is
     * null.
     */
    public String getMacAddress(Context context){
        WifiManager wim= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac_s =wim.getConnectionInfo() .getMacAddress();

        if(mac_s == null) {
            mac_s = "Device don't have mac address or wi-fi is disabled";
        }
        return mac_s;
    }
}
