/*
 * Runs a one-to-one chat with the user whose imei arrives in the "imei" intent extra, showing
 * messages in a list and storing sent ones in ChatDatabaseHelper. The activity binds to
 * ChatServicesService; on connection it takes the service's shared websocket, marks this
 * conversation as the foreground one and registers itself as the PrivateServerListener. The
 * listener callbacks then lock or unlock input as the connection changes, and send incoming
 * messages either into the list or into a notification. On creation GetStrangerData loads the
 * other user's details and then starts GetOldMessages, which replays stored history into the
 * adapter. A side drawer lists recent rooms and conversations from SideQueue and switches to them.
 */
package me.melsaro.PrivateIM;

import LansaLin.ChatDatabaseHelper;
import LansaLin.Message;
import LansaLin.User;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.cengalabs.flatui.FlatUI;
import com.devspark.sidenavigation.ISideNavigationCallback;
import com.devspark.sidenavigation.SideNavigationItem;
import com.devspark.sidenavigation.SideNavigationView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;

import me.melsaro.ApplicationClass;
import me.melsaro.ChatServicesService;
import me.melsaro.Notify;
import me.melsaro.PrivateIM.models.PrivateLogAdapter;
import me.melsaro.PrivateIM.models.PrivateServerListener;
import me.melsaro.R;
import me.melsaro.RecentMessagesActivity;
import me.melsaro.Rooms.views.RoomActivity;
import me.melsaro.Rooms.views.RoomsListActivity;
import me.melsaro.Rooms.views.models.FriendshipInvitation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.SideQueue;

/**
 * One object serves as service listener, emoji picker target and click handler, so all of these
 * callbacks share the fields below.
 */
public class PrivateIMActivity extends ActionBarActivity implements
        PrivateServerListener, EmojiconGridFragment.OnEmojiconClickedListener
        , EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        View.OnClickListener {

    private EmojiconEditText txtField;
    ActionBar actionBar;
    private ArrayList<User> users;
    private ImageButton sendButton, emojiButton;
    /**
     * Copied from the service's static field in onServiceConnected, so it stays null until the
     * first bind completes.
     */
    public WebSocketConnection privateConnection;
    private ListView chatRoomListView;
    private ProgressBar reconnect;
    private PrivateLogAdapter adapter;
    private SideNavigationView sideNavigationView;
    private ChatDatabaseHelper dbHelper;
    /**
     * otherPerson starts with only its imei and is filled in by GetStrangerData. me comes from
     * AppUtils, and its id is replaced by OnWelcome.
     */
    private User otherPerson, me;
    /**
     * Holds the result of bindService and guards doUnbindService, so an unbind only happens after
     * an accepted bind.
     */
    private boolean mIsBound;
    /**
     * Null before the connection callback arrives and after the service disconnects.
     */
    private ChatServicesService mBoundService;
    private View emojiView;
    private InputMethodManager imm;
    Tracker tracker;

    /**
     * Connecting sets the service state that doUnbindService later clears: foreground flag,
     * current imei, current activity and listener.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mBoundService = ((ChatServicesService.LocalBinder) binder).getService();
            privateConnection = ChatServicesService.privateConnection;
            mBoundService.onForeground = true;
            mBoundService.currentPrivateIMEI = otherPerson.getImei();
            mBoundService.setCurrentActivity(PrivateIMActivity.this);
            mBoundService.registerListener(PrivateIMActivity.this);
            //remove notification for this stranger if exists
            mBoundService.removeNotification(Notify.notificationId(otherPerson.getImei()));
        }
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    /**
     * The null check covers a bind that was accepted but whose connection never arrived, or one
     * that was lost. In that case only unbindService runs. Setting mIsBound to false makes a
     * repeated call do nothing.
     */
    void doUnbindService() {
        if (mIsBound) {
            if (mBoundService != null) {
                mBoundService.onForeground = false;
                mBoundService.currentPrivateIMEI = "";
                mBoundService.unregisterListener();
                mBoundService.setCurrentActivity(null);
            }
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    void doBindService() {
        // Establish a connection with the service.
        mIsBound = bindService(new Intent(this, ChatServicesService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The imei must be set on otherPerson before GetStrangerData runs and before the bind, because
     * both the task and onServiceConnected read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable
                (this, FlatUI.GRAPE, false));

        //Data Imports
        dbHelper = new ChatDatabaseHelper(this);
        dbHelper.open();
        me = new AppUtils(PrivateIMActivity.this).getUser();

        otherPerson = new User();
        //recieve the other user from starting intent
        otherPerson.setImei(getIntent().getStringExtra("imei"));

        // Runs on a background thread and starts GetOldMessages when it finishes, so history loads
        // after the title is set.
        new GetStrangerData().execute();
        doBindService();
        //menu set
        sideNavigationView = (SideNavigationView)findViewById(
                R.id.side_navigation_view);
        sideNavigationView.setMenuItems(R.menu.sidemenu);
        sideNavigationView.setMenuClickCallback(sideNavigationCallback);
        sideNavigationView.setMode(SideNavigationView.Mode.LEFT);
        // Runs after setMenuItems, so the recent sections are added below the entries from the
        // menu resource.
        setRecentPlaces();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //adapter construction
        chatRoomListView = (ListView)findViewById(R.id.chat_list_view);
        // Keeps the list scrolled to the newest row whenever items are added.
        chatRoomListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new PrivateLogAdapter(this, R.layout.stranger_message_item);
        chatRoomListView.setAdapter(adapter);
        chatRoomListView.invalidateViews();
        sendButton = (ImageButton)findViewById(R.id.sendbtn);
        //listener attachment
        sendButton.setOnClickListener(this);
        emojiButton = (ImageButton)findViewById(R.id.emoticons_btn);
        emojiButton.setOnClickListener(this);

        //header imports
        txtField = (EmojiconEditText)findViewById(R.id.ChatTxtMsg);
        reconnect = (ProgressBar)findViewById(R.id.reconnect_progress);
        emojiView = findViewById(R.id.emojicons);
        // The screen starts with the emoji panel hidden, the spinner showing and input disabled.
        // It stays that way until OnConnectionOpened.
        emojiView.setVisibility(View.GONE);
        reconnect.setVisibility(View.VISIBLE);
        lockViews();

        // Get tracker.
        tracker = ((ApplicationClass) getApplication()).getTracker(
                ApplicationClass.TrackerName.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Private Chat");

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
        Appodeal.show(this, 16);

    }

    @Override
    public void OnEventError() {

    }

    /**
     * Returns the screen to its initial disconnected state: spinner visible, text field and send
     * button disabled.
     */
    @Override
    public void OnConnectionClosed(int code, String reason) {
        reconnect.setVisibility(View.VISIBLE);
        lockViews();
    }

    /**
     * Re-enables input and sets the field's hint once the socket is open.
     */
    @Override
    public void OnConnectionOpened() {
        unlockViews();
        reconnect.setVisibility(View.GONE);
        txtField.setHint("\u0627\u0643\u062a\u0628 \u0647\u0646\u0627");
    }

    @Override
    public void OnFriendShipInvitation(FriendshipInvitation friendship) {

    }

    /**
     * Replaces the user list on each update from the "nicklist" array. The new list is assigned
     * before parsing, so malformed JSON leaves it holding only the entries parsed before the
     * error.
     */
    @Override
    public void OnNickListUpdate(String jsonResponse) {
        users = new ArrayList<User>();
        try {
            JSONArray nickList = new JSONObject(jsonResponse).getJSONArray("nicklist");
            for (int i = 0; i <= nickList.length()-1; i++) {
                users.add(new User(nickList.getJSONObject(i)));
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnBanUpdate(boolean banned) {
        Appodeal.show(this, 128);
        Toast.makeText(getApplicationContext(),(banned)
                ? "\u0644\u0642\u062f \u062a\u0645 \u062d\u0638\u0631\u0643"
                : "\u0644\u0642\u062f \u062a\u0645 \u0641\u0643 \u0627\u0644\u062d\u0638\u0631 \u0639\u0646\u0643", Toast.LENGTH_LONG).show();
    }

    /**
     * Integer.parseInt throws on a non-numeric id. The parsed value is later sent as "sender" by
     * sendMessage.
     */
    @Override
    public void OnWelcome(String id) {
        me.setId(Integer.parseInt(id));
    }

    /**
     * Matching is by imei. A message from the user in this conversation is appended as STRANGER. A
     * message from anyone else raises a notification and does not change the list.
     */
    @Override
    public void OnMessageReceived(Message msg) {
        if (msg.getUser().getImei().equals(otherPerson.getImei())) {
            addMessage(User.STRANGER, msg.getUser(), msg.getText());
        } else {
            new Notify(this).messageNotification(msg);
        }
    }

    /**
     * Only the text field and send button are disabled. The emoji button stays usable.
     */
    private void lockViews() {
        txtField.setEnabled(false);
        sendButton.setEnabled(false);
    }

    private void unlockViews() {
        txtField.setEnabled(true);
        sendButton.setEnabled(true);
    }


    @Override
    public void onDestroy() {
        //tell the system that i'm not running anymore
        new AppUtils(PrivateIMActivity.this).setAppRunning(false);
        doUnbindService();
        super.onDestroy();
    }

    /**
     * The running flag follows visibility: set in onStart and onResume, cleared in onStop and
     * onDestroy.
     */
    @Override
    public void onStart() {
        new AppUtils(PrivateIMActivity.this).setAppRunning(true);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        //tell the system that i'm not running anymore
        new AppUtils(PrivateIMActivity.this).setAppRunning(false);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Binds each time the activity becomes visible. This pairs with the unbind in onPause, so the
     * service only reports to the activity while it is in the foreground.
     */
    @Override
    protected void onResume() {
        doBindService();
        //tell the system that i'm running
        new AppUtils(PrivateIMActivity.this).setAppRunning(true);
        super.onResume();
    }

    /**
     * A first back press closes an open emoji panel and brings the keyboard back. Otherwise back
     * opens RecentMessagesActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (emojiView.isShown()) {
            imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            emojiView.setVisibility(View.GONE);
            imm.showSoftInput(txtField, 0);
        } else {
            super.onBackPressed();
            startActivity(new Intent(this, RecentMessagesActivity.class));
            overridePendingTransition (R.anim.open_main, R.anim.close_next);
            finish();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(txtField);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(txtField, emojicon);
    }

    /**
     * Wraps the text in a Message tagged ME or STRANGER, appends it to the adapter, then queues a
     * list refresh.
     */
    private void addMessage(int userType, User user, String txt) {
        Message msg = new Message(userType, txt,
                getApplicationContext(), user);
        adapter.add(msg);
        updateChatlog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendbtn: sendMessage();
                break;
            case R.id.emoticons_btn: toggleEmoji();
                break;
            default: break;
        }
    }

    /**
     * Swaps the emoji panel and the soft keyboard, hiding one whenever the other is shown.
     */
    private void toggleEmoji() {
        if (!emojiView.isShown()) {
            imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtField.getWindowToken(), 0);
            emojiView.setVisibility(View.VISIBLE);
        } else {
            imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            emojiView.setVisibility(View.GONE);
            imm.showSoftInput(txtField, 0);
        }
    }

    /**
     * Only an exactly empty field is rejected; whitespace-only text is sent. For "hi", the text is
     * appended to the list, put into the JSON with the sender id and target imei, saved to the
     * database, then sent.
     */
    private void sendMessage() {
        if (!txtField.getText().toString().equals("")) {
            addMessage(User.ME, me, txtField.getText().toString());
            JSONObject msg = new JSONObject();
            try {
                msg.put("type", "message");
                msg.put("username", me.getUserName());
                msg.put("nickname", me.getNickname());
                msg.put("message", txtField.getText().toString());
                msg.put("sender", me.getId());
                msg.put("to", otherPerson.getImei());
                msg.put("country", me.getCountry());
                msg.put("avatar", me.getAvatar());
                // The database gets the text taken back out of the JSON, so it is skipped if an
                // earlier put throws.
                dbHelper.addMessage(me.getImei(), otherPerson.getImei(),
                        msg.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any failure while sending, including a connection that is still null before the
            // service connects, is swallowed. The message stays in the list and database, and the
            // analytics event is not sent.
            try{
                privateConnection.sendTextMessage(msg.toString());
                // Build and send an Event.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Private")
                        .setAction("Sent")
                        .setLabel("Message")
                        .build());
            } catch (Exception e) {

            }
            // The field is cleared whether or not the send succeeded.
            txtField.setText("");
        } else {
            Toast.makeText(getApplicationContext(),
                    "\u0627\u0644\u0631\u062c\u0627\u0652\u0621 \u0643\u062a\u0627\u0628\u0629 \u0631\u0633\u0627\u0644\u0629",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // Undoes the bind made in onResume, clearing the service's foreground flag, current imei
        // and listener.
        super.onPause();
        doUnbindService();
    }

    /**
     * Builds two sections, recent rooms then recent private conversations. Each has a header item
     * followed by either one placeholder item or the SideQueue entries.
     */
    private void setRecentPlaces() {
        //add opener item
        SideNavigationItem opener = new SideNavigationItem();
        // Headers and placeholders all share this id, which the click callback ignores, so tapping
        // them does nothing.
        opener.setId(616161616);
        opener.setIcon(R.drawable.grouplist);
        opener.setText("اخر الغرف");
        sideNavigationView.addItem(opener);

        //add items
        if (SideQueue.recentRooms.size() == 0) {
            SideNavigationItem empty = new SideNavigationItem();
            empty.setId(616161616);
            empty.setText("\u0644\u0645 \u062a\u0642\u0645 \u0628\u0632\u064a\u0627\u0631\u0629 \u0627\u064a \u063a\u0631\u0641\u0629 \u0627\u062e\u0631\u06cc \u0628\u0639\u062f");
            sideNavigationView.addItem(empty);
        } else {
            for (SideNavigationItem newItem : SideQueue.recentRooms) {
                sideNavigationView.addItem(newItem);
            }
        }

        //add opener item
        SideNavigationItem opener2 = new SideNavigationItem();
        opener2.setId(616161616);
        opener2.setIcon(R.drawable.send_private);
        opener2.setText("اخر المحادثات الخاصة");
        sideNavigationView.addItem(opener2);

        //add items
        if (SideQueue.recentConvos.size() == 0) {
            SideNavigationItem empty2 = new SideNavigationItem();
            empty2.setId(616161616);
            empty2.setText("لم اقم باجراء اي محادثة خاصة بعد");
            sideNavigationView.addItem(empty2);
        } else {
            for (SideNavigationItem newItem : SideQueue.recentConvos) {
                sideNavigationView.addItem(newItem);
            }
        }
    }

    /**
     * Every navigation finishes this activity, so the chosen screen replaces it rather than
     * stacking on top.
     */
    ISideNavigationCallback sideNavigationCallback = new ISideNavigationCallback() {
        @Override
        public void onSideNavigationItemClick(int itemId, SideNavigationItem item) {
            Intent intent;
            switch (itemId) {
                case R.id.side_navigation_menu_recentmessages:
                    startActivity(new Intent(PrivateIMActivity.this,
                            RecentMessagesActivity.class));
                    finish();
                    overridePendingTransition (R.anim.open_main, R.anim.close_next);
                    break;
                case R.id.side_navigation_menu_rooms:
                    startActivity(new Intent(PrivateIMActivity.this, RoomsListActivity.class));
                    finish();
                    overridePendingTransition(R.anim.open_next, R.anim.close_next);
                    break;
                case 616161616://headers and placeholders of the recent lists
                    break;
                // Any other id is an entry copied from SideQueue. Private entries reopen this
                // activity with that entry's imei; room entries open RoomActivity with its id and
                // name.
                default: {
                    if (item.isPrivate()) {
                        Intent convo = new Intent(PrivateIMActivity.this,
                                PrivateIMActivity.class);
                        convo.putExtra("imei", item.getImei());
                        startActivity(convo);
                        finish();
                    } else {
                        intent = new Intent(PrivateIMActivity.this, RoomActivity.class);
                        intent.putExtra("chatroomid", item.getChatRoomId());
                        intent.putExtra("chatroom", item.getChatRoomName());
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
            }
        }
    };



    /**
     * The home button opens or closes the side drawer instead of navigating up. True is returned
     * for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                sideNavigationView.toggleMenu();
                break;
            default: break;
        }
        return true;
    }

    /**
     * Posting to the list view runs the refresh on the UI thread after pending work. With 5 rows
     * the selection moves to position 4, the newest message.
     */
    private void updateChatlog() {
        chatRoomListView.post(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
                chatRoomListView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Overwrites otherPerson's imei, nickname and avatar from the stored row for the imei received
     * in the intent.
     */
    private class GetStrangerData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... nothing) {
            // Opens the helper again here as well as in onCreate, before querying.
            dbHelper.open();
            Cursor mCursor = dbHelper.fetchStrangerData(otherPerson.getImei());
            otherPerson.setImei(mCursor.getString(mCursor.getColumnIndex("imei")));
            otherPerson.setNickname(mCursor.getString(mCursor.getColumnIndex("nickname")));
            otherPerson.setAvatar(mCursor.getString(mCursor.getColumnIndex("avatar")));
            mCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The nickname is wrapped in an HTML font tag so the title shows in white.
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
                    + otherPerson.getNickname() + "</font>"));
            // Chained here so otherPerson already holds the nickname and avatar when history rows
            // are added with it as the sender.
            new GetOldMessages().execute();

        }
    }

    /**
     * The query runs in the background, and the cursor is walked and closed on the UI thread in
     * onPostExecute.
     */
    private class GetOldMessages extends AsyncTask<String, Void, Cursor> {

        @Override
        protected Cursor doInBackground(String... nada) {
            return dbHelper.fetchConvo(otherPerson.getImei());
        }

        @Override
        protected void onPostExecute(Cursor msgs) {
            super.onPostExecute(msgs);
            // Each row is classified by imei. If msg_to is mine, the row is added as STRANGER from
            // otherPerson; if msg_from is mine, it is added as ME. Rows matching neither are
            // skipped. moveToNext advances once per loop, getCount times in all.
            for(int i = 0; i <= msgs.getCount()-1; i++) {
                if (msgs.getString(msgs.getColumnIndex("msg_to")).equals(me.getImei())) {
                    addMessage(User.STRANGER, otherPerson,
                            msgs.getString(msgs.getColumnIndex("message")));
                } else if (msgs.getString(msgs.getColumnIndex("msg_from")).equals(me.getImei())){
                    addMessage(User.ME, me,
                            msgs.getString(msgs.getColumnIndex("message")));
                }
                msgs.moveToNext();
            }
            msgs.close();
        }
    }



   /**
    * Merges the new extras into the current intent, so a new "imei" replaces the old one. The
    * activity then finishes and restarts itself, and onCreate runs again for the new conversation.
    */
   @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        Intent intent = getIntent();
        intent.putExtras(newIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        finish();
        overridePendingTransition (R.anim.open_next, R.anim.close_next);
        startActivity(intent);
        overridePendingTransition (R.anim.open_next, R.anim.close_next);
    }
}
