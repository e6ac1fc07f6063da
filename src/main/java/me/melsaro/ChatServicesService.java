/*
 * Runs as a background service that keeps one static WebSocket to the private IM server and turns
 * its events into database writes, listener callbacks, notifications and toasts. It implements
 * PrivateServerListener, so the PrivateCommunicationHandler created in start reports every server
 * event back to it. Push intents handled in onHandleIntent are parsed from their data extra into a
 * PrivateServerEvent aimed at the same methods. Clients bind through LocalBinder and set the
 * current activity, a PrivateServerListener and a ChatUpdate listener. Together with onForeground,
 * these decide whether events are posted to the UI thread or shown as notifications, and whether
 * the socket is closed or reopened.
 */
package me.melsaro;

import LansaLin.ChatDatabaseHelper;
import LansaLin.ChatServices;
import LansaLin.ChatUpdate;
import LansaLin.Message;
import LansaLin.User;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.PrivateIM.models.PrivateCommunicationHandler;
import me.melsaro.PrivateIM.models.PrivateServerEvent;
import me.melsaro.PrivateIM.models.PrivateServerListener;
import me.melsaro.Rooms.views.models.FriendshipInvitation;
import me.melsaro.googlecm.GcmBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;

public class ChatServicesService extends IntentService implements PrivateServerListener {

	//Variables
	public static String TAG = "Chat services service";
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Static, so every instance of the service shares this one socket, and onCreate connects only
	 * when it is down.
	 */
	public final static WebSocketConnection privateConnection = new WebSocketConnection();
	public PrivateCommunicationHandler privateConnectionHandler;
	private ChatDatabaseHelper dbHelper;
	public boolean onForeground = false;
	private PrivateServerListener privateListener;
	private ChatUpdate updateListener;
	private Activity activity;
	public String currentPrivateIMEI;

	public class LocalBinder extends Binder {
		public ChatServicesService getService() {
			// Return this instance of LocalService so clients can call public methods
			return ChatServicesService.this;
		}
	}
	
	public ChatServicesService() {
		super("ChatServicesService");  
	}
	
	//================================================================================
    // Service LifeCycle
    //================================================================================
	@Override
	public void onCreate(){
		super.onCreate();
		if(!privateConnection.isConnected())
		{

			start();

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// The super call still queues the intent for onHandleIntent; START_STICKY asks the system
		// to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void  onHandleIntent(Intent intent)
	{
		try{
			Bundle extras = intent.getExtras();
			new PrivateServerEvent(extras.get("data").toString(), this);
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}catch (Exception e)
		{
			e.printStackTrace();
			// The wakeful intent is released on failure too; the null check covers a null intent,
			// which also lands here through the failed getExtras call.
			if (intent != null) GcmBroadcastReceiver.completeWakefulIntent(intent);
			OnEventError();
		}
	}
	
	
	//================================================================================
    // Private Server Communication methods
    //================================================================================

	private void start() {

		privateConnectionHandler = new PrivateCommunicationHandler(this);
		try {
			privateConnection.connect(Config.PRIVATE_IM_URL, privateConnectionHandler);
		} catch (WebSocketException e) { e.printStackTrace(); }
	}
	
	private void introduce(User me)
	{
		JSONObject introduce = new JSONObject();
		try {
			introduce.put("type", "intro");
			introduce.put("nickname", me.getNickname());
			introduce.put("imei", me.getImei());
			introduce.put("GCMID", me.getGCMID());
			introduce.put("avatar", me.getAvatar());
			// With Android's JSONObject, putting a null value removes the key, so unset fields
			// such as a null GCMID are left out of the intro.
			introduce.put("country", me.getCountry());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		privateConnection.sendTextMessage(introduce.toString());

		//disconnect this connection when no activity is set
		if(activity == null)
		{
			privateConnection.disconnect();	
		}
		
	}
	
	//================================================================================
    // Listeners
    //================================================================================
	 
	public void registerListener(PrivateServerListener listener) {
		this.privateListener = listener;
		// The new listener is told the connection is open straight away, without checking
		// privateConnection.
		privateListener.OnConnectionOpened();
	}
	
	public void registerListener(ChatUpdate listener) {
		this.updateListener = listener;
	}
	
	/**
	 * Only the PrivateServerListener is cleared; the ChatUpdate listener and the activity stay
	 * set.
	 */
	public void unregisterListener() {
		this.privateListener = null;
	}
	
	public void setCurrentActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public void removeNotification(int notificationID)
	{
		Notify notify = new Notify(getApplicationContext());
		notify.cancelNotification(notificationID);
		
	}
	
	
	//================================================================================
    // Private Server events
    //================================================================================
	
	@Override
	public void OnWelcome(String userId) {

	}

	@Override
	public void OnMessageReceived(final Message msg) {

		//adds this user to my database
		if (!new AppUtils(getApplicationContext()).isBlocked(msg.getUser().getImei())) {
			ChatDatabaseHelper dbHelper = new ChatDatabaseHelper(this);
			dbHelper.open();
			dbHelper.addStrangerIfNotExist(msg.getUser()); // add the stranger to my db;
			dbHelper.addMessage(msg.getUser().getImei(), new AppUtils(this).getUser().getImei(), msg.getText());
			dbHelper.close();

			// activity must already be set whenever updateListener is, because the update is
			// posted through activity.runOnUiThread.
			if (updateListener != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateListener.onUpdate(1);
					}
				}); // UI thread
			}

			// triggers alerts and notifications unless the sender is blocked
			if(!new ChatServices(getApplicationContext()).isUserBlocked(msg.getUser().getImei()))
			{
				// deliver to the listener while in foreground
				if (privateListener != null && onForeground) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							privateListener.OnMessageReceived(msg);
						}
					}); // UI thread

				} else {
					// else push a notification
					Notify notify = new Notify(this);
					notify.messageNotification(msg);
				}
			}
		}
	}

	@Override
	public void OnEventError() {

	}

	@Override
	public void OnConnectionClosed(int code, String reason) {
		if (privateListener != null) {
			privateListener.OnConnectionClosed(code, reason);
		}

		// Reopens only when the socket is down and the current activity is a PrivateIMActivity, so
		// with no activity set the socket stays closed.
		if (!privateConnection.isConnected() && activity instanceof PrivateIMActivity) {
			// reconnect the private chat while PrivateIMActivity is the current activity
			start();
		}
	}

	@Override
	public void OnConnectionOpened() {

		// Each open sends the intro before the listener hears about it.
		introduce(new AppUtils(getApplicationContext()).getUser());
		if(privateListener != null)
		{
			privateListener.OnConnectionOpened();
		}
		
		//reconnect the service to listen to chat requests
		if(onForeground)
		{
			start();
		}
		
		
	}

	@Override
	public void OnFriendShipInvitation(FriendshipInvitation invitation) {
		
		Notify notify = new Notify(getApplicationContext());
		// Invitations always become notifications, whatever onForeground is.
		notify.invitationNotification(invitation);
		
	}

	@Override
	public void OnNickListUpdate(String data) {

	}

	@Override
	public void OnBanUpdate(boolean iAmBanned) {
		ChatServices chatServices = new ChatServices(getApplicationContext());
		// The ban state is stored through ChatServices before the Arabic toast for banned or
		// unbanned is shown.
		chatServices.setMeBanned(iAmBanned);
		Log.d("GOT IT", "=================================");
		if (iAmBanned) {
			Toast.makeText(getApplicationContext(), "لقد تم حظرك", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), "لقد تم فك الحظر عنك", Toast.LENGTH_LONG).show();
		}

	}

}
