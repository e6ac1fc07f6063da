package me.melsaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.cengalabs.flatui.FlatUI;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.tavendo.autobahn.WebSocketConnection;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import utils.AppUtils;

public class Launcher extends Activity {

	public static final WebSocketConnection AuthConnection = new WebSocketConnection();
	ProgressDialog loading;
	private AppUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FlatUI.initDefaultValues(this);
		FlatUI.setDefaultTheme(FlatUI.SAND);
		loading = ProgressDialog.show(this, "الرجاء الانتظار", "يجري الاتصال");
		final AppUtils utils = new AppUtils(this
				.getApplicationContext());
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
                            	regid = gcm.register("YOUR_GCM_SENDER_ID");
                       } catch (IOException ex) {
                           return "error";
                       }
                    return regid;
               }

               @Override
               protected void onPostExecute(String regId) {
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
