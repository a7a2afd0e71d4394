/*
 * Picks a server address for each request from a weighted list in which a server of weight n
 * appears n times, so every selection method favours it in proportion. Either constructor builds
 * that list: one takes parallel host and weight lists, the other takes maps with ip, port and
 * weight entries. refreshHosts rebuilds the list from probe results so that servers marked down
 * drop out. getHost then chooses an entry by round-robin, at random, or by a hash of this device's
 * IP.
 */
package com.ai.ipu.mobile.net.balance;

import android.util.Log;

import com.ai.ipu.mobile.device.DeviceInfoUtil;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 负载均衡助手
 *
 */
public class LoadBalanceHelper {

    public static String TAG = LoadBalanceHelper.class.getSimpleName();

    /**
     * 负载均衡策略
     */
    public enum Strategy {
        // 轮询
        polling,
        // 随机
        random,
        // hash
        hashcode
    }

    // 服务主机列表
    private List<InetSocketAddress> hosts;

    // 权重列表
    private List<Integer> weights;

    /**
     * Round-robin position; it is static, so every instance of this class shares it.
     */
    private static int pos = 0;

    private List<InetSocketAddress> weightHosts;

    private static String IP = "ip";
    private static String PORT = "port";
    private static String WEIGHT = "weight";

    public LoadBalanceHelper(List<InetSocketAddress> hosts, List<Integer> weights) {
        this.hosts = hosts;
        this.weights = weights;
        init();
    }

    /**
     * Each map must hold ip, port and weight values whose toString forms parse as integers where
     * needed; on a null or empty list, weightHosts stays unset.
     */
    public LoadBalanceHelper(List<Map<String, Object>> servers) {
        if (servers == null || servers.size() == 0) {
            Log.e(TAG, "count-servers.xml配置列表解析异常！");
            return;
        }

        weightHosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>());

        for (int i = 0; i < servers.size(); i++) {

            Map<String, Object> map = servers.get(i);
            // 权重
            int weight = Integer.parseInt(map.get(WEIGHT).toString());

            // A server of weight zero or less is left out; the servers after it are still added.
            if (weight <= 0) {
                continue;
            }
            for (int j = 0; j < weight; j++) {
                weightHosts.add(new InetSocketAddress(map.get(IP).toString(), Integer.parseInt(map.get(PORT).toString())));
            }
        }
    }

    /**
     * 初始化权重
     */
    private void init() {
        // Hosts and weights are matched by index, so a size mismatch leaves weightHosts unset and
        // getHosts then returns null.
        if (weights == null || weights.size() != hosts.size()) {
            Log.e(TAG, "权重配置异常，权重无法生效~");
            return;
        }

        weightHosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>());

        int len = hosts.size();
        // Example: hosts [A, B] with weights [2, 1] give [A, A, B], so A is picked twice as often
        // as B.
        for (int i = 0; i < len; i++) {
            int weight = weights.get(i);
            for (int j = 0; j < weight; j++) {
                weightHosts.add(hosts.get(i));
            }
        }
    }

    /**
     * 获取服务列表
     * 
     * @return
     */
    public List<InetSocketAddress> getHosts() {
        return weightHosts;
    }

    /**
     * 服务状态列表刷新服务列表
     * 
     * @param serviceStatus
     */
    public void refreshHosts(List<Boolean> serviceStatus) {

        // Statuses line up by index with hosts. This method reads hosts and weights, which only
        // the list-and-weights constructor sets. The list is cleared and refilled in place, so a
        // reference obtained from getHosts sees the rebuilt contents.
        if (serviceStatus.size() != hosts.size()) {
            Log.e(TAG, "服务状态列表异常，无法刷新服务列表~");
            return;
        }
        weightHosts.clear();

        int len = hosts.size();
        for (int i = 0; i < len; i++) {
            if (!serviceStatus.get(i)) {
                continue;
            }
            int weight = weights.get(i);
            for (int j = 0; j < weight; j++) {
                weightHosts.add(hosts.get(i));
            }
        }
    }

    /**
     * 获取主机列表
     * 
     * @param strategy
     * @return
     */
    public InetSocketAddress getHost(Strategy strategy) {
        InetSocketAddress serviceHost = null;
        switch (strategy) {
            case polling:
                serviceHost = getHostByPolling();
                break;
            case random:
                serviceHost = getHostByRandom();
                break;
            case hashcode:
                serviceHost = getHostByHash();
                break;
            default:
                break;
        }

        return serviceHost;
    }

    /**
     * 获取服务主机列表（轮询）
     * 
     * @return
     */
    private InetSocketAddress getHostByPolling() {
        List<InetSocketAddress> hosts = this.getHosts();
        // With three entries, pos values 0, 1, 2, 3 give indexes 0, 1, 2, 0.
        InetSocketAddress host = hosts.get((pos) % hosts.size());
        pos++;
        return host;
    }

    /**
     * 获取服务主机列表（随机）
     * 
     * @return
     */
    private InetSocketAddress getHostByRandom() {
        List<InetSocketAddress> hosts = this.getHosts();
        Random random = new Random();
        return hosts.get(random.nextInt(hosts.size()));
    }

    /**
     * 获取服务主机列表（hash）
     * 
     * @return
     */
    private InetSocketAddress getHostByHash() {
        List<InetSocketAddress> hosts = this.getHosts();
        String ip = DeviceInfoUtil.getIP();
        int hashcode = ip.hashCode();
        // The remainder lies between -(size-1) and size-1, so its absolute value is a valid index:
        // a hash of -7 over three entries gives -1, then index 1. The same device IP maps to the
        // same entry while the list is unchanged.
        return hosts.get(Math.abs(hashcode % hosts.size()));
    }

}
