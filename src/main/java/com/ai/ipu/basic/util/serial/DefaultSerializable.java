/*
 * Turns an object graph into bytes with Java object serialization and back, and inherits the GZIP
 * helpers so callers can compress the encoded bytes as a separate step. Unlike the GZIP methods,
 * encode and decode treat missing input as no value: encode returns null for null or for a String
 * that StringUtil.isEmpty accepts, and decode returns null for null or zero-length bytes, so such
 * a String does not round-trip as itself. Any other failure is logged and rethrown as
 * IpuBaseException.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化与反序列化工具.
 */
public class DefaultSerializable extends AbstractSerializable {
    /**
     * Needs its own logger because the parent's LOGGER is private.
     */
    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(DefaultSerializable.class);

    /* (non-Javadoc)
     * @see com.ai.ipu.basic.util.serial.ISerializable#encode(java.lang.Object)
     */
    @Override
    public byte[] encode(Object obj) throws IpuBaseException {
        byte[] rtn = null;

        ByteArrayOutputStream baos;
        ObjectOutputStream oos = null;

        if (obj == null || (obj instanceof String && StringUtil.isEmpty((String) obj))) {
            return rtn;
        }

        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // 将整个对象写入到ObjectOutputStream中,同时也将这个对象中引用的其它对象写入
            oos.writeObject(obj);
            // 获得二进制流
            rtn = baos.toByteArray();
        } catch (IOException e) {
            // An object in the graph that is not Serializable ends up here, since
            // NotSerializableException is an IOException.
            LOGGER.error("序列化错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    LOGGER.error("序列化错误:", e);
                }
            }
        }

        return rtn;
    }

    /* (non-Javadoc)
     * @see com.ai.ipu.basic.util.serial.ISerializable#decode(byte[])
     */
    @Override
    public Object decode(byte[] bytes) throws IpuBaseException {
        Object rtn = null;

        ObjectInputStream ois = null;

        // A null or zero-length array yields null instead of an error, matching the null that
        // encode returns for missing input.
        if (bytes == null || bytes.length <= 0) {
            return rtn;
        }

        try {
            // 创建一个ByteArrayInputStream,用bytes中的数据来填充
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // 从ByteArrayInputStream中读取数据的对象
            ois = new ObjectInputStream(bais);
            // 读取原先写入的序列化对象
            rtn = ois.readObject();
        } catch (IOException e) {
            LOGGER.error("反序列化错误:", e);
            throw new IpuBaseException(e);
        } catch (ClassNotFoundException e) {
            // Raised when the bytes name a class that the current class loader cannot find.
            LOGGER.error("反序列化错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    LOGGER.error("反序列化错误:", e);
                }
            }
        }

        return rtn;
    }
}
