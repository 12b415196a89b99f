/*
 * Robolectric tests of MainActivity's visible behaviour: the tab bar and pager, the share, mail
 * and information menu items, and the launch counter behind the rating dialog. Each test builds a
 * fresh activity through launch(). The rating tests seed the counter in the default
 * SharedPreferences first, because the activity reads it during setup. Intents the activity starts
 * are captured by the shadow and checked rather than run. The one exception is the information
 * test, which builds the Information activity from the captured intent.
 */
package com.syrolia.portadadeportivapro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        // The launch counter asserted below lives in these default preferences of the application.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsRedBarsAndFivePaperTabsInPageOrder() {
        MainActivity activity = launch();

        // The status bar colour is read from the window, and the drawn window's pixel at (5, 5)
        // must have the second expected colour.
        assertEquals(0xFFD32F2F, activity.getWindow().getStatusBarColor());
        assertEquals(0xFFF44336, Launcher.picture(activity).getPixel(5, 5));
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        String[] titles = {"MUNDO DEPORTIVO", "AS", "SPORT", "MARCA", "SUPERDEPORTE"};
        String[] noms = {"mundo_deportivo", "as", "sport", "marca", "superdeporte"};
        assertEquals(5, bar.getTabCount());
        assertEquals(5, activity.mViewPager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], bar.getTabAt(i).getText().toString());
            // Each pager fragment carries its paper's file name under the "nom" argument, in the
            // same order as the tab titles.
            assertEquals(noms[i], activity.mSectionsPagerAdapter.getItem(i).getArguments().getString("nom"));
        }
    }

    @Test
    public void tabsAndPagesStayInStep() {
        MainActivity activity = launch();
        ActionBar bar = activity.getSupportActionBar();

        // Selecting a tab must move the pager, and moving the pager must select the tab; both
        // directions are checked.
        bar.selectTab(bar.getTabAt(3));
        assertEquals(3, activity.mViewPager.getCurrentItem());

        activity.mViewPager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    @Test
    public void shareSendsTheCurrentTabsCoverAddress() {
        MainActivity activity = launch();
        ActionBar bar = activity.getSupportActionBar();
        bar.selectTab(bar.getTabAt(3));

        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Tab 3 is MARCA, so the shared text must be the address getUrl builds for "marca".
        assertEquals(activity.getUrl("marca"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailOpensAChooserForTheSupportAddress() {
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_mail);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void mailWithoutAMailAppShowsAToast() {
        MainActivity activity = launch();
        // With checkActivities on, Robolectric throws when no activity resolves a started intent;
        // the test expects the toast text instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        shadowOf(activity).clickMenuItem(R.id.action_mail);

        assertEquals("No hay cliente mail instalado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void informationListsThePapersWithTheirPictures() {
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.action_info);

        Intent started = shadowOf(activity).getNextStartedActivity();
        Information information = Robolectric.buildActivity(Information.class, started).setup().get();
        ListView list = information.findViewById(R.id.list);
        assertTrue(list.getAdapter() instanceof Info_adapter);
        assertEquals(5, list.getAdapter().getCount());
        // getView with no recycled view builds row 3, whose text and item id, the drawable
        // resource, must match the Marca entry.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Marca", ((TextView) row.findViewById(R.id.txt_app)).getText().toString());
        assertEquals(R.drawable.marca, list.getAdapter().getItemId(3));
        assertTrue(((ImageView) row.findViewById(R.id.img_app)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void ratingPromptComesOnTheSixthAndSeventhLaunchOnly() {
        // Each entry pairs the counter stored before a launch with whether a dialog should appear.
        // Launches six and seven see stored 5 and 6, and each launch stores one more, e.g. 0
        // becomes 1.
        int[] stored = {0, 4, 5, 6, 7};
        boolean[] prompted = {false, false, true, true, false};
        for (int i = 0; i < stored.length; i++) {
            // Reset so that getLatestAlertDialog reflects only this launch.
            ShadowAlertDialog.reset();
            // commit writes the value synchronously before the activity is built.
            prefs().edit().putInt("puntuar", stored[i]).commit();
            launch();
            assertEquals(stored[i] + 1, prefs().getInt("puntuar", -1));
            assertEquals(prompted[i], ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    private MainActivity clickRating(int button) {
        // A stored 5 makes this the sixth launch, which shows the dialog, and the counter is then
        // 6.
        prefs().edit().putInt("puntuar", 5).commit();
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.puntuarTitol), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Lets work posted by the click run before the caller checks intents or preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void ratingButtonsOpenTheStoreResetOrSkipTheCount() {
        MainActivity activity = clickRating(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page for the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.syrolia.portadadeportivapro",
                store.getDataString());

        clickRating(AlertDialog.BUTTON_NEUTRAL);
        // Neutral resets the counter to 0. Negative sets it to 7, from which the next launch shows
        // no dialog, as stored 7 in the prompt test shows.
        assertEquals(0, prefs().getInt("puntuar", -1));

        clickRating(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(7, prefs().getInt("puntuar", -1));
    }
}
