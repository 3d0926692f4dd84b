/*
 * Scans for iBeacon advertisements in a started service and turns a newly seen, known beacon into
 * a local broadcast. onStartCommand sets up the adapter, preferences and database, then posts
 * scanRunnable, which switches the BLE scan on and off every interval. leScanCallback parses each
 * advertisement and records iBeacon identifiers in Utils. In the foreground it compares them with
 * the beacon stored in shared preferences; a different beacon found in the database is stored
 * through Utils and sent as a ViewItemModel. onDestroy and onTaskRemoved each set an alarm that
 * starts the service again.
 */
package com.drabedex.morarka.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.BeaconModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BeaconDetectService extends Service {

    /**
     * Shared preferences under R.string.shared_key; onLeScan reads the stored beacon's id, UUID,
     * major and minor from it.
     */
    private SharedPreferences sh;
    private Context ctx;
    /**
     * major, minor and uuid hold the most recent iBeacon seen and are overwritten on every iBeacon
     * structure; uuid is kept in upper case.
     */
    private String major;
    private String minor;
    public String uuid;
    private DatabaseHandler db;
    private BluetoothManager btManager;
    private BluetoothAdapter btAdapter;
    /**
     * Created on the thread that constructs the service, so scanRunnable and every repost of it
     * run on that thread's looper.
     */
    private Handler scanHandler = new Handler();
    /**
     * Length of each scan phase: with 5000 ms, scanning runs for 5 s and then pauses for 5 s, so a
     * full on/off cycle takes 10 s.
     */
    private int scan_interval_ms = 5000;
    /**
     * Starts false, so the first run of scanRunnable starts scanning rather than stopping it.
     */
    private boolean isScanning = false;

    /**
     * Returns null so clients cannot bind; the service runs only through start commands and the
     * restart alarms.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Schedules a restart of this service ten seconds after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the runnable chain and the scan before the restart alarm is set keeps the
        // destroyed instance from toggling scans any further.
        scanHandler.removeCallbacks(scanRunnable);
        if (btAdapter != null) {
            btAdapter.stopLeScan(leScanCallback);
        }
        Intent intent = new Intent(getApplicationContext(), BeaconDetectService.class);
        // Request code 0 with this same explicit intent yields an equal PendingIntent here and in
        // onTaskRemoved, so AlarmManager.set replaces an earlier restart alarm rather than adding
        // a second one.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                0,
                intent,
                0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // Every start command fetches the adapter, preferences and database again; btAdapter
            // may be null, which the runnable and onDestroy check before use.
            btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            btAdapter = btManager.getAdapter();
            ctx = this;
            sh = ctx.getSharedPreferences(ctx.getString(R.string.shared_key), MODE_PRIVATE);
            scanHandler.removeCallbacks(scanRunnable);
            // post only queues the runnable on this looper, so it runs after onStartCommand
            // returns, by which time db below is already assigned.
            scanHandler.post(scanRunnable);
            db = new DatabaseHandler(this);
            Log.d("Beacon service Status", "Beacon service started");
        } catch (IllegalStateException e) {

        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is not read here.
        return START_STICKY;
    }

    // Alternates between starting and stopping the LE scan every interval.
    private Runnable scanRunnable = new Runnable() {
        public void run() {
            if (isScanning) {
                if (btAdapter != null) {
                    btAdapter.stopLeScan(leScanCallback);
                }
            } else {
                if (btAdapter != null) {
                    btAdapter.startLeScan(leScanCallback);
                }
            }
            isScanning = !isScanning;
            // The runnable reschedules itself until onDestroy removes it from the handler; a new
            // start command replaces the pending run, so one chain runs.
            scanHandler.postDelayed(this, scan_interval_ms);
        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    // Splits the raw advertisement into its AD structures. A packet may carry
                    // several, such as flags and manufacturer data, and only IBeacon entries are
                    // handled.
                    List<ADStructure> structures = ADPayloadParser.getInstance().parse(scanRecord);

                    for (final ADStructure structure : structures) {
                        if (structure instanceof IBeacon) {
                            IBeacon iBeacon = (IBeacon) structure;

                            // Upper case matches DownloadImage, which upper-cases stored beacon
                            // UUIDs, so both sides of the db.getBeacon lookup use the same case.
                            uuid = iBeacon.getUUID().toString().toUpperCase();
                            major = String.valueOf(iBeacon.getMajor());
                            minor = String.valueOf(iBeacon.getMinor());

                            // These are set before the foreground check, so they hold the latest
                            // beacon even while the app is in the background.
                            Utils.tempUuid = uuid;
                            Utils.tempMajor = major;
                            Utils.tempMinor = minor;
                            System.out.println("mijor and minor" + uuid + "\n" + major + " minor:" + minor);

                            // In the background the service only raises notificationFlag and stops
                            // reading the packet's remaining structures; nothing is looked up or
                            // broadcast.
                            if (Utils.isAppBackground(ctx)) {
                                Log.d("museum", "Beacon background");
                                Utils.notificationFlag = true;
                                break;
                            } else {
                                Log.d("museum", "Beacon forground");
                                Utils.notificationFlag = false;
                                // Without a stored id, the break below skips the rest of the
                                // packet. With an id but no stored major and minor, any beacon
                                // known to the database is treated as new.
                                if (sh.contains(getString(R.string.sh_id))) {
                                    if (sh.contains(getString(R.string.sh_minor)) && sh.contains(getString(R.string.sh_major))) {
                                        String sh_uuid = sh.getString(getString(R.string.sh_uuid), "");
                                        String sh_major = sh.getString(getString(R.string.sh_major), "");
                                        String sh_minor = sh.getString(getString(R.string.sh_minor), "");
                                        // A stored UUID that differs from the seen one means a
                                        // different beacon, so the lookup runs whatever the major
                                        // and minor are.
                                        if (uuid.equals(sh_uuid)) {
                                            // This counts as the same beacon only when the UUID,
                                            // major and minor all match. Example: stored major 1,
                                            // minor 2; seen major 1, minor 5 is another item.
                                            if ((sh_major.equals(major) && sh_minor.equals(minor))) {
                                                // A beacon equal to the stored one triggers no
                                                // database lookup and no broadcast.
                                                continue;
                                            } else {
                                                // Example: seen UUID U, major 1, minor 5 against
                                                // stored U, 1, 2. The row for U/1/5 is fetched, then
                                                // its details for Utils.clientId, then its image
                                                // URLs; a null at either lookup ends the path with
                                                // no broadcast.
                                                BeaconModel beacon = db.getBeacon(uuid, major, minor);
                                                if (beacon != null) {
                                                    // Called whenever the beacon row exists, before the
                                                    // details lookup, so it still runs when no details
                                                    // exist for this client.
                                                    Utils.storeBeaconDetails(uuid, major, minor, ctx);
                                                    BeaconDetails beaconDetails = db.getBeaconDetails("" + beacon.getBeaconId(), "" + Utils.clientId);
                                                    if (beaconDetails != null) {
                                                        ArrayList<String> list = db.getImageUrl(beaconDetails.getBeaconId());
                                                        ViewItemModel model = new ViewItemModel(beaconDetails, list);
                                                        Log.d("sender", "Broadcasting message");
                                                        // Local broadcast with action custom-event-name and
                                                        // the ViewItemModel in extra message; only receivers
                                                        // in this process that registered for that action
                                                        // get it.
                                                        Intent intent = new Intent("custom-event-name");
                                                        intent.putExtra("message", model);
                                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Same lookup, store and broadcast as above, here for
                                            // a UUID that differs from the stored one.
                                            BeaconModel beacon = db.getBeacon(uuid, major, minor);
                                            if (beacon != null) {
                                                Utils.storeBeaconDetails(uuid, major, minor, ctx);
                                                BeaconDetails beaconDetails = db.getBeaconDetails("" + beacon.getBeaconId(), "" + Utils.clientId);
                                                if (beaconDetails != null) {
                                                    ArrayList<String> list = db.getImageUrl(beaconDetails.getBeaconId());
                                                    ViewItemModel model = new ViewItemModel(beaconDetails, list);
                                                    Log.d("sender", "Broadcasting message");
                                                    Intent intent = new Intent("custom-event-name");
                                                    intent.putExtra("message", model);
                                                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

                                                }
                                            }
                                        }

                                    }else{
                                        // No stored major and minor, so any beacon known to the
                                        // database takes the same lookup and broadcast path.
                                        BeaconModel beacon = db.getBeacon(uuid, major, minor);
                                        if (beacon != null) {
                                            Utils.storeBeaconDetails(uuid, major, minor, ctx);
                                            BeaconDetails beaconDetails = db.getBeaconDetails("" + beacon.getBeaconId(), "" + Utils.clientId);
                                            if (beaconDetails != null) {
                                                ArrayList<String> list = db.getImageUrl(beaconDetails.getBeaconId());
                                                ViewItemModel model = new ViewItemModel(beaconDetails, list);
                                                Log.d("sender", "Broadcasting message");
                                                Intent intent = new Intent("custom-event-name");
                                                intent.putExtra("message", model);
                                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            // Any non-iBeacon structure clears notificationFlag, so in the
                            // foreground the flag ends false. In the background the break above
                            // ends the loop before later structures can clear it.
                            Utils.notificationFlag = false;
                        }
                    }
                }
            };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task. It sets the same ten-second restart alarm as
        // onDestroy, and because the PendingIntents are equal the two calls leave at most one
        // pending alarm.
        super.onTaskRemoved(rootIntent);
        Intent intent = new Intent(getApplicationContext(), BeaconDetectService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                0,
                intent,
                0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent);
    }
}
