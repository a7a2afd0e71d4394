/*
 * Supplies the GZIP half of ISerializable for subclasses: encodeGzip compresses a byte array in
 * memory and decodeGzip expands one, so a subclass that implements only encode and decode can
 * chain them, as in encodeGzip(encode(obj)) and decode(decodeGzip(bytes)). Both methods refuse
 * null or empty input with IpuBaseException, log any IOException and rethrow it as
 * IpuBaseException, and close their GZIP stream in finally.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 序列化与反序列化抽象类.
 */
public abstract class AbstractSerializable implements ISerializable {
    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(AbstractSerializable.class);

    @Override
    public byte[] encodeGzip(byte[] bytes) throws IpuBaseException {
        // An empty array is rejected rather than compressed into a result that holds only a
        // header.
        if (bytes == null || bytes.length == 0) {
            throw new IpuBaseException("压缩数据为空");
        }

        byte[] rtn = null;

        ByteArrayOutputStream bos;
        GZIPOutputStream gos = null;

        try {
            // The input length is only a starting capacity; the buffer grows when the compressed
            // output is longer, which can happen for small inputs.
            bos = new ByteArrayOutputStream(bytes.length);
            gos = new GZIPOutputStream(bos);

            gos.write(bytes, 0, bytes.length);
            // finish writes the remaining deflated data and the GZIP trailer; reading bos before
            // it would give a truncated stream that decodeGzip cannot expand.
            gos.finish();
            rtn = bos.toByteArray();
        } catch (IOException e) {
            LOGGER.error("数据压缩错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException ex) {
                    LOGGER.error("数据压缩错误:", ex);
                }
            }
        }

        return rtn;
    }

    @Override
    public byte[] decodeGzip(byte[] datas) throws IpuBaseException {
        if (datas == null || datas.length == 0) {
            throw new IpuBaseException("解压数据为空");
        }

        byte[] rtn = null;

        GZIPInputStream gis = null;
        ByteArrayOutputStream baos = null;

        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(datas));
            baos = new ByteArrayOutputStream(datas.length);

            // The read buffer is as long as the compressed input, so larger output is gathered
            // over several reads: 100 compressed bytes that expand to 1000 take at least 10 reads
            // of up to 100 bytes each.
            byte[] tmp = new byte[datas.length];

            int cnt;
            // read returns -1 only at the end of the GZIP data; non-GZIP or corrupt input throws
            // IOException here or in the constructor, which becomes IpuBaseException.
            while ((cnt = gis.read(tmp)) != -1) {
                baos.write(tmp, 0, cnt);
            }

            rtn = baos.toByteArray();
        } catch (IOException e) {
            LOGGER.error("数据解压错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException ex) {
                    LOGGER.error("数据解压错误:", ex);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    LOGGER.error("数据解压错误:", ex);
                }
            }
        }

        return rtn;
    }
}
