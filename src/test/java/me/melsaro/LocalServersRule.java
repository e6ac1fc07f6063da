package me.melsaro;

import admin.Admin;
import admin.ServerConfig;

import org.junit.rules.ExternalResource;

import java.util.Arrays;

import servers.LocalServers;
import utils.SideQueue;

/**
 * Starts the servers' replacement on the address that Config.HOST names, with two rooms, one
 * admin and two push categories, and stops it after the test, resetting the app's static state.
 */
public class LocalServersRule extends ExternalResource {

    public static final String ADMIN_IMEI = "111111111111111";
    public LocalServers servers;

    @Override
    protected void before() throws Throwable {
        servers = new LocalServers(Config.HOST.replace("ws://", ""), Arrays.asList("General", "Sports"),
                Arrays.asList(ADMIN_IMEI), Arrays.asList("News", "Sports"));
        servers.start();
    }

    @Override
    protected void after() {
        ChatServicesService.privateConnection.disconnect();
        try {
            servers.stop();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        SideQueue.recentRooms.clear();
        SideQueue.recentConvos.clear();
        Admin.isAdmin = false;
        Admin.isWatcher = false;
        ServerConfig.allowedNicknameLength = 30;
        ServerConfig.allowedMessageLength = 140;
    }
}
