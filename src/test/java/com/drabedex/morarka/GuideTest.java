/*
 * Checks the in-museum guide: catalogue sync into the local SQLite tables, beacon sightings that
 * open item details, the scan service's lifetime, the auto-guide button, QR codes, and the item
 * screen's bookmark, visit, zoom, share and comment actions. The bookmark and visited-place lists
 * are checked too. setUp signs in, runs DownloadImage once through Host so the tables are filled
 * before any test, and opens a DatabaseHandler on them. shownName returns the item name only while
 * ItemDetailFragment occupies fragment_layout, so null means no item screen is up. Beacons reach
 * the app's LE scan callback as records built by Host.iBeacon from this UUID, a major and a minor.
 */
package com.drabedex.morarka;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabedex.morarka.activityList.ScanQRActivity;
import com.drabedex.morarka.fragment.BookmarkFragment;
import com.drabedex.morarka.fragment.CommentActivity;
import com.drabedex.morarka.fragment.ItemDetailFragment;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.services.BeaconDetectService;
import com.drabedex.morarka.services.DownloadImage;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * The UUID of every beacon fed in here; the beacon table is queried with it upper-cased.
     */
    private static final String UUID_MUSEUM = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private Application app;
    private RestServer server;
    private Activity main;
    /**
     * Handler over the tables DownloadImage filled in setUp; tests read and write through it
     * directly.
     */
    private DatabaseHandler db;

    @Before
    public void setUp() {
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        main = Host.signIn();
        Host.runService(DownloadImage.class);
        db = new DatabaseHandler(app);
    }

    private String shownName() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof ItemDetailFragment
                ? ((TextView) main.findViewById(R.id.tv_name)).getText().toString() : null;
    }

    private String pref(int key) {
        return Host.prefs().getString(app.getString(key), "");
    }

    @Test
    public void catalogueSyncFillsTheLocalTables() {
        // Four beacons were synced; the one with major 200 and minor 1 has beacon id 3.
        assertEquals(4, db.getAllBeacons().size());
        assertEquals(3, db.getBeacon(UUID_MUSEUM.toUpperCase(), "200", "1").getBeaconId());
        // Item details keep the image path relative, and the item's extra images come back as a
        // list of two paths.
        BeaconDetails elephant = db.getBeaconDetails("1", "10");
        assertEquals("Painted Elephant", elephant.getName());
        assertEquals("Morarka Haveli Museum", elephant.getMuseum());
        assertEquals("images/item1.png", elephant.getImageUrl());
        assertEquals("[images/item1a.png, images/item1b.png]", db.getImageUrl(1).toString());
    }

    @Test
    public void aBeaconOpensItsItemOnceAndUnknownBeaconsNothing() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter.LeScanCallback radio = Host.radio();

        // Major 100, minor 2 opens Steam Train.
        radio.onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:55"), -60, Host.iBeacon(UUID_MUSEUM, 100, 2));
        Host.settle();
        assertEquals("Steam Train", shownName());

        // After moving to the about screen, a repeat of the beacon just heard and an unknown 999/9
        // one must both leave no item screen.
        main.findViewById(R.id.drawe_about_txt).performClick();
        Host.settle();
        radio.onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:55"), -60, Host.iBeacon(UUID_MUSEUM, 100, 2));
        radio.onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:57"), -60, Host.iBeacon(UUID_MUSEUM, 999, 9));
        Host.settle();
        assertNull(shownName());

        // A different known beacon opens its item, and switching to 200/1 opens Merchant's Ledger.
        radio.onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:56"), -60, Host.iBeacon(UUID_MUSEUM, 100, 1));
        Host.settle();
        assertEquals("Painted Elephant", shownName());
        radio.onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:58"), -60, Host.iBeacon(UUID_MUSEUM, 200, 1));
        Host.settle();
        assertEquals("Merchant's Ledger", shownName());
        // Hearing 100/1 again after 200/1 opens it again, so only an immediate repeat is ignored.
        radio.onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:56"), -60, Host.iBeacon(UUID_MUSEUM, 100, 1));
        Host.settle();
        assertEquals("Painted Elephant", shownName());
    }

    @Test
    public void theScanRunsOnceWhileTheServiceRunsAndAClosedMainScreenHearsNoBeacon() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is enabled before the service starts, so the scan can be registered.
        shadowOf(bluetooth).setEnabled(true);
        // Two start commands on one service must still leave exactly one callback, which
        // getSingleLeScanCallback below needs.
        ServiceController<BeaconDetectService> service = Robolectric.buildService(BeaconDetectService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        assertTrue(Host.waitFor(() -> !shadowOf(bluetooth).getLeScanCallbacks().isEmpty()));

        // The main activity is destroyed with its drawer hidden. A beacon heard afterwards must
        // not touch it, so the drawer stays GONE.
        View drawer = main.findViewById(R.id.drawer_main);
        drawer.setVisibility(View.GONE);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:55"), -60,
                Host.iBeacon(UUID_MUSEUM, 100, 2));
        Host.settle();
        assertEquals(View.GONE, drawer.getVisibility());

        // Destroying the service removes its callback, and eleven seconds of main-looper time
        // later none has returned, so no delayed restart is queued.
        service.destroy();
        assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void theAutoGuideButtonLooksForBeaconsAndAsksForBluetooth() {
        // With Bluetooth off, the button shows a searching dialog, asks to enable Bluetooth
        // through startActivityForResult, and stores sh_beacon_enable as true.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.iv_scan_beacon).performClick();
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertTrue(Host.prefs().getBoolean(app.getString(R.string.sh_beacon_enable), false));
        // The searching dialog is gone within eleven seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(searching.isShowing());
    }

    @Test
    public void aScannedQrCodeOpensItsItemAndOtherCodesSayWhy() {
        // Camera permission and camera features are granted so the scan button starts
        // ScanQRActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        main.findViewById(R.id.iv_scan_img).performClick();
        ScanQRActivity scanner = (ScanQRActivity) Host.start(shadowOf(main).getNextStartedActivity());
        PointF[] corners = {new PointF(10, 10), new PointF(90, 10), new PointF(10, 90)};
        CheckBox flashlight = scanner.findViewById(R.id.flashlight_checkbox);
        CheckBox decoding = scanner.findViewById(R.id.enable_decoding_checkbox);
        assertEquals("Flashlight", flashlight.getText().toString());
        // Decoding is switched off and then on, so it is enabled for the reads below.
        flashlight.setChecked(true);
        decoding.setChecked(false);
        decoding.setChecked(true);

        // A URL without the marker segment is rejected with "QR code not support".
        scanner.onQRCodeRead("https://elsewhere.test/item/3", corners);
        assertEquals("QR code not support", Host.lastToast());
        // The toast count is taken before the repeat, so an unchanged count proves the repeat
        // showed nothing.
        int told = ShadowToast.shownToastCount();
        scanner.onQRCodeRead("https://elsewhere.test/item/3", corners);
        assertEquals(told, ShadowToast.shownToastCount());
        // A marked code of another server: the reply has no item.
        scanner.onQRCodeRead("https://elsewhere.test/api/QWxlYWl0checking/3", corners);
        // Even with the marker, a URL on another host gets a reply with no item and a "No data
        // found" toast.
        Host.settle();
        assertEquals("No data found", Host.lastToast());
        // On UrlList.baseUrl, the unknown item id 99 gives the same toast.
        scanner.onQRCodeRead(UrlList.baseUrl + "api/QWxlYWl0checking/99", corners);
        Host.settle();
        assertEquals("No data found", Host.lastToast());

        // Item 3 on UrlList.baseUrl makes the scanner start MainActivity, which must show
        // Merchant's Ledger and its museum name.
        scanner.onQRCodeRead(UrlList.baseUrl + "api/QWxlYWl0checking/3", corners);
        Host.settle();
        main = Host.start(shadowOf(scanner).getNextStartedActivity());
        Host.settle();
        assertEquals("Merchant's Ledger", shownName());
        assertEquals("Morarka Haveli Museum", ((TextView) main.findViewById(R.id.museum_name)).getText().toString());
    }

    @Test
    public void itemDetailsBookmarkVisitCommentShareAndZoom() throws Exception {
        // Beacon 100/1 opens Painted Elephant, item 1 of client 10, which the database lookups
        // below use.
        Host.radio().onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -60, Host.iBeacon(UUID_MUSEUM, 100, 1));
        Host.settle();
        assertEquals("Painted Elephant", shownName());

        // The first tap stores status 1 in the table and "1" in sh_bookmark with the icon at full
        // alpha; a second tap returns both to 0.
        main.findViewById(R.id.bookmark_view).performClick();
        Host.settle();
        assertEquals(1, db.getbookmarkStatus("10", "1"));
        assertEquals("1", pref(R.string.sh_bookmark));
        assertEquals(1.0f, main.findViewById(R.id.bookmark_view).getAlpha(), 0);
        main.findViewById(R.id.bookmark_view).performClick();
        Host.settle();
        assertEquals(0, db.getbookmarkStatus("10", "1"));
        assertEquals("0", pref(R.string.sh_bookmark));

        // Marking the item visited sets the table status and sh_visitMuseum to 1.
        main.findViewById(R.id.visited_view).performClick();
        Host.settle();
        assertEquals(1, db.getVisitedPlacesStatus("10", "1"));
        assertEquals("1", pref(R.string.sh_visitMuseum));

        // Zoom shows a popup window, which is dismissed before the share step.
        main.findViewById(R.id.zoom_view).performClick();
        PopupWindow zoom = shadowOf(app).getLatestPopupWindow();
        assertTrue(zoom.isShowing());
        zoom.dismiss();

        // Registers an activity that takes ACTION_SEND of text/plain, so the share dialog lists it
        // as its first row.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, sendText);
        main.findViewById(R.id.share_view).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        Host.row(share.findViewById(R.id.recycler_view), 0).performClick();
        Host.settle();
        // The share intent goes to that component with the item name in EXTRA_TEXT, and the server
        // records the share with shared_via "whatsapp".
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(whatsApp, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Painted Elephant"));
        assertTrue(server.received.get("shares").toString().contains("\"shared_via\":\"whatsapp\""));

        // Comments left on this item before.
        for (int i = 1; i <= 10; i++) {
            // Ten earlier comments on item 1 are posted straight to the server before the screen
            // is opened.
            Host.post(UrlList.getUserComment, "guest_id", pref(R.string.sh_id), "guest_app_token", pref(R.string.sh_appToken_id),
                    "item_id", "1", "comment", "Earlier " + i);
        }
        // The guest opens the comments and goes back before they come.
        main.findViewById(R.id.comment_view).performClick();
        // The comment screen is committed and popped at once, so its reply arrives with no comment
        // screen showing and must not disturb the posts below.
        main.getFragmentManager().executePendingTransactions();
        main.getFragmentManager().popBackStackImmediate();
        Host.settle();
        // Posts twelve notes, popping the screen each post leaves showing for all but the twelfth,
        // which stays open for the list checks.
        for (int i = 1; i <= 12; i++) {
            ((EditText) main.findViewById(R.id.comment_edit)).setText("Note " + i);
            main.findViewById(R.id.post_comment).performClick();
            Host.settle();
            if (i < 12) {
                main.getFragmentManager().popBackStackImmediate();
            }
        }
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof CommentActivity);
        RecyclerView comments = main.findViewById(R.id.comment_recycler);
        // Nine comments per page, newest first, so Note 12 is at index 0.
        assertEquals(9, comments.getAdapter().getItemCount());
        assertEquals("Note 12", ((TextView) Host.row(comments, 0).findViewById(R.id.tv_place)).getText().toString());
        Host.scrollDown(comments);
        // The second page brings the count to 18, with Note 1 at index 11, so all twelve notes
        // come before the earlier comments.
        assertEquals(18, comments.getAdapter().getItemCount());
        assertEquals("Note 1", ((TextView) Host.row(comments, 11).findViewById(R.id.tv_place)).getText().toString());
        Host.scrollDown(comments);
        // The third scroll adds only four, for 22 in all: Earlier 10 at index 12 down to Earlier 2
        // at 20, which leaves Earlier 1 at 21.
        assertEquals(22, comments.getAdapter().getItemCount());
        assertEquals("Earlier 10", ((TextView) Host.row(comments, 12).findViewById(R.id.tv_place)).getText().toString());
        assertEquals("Earlier 2", ((TextView) Host.row(comments, 20).findViewById(R.id.tv_place)).getText().toString());
    }

    @Test
    public void bookmarksAreSyncedFilteredByMuseumAndOpenTheirItem() {
        // Bookmarks items 1 and 4 for client 10 on the server; opening the bookmark screen must
        // load both.
        for (String item : new String[]{"1", "4"}) {
            Host.post(UrlList.addLikeItem, "guest_id", pref(R.string.sh_id), "client_id", "10",
                    "guest_app_token", pref(R.string.sh_appToken_id), "item_id", item);
        }
        main.findViewById(R.id.tv_drawe_bookmark).performClick();
        Host.settle();
        RecyclerView bookmarks = main.findViewById(R.id.recycler_visitedMuseum);
        assertEquals(2, bookmarks.getAdapter().getItemCount());
        // Row 1 is the City Palace item, placed in Jaipur.
        assertEquals("Jaipur", ((TextView) Host.row(bookmarks, 1).findViewById(R.id.tv_place)).getText().toString());

        // On this screen the spinner lists museum names; choosing City Palace leaves only Royal
        // Robe, and "Select museum" restores both.
        Host.choose(main.findViewById(R.id.spinner_country), "City Palace");
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        assertEquals("Royal Robe", ((TextView) Host.row(bookmarks, 0).findViewById(R.id.tv_name)).getText().toString());
        Host.choose(main.findViewById(R.id.spinner_country), "Select museum");
        assertEquals(2, bookmarks.getAdapter().getItemCount());

        Host.choose(main.findViewById(R.id.spinner_country), "City Palace");
        // Opening the bookmarked item shows its bookmark icon at full alpha, and going back must
        // return to BookmarkFragment.
        Host.row(bookmarks, 0).findViewById(R.id.bookmark_items).performClick();
        Host.settle();
        assertEquals("Royal Robe", shownName());
        assertEquals(1.0f, main.findViewById(R.id.bookmark_view).getAlpha(), 0);
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof BookmarkFragment);
    }

    @Test
    public void visitedPlacesListTheItemsMarkedVisited() {
        // Records the visit on the server and also marks item 2 visited in the local table, with a
        // date string.
        Host.post(UrlList.addVisitorBeacon, "item_id", "2", "client_id", "10", "guest_id", pref(R.string.sh_id),
                "guest_app_token", pref(R.string.sh_appToken_id));
        db.updateVisitedStatus("2", 1, "2026-01-10");
        // The list is reached through the profile screen's visited_museums entry and must show
        // only Steam Train.
        main.findViewById(R.id.tv_drawe_profile).performClick();
        Host.settle();
        main.findViewById(R.id.visited_museums).performClick();
        Host.settle();
        RecyclerView visited = main.findViewById(R.id.recycler_visitedMuseum);
        assertEquals(1, visited.getAdapter().getItemCount());
        assertEquals("Steam Train", ((TextView) Host.row(visited, 0).findViewById(R.id.tv_name)).getText().toString());
    }
}
