/*
 * Robolectric tests of MainActivity, the app's web screen, reached through FirstActivity after
 * Firebase hands over the token "tok". Before each start, Host.paid or Host.record rewrites the
 * record of app 39631 that StubServer serves, so each test picks its plan and settings. The small
 * helpers read the WebView's shadow for the last loaded URL and its clients. Each test then drives
 * the WebViewClient, WebChromeClient, tabs, rows or dialogs directly, as the WebView or a user
 * would. It then checks URLs, intents, cookies, visibility, window settings or the requests
 * StubServer saw.
 */
package web2application.a822521791949411.com.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import appbuilder.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is what a paid load appends when the URL already has a query: the device marker, then
     * the Firebase token.
     */
    private static final String TOKEN = "&dev=android&web2applicationtoken=tok";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /** The app, started after Firebase handed it the token "tok". */
    private MainActivity startWithToken() throws Exception {
        // Calling onNewToken directly saves "tok" into the preferences and Constants before the
        // app starts, as Firebase would on a first run.
        Robolectric.setupService(FBMessagingService.class).onNewToken("tok");
        MainActivity main = Host.start();
        // settle lets the start's background requests and the delayed main-looper tasks finish
        // before the screen is checked.
        Host.settle();
        return main;
    }

    private static WebView web(Activity main) {
        return main.findViewById(R.id.webViewMain);
    }

    private static String loaded(Activity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    private static boolean shown(Activity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A request as the WebView hands it to shouldOverrideUrlLoading. */
    private static WebResourceRequest request(String url) {
        // The proxy answers every boolean method (such as isForMainFrame) with true and every
        // other method with the parsed Uri, so only getUrl and the boolean queries give usable
        // values.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) true : Uri.parse(url));
    }

    @Test
    public void unpaidSiteLoadsTheBaseUrlWithTheTokenCookies() throws Exception {
        MainActivity main = startWithToken();
        // An unpaid app loads the bare base URL and passes the token as cookies instead of query
        // parameters; the tab bar and the menu button stay hidden.
        assertEquals("https://site.example/", loaded(main));
        assertEquals("appUserToken=tok; appUserDevice=android", CookieManager.getInstance().getCookie("https://site.example/"));
        assertFalse(shown(main, R.id.appbar));
        assertFalse(shown(main, R.id.bmenu));
    }

    @Test
    public void paidSiteLoadsTheFirstLinkWithTheToken() throws Exception {
        Host.paid();
        // On a paid plan, the first link loads with the token appended after ?, since its URL has
        // no query.
        assertEquals("https://site.example/home?dev=android&web2applicationtoken=tok", loaded(startWithToken()));
    }

    @Test
    public void tabBarHasOneTabPerLinkAndThePushTab() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Four record links plus the push history tab make five, and the push tab comes last at
        // index 4.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Messages", tabs.getTabAt(4).getText());
        // Tabs 0 and 1 carry IconDrawable icons. Tab 2's icon is a downloaded bitmap, cached under
        // ICON_ plus the link name, so the test waits for it.
        assertTrue(tabs.getTabAt(0).getIcon() instanceof IconDrawable);
        assertTrue(tabs.getTabAt(1).getIcon() instanceof IconDrawable);
        assertTrue(Host.await(() -> tabs.getTabAt(2).getIcon() instanceof BitmapDrawable
                && SharedPref.shared().getStringForKey(context, "ICON_Shop") != null));

        tabs.getTabAt(1).select(); // its URL has a query already: the token follows with &
        assertEquals("https://site.example/social?from=app" + TOKEN, loaded(main));
        // Tab 3 is a tel: link: selecting it starts a dial intent and leaves the WebView on the
        // previous page.
        tabs.getTabAt(3).select();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("tel:+15550100"), dial.getData());
        assertEquals("https://site.example/social?from=app" + TOKEN, loaded(main));
    }

    @Test
    public void pushHistoryTabListsThePushesAndARowOpensItsLink() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(4).select();
        // The push tab swaps the web layout for the push list.
        assertTrue(shown(main, R.id.pushLayout));
        assertFalse(shown(main, R.id.mainLayout));
        TableLayout list = main.findViewById(R.id.pushList);
        assertEquals(4, list.getChildCount()); // two rows, each with its divider
        tabs.getTabAt(0).select();
        tabs.getTabAt(4).select();
        assertEquals(4, list.getChildCount()); // once each, however often the tab opens
        // Index 2 is the second row, after the first row and its divider.
        TableRow row = (TableRow) list.getChildAt(2);
        assertEquals("2026-12-05", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("18:40:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("Sale", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Half price today", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // The row icon loads asynchronously, so the test waits for a drawable.
        assertTrue(Host.await(() -> ((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable() != null));

        // Clicking a row loads its link in the WebView and hides the push list again.
        row.performClick();
        assertEquals("https://site.example/sale", loaded(main));
        assertFalse(shown(main, R.id.pushLayout));
    }

    @Test
    public void linksGoOutAsIntentsOrLoadWithTheToken() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        WebViewClient client = shadowOf(web(main)).getWebViewClient();
        ShadowActivity screen = shadowOf(main);
        // canGoBack is true so that the single goBack made after the whatsapp: link can be
        // counted.
        shadowOf(web(main)).setCanGoBack(true);
        // Each pair is a URL that must leave the WebView and the action of the intent it becomes:
        // mailto and sms use SENDTO, and the others use VIEW, including a PDF and an https link on
        // another host.
        String[][] outward = {
                {"mailto:shop@site.example", Intent.ACTION_SENDTO}, {"tel:+15550100", Intent.ACTION_VIEW},
                {"sms:+15550100", Intent.ACTION_SENDTO}, {"market://details?id=x", Intent.ACTION_VIEW},
                {"waze://?q=shop", Intent.ACTION_VIEW}, {"whatsapp://send?text=hi", Intent.ACTION_VIEW},
                {"https://site.example/menu.pdf", Intent.ACTION_VIEW}, {"https://twitter.com/site", Intent.ACTION_VIEW}};
        for (String[] link : outward) {
            // true means the WebView must not load the URL itself; the URL serves as the assertion
            // message, so a failure names the link.
            assertTrue(link[0], client.shouldOverrideUrlLoading(web(main), request(link[0])));
            Intent sent = screen.getNextStartedActivity();
            assertEquals(link[1], sent.getAction());
            assertEquals(Uri.parse(link[0]), sent.getData());
        }
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations()); // after whatsapp://

        assertTrue(client.shouldOverrideUrlLoading(web(main), request("w2a://site.example/app-page")));
        assertEquals("https://site.example/app-page", loaded(main));
        // An https link on the site's own host is also taken over, then loaded by the app with the
        // token appended after ?.
        assertTrue(client.shouldOverrideUrlLoading(web(main), request("https://site.example/about")));
        assertEquals("https://site.example/about?dev=android&web2applicationtoken=tok", loaded(main));
    }

    @Test
    public void popUpWindowOpensInADialogAndAnOAuthCallbackReturnsToTheSite() throws Exception {
        MainActivity main = startWithToken();
        // The Message carries a WebViewTransport, as a page's window.open does; onCreateWindow
        // must fill it with the new WebView.
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web(main).new WebViewTransport();
        created.obj = transport;
        // The new window is not a dialog and comes from a user gesture; true means the app took
        // the window.
        assertTrue(shadowOf(web(main)).getWebChromeClient().onCreateWindow(web(main), false, true, created));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView window = transport.getWebView();

        // A finished load on an OAuth callback URL closes the popup dialog, and the main WebView
        // then loads the site without its trailing slash.
        shadowOf(window).getWebViewClient().onPageFinished(window, "https://login.site.example/oauth/callback?code=1&state=2");
        Host.settle();
        assertFalse(popup.isShowing());
        assertEquals("https://site.example", loaded(main));
    }

    @Test
    public void noInternetScreenShowsOnAConnectionErrorAndTryAgainReloads() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        // A connection error, as the WebView reports it when the network is down.
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
        shadowOf(web(main)).getWebViewClient().onReceivedError(web(main), request("https://site.example/home"), error);
        assertTrue(shown(main, R.id.modalLayout));
        Host.settle();
        // After layout, the Try again button must sit wholly above the tab bar, not behind it.
        assertTrue(Host.aboveTheTabs(main, R.id.btnTryAgain));

        main.findViewById(R.id.btnTryAgain).performClick();
        assertFalse(shown(main, R.id.modalLayout));
        // Try again hides the overlay and reloads the current page once instead of loading a new
        // URL.
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());
    }

    @Test
    public void progressShowsInTheChosenStyleAndTheSplashHidesAtItsPercentage() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        // Progress 59 shows the horizontal bar with its percentage label. The splash threshold
        // here is 60, so 59 keeps the splash and 60 hides it.
        chrome.onProgressChanged(web(main), 59);
        ProgressBar bar = main.findViewById(R.id.progressBar);
        assertTrue(shown(main, R.id.progressBar));
        assertFalse(shown(main, R.id.progressBar2));
        assertEquals(59, bar.getProgress());
        assertEquals("59%", ((TextView) main.findViewById(R.id.progressPercentTextView)).getText().toString());
        assertTrue(shown(main, R.id.splashLayout));
        chrome.onProgressChanged(web(main), 60);
        assertFalse(shown(main, R.id.splashLayout));
    }

    @Test
    public void progressRules() throws Exception {
        // Style 2 picks the second progress view. A null percentage leaves the splash threshold at
        // its fallback, 75, so 74 keeps the splash and 75 hides it.
        Host.paid("settings.allow_progress_bar", "2", "settings.loading_screen_percentage", null);
        MainActivity main = startWithToken();
        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        chrome.onProgressChanged(web(main), 74);
        assertTrue(shown(main, R.id.progressBar2));
        assertFalse(shown(main, R.id.progressBar));
        Host.settle();
        // After layout, progressBar2 must also sit above the tab bar.
        assertTrue(Host.aboveTheTabs(main, R.id.progressBar2));
        assertTrue(shown(main, R.id.splashLayout));
        chrome.onProgressChanged(web(main), 75); // 75 without a percentage in the settings
        assertFalse(shown(main, R.id.splashLayout));

        // Style 0 shows no progress view at all; the second start gets a fresh record and a fresh
        // activity.
        Host.paid("settings.allow_progress_bar", "0");
        main = startWithToken();
        shadowOf(web(main)).getWebChromeClient().onProgressChanged(web(main), 10);
        assertFalse(shown(main, R.id.progressBar));
        assertFalse(shown(main, R.id.progressBar2));
    }

    @Test
    public void pullToRefreshReloadsOnlyWhenPaidAndEnabled() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        assertTrue(swipe.isEnabled());
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called as a user's pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the user's pull
        // A pull clears the WebView cache and then reloads exactly once.
        assertTrue(shadowOf(web(main)).wasClearCacheCalled());
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());

        // With no changes, the record is served unpaid, and the swipe container is then disabled.
        Host.record();
        assertFalse(((SwipeRefreshLayout) startWithToken().findViewById(R.id.swipeContainer)).isEnabled());
    }

    @Test
    public void downloadsSaveADataImageAndHandOthersToTheDownloadManager() throws Exception {
        MainActivity main = startWithToken();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // NO_WRAP keeps the base64 on one line, as in a data: URL.
        String data = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        // A data: URL is decoded and written to Download/<package>/Files on external storage;
        // exactly one non-empty file must appear.
        shadowOf(web(main)).getDownloadListener().onDownloadStart(data, "UA", "", "image/jpeg", 0);
        File folder = new File(Environment.getExternalStorageDirectory() + "/Download/" + context.getPackageName() + "/Files");
        assertEquals(1, folder.listFiles().length);
        assertTrue(folder.listFiles()[0].length() > 0);

        // An http URL is handed to the system DownloadManager instead, whose shadow counts one
        // queued request.
        shadowOf(web(main)).getDownloadListener().onDownloadStart("https://site.example/price-list.zip", "UA",
                "attachment; filename=price-list.zip", "application/zip", 2048);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    /** What the page asks with <input type=file accept=...>. */
    private static WebChromeClient.FileChooserParams accept(String... types) {
        // Only getMode and getAcceptTypes carry values; createIntent returns null, so the activity
        // has to build its own chooser.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** A device with files permission, a camera and a camcorder app. */
    private MainActivity startOnACameraDevice() throws Exception {
        // The camera permission is granted and the Pictures folder made so a capture has a target
        // file. Each capture action resolves to an app named camera.app, so the chooser can offer
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "camera.app";
            app.activityInfo.name = action;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
        }
        return startWithToken();
    }

    private static List<String> chooserOffers(MainActivity main, String... types) {
        // The pick itself is ignored; only the offers of the started chooser are read.
        Uri[][] unused = new Uri[1][];
        shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), value -> unused[0] = value, accept(types));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // EXTRA_INITIAL_INTENTS holds the capture offers; their actions are returned in order.
        return Arrays.stream(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
                .map(offer -> ((Intent) offer).getAction()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void fileUploadOpensTheChooserAndHandsThePickBackToThePage() throws Exception {
        MainActivity main = startOnACameraDevice();
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> page = value -> picked[0] = value;
        assertTrue(shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), page, accept("*/*")));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(2, chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        // A result with a data Uri goes back to the page as a one-element array.
        assertArrayEquals(new Uri[]{Uri.parse("content://media/7")}, picked[0]);

        // a photo taken with the camera, which writes where it was asked to and answers no data
        shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), page, accept("*/*"));
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // The first initial intent is the camera's, and its EXTRA_OUTPUT names the file it should
        // write.
        Uri photo = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(photo.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        // An empty result intent makes the photo file the pick, handed back as a file: Uri of that
        // path.
        assertArrayEquals(new Uri[]{Uri.parse("file:" + photo.getPath())}, picked[0]);
    }

    @Test
    public void fileChooserOffersFollowTheAcceptTypes() throws Exception {
        MainActivity main = startOnACameraDevice();
        assertEquals(List.of(MediaStore.ACTION_IMAGE_CAPTURE), chooserOffers(main, "image/*"));
        assertEquals(List.of(MediaStore.ACTION_VIDEO_CAPTURE), chooserOffers(main, ".mp4, .mov"));
        assertEquals(List.of(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE), chooserOffers(main));
    }

    @Test
    public void fileChooserWithoutPermissionAnswersThePageWithNothing() throws Exception {
        MainActivity main = startWithToken();
        // picked starts non-null so the assertion proves that the page was answered with null.
        Uri[][] picked = {new Uri[0]};
        // Without the camera permission the call returns false and still answers the page with
        // null.
        assertFalse(shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), value -> picked[0] = value, accept("*/*")));
        assertNull(picked[0]);
        // No chooser may have been started; other starts, such as a permission request, are
        // allowed.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        }
    }

    @Test
    public void backGoesBackInTheSiteElseAsksWithTheSettingsTexts() throws Exception {
        MainActivity main = startWithToken();
        shadowOf(web(main)).setCanGoBack(true);
        main.onBackPressed();
        // With history, back goes back in the WebView only.
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());

        shadowOf(web(main)).setCanGoBack(false);
        main.onBackPressed();
        // Without history, an exit dialog appears whose title, message and button texts come from
        // the record's settings.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the app?", shadowOf(exit).getTitle().toString());
        assertEquals("Do you really want to leave?", shadowOf(exit).getMessage().toString());
        assertEquals("Stay", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity, possibly through posted tasks, hence the await.
        assertTrue(Host.await(main::isFinishing));
    }

    @Test
    public void permissionsAndSettingsFollowTheRecord() throws Exception {
        // Each settings.x pair sets x in the record's settings object, as a string value like the
        // record's own.
        Host.paid("settings.ask_location", "1", "settings.ask_audio", "1", "settings.keep_screen_on", "1",
                "settings.allow_landscape", "1", "settings.allow_zoom", "1", "settings.disable_webview_cache", "1",
                "settings.android_media_agent", "Custom", "settings.android_custom_media_agent", "ShopApp/2");
        MainActivity main = startWithToken();
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The one permission request must include all five, location and audio among them, with
        // ask_location and ask_audio switched on here.
        assertTrue(asked.containsAll(List.of(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO)));
        WindowManager.LayoutParams window = main.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The soft-input mode is masked down to its adjust part, which must be resize.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, window.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // allow_landscape gives a user-chosen orientation, where an unpaid app stays portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());
        WebSettings settings = web(main).getSettings();
        assertTrue(settings.getBuiltInZoomControls());
        // The Custom media agent replaces the whole user-agent string with
        // android_custom_media_agent.
        assertEquals("ShopApp/2", settings.getUserAgentString());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
        assertTrue(settings.getSavePassword());

        // the page asks for the camera: the user is asked, and only what the page asked for is granted
        String[][] granted = new String[1][];
        shadowOf(web(main)).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://site.example/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { granted[0] = new String[0]; }
        });
        // Nothing is granted until the user answers the dialog, whose message starts with the
        // page's origin.
        assertNull(granted[0]);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("https://site.example/"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the grant is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);

        main.recreate(); // the user turns the phone: the activity is made anew, the app lives on
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity must not kill the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void unpaidAppKeepsThePaidSettingsOff() throws Exception {
        // The same switches without a paid plan keep the screen free to sleep, the orientation
        // portrait and the zoom controls off.
        Host.record("settings.keep_screen_on", "1", "settings.allow_landscape", "1", "settings.allow_zoom", "1");
        MainActivity main = startWithToken();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(web(main).getSettings().getBuiltInZoomControls());
    }

    @Test
    public void webApiInjectsItsCssAndJsAfterEachPage() throws Exception {
        Host.paid("allow_api", "yes");
        MainActivity main = startWithToken();
        shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), "https://site.example/home");
        // allow_api yes on a paid plan makes onPageFinished load a javascript: URL that pulls in
        // app 39631's web2app.js.
        assertTrue(loaded(main).startsWith("javascript:"));
        assertTrue(loaded(main).contains("https://app-builder.example/w2a/webapi/39631/web2app.js"));
    }

    @Test
    public void webApiFollowsThePlan() throws Exception {
        // Each row holds allow_api, app_paied and whether web2app.js gets injected: try and 3
        // inject it, 2 and pro do not, and no with try does not.
        String[][] plans = {{"yes", "try", "true"}, {"yes", "3", "true"}, {"yes", "2", "false"},
                {"yes", "pro", "false"}, {"no", "try", "false"}};
        for (String[] plan : plans) {
            Host.record("allow_api", plan[0], "app_paied", plan[1]);
            MainActivity main = startWithToken();
            shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), "https://site.example/");
            // Arrays.toString(plan) names the failing row.
            assertEquals(Arrays.toString(plan), Boolean.parseBoolean(plan[2]), loaded(main).contains("web2app.js"));
        }
    }

    @Test
    public void clientProblemIsReportedToTheServer() throws Exception {
        Host.paid("app_menu_background", "dark blue"); // not a colour: setting up the tabs fails
        startWithToken();
        // The report is sent by a background request, so the test waits until StubServer holds
        // one.
        assertTrue(Host.await(() -> !StubServer.reports().isEmpty()));
        // The first report names the failing step and carries the app id and the plan.
        assertEquals("configure_webview", StubServer.reports().get(0).get("step"));
        assertEquals("39631", StubServer.reports().get(0).get("app_id"));
        assertEquals("try", StubServer.reports().get(0).get("app_paied"));
    }

    @Test
    public void openingAPushLoadsItsLinkAndCountsTheOpen() throws Exception {
        Host.start();
        // A notification tap arrives as a MainActivity intent with link and push_id extras.
        ActivityController<MainActivity> opened = Host.build(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra("link", "https://site.example/sale").putExtra("push_id", "77")).setup();
        MainActivity main = opened.get();
        assertEquals("https://site.example/sale", loaded(main));
        // The open is counted by a background request for push 77, so the test waits for it.
        assertTrue(Host.await(() -> StubServer.pushOpens("77") > 0));

        // the user goes on, leaves the app and comes back: the page stays, the open counts once
        web(main).loadUrl("https://site.example/cart");
        opened.pause().stop().restart().start().resume();
        Host.settle();
        assertEquals("https://site.example/cart", loaded(main));
        // Coming back must neither reload the push link nor count the open a second time.
        assertEquals(1, StubServer.pushOpens("77"));
    }

    @Test
    public void sideMenuListsTheLinksAndARowOpensItsUrl() throws Exception {
        Host.paid();
        MainActivity main = startWithToken();
        LinearLayout rows = main.findViewById(R.id.MenuLinearLayout);
        // The menu has one row per record link, four in all.
        assertEquals(4, rows.getChildCount());
        assertTrue(shown(main, R.id.bmenu));
        main.findViewById(R.id.bmenu).performClick();
        assertTrue(shown(main, R.id.SlideMenu));
        Host.settle();
        // After layout the row has a width, so the menu is actually laid out and not merely
        // visible.
        assertTrue(rows.getChildAt(2).getWidth() > 0);
        TextView shop = rows.getChildAt(2).findViewById(R.id.menuline);
        assertEquals("Shop", shop.getText().toString());

        shop.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // A row starts a new MainActivity for its URL instead of loading in place; Host.main
        // starts it to read what it loads.
        assertEquals("https://site.example/shop", loaded(Host.main(opened)));
        main.findViewById(R.id.bmenu).performClick();
        // A second click on the menu button closes the menu.
        assertFalse(shown(main, R.id.SlideMenu));
    }
}
