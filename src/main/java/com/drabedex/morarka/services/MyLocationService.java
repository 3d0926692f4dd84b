/*
 * Registers for location updates from the GPS and network providers that are on at each start, at
 * most one update a minute and after 50 metres of movement. Each fix from a signed-in guest starts
 * a worker thread that reverse-geocodes it, stores the country in Utils.countyName and enqueues
 * one report; the reply is ignored. The LocationManager and Geocoder are created on the first
 * permitted start and shared by later starts, the worker threads and onDestroy, which unregisters
 * the listener.
 */
package com.drabedex.morarka.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows the device's location while it runs and reports each fix of a signed-in guest to the
 * server (getGuestCurrentLocation), with the country, state, city and post code that the
 * platform's Geocoder finds for it. MainActivity starts it; PowerConnectionReceiver starts or
 * stops it as the location providers are on or off.
 */
public class MyLocationService extends Service implements LocationListener {
    /**
     * Passed to requestLocationUpdates as the minimum time and distance between updates: 60000 ms
     * is one minute, and the distance is in metres.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;
    private LocationManager locationManager;
    private Geocoder geocoder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without fine-location permission nothing is registered, yet the service still returns
        // START_STICKY and keeps running with no updates.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Created once and reused by later starts; a non-null locationManager is also what
            // tells onDestroy there is a listener to remove.
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                geocoder = new Geocoder(this);
            }
            // Each start asks the providers that are on now; asking again with the same listener
            // replaces its earlier request.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                }
            }
        }
        // START_STICKY has the system recreate the service after it is killed, and that run of
        // onStartCommand registers the providers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when permission was never granted, because the manager is only fetched inside
        // the permission branch.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(final Location location) {
        final SharedPreferences sh = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        // Fixes arriving while no guest id is stored are dropped, not kept for later.
        if (!sh.contains(getString(R.string.sh_id))) {
            return;
        }
        // The Geocoder may go to the network, so the address is looked up off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    // Asks for at most one address; an IOException or a null or empty result
                    // leaves address null, and then country, state, city and post code are all
                    // sent as empty strings.
                    List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String country = address == null ? "" : text(address.getCountryName());
                // The country also goes into the shared Utils.countyName, as "" when no address
                // was found.
                Utils.countyName = country;
                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                // The reply body is never read, and a failure only cancels the call, so a lost
                // report is not retried; the next fix sends a fresh one.
                apiInterface.getGuestCurrentLocation(sh.getString(getString(R.string.sh_clientId), ""),
                        sh.getString(getString(R.string.sh_id), ""),
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), country, "1",
                        address == null ? "" : text(address.getAdminArea()), address == null ? "" : text(address.getLocality()),
                        address == null ? "" : text(address.getPostalCode()),
                        sh.getString(getString(R.string.sh_appToken_id), ""), UrlList.getGuestCurrentLocation)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                call.cancel();
                            }
                        });
            }
        }).start();
    }

    /**
     * Geocoder fields may be unset, so null becomes "" and each address value is sent as text.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider switches are not handled here: the providers asked for stay those found on at the
     * last onStartCommand.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
