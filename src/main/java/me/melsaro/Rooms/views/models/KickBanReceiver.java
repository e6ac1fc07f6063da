/*
 * On each broadcast it receives, calls `Notify.unkickNotification` and then sets `ChatServices`'
 * kicked flag to false.
 */
package me.melsaro.Rooms.views.models;

import LansaLin.ChatServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.melsaro.Notify;

public class KickBanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new Notify(context).unkickNotification();
        new ChatServices(context).setMeKicked(false);
    }
}
