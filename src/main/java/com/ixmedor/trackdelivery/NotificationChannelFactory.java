/*
 * Static-only helper that builds a NotificationChannel from the given id, name and importance.
 */
package com.ixmedor.trackdelivery;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    private NotificationChannelFactory() {
    }

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
