/*
 * Holds the server endpoints and feature switches. Every WebSocket service URL is HOST plus its
 * own port, while profile pictures use a separate HTTP host.
 */
package me.melsaro;

public class Config {

    public final static String HOST = System.getProperty("melsaro.host", "ws://chat.example");
    public final static String CHAT_SERVICES_URL =  HOST + ":8816";
    public final static String AUTH_URL = HOST + ":8827";
    public final static String RANDOM_IM_URL = HOST + ":8820";
    public final static String ROOM_SERVER_URL = HOST + ":8812";
    public final static String PRIVATE_IM_URL = HOST + ":8815";


    public final static String PROFILE_PICS_PORT = ":8829";
    public final static String PROFILE_PICS_HOST = "http://203.0.113.10";
    public final static String PROFILE_PICS_UPLOAD_URL = PROFILE_PICS_HOST + PROFILE_PICS_PORT + "/upload";
    /**
     * 1000*60*15 = 900000 milliseconds.
     */
    public final static int KICK_INTERVAL = 1000*60*15; //15 minutes
    public final static boolean ADS_ENABLED = true;
    public final static boolean ADMOB_ENABLED = false;
    public final static boolean STARTAPP_ENABLED = true;
    public final static boolean MOBILECORE_ENABLED = true;


    public final static String OFFICIAL_PLAY_STORE_URL = "YOUR_PLAY_STORE_PACKAGE"; // the app's Play Store package name
    public final static String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";

}
