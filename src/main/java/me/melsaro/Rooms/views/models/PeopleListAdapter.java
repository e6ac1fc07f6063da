/*
 * Builds one row per User for a ListView from people_list_item: the nickname is set at once, and
 * the avatar is handed to the Universal Image Loader, which loads it into the row's ImageView.
 */
package me.melsaro.Rooms.views.models;

import LansaLin.User;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import me.melsaro.R;

import utils.ImageConfig;

/**
 * Rows of a people list (room members, watchers, blocked users): the user's avatar and nickname.
 */
public class PeopleListAdapter extends ArrayAdapter<User> {

    private Context context;
    private ArrayList<User> users;
    private ImageLoader imageLoader;

    /**
     * The users list is shared with the superclass, so the count and the position index in getView
     * refer to the same data.
     */
    public PeopleListAdapter(Context context, ArrayList<User> users) {
        super(context, R.layout.people_list_item, users);

        this.context = context;
        this.users = users;
        // The image loader comes from ImageConfig once per adapter, and every row uses it.
        this.imageLoader = new ImageConfig(context).getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.people_list_item, parent, false);

        ImageView avatar = (ImageView) rowView.findViewById(R.id.people_item_avatar);
        TextView nickname = (TextView) rowView.findViewById(R.id.people_item_nickname);

        nickname.setText(users.get(position).getNickname());

        final ImageAware imageAware = new ImageViewAware(avatar, false);
        // The avatar value is passed as the image URI. displayImage loads it without blocking
        // getView, using the shared ImageConfig display options.
        imageLoader.displayImage(users.get(position).getAvatar(), imageAware, ImageConfig.imgDisplayOptions);

        return rowView;
    }
}
