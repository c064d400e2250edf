/*
 * Posts each Communicate as its own auto-cancelling notification on the "communicates" channel.
 * Each call takes a new id from a counter shared by all instances.
 */
package com.ralrelix.internal.communication.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralrelix.internal.communication.InternalCommunication;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows a Communicate to the user as an Android notification.
 */
public class CommunicationProcessor {
    private static final String CHANNEL_ID = "communicates";
    /**
     * Starts at 1 and only grows, so two notifications in one process never share an id and the
     * second does not replace the first.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final Context context;

    public CommunicationProcessor(Context context) {
        this.context = context;
    }

    public void process(InternalCommunication communication) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating the same channel id again on
        // each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Communicates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(nextId.getAndIncrement(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(communication.getTitle())
                .setContentText(communication.getText())
                .setAutoCancel(true)
                .build());
    }
}
