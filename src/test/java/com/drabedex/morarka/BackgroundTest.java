/*
 * Exercises the app's background paths under Robolectric: push token registration, push messages
 * turned into notifications, power events that start and stop the location service, location fixes
 * reported with a reverse-geocoded address, and beacons heard while the app is in the background.
 * Each test starts from Host.setUp in the @Before method. Results are read back three ways: from
 * shared preferences through pref, from the shadow NotificationManager through notifications, and
 * from the server's received map under names such as "locations". A notification's content intent
 * is replayed through tapNotification, so the assertions also cover the screen a tap would open.
 */
package com.drabedex.morarka;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabedex.morarka.fragment.EventsDetailFragment;
import com.drabedex.morarka.receiver.PowerConnectionReceiver;
import com.drabedex.morarka.services.MyFirebaseInstanceIDService;
import com.drabedex.morarka.services.MyFirebaseMessagingService;
import com.drabedex.morarka.services.DownloadImage;
import com.drabedex.morarka.services.MyLocationService;
import com.drabedex.morarka.services.TimeInterval;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Robolectric application, fetched again before each test after Host.setUp has run.
     */
    private Application app;
    /**
     * Server handle returned by Host.setUp; its received map holds what the app sent, looked up by
     * names such as "push tokens" and "locations".
     */
    private RestServer server;

    @Before
    public void setUp() {
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Looks up a preference whose key is a string resource and returns an empty string when it is
     * unset, so comparisons never meet null.
     */
    private String pref(int key) {
        return Host.prefs().getString(app.getString(key), "");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the newest notification: the activity its intent starts. */
    private Activity tapNotification() {
        // The PendingIntent is not fired; the shadow exposes the Intent it was built from, and
        // Host.start launches that activity directly. The last list entry is taken as the newest,
        // and get(-1) throws when no notification exists.
        Activity opened = Host.start(shadowOf(notifications().get(notifications().size() - 1).contentIntent).getSavedIntent());
        // Host.settle runs before the activity is returned, as after every other screen opened in
        // these tests.
        Host.settle();
        return opened;
    }

    /**
     * Switches GPS and network together, so whichever provider the app consults gives the same
     * answer when the power tests send their events.
     */
    private void providers(boolean on) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void pushTokenIsStoredAndSentOnceAfterSignIn() {
        // The instance ID service gets create and one start command with the refresh action; by
        // then the token from FirebaseInstanceId must already be stored under register_token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION)).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, pref(R.string.register_token));

        // Signing in must set the token-sent flag to "1".
        Activity main = Host.signIn();
        assertEquals("1", pref(R.string.sh_tokenSend_flag));
        // A second launch of the main screen, after which the server must still hold the token
        // only once.
        Host.start(new Intent(main, MainActivity.class));
        Host.settle();
        // The recorded push-token request is searched as text rather than parsed.
        String sent = server.received.get("push tokens").toString();
        assertTrue(sent.contains(token));
        // The first and last index are equal only when the token occurs once, so a second send
        // fails this assertion.
        assertEquals(sent.indexOf(token), sent.lastIndexOf(token));
    }

    @Test
    public void pushedEventIsNotifiedAndItsTapOpensTheEvent() {
        Host.signIn();
        // A bare ping message, passed straight to onMessageReceived, must raise no notification at
        // all.
        Bundle ping = new Bundle();
        ping.putString("from", "museum");
        ping.putString("type", "ping");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(ping));
        assertEquals(0, notifications().size());
        // The event arrives as a JSON string under data. Both image URLs are built from
        // UrlList.baseUrl, and the final assertion expects event_image, not image, on the detail
        // screen.
        String payload = "{\"data\":{\"id\":\"31\",\"title\":\"Lantern Walk\",\"description\":\"Lanterns through the lanes.\","
                + "\"location\":\"Main Gate\",\"dateTime\":\"2036-02-02 19:00:00\",\"image\":\"" + UrlList.baseUrl + "images/logo.png\","
                + "\"event_image\":\"" + UrlList.baseUrl + "images/event3.png\",\"logo\":\"\",\"intrested\":\"0\",\"not_intrested\":\"0\",\"maybe\":\"0\"}}";
        // This time the message comes as a start intent with from and data extras, delivered
        // through startCommand rather than a direct call.
        Intent message = new Intent(FirebaseMessagingService.ACTION).putExtra("from", "museum").putExtra("data", payload);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // waitFor polls until the notification appears; EXTRA_PICTURE being present shows it was
        // built with the fetched image.
        assertTrue(Host.waitFor(() -> notifications().size() == 1));
        Notification notification = notifications().get(0);
        assertEquals("Lantern Walk", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));

        // The tap must open MainActivity with EventsDetailFragment in fragment_layout, filled from
        // the payload's title.
        Activity main = tapNotification();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof EventsDetailFragment);
        assertEquals("Lantern Walk", ((TextView) main.findViewById(R.id.event_name)).getText().toString());
        // The image view's tag holds the URL it loaded, so this confirms the detail screen shows
        // event_image and not the logo-style image field.
        assertTrue(Host.waitFor(() -> (UrlList.baseUrl + "images/event3.png").equals(main.findViewById(R.id.image).getTag())));
    }

    @Test
    public void powerConnectedTracksTheLocationOnlyWithItsProvidersOn() {
        // With both providers on, a broadcast through the application must reach the power
        // receiver and start MyLocationService.
        providers(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.settle();
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The disconnect is handed to a fresh receiver directly and must stop the service even
        // though the providers are now off.
        providers(false);
        new PowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void locationFixIsReportedWithItsAddress() throws Exception {
        Host.signIn();
        // The service is created while the providers are off, so any start recorded later comes
        // from the power event below.
        providers(false);
        ServiceController<MyLocationService> running = Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        providers(true);
        // Clearing earlier starts ensures the next assertion sees the start caused by this connect
        // event.
        shadowOf(app).clearStartedServices();
        new PowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second start command on the same controller delivers that restart to the instance
        // already running.
        MyLocationService service = running.startCommand(0, 2).get();
        Address address = new Address(Locale.UK);
        address.setCountryName("India");
        address.setAdminArea("Rajasthan");
        address.setLocality("Nawalgarh");
        address.setPostalCode("333042");
        // The private geocoder field is read by reflection so its shadow answers any reverse
        // lookup with the single prepared address.
        Field geocoder = MyLocationService.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(service)).setFromLocation(Collections.singletonList(address));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.85);
        fix.setLongitude(75.27);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Polls until a request has been recorded under "locations".
        assertTrue(Host.waitFor(() -> server.received.containsKey("locations")));
        String reported = server.received.get("locations").toString();
        // The report is checked as text: latitude and longitude as quoted strings under lat and
        // longs, plus each address part under country, city, post_code and state; on failure the
        // whole body is the message.
        assertTrue(reported, reported.contains("\"lat\":\"27.85\"") && reported.contains("\"longs\":\"75.27\"")
                && reported.contains("\"country\":\"India\"") && reported.contains("\"city\":\"Nawalgarh\"")
                && reported.contains("\"post_code\":\"333042\"") && reported.contains("\"state\":\"Rajasthan\""));
    }

    @Test
    public void aBeaconHeardInTheBackgroundIsNotifiedOnceAndLogoutStopsTheService() {
        Activity main = Host.signIn();
        // DownloadImage is run before any beacon is heard; GuideTest checks the tables this run
        // fills.
        Host.runService(DownloadImage.class);
        // Stopping the activity through instrumentation is what must make Utils.isAppBackground
        // true, so the beacon is handled as a background event.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        assertTrue(Utils.isAppBackground(app));
        Robolectric.buildService(TimeInterval.class).create().startCommand(0, 1);
        // Host.radio yields the app's LE scan callback, which receives records built by
        // Host.iBeacon.
        BluetoothAdapter.LeScanCallback radio = Host.radio();
        BluetoothDevice beacon = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Major 200, minor 1 of this UUID is the beacon GuideTest resolves to Merchant's Ledger.
        radio.onLeScan(beacon, -60, Host.iBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 200, 1));
        // notificationFlag is already set when onLeScan returns, while the notification itself
        // appears later.
        assertTrue(Utils.notificationFlag);
        assertTrue(Host.waitFor(() -> notifications().size() == 1));
        assertEquals("Merchant's Ledger", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The same beacon again, followed by eleven seconds of main-looper time, must still leave
        // exactly one notification.
        radio.onLeScan(beacon, -60, Host.iBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 200, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Host.settle();
        assertEquals(1, notifications().size());

        // The notification opens the item screen; logging out from it must stop TimeInterval.
        Activity opened = tapNotification();
        assertEquals("Merchant's Ledger", ((TextView) opened.findViewById(R.id.tv_name)).getText().toString());
        opened.findViewById(R.id.logout_view).performClick();
        Host.settle();
        boolean stopped = false;
        // Drains every recorded stop, because logout may stop other services as well and their
        // order is not relied on.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped |= intent.getComponent().getClassName().equals(TimeInterval.class.getName());
        }
        assertTrue(stopped);
    }
}
