/*
 * Declares encoding objects to bytes and back, and a gzip encode and decode of byte arrays,
 * failing with the unchecked IpuBaseException.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.util.IpuBaseException;

/**
 * 对象序列化接口
 */
public interface ISerializable {

    byte[] encode(Object object) throws IpuBaseException;

    Object decode(byte[] bytes) throws IpuBaseException;

    byte[] encodeGzip(byte[] bytes) throws IpuBaseException;

    byte[] decodeGzip(byte[] bytes) throws IpuBaseException;
}
