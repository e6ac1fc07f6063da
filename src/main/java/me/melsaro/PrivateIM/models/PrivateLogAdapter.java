/*
 * Backs a chat list view with messages. add() stores each Message in the adapter's own list and in
 * the base adapter, and getCount and getItem read only the own list, so clean() empties what the
 * view shows. getView inflates a row layout chosen by the message's sender position and fills in
 * the text. It then passes the sender's avatar to the image loader, which is built once per
 * adapter from ImageConfig, and sets the nickname.
 */
package me.melsaro.PrivateIM.models;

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

public class PrivateLogAdapter extends ArrayAdapter<Message> {

    /**
     * These view fields are overwritten on every getView call to point at the row currently being
     * bound.
     */
    private TextView log;
    private RelativeLayout wrapper;
    private TextView strangersName;
    private ImageView strangersPic;
    /**
     * This is the adapter's real data source: getCount and getItem read this list, not the base
     * adapter's.
     */
    private List<Message> msgs = new ArrayList<>();
    private int lastPosition = -1;
    private ImageLoader imageLoader;

    /**
     * The base adapter receives textViewResourceId, but getView inflates its own layouts.
     */
    public PrivateLogAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.imageLoader = new ImageConfig(context).getImageLoader();
    }

    @Override
    public void add(Message object) {
        // Adding to both lists keeps the base adapter's change notification while msgs stays the
        // source of the counts and items.
        msgs.add(object);
        super.add(object);
    }

    public void clean() {

        msgs.clear();
    }

    /**
     * A null array throws because its length is read, and BitmapFactory returns null for bytes it
     * cannot decode.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Message getItem(int index) {
        // The index must be below getCount(), or List.get throws.
        return msgs.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // The layout depends on the message position: 0 stranger, 1 admin, 2 you, 3 broadcast
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            // A recycled convertView is replaced as well, and is kept as the row only when no
            // sender position matches.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // Every inflated layout must contain these ids, because findViewById returns null for an
        // absent one.
        wrapper = (RelativeLayout) row.findViewById(R.id.wrapper);

        strangersPic = (ImageView) row.findViewById(R.id.messages_profile_pic);

        strangersName = (TextView) row.findViewById(R.id.StrangerName);

        log = (TextView) row.findViewById(R.id.comment);
        log.setText(getItem(position).getText());

        // Passing false skips checking the view's actual size when the loader sizes the image.
        ImageAware imageAware =
                new ImageViewAware(strangersPic, false);


        // The loader fills the ImageView asynchronously using the shared display options.
        imageLoader.displayImage(msgs.get(position).getUser().getAvatar(),
                imageAware,
                ImageConfig.imgDisplayOptions);

        strangersName.setText(msgs.get(position).getUser().getNickname());

        return row;
    }
}
