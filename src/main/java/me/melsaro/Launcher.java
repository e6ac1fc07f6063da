/*
 * Starts the app: sets up crash reporting and the flat theme, shows a wait dialog, loads the
 * server config, then makes sure a user exists before going on. A first launch asks for a nickname
 * and stores a new user with a device id. The admin and ban checks then run on the stored IMEI. If
 * no push id is stored, one is requested in the background before moving on. Each route ends in
 * proceed, which closes the wait dialog, opens RecentMessagesActivity and finishes this screen.
 */
package me.melsaro;

import LansaLin.ChatServices;
import LansaLin.User;

import admin.ServerConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cengalabs.flatui.FlatUI;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.tavendo.autobahn.WebSocketConnection;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import me.melsaro.push.GCM_Config;

import utils.AppUtils;

public class Launcher extends Activity {

	public static final WebSocketConnection AuthConnection = new WebSocketConnection();
	ProgressDialog loading;
	private AppUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		// The platform requires window features to be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FlatUI.initDefaultValues(this);
		FlatUI.setDefaultTheme(FlatUI.SAND);
		// The dialog stays up through the nickname prompt and push registration until proceed
		// dismisses it, so it must exist before either path runs.
		loading = ProgressDialog.show(this, "الرجاء الانتظار", "يجري الاتصال");
		final AppUtils utils = new AppUtils(this
				.getApplicationContext());
		new ServerConfig(getApplicationContext()).getServerConfig();
		// Returning here means askServer runs only after a nickname is accepted, from inside the
		// dialog's button handler.
		if (!utils.isUserSet()) {
			askNickname(utils);
			return;
		}
		askServer(utils);
	}

	/**
	 * First start: the nickname is asked, and the user is stored with this device's IMEI.
	 */
	private void askNickname(final AppUtils utils) {
		final EditText input = new EditText(this);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("اختر اسماً مستعاراً")
				.setView(input)
				.setCancelable(false)
				.setPositiveButton("دخول", null)
				.create();
		// The click listener is attached on show because getButton returns null before the dialog
		// is shown. Replacing the default handler keeps the dialog open when the input is
		// rejected.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String nickname = input.getText().toString().trim();
						// An empty or too-long trimmed name shows a toast and leaves the dialog
						// open for another try.
						if (nickname.equals("") || nickname.length() > ServerConfig.allowedNicknameLength) {
							Toast.makeText(getApplicationContext(), "عدد الاحرف المسموحة " + ServerConfig.allowedNicknameLength, Toast.LENGTH_LONG).show();
							return;
						}
						User user = new User();
						user.setNickname(nickname);
						// The nickname also serves as the username.
						user.setUserName(nickname);
						user.setImei(deviceImei());
						// The user must be stored before askServer, which reads the IMEI back
						// through utils.getUser().
						utils.setUser(user);
						dialog.dismiss();
						askServer(utils);
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * The device's IMEI where it gives one, else 15 random digits.
	 */
	private String deviceImei() {
		String imei = null;
		// Any exception, such as a missing permission or no telephony service, leaves imei null
		// and falls through to the random fallback.
		try {
			imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		// Only an id of exactly 15 digits is kept; null or any other shape is replaced.
		if (imei == null || !imei.matches("\\d{15}")) {
			// Masking with Long.MAX_VALUE clears the sign bit so the modulo is never negative. The
			// remainder has at most 15 digits, and %015d pads it, so 1234 becomes
			// "000000000001234".
			imei = String.format(Locale.US, "%015d", (new Random().nextLong() & Long.MAX_VALUE) % 1000000000000000L);
		}
		return imei;
	}

	private void askServer(AppUtils utils) {
		String imei = utils.getUser().getImei();
		ChatServices services = new ChatServices(getApplicationContext());
		services.askServerIfUserIsAdmin(imei);
		services.isUserBanned(imei);
		String id = utils.getUser().getGCMID();
		// Register for push messages first if no id has been stored yet
		if(id.equals("error")) {
			getRegistrationId();
		} else {
			proceed();
		}

	}

	private void proceed() {
		loading.dismiss();
		utils = new AppUtils(this);
		final Intent intent = new Intent(this, RecentMessagesActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void getRegistrationId() {
        AsyncTask<Void, Void, String> registerTask = new AsyncTask<Void, Void, String>() {
			String regid;
			GoogleCloudMessaging gcm;
               @Override
               protected String doInBackground(Void... bahh) {
                       try {
                               if (gcm == null) {
                                       gcm = GoogleCloudMessaging.getInstance(
                                       		getApplicationContext());
                               }
                            	regid = gcm.register(GCM_Config.SENDER_ID);
                       } catch (IOException ex) {
                           // Failure returns the same "error" value askServer checks for. Nothing
                           // is then stored, so the next launch tries to register again.
                           return "error";
                       }
                    return regid;
               }

               @Override
               protected void onPostExecute(String regId) {
                   // Runs on the UI thread. Both branches go on to the next screen; only a
                   // successful id is saved first.
                   if(regId.equals("error")) {
                	   proceed();
                   } else {
                	   final AppUtils u = new AppUtils(getApplicationContext());
                	   u.setGCMID(regId);
                	   proceed();
                   }
               }

           };
        registerTask.execute(null, null, null);
	}

}
