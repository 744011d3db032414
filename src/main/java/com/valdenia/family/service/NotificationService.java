/*
 * Started service that posts one notification from the "title" and "content" extras of its start
 * intent. Tapping it opens the splash activity in a new task through a PendingIntent. Because the
 * notification id is fixed, each start replaces the previous notification instead of adding one.
 * onBind returns null, so the service cannot be bound.
 */
package com.valdenia.family.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.valdenia.family.R;

public class NotificationService extends Service {



    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The base class result is kept and returned unchanged, so restart behaviour stays the
        // Service default.
        int message = super.onStartCommand(intent, flags, startId);

        // A null intent, which Android can deliver when it restarts the service, shows nothing.
        if (intent != null) {

            String content = intent.getStringExtra("content");

            String title = intent.getStringExtra("title");


            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Intent content1=new Intent();
            content1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            content1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            content1.setClassName("com.valdenia.family", "com.valdenia.family.activity.personinfo.main.SplashActivity");

            // Request code 100 with FLAG_UPDATE_CURRENT means later starts reuse the same
            // PendingIntent and update it.
            PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 100, content1, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(contextIntent)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon))
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content);

            Notification n = builder.getNotification();

            // The fixed id 1 replaces any notification this service posted before.
            manager.notify(1, n);
        }

        return message;
    }
}
