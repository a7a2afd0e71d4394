/*
 * Reads the client's input stream in chunks of up to 1024 bytes and rebuilds frames from it: eight
 * 0x55 bytes followed by 0x04 open a frame, the two bytes after the 0x04 give a little-endian
 * payload length, and a 0x06 arriving right after that many payload bytes closes the frame. While
 * client.stopped is true, which here means "inside a frame", bytes collect in a local 4096-byte
 * buffer. Each complete frame that passes the filter is pushed byte by byte through
 * BluetoothClient.putByte, and then the client's listener is notified. A read failure ends the
 * loop and passes control to onConnectionLost.
 */
package com.pelvobex.SYDReader;

import android.os.SystemClock;

final class BluetoothReadThread extends Thread
{
  final BluetoothClient client;

  BluetoothReadThread(BluetoothClient client)
  {
    this.client = client;
  }

  @Override
  public final void run()
  {
    byte[] frameBuffer = new byte[4096];
    BluetoothClient.clearClosed(this.client);
    Log2.info("BluetoothClient", "蓝牙接收线程启动成功!");
    byte[] readBuffer = new byte[1024];
    // Starting at zero means the first read does not resume a split header from an earlier run.
    this.client.frameCount = 0;
    // Number of consecutive 0x55 sync bytes seen
    int syncCount = 0;
    try {
      int frameLen = 0;
      int frameIndex = 0;
      while (true) {
        int readLen = this.client.inputStream.read(readBuffer, 0, 1024);
        if (readLen > 0) {
          Log2.info("蓝牙接收", "蓝牙接收");
          Commen.printhax(readBuffer, readLen, "蓝牙接收", 'i');
          // A frame header was split across reads; finish reading its length field
          if ((this.client.frameCount > 0) && (this.client.frameCount < 3)) {
            if (this.client.frameCount + readLen < 3) {
              System.arraycopy(readBuffer, 0, this.client.tempBuffer, this.client.frameCount, readLen);
              frameBuffer[frameIndex] = this.client.tempBuffer[this.client.frameCount];
              frameIndex++;
              this.client.frameCount += readLen;
              continue;
            } else {
              // With two header bytes saved, tempBuffer[1] holds the low length byte and the first
              // new byte is the high one. With one byte saved, the first two new bytes are low
              // then high. The loop below then appends this whole read after the saved bytes.
              if (this.client.frameCount == 2)
                frameLen = (readBuffer[0] << 8) + (this.client.tempBuffer[1] & 0xFF);
              else
                frameLen = ((readBuffer[(2 - this.client.frameCount)] & 0xFF) << 8) + (readBuffer[(1 - this.client.frameCount)] & 0xFF);
              this.client.frameCount = 0;
            }

          }

          for (int pos = 0; pos < readLen; pos++) {
            if (readBuffer[pos] == 85)
              syncCount++;
            else if ((syncCount == 8) && (readBuffer[pos] == 4)) {
              this.client.stopped = false;
            }
            else {
              syncCount = 0;
            }
            if ((readBuffer[pos] == 4) && (syncCount == 8)) {
              if (!this.client.stopped) {
                // Fewer than three bytes left means the length field runs past this read. The
                // bytes from 0x04 on are saved in tempBuffer and frameBuffer, and the next read
                // finishes the header.
                if (readLen - pos < 3)
                {
                  System.arraycopy(readBuffer, pos, this.client.tempBuffer, this.client.frameCount, readLen - pos);
                  this.client.frameCount = (readLen - pos);
                  System.arraycopy(readBuffer, pos, frameBuffer, 0, this.client.frameCount);
                  frameIndex = 0 + this.client.frameCount;
                  this.client.stopped = true;
                  break;
                }
                frameLen = ((readBuffer[(pos + 2)] & 0xFF) << 8) + (readBuffer[(pos + 1)] & 0xFF);
                this.client.stopped = true;
                frameIndex = 0;
              }
            }
            else if (readBuffer[pos] == 6) if ((this.client.stopped) && (frameLen + 3 == frameIndex) && (frameIndex < frameBuffer.length)) {
                this.client.stopped = false;
                frameBuffer[(frameIndex++)] = readBuffer[pos];
                // A frame of at least nine bytes whose bytes at indexes 7 and 8 are 0x06 and 0x03 is
                // dropped instead of being passed to the client.
                if ((frameIndex > 8) && (frameBuffer[7] == 6) && (frameBuffer[8] == 3)) {
                  this.client.frameCount = 0;
                  System.out.println("过滤 0603");
                  frameIndex = 0;
                } else {
                  for (int j = 0; j < frameIndex; j++)
                    BluetoothClient.putByte(this.client, frameBuffer[j]);
                  this.client.frameCount = 0;
                  if (this.client.listener != null)
                    this.client.listener.OnRecUsbData();
                  frameIndex = 0;
                }

              }

            if (this.client.stopped) {
              // A frame that would pass 4096 bytes is dropped, and the search for the next sync
              // starts over; the current byte is not stored.
              if (frameIndex >= frameBuffer.length) {
                this.client.stopped = false;
                this.client.frameCount = 0;
                frameIndex = 0;
                continue;
              }
              frameBuffer[(frameIndex++)] = readBuffer[pos];
            }

          }

        }

        SystemClock.sleep(1L);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      this.client.connected = false;
      // Both branches report the lost connection; closed only decides whether the exit is logged
      // as normal or as an error.
      if (this.client.closed) {
        BluetoothClient.clearClosed(this.client);
        BluetoothClient.onConnectionLost(this.client);
        Log2.info("BluetoothClient", "蓝牙接收线程退出!");
      }
      else {
        Log2.error("BluetoothClient", "蓝牙接收线程发生异常!");
        BluetoothClient.onConnectionLost(this.client);
      }
    }
  }
}
