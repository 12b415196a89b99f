/*
 * Robolectric tests of MainActivity's cover loading and cover address. One test serves covers
 * through KioskServer set as the HTTP proxy and expects the first page's image to appear. Another
 * leaves the build's proxy with no server and expects the failure text. A third shifts the default
 * time zone to check which day getUrl picks. assertFirstPage relies on Launcher.awaitFirstCover to
 * drive the main looper until the progress bar stops being VISIBLE.
 */
package com.syrolia.portadadeportivapro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import kiosk.KioskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverTest {

    /** Opens the app, waits for the first page's download and checks what that page shows. */
    private void assertFirstPage(boolean withImage) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = Launcher.awaitFirstCover(activity);
        assertEquals(withImage, ((SubsamplingScaleImageView) page.findViewById(R.id.image_background)).hasImage());
        // Empty text when the image loaded, the failure message otherwise; either way the progress
        // bar must end INVISIBLE.
        assertEquals(withImage ? "" : "No se ha podido cargar la portada",
                ((TextView) page.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void firstPageShowsTheCoverOfTheDay() throws Exception {
        // Saved before asProxy overwrites it, so the finally block can restore the build's port
        // for the tests that follow.
        String proxyPort = System.getProperty("http.proxyPort");
        KioskServer kiosk = new KioskServer().asProxy();
        try {
            assertFirstPage(true);
        } finally {
            kiosk.stop();
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void failedDownloadSaysSoAndClearsLoading() throws Exception {
        // The build points the proxy at a closed local port: no server answers.
        assertFirstPage(false);
    }

    /** getUrl's address in a time zone where the local hour is the given one. */
    private void assertUrlAtHour(int hour, int daysBack) {
        TimeZone saved = TimeZone.getDefault();
        // Offset that makes the local hour equal hour: at 20 UTC, hour 5 gives floorMod(-15, 24) =
        // 9, so UTC+9, where it is 05:00.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 14 become the same local hour west of UTC, e.g. 20 becomes -4.
        ZoneOffset zone = ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            // The expected date uses the same zone, so daysBack counts back from that zone's
            // today.
            LocalDate day = LocalDate.now(zone).minusDays(daysBack);
            String expected = String.format("http://img.kiosko.net/%d/%02d/%02d/es/marca.750.jpg",
                    day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            assertEquals(expected, new MainActivity().getUrl("marca"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void beforeTenTheCoverIsThePreviousDaysAndFromTenTodays() {
        // Hour 5 expects yesterday's date, while 10 and 15 expect today's, so the switch happens
        // at 10:00 local time.
        assertUrlAtHour(5, 1);
        assertUrlAtHour(10, 0);
        assertUrlAtHour(15, 0);
    }
}
