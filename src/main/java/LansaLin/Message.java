/*
 * Holds one chat message: its text and sender, plus a recipient, timestamp string, list position
 * or context depending on the constructor used. The static ints are status codes, and no Message
 * in this class stores one.
 */
package LansaLin;

import android.content.Context;

public class Message {

	public static int READ=0,NOT_SENT=4,RECEIVED=5,SENT=2,DELIVERED=3;
	private String text ;
	private int position;
	private User user;
	public Context context;
	private String timeStamp ;
	private User to;
	private String time;
	

	public Message(int pos, String text, Context ctx, User user){
		this.position=pos;
		this.text=text;
		this.user = user;
		this.context = ctx;
	}
	
	/**
	 * The time argument is stored as timeStamp, which getTimeStamp returns; position stays 0 with
	 * this constructor.
	 */
	public Message(String msg, User from, String time ) {
		this.text = msg;
		this.user = from;
		this.timeStamp=time;
	}
	public Message(String msg, User from, User to, String time ) {
		this.text = msg;
		this.user = from;
		this.to = to;
		this.timeStamp=time;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	
	public String getTimeStamp(){
		return timeStamp;
	}
	public void setTimeStamp(String timestamp){
		this.timeStamp = timestamp;
	}
}
