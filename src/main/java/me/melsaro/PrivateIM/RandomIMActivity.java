/*
 * Runs an anonymous one-to-one chat with a randomly matched stranger over a WebSocket. onCreate
 * builds an empty message list, opens the socket through initiateChatConnection and locks input
 * until a partner is found. The RandomListener callbacks react to server events: an opened socket
 * sends an intro JSON with the user's profile, the wait and connected events record the room
 * number and the stranger, and incoming messages are appended to the list. A disconnect or close
 * locks the chat again and offers a dialog that either starts over with a fresh log and socket or
 * leaves for RecentMessagesActivity. Tapping a message opens a quick-action menu for private chat,
 * reporting and, for admins, banning or showing the country.
 */
package me.melsaro.PrivateIM;

import LansaLin.ChatDatabaseHelper;
import LansaLin.ChatServices;
import LansaLin.Message;
import LansaLin.User;

import admin.Admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cengalabs.flatui.FlatUI;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;

import me.melsaro.ApplicationClass;
import me.melsaro.Config;
import me.melsaro.PrivateIM.models.RandomModel.RandomCommunicationHandler;
import me.melsaro.PrivateIM.models.RandomModel.RandomListener;
import me.melsaro.R;
import me.melsaro.RecentMessagesActivity;
import me.melsaro.Rooms.views.models.FriendshipInvitation;
import me.melsaro.Rooms.views.models.RoomLogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ActionItem;
import utils.AppUtils;
import utils.MessageQuickAction;
import utils.QuickAction;

public class RandomIMActivity extends ActionBarActivity implements
        RandomListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener,
        AdapterView.OnItemClickListener {


    /**
     * Current socket. initiateChatConnection replaces it and onDestroy nulls it, and the handler's
     * onClose compares its own socket against this field, so only the current socket's close is
     * reported.
     */
    public WebSocketConnection randomConnection;
    /**
     * Static, so it is shared by every instance. It is set true in onStart and onResume and false
     * in onPause, onStop, onDestroy and on leaving through the back button.
     */
    public static boolean onForeground = true;
    /**
     * Text of the last message sent. sendMessage refuses identical text twice in a row. The empty
     * start value never blocks anything, because empty input is rejected before this comparison.
     */
    private String lastMsg = "";
    /**
     * Room number parsed from the server's wait or connected event and sent with every outgoing
     * message. Integer.parseInt throws if the server sends a non-numeric room.
     */
    private int room;
    private boolean keepState = false;
    private InputMethodManager imm;

    private ImageButton sendButton;
    private ImageButton emojiButton;
    private EmojiconEditText txtField;
    private View emojiView;
    private ListView chatRoomListView;
    private RoomLogAdapter adapter;
    private ArrayList<User> users;
    private ProgressBar reconnect;
    /**
     * Set only when matched; sendMessage reads its imei as the message's "to" field, and input
     * stays locked until then.
     */
    private User otherPerson;
    private User currentUser;

    /**
     * Assigned in onCreateOptionsMenu, so it can still be null when lockChat first runs from
     * onCreate; unlockChat assumes the menu already exists.
     */
    private MenuItem refresh;
    private ChatServices services;
    private ChatDatabaseHelper dbHelper;

    // Quick action menu
    MessageQuickAction mQuickAction;
    /**
     * Disconnected, if connected, just before this activity finishes to switch to a private chat.
     */
    public WebSocketConnection privateConnection;

    View coordinatorLayoutView;
    // held here: while a snackbar waits for the one before it, SnackbarManager holds it only weakly
    private Snackbar notice;

    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this,
                FlatUI.GRAPE, false));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Html
                .fromHtml("<font color='#ffffff'></font>"));

        // The current user must be loaded before the socket opens, because
        // OnRandomConnectionOpened sends this user's profile.
        currentUser = new AppUtils(RandomIMActivity.this).getUser();
        services = new ChatServices(getApplicationContext());
        dbHelper = new ChatDatabaseHelper(RandomIMActivity.this);
        dbHelper.open();
        // Must run before chatRoomListView gets its click listener below, since this is where the
        // list view is looked up.
        getNewChatLog();

        // The socket is started before the views below are looked up. This relies on its callbacks
        // arriving only after onCreate returns, since they touch txtField, the buttons and the
        // progress bar.
        initiateChatConnection();
        sendButton = (ImageButton) findViewById(R.id.sendbtn);
        sendButton.setOnClickListener(this);
        emojiButton = (ImageButton) findViewById(R.id.emoticons_btn);
        emojiButton.setOnClickListener(this);
        txtField = (EmojiconEditText) findViewById(R.id.ChatTxtMsg);
        reconnect = (ProgressBar) findViewById(R.id.reconnect_progress);
        emojiView = findViewById(R.id.emojicons);
        emojiView.setVisibility(View.GONE);
        chatRoomListView.setOnItemClickListener(this);
        // Locking the chat until connected with someone
        lockChat();

        // Analytics
        tracker = ((ApplicationClass) this.getApplication())
                .getTracker(ApplicationClass.TrackerName.APP_TRACKER);
        tracker.setScreenName("Random Chat");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    /**
     * Drops any existing socket and opens a new one. If connect throws, the error is only printed,
     * randomConnection holds an unconnected socket and the chat stays locked.
     */
    private void initiateChatConnection() {
        try {
            if (randomConnection != null) {
                randomConnection.disconnect();
            }
            randomConnection = new WebSocketConnection();
            // The handler captures this exact socket, so after a later replacement or onDestroy
            // the identity check in onClose fails for it.
            final WebSocketConnection connection = randomConnection;
            randomConnection.connect(Config.RANDOM_IM_URL,
                    new RandomCommunicationHandler(this) {
                        @Override
                        public void onClose(int code, String reason) {
                            // a connection that was replaced or released closes quietly
                            if (connection == randomConnection) super.onClose(code, reason);
                        }
                    });

        } catch (WebSocketException e) {

            e.printStackTrace();

        }
    }

    /**
     * Replaces the adapter with a new, empty one, which clears the previous conversation. It runs
     * on create and before every reconnect.
     */
    private void getNewChatLog() {
        chatRoomListView = (ListView) findViewById(R.id.chat_list_view);
        adapter = new RoomLogAdapter(RandomIMActivity.this,
                R.layout.stranger_message_item);
        chatRoomListView.setAdapter(adapter);
        chatRoomListView.invalidateViews();
    }

    /**
     * Waiting state: the refresh item is disabled if the menu exists yet, the progress bar is
     * shown and typing and sending are disabled.
     */
    private void lockChat() {
        if (refresh != null) {
            refresh.setEnabled(false);
        }
        reconnect.setVisibility(View.VISIBLE);
        lockViews();
    }

    private void unlockChat() {

        refresh.setEnabled(true);
        reconnect.setVisibility(View.GONE);
        txtField.setHint("اكتب هنا");
        unlockViews();

    }

    /**
     * Only the room is recorded while searching; input stays locked until
     * OnRandomConnectedWithSomeone.
     */
    @Override
    public void OnRandomWait(String room) {
        this.room = Integer.parseInt(room);
        notice = Snackbar.make(
                coordinatorLayoutView,
                "نقوم بالبحث لك عن مجهول او مجهولة للتحدث",
                Snackbar.LENGTH_LONG);
        notice.show();

    }

    @Override
    public void OnRandomConnectedWithSomeone(String room, User strangerData) {
        // Enables input and the refresh item; this also assumes onCreateOptionsMenu has already
        // run.
        unlockChat();
        this.room = Integer.parseInt(room);
        otherPerson = strangerData;
        notice = Snackbar.make(coordinatorLayoutView, "انت الان متصل مع مجهول او مجهولة",
                Snackbar.LENGTH_LONG);
        notice.show();

    }

    @Override
    public void OnRandomMessageReceived(String message, User user, User me) {

        // Echo filter: a message is shown unless both imei and nickname match the current user.
        // For example, the same imei with a different nickname is still shown as a stranger's
        // message.
        if (!user.getImei().equals(currentUser.getImei())
                || !user.getNickname().equals(currentUser.getNickname())) {

            addMessage(User.STRANGER, user, message);

        }
    }

    @Override
    public void OnRandomDisconnect() {

        // Input is locked before the dialog appears, so nothing can be sent to the departed
        // stranger.
        lockChat();

        AlertDialog.Builder builder = new AlertDialog.Builder(
                RandomIMActivity.this);

        builder.setTitle("إشعار");
        builder.setMessage("لقد قام المجهول بقطع الاتصال, "
                + "هل تريد البدأ بمحادثة عشوائية جديدة؟");

        builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent nextActivity = new Intent(RandomIMActivity.this,
                        RecentMessagesActivity.class);
                startActivity(nextActivity);
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                // Leaving for recent messages also finishes this activity, so its onDestroy
                // disconnects the socket.
                finish();

            }
        });

        builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts over: a fresh empty log, then a new socket, which disconnects the old
                // one.
                getNewChatLog();
                initiateChatConnection();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The filter, filter-word, broadcast, online-count and error events are accepted here but do
     * nothing.
     */
    @Override
    public void OnRandomSetFilter(boolean isFilterActivated) {

    }

    @Override
    public void OnRandomNewFilterWord(String word) {

    }

    @Override
    public void OnRandomBroadcastMessage(String text) {

    }

    @Override
    public void OnRandomOnlineCountUpdate(String count) {

    }

    @Override
    public void OnRandomEventError(String error) {

    }

    @Override
    public void OnRandomConnectionClosed(int code, String reason) {
        // Reached through the handler's onClose, which forwards only for the current socket.
        lockChat();

        AlertDialog.Builder builder = new AlertDialog.Builder(
                RandomIMActivity.this);

        builder.setTitle("إشعار");
        builder.setMessage(" يرجی التاكد من اتصالك بالانترنت");

        builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(RandomIMActivity.this,
                        RecentMessagesActivity.class));
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
            }
        });
        builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getNewChatLog();
                initiateChatConnection();

            }
        });

        AlertDialog dialog = builder.create();
        // The close can arrive while the activity is finishing, for example after the back button
        // disconnects, so the dialog is shown only if the activity is not finishing.
        if (!isFinishing())
            dialog.show();

    }

    @Override
    public void OnRandomConnectionOpened() {
        // Sets the hint (the same text unlockChat sets), but input stays disabled until a partner
        // is matched.
        txtField.setHint("اكتب هنا");

        // Introduces this client with its nickname, imei, avatar, acceptsAdd and country. If a put
        // throws, the error is printed and whatever fields were already added are still sent.
        JSONObject introduce = new JSONObject();
        try {
            introduce.put("type", "intro");
            introduce.put("nickname", currentUser.getNickname());
            introduce.put("imei", currentUser.getImei());
            introduce.put("avatar",currentUser.getAvatar());
            introduce.put("acceptsAdd",currentUser.doesAcceptsAdds());
            introduce.put("country",currentUser.getCountry());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        randomConnection.sendTextMessage(introduce.toString());


    }

    /**
     * Started from the refresh menu item. It asks for confirmation, and the positive button
     * restarts with a fresh log and socket like the disconnect dialog does.
     */
    private void refreshConnection() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                RandomIMActivity.this);

        builder.setTitle("إشعار");
        builder.setMessage("هل تريد البدأ بمحادثة عشوائية جديدة؟");

        builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getNewChatLog();
                initiateChatConnection();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Only the text field and send button are toggled; the emoji button stays usable while locked.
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
        // Clears both foreground flags. The socket is then disconnected and nulled, so its handler
        // sees a released socket and closes without a dialog. It also closes the database opened
        // in onCreate.
        onForeground = false;
        new AppUtils(RandomIMActivity.this).setAppRunning(false);
        randomConnection.disconnect();
        randomConnection = null;
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // onStart and onResume mark the app as visible and report the start to analytics; onStop,
        // onPause and onDestroy undo this.
        onForeground = true;
        new AppUtils(RandomIMActivity.this).setAppRunning(true);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        onForeground = false;
        new AppUtils(RandomIMActivity.this).setAppRunning(false);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {

        onForeground = true;
        new AppUtils(RandomIMActivity.this).setAppRunning(true);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel and brings the keyboard back.
        // Otherwise the socket is disconnected and the user returns to recent messages with the
        // showAd extra.
        if (emojiView.isShown()) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            emojiView.setVisibility(View.GONE);

            imm.showSoftInput(txtField, 0);
        } else {
            randomConnection.disconnect();
            onForeground = false;
            // super.onBackPressed finishes this activity, and the recent-messages activity is
            // started after it.
            super.onBackPressed();
            Intent backIntent = new Intent(RandomIMActivity.this,
                    RecentMessagesActivity.class);
            backIntent.putExtra("showAd", true);
            startActivity(backIntent);
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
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
     * Wraps the text with its sender type and user, appends it to the current adapter and scrolls
     * to the last row. For example, after the third message, getCount is 3 and the list scrolls to
     * position 2.
     */
    private void addMessage(int userType, User user, String txt) {

        final Message msg = new Message(userType, txt,
                getApplicationContext(), user);

        adapter.add(msg);
        adapter.notifyDataSetChanged();
        // To scroll the list view to bottom on new message
        chatRoomListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatRoomListView.smoothScrollToPosition(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.sendbtn:
                sendMessage();
                break;

            case R.id.emoticons_btn:
                toggleEmoji();
                break;

            default:
                break;
        }
    }

    /**
     * Switches between the emoji panel and the soft keyboard: it hides the keyboard when the panel
     * opens and shows it when the panel closes, so the two never cover the screen together.
     */
    private void toggleEmoji() {
        if (!emojiView.isShown()) {

            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(txtField.getWindowToken(), 0);

            emojiView.setVisibility(View.VISIBLE);

        } else {

            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            emojiView.setVisibility(View.GONE);

            imm.showSoftInput(txtField, 0);
        }
    }

    /**
     * Rejects empty text and text equal to the previous send. For example, "hi" then "hi" is
     * refused, while "hi", "bye", "hi" all go out. The message is shown locally before it is sent,
     * and the field is cleared afterwards.
     */
    private void sendMessage() {
        if (!txtField.getText().toString().equals("")) {

            if (txtField.getText().toString().equals(lastMsg)) {
                Toast.makeText(getApplicationContext(),
                        "لا يمكنك اعاده ارسال هذه الرسالة", Toast.LENGTH_LONG)
                        .show();
            } else {
                lastMsg = txtField.getText().toString();
                addMessage(User.ME, currentUser, txtField.getText().toString());

                JSONObject msg = new JSONObject();
                try {
                    msg.put("type", "message");
                    msg.put("username", currentUser.getUserName());
                    msg.put("nickname", currentUser.getNickname());
                    msg.put("message", txtField.getText().toString());
                    msg.put("sender", currentUser.getImei());
                    // room and the stranger's imei route the message on the server; otherPerson is
                    // non-null here only because input is unlocked after a match.
                    msg.put("room", room);
                    msg.put("to", otherPerson.getImei());
                    msg.put("acceptsAdd", currentUser.doesAcceptsAdds());
                    msg.put("country", currentUser.getCountry());
                    msg.put("avatar", currentUser.getAvatar());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                randomConnection.sendTextMessage(msg.toString());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Random").setAction("Message")
                        .setLabel("Sent").build());
                txtField.setText("");
            }

        } else {
            Toast.makeText(getApplicationContext(), "الرجاْء كتابة رسالة",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        onForeground = false;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.random_activity, menu);
        refresh = menu.findItem(R.id.refresh_random_chat);
        // Starts disabled; unlockChat enables it once a stranger is connected, and lockChat
        // disables it again.
        refresh.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled. Up opens recent messages without finishing this
        // activity.
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            startActivity(new Intent(this, RecentMessagesActivity.class));
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        }

        if (id == R.id.refresh_random_chat) {
            refreshConnection();
        }
        return true;
    }

    /**
     * This event listener is invoked when a message in the list is clicked,
     * show a quick action menu with the user who sent this message
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // No quick action for own messages or admins
        if (currentUser.getImei() != adapter.getItem(i).getUser().getImei()
                && !adapter.getItem(i).getUser().isAdmin()) {
            mQuickAction = new MessageQuickAction(getApplicationContext(),
                    adapter.getItem(i));
            prepareQuickAction();
            mQuickAction.show(view);
        }
        // Messages from admins get no quick-action menu; a short toast with the admin's nickname
        // is shown instead.
        if (adapter.getItem(i).getUser().isAdmin()) {
            Toast.makeText(getApplicationContext(),
                    "أدمن " + adapter.getItem(i).getUser().getNickname(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the menu for the tapped message. Action ids 1 to 4 are what the click switch
     * dispatches on. Ban (3) and show country (4) are added only when Admin.isAdmin is set, so
     * ordinary users see only private chat and report.
     */
    private void prepareQuickAction() {


        ActionItem mAddPrivate = new ActionItem(1, "محادثة خاصة",
                getResources().getDrawable(R.drawable.send_private));

        ActionItem mSendReport = new ActionItem(2, "ارسال تقرير",
                getResources().getDrawable(R.drawable.report_user));

        ActionItem mBlockUser = new ActionItem(3, "حظر المستخدم",
                getResources().getDrawable(R.drawable.delete_user));

        ActionItem mViewCountry = new ActionItem(4, "إظهار دولة المستخدم ",
                getResources().getDrawable(R.drawable.regbtn2));

        mQuickAction.addActionItem(mAddPrivate);
        mQuickAction.addActionItem(mSendReport);

        if (Admin.isAdmin) {
            mQuickAction.addActionItem(mBlockUser);
            mQuickAction.addActionItem(mViewCountry);
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case 1:
                        // A private chat is offered only to users who accept adds; others get a
                        // toast instead.
                        if (mQuickAction.getMessage().getUser().doesAcceptsAdds()) {

                            // Only a sent invitation continues. A separate database helper stores
                            // the stranger and an empty message under the stranger's imei, so the
                            // conversation exists before PrivateIMActivity opens with that imei.
                            // This activity then finishes.
                            if (services.inviteFriend(new FriendshipInvitation(currentUser, mQuickAction.getMessage().getUser())) == ChatServices.INVITATION_SENT) {
                                ChatDatabaseHelper DBHelper = new ChatDatabaseHelper(getApplication());
                                DBHelper.open();
                                DBHelper.addStrangerIfNotExist(mQuickAction.getMessage().getUser());
                                DBHelper.addMessage(mQuickAction.getMessage().getUser().getImei(),mQuickAction.getMessage().getUser().getImei(),"");
                                DBHelper.close();
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Social").setAction("Add Friend").setLabel("Random").build());
                                keepState = true;
                                Intent startConvo = new Intent(RandomIMActivity.this, PrivateIMActivity.class);
                                startConvo.putExtra("imei", mQuickAction.getMessage().getUser().getImei());
                                startActivity(startConvo);

                                if (privateConnection != null && privateConnection.isConnected()) {
                                    privateConnection.disconnect();
                                }
                                finish();
                            }


                        } else {


                            Toast.makeText(getApplicationContext(), "هذا المستخدم لا يريد استقبال الرسائل الخاصة",Toast.LENGTH_SHORT).show();

                        }

                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(),
                                "الرجاء الانتظار...يتم ارسال التقرير",
                                Toast.LENGTH_SHORT).show();

                        // The success toast and analytics event appear only when the service
                        // returns USER_REPORTED; other results are silently ignored after the
                        // waiting toast.
                        if(services.reportUser(mQuickAction.getMessage().getUser()) ==ChatServices.USER_REPORTED){
                            Toast.makeText(getApplicationContext(),
                                    "لقد تم ارسال التقرير", Toast.LENGTH_SHORT)
                                    .show();

                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Social").setAction("Report")
                                    .setLabel("Random").build());
                        }

                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(),
                                "الرجاء الانتظار...يتم الحظر ", Toast.LENGTH_SHORT)
                                .show();
                        // The result of the ban is not checked, so only the waiting toast is ever
                        // shown.
                        services.banUser(mQuickAction.getMessage().getUser());
                        break;
                    case 4:
                        // Shows the country code that the sender's user carries, converted to a
                        // display name by AppUtils.
                        Toast.makeText(getApplicationContext(),
                                AppUtils.getDisplayCountry(mQuickAction.getMessage().getUser().getCountry()),
                                Toast.LENGTH_SHORT)
                                .show();
                        break;


                    default:
                        break;
                }
            }
        });

    }

}
