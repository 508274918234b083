package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Cloud Messaging message, read from the extras of the intent that starts
 * the messaging service: "from" is the sender, "notification_body" the notification part, and every
 * other text extra is a data key.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString("from");
        String body = bundle.getString("notification_body");
        notification = body == null ? null : new Notification(body);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !"from".equals(key) && !"notification_body".equals(key)) {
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

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
