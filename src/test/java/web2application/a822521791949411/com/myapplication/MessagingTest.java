/*
 * Tests FBMessagingService, called directly through Robolectric.setupService, against what
 * NotificationManager ends up holding. A new token must reach prefs, the static Constants field
 * and the URLs the running page loads. A push becomes a notification whose style, buttons and
 * channel sound depend on whether the app is paid and on the push's image and sound fields. The
 * app is started with Host.start or Host.launch before the service is used.
 */
package web2application.a822521791949411.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists every active notification, and channel lookups by id show the sound each
     * channel was created with.
     */
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    @Test
    public void newTokenIsSavedAndReachesTheRunningApp() throws Exception {
        Host.paid();
        MainActivity main = Host.start();
        // Calls the callback directly as FCM would; no real messaging service is involved.
        Robolectric.setupService(FBMessagingService.class).onNewToken("fresh");
        assertEquals("fresh", SharedPref.shared().getStringForKey(context, "FCM_TOKEN"));
        assertEquals("fresh", Constants.FCM_TOKEN);
        // Without this idle the running activity would not yet have the token, and the URL below
        // would lack it.
        shadowOf(Looper.getMainLooper()).idle(); // delivers the local broadcast

        WebView web = main.findViewById(R.id.webViewMain);
        // Feeds a link to the page's WebViewClient as a tap would. The app then loads it with dev
        // and the fresh token appended as query parameters.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://site.example/cart");
        assertEquals("https://site.example/cart?dev=android&web2applicationtoken=fresh", shadowOf(web).getLastLoadedUrl());
    }

    /** A push as FCM delivers it. */
    private static RemoteMessage push(String image, String sound) {
        Bundle data = new Bundle();
        data.putString("title", "Sale");
        data.putString("body", "Half price today");
        data.putString("link", "https://site.example/sale");
        data.putString("push_id", "77");
        data.putString("icon", "http://app-builder.example/w2a/images/icons/icon.png");
        data.putString("image", image);
        data.putString("sound", sound);
        return new RemoteMessage(data);
    }

    @Test
    public void paidPushPostsAPictureNotificationWithItsButtonsAndSound() throws Exception {
        Host.paid();
        Host.launch(null); // caches the paid record
        Robolectric.setupService(FBMessagingService.class)
                .onMessageReceived(push("http://app-builder.example/w2a/images/splashs/banner.png", "bells.wav"));

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The channel id carries the sound name. Android fixes a channel's sound when the channel
        // is created, so each sound needs its own channel.
        assertEquals("com.web2app.urgent.bells.wav", posted.getChannelId());
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
        // A non-empty image gives a picture-style notification, and the icon field gives the large
        // icon.
        assertNotNull(posted.extras.get(NotificationCompat.EXTRA_PICTURE));
        assertNotNull(posted.getLargeIcon());
        String[] buttons = {"Open", "Share", "WhatsApp", "Call", "Offers", "Contact"};
        // Counts first so that a missing or extra button fails here rather than as an index error
        // in the loop.
        assertEquals(buttons.length, posted.actions.length);
        for (int i = 0; i < buttons.length; i++) assertEquals(buttons[i], posted.actions[i].title.toString());
        // The fifth and sixth buttons open site pages through a deepLink extra, unlike the first
        // four.
        assertEquals("https://site.example/offers", shadowOf(posted.actions[4].actionIntent).getSavedIntent().getStringExtra("deepLink"));
        assertEquals("https://site.example/contact", shadowOf(posted.actions[5].actionIntent).getSavedIntent().getStringExtra("deepLink"));
        // The push's file name bells.wav resolves to the bundled raw resource bells, addressed
        // through the app's package name.
        Uri bells = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bells);
        assertEquals(bells, notifications.getNotificationChannel(posted.getChannelId()).getSound());
        // Tapping the notification body carries the push's link extra.
        assertEquals("https://site.example/sale", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("link"));
    }

    @Test
    public void unpaidPushWithoutImageIsBigTextWithoutButtons() throws Exception {
        // No Host.paid call here, so the app runs unpaid.
        Host.launch(null);
        Robolectric.setupService(FBMessagingService.class).onMessageReceived(push("", "default"));

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // With an empty image the body becomes big text.
        assertEquals("Half price today", posted.extras.getString(NotificationCompat.EXTRA_BIG_TEXT));
        // actions is null when no button was added, so null counts as zero.
        assertEquals(0, posted.actions == null ? 0 : posted.actions.length);
        // The default sound uses the base channel id with no sound suffix.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notifications.getNotificationChannel("com.web2app.urgent").getSound());
    }

    @Test
    public void eachPushSoundsItsOwnSoundSilenceOrTheDefault() throws Exception {
        Host.launch(null);
        // One service instance handles every push in the loop.
        FBMessagingService service = Robolectric.setupService(FBMessagingService.class);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Uri bells = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bells);
        Uri normal = Settings.System.DEFAULT_NOTIFICATION_URI;
        // ringer, the push's sound (none, or one not bundled), the sound its channel plays
        Object[][] pushes = {{AudioManager.RINGER_MODE_SILENT, "bells.wav", null}, {AudioManager.RINGER_MODE_NORMAL, "default", normal},
                {AudioManager.RINGER_MODE_NORMAL, "bells.wav", bells}, {AudioManager.RINGER_MODE_NORMAL, null, normal},
                {AudioManager.RINGER_MODE_NORMAL, "nope.wav", normal}};
        for (Object[] push : pushes) {
            // The ringer is set before posting, because the channel is chosen at post time; in
            // silent mode even a named bundled sound gets a channel with no sound.
            audio.setRingerMode((Integer) push[0]);
            // Clearing first makes get(0) the notification of this push alone.
            notifications.cancelAll();
            service.onMessageReceived(push("", (String) push[1]));
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            // The row's sound name labels a failing assertion, and a null sound prints as null;
            // the default, a missing sound and an unbundled name all expect the system default
            // sound.
            assertEquals(String.valueOf(push[1]), push[2], notifications.getNotificationChannel(posted.getChannelId()).getSound());
        }
    }
}
