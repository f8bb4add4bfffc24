package web2application.a822521791949411.com.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appbuilder.StubServer;

/** The host's part, as Android and Firebase play it: starts activities, runs the main looper. */
final class Host {
    private Host() {}

    /** Starts the stand-in server and FirstActivity; returns the intent FirstActivity started, or null. */
    static Intent launch(Intent launchIntent) throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launchIntent).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null);
        return next[0];
    }

    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** FirstActivity, then the MainActivity it asked for. */
    static MainActivity start() throws Exception {
        return main(launch(null));
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 10 s. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets background work finish and the main looper run the delayed tasks. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
