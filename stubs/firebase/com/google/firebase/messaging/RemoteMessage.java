/*
 * Stand-in for Firebase (com.google.firebase) for running the app here:
 * a received push message, read from the extras of the delivering intent.
 * "from" -> getFrom(); "gcm.notification.title/body/tag" -> getNotification();
 * every other string extra (not "google.*", "gcm.*", "from", "collapse_key") -> getData().
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        if (extras.containsKey("gcm.notification.title") || extras.containsKey("gcm.notification.body")
                || extras.containsKey("gcm.notification.tag")) {
            notification = new Notification(extras.getString("gcm.notification.title"),
                    extras.getString("gcm.notification.tag"), extras.getString("gcm.notification.body"));
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String tag;
        private final String body;

        Notification(String title, String tag, String body) {
            this.title = title;
            this.tag = tag;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

        public String getBody() {
            return body;
        }
    }
}
