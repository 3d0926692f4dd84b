/*
 * Keeps the Firebase registration token. Each refresh reads the new token, stores it in the app's
 * shared preferences under R.string.register_token, and broadcasts it locally as
 * registrationComplete with the extra token.
 */
package com.drabedex.morarka.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drabedex.morarka.R;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    private SharedPreferences sh;

    /**
     * commit writes synchronously. sh is assigned only in onTokenRefresh, so that method must run
     * before this one.
     */
    private void storeRegIdInPref(String token) {
        Log.d("Token ",token);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString(getString(R.string.register_token), token);
        editor.commit();
    }
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        sh = getSharedPreferences(getString(R.string.shared_key), MODE_PRIVATE);
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        storeRegIdInPref(refreshToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
