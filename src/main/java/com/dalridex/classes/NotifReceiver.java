/*
 * Broadcast receiver that posts a reminder notification each time it fires and re-arms the
 * two-week schedule through Utils before building it. One random number from 1 to 3 drives
 * everything. It picks the message string and goes into the tap intent for NotifClickedReceiver.
 * It is also the notification id and the suffix of the logged event name. A later notification
 * with the same number therefore replaces the one still shown.
 */
package com.dalridex.classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.helper.util.Utils;

import java.util.Random;

public class NotifReceiver extends BroadcastReceiver {
    public NotifReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.UnscheduleTwoWeekNotifications(context);
        Utils.ScheuduleTwoWeekNotif(context);

        int MAX = 3;
        int MIN = 1;
        // nextInt(3) returns 0 to 2, so adding MIN gives 1 to 3, matching the three switch cases.
        int chosenNum= new Random().nextInt((MAX - MIN) + 1) + MIN;

        String notifMessage="";
        switch (chosenNum){
            case 1:
                notifMessage=context.getResources().getString(R.string.notif_text1);
                break;
            case 2:
                notifMessage=context.getResources().getString(R.string.notif_text2);
                break;
            case 3:
                notifMessage=context.getResources().getString(R.string.notif_text3);
                break;
        }
        Intent targetIntent=new Intent(context, NotifClickedReceiver.class);
        targetIntent.putExtra("notif_id",chosenNum);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extra is overwritten with the newest number; FLAG_ONE_SHOT lets it
        // be sent only once.
        PendingIntent targetPendingIntent=PendingIntent.getBroadcast(context,0,targetIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "com.carringtones.motorsound")
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(notifMessage)
                        .setContentIntent(targetPendingIntent)

                        .setChannelId("com.carringtones.motorsound");

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setSound(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; any exception from creating one is ignored so the
        // notify call still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                notificationManager.createNotificationChannel(new NotificationChannel("com.carringtones.motorsound", "com.carringtones.motorsound", NotificationManager.IMPORTANCE_HIGH));
            } catch (Exception exc) {
            }
        }

        // Using the number as the id keeps at most three of these notifications visible at once.
        notificationManager.notify(chosenNum,mBuilder.build());

        Utils.LogNotifEvent(context,"notif_shown_id_"+chosenNum);
    }
}
