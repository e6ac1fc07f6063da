/*
 * Checks with the chat service, by the stored local user's IMEI, whether that user is an admin or
 * a watcher, and keeps each answer in a public static flag.
 */
package admin;

import LansaLin.ChatServices;
import LansaLin.User;

import android.app.Activity;

import utils.AppUtils;

public class Admin {

	private Activity activity;
	private User me;
	public static boolean isAdmin = false;
	public static boolean isWatcher = false;
	public static int EDIT_MAX_MSG_LEN = 0;
	public static int EDIT_MAX_NAME_LEN = 1;
	
	public Admin(Activity activity)
	{
		this.activity = activity;
		me = new AppUtils(this.activity.getApplicationContext()).getUser();
	}
	
	
	public boolean amIAdminUser()
	{
		isAdmin = new ChatServices(activity).isUserAdmin(me.getImei());
		return isAdmin;	
	}
	
	public boolean amIWatcherUser()
	{
		isWatcher = new ChatServices(activity).isUserWatcher(me.getImei());
		return isWatcher;
	}
	
	
}
