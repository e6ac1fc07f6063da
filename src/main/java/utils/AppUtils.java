package utils;

import LansaLin.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import me.melsaro.PrivateIM.models.PrivateServerListener;
import me.melsaro.R;

/**
 * A class with methods used for operations on SharedPreferences
 * with context.
 * 
 */
public class AppUtils {

	/**
	 * Only the single-argument constructor leaves this null; the preference methods use only the
	 * context.
	 */
	private Context context;
	private Activity activity;

	/**
	 * A static field, so one listener is shared by every AppUtils instance and by callers that
	 * never create one.
	 */
	public static PrivateServerListener privateServerListener;

	public AppUtils(Activity act, Context context) {
		activity = act;
		this.context = context;
	}

	public AppUtils(Context context) {
		this.context = context;
	}

	/**
	 * Intent which sends to the proper class depending on {@link #isFirstTime()}
	 * method
	 * 
	 * @param launcher
	 *            which activity which this function should operate within
	 * @param firstActivity
	 *            if first time "isFirstTime" class
	 * @param secondActivity
	 *            if NOT first time "isFirstTime" class
	 * @return returns Intent that should start first activity (given its the
	 *         first time for user to use app) if second time then goes to
	 *         second activity.
	 */
	public Intent whereIntent(Activity launcher, Class<?> firstActivity,
			Class<?> secondActivity) {
		Intent intent = null;
		if (isFirstTime()) {
			Log.d("First Time", "First activity");
			intent = new Intent(launcher, firstActivity);

		} else {
			Log.d("Not First Time", "Second activity");
			intent = new Intent(launcher, secondActivity);
		}

		return intent;
	}

	/**
	 * Checks if its the first time to start this application
	 * 
	 * 
	 * @return true if its the first time for the user to start this
	 *         application, otherwise false.
	 */
	private boolean isFirstTime() {
		// All preferences in this class share one file named after the package; blocked users are
		// kept in a separate file with "blockedusers" appended.
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), 0);
		// The stored flag becomes true once setFirstTime has run, so the result is inverted: a
		// missing key reads as false and means first launch.
		return !prefs.getBoolean("isFirstTime", false);
	}

	/**
	 * Checks whether the current user has both his
	 * {@link User#getNickname()} and his {@link User#getImei()} set.
	 * 
	 * @return true if configured, otherwise false.
	 */
	public boolean isUserSet() {
		// getUser fills a missing nickname or IMEI with "error", so that marker means unset. A
		// stored value that is literally "error" also counts as unset.
		return !(getUser().getNickname().equals("error") || getUser().getImei()
				.equals("error"));
	}

	/**
	 * Sets the value of "isFirstTime" to true so, the next time {@link
	 * #isFirstTime()} method is invoked, the returned value will be false.
	 */

	public void setFirstTime() {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				context.getPackageName(), 0).edit();
		prefs.putBoolean("isFirstTime", true);
		prefs.commit();
		prefs.apply();

	}

	/**
	 * Checks if the last time the application was running
	 * @return returns true if the application was running last time before
	 * and false if it wasn't.
	 */
	private boolean isAppRunning() {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), 0);
		return prefs.getBoolean("isAppRunning", false);
	}

	/**
	 * Sets the application running status to true or false
	 * @param isIt true if it is running else no.
	 */
	public void setAppRunning(boolean isIt) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				context.getPackageName(), 0).edit();
		prefs.putBoolean("isAppRunning", isIt);
		prefs.commit();
		prefs.apply();
	}
	
	/**
	 * Sets the {@link User} object in sharedPreferences.
	 * 
	 * @param user
	 *            user to set in sharedPreferences
	 */
	public void setUser(User user) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				context.getPackageName(), 0).edit();
		prefs.putString("username", user.getUserName());
		prefs.putString("nickname", user.getNickname());
		prefs.putString("imei", user.getImei());
		prefs.putBoolean("acceptsAdds", user.doesAcceptsAdds());
		prefs.putString("avatar", user.getAvatar());
		// The country is detected from the device at save time, not taken from the user object.
		// getUser detects it again rather than reading this key.
		prefs.putString("country", getUserCountry(context));
		prefs.commit();
		prefs.apply();
	}

	/**
	 * Gets the {@link User} object from sharedPreferences.
	 * 
	 * @return returns user in sharedPreferences, with "error" for values
	 *         that are not stored.
	 */
	public User getUser() {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), 0);
		User user = new User();
		user.setUserName(prefs.getString("username", "error"));
		user.setNickname(prefs.getString("nickname", "error"));
		user.setImei(prefs.getString("imei", "error"));
		user.setGCMID(prefs.getString("GCMID", "error"));
		user.setAcceptsAdds(prefs.getBoolean("acceptsAdds", true));
		user.setAvatar(prefs.getString("avatar", "drawable://"
				+ Integer.toString(R.drawable.unknown_profile_picture)));
		user.setCountry(getUserCountry(context));
		return user;
	}
	
	/**
	 * Sets the given GCMID to the sharedPreferences.
	 * 
	 * @param gcmid
	 *            google cloud messaging ID to set in SharedPreferences
	 */
	public void setGCMID(String gcmid) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				context.getPackageName(), 0).edit();
		prefs.putString("GCMID", gcmid);
		prefs.commit();
		prefs.apply();
	}
	
	/**
	 * Sets the current local avatar.
	 * @param avatar current local uploaded avatar.
	 */
	public void setLocalAvatar(String avatar) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				context.getPackageName(), 0).edit();
		prefs.putString("localAvatar", avatar);
		prefs.commit();
		prefs.apply();
	}
	
	/**
	 * Gets the current local avatar within the sharedPreferences
	 * @return the current local avatar, or "error" if none is stored.
	 */
	public String getLocalAvatar() {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), 0);
		return prefs.getString("localAvatar", "error");
	}
	
	/**
	 * Gets the local avatar bit map from local filename inside sharedPreferences.
	 * @return A bitmap if there is a one, otherwise, the default profile picture.
	 */
	public Bitmap getLocalAvatarBitmap() {
		Bitmap myImg;
		// "error" means no path is stored. BitmapFactory.decodeFile returns null for an unreadable
		// file, so callers can still receive null.
		if (getLocalAvatar().equals("error")) {
			myImg = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_profile_picture);
		} else {
			myImg = BitmapFactory.decodeFile(getLocalAvatar());
		}

		return myImg;
	}
	
	/**
	 * Sets the given IMEI as KEY of the user in blockedusers
	 * {@code sharedPreferences} and its value is true.
	 * 
	 * @param imei
	 *            IMEI of the user to block
	 */
	public void blockUser(String imei) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				context.getPackageName() + "blockedusers", 0).edit();
		// Each blocked IMEI is its own key, so blocking the same IMEI twice changes nothing. Keys
		// missing from the file read as not blocked.
		prefs.putBoolean(imei, true);

		prefs.commit();
		prefs.apply();
	}
	
	/**
	 * Checks whether the given IMEI address is blocked or not.
	 * 
	 * @param imei
	 *            IMEI to check whether it is inside blockedusers
	 *            sharedPreferences.
	 * @return true if blocked, otherwise false
	 */
	public boolean isBlocked(String imei) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName() + "blockedusers", 0);
		return prefs.getBoolean(imei, false);
	}
	
	/**
	 * Deletes the given file, or the contents of the given directory recursively.
	 * @param file file to delete
	 * @param contents if directory, whether to delete the directory itself too.
	 */
	public static void delete(File file, boolean contents) {

		// Children are always removed along with their subdirectories. The contents flag only
		// decides whether the top-level directory itself survives. listFiles returns null on an
		// I/O error, and then no children are touched.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File file2 : files) {
					delete(file2, true);
				}
			}

			if (contents) {
				file.delete();
			}
		} else {
			file.delete();
		}

	}
	
	/**
	 * Deletes the contents of the app's data directory.
	 * @param context context to get the data directory from
	 */
	public static void clearData(Context context) {

		// getDir creates "app_tmp" under the app's data directory. Its parent is that data
		// directory, which is emptied but kept.
		File dir = context.getDir("tmp", Context.MODE_PRIVATE);
		delete(dir.getParentFile(), false);

	}
	
	/**
	 * Gets the country where the user lives in.
	 * @param context given application context to extract app information from, 
	 * @return returns string represent the country of the user.
	 */
	private static String getUserCountry(Context context) {
		// This fallback is returned when neither the SIM nor the network gives a two-letter code,
		// or when the lookup throws. Unlike the detected codes, it is upper case.
		String userCountry = "JO";
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country
																	// code is
																	// available
				userCountry = simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device
																				// is
																				// not
																				// CDMA
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { 
					userCountry = networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
		}

		return userCountry;
	}

	
	public static String getDisplayCountry(String countryStr) {
		// Upper-casing accepts both the lower-case detected codes and the fallback. The name is
		// given in the default locale.
		Locale l = new Locale("", countryStr.toUpperCase());
		return l.getDisplayCountry();
	}

}
