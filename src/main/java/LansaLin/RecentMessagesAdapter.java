/*
 * Renders each message in the list as a row showing the sender's nickname, the text, a relative
 * time and the sender's avatar. getView inflates a new row on every call and ignores convertView.
 * It reads the Message at the given position from the list passed to the constructor. It parses
 * that message's time stamp with the fixed pattern and formats it through PrettyTime, then hands
 * the avatar URL to the Universal Image Loader. The same list is given to ArrayAdapter, so the
 * item count comes from it.
 */
package LansaLin;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.melsaro.R;

import org.ocpsoft.prettytime.PrettyTime;

import utils.ImageConfig;

public class RecentMessagesAdapter extends ArrayAdapter<Message> {


    private Context context;
    private ArrayList<Message> msgs;
    private ImageLoader imageLoader;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // parses the message time stamp so it can be shown in a relative form
    private PrettyTime prettyTime;


    public RecentMessagesAdapter(Context context, ArrayList<Message> msgs) {
        super(context, R.layout.message_item, msgs);

        this.context = context;
        this.msgs = msgs;
        // PrettyTime measures from the parsed stamp to the current time, and this locale makes it
        // word the result in Arabic.
        prettyTime = new PrettyTime(new Locale("ar"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.message_item, parent, false);

        // A loader is fetched from ImageConfig for every row and overwrites the field, so the
        // field holds the one from the latest getView call.
        this.imageLoader = new ImageConfig(context).getImageLoader();
        //text views 
        TextView name = (TextView) rowView.findViewById(R.id.message_stranger_name);
        TextView message = (TextView) rowView.findViewById(R.id.message_stranger_message);
        TextView time = (TextView) rowView.findViewById(R.id.time_stamp);
        
        //image view 
        ImageView pic = (ImageView) rowView.findViewById(R.id.messages_profile_pic);
        
        //lets fill ;)
        name.setText(msgs.get(position).getUser().getNickname());
        message.setText(msgs.get(position).getText());
        // A stamp that doesn't match the pattern throws ParseException, which is caught here, and
        // the time view keeps whatever text the layout gives it.
        try {
			time.setText(prettyTime.format(dateFormat.parse(msgs.get(position).getTimeStamp())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
    	final ImageAware imageAware = new ImageViewAware(pic, false);
        imageLoader.displayImage(msgs.get(position).getUser().getAvatar(), imageAware, ImageConfig.imgDisplayOptions);

        return rowView;
    }

}
