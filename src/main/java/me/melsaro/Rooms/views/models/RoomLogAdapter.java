/*
 * Renders chat messages as list rows, picking the row layout from each message's position value:
 * me, stranger, admin or broadcast. Each row gets the message text and the sender's nickname, and
 * its avatar is loaded through Universal Image Loader. The adapter keeps its own `msgs` list
 * beside `ArrayAdapter`'s storage. `getCount`, `getItem` and `getView` read only `msgs`, so what
 * `clean` removes disappears from the rows while the superclass keeps its copy.
 */
package me.melsaro.Rooms.views.models;

import LansaLin.Message;
import LansaLin.User;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import me.melsaro.R;

import utils.ImageConfig;

public class RoomLogAdapter extends ArrayAdapter<Message> {

    /**
     * These view fields are overwritten on every `getView` call and only hold the widgets of the
     * most recently built row.
     */
    private TextView log;
    private TextView strangersName;
    /**
     * `add` appends to both this list and the superclass, so the two stay the same length until
     * `clean` runs.
     */
    private List<Message> msgs = new ArrayList<Message>();
    private int lastPosition = -1;
    private RelativeLayout wrapper;
    private ImageView strangersPic;
    private ImageLoader imageLoader;

    public RoomLogAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.imageLoader = new ImageConfig(context).getImageLoader();
    }

    @Override
    public void add(Message object) {
        // Appending here first means that when `super.add` notifies observers of the change,
        // `getCount` already includes the new message.
        msgs.add(object);

        super.add(object);
    }

    public void clean(){
        // Only `msgs` is emptied and no change notification is sent, so the list view redraws only
        // when something else notifies it.
        msgs.clear();
    }

    /**
     * Decodes the whole array. `BitmapFactory` returns null when the bytes are not a decodable
     * image.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    @Override
    public int getCount() {
        return this.msgs.size();
    }

    @Override
    public Message getItem(int index) {
        // Throws `IndexOutOfBoundsException` for an index outside 0..getCount()-1.
        return this.msgs.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both branches below inflate a fresh row, so a recycled `convertView` is replaced
        // whenever the position value matches one of the four kinds. If it matches none, `row`
        // stays `convertView`, which is null on first use.
        View row = convertView;
        //Initiate
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (getItem(position).getPosition() == User.ME) {

                row = inflater.inflate(R.layout.you_message_item, parent, false);
            } else if (getItem(position).getPosition() == User.STRANGER) {

                row = inflater.inflate(R.layout.stranger_message_item, parent, false);
            } else if (getItem(position).getPosition() == User.ADMIN) {

                row = inflater.inflate(R.layout.admin_message_item, parent, false);
            } else if (getItem(position).getPosition() == User.BROADCAST) {

                row = inflater.inflate(R.layout.broadcast_message_item, parent, false);
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (getItem(position).getPosition() == User.ME) {

                row = inflater.inflate(R.layout.you_message_item, parent, false);
            } else if (getItem(position).getPosition() == User.STRANGER) {

                row = inflater.inflate(R.layout.stranger_message_item, parent, false);
            } else if (getItem(position).getPosition() == User.ADMIN) {

                row = inflater.inflate(R.layout.admin_message_item, parent, false);
            } else if (getItem(position).getPosition() == User.BROADCAST) {

                row = inflater.inflate(R.layout.broadcast_message_item, parent, false);
            }
        }

        //wire
        wrapper = (RelativeLayout) row.findViewById(R.id.wrapper);
        // `findViewById` returns null when the inflated layout lacks an id, and the calls on
        // `log`, `strangersName` and the image view rely on each chosen layout having all four.
        strangersPic = (ImageView) row.findViewById(R.id.messages_profile_pic);
        strangersName = (TextView) row.findViewById(R.id.StrangerName);
        log = (TextView) row.findViewById(R.id.comment);
        //data
        log.setText(getItem(position).getText());
        // Passing false means the loader does not use the view's measured size when sizing the
        // decoded image.
        ImageAware imageAware = new ImageViewAware(strangersPic, false);
        // Loads the sender's avatar asynchronously into this row's image view, using the shared
        // display options from `ImageConfig`.
        this.imageLoader.displayImage(msgs.get(position).getUser().getAvatar(), imageAware, ImageConfig.imgDisplayOptions);
        strangersName.setText(msgs.get(position).getUser().getNickname());
        return row;
    }



}
