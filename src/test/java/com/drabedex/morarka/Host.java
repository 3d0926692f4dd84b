package com.drabedex.morarka;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.RecyclerView;

import com.drabedex.morarka.activityList.LoginActivity;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.services.BeaconDetectService;
import com.facebook.internal.FacebookInitProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import restserver.RestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the stand-in server in-process, time passing on
 * the main looper while the app's network calls and background work run, and the next activity an
 * activity starts.
 */
public class Host {
    public static final long WAIT_MS = 10000;

    /**
     * The stand-in server, and the device's part: the app is installed, signed, the content
     * provider of its manifest is created when the app starts, as a phone does it, and the guest
     * has let it use the location.
     */
    public static RestServer setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            return RestServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.shared_key), Context.MODE_PRIVATE);
    }

    /** The language chosen and its screen texts loaded, as on the first run. */
    public static void texts(String lang) {
        Application app = RuntimeEnvironment.getApplication();
        Utils.storeLanguage("1", lang, lang, app);
        prefs().edit().putString(app.getString(R.string.sh_lang_name_login), lang).commit();
        DrawerUtils.getMasterWords(lang, app, 4);
        waitFor(() -> prefs().contains(app.getString(R.string.text_language)));
    }

    /**
     * A new guest signed up on the server, signed in through LoginActivity; the MainActivity the
     * app opens then, its first calls answered.
     */
    public static Activity signIn() {
        texts("en");
        Application app = RuntimeEnvironment.getApplication();
        String id = String.valueOf(System.nanoTime());
        post(UrlList.register, "client_id", "10", "email", "guest" + id + "@museum.test", "phone", id,
                "password", "Museum2024", "name", "Guest " + id, "gender", "M", "age-group", "1990-01-01",
                "country", "1", "is_login", "0", "language_code", "en");
        Activity login = start(new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.email)).setText("guest" + id + "@museum.test");
        ((TextView) login.findViewById(R.id.password)).setText("Museum2024");
        login.findViewById(R.id.email_sign_in_button).performClick();
        settle();
        Activity main = start(shadowOf(login).getNextStartedActivity());
        settle();
        return main;
    }

    /** The device without a network connection. */
    public static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Whether a view under root shows this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The launcher activity, started as a tap on the app's icon starts it. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The text of the app's last toast (its own toast layout), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Lets the app run until the condition holds; false when the time runs out first. */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a form to the stand-in server, as another device would; its JSON reply. */
    public static JsonObject post(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(UrlList.baseUrl + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until its calls to the server are answered and handled. */
    public static void settle() {
        Dispatcher calls = ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher();
        for (int i = 0; i < 2; i++) {
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        }
    }

    /** A row of a list, laid out as the screen would lay it out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches a field that opens a search dialog, searches, and picks the first row left. */
    public static void choose(View field, String search) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_txt)).setText(search);
        row(dialog.findViewById(R.id.recycler_view), 0).performClick();
    }

    /** Scrolls a list down as a finger would, on a short screen, and lets the app answer. */
    public static void scrollDown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.scrollBy(0, 200);
        settle();
    }

    /** Lets the app run for a while of its own clock and of real time. */
    public static void run(long ms) {
        final long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The intent of the next activity the given one starts, once it starts one. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the intent service the app started last with this class, as the system would. */
    public static void runService(Class<? extends IntentService> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildIntentService(type, started).create().handleIntent();
                return;
            }
        }
        throw new IllegalStateException(type.getSimpleName() + " was not started");
    }

    /** The advertisement an iBeacon sends: flags, then Apple's iBeacon data. */
    public static byte[] iBeacon(String uuid, int major, int minor) {
        UUID id = UUID.fromString(uuid);
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 8; i++) {
            record[9 + i] = (byte) (id.getMostSignificantBits() >>> (56 - 8 * i));
            record[17 + i] = (byte) (id.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        return record;
    }

    /** The beacon service running, as MainActivity starts it, and its scan as the radio runs it. */
    public static BluetoothAdapter.LeScanCallback radio() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        Robolectric.buildService(BeaconDetectService.class).create().startCommand(0, 1);
        Host.waitFor(() -> !shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
        return shadowOf(bluetooth).getSingleLeScanCallback();
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
