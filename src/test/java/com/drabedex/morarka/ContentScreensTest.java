/*
 * Covers the drawer screens a signed-in guest reaches from the main activity: a paged museum list
 * with a country filter, visited museums, the gallery, events with answers, notifications,
 * sign-out when the app token is rejected, and the full-image and history activities. setUp signs
 * in through Host and keeps the main activity; open clicks a drawer row and settles, and most
 * assertions read list rows through Host.row. Server state is changed mid-test with Host.post so
 * that a later load shows it. Some tests cancel or abandon a request to check that a list keeps
 * what it already has.
 */
package com.drabedex.morarka;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.morarka.activityList.HistoryActivity;
import com.drabedex.morarka.activityList.LoginView;
import com.drabedex.morarka.fragment.EventsDetailFragment;
import com.drabedex.morarka.fragment.ExpendImgActivity;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;
import com.google.gson.JsonArray;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /**
     * Main activity returned by Host.signIn; all drawer rows and fragment views are looked up on
     * it.
     */
    private Activity main;

    @Before
    public void setUp() {
        Host.setUp();
        main = Host.signIn();
    }

    /**
     * Takes a view id from the drawer and settles, so the fragment it opens has had its first load
     * answered before assertions.
     */
    private void open(int drawerRow) {
        main.findViewById(drawerRow).performClick();
        Host.settle();
    }

    private String pref(int key) {
        return Host.prefs().getString(main.getString(key), "");
    }

    /**
     * Reads a TextView inside one list row; a ClassCastException follows if id names some other
     * view type.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void museumsPageOnScrollFilterByCountryAndOpenAMuseumsHome() {
        open(R.id.tv_drawe_museum);
        RecyclerView museums = main.findViewById(R.id.recycler_visitedMuseum);
        // The first page holds nine museums.
        assertEquals(9, museums.getAdapter().getItemCount());
        // The connection drops while the next page is on its way; the next scroll asks again.
        museums.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A real 1080 by 300 viewport is needed before scrollBy can move the list.
        museums.layout(0, 0, 1080, 300);
        // Scrolling 100 pixels gives a non-zero offset, which the later check expects to survive
        // the page load.
        museums.scrollBy(0, 100);
        ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher().cancelAll();
        // Settling after cancelAll lets the cancelled page request fail before the next scroll
        // asks again.
        Host.settle();
        // The retry brings the count from 9 to 10, so the second page adds one museum.
        Host.scrollDown(museums);
        assertEquals(10, museums.getAdapter().getItemCount());
        // The new page comes in where the list was scrolled to.
        museums.layout(0, 0, 1080, 300);
        assertTrue(museums.computeVerticalScrollOffset() > 0);
        // Index 9 is the first row of the second page.
        assertEquals("Ashmolean Museum", text(Host.row(museums, 9), R.id.museum_name));

        // Choosing "fra" in the country spinner narrows the list to three museums, with Louvre
        // first.
        Host.choose(main.findViewById(R.id.spinner_country), "fra");
        assertEquals(3, museums.getAdapter().getItemCount());
        assertEquals("Louvre", text(Host.row(museums, 0), R.id.museum_name));

        // Clicking a museum starts MainActivity with that museum's id, "5" here, under the
        // select_museum_id extra. The test then starts that intent itself.
        Host.row(museums, 0).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("5", home.getStringExtra(main.getString(R.string.select_museum_id)));
        Activity louvre = Host.start(home);
        Host.settle();
        assertEquals("Louvre", ((TextView) louvre.findViewById(R.id.home_text)).getText().toString());
        RecyclerView tiles = louvre.findViewById(R.id.about_view);
        // The museum's home shows two tiles; the first opens a screen titled Denon Wing.
        assertEquals(2, tiles.getAdapter().getItemCount());
        Host.row(tiles, 0).performClick();
        Host.settle();
        assertEquals("Denon Wing", ((TextView) louvre.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void visitedMuseumsAreTheMuseumsOfTheVisitedItems() {
        open(R.id.tv_drawe_visitedmuseum);
        // Before any visit, the screen reports "No data found" as a toast.
        assertEquals("No data found", Host.lastToast());
        // Records a visit to item 4 of client 10 straight on the server, using the signed-in
        // guest's id and app token.
        Host.post(UrlList.addVisitorBeacon, "item_id", "4", "client_id", "10", "guest_id", pref(R.string.sh_id),
                "guest_app_token", pref(R.string.sh_appToken_id));
        // Reopening reloads from the server; the one visited item yields one museum, City Palace
        // Museum in Jaipur.
        open(R.id.tv_drawe_visitedmuseum);
        RecyclerView visited = main.findViewById(R.id.recycler_visitedMuseum);
        assertEquals(1, visited.getAdapter().getItemCount());
        assertEquals("City Palace Museum", text(Host.row(visited, 0), R.id.tv_name));
        assertEquals("Jaipur", text(Host.row(visited, 0), R.id.tv_place));
    }

    @Test
    public void galleryListsThePhotosAndATapShowsOne() {
        open(R.id.tv_drawe_gallery);
        RecyclerView gallery = main.findViewById(R.id.gallery_recyclerview);
        assertEquals(4, gallery.getAdapter().getItemCount());
        // The click target is layout1 inside the second row, not the row itself.
        Host.row(gallery, 1).findViewById(R.id.layout1).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the dialog lay out before widths are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.museum_name, R.id.tv_description}) {
            TextView shown = photo.findViewById(id);
            // Each text must fit its measured width, so neither the title nor the description is
            // clipped.
            assertTrue(shown.getWidth() >= shown.getPaint().measureText(shown.getText().toString()));
        }
        assertEquals("Doorway", ((TextView) photo.findViewById(R.id.museum_name)).getText().toString());
        assertEquals("The carved main door.", ((TextView) photo.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void eventsComeUpcomingFirstPastOnesMarkedAndAnswersAreKept() {
        open(R.id.tv_drawe_events);
        RecyclerView events = main.findViewById(R.id.events_recyclerview);
        // Nine events on the first page and eleven after scrolling, so the ordering checks below
        // span both pages.
        assertEquals(9, events.getAdapter().getItemCount());
        Host.scrollDown(events);
        assertEquals(11, events.getAdapter().getItemCount());
        View first = Host.row(events, 0);
        assertEquals("Kite Festival", text(first, R.id.tv_name));
        // tv_namealpabet shows the first letter of the event name.
        assertEquals("K", text(first, R.id.tv_namealpabet));
        // An upcoming event hides the expired label, while the last row, a past event, shows
        // "Expired".
        assertEquals(View.GONE, first.findViewById(R.id.tv_event_expire).getVisibility());
        View last = Host.row(events, 10);
        assertEquals("Fresco Restoration Talk", text(last, R.id.tv_name));
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_event_expire).getVisibility());
        assertEquals("Expired", text(last, R.id.tv_event_expire));
        // Every row's letter tile needs a background, including rows bound after the scroll.
        for (int i = 0; i < 11; i++) {
            assertNotNull(Host.row(events, i).findViewById(R.id.layout_textimage).getBackground());
        }

        // Opening the past event hides bottom_layout, which an upcoming event's detail shows.
        last.findViewById(R.id.eventDetails).performClick();
        Host.settle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_layout).getVisibility());
        // Back to the list so that row 0 can be opened.
        main.getFragmentManager().popBackStackImmediate();

        Host.row(events, 0).findViewById(R.id.eventDetails).performClick();
        Host.settle();
        Fragment detail = main.getFragmentManager().findFragmentById(R.id.fragment_layout);
        assertTrue(detail instanceof EventsDetailFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_layout).getVisibility());
        // Answering maybe shows a thank-you toast and dims the button to alpha 0.5; a second tap
        // is refused with its own message.
        main.findViewById(R.id.tv_maybe).performClick();
        Host.settle();
        assertEquals("Thank you for your answer", Host.lastToast());
        assertEquals(0.5f, main.findViewById(R.id.tv_maybe).getAlpha(), 0);
        main.findViewById(R.id.tv_maybe).performClick();
        assertEquals("You already maybe interested for this event", Host.lastToast());
        // Asks the server for the event page directly. The entry at index 1 must carry maybe "1",
        // and the local table must agree for event id "2".
        JsonArray page = Host.post(UrlList.eventList + "10/en/0/8", "guest_id", pref(R.string.sh_id),
                "guest_app_token", pref(R.string.sh_appToken_id)).getAsJsonArray("data");
        assertEquals("1", page.get(1).getAsJsonObject().get("maybe").getAsString());
        assertEquals("1", new DatabaseHandler(main).getEventDetails("2").get(0).getMaybe());

        // Signed out on another device: the server refuses the next answer.
        Host.post(UrlList.logout + pref(R.string.sh_id));
        // After the refused yes, the button keeps full alpha and the local row still holds
        // intrested "0" and maybe "1", so a failed answer changes nothing locally.
        main.findViewById(R.id.tv_yes).performClick();
        Host.settle();
        assertEquals(1f, main.findViewById(R.id.tv_yes).getAlpha(), 0);
        assertEquals("0", new DatabaseHandler(main).getEventDetails("2").get(0).getIntrested());
        assertEquals("1", new DatabaseHandler(main).getEventDetails("2").get(0).getMaybe());
    }

    @Test
    public void notificationsComeFromTheServer() {
        open(R.id.tv_drawe_viewNotification);
        RecyclerView notifications = main.findViewById(R.id.recycler_visitedMuseum);
        // Two notifications come from the server, with Welcome first.
        assertEquals(2, notifications.getAdapter().getItemCount());
        assertEquals("Welcome", text(Host.row(notifications, 0), R.id.tv_name));

        // Opened again, and left before the server answers.
        main.findViewById(R.id.tv_drawe_viewNotification).performClick();
        // The second open is committed and popped at once, so its reply lands after that fragment
        // is gone; the list already shown must still hold two entries.
        main.getFragmentManager().executePendingTransactions();
        main.getFragmentManager().popBackStackImmediate();
        Host.settle();
        assertEquals(2, notifications.getAdapter().getItemCount());
    }

    @Test
    public void anUnknownAppTokenSignsTheGuestOut() {
        // commit writes the value synchronously, so the gallery request below already carries the
        // unknown token.
        Host.prefs().edit().putString(main.getString(R.string.sh_appToken_id), "stale").commit();
        open(R.id.tv_drawe_gallery);
        // The refused token must send the guest to LoginView and remove the stored guest id.
        assertEquals(LoginView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Host.prefs().contains(main.getString(R.string.sh_id)));
    }

    @Test
    public void fullImageAndHistoryScreensShowWhatTheyHold() {
        Activity image = Host.start(new Intent(main, ExpendImgActivity.class).putExtra("image", UrlList.baseUrl + "images/gallery1.png"));
        Host.settle();
        // The image extra is loaded into spherical_view, so a drawable is present after settling.
        assertNotNull(((ImageView) image.findViewById(R.id.spherical_view)).getDrawable());
        Activity history = Host.start(new Intent(main, HistoryActivity.class));
        // No settle is done here, so the six history rows must be bound as soon as the activity
        // starts.
        assertEquals(6, ((RecyclerView) history.findViewById(R.id.history_recyclerview)).getAdapter().getItemCount());
    }
}
