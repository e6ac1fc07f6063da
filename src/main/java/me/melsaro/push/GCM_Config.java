/*
 * Push server constants. The base URL can be overridden with the system property
 * "melsaro.push.url", read once when the class loads.
 */
package me.melsaro.push;

public class GCM_Config {

	public static final String BASE_URL = System.getProperty("melsaro.push.url", "http://push-host.example/push/");
	public static final String REGISTRATION_URL = "registerGCM.php";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String APP_TYPE = "PUSH_CAT_DELETE";
}
