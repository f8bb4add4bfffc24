/*
 * Robolectric tests of the app's start screen. Each test runs FirstActivity through Host.launch
 * against StubServer, then checks what it caches, which activity it opens next and which message
 * it shows when loading fails. Host.reset restores the server and the Constants globals before
 * each test. Host.end then drains the app's threads and destroys the activities, so nothing
 * carries over into the next test.
 */
package web2application.a822521791949411.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import appbuilder.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPref prefs = SharedPref.shared();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    @Test
    public void splashShowsTheCachedImageElseTheBundledOne() {
        ImageView bundled = Host.build(FirstActivity.class, null).create().get().findViewById(R.id.splash);
        // With no cached image, the ImageView shows the bundled drawable, so its shadow reports
        // R.drawable.splash as the source resource.
        assertEquals(R.drawable.splash, shadowOf(bundled.getDrawable()).getCreatedFromResId());

        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cached.eraseColor(Color.RED);
        prefs.saveStringWithKey(context, Utils.encodeTobase64(cached), "splashImage");
        ImageView shown = Host.build(FirstActivity.class, null).create().get().findViewById(R.id.splash);
        // -1 means the drawable was not built from a resource; here it came from the base64 bitmap
        // saved under splashImage.
        assertEquals(-1, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startWithDataCachesTheRecordFetchesBothImagesAndOpensMain() throws Exception {
        // A null intent is a plain start with no deep link; the result is the intent FirstActivity
        // started next.
        Intent next = Host.launch(null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The fetched record is cached as raw JSON under Strings.APP_DATA and also parsed into the
        // Constants globals; the asserted values are those of record 39631 as StubServer serves
        // it.
        assertTrue(prefs.getStringForKey(context, Strings.APP_DATA).contains("\"base_url\":\"https://site.example/\""));
        assertEquals("https://site.example/", Constants.APP_DATA.getBaseUrl());
        assertEquals(4, Constants.APP_LINKS.size());
        assertEquals("0", Constants.SHOW_SIGNUP);
        assertFalse(Constants.NOT_FIRST_RUN);
        assertEquals("splash.png", prefs.getStringForKey(context, "app_splash"));
        assertEquals("no_internet.png", prefs.getStringForKey(context, "app_no_internet"));
        // The image downloads run on background threads, so the test polls through Host.await for
        // up to 10 s until both base64 entries exist.
        assertTrue(Host.await(() -> prefs.getStringForKey(context, "noIntenetImage") != null
                && prefs.getStringForKey(context, "splashImage") != null));
        assertTrue(StubServer.requests().contains("GET /images/no-internet/no_internet.png"));
        // each image under its own key: the no-internet placeholder is grey, the splash is not
        assertEquals(Color.rgb(66, 66, 66), Utils.decodeBase64(prefs.getStringForKey(context, "noIntenetImage")).getPixel(1, 1));
        assertEquals(Color.rgb(142, 36, 170), Utils.decodeBase64(prefs.getStringForKey(context, "splashImage")).getPixel(1, 1));
    }

    @Test
    public void startOfflineUsesTheCacheOfThisAppOnly() throws Exception {
        Host.launch(null);
        // With the record withdrawn, the next fetch fails, so the second launch can only succeed
        // from the cache written by the first.
        StubServer.withdrawRecord("39631");
        // Cleared so that the app id read below must come from the cached record, not from the
        // first launch's globals.
        Constants.APP_DATA = null;

        assertNotNull(Host.launch(null));
        assertEquals("39631", Constants.APP_DATA.getAppId());

        Constants.APP_ID = "40000"; // another app's id: the request fails and the cache is not its own
        // null means no next activity was started; the app stops at its message dialog.
        assertNull(Host.launch(null));
        // The cache belongs to 39631, so for 40000 the app shows the loading message, not the
        // connection message shown when there is no cache at all.
        assertEquals("There is problem loading your data.. Please try again later!", shownMessage());
    }

    @Test
    public void failedRequestWithoutCacheTellsTheUser() throws Exception {
        Constants.APP_ID = "40000"; // unknown at the stand-in
        assertNull(Host.launch(null));
        // The record is requested at json/android/<app id>.json, so APP_ID decides which record is
        // fetched.
        assertTrue(StubServer.requests().contains("GET /json/android/40000.json"));
        assertEquals("There is problem connecting to the server... Please try again later!", shownMessage());
    }

    @Test
    public void recordThatIsNoArrayIsAFailedRequest() throws Exception {
        // A record of "[]" holds no app object; the launch fails with the same connection message
        // as an unknown app.
        StubServer.putRecord("39631", "[]");
        assertNull(Host.launch(null));
        assertEquals("There is problem connecting to the server... Please try again later!", shownMessage());
    }

    @Test
    public void deepLinkOpensItsHttpsPage() throws Exception {
        Intent next = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("w2a://site.example/offer?id=7")));
        assertEquals("https://site.example/offer?id=7", next.getStringExtra("deepLink"));

        // On setup, MainActivity loads the deep link in its WebView.
        ActivityController<MainActivity> main = Host.build(MainActivity.class, next).setup();
        WebView web = main.get().findViewById(R.id.webViewMain);
        assertEquals("https://site.example/offer?id=7", shadowOf(web).getLastLoadedUrl());

        web.loadUrl("https://site.example/cart"); // the user goes on, leaves the app and comes back
        // Pause through resume mimics leaving the app and coming back; the cart must remain, so
        // the deep link is not loaded a second time.
        main.pause().stop().restart().start().resume();
        assertEquals("https://site.example/cart", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newVersionClearsTheCache() throws Exception {
        File stale = new File(context.getCacheDir(), "stale");
        assertTrue(stale.createNewFile());
        // A stored version code of 0 is older than the running one; commit writes synchronously,
        // so the launch reads it.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("last_version_code", 0).commit();

        Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("w2a://site.example/")));
        assertFalse(stale.exists());
        // After clearing the cache dir, the launch stores the running version code, 1 here, in
        // place of the 0.
        assertEquals(1, context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("last_version_code", -1));
    }

    private static String shownMessage() {
        // Failure messages are shown in a ProgressDialog, and the latest dialog must still be
        // showing when its text is read.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }
}
