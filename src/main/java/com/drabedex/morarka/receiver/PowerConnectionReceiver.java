/*
 * Reacts to each broadcast it receives by starting MyLocationService when location is available
 * and stopping it otherwise. Before that, it reads the plug type from the intent and the active
 * network from the system. Starting a service that is already running only delivers another start
 * request, and stopping one that is not running has no effect. Repeated broadcasts therefore leave
 * the service in the same state.
 */
package com.drabedex.morarka.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;

import com.drabedex.morarka.services.MyLocationService;

public class PowerConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // EXTRA_PLUGGED falls back to -1 when the intent carries no such extra, which makes
        // acCharge false.
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);


        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        if (acCharge) {

        }
        Log.d("Receiver", "Receiver change state");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is why the
        // null check comes first.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.isConnectedOrConnecting()) {

            }
        }
        // Run the location service only while both GPS and network providers are enabled
        if (isLocationEnabled(context))
            context.startService(new Intent(context, MyLocationService.class));
        else  context.stopService(new Intent(context, MyLocationService.class));}

    /**
     * isProviderEnabled is asked about each provider separately. Because && short-circuits, the
     * network provider is not queried when GPS is off.
     */
    private boolean isLocationEnabled(Context context) {

        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    }
