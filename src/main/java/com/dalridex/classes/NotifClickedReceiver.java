/*
 * Turns a tap on a reminder into an analytics event that carries the reminder's id.
 */
package com.dalridex.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.helper.util.Utils;

/**
 * Receives the tap on a reminder that NotifReceiver posted.
 */
public class NotifClickedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without notif_id gives id 0, so the event becomes notif_clicked_id_0.
        Utils.LogNotifEvent(context,"notif_clicked_id_"+intent.getIntExtra("notif_id",0));
    }
}
