/*
 * Keeps the allowed nickname and message lengths in public static fields, starting at 30 and 140,
 * and syncs them with the chat services server over one-shot WebSocket connections.
 * getServerConfig sends a getConfig request once the socket opens, overwrites both fields from the
 * reply and disconnects. setAppConfigOnServer sends the current field values as setConfig and
 * disconnects. It then calls getServerConfig, so the fields are reloaded from the server; its
 * config argument is not read. Connect failures are swallowed.
 */
package admin;

import android.content.Context;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import me.melsaro.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {

	
	private Context context;
	public static int allowedNicknameLength = 30;
	public static int allowedMessageLength = 140;
	
	public ServerConfig(Context context)
	{
		this.context = context;
	}
	
	
	public void setAppConfigOnServer(final ServerConfig config)
	{
		
		final WebSocketConnection updateConfigConnection = new WebSocketConnection();
		try {
			
			
			
			updateConfigConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {
				
				@Override
				public void onOpen() {
					super.onOpen();

					JSONObject report = new JSONObject();
					
					try {
						report.put("type", "setConfig");
						report.put("nickNameLength", allowedNicknameLength);
						report.put("msgLength", allowedMessageLength);
						
						updateConfigConnection.sendTextMessage(report.toString());
						updateConfigConnection.disconnect();
						getServerConfig();

					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
				
			});
		} catch (WebSocketException e) { }
		
	}
	
	public void getServerConfig()
	{
		final WebSocketConnection configConnection = new WebSocketConnection();
		try {
			configConnection.connect(Config.CHAT_SERVICES_URL, new WebSocketHandler() {
				@Override
				public void onTextMessage(String payload) {
					super.onTextMessage(payload);
					try {
						JSONObject config = new JSONObject(payload);
						// If nickNameLength is present but msgLength is not, only the nickname
						// limit changes; the disconnect below still runs because it sits outside
						// the try.
						allowedNicknameLength = config.getInt("nickNameLength");
						allowedMessageLength = config.getInt("msgLength");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					configConnection.disconnect();
				}

				
				@Override
				public void onOpen() {
					super.onOpen();
					
					JSONObject report = new JSONObject();
					
					try {
						report.put("type", "getConfig");
						configConnection.sendTextMessage(report.toString());
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
				
			});
		} catch (WebSocketException e) { }
	}
	
}
