/*
 * Checks LoadBalanceHelper's weighted host list, which repeats each address by its weight and
 * drops any address reported down. Also checks that HttpDetector reports one status per address on
 * every probe round.
 */
package com.ai.ipu.mobile.net.detect;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostDetectionTest {

    @Test
    public void aHostFoundDownIsLeftOutOfTheWeightedList() {
        // Unresolved addresses need no DNS lookup.
        InetSocketAddress a = InetSocketAddress.createUnresolved("a", 1);
        InetSocketAddress b = InetSocketAddress.createUnresolved("b", 2);
        LoadBalanceHelper helper = new LoadBalanceHelper(Arrays.asList(a, b), Arrays.asList(2, 1));
        // Weights 2 and 1 list a twice and b once.
        assertEquals(Arrays.asList(a, a, b), helper.getHosts());

        // The statuses line up with the addresses: a is down and b is up.
        helper.refreshHosts(Arrays.asList(false, true));
        assertEquals(Arrays.asList(b), helper.getHosts());
    }

    @Test
    public void aServerOfWeightZeroLeavesTheServersAfterItInThePool() {
        Map<String, Object> none = new HashMap<String, Object>();
        none.put("ip", "10.0.0.1");
        none.put("port", "1");
        none.put("weight", "0");
        // Copies the first server so the port stays "1"; only ip and weight change.
        Map<String, Object> one = new HashMap<String, Object>(none);
        one.put("ip", "10.0.0.2");
        one.put("weight", "1");
        LoadBalanceHelper helper = new LoadBalanceHelper(Arrays.asList(none, one));
        assertEquals(Arrays.asList(new InetSocketAddress("10.0.0.2", 1)), helper.getHosts());
    }

    @Test
    public void eachProbeRoundReportsOneStatusPerAddress() throws Exception {
        int port;
        // Opens and closes a socket to get a port that nothing listens on, so each probe fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final List<List<Boolean>> rounds = new ArrayList<List<Boolean>>();
        HttpDetector detector = new HttpDetector(Arrays.asList("http://127.0.0.1:" + port + "/")) {
            @Override
            protected void detectComplete(List<Boolean> serviceStatus) {
                // Stores a copy of each round's status list.
                rounds.add(new ArrayList<Boolean>(serviceStatus));
            }
        };
        detector.detectService();
        detector.detectService();

        // Two calls give two rounds, each with false for the single closed address.
        assertEquals(Arrays.asList(Arrays.asList(false), Arrays.asList(false)), rounds);
    }
}
