package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.melsaro.ChatServicesService;

/**
 * This class runs on boot to start ChatServicesService.
 * 
 * 
 */
public class ChatServicesBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts the chat service
		Intent serviceIntent = new Intent(context, ChatServicesService.class);
		// This runs for every broadcast delivered to this receiver; the intent's action is not
		// checked.
		context.startService(serviceIntent);
	}
}
