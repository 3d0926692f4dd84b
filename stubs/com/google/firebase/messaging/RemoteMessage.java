/*
 * Stand-in for Firebase's RemoteMessage: a push message as it reaches the app, its sender and its
 * data payload (the string extras of the intent that delivered it, but "from").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String FROM = "from";
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString(FROM);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!FROM.equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
