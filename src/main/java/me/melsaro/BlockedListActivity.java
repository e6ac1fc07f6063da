/*
 * Shows a list of users fetched from the chat services server and lets one be removed through a
 * quick-action menu. onCreate shows the progress bar and calls getBlockedsList. That method asks
 * for getBlockedList, turns the JSON array reply into User objects and hands them to
 * loadBlockedList to bind a PeopleListAdapter. Tapping a row opens a MessageQuickAction with one
 * action, which calls deleteWatcher for that user's IMEI. Both requests reuse the single
 * servicesConnection field, and the reload after a delete starts from onClose, once that
 * connection has shut.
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

public class BlockedListActivity extends Activity  {
	//Variables
	
	MessageQuickAction mQuickAction;
	
	//================================================================================
    // Properties
    //================================================================================

	 public WebSocketConnection servicesConnection = new WebSocketConnection();

    //================================================================================
    // Activity LifeCycle
    //================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_list);

		//show the progress bar
		findViewById(R.id.blocked_progressBar).setVisibility(View.VISIBLE);
		
		//get blocked list from servers;
		getBlockedsList();
	}

	//================================================================================
    // services methods
    //================================================================================
	public void getBlockedsList() {

		try {
			servicesConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {

				@Override
				public void onTextMessage(String payload) {

					super.onTextMessage(payload);

					//parse the data into JSONArray;

					JSONArray list = null;
					try {
						list = new JSONArray(payload);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					ArrayList<User> users = new ArrayList<User>();
					try {
						// Indices run from 0 to length minus one; an empty array still reaches
						// loadBlockedList, which then hides the progress bar over an empty list.
						for (int i = 0 ; i <= list.length() - 1 ; i++)
						{
							users.add(new User(list.getJSONObject(i)));
						}
						loadBlockedList(users);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Closing after the single reply leaves the shared connection free for the
					// next connect call.
					servicesConnection.disconnect();
				}

				@Override
				public void onOpen() {

					super.onOpen();
					JSONObject report = new JSONObject();

					try {
						report.put("type", "getBlockedList");
						servicesConnection.sendTextMessage(report.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (WebSocketException e) {
			// eat me ;)
		}
	}
	
	public void deleteWatcher(final String imei)
	{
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
						servicesConnection.sendTextMessage(report.toString());
						// No reply is awaited, so the onTextMessage above does nothing; the close
						// that follows triggers the reload in onClose.
						servicesConnection.disconnect();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason) {
					// Runs for any close, whatever the code, so the list is fetched again with the
					// progress bar shown.
					findViewById(R.id.blocked_progressBar).setVisibility(View.VISIBLE) ;
					getBlockedsList();
				}
			});
		} catch (WebSocketException e) {
			// eat me ;)
		}
		
	}
	
	public void loadBlockedList(ArrayList<User> users)
	{
		//hide the progress bar;
		findViewById(R.id.blocked_progressBar).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(R.id.blocked_listView);
		
		final PeopleListAdapter listAdapter = new PeopleListAdapter(this, users);
		
		//make the listview items clickable :D
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				// MessageQuickAction takes a Message, so the tapped user is wrapped in one with
				// empty strings; the delete action later reads the user back through
				// getMessage().getUser().
				mQuickAction = new MessageQuickAction(getApplicationContext(), new Message("", listAdapter.getItem(position), ""));
				//delete watcher item
				ActionItem deleteItem 	= new ActionItem(1, "حذف المراقب", getResources().getDrawable(R.drawable.delete_user));
				
				
				//here we add those items to the Quick actions list
				mQuickAction.addActionItem(deleteItem);
				
				//Set listener for action item clicked
				mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {				
						
							
							
						switch (actionId) {
							case 1: // delete watcher
								// Reads from the mQuickAction field, which holds the menu built on
								// the most recent tap.
								deleteWatcher(mQuickAction.getMessage().getUser().getImei());
								break;
				
							default:
								break;
						}
					}
				});

				//show list of actions for a user
				mQuickAction.show(view);
				
				
			}
			
		});
		//add the adapter to the list view which will use this adapter to fill data into items inside the listview
		list.setAdapter(listAdapter);
		// Forces the visible rows to redraw against the new adapter.
		list.invalidateViews();

		
	}
	
	
}
