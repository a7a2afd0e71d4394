/*
 * Picks one address from a weighted set using the round-robin, random or hash strategy chosen at
 * construction. Both constructors build an address-to-weight map, and initLoadBalance hands it to
 * the strategy that every getAddresses call then delegates to.
 */
package com.ai.ipu.basic.loadbalance;

import com.ai.ipu.basic.loadbalance.impl.HashLoadBalance;
import com.ai.ipu.basic.loadbalance.impl.RandomLoadBalance;
import com.ai.ipu.basic.loadbalance.impl.RoundRobinLoadBalance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 负载均衡处理器
 */
public class LoadBalanceHelper<Type> {
    private ILoadBalance<Type> loadBalance;
    private Map<Type, Integer> addressesMap;
    
    public LoadBalanceHelper(LoadBalanceType type, Map<Type, Integer> addressesMap) {
        // The caller's map is kept by reference, but each strategy copies it into its own list
        // when built.
        this.addressesMap = addressesMap;
        this.initLoadBalance(type);
    }
    
    /**
     * Gives every listed address weight 1; a repeated address overwrites the same key, so it
     * counts only once.
     */
    public LoadBalanceHelper(LoadBalanceType type, List<Type> addresses) {
        addressesMap = new HashMap<Type, Integer>();
        for (Type address : addresses) {
            addressesMap.put(address, 1);
        }
        this.initLoadBalance(type);
    }
    
    private void initLoadBalance(LoadBalanceType type) {
        switch (type) {
            case RoundRobin:
                loadBalance =
                        new RoundRobinLoadBalance<Type>(addressesMap);
                break;
            case Random:
                loadBalance =
                        new RandomLoadBalance<Type>(addressesMap);
                break;
            case Hash:
                loadBalance =
                        new HashLoadBalance<Type>(addressesMap);
                break;
            default:
            	break;
        }
    }
    
    /**
     * 获取一个地址，内部策略切换
     * 
     * @return
     */
    public Type getAddresses() {
        // An empty client id hashes to 0, so under the Hash strategy this always returns the entry
        // at index 0.
        return loadBalance.getAddresses("");
    }
    
    /**
     * 获取一个地址，内部策略切换
     * 
     * @return
     */
    public Type getAddresses(String clientId) {
        return loadBalance.getAddresses(clientId);
    }
    
    public static enum LoadBalanceType {
        RoundRobin, Random, Hash;
    }
}
