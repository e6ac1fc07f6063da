/*
 * Builds and posts system notifications for chat invitations, private messages and the lifting of
 * a ban. Notification ids come from the sender's IMEI, so an invitation and a message from the
 * same sender share one slot, and each replaces the other. Tapping either opens PrivateIMActivity
 * with the sender's IMEI as the "imei" extra. The invitation path also records the sender in the
 * local chat database before notifying. cancelNotification removes a notification by the same ids
 * these methods post under.
 */
package me.melsaro;

import LansaLin.ChatDatabaseHelper;
import LansaLin.Message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.Rooms.views.RoomsListActivity;
import me.melsaro.Rooms.views.models.FriendshipInvitation;

public class Notify {
	private Context context;

	public Notify(Context context){
		this.context = context;
	}
	
	/**
	 * The id of a sender's notifications: the imei's digits only, taken mod 1000000 so it fits an
	 * int. For example, "35-123456-789012-3" gives 351234567890123, which becomes 890123.
	 */
	public static int notificationId(String imei) {
		// Input with no digits makes parseLong throw NumberFormatException, as does a digit run
		// too long for a long.
		return (int) (Long.parseLong(imei.replaceAll("[\\D]", "")) % 1000000);
	}

	public void invitationNotification(FriendshipInvitation invitation){

		// Prepare intent which is triggered if the
		// notification is selected
		
		NotificationManager mNotificationManager;
		NotificationCompat.Builder mBuilder;


		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
    
		Intent notificationIntent = new Intent(context, PrivateIMActivity.class);
		notificationIntent.putExtra("imei", invitation.getSender().getImei());
		

		int notificationId = notificationId(invitation.getSender().getImei());
		// Using the notification id as the request code gives each sender a separate
		// PendingIntent. Without it, intents differing only in extras would share one.
		PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, 0);

		// build notification
		Notification n  = mBuilder
				.setContentIntent(pIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("طلب محادثة")

				.setAutoCancel(true)
				.setContentTitle("طلب محادثة خاصة من "+invitation.getSender().getNickname())
				.setContentText("طلب محادثة خاصة من "+invitation.getSender().getNickname()).build();


		// The sender is saved as a stranger and an empty entry is added under their IMEI before
		// the notification appears. The chat list then has something to show when it is opened.
		ChatDatabaseHelper dbHelper = new ChatDatabaseHelper(context);
		dbHelper.open();
		dbHelper.addStrangerIfNotExist(invitation.getSender());
		dbHelper.addMessage(invitation.getSender().getImei(), invitation.getSender().getImei(), "");
		dbHelper.close();
		mNotificationManager.notify(notificationId, n);
	}
	
	public void messageNotification(Message msg){

		// Prepare intent which is triggered if the
		// notification is selected
		
		NotificationManager mNotificationManager;
		NotificationCompat.Builder mBuilder;


		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
    
		Intent notificationIntent = new Intent(context, PrivateIMActivity.class);
		// NEW_TASK lets a non-Activity context start the screen. SINGLE_TOP reuses an open
		// PrivateIMActivity on top instead of stacking another.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("imei", msg.getUser().getImei());
		

		int notificationId = notificationId(msg.getUser().getImei());
		// FLAG_ONE_SHOT lets the pending intent fire only once.
		PendingIntent pIntent = PendingIntent.getActivity(
				context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
 
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// build notification
		Notification n  = mBuilder
				.setContentIntent(pIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("رسالة جديدة | شات اسرار")

				.setAutoCancel(true)
				.setContentTitle(msg.getUser().getNickname())
				.setContentText(msg.getText())
				.setSound(soundUri)
				.setDefaults(Notification.DEFAULT_VIBRATE).build();


		mNotificationManager.notify(notificationId, n);
	}
	
	public void unkickNotification() {
		
		// Prepare intent which is triggered if the
		// notification is selected
		
		NotificationManager mNotificationManager;
		NotificationCompat.Builder mBuilder;


		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
    
		Intent notificationIntent = new Intent(context, RoomsListActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pIntent = PendingIntent.getActivity(
				context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
 
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// build notification
		Notification n  = mBuilder
				.setContentIntent(pIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("شات اسرار | تم ازالة حالة الحظر")

				.setAutoCancel(true)
				.setContentTitle("حالة الحظر")
				.setContentText("لقد تم ازالة حالة الحظر عنك").build();

		// The fixed id 0 means a later ban-lift notice replaces this one.
		mNotificationManager.notify(0, n); 
		
	}
	
	/**
	 * Pass notificationId(imei) to clear a sender's notification, or 0 for the ban-lift notice.
	 */
	public void cancelNotification(int id) {
		NotificationManager mNotificationManager;


		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}
}
