/*
 * Finds the address of a count service through load balancing. When the class loads, it reads a
 * service URL from a classpath properties file and POSTs to it. The JSON reply gives a strategy
 * code and a list of servers, each with a host, port and weight. If at least one server is parsed,
 * a LoadBalanceHelper is built over the parallel address and weight lists, and getServiceAddress
 * asks it for a host using the chosen strategy. Every failure is logged and swallowed, so callers
 * see a null address instead of an exception.
 */
package com.ai.ipu.count.util;

import android.util.Log;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class CountServiceManager {
    private static String TAG = CountServiceManager.class.getSimpleName();
    //统计服务地址配置所在的属性文件
    private static final String DEFINE_COUNT_CONFIG = "assets/count-service.properties";

    //请求统计服务地址的接口
    private static final String KEY_COUNT_SERVICE_URL = "count_service_url";

    private static final String RESULT_CODE = "X_RESULTCODE";//请求结果的key
    private static final String SERVERS = "servers";//请求的消息中ip列表
    private static final String STRATEGY = "strategy";//请求的消息中的负载均衡算法
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String WEIGHT = "weight";

    private static LoadBalanceHelper loadBalance;//负载均衡算法器
    private static List<InetSocketAddress> addresses;//请求中的host/port列表
    private static List<Integer> weights;
    private static int strategy;//负载均衡算法策略

    //请求统计服务地址的接口
    private static String COUNT_SERVICE_URL = getCountServiceUrl(DEFINE_COUNT_CONFIG);

    static {
        // A null URL is still passed on; any exception that follows is caught and logged inside
        // initCountServiceList.
        initCountServiceList(COUNT_SERVICE_URL);
        // Only a non-empty server list creates the balancer; otherwise loadBalance stays null and
        // getServiceAddress() returns null.
        if(addresses != null && addresses.size()>0) {
            loadBalance = new LoadBalanceHelper(addresses, weights);
        }
    }

    public static InetSocketAddress getServiceAddress() {
        return loadBalance == null ? null : getServiceAddress(loadBalance, strategy);
    }

    /**
     * Maps the code to a strategy: 1 is polling, 2 is random and 3 is hashcode. Any other value,
     * such as 4, falls back to polling.
     */
    private static InetSocketAddress getServiceAddress(LoadBalanceHelper loadBalanceHelper, int strategy) {
        switch (strategy) {
            case 1:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.polling);
            case 2:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.random);
            case 3:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.hashcode);
            default:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.polling);
        }
    }

    /**
     * Returns null if the resource is missing, if the key is absent or if reading throws; the
     * stream is closed in finally in every case.
     */
    private static String getCountServiceUrl(String configFilePath) {
        InputStream is = null;
        String countServiceUrl = null;
        try {
            is = CountServiceManager.class.getClassLoader().getResourceAsStream(configFilePath);
            if (is == null) {
                Log.d(TAG, configFilePath + "配置文件未找到！");
            }else {
                PropertiesHelper ph = new PropertiesHelper(is);
                countServiceUrl = ph.getProperty(KEY_COUNT_SERVICE_URL);
                if (countServiceUrl == null) {
                    Log.d(TAG, "未获取到key=" + KEY_COUNT_SERVICE_URL + "的配置项值！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return countServiceUrl;
    }

    private static void initCountServiceList(String url) {
        try {
            String results = UnirestUtil.requestByPost(url, null);
            if (results == null) {
                Log.d(TAG, url + "接口请求返回为空！");
            } else {
                IData result = new DataMap(results);
                // Only a result code of exactly "0" counts as success; any other code leaves
                // addresses null, so no balancer is built.
                if ("0".equals(result.getString(RESULT_CODE))) {
                    // A reply without a strategy is treated as 1, which is polling.
                    strategy = result.getInt(STRATEGY, 1);//负载均衡算法，1轮询，2随机，3hashcode
                    IDataset set = result.getDataset(SERVERS);
                    addresses = new ArrayList<>();
                    weights = new ArrayList<>();
                    // Each entry adds its address and weight at the same index, so the lists stay
                    // parallel. For example, [{host:a, port:80, weight:2}] gives addresses [a:80]
                    // and weights [2].
                    for (int i = 0, size = set.size(); i < size; i++) {
                        String host = set.getData(i).getString(HOST);
                        int port = set.getData(i).getInt(PORT);
                        int weight = set.getData(i).getInt(WEIGHT);
                        // InetSocketAddress tries to resolve the host at once and throws
                        // IllegalArgumentException for a port outside 0–65535. If that happens,
                        // entries added before the failure stay in the lists.
                        addresses.add(new InetSocketAddress(host, port));
                        weights.add(weight);
                    }
                } else {
                    Log.d(TAG, url + "接口请求返回结果异常！");
                }
            }
        }catch (Exception ex){
            Log.e(TAG, url + "接口请求返回结果异常！");
        }
    }
}
