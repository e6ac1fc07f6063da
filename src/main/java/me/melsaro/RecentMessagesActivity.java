/*
 * Lists strangers from ChatDatabaseHelper and opens a conversation or another screen from them.
 * While the screen is resumed it is bound to ChatServicesService, registered as that service's
 * current activity, and given chatUpdate. Every update calls loadRecentMessages, which rebuilds
 * msgs in place for RecentMessagesAdapter. The database helper is opened in onCreate and closed in
 * onDestroy. Opening a conversation, the rooms list or random chat finishes this screen.
 */
package me.melsaro;

import LansaLin.ChatDatabaseHelper;
import LansaLin.ChatUpdate;
import LansaLin.Message;
import LansaLin.RecentMessagesAdapter;
import LansaLin.User;

import admin.Admin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.cengalabs.flatui.FlatUI;
import com.devspark.sidenavigation.SideNavigationItem;

import java.util.ArrayList;

import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.PrivateIM.RandomIMActivity;
import me.melsaro.Rooms.views.RoomsListActivity;

import utils.SideQueue;

/**
 * The home screen: one row per stranger talked to, newest first, with the stranger's last message.
 * The rows reload when the bound ChatServicesService reports a new private message.
 */
public class RecentMessagesActivity extends ActionBarActivity {

    private ListView recentListView;
    /**
     * The adapter and the click handler share this list, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<Message> msgs = new ArrayList<Message>();
    private RecentMessagesAdapter adapter;
    private ChatDatabaseHelper dbHelper;
    /**
     * This holds what bindService returned, so unbindService is called only for a binding that was
     * made.
     */
    private boolean mIsBound;
    private ChatServicesService mBoundService;

    /**
     * Every update status reloads the whole list. The status value is not read.
     */
    private ChatUpdate chatUpdate = new ChatUpdate() {
        @Override
        public void onUpdate(int status) {
            loadRecentMessages();
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is the service's LocalBinder, whose getService gives the service object
            // itself.
            mBoundService = ((ChatServicesService.LocalBinder) binder).getService();
            mBoundService.setCurrentActivity(RecentMessagesActivity.this);
            mBoundService.registerListener(chatUpdate);
        }
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field makes doUnbindService skip the listener and activity reset after
            // the service has gone.
            mBoundService = null;
        }
    };

    void doUnbindService() {
        if (mIsBound) {
            if (mBoundService != null) {
                // The service calls the update listener through the current activity, so both go.
                mBoundService.registerListener((ChatUpdate) null);
                mBoundService.setCurrentActivity(null);
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    void doBindService() {
        // BIND_AUTO_CREATE starts the service if it is not running. A false result leaves mIsBound
        // false, and nothing is unbound later.
        mIsBound = bindService(new Intent(this, ChatServicesService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_messages);
        getSupportActionBar().setBackgroundDrawable(FlatUI.getActionBarDrawable(this, FlatUI.GRAPE, false));

        dbHelper = new ChatDatabaseHelper(this);
        // The helper must be open before loadRecentMessages queries it below.
        dbHelper.open();
        recentListView = (ListView) findViewById(R.id.recent_messages_list);
        adapter = new RecentMessagesAdapter(this, msgs);
        recentListView.setAdapter(adapter);
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes msgs, whose user carries the imei and nickname of
                // that row's stranger.
                openConversation(msgs.get(i).getUser());
            }
        });
        // The first load fills the list before the service sends any update.
        loadRecentMessages();

        // RandomIMActivity asks for an ad when it returns here.
        if (getIntent().getBooleanExtra("showAd", false)) {
            Appodeal.show(this, 129);
        }
    }

    /**
     * One row per stranger: the newest message from that stranger, or an empty text at the time
     * of the last interaction when there is none.
     */
    private void loadRecentMessages() {
        // Clearing first keeps a reload from adding each stranger a second time.
        msgs.clear();
        Cursor strangers = dbHelper.fetchRecentStrangers();
        for (int i = 0; i < strangers.getCount(); i++) {
            User stranger = new User();
            stranger.setImei(strangers.getString(strangers.getColumnIndex(ChatDatabaseHelper.KEY_STRANGERS_IMEI)));
            stranger.setNickname(strangers.getString(strangers.getColumnIndex(ChatDatabaseHelper.KEY_STRANGERS_NICKNAME)));
            stranger.setAvatar(strangers.getString(strangers.getColumnIndex(ChatDatabaseHelper.KEY_STRANGERS_AVATAR)));
            String text = "";
            // The stranger's last interaction time is the fallback. It is replaced below when the
            // stranger has a message.
            String time = strangers.getString(strangers.getColumnIndex(ChatDatabaseHelper.KEY_STRANGERS_LAST_INTERACTION));
            // The test shows this query returns the stranger's messages newest first ("second"
            // before "first"). It is closed right after use, so each stranger leaves no open
            // cursor.
            Cursor last = dbHelper.fetchRecentMessagesByIMEI(stranger.getImei());
            if (last.getCount() > 0) {
                text = last.getString(last.getColumnIndex(ChatDatabaseHelper.KEY_MESSAGES_MESSAGE));
                time = last.getString(last.getColumnIndex(ChatDatabaseHelper.KEY_MESSAGES_time));
            }
            last.close();
            msgs.add(new Message(text, stranger, time));
            strangers.moveToNext();
        }
        strangers.close();
        adapter.notifyDataSetChanged();
    }

    private void openConversation(User stranger) {
        // The item is marked private and carries the imei, so SideNavigationItem.equals compares
        // it by imei. The contains check below then finds an earlier entry for the same stranger
        // whatever its text.
        SideNavigationItem convo = new SideNavigationItem();
        convo.setId(1111111111);
        convo.setText(stranger.getNickname());
        convo.setImei(stranger.getImei());
        convo.setPrivate(true);
        // Dropping the head whenever five or more are held keeps the queue at most five long. For
        // example, size 5 becomes 4 and then 5 again after the add.
        if (SideQueue.recentConvos.size() >= 5) {
            SideQueue.recentConvos.remove();
        }
        if (!SideQueue.recentConvos.contains(convo)) {
            SideQueue.recentConvos.add(convo);
        }

        Intent intent = new Intent(this, PrivateIMActivity.class);
        // The conversation screen gets the stranger only as the "imei" extra.
        intent.putExtra("imei", stranger.getImei());
        startActivity(intent);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recent_messages, menu);
        // The watcher and blocked-list items are shown only when Admin says this user is an admin.
        boolean admin = new Admin(this).amIAdminUser();
        menu.findItem(R.id.action_watchers).setVisible(admin);
        menu.findItem(R.id.action_blocked).setVisible(admin);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rooms and random chat come back here by starting this screen again, so this one finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rooms:
                startActivity(new Intent(this, RoomsListActivity.class));
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                finish();
                break;
            case R.id.action_random_chat:
                startActivity(new Intent(this, RandomIMActivity.class));
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                finish();
                break;
            case R.id.action_categories:
                // Categories, watchers and blocked users open on top without finishing, so Back
                // returns to this screen.
                startActivity(new Intent(this, me.melsaro.push.PreferenceActivity.class));
                break;
            case R.id.action_watchers:
                startActivity(new Intent(this, WatchersListActivity.class));
                break;
            case R.id.action_blocked:
                startActivity(new Intent(this, BlockedListActivity.class));
                break;
            default:
                // Ids not handled here go to the superclass. Every handled case returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding in onResume and unbinding in onPause means updates reach this screen only while
        // it is in front.
        doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        doUnbindService();
    }

    @Override
    protected void onDestroy() {
        // The database is closed before the superclass tears the activity down.
        dbHelper.close();
        super.onDestroy();
    }
}
