/*
 * Runs the app once and prints its state, asserting nothing, so it fails only if a step throws. It
 * feeds a token and a finished page load, then prints the loaded URL, its cookies, the tab titles
 * and whether six overlay views show, and finally draws the window to a PNG.
 */
package web2application.a822521791949411.com.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: runs the app from its launcher activity in Robolectric, prints the screen, saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.start();
        Robolectric.setupService(FBMessagingService.class).onNewToken("start-token");
        Host.settle();
        WebView web = main.findViewById(R.id.webViewMain);
        // No page really loads under Robolectric, so the load is reported finished by hand.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the page finished loading
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("MainActivity loaded: " + url);
        System.out.println("Cookies for it: " + CookieManager.getInstance().getCookie(url));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        System.out.println("Tabs: " + tabs.getTabCount() + titles);
        // ids and names are parallel arrays; they must keep the same length and order.
        int[] ids = {R.id.splashLayout, R.id.SlideMenu, R.id.pushLayout, R.id.signupForm, R.id.modalLayout, R.id.fab};
        String[] names = {"splash", "side menu", "push list", "sign-up form", "no-internet screen", "member button"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(names[i] + ": " + (main.findViewById(ids[i]).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        View root = main.getWindow().getDecorView();
        // Needs the NATIVE graphics mode set on the class, since in Robolectric's legacy mode
        // drawing onto a Canvas leaves the bitmap blank; a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
