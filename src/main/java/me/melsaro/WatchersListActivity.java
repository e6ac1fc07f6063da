/*
 * Lists the watchers fetched from the chat services server and lets one be deleted. getWatchers
 * opens the shared socket, sends a getWatchers request when it opens, and turns the JSON array
 * reply into users for the list. It then disconnects. Tapping a row offers a single delete action.
 * deleteWatcher sends the request, disconnects at once, and reloads the list from its close
 * callback. Each request connects and disconnects in turn on the one connection field, so only one
 * runs at a time.
 */
package me.melsaro;

import LansaLin.Message;
import LansaLin.User;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;

import me.melsaro.Rooms.views.models.PeopleListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ActionItem;
import utils.MessageQuickAction;
import utils.QuickAction;

public class WatchersListActivity extends Activity {
	MessageQuickAction mQuickAction;
	/**
	 * Reused for every request; each request connects, sends one message and disconnects.
	 */
	public WebSocketConnection servicesConnection = new WebSocketConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchers_list);
		findViewById(R.id.wathcers_progressBar).setVisibility(View.VISIBLE);
		getWatchers();
	}

	public void getWatchers() {
		try {
			// If connecting throws, the exception is ignored and the spinner stays visible.
			servicesConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

				@Override
				public void onTextMessage(String payload) {
					super.onTextMessage(payload);
					JSONArray list = null;
					try {
						list = new JSONArray(payload);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ArrayList<User> users = new ArrayList<User>();
					try {
						// A JSONException on any element skips loadWatchersList, so the spinner
						// keeps showing.
						for (int i = 0; i <= list.length() - 1; i++) {
							users.add(new User(list.getJSONObject(i)));
						}
						loadWatchersList(users);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					// Disconnects after the single reply, whether or not parsing succeeded.
					servicesConnection.disconnect();
				}

				@Override
				public void onOpen() {
					super.onOpen();
					JSONObject report = new JSONObject();
					try {
						// The request body is {"type":"getWatchers"}.
						report.put("type", "getWatchers");
						servicesConnection.sendTextMessage(report
								.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		} catch (WebSocketException e) {

		}
	}
	
	public void deleteWatcher(final String imei) {
		try {
			servicesConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

				@Override
				public void onTextMessage(String payload) {
					super.onTextMessage(payload);
				}

				@Override
				public void onOpen() {
					super.onOpen();
					JSONObject report = new JSONObject();
					try {
						report.put("type", "deleteWatcher");
						report.put("imei", imei);
						servicesConnection.sendTextMessage(report
								.toString());
						// Disconnects without waiting for a reply. The resulting close drives the
						// refresh below.
						servicesConnection.disconnect();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason) {
					// Runs whenever this connection closes, including after a failed attempt, and
					// reloads the list each time.
					findViewById(R.id.wathcers_progressBar).setVisibility(View.VISIBLE);
					getWatchers();
				}

			});
		} catch (WebSocketException e) {

		}
	}
	
	public void loadWatchersList(ArrayList<User> users) {
		findViewById(R.id.wathcers_progressBar).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(R.id.watchers_listview);
		final PeopleListAdapter listAdapter = new PeopleListAdapter(this,
				users);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// The user is wrapped in a Message with empty text because the quick action
				// carries a Message. The delete handler reads the IMEI back through it.
				mQuickAction = new MessageQuickAction(
						getApplicationContext(), new Message("", listAdapter.getItem(position), ""));

				// Quick action 1
				ActionItem deleteItem = new ActionItem(1,"حذف المراقب", getResources()
						.getDrawable(R.drawable.delete_user));
				mQuickAction.addActionItem(deleteItem);

				mQuickAction
						.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							@Override
							public void onItemClick(QuickAction source,
													int pos, int actionId) {

								switch (actionId) {
									case 1:
										deleteWatcher(mQuickAction.getMessage().getUser().getImei());
										break;
									default:
										break;
								}
							}
						});

				mQuickAction.show(view);
			}

		});
		list.setAdapter(listAdapter);
		// Forces the visible rows to redraw with the new adapter.
		list.invalidateViews();
	}
}
