package web2application.a822521791949411.com.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appbuilder.StubServer;

/** The host's part, as Android and Firebase play it: starts activities, runs the main looper. */
final class Host {
    private Host() {}

    /** The activities this test started, destroyed by end(). */
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    /** Before each test: the shipped record, an empty stand-in, and the app's globals as at a first start. */
    static void reset() throws Exception {
        StubServer.start();
        StubServer.reset();
        // The Constants are static and outlive each test. These values are those of a first start
        // of app 39631.
        Constants.APP_ID = "39631";
        Constants.APP_DATA = null;
        Constants.APP_LINKS = null;
        Constants.APP_SETTINGS = null;
        Constants.APP_PUSH = null;
        Constants.FCM_TOKEN = "";
    }

    /** Serves the shipped record of 39631 with the given key, value pairs ("settings.x" for its settings). */
    static void record(String... keyValues) throws Exception {
        // Each call starts again from the shipped record, so changes from an earlier call don't
        // add up.
        JsonArray records = JsonParser.parseString(StubServer.shippedRecord("39631")).getAsJsonArray();
        JsonObject app = records.get(0).getAsJsonObject();
        // keyValues holds pairs: [i] is the key and [i + 1] its value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a null value is written as JSON null.
        for (int i = 0; i < keyValues.length; i += 2) {
            boolean setting = keyValues[i].startsWith("settings.");
            (setting ? app.getAsJsonObject("settings") : app).addProperty(keyValues[i].replace("settings.", ""), keyValues[i + 1]);
        }
        StubServer.putRecord("39631", records.toString());
    }

    /** The record made paid (a plan that has everything), with the given changes. */
    static void paid(String... keyValues) throws Exception {
        // For example, paid("allow_api", "yes") becomes record("app_paied", "try", "allow_api",
        // "yes"). A later pair for the same key wins, since addProperty replaces.
        String[] all = new String[keyValues.length + 2];
        all[0] = "app_paied";
        all[1] = "try";
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        record(all);
    }

    /** Starts the stand-in server and FirstActivity; returns the intent FirstActivity started, or null. */
    static Intent launch(Intent launchIntent) throws Exception {
        StubServer.start();
        // Picasso.get() takes its context from this provider, which Robolectric does not create by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // what earlier activities started (MainActivity's permission request) is not this launch's answer
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        ActivityController<FirstActivity> first = build(FirstActivity.class, launchIntent).setup();
        Intent[] next = new Intent[1];
        // The array lets the lambda hand out the intent. After 10 s the wait gives up and null is
        // returned.
        await(() -> (next[0] = shadowOf(first.get()).getNextStartedActivity()) != null);
        if (first.get().isFinishing()) first.close(); // Android destroys a finished activity
        return next[0];
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Kept so that end() destroys it, even when the test never closes it.
        activities.add(controller);
        return controller;
    }

    static MainActivity main(Intent intent) {
        return build(MainActivity.class, intent).setup().get();
    }

    /**
     * After each test: the app's own threads (requests, downloads) end and what they post to the main
     * looper runs, then the test's activities are destroyed. Nothing of this test is left to reach
     * the next one, whose looper starts anew (its sync barrier tokens too).
     */
    static void end() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int rounds = 0;
        do {
            // Each join waits at most 10 s, so a stuck thread cannot hang the run.
            for (Thread thread : appThreads()) thread.join(10_000);
            main.idle();
        } while ((!appThreads().isEmpty() || !main.isIdle()) && ++rounds < 50);
        // Destroyed only once the threads are done, so nothing they post reaches a destroyed
        // activity.
        for (ActivityController<?> activity : activities) activity.close();
        activities.clear();
        // Runs whatever the destroying posted.
        main.idle();
    }

    /** The app's own plain threads, named "Thread-N". */
    private static List<Thread> appThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Java names unnamed threads "Thread-N", as the plain threads of AppRequest and Utils
            // are. The looper's and Robolectric's named threads are left alone.
            if (thread.getName().startsWith("Thread-")) threads.add(thread);
        }
        return threads;
    }

    /** FirstActivity, then the MainActivity it asked for. */
    static MainActivity start() throws Exception {
        return main(launch(null));
    }

    /** Whether the view, laid out, lies wholly above the top of the tab bar. */
    static boolean aboveTheTabs(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        int[] bar = new int[2];
        view.getLocationInWindow(at);
        activity.findViewById(R.id.appbar).getLocationInWindow(bar);
        // A height of 0 or a bar at y 0 means the view is not laid out, and that counts as false.
        return view.getHeight() > 0 && bar[1] > 0 && at[1] + view.getHeight() <= bar[1];
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 10 s. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms real sleep make about 10 s. Each round also moves the looper clock
        // on by 100 ms.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets background work finish and the main looper run the delayed tasks. */
    static void settle() throws InterruptedException {
        // 10 rounds give 0.5 s of real time for threads and 3 s of looper clock for delayed posts.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
