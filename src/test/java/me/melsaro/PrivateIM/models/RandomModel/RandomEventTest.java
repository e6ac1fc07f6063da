/*
 * Checks how RandomEvent and RandomCommunicationHandler turn raw server JSON into RandomListener
 * calls. The listener is a dynamic proxy that records each call as its method name followed by
 * Arrays.toString of its arguments, so a test asserts on the exact calls and their order.
 */
package me.melsaro.PrivateIM.models.RandomModel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RandomEventTest {

    private final List<String> calls = new ArrayList<String>();
    /**
     * Every listener method records itself into calls and returns null.
     */
    private final RandomListener listener = (RandomListener) Proxy.newProxyInstance(
            RandomListener.class.getClassLoader(), new Class<?>[] { RandomListener.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    calls.add(m.getName() + Arrays.toString(args));
                    return null;
                }
            });

    @Test
    public void filterIsOnOnlyWhenSetReadsAsOne() throws Exception {
        new RandomEvent("{\"type\":\"filter\",\"set\":\"1\"}", listener);
        new RandomEvent("{\"type\":\"filter\",\"set\":1}", listener);
        new RandomEvent("{\"type\":\"filter\",\"set\":true}", listener);
        assertEquals(Arrays.asList("OnRandomSetFilter[true]", "OnRandomSetFilter[true]", "OnRandomSetFilter[false]"), calls);
    }

    @Test
    public void messageMissingAFieldReachesEventError() {
        new RandomCommunicationHandler(listener).onTextMessage(
                "{\"type\":\"message\",\"from\":\"3\",\"nickname\":\"Bob\",\"avatar\":\"\",\"acceptsAdd\":true,\"message\":\"hi\"}");
        assertEquals(Arrays.asList("OnRandomEventError[No value for country]"), calls);
    }
}
