package com.syrolia.portadadeportivapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.FileOutputStream;

import kiosk.KioskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, with the kiosk stand-in serving the covers: opens
 * MainActivity, runs its main looper until the first page's cover is done, writes a picture of
 * the screen to target/screen.png and prints what the screen shows. Run by the README's start
 * command; it asserts nothing and is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1000dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        // This must run before setup(), because the first page's download already starts during
        // setup.
        KioskServer kiosk = new KioskServer().asProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = awaitFirstCover(activity);

        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The picture is taken before kiosk.stop(), while the page still holds the served
            // cover.
            picture(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        kiosk.stop();

        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText()
                    + (i == bar.getSelectedNavigationIndex() ? "  (selected)" : ""));
        }
        boolean loaded = ((SubsamplingScaleImageView) page.findViewById(R.id.image_background)).hasImage();
        System.out.println("Cover " + activity.getUrl(activity.getString(R.string.mundodeportivo))
                + (loaded ? " loaded" : " not loaded"));
        System.out.println("Picture of the screen: target/screen.png");
    }

    /** Draws the activity's window as the screen shows it. */
    static Bitmap picture(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // setup() has laid the window out at the 800x1000 dp qualifiers. A width or height of 0
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        return picture;
    }

    /** Runs the main looper until the first page's download is over (10 s at most); returns the page. */
    static View awaitFirstCover(MainActivity activity) throws InterruptedException {
        // The pager adds the current page, the first, before its neighbour.
        View page = activity.mViewPager.getChildAt(0);
        View progress = page.findViewById(R.id.pb);
        // The loop is capped at 200 rounds of 50 ms, which is 10 s. After that the page is
        // returned even if it is still loading, so callers must check what it shows.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            // Robolectric's paused main looper runs posted work only when idled. Without this, the
            // download's result never reaches the page.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }
}
