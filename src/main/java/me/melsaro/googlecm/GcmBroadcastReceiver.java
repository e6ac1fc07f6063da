package me.melsaro.googlecm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import me.melsaro.ChatServicesService;

/**
 * Receives push messages and hands them to ChatServicesService, keeping the device awake until
 * the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The push intent itself (with its "data" extra) goes to the service.
		ComponentName comp = new ComponentName(context.getPackageName(),
				ChatServicesService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}
}
