package me.melsaro.Rooms.views;

import LansaLin.ChatDatabaseHelper;
import LansaLin.ChatServices;
import LansaLin.Message;
import LansaLin.User;

import admin.Admin;
import admin.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

import com.appodeal.ads.Appodeal;
import com.cengalabs.flatui.FlatUI;
import com.devspark.sidenavigation.ISideNavigationCallback;
import com.devspark.sidenavigation.SideNavigationItem;
import com.devspark.sidenavigation.SideNavigationView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.NativeAdsAdapter;
import com.navdrawer.SimpleSideDrawer;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;

import me.melsaro.ApplicationClass;
import me.melsaro.Config;
import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.R;
import me.melsaro.RecentMessagesActivity;
import me.melsaro.Rooms.views.models.FriendshipInvitation;
import me.melsaro.Rooms.views.models.PeopleListAdapter;
import me.melsaro.Rooms.views.models.RoomLogAdapter;
import me.melsaro.Rooms.views.models.RoomServerCommunicationHandler;
import me.melsaro.Rooms.views.models.RoomServerListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ActionItem;
import utils.AppUtils;
import utils.MessageQuickAction;
import utils.QuickAction;
import utils.SideQueue;

/**
 * Main activity class to handle communication with the room server.
 * This class handles the connection, introduction, sending and receiving from the room server
 */
public class RoomActivity extends ActionBarActivity implements
        RoomServerListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private RoomLogAdapter adapter;//Custom adapter to handle displaying the messages list in the room
    private ProgressBar //Show while connecting to the server
            reconnect;
    private SideNavigationView sideNavigationView;//recent conversations and recent rooms menu
    private ImageButton sendButton, emojiButton;//View necessary to send a message
    private EmojiconEditText txtField; //View necessary to send a message (the message text field)
    private User me;//Current used room cache the logged in user info
    private ChatServices services; //Handle all necessary services like ban and kick
    private ArrayList<User> users; //People list cache
    private SimpleSideDrawer peopleList; //People list menu
    private View emojiView; //View to open the emoji dialog
    private ListView chatRoomListView; //View to list the room messages
    private ServerConfig config; //Server configurations
    MessageQuickAction mQuickAction; //Handles the menu to be shown under the name
    private InputMethodManager imm;//A handler that helps to show and close the keyboard and opening emoji dialog
    public WebSocketConnection roomConnection = new WebSocketConnection();//Main connection required to communicate with the room server
    private int chatRoomId; //Current chatroom id
    private String chatRoom = "public"; //Chatroom name
    private String lastMsg = ""; //Cache last msg to avoid duplicates
    long lastTime = 0;//Prevent flooding
    private boolean keepState = false;//Set when opening a private conversation
    Tracker tracker;//Google analytics
    private boolean reconnectC = true;//Auto reconnect flag
    NativeAdsAdapter nativeAdsAdapter; //Used with mobile core ads

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this, FlatUI.GRAPE, false));
        config = new ServerConfig(getApplicationContext());//Load the server config
        services = new ChatServices(getApplicationContext());//Handles room services (ban, kick...)
        //Open the chatroom passed from internal Intent (from chatroom list activity)
        chatRoomId = getIntent().getExtras().getInt("chatroomid");//Chatroom's id
        chatRoom = getIntent().getExtras().getString("chatroom");//Chatroom's name
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + chatRoom + "</font>"));
        sideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);//Side menu handling
        sideNavigationView.setMenuItems(R.menu.sidemenu);//Initialize side menu layout
        sideNavigationView.setMenuClickCallback(sideNavigationCallback);//Passing side menu button call backs
        sideNavigationView.setMode(SideNavigationView.Mode.LEFT);
        setRecentPlaces();//Show recent chatrooms and recent conversations in the side menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Enabling Up / Back navigation
        peopleList = new SimpleSideDrawer(this);//Initializing the people list side menu
        peopleList.setRightBehindContentView(R.layout.people_list_side_menu);
        me = new AppUtils(getApplicationContext()).getUser();//Loading the live user info (in case the user changes its info)
        chatRoomListView = (ListView) findViewById(R.id.chat_list_view);//Chatroom list (messages) view, initializing
        adapter = new RoomLogAdapter(this, R.layout.stranger_message_item);//initializing the adapter
        chatRoomListView.setAdapter(adapter);//Setting up the adapter to the listView
        chatRoomListView.invalidateViews();//invalidate the view as soon as possible
        sendButton = (ImageButton) findViewById(R.id.sendbtn);//Initialize send button
        sendButton.setOnClickListener(this);//Handling send button click
        emojiButton = (ImageButton) findViewById(R.id.emoticons_btn);//initializing emoji button
        emojiButton.setOnClickListener(this);//Handling emoji button click
        txtField = (EmojiconEditText) findViewById(R.id.ChatTxtMsg);//Message field
        reconnect = (ProgressBar) findViewById(R.id.reconnect_progress);//Connecting progress bar
        emojiView = findViewById(R.id.emojicons);//Emoji view, need to be hidden at the beginning
        emojiView.setVisibility(View.GONE);//Hidding the emoji
        chatRoomListView.setOnItemClickListener(this);//Handling item list click
        reconnect.setVisibility(View.VISIBLE);//Show reconnection progress bar if you're at the Activity
        lockViews();//Must wait for event Connected to unlock the views
        startConnection();//Connect to the room server
        tracker = ((ApplicationClass) getApplication()).getTracker(
                ApplicationClass.TrackerName.APP_TRACKER);//Initialize google Analytics Tracker
        tracker.setScreenName("Rooms List");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());

        Appodeal.show(this, 16);
    }

    private void startConnection() {
        try {
            roomConnection.connect(Config.ROOM_SERVER_URL, new RoomServerCommunicationHandler(this));
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnEventError() {

    }

    @Override
    public void OnConnectionClosed(int code, String reason) {
        reconnect.setVisibility(View.VISIBLE);
        lockViews();//Locking send message views until the connection is opened again
        if (reconnectC) startConnection();
    }

    @Override
    public void OnConnectionOpened() {
        introduce(me.getNickname());//introduce user with display name
        txtField.setHint("اكتب هنا");//Add hint text for arabic display mode
    }

    @Override
    public void OnNickListUpdate(ArrayList<User> users) {
        updateNickList(users);
    }

    @Override
    public void OnBroadcastMessage(String message) {
        addMessage(User.BROADCAST, me, message);
    }

    /**
     * Must introduce ourself to be announced to the users and get a unique chatID assigned to us
     *
     * @param nickname User's nickname
     */
    private void introduce(String nickname) {
        //Introduce
        JSONObject introduce = new JSONObject();
        try {
            introduce.put("type", "intro");
            introduce.put("nickname", me.getNickname());
            introduce.put("chatroomid", chatRoomId);
            introduce.put("chatroom", chatRoom);
            introduce.put("imei", me.getImei());
            introduce.put("country", me.getCountry());
            introduce.put("acceptsAdd", me.doesAcceptsAdds());
            introduce.put("avatar", me.getAvatar());
            introduce.put("isAdmin", Admin.isAdmin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomConnection.sendTextMessage(introduce.toString());
        reconnect.setVisibility(View.GONE);
        unlockViews();//unlock views to be able to send message
    }

    @Override
    public void OnWelcome(String welcomeMsg) {
        me.setId(Integer.parseInt(welcomeMsg));
    }

    @Override
    public void OnMessageReceived(String messageReceived) {
        try {
            JSONObject msg = new JSONObject(messageReceived);
            int sender = msg.getInt("sender");
            int myID = me.getId();
            String senderAvatar = msg.getString("avatar");
            boolean doesAccept = msg.getBoolean("acceptsAdd");
            String senderName = msg.getString("nickname");
            String senderCountry = msg.getString("country");
            String senderIMEI = msg.getString("imei");
            if (sender != myID) {//If the message is broadcasted by me, then don't bother displaying it.
                User stranger = new User();
                stranger.setId(sender);
                stranger.setNickname(senderName);
                stranger.setAcceptsAdds(doesAccept);
                stranger.setAvatar(senderAvatar);
                stranger.setImei(senderIMEI);
                stranger.setCountry(senderCountry);
                try {
                    if(msg.getBoolean("isAdmin")){
                        stranger.setAdmin(true);
                    }
                } catch (Exception ex){}
                addMessage(stranger.isAdmin() ? User.ADMIN : User.STRANGER, stranger, msg.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnKickUser(String kickedUserIMEI) {
        services.kickTimer(this);
        services.setMeKicked(true);
        finish();
        Toast.makeText(getApplicationContext(), "لقد تم طردك من الغرفة", Toast.LENGTH_LONG).show();
        roomConnection.disconnect();//Disconnect CURRENT
    }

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
        reconnectC = false;
        roomConnection.disconnect();//disconnect the room connection properly
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        reconnectC = false;
        roomConnection.disconnect();//disconnect the room connection properly
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reconnectC = true;
        startConnection();//rejoin the room left in onStop
    }
    @Override
    protected void onResume() {
        super.onResume();

        //Banner ads
        MobileCore.setStickeezPositionBelowView(this,R.id.chat_room_stikee);
        MobileCore.showStickee(this, MobileCore.AD_UNIT_TRIGGER.GAME_LEVEL_END_WIN);
        initMobileCoreNativeAd(); //Native ads in the messages list
    }

    @Override
    public void onBackPressed() {
        if (emojiView.isShown()) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            emojiView.setVisibility(View.GONE);
            imm.showSoftInput(txtField, 0);
        } else {
            if (!peopleList.isClosed()) {
                Appodeal.show(this, 129);
                peopleList.closeRightSide();
            } else if (!sideNavigationView.isShown()) {
                Appodeal.show(this, 129);
                sideNavigationView.toggleMenu();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                roomConnection.disconnect();//disconnect the room connection properly
                finish();
            }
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
     * This function add the sent or received messages to the list view.
     *
     * @param messageType Message type: sent or received
     * @param user        the user that sent the message
     * @param msg         message text
     */
    private void addMessage(int messageType, User user, String msg) {
        Message message = new Message(messageType, msg, getApplicationContext(), user);
        adapter.add(message);
        chatRoomListView.smoothScrollToPosition(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendbtn:
                if (services.amIBanned(me.getImei())) {
                    Toast.makeText(getApplicationContext(), "انت الان محظور, لا يمكنك التحدث الا في غرفة المحظورين", Toast.LENGTH_LONG).show();
                } else sendMessage();
                break;
            case R.id.emoticons_btn:
                toggleEmoji();
                break;
            default:
                break;
        }
    }

    /**
     * Used to handle opening / closing the emoji dialog
     */
    private void toggleEmoji() {
        if (!emojiView.isShown()) {//if emoji not shown, then we wanna show it and close keyboard
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtField.getWindowToken(), 0);
            emojiView.setVisibility(View.VISIBLE);
        } else {//If emoji is shown, then we wanna hide it and show keyboard
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            emojiView.setVisibility(View.GONE);
            imm.showSoftInput(txtField, 0);
        }
    }

    /**
     * This function handles text message sending to the server
     */
    private void sendMessage() {
        if (!txtField.getText().toString().equals("")) {
            if (txtField.getText().toString().equals(lastMsg)) {
                Toast.makeText(getApplicationContext(), "لا يمكنك اعاده ارسال هذه الرسالة", Toast.LENGTH_LONG).show();
            } else if (txtField.getText().toString().length() > ServerConfig.allowedMessageLength) {
                Toast.makeText(getApplicationContext(), "عدد الاحرف المسموحة " + ServerConfig.allowedMessageLength, Toast.LENGTH_LONG).show();
            } else {
                if (lastTime != 0 && System.currentTimeMillis() - lastTime < 1500) {
                    Toast.makeText(this, "لا يمكنك ارسال رسائل متتالية", Toast.LENGTH_SHORT).show();
                } else {
                    lastMsg = txtField.getText().toString();
                    addMessage(Admin.isAdmin ? User.ADMIN : User.ME, me, txtField.getText().toString());
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("type", "message");
                        msg.put("username", me.getUserName());
                        msg.put("nickname", me.getNickname());
                        msg.put("message", txtField.getText().toString());
                        msg.put("sender", me.getId());
                        msg.put("chatroom", chatRoom);
                        msg.put("country", me.getCountry());
                        msg.put("avatar", me.getAvatar());
                        if(Admin.isAdmin){
                            msg.put("isAdmin", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    roomConnection.sendTextMessage(msg.toString());
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Room").setAction("Message").setLabel("Sent").build());
                    txtField.setText("");
                    lastTime = System.currentTimeMillis();
                }
            }
        } else
            Toast.makeText(getApplicationContext(), "الرجاْء كتابة رسالة", Toast.LENGTH_LONG).show();
    }

    private void kickUser(User user) {
        new ChatServices(getApplicationContext()).introduceAndBroadcast("الان يتم طرد المستخدم " + user.getNickname(), chatRoomId);
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "kick");
            msg.put("imei", user.getImei());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomConnection.sendTextMessage(msg.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (me.getImei() != adapter.getItem(i).getUser().getImei() && !adapter.getItem(i).getUser().isAdmin()) {
            mQuickAction = new MessageQuickAction(getApplicationContext(), adapter.getItem(i));
            prepareQuickAction();
            mQuickAction.show(view);
        }
        if (adapter.getItem(i).getUser().isAdmin()) {
            Toast.makeText(getApplicationContext(), "أدمن " + adapter.getItem(i).getUser().getNickname(), Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareQuickAction() {
        //Prepare quick action items
        ActionItem addItem = new ActionItem(1, "محادثة خاصة", getResources().getDrawable(R.drawable.send_private));
        ActionItem reportItem = new ActionItem(2, "ارسال تقرير", getResources().getDrawable(R.drawable.report_user));
        ActionItem blockItem = new ActionItem(3, "حظر المستخدم", getResources().getDrawable(R.drawable.delete_user));
        ActionItem showCountry = new ActionItem(4, "إظهار دولة المستخدم ", getResources().getDrawable(R.drawable.regbtn2));
        ActionItem kickUser = new ActionItem(5, " طرد المستخدم", getResources().getDrawable(R.drawable.report_user));

        mQuickAction.addActionItem(addItem);
        mQuickAction.addActionItem(reportItem);

        if (Admin.isAdmin) {
            mQuickAction.addActionItem(blockItem);
            mQuickAction.addActionItem(showCountry);
            mQuickAction.addActionItem(kickUser);
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case 1:
                        if (mQuickAction.getMessage().getUser().doesAcceptsAdds()) {
                            if (services.inviteFriend(new FriendshipInvitation(me, mQuickAction.getMessage().getUser())) == ChatServices.INVITATION_SENT) {
                                ChatDatabaseHelper DBHelper = new ChatDatabaseHelper(getApplication());
                                DBHelper.open();
                                DBHelper.addStrangerIfNotExist(mQuickAction.getMessage().getUser());
                                DBHelper.addMessage(mQuickAction.getMessage().getUser().getImei(), mQuickAction.getMessage().getUser().getImei(), "");
                                DBHelper.close();
                                tracker.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Add Friend").setLabel("Room").build());
                                keepState = true;
                                Intent startConvo = new Intent(RoomActivity.this, PrivateIMActivity.class);
                                startConvo.putExtra("imei", mQuickAction.getMessage().getUser().getImei());
                                startActivity(startConvo);
                            }
                            Appodeal.show(RoomActivity.this, 129);
                        } else
                            Toast.makeText(getApplicationContext(), "هذا المستخدم لا يريد استقبال الرسائل الخاصة", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "الرجاء الانتظار...يتم ارسال التقرير", Toast.LENGTH_SHORT).show();
                        if (services.reportUser(mQuickAction.getMessage().getUser()) == ChatServices.USER_REPORTED) {
                            Toast.makeText(getApplicationContext(), "لقد تم ارسال التقرير", Toast.LENGTH_SHORT).show();
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Report").setLabel("Room").build());
                        }
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(), "الرجاء الانتظار...يتم الحظر ", Toast.LENGTH_SHORT).show();
                        services.banUser(mQuickAction.getMessage().getUser());
                        break;
                    case 4:
                        Toast.makeText(getApplicationContext(), AppUtils.getDisplayCountry(mQuickAction.getMessage().getUser().getCountry()), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Toast.makeText(getApplicationContext(), "سيتم طرد المستخدم حالاً", Toast.LENGTH_SHORT).show();
                        kickUser(mQuickAction.getMessage().getUser());
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_room, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default:
                break;
            case android.R.id.home: // To handle Back / Up navigation
                Appodeal.show(this, 129);
                sideNavigationView.toggleMenu();
                break;
            case R.id.action_people_list: // Show people list
                getPeopleList();
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtField.getWindowToken(), 0);
                peopleList.toggleRightDrawer();
                break;
            case R.id.chat_room_stikee:
                MobileCore.directToMarket(this, MobileCore.AD_UNIT_TRIGGER.MAIN_MENU);
                break;
        }
        return true;
    }

    public void getPeopleList() {
        View v = peopleList.getRightBehindView();

        ListView peopleListView = (ListView) v.findViewById(R.id.people_list_menu);
        peopleListView.setAdapter(null);//Removing the old list to show the progress bar
        v.findViewById(R.id.progressBar_people_list).setVisibility(View.VISIBLE);//showing progress bar while loading
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "getNickList");
        } catch (Exception ex) {
        }
        try {
            roomConnection.sendTextMessage(msg.toString());
        } catch (NullPointerException ex) {
        }
    }

    public void updateNickList(ArrayList<User> users) {
        View v = peopleList.getRightBehindView();
        v.findViewById(R.id.progressBar_people_list).setVisibility(View.GONE);
        ListView peopleListView = (ListView) v.findViewById(R.id.people_list_menu);
        final PeopleListAdapter listAdapter = new PeopleListAdapter(this, users);
        peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!me.getImei().equals(listAdapter.getItem(i).getImei()) && !listAdapter.getItem(i).isAdmin()) {
                    mQuickAction = new MessageQuickAction(getApplicationContext(), new Message("", listAdapter.getItem(i), ""));
                    prepareQuickAction();
                    mQuickAction.show(view);
                }
                if (listAdapter.getItem(i).isAdmin()) {
                    Toast.makeText(getApplicationContext(), "أدمن " + listAdapter.getItem(i).getNickname(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        peopleListView.setAdapter(listAdapter);
        peopleListView.invalidateViews();
    }


    private void setRecentPlaces() {
        //Recent chatrooms
        final SideNavigationItem item1 = new SideNavigationItem();
        item1.setId(616161616);//Just a normal number, nothing special with it
        item1.setIcon(R.drawable.grouplist);
        item1.setText("اخر الغرف");
        sideNavigationView.addItem(item1);
    if(SideQueue.recentRooms.size() == 0){
        SideNavigationItem item3 = new SideNavigationItem();
        item3.setId(616161616);//Just a normal number, nothing special with it
        item3.setText("لم تقم بزيارة اي غرفة اخری بعد");
        sideNavigationView.addItem(item3);
    } else for (SideNavigationItem newItem: SideQueue.recentRooms) {
        sideNavigationView.addItem(newItem);
    }

        //Recent private conversations
        final SideNavigationItem item2 = new SideNavigationItem();
        item2.setId(616161616);//Just a normal number, nothing special with it
        item2.setIcon(R.drawable.send_private);
        item2.setText("اخر المحادثات الخاصة");
        sideNavigationView.addItem(item2);
        if(SideQueue.recentConvos.size() == 0){
            SideNavigationItem item4 = new SideNavigationItem();
            item4.setId(616161616);//Just a normal number, nothing special with it
            item4.setText("لم اقم باجراء اي محادثة خاصة بعد");
            sideNavigationView.addItem(item4);
        } else for (SideNavigationItem newItem: SideQueue.recentConvos) {
            sideNavigationView.addItem(newItem);
        }
    }

    //Side menu buttons callbacks
    ISideNavigationCallback sideNavigationCallback = new ISideNavigationCallback() {
        @Override
        public void onSideNavigationItemClick(int itemId, SideNavigationItem navigationItem) {
            switch (itemId) {
                case R.id.side_navigation_menu_rooms:
                    startActivity(new Intent(RoomActivity.this, RoomsListActivity.class));
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    finish();
                    break;

                case R.id.side_navigation_menu_recentmessages:
                    startActivity(new Intent(RoomActivity.this, RecentMessagesActivity.class));
                    overridePendingTransition(R.anim.open_main, R.anim.close_next);
                    finish();
                    break;

                case 616161616://headers and placeholders of the recent lists
                    break;

                default:
                    if (navigationItem.isPrivate()) {
                        keepState = true;
                        Intent startConvo = new Intent(RoomActivity.this, PrivateIMActivity.class);
                        startConvo.putExtra("imei", navigationItem.getImei());
                        startActivity(startConvo);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        finish();

                    } else {
                        Intent intent = new Intent(RoomActivity.this, RoomActivity.class);
                        intent.putExtra("chatroomid", navigationItem.getChatRoomId());
                        intent.putExtra("chatroom", navigationItem.getChatRoomName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        finish();
                    }
                    break;
            }
        }
    };

    private void initMobileCoreNativeAd() {
        MobileCore.setNativeAdsBannerSupport(true);
        NativeAdsAdapter nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(this, adapter, R.layout.mobile_core_native);
        if (nativeAdsAdapter != null) {
            nativeAdsAdapter.setAdsPositions(10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 125, 135, 150, 160, 170, 180, 190, 210, 220, 230);
            chatRoomListView.setAdapter(nativeAdsAdapter);
            chatRoomListView.invalidateViews();
        }
    }
}
