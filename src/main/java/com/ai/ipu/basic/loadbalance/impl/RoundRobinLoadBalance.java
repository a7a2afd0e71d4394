/*
 * Hands out addresses in turn from a list repeating each address once per unit of weight, wrapping
 * to the start after the last one.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc 轮训负载实现
 */
public class RoundRobinLoadBalance<Type> implements ILoadBalance<Type> {
    /**
     * Next index to hand out; it may equal len after a call and wraps to 0 on the next one.
     */
    private Integer pos = 0;
    private List<Type> addressesList = new ArrayList<Type>();
    private Integer len;
    
    public RoundRobinLoadBalance(Map<Type, Integer> addressesMap) {
        Iterator<Type> iterator = addressesMap.keySet().iterator();
        while (iterator.hasNext()) {
            Type address = iterator.next();
            Integer weight = addressesMap.get(address);
            for(int i=0;i<weight;i++){
            	addressesList.add(address);
            }
        }
        len = addressesList.size();
    }
    
    @Override
    public Type getAddresses(String clientId) {
        Type result = null;
        if (addressesList.isEmpty()) {
            return null;
        }
        // 锁住当前类
        synchronized (RoundRobinLoadBalance.class) {
            if (pos >= len) {
                pos = 0;
            }
            result = addressesList.get(pos);
            pos++;
        }
        return result;
    }
}
