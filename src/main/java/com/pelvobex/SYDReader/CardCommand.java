/*
 * Serializes a PacketBuilder into one byte frame and sends it by one of two transceive routes,
 * returning the count that route reports. The frame is head, command, parameter, a little-endian
 * 16-bit data length, the data, a little-endian 16-bit checksum and tail, so it is always 8 bytes
 * longer than the data.
 */
package com.pelvobex.SYDReader;

import com.pelvobex.cipher.CommandCipher;

/*
 * 类说明 命令数据打包与交互
 */
public final class CardCommand {
    FrameParser transport = null;

    public CardCommand() {
        transport = new FrameParser();
    }

    /**
     * exchange[静态数据交互]
     *
     * @param packet   数据包
     * @param response 返回数据包
     * @param mode     1 使用 FrameParser，0 使用 CommandCipher
     * @param key      密钥
     */
    public static int exchange(PacketBuilder packet, byte[] response, int mode, String key) {
        // With 3 data bytes the frame is 11 bytes long and p finishes at 11, so the whole array is
        // sent.
        byte[] frame = new byte[(8 + packet.getDataLength())];
        int p = 0;
        frame[p++] = packet.getHead();

        frame[p++] = packet.getCommand();
        frame[p++] = packet.getParameter();
        // Low byte first, then high byte: a length of 300 is written as 0x2C then 0x01.
        frame[p++] = (byte) (packet.getDataLength() & 0xff);
        frame[p++] = (byte) (packet.getDataLength() >> 8);
        if (packet.getDataLength() > 0) {
            packet.getDataLength();
            System.arraycopy(packet.getData(), 0, frame, p, packet.getDataLength());
            p += packet.getDataLength();
        }
        frame[p++] = (byte) (packet.getChecksum() & 0xff);
        frame[p++] = (byte) (packet.getChecksum() >> 8);
        frame[p++] = packet.getTail();
        int n = 0;
        // Any mode other than 1 or 0 sends nothing and returns 0.
        if (1 == mode) {
            n = FrameParser.transceive(frame, p, response);
        } else if (mode == 0) {
            n = CommandCipher.transceive(frame, p, SYDReaderHelper.getstaticDeviceId(), response, key, false);
        }
        return n;
    }
}
