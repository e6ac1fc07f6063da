/*
 * Checks that the nickname and message limits make a round trip through the local services server.
 * The test pushes the static limits to the server and checks its getConfig answer. It then zeroes
 * the limits and runs the main looper until the fetched values restore them. LocalServersRule
 * resets the limits to 30 and 140 afterwards.
 */
package admin;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import me.melsaro.AdminListsTest;
import me.melsaro.AppHost;
import me.melsaro.LocalServersRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @Rule
    public LocalServersRule servers = new LocalServersRule();

    @Test
    public void limitsSetOnTheServerAreReadBack() throws Exception {
        ServerConfig config = new ServerConfig(RuntimeEnvironment.getApplication());
        ServerConfig.allowedNicknameLength = 12;
        ServerConfig.allowedMessageLength = 80;
        config.setAppConfigOnServer(config);
        assertTrue(AdminListsTest.servicesAnswer("getConfig", "\"nickNameLength\":12", "\"msgLength\":80"));

        // Zeroing first makes the later wait prove that getServerConfig's answer set the values,
        // not the earlier assignment.
        ServerConfig.allowedNicknameLength = 0;
        ServerConfig.allowedMessageLength = 0;
        config.getServerConfig();
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ServerConfig.allowedNicknameLength == 12 && ServerConfig.allowedMessageLength == 80;
            }
        }, 10000));
    }
}
