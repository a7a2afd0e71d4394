/*
 * Maps a client id to an address through its hash, over a list holding each address once per unit
 * of weight, so one id always gets the same address.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc 指定hash值负载实现
 */
public class HashLoadBalance<Type> implements ILoadBalance<Type> {
    private List<Type> addressesList = new ArrayList<Type>();
    private Integer len;
    
    public HashLoadBalance(Map<Type, Integer> addressesMap) {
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
        // The remainder lies between -(len-1) and len-1, so abs keeps pos in range; with list
        // [A,A,B], a hash of 7 gives 7 % 3 = 1, address A.
        int pos = Math.abs(clientId.hashCode() % len);
        return addressesList.get(pos);
    }
}
