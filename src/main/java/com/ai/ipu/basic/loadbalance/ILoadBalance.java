/*
 * Maps a client id to one result of the generic type.
 */
package com.ai.ipu.basic.loadbalance;

/**
 * 负载均衡算法
 */
public interface ILoadBalance<Type> {

    Type getAddresses(String clientId);
}
