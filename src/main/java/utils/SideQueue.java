package utils;

import com.devspark.sidenavigation.SideNavigationItem;

import java.util.LinkedList;
import java.util.Queue;

/**
 * This class has static variables to store recent rooms and
 * conversations
 * 
 * 
 */
public class SideQueue {
	/**
	 * Recent rooms FIFO proccessor
	 */
	public static Queue<SideNavigationItem> recentRooms = new LinkedList<SideNavigationItem>();
	/**
	 * Recent conversations FIFO proccessor
	 */
	public static Queue<SideNavigationItem> recentConvos = new LinkedList<SideNavigationItem>();
}
