/*
 * Arms and cancels the single reminder alarm that broadcasts to NotifReceiver, and sends event
 * names to both Firebase, through AppClass, and Flurry. Arming twice leaves one alarm, because
 * each call builds an equal PendingIntent.
 */
package com.helper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalridex.classes.AppClass;
import com.dalridex.classes.NotifReceiver;
import com.flurry.android.FlurryAgent;

public class Utils {
    /**
     * Arms one alarm 14 days ahead that delivers to NotifReceiver.
     */
    public static void ScheuduleTwoWeekNotif(Context context){
        AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; 14 days is 1,209,600,000 ms
        // after now. AlarmManager.set drops any alarm already pending for the same PendingIntent,
        // so calling this again moves the reminder rather than adding one.
        alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+14L*24*60*60*1000,twoWeekNotifPendingIntent(context));
    }
    public static void UnscheduleTwoWeekNotifications(Context context){
        AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(twoWeekNotifPendingIntent(context));
    }
    /**
     * The same PendingIntent for arming and cancelling, so the cancel matches the armed alarm.
     */
    private static PendingIntent twoWeekNotifPendingIntent(Context context){
        // Request code 0 and an explicit intent with no extras make every call match the same
        // PendingIntent.
        return PendingIntent.getBroadcast(context,0,new Intent(context, NotifReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static void LogNotifEvent(Context context,String logMessage){
        AppClass.LogEventUsingFirebase(context,logMessage);
        // Flurry gets the message unchanged, while the Firebase path rewrites spaces and colons to
        // underscores, as AppClassTest shows.
        FlurryAgent.logEvent(logMessage);
    }
}
