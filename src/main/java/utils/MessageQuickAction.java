package utils;

import LansaLin.Message;

import android.content.Context;

/**
 * Quick action for message that has a message for contents and action
 * 
 * 
 */

public class MessageQuickAction extends QuickAction {

	private Message message;

	/**
	 * Holds the message so the action's handler can retrieve it through getMessage.
	 */
	public MessageQuickAction(Context context, Message message) {
		super(context);
		this.message = message;
	}

	/**
	 * Returns message contained in this quick action
	 * 
	 * 
	 */
	public Message getMessage() {
		return message;
	}

}
