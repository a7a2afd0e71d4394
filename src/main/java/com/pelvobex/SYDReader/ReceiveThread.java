/*
 * Background reader that pulls bytes from the owner's socket input and copies only the bytes
 * inside a frame into the owner's 4096-byte ring buffer, where SocketClient.receivePacket later
 * reads them. A frame starts at 0x7e, whose next two bytes give a little-endian length, and ends
 * at a 0x7f that arrives when the byte count matches that length; the listener is notified at each
 * frame end. Each write to the ring buffer is done under the owner's write lock, and the thread
 * stops once closed is set or the stream fails.
 */
package com.pelvobex.SYDReader;

import android.os.SystemClock;

import java.io.IOException;

/**
 * ClassName:ReceiveThread
 * Description:监听socket收发的数据并进行拼接处理
 */

final class ReceiveThread extends Thread {
    final SocketClient owner;

    /**
     * 监听socket收发的数据并进行拼接处理
     *
     * @param owner
     */
    ReceiveThread(SocketClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        // idx counts the bytes of the current frame stored so far and packetLength holds its
        // announced length; both outlive a single read so a frame can span reads.
        byte[] buffer = new byte[1600];
        int idx = 0;
        int packetLength = 0;
        // Cleared on start because reportError may have left it true, and the loop would otherwise
        // exit at once.
        owner.closed = false;
        while (true) {
            if (owner.closed == true) {
                break;
            }
            try {
                int l = owner.input.read(buffer, 0, 1600);

                if (l < 0) {
                    throw new IOException("end of stream");
                } else if (l == 0) {
                    // A zero-byte read just waits 1 ms and tries again.
                    SystemClock.sleep(1L);
                } else {
                    int i = 0;
                    // 上次读取末尾残留的包头，与本次数据拼出包长度
                    if (owner.headerLen > 0) {
                        // Only possible with one saved header byte and a one-byte read: that byte
                        // is appended and the length waits for the next read.
                        if (owner.headerLen + l < 3) {
                            System.arraycopy(buffer, 0, owner.header,
                                    owner.headerLen, l);
                            owner.headerLen += l;
                            continue;
                        }
                        // With 7e and the low byte saved, buffer[0] is the high byte; with only 7e
                        // saved, buffer[0] is the low byte and buffer[1] the high byte.
                        if (owner.headerLen == 2) {
                            packetLength = ((int) buffer[0] << 8)
                                    + ((int) owner.header[1] & 0xff);
                        } else {
                            packetLength = (((int) buffer[2 - owner.headerLen]) & 0xff) << 8;
                            packetLength += ((int) buffer[1 - owner.headerLen]) & 0xff;
                        }

                        // The saved header bytes go into the ring first, then idx starts from
                        // their count so the frame count stays right.
                        owner.lock.writeLock().lock();
                        for (i = 0; i < owner.headerLen; i++) {
                            if (owner.bufferedCount >= 4096) {
                                LogUtil.error("NewSocketClient", "蓝牙接收缓冲溢出!");
                            } else {
                                owner.ringBuffer[(owner.writeIndex++)] = owner.header[i];
                                owner.writeIndex = (owner.writeIndex % 4096);
                                owner.bufferedCount += 1;
                            }
                        }
                        owner.lock.writeLock().unlock();
                        idx = owner.headerLen;
                        owner.headerLen = 0;
                    }

                    for (i = 0; i < l; i++) {
                        if (buffer[i] == 0x7e) {
                            if (owner.inFrame == false) {
                                // A 0x7e among the last two bytes of a read leaves no room for the
                                // length, so from 0x7e to the end of the read the bytes are saved;
                                // e.g. a read ending in 7e 0a sets headerLen to 2.
                                if ((l > 0) && (l - i < 3)) {
                                    owner.headerLen = 0;
                                    System.arraycopy(buffer, i, owner.header,
                                            owner.headerLen, l - i);
                                    owner.headerLen = (l - i);
                                    owner.inFrame = true;
                                    // 包头之后的字节都已存入header, 下次读取时一并写入
                                    break;
                                } else {
                                    // The length is read from the two bytes after 0x7e, low then
                                    // high; idx is reset so the 0x7e itself becomes byte 1 in the
                                    // write below.
                                    packetLength = (((int) buffer[(i + 2)]) & 0xff) << 8;
                                    packetLength += ((int) buffer[(i + 1)]) & 0xff;
                                    owner.inFrame = true;
                                    idx = 0;
                                }
                            }
                        } else if (buffer[i] == 0x7f) {
                            // The end test means idx equals packetLength + 1 at the 0x7f, so a
                            // whole frame is packetLength + 2 bytes; a 0x7f seen earlier is stored
                            // as ordinary data.
                            if ((owner.inFrame == true)
                                    && (packetLength + 2 == idx + 1)) {
                                // inFrame is cleared before the write below, so the closing byte
                                // is stored once here and skipped by the inFrame branch.
                                owner.inFrame = false;

                                owner.lock.writeLock().lock();
                                if (owner.bufferedCount >= 4096) {
                                    LogUtil.error("NewSocketClient", "蓝牙接收缓冲溢出!");
                                } else {
                                    owner.ringBuffer[(owner.writeIndex++)] = buffer[i];
                                    owner.writeIndex = (owner.writeIndex % 4096);
                                    owner.bufferedCount += 1;
                                }
                                owner.lock.writeLock().unlock();
                                owner.listener.OnRecServerData();
                                idx = 0;
                            }
                        }
                        // Inside a frame each byte is stored, a 0x7e included; when the ring is
                        // full the byte is dropped and logged, but idx still advances.
                        if (owner.inFrame == true) {
                            owner.lock.writeLock().lock();
                            if (owner.bufferedCount >= 4096) {
                                LogUtil.error("NewSocketClient", "蓝牙接收缓冲溢出!");
                            } else {
                                owner.ringBuffer[(owner.writeIndex++)] = buffer[i];
                                owner.writeIndex = (owner.writeIndex % 4096);
                                owner.bufferedCount += 1;
                            }
                            owner.lock.writeLock().unlock();
                            idx++;
                        }
                    }
                    SystemClock.sleep(1L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // When close() set closed, the exception is an expected shutdown: the flag is
                // reset and the thread leaves quietly.
                if (owner.closed == true) {
                    owner.closed = false;
                    LogUtil.info("NewSocketClient", "服务器接收线程退出!");
                    break;
                }
                // Any other failure reports the error, which sets closed, closes the socket and
                // ends the thread.
                owner.reportError("服务器端断开链接,请重试!");
                LogUtil.info("NewSocketClient", "服务器接收线程发生异常!");
                try {
                    owner.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                break;
            }
        }
    }
}
