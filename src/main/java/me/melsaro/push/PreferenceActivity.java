/*
 * Settings screen for push categories. When the `use_cat` string resource is "true", it fetches
 * the categories for the registered email and fills the multi-select "cat" preference with their
 * names and ids. Every later selection change is sent to setCategories.php. On first run, while
 * the `is_cat_init` flag is unset in the "GCM" preferences, it selects and submits all categories
 * and then opens the preference; the flag is set only after a "SUCCESS" reply. A non-cancelable
 * progress dialog covers each request.
 */
package me.melsaro.push;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Adapter;

import com.h6ah4i.android.compat.preference.MultiSelectListPreferenceCompat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashSet;
import java.util.Set;

import me.melsaro.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceActivity extends android.preference.PreferenceActivity {

	/**
	 * `key` holds category names and `value` their ids, matched by index.
	 */
	CharSequence[] key;
	CharSequence[] value;
	String mypref;
	ProgressDialog mProgressDialog;
	/**
	 * Created only in the category branch of `onCreate`. `updatePreference` reuses it, overwriting
	 * "email" and "cat" on each call.
	 */
	RequestParams param;
	private String mOrigSummaryText;
	MultiSelectListPreferenceCompat cat;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	String IS_CAT_INIT = "is_cat_init";
	// loopj 1.4.4 keeps a handler only weakly once its request is done: held here until its answer is handled
	AsyncHttpResponseHandler categoriesHandler, updateHandler;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Mode 0 is `MODE_PRIVATE`.
		sp = getSharedPreferences("GCM", 0);
		edit = sp.edit();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		cat = (MultiSelectListPreferenceCompat) findPreference("cat");
		if (getResources().getString(R.string.use_cat)
				.equalsIgnoreCase("true")) {

			// The dialog cannot be cancelled by the user and closes only when a response handler
			// cancels it.
			mProgressDialog.show();
			param = new RequestParams();
			param.put("email",
					MainPushActivity.getRegistrationEmail(getApplicationContext()));
			Api_web.get("getCategories.php", param,
					categoriesHandler = new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							Set<String> mValues = new HashSet<String>();
							try {
								JSONArray ja = new JSONArray(response);
								key = new CharSequence[ja.length()];
								value = new CharSequence[ja.length()];
								for (int i = 0; i < ja.length(); i++) {
									// A category named after this app selects itself directly
									if (ja.getJSONObject(i).getString("cat_name")
											.equals(getPackageName())) {
										// Sends only this category's id and returns before any
										// entries are set. The dialog stays up until
										// `updatePreference`'s reply cancels it. For example,
										// given ids 3 and 7 where 7 carries the package name, only
										// "7" is sent.
										updatePreference(ja.getJSONObject(i)
												.getString("id"));
										return;
									} else {
										key[i] = ja.getJSONObject(i).getString(
												"cat_name");
										value[i] = ja.getJSONObject(i).getString(
												"id");
										mValues.add(ja.getJSONObject(i)
												.getString("id"));
									}
								}
							} catch (Exception e) {
							}
							cat.setEntries(key);
							cat.setEntryValues(value);
							mProgressDialog.cancel();
							mOrigSummaryText=cat.getSummary().toString();
							// First run: submits every id, marks all of them selected and opens
							// the "cat" screen.
							if (!sp.getBoolean(IS_CAT_INIT, false)) {
								updatePreference(makeSummaryText("", mValues));
								cat.setValues(mValues);
								openPreference("cat");
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// Empty arrays leave the list with no choices after a failed fetch.
							key = new CharSequence[0];
							value = new CharSequence[0];
							cat.setEntries(key);
							cat.setEntryValues(value);
							mProgressDialog.cancel();
						}
					});

			cat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// `newValue` is the set of selected ids. Returning true lets the preference
					// store the new set while the server update runs.
					mProgressDialog.show();
					mypref = makeSummaryText("", (Set<String>) newValue);
					updatePreference(mypref);
					return true;
				}

			});
		} else {
			cat.setEnabled(false);
			cat.setSummary("Categories selection is disabled by Admin!");
		}
	}

	/**
	 * Depth-first search that returns the screen directly holding `key`, or null. Only items whose
	 * class is exactly `PreferenceScreen` are searched into.
	 */
	private PreferenceScreen findPreferenceScreenForPreference(String key,
			PreferenceScreen screen) {
		if (screen == null) {
			screen = getPreferenceScreen();
		}
		Adapter ada = screen.getRootAdapter();
		for (int i = 0; i < ada.getCount(); i++) {
			String prefKey = ((Preference) ada.getItem(i)).getKey();
			if (prefKey != null && prefKey.equals(key)) {
				return screen;
			}
			if (ada.getItem(i).getClass().equals(PreferenceScreen.class)) {
				PreferenceScreen result = findPreferenceScreenForPreference(
						key, (PreferenceScreen) ada.getItem(i));
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Each call stores its handler in `updateHandler`, replacing the previous one.
	 */
	private void updatePreference(String data) {
		param.put("email", MainPushActivity.getRegistrationEmail(getApplicationContext()));
		param.put("cat", data);
		Api_web.get("setCategories.php", param,
				updateHandler = new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							Log.d("SET CATEGORIES", response);
							mProgressDialog.cancel();
							// Only a "SUCCESS" status sets the init flag and shows the alert. Any
							// other status or unparsable reply shows nothing, and the dialog is
							// already closed.
							if (new JSONObject(response).getString("status")
									.equalsIgnoreCase("SUCCESS")) {
								if (!sp.getBoolean(IS_CAT_INIT, false)) {
									edit.putBoolean(IS_CAT_INIT, true);
									edit.commit();
								}
								showAlert("Success",
										"Your Preference Updated!");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if(mProgressDialog.isShowing())
							mProgressDialog.cancel();
						showAlert("Fail",
								"There is some problem. please try again later!");
					}
				});
	}

	private void openPreference(String key) {
		PreferenceScreen screen = findPreferenceScreenForPreference(key, null);
		if (screen != null) {
			// Simulates a click, using the preference's order as the adapter position.
			screen.onItemClick(null, null, findPreference(key).getOrder(), 0);
		}
	}

	public static String makeSummaryText(String baseText, Set<String> values) {
		// `baseText` is not used; the result is the sorted text that is sent as the "cat"
		// parameter.
		return Utils.sortedToString(values);
	}

	public void showAlert(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
