package me.melsaro.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Push helpers: the email that names this device to the push server.
 */
public class MainPushActivity {

	/**
	 * The name of the device's first account, or "" when the device has none.
	 */
	public static String getRegistrationEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		if (accounts.length == 0) {
			return "";
		}
		return accounts[0].name;
	}
}
