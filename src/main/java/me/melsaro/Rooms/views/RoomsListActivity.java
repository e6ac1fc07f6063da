/*
 * Lists chat rooms fetched over a WebSocket, opens the chosen room, and lets an admin add rooms,
 * rename rooms and broadcast messages. initRooms connects roomConnection. On open it sends an
 * intro message and then a getRooms request. It builds roomsList from the reply's Rooms and Counts
 * objects, binds it through prepareRoomsList, and disconnects. Admin changes reuse the same
 * connection: addEditRoom connects, sends an intro and then an addRoom or updateRoom message, and
 * disconnects, and its onClose handler calls initRooms to fetch the list again. The options menu
 * swaps the list's click listener between opening a room and opening the rename dialog.
 */
package me.melsaro.Rooms.views;

import LansaLin.ChatServices;
import LansaLin.User;

import admin.Admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cengalabs.flatui.FlatUI;
import com.devspark.sidenavigation.SideNavigationItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;

import me.melsaro.ApplicationClass;
import me.melsaro.Config;
import me.melsaro.R;
import me.melsaro.RecentMessagesActivity;
import me.melsaro.Rooms.views.models.RoomModel;
import me.melsaro.Rooms.views.models.RoomsListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.SideQueue;

public class RoomsListActivity extends ActionBarActivity {


    /**
     * Operation codes passed to addEditRoom; introduceAndAddEditRoom maps 0 to the message type
     * addRoom and 1 to updateRoom.
     */
    private static int ADD_ROOM = 0;
    private static int EDIT_ROOM = 1;
    /**
     * Assigned only in onCreateOptionsMenu, and only when the user is an admin;
     * onOptionsItemSelected looks up its items from here.
     */
    private Menu adminMenu;
    ListView roomsListView;
    /**
     * Replaced by a new empty list on each initRooms call; position i holds the room whose id is
     * i, matching the numeric keys in the server reply.
     */
    ArrayList<RoomModel> roomsList;
    RoomsListAdapter adapter;
    User user;
    ProgressBar progressBarLoadRooms;
    Tracker tracker;

    /**
     * One connection object shared by the list fetch and the add/edit flow; each flow connects it
     * and then disconnects it after its own messages.
     */
    public WebSocketConnection roomConnection = new WebSocketConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms_list);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(RoomsListActivity.this, FlatUI.GRAPE, false));
        // The title is wrapped in an HTML font tag so it shows in white on the flat action bar
        // drawable.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_activity_rooms_list)
                + "</font>"));


        // Loaded before initRooms because the intro messages sent on open read the nickname, imei
        // and avatar from this user.
        user = new AppUtils(getApplicationContext()).getUser();

        initRooms();

        // Get tracker.
        tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerName.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Rooms List");

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());

    }


    /**
     * Returns as soon as connect is called; the list, adapter and progress bar are updated later,
     * in the handler callbacks.
     */
    public void initRooms() {
        roomsListView = (ListView) findViewById(R.id.roomsListView);
        roomsList = new ArrayList<RoomModel>();
        progressBarLoadRooms = (ProgressBar) findViewById(R.id.progressBar_load_rooms);
        try {
            roomConnection.connect(Config.ROOM_SERVER_URL, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    super.onOpen();
                    // The requests can only be sent once the socket is open, so they go out from
                    // this callback and not from initRooms.
                    introduceAndGetRoomsList();
                }

                @Override
                public void onClose(int code, String reason) {
                    super.onClose(code, reason);
                }

                @Override
                public void onTextMessage(String payload) {
                    super.onTextMessage(payload);
                    try {
                        // Expects a payload such as
                        // {"Rooms":{"0":"A","1":"B"},"Counts":{"0":3,"1":0}}, with both objects
                        // keyed by the decimal string of each index.
                        JSONObject rooms = new JSONObject(payload).getJSONObject("Rooms");
                        JSONObject counts = new JSONObject(payload).getJSONObject("Counts");
                        // Reads keys "0" up to rooms.length()-1, so the keys must be contiguous
                        // from zero. A missing name or count key throws JSONException, which ends
                        // the loop and skips prepareRoomsList.
                        for (int i = 0; i < rooms.length(); i++) {

                            RoomModel roomModel = new RoomModel();
                            // The id is the position in the reply; addRoomDialog later derives new
                            // ids from the list size in the same way.
                            roomModel.setId(i);
                            roomModel.setName(rooms.getString(Integer.toString(i)));
                            roomModel.setCount(counts.getInt(Integer.toString(i)));
                            roomsList.add(i, roomModel);

                        }
                        prepareRoomsList();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether parsing succeeded or not, so the spinner is hidden and the
                    // socket closed after the first text message.
                    progressBarLoadRooms.setVisibility(View.GONE);
                    roomConnection.disconnect();

                }
            });

        } catch (WebSocketException e) {
        }

    }


    /**
     * Builds a new adapter over the current roomsList on each call. It also reinstalls the
     * room-opening click listener, replacing any edit-mode listener.
     */
    public void prepareRoomsList() {
        adapter = new RoomsListAdapter(this, roomsList);
        roomsListView.setAdapter(adapter);
        roomsListView.invalidate();

        initNormalClickListener();

    }

    public void initNormalClickListener() {
        roomsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //start activity with the chatroom
                boolean kicked = new ChatServices(getApplicationContext()).amIKicked();
                // Entry is refused when the user is kicked or when the clicked room's name equals
                // one fixed room name.
                if (!kicked
                        && !roomsList.get(i).getName().equals("غرفة المحظورين")) {


                    // Keeps SideQueue.recentRooms for side navigation. When it already holds five
                    // or more entries, remove() drops one before the clicked room's item is added.
                    // The item is added only if no equal item is present. Example: with five
                    // entries, clicking a new room removes one and adds one, leaving five.
                    // Clicking a room already present removes one and adds none, leaving four.
                    if (SideQueue.recentRooms.size() >= 5) {
                        SideQueue.recentRooms.remove();
                        SideNavigationItem sideNavigationItem = new SideNavigationItem();
                        sideNavigationItem.setId(1111111111);
                        sideNavigationItem.setText(roomsList.get(i).getName());
                        sideNavigationItem.setChatRoomName(roomsList.get(i).getName());
                        sideNavigationItem.setChatRoomId(roomsList.get(i).getId());
                        if (!SideQueue.recentRooms.contains(sideNavigationItem))
                            SideQueue.recentRooms.add(sideNavigationItem);
                    } else {
                        SideNavigationItem sideNavigationItem = new SideNavigationItem();
                        sideNavigationItem.setId(1111111111);
                        sideNavigationItem.setText(roomsList.get(i).getName());
                        sideNavigationItem.setChatRoomName(roomsList.get(i).getName());
                        sideNavigationItem.setChatRoomId(roomsList.get(i).getId());
                        if (!SideQueue.recentRooms.contains(sideNavigationItem))
                            SideQueue.recentRooms.add(sideNavigationItem);
                    }


                    // Passes the room's id and name under the keys chatroomid and chatroom.
                    Intent roomIntent = new Intent(RoomsListActivity.this, RoomActivity.class);
                    roomIntent.putExtra("chatroomid", adapter.getItem(i).getId());
                    roomIntent.putExtra("chatroom", roomsList.get(i).getName());
                    startActivity(roomIntent);
                    // Applies the forward-navigation animations to the transition into the room
                    // screen.
                    RoomsListActivity.this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    Toast.makeText(getApplicationContext(), kicked
                            ? "لقد تم طردك لمدة 15 دقيقة لعدم احترامك القوانين" : "لا يمكنك دخول غرفة المحظورين", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Called from onOpen in initRooms. Sends the intro first and then getRooms over the same open
     * connection. If a put throws, the exception is printed and the message is still sent with the
     * fields set so far.
     */
    private void introduceAndGetRoomsList() {
        JSONObject intro = new JSONObject();
        try {
            intro.put("type", "intro");
            intro.put("nickname", user.getNickname());
            // The intro uses chatroomid -1 and chatroom "none" because this screen is not inside a
            // room.
            intro.put("chatroomid", -1);
            intro.put("chatroom", "none");
            intro.put("imei", user.getImei());
            intro.put("avatar", user.getAvatar());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomConnection.sendTextMessage(intro.toString());

        JSONObject roomsListObj = new JSONObject();
        try {
            roomsListObj.put("type", "getRooms");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        roomConnection.sendTextMessage(roomsListObj.toString());

    }

    /**
     * Any addOrEdit value other than ADD_ROOM or EDIT_ROOM leaves oper empty, and the room message
     * is sent with an empty type.
     */
    private void introduceAndAddEditRoom(int addOrEdit, RoomModel newRoom) {

        String oper = "";
        if (addOrEdit == ADD_ROOM) {
            oper = "addRoom";
        } else if (addOrEdit == EDIT_ROOM) {
            oper = "updateRoom";
        }

        JSONObject intro = new JSONObject();
        try {
            intro.put("type", "intro");
            intro.put("nickname", user.getNickname());
            intro.put("chatroomid", -1);
            intro.put("chatroom", "none");
            intro.put("imei", user.getImei());
            intro.put("avatar", user.getAvatar());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The intro goes out before the room message on the same connection, as it does in
        // introduceAndGetRoomsList.
        roomConnection.sendTextMessage(intro.toString());


        JSONObject roomObj = new JSONObject();
        try {
            roomObj.put("type", oper);
            roomObj.put("id", newRoom.getId());
            roomObj.put("name", newRoom.getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        roomConnection.sendTextMessage(roomObj.toString());
        // The onClose handler in addEditRoom calls initRooms once this connection closes, so the
        // list is fetched again after the change.
        roomConnection.disconnect();
        progressBarLoadRooms.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports activity start and stop to Google Analytics so it can measure time on this
        // screen; onStop reports the matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only admins get the menu and the long-click broadcast; for other users adminMenu stays
        // unset.
        if (new Admin(this).amIAdminUser()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.rooms_list, menu);
            adminMenu = menu;
            // Returning true consumes the long press, so no normal click is also delivered for
            // that item.
            roomsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long id) {
                    broadcastDialog(adapter.getItem(index).getId());
                    return true;
                }
            });
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The items are looked up on each selection so that edit mode can toggle their visibility
        // below.
        MenuItem cancelEditItem = adminMenu.findItem(R.id.action_cancel_edit);


        MenuItem addItem = adminMenu.findItem(R.id.action_addroom);
        MenuItem editItem = adminMenu.findItem(R.id.action_editroom);

        switch (item.getItemId()) {


            // Enters edit mode: only the cancel item stays visible, and a click on a room opens
            // its rename dialog instead of the room.
            case R.id.action_editroom:
                cancelEditItem.setVisible(true);
                addItem.setVisible(false);
                editItem.setVisible(false);
                roomsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        editRoomDialog(adapter.getItem(i));
                    }
                });


                break;

            // Leaves edit mode by restoring the add and edit items and the room-opening click
            // listener.
            case R.id.action_cancel_edit:
                cancelEditItem.setVisible(false);
                addItem.setVisible(true);
                editItem.setVisible(true);
                initNormalClickListener();
                break;

            case R.id.action_addroom:
                addRoomDialog();

                break;

            case R.id.action_broadcast:
                // Passes the fixed value -100 instead of a clicked room's id, unlike the
                // long-click path.
                broadcastDialog(-100);
                break;
            default:
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }


    /**
     * The new id is the adapter's current count, so with rooms 0 to 4 loaded the new room gets id
     * 5, which continues the contiguous keys initRooms reads. setCancelable(false) stops the back
     * key and outside taps from closing the dialog.
     */
    private void addRoomDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("إضافة غرفة جديدة");
        alert.setMessage("اكتب اسم الغرفة الجديدة");
        alert.setCancelable(false);
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("إضافة", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The spinner stays visible until introduceAndAddEditRoom hides it after sending.
                progressBarLoadRooms.setVisibility(View.VISIBLE);
                RoomModel newRoom = new RoomModel();
                newRoom.setId(adapter.getCount());
                newRoom.setName(input.getText().toString());
                addEditRoom(ADD_ROOM, newRoom);
            }
        });

        alert.show();
    }

    /**
     * Builds a new model that keeps the old room's id and takes the typed name; the input starts
     * filled with the current name.
     */
    private void editRoomDialog(final RoomModel oldRoom) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("تعديل اسم الغرفة");
        alert.setMessage("اكتب اسم الغرفة الجديد");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);
        input.setText(oldRoom.getName());
        alert.setPositiveButton("تعديل", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                progressBarLoadRooms.setVisibility(View.VISIBLE);
                RoomModel newRoom = new RoomModel();
                newRoom.setId(oldRoom.getId());
                newRoom.setName(input.getText().toString());
                addEditRoom(EDIT_ROOM, newRoom);
                // Rebinds the current roomsList right away, before the asynchronous update is
                // sent. It also puts back the room-opening click listener.
                prepareRoomsList();
            }
        });

        alert.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Connects and sends the change from onOpen. Replies from the server are passed to the
     * superclass and otherwise ignored, and the reload happens on close.
     */
    public void addEditRoom(final int addOrEdit, final RoomModel room) {

        try {
            roomConnection.connect(Config.ROOM_SERVER_URL, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    super.onOpen();
                    introduceAndAddEditRoom(addOrEdit, room);
                }

                @Override
                public void onClose(int code, String reason) {
                    super.onClose(code, reason);
                    initRooms();//reload the list once the change's connection is closed
                }

                @Override
                public void onTextMessage(String payload) {
                    super.onTextMessage(payload);

                }
            });

        } catch (WebSocketException e) {
        }
    }


    /**
     * The positive button is built with a null listener and then wired in onShow through
     * getButton. This View.OnClickListener takes the place of the dialog's own handler, so the
     * dialog is closed by the explicit dismiss after introduceAndBroadcast sends the text with
     * roomid.
     */
    private void broadcastDialog(final int roomid) {
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(input);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setTitle("اكتب الرسالة التي تود تعميمها")
                .setPositiveButton("حفظ وتعميم", null)
                .setCancelable(false)
                .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })

                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton is called inside onShow because the dialog's buttons are only
                // available once it is shown.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ChatServices(getApplicationContext()).introduceAndBroadcast(
                                input.getText().toString(), roomid);
                        dialog.dismiss();
                    }
                });
            }
        });


        dialog.show();

    }

    /**
     * After the default back handling, opens RecentMessagesActivity with the reverse animations
     * and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent recentMessagesIntent = new Intent(RoomsListActivity.this, RecentMessagesActivity.class);
        startActivity(recentMessagesIntent);
        RoomsListActivity.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
        RoomsListActivity.this.finish();
    }


}
