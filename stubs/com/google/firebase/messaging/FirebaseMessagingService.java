/*
 * Stand-in for Firebase's FirebaseMessagingService. Firebase delivers each push message to the
 * app's subclass as an intent with the action com.google.firebase.MESSAGING_EVENT, the message's
 * data as its extras; the service hands it to onMessageReceived as a RemoteMessage, on a worker
 * thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // As Firebase does, the message is handed over on a worker thread, not the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null && ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
