/*
 * Picks an address at random from a list that repeats each address once per unit of weight, so an
 * address's chance is its weight over the total weight.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * @desc 随机负载类型实现
 */
public class RandomLoadBalance<Type> implements ILoadBalance<Type> {
    private List<Type> addressesList = new ArrayList<Type>();
    private Integer len;
    
    public RandomLoadBalance(Map<Type, Integer> addressesMap) {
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
        Random random = new Random();
        // Weights {A:2, B:1} give three entries, so A comes back about two times in three; the
        // client id is ignored here.
        int pos = random.nextInt(len);
        return addressesList.get(pos);
    }
}
