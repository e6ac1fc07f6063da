/*
 * Holds one chat user's profile, either filled by setters or parsed from a server JSON object. The
 * JSON constructor reads id, nickname, imei, avatar and isAdmin as required keys, in that order,
 * and country and acceptsAdd as optional ones. A missing required key throws JSONException, which
 * is caught and printed, so the fields after it keep their defaults. The public static role codes
 * are not read by this class.
 */
package LansaLin;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	
	private int id;
	private String nickname;
	private String userName;
	/**
	 * Starts empty rather than null, so getImei returns an empty string until a value is set.
	 */
	private String imei = "";
	private String country;
	private String GCMID;//this used in push notifications;
	private String avatar;//the profile pic
	private String lastInteraction;//last time interacted with the user
	public static int ME = 2;
	public static int ADMIN = 1;
	public static int STRANGER = 0;
	public static int BROADCAST = 3;
	private boolean isAdmin = false;
	
	boolean acceptsAdds = true;
	
public User(){
}
    
    public  User(JSONObject user)
    {
    	try {
			// The id is parsed from its string form; a value that isn't an integer throws
			// NumberFormatException out of the constructor, since only JSONException is caught.
			id = Integer.parseInt(user.getString("id"));
			nickname = user.getString("nickname");
			imei = user.getString("imei");
			avatar = user.getString("avatar");
			isAdmin = user.getBoolean("isAdmin");
			country = user.optString("country", null);
			// The key read here is acceptsAdd, and an absent key leaves the default of true.
			acceptsAdds = user.optBoolean("acceptsAdd", true);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
    }
    
    

    public boolean isAdmin() {
		return isAdmin;
	}


	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}


	public String getLastInteraction() {
		return lastInteraction;
	}







	public void setLastInteraction(String lastInteraction) {
		this.lastInteraction = lastInteraction;
	}







	public void setId(int id) {
		this.id = id;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public int getId() {
		return id;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public String getImei() {
		return imei;
	}

	public String getAvatar() {
		return avatar;
	}
	
	
	public boolean doesAcceptsAdds()
	{
		return acceptsAdds;
	}
	
	public void setAcceptsAdds(boolean acceptsAdds)
	{
		this.acceptsAdds = acceptsAdds;
	}
	
	public String getCountry()
	{
		return country;
	}
	
	
	
	public void setCountry(String country)
	{
		this.country = country;
	}
	
	
	
	
	public String getGCMID() {
		return GCMID;
	}

	public void setGCMID(String GCMID) {
		this.GCMID = GCMID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
	
	
}
