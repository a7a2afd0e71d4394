/*
 * Background reader for one Bluetooth socket. It collects incoming bytes in a DataTransfer buffer
 * and splits them into frames: a 7-byte header followed by a body whose length the header gives.
 * Signal replies set signalValue, headerB bodies go to handleData, and headerA bodies go to
 * handleDataWithCA; cancelLatch follows signal and headerA bodies. send, called through the
 * client's synchronized doInBackground, resets parsing before each write. The loop runs until
 * closeSocket clears the socket or a read throws.
 */
package com.syrirex.sdk.bt;

import android.bluetooth.BluetoothSocket;

import com.syrirex.sdk.DataTransfer;
import com.syrirex.sdk.IDCardItem;
import com.syrirex.sdk.utils.ByteUtils;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

class BtReaderThread extends  Thread

{

    //数据接送
    private  BluetoothSocket  socket ;
    private  DataInputStream  input ;
    private  DataOutputStream output ;
    private  DataTransfer dataTransfer ;
    /**
     * -1 while a header is awaited; otherwise the body length that the current header announced.
     */
    private int  expectedLength;
    private  byte[] header ;
    /**
     * Scratch array for socket reads; each read takes at most 3096 bytes.
     */
    private  byte[] buffer = new byte[3096];
    final  BtReadClient client;
    public   BtReaderThread(  BtReadClient client, BluetoothSocket socket)
    {
        this.client = client ;
        this.socket = socket ;
        try {
            this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.output = new DataOutputStream(socket.getOutputStream());
            resetReader();
        } catch (IOException e)
        {
            e.printStackTrace();
            LogUtils.e( "输入输出流获取失败!");

        }

    }
    /**
     * Forgets the current header and replaces the buffer, which drops any bytes already received.
     */
    public  void resetReader()
    {
        this.expectedLength = -1 ;
        this.dataTransfer = new DataTransfer(3096);
    }
    /**
     * A write failure closes the socket, which ends the run loop.
     */
    public  void send(byte[] data)
    {
        try {
            this.resetReader();
            this.output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket();
        }

    }
    public  void warnStreamReset()
    {
        LogUtils.e("输入流重新赋值");
    }
    /**
     * Clearing socket stops the run loop and makes its IOException branch skip the lost-connection
     * report.
     */
    public void closeSocket()
    {
        try {
            if(this.socket!=null)
               this.socket.close();
            this.socket = null ;
        } catch (IOException e) {
            LogUtils.e("socket 关闭失败!");
        }

    }

    public void run() {

        while(this.socket != null) {
            try {
                // Blocks until bytes arrive; a result of zero or less waits 20 ms and reads again.
                int len = this.input.read(this.buffer, 0, this.buffer.length);
                if (len > 0) {
                    this.dataTransfer.AddData(this.buffer, len);
                    while (this.dataTransfer.GetDataLen() > 0) {
                        int exLen;
                        if (this.expectedLength == -1) {
                            // Fewer than 7 bytes is a partial header, so parsing waits for the
                            // next read.
                            if (this.dataTransfer.GetDataLen() < 7) {
                                break;
                            }
                            this.header = new byte[7];
                            this.dataTransfer.ReadMultiData(this.header, this.header.length);
                            byte[] tempBuf = new byte[]{-91, -91};
                            if (Arrays.equals(tempBuf, Arrays.copyOf(this.header, 2))) {
                                // The length is big-endian in bytes 4 and 5, read unsigned. A
                                // length of zero is dropped below.
                                this.expectedLength = (this.header[4] & 0xff) * 256 + (this.header[5] & 0xff);
                                continue;
                            }

                            if (Arrays.equals(client.headerB, Arrays.copyOf(this.header, 5))) {
                                // headerB lengths outside 3 to 84 are ignored: expectedLength
                                // stays -1 and the next 7 bytes are parsed as a new header. For
                                // example, length bytes 0x00 0x20 give 32, which is accepted and
                                // sets pendingRetry until the body arrives.
                                exLen = (this.header[5] & 0xff) * 256 + (this.header[6] & 0xff);
                                if (exLen >= 3 && exLen <= 84) {
                                    this.expectedLength = exLen;
                                    client.pendingRetry = true;
                                }
                                continue;
                            }

                            if (Arrays.equals(client.headerA, Arrays.copyOf(this.header, 5))) {
                                // The length is read unsigned and big-endian; for example, bytes
                                // 0x01 0x02 give 258.
                                this.expectedLength = (this.header[5] & 0xff) * 256 + (this.header[6] & 0xff);
                                continue;
                            }

                            // The unknown header has already been consumed; the client is told
                            // with nulls, and parsing stops until more data arrives.
                            client.handleDataWithCB(null, null);
                            LogUtils.e("不支持的数据头" + this.expectedLength + " " + ByteUtils.formatData(this.header));
                            break;
                        }

                        // The body is not complete yet; the header is kept and parsing resumes on
                        // the next read.
                        if (this.dataTransfer.GetDataLen() < this.expectedLength) {
                            break;
                        }

                        if (this.expectedLength <= 0) {
                            this.expectedLength = -1;
                            break;
                        }

                        int packetLength = this.expectedLength;
                        byte[] body = new byte[packetLength];
                        this.dataTransfer.ReadMultiData(body, packetLength);
                        //信号强度数据
                        if (Arrays.equals( new byte[]{-91, -91}, Arrays.copyOf(this.header, 2))) {
                            if (body.length >= 2) {
                                    // The second-last body byte, as a signed value, becomes the
                                    // signal reading; a body shorter than two bytes releases no
                                    // latch.
                                    client.signalValue = body[body.length - 2] ;
                                    client.cancelLatch();
                            }
                            this.expectedLength = -1;
                            continue;
                        }

                            if (Arrays.equals(client.headerB, Arrays.copyOf(this.header, 5)))
                            {
                                // Clearing pendingRetry tells readCertWithNet that the body
                                // arrived; no latch is released on this path.
                                client.pendingRetry = false;
                                client.handleData(this.header, body);
                                this.expectedLength = -1;
                                continue;
                            } else
                            {
                                if (Arrays.equals(client.headerA, Arrays.copyOf(this.header, 5))) {
                                    LogUtils.i("蓝牙回复数据 " + ByteUtils.formatData(body));
                                    client.handleDataWithCA(body, this.expectedLength);
                                    client.cancelLatch();
                                    this.expectedLength = -1;
                                }
                            }

                    }
                } else {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                LogUtils.e("IOException " + e.getMessage());
                //已经连接成功模式下断开，则回调
                if ((socket != null) && (client.readThread != null && BtReadClient.state == 2)) {
                    BtReadClient.state  = 0;
                    if (client.listener != null) {
                        client.listener .connectResult(false);
                    }
                    client.retIDCard = new IDCardItem(CardCode.KT8000_BTH_Broken);
                    client.readThread = null;
                    client.device = null;
                }
                break;
            }
        }

    }


}
