/*
 * Builds one row per RoomModel for the rooms ListView from rooms_list_item, showing the name and
 * the online count.
 */
package me.melsaro.Rooms.views.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.melsaro.R;

/**
 * Rows of the rooms list: the room's name and its online count.
 */
public class RoomsListAdapter extends ArrayAdapter<RoomModel> {

    private Context context;
    private ArrayList<RoomModel> rooms;

    public RoomsListAdapter(Context context, ArrayList<RoomModel> rooms) {
        // rooms is handed to the superclass too, so getCount and the position used in getView
        // index the same list.
        super(context, R.layout.rooms_list_item, rooms);

        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rooms_list_item, parent, false);

        TextView name = (TextView) rowView.findViewById(R.id.room_item_name);
        TextView count = (TextView) rowView.findViewById(R.id.room_item_count);

        name.setText(rooms.get(position).getName());
        // The count is turned into text first, because TextView.setText given an int reads it as a
        // string resource id.
        count.setText(Integer.toString(rooms.get(position).getCount()));

        return rowView;
    }
}
