/*
 * Robolectric tests of the main screen a guest reaches after signing in, each driven through the
 * Host helpers. Each test first signs in against the server Host.setUp starts, then taps views,
 * lets network calls finish, and checks the fragment in the main container, the saved preferences,
 * the local database or the shadowed speech engine. The main field holds the activity that the
 * current test last started, and shown() and tap() both read it. Because of that, every test must
 * set main before calling either helper.
 */
package com.drabedex.morarka;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabedex.morarka.activityList.FeedbackFragment;
import com.drabedex.morarka.activityList.LoginView;
import com.drabedex.morarka.activityList.MuseumHistoryFragment;
import com.drabedex.morarka.activityList.MuseumsActivity;
import com.drabedex.morarka.activityList.ProfileFragment;
import com.drabedex.morarka.fragment.AboutMuseumFragment;
import com.drabedex.morarka.fragment.BookmarkFragment;
import com.drabedex.morarka.fragment.ChangePasswordFrag;
import com.drabedex.morarka.fragment.EventsFragment;
import com.drabedex.morarka.fragment.GalleryFragment;
import com.drabedex.morarka.fragment.ReportAnBugFragment;
import com.drabedex.morarka.fragment.ViewNotificationFrag;
import com.drabedex.morarka.fragment.VisitedMuseumFragment;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The MainActivity under test, reassigned when a test starts a fresh one; it is null until
     * Host.signIn or Host.start sets it.
     */
    private Activity main;

    /**
     * Runs before each test so every test can sign in: it signs the app, creates its manifest
     * provider, grants location, and starts the server.
     */
    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Returns the fragment now in the main container, or null if none is there, in which case a
     * later getClass() call throws.
     */
    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * After the click, waits until the app's HTTP client has no running or queued calls, twice
     * over. This way, assertions see the screen after the server's replies are handled.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        Host.settle();
    }

    @Test
    public void homeShowsTheLocationEntriesAndKeepsThemForTheNextStart() {
        main = Host.signIn();
        RecyclerView tiles = main.findViewById(R.id.about_view);
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertEquals("The Haveli", ((TextView) Host.row(tiles, 0).findViewById(R.id.tv_department)).getText().toString());
        // The stored rows sit under client id "10", the id Host.signIn registers the guest with.
        assertEquals(6, new DatabaseHandler(main).getAboutDetails("10").size());

        // With no network, the second MainActivity can only fill its three tiles from what the
        // first run saved.
        Host.offline();
        Activity again = Host.start(new Intent(main, MainActivity.class));
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.about_view)).getAdapter().getItemCount());
    }

    @Test
    public void withBluetoothOffHomeOffersTheAutoGuide() {
        // Bluetooth must be off before sign-in, since the offer dialog is checked right after
        // MainActivity opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main = Host.signIn();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Turn on Bluetooth for the auto guide?", ((TextView) offer.findViewById(R.id.title_msg)).getText().toString());
        offer.findViewById(R.id.no).performClick();
        assertTrue(Host.prefs().getBoolean(main.getString(R.string.sh_beacon_enable), false));

        // On the next start, answering yes must ask the system to enable Bluetooth and turn the
        // saved flag back to false.
        Activity again = Host.start(new Intent(main, MainActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The condition is true at once, so this only idles the main looper for one 100 ms step,
        // running work the click posted.
        Host.waitFor(() -> true);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
        assertFalse(Host.prefs().getBoolean(main.getString(R.string.sh_beacon_enable), true));
    }

    @Test
    public void aboutEntryShowsItsStoryPicturesAndReadsItOut() {
        main = Host.signIn();
        // Spoken in the language chosen, the screen texts kept.
        Host.prefs().edit().putString(main.getString(R.string.sh_langCode), "es").commit();
        Host.row(main.findViewById(R.id.about_view), 0).performClick();
        Host.settle();
        assertTrue(shown() instanceof MuseumHistoryFragment);
        assertEquals("The Haveli", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Built by the Morarka family, restored in 2000.", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        ImageView picture = main.findViewById(R.id.image);
        // The picture's URL arrives in its tag only after loading, so it is polled rather than
        // read at once.
        assertTrue(Host.waitFor(() -> picture.getTag() != null));
        assertEquals(UrlList.baseUrl + "images/about1.png", picture.getTag());

        RecyclerView strip = main.findViewById(R.id.recycler_musuemHistory);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Tapping the second thumbnail must swap the large picture from about1.png to about1b.png.
        Host.row(strip, 1).findViewById(R.id.image).performClick();
        assertTrue(Host.waitFor(() -> (UrlList.baseUrl + "images/about1b.png").equals(picture.getTag())));

        main.findViewById(R.id.zoom_view).performClick();
        PopupWindow zoom = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(zoom.isShowing());
        assertNotNull(((ImageView) zoom.getContentView().findViewById(R.id.image)).getDrawable());
        zoom.getContentView().findViewById(R.id.close_bt).performClick();
        assertFalse(zoom.isShowing());

        tap(R.id.speek_bt);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Built by the Morarka family, restored in 2000. A merchant's house of 1900, its walls painted inside and out.",
                shadowOf(speech).getLastSpokenText());
        // The first tap speaks and dims the button to 0.95; the second tap stops the speech.
        assertEquals(0.95f, main.findViewById(R.id.speek_bt).getAlpha(), 0);
        tap(R.id.speek_bt);
        assertTrue(shadowOf(speech).isStopped());

        // The device's engine is ready.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es"), shadowOf(speech).getCurrentLanguage());

        // Leaving the entry must shut the engine down.
        tap(R.id.back_bt);
        assertTrue(shadowOf(speech).isShutdown());
        // Zoom on another entry before its own picture has come.
        Host.row(main.findViewById(R.id.about_view), 1).performClick();
        // Runs the pending fragment change so that the new entry's zoom_view exists before it is
        // clicked.
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.zoom_view).performClick();
        Host.settle();
        assertEquals("Painted Courtyard", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndItsListsTheirEntries() {
        main = Host.signIn();
        assertEquals("Museums", ((TextView) main.findViewById(R.id.drawer_museum_txt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_drawe_changepass).getVisibility());
        // rows and screens pair by index, so row i must put screens[i] in the container; both
        // arrays have 11 items and must stay equal in length.
        int[] rows = {R.id.tv_drawe_museum, R.id.tv_drawe_visitedmuseum, R.id.tv_drawe_bookmark, R.id.tv_drawe_gallery,
                R.id.tv_drawe_events, R.id.tv_drawe_viewNotification, R.id.tv_drawe_changepass, R.id.tv_drawe_reportbug,
                R.id.tv_drawe_profile, R.id.tv_drawe_feedback, R.id.drawe_about_txt};
        Class<?>[] screens = {MuseumsActivity.class, VisitedMuseumFragment.class, BookmarkFragment.class, GalleryFragment.class,
                EventsFragment.class, ViewNotificationFrag.class, ChangePasswordFrag.class, ReportAnBugFragment.class,
                ProfileFragment.class, FeedbackFragment.class, AboutMuseumFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(screens[i], shown().getClass());
        }

        // down_key opens the about submenu with four entries; shekhawati_down_key then hides it
        // and shows the two-entry festival list.
        tap(R.id.down_key);
        RecyclerView about = main.findViewById(R.id.sub_menu_rec_view);
        assertEquals(4, about.getAdapter().getItemCount());
        tap(R.id.shekhawati_down_key);
        assertEquals(View.GONE, about.getVisibility());
        RecyclerView festivals = main.findViewById(R.id.festival_menu_rec_view);
        assertEquals(2, festivals.getAdapter().getItemCount());
        Host.row(festivals, 1).performClick();
        Host.settle();
        assertEquals("Music Nights", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void backTwiceLeavesAndLogoutEndsTheSession() {
        main = Host.signIn();
        // The first back press only warns, and the second finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = Host.start(new Intent(main, MainActivity.class));
        // Token and guest id are read before logout, since logout removes sh_id from the
        // preferences.
        String token = Host.prefs().getString(main.getString(R.string.sh_appToken_id), "");
        String guest = Host.prefs().getString(main.getString(R.string.sh_id), "");
        tap(R.id.logout_view);
        assertEquals(LoginView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Host.prefs().contains(main.getString(R.string.sh_id)));
        // Logout also empties the stored about entries of client "10".
        assertEquals(0, new DatabaseHandler(main).getAboutDetails("10").size());
        // The server is asked with the credentials from before logout, which checks the session's
        // end on the server side too.
        assertEquals("3", Host.post(UrlList.visitedMuseum, "guest_id", guest, "guest_app_token", token).get("success").getAsString());
    }
}
