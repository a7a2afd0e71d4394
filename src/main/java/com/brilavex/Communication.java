/*
 * Opens an RFCOMM link to a Bluetooth device given by MAC address and offers framed reads,
 * fixed-length reads and raw writes over it. The constructor does all the connecting, and only if
 * the adapter is on: it creates the socket, connects (blocking, with IOException propagating),
 * stores both streams in static fields and builds a ReadWriteThread, whose constructor is what
 * sets mState to STATE_CONNECTED. Each public read or send checks that state under the object
 * lock, then calls the inner helper, which works directly on the static streams. Destroy closes
 * everything and resets the state.
 */
package com.brilavex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

public class Communication {
    private static final String TAG = "ComShell";
    private static final boolean D = true;	
    
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * True only when the constructor obtained a non-null output stream; Destroy resets it.
     */
    public boolean bCcOk = false;
    
    public boolean ccOk = false;
    BluetoothAdapter btAdapt = null;
    private static BluetoothDevice mBluetoothDevice = null;
    /**
     * The socket and streams are static, so every instance shares them and a second construction
     * replaces them.
     */
    public static BluetoothSocket mSocket = null;
    /**
     * ReceiveMessage(int) reuses this array, and the map it returns holds this same array, so a
     * later call overwrites data a caller may still hold.
     */
    byte[] rData = new byte[1024*5];
    public static boolean bErrorProcess = false;
    private static OutputStream outStream=null;  
    private static InputStream inStream=null;  
    
    private int mState;
    public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
    private ReadWriteThread mReadWriteThread;
    ReadWriteThread r;
    @SuppressLint("NewApi")
	public Communication(String bt_mac) throws IOException  {
    	btAdapt = BluetoothAdapter.getDefaultAdapter();  
    	    	
    	if(btAdapt != null) { 
            if(btAdapt.getState() ==  BluetoothAdapter.STATE_ON) {  
            	mBluetoothDevice = btAdapt.getRemoteDevice(bt_mac);
            	mState = STATE_NONE;
            	
                   int currentApiVersion = Build.VERSION.SDK_INT;
                   if(mBluetoothDevice != null){
                     	// Platforms older than GINGERBREAD get the secure socket call; newer ones
                     	// use the insecure variant.
                     	if (currentApiVersion < Build.VERSION_CODES.GINGERBREAD)
                   		{
                   			mSocket = 
                   					mBluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                   		}
                   		else
                   		{
                   			
                   				mSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
	
                   		}

                   		mSocket.connect();
                        inStream = mSocket.getInputStream();
           			    outStream = mSocket.getOutputStream();
           			    if(outStream != null) {
           			    	bCcOk = true;
           			    	Log.w(TAG, "In Connect outStream != null"); 
           			    } else {
           			    	bCcOk = false;
           			    	Log.w(TAG, "In Connect outStream == null");
           			    }
                		if (mReadWriteThread != null) {
                			mReadWriteThread.cancel();
                			mReadWriteThread = null;
                		}
                		// Building the helper is what sets mState to STATE_CONNECTED, so without
                		// it every read and send returns early.
                		mReadWriteThread = new ReadWriteThread(mSocket);
                        mReadWriteThread.start();                    	
                    }
            }	
        }
    }
    public void Destroy(){
    	bCcOk = false;
    	CloseRes();
    }
    
    /**
     * Reads one framed message. recvBuffLen stays -1 when there is no socket, no connection or no
     * data, and recvData is added only when a positive count came back.
     */
    public HashMap<String,Object> ReceiveMessage(int timeOut) throws IOException {
        HashMap<String,Object> hm = new HashMap<String,Object>();
        int nReadBytes = -1;
        
        hm.put("recvBuffLen", nReadBytes);
        if(mSocket == null) {
        	Log.w("test", "a");
            return hm;
        }
      
        synchronized (this) {
            if (mState != STATE_CONNECTED) return hm;
            	r = mReadWriteThread;
        }
      
        nReadBytes = r.read(rData, timeOut);
        if(nReadBytes > 0) {
            hm.put("recvBuffLen", nReadBytes);
            hm.put("recvData", rData);           
        }
        return hm;
    }    
	
    /**
     * Reads exactly nLen bytes into a fresh array. recvData is always present, but recvBuffLen is
     * set to nLen only on a full read; a partial read leaves it 0 while the array still holds the
     * bytes that did arrive.
     */
    public HashMap<String,Object> ReceiveMessage(int nLen, int timeOut) throws IOException {

        HashMap<String,Object> hm = new HashMap<String,Object>();
        int nReadBytes = 0;
        byte[] rData = new byte[nLen];
        hm.put("recvBuffLen", nReadBytes);
        hm.put("recvData", rData);


        if(mSocket == null) {
        	Log.w("test", "a");
            return hm;
        }
        if(nLen < 0) 
    	{
        	Log.w(TAG, "ReceiveMessage nLen < 0");
    		return hm;
    	}       
    	synchronized (this) {
            if (mState != STATE_CONNECTED) return hm;
            	r = mReadWriteThread;
        }
    	nReadBytes = r.read(rData, nLen, timeOut);
    	Log.w(TAG, "In ReceiveMessage nReadBytes is:"+nReadBytes);
    	Log.w(TAG, "In ReceiveMessage rData is:"+Util.toHexStringNoSpace(rData, 64));
    	if(nReadBytes == nLen) {
             hm.put("recvBuffLen", nLen);
             hm.put("recvData", rData);           
         }
         return hm;
	}
	
    /**
     * Discards whatever is already waiting, up to 1024 bytes in one read, without waiting for
     * more; any error is logged and swallowed.
     */
    public void ClearBuff() 
    {
    	byte[] rData = new byte[1024];
    	try{
    		synchronized (this) {
                if (mState != STATE_CONNECTED) return;
                	r = mReadWriteThread;
            }
          
    		r.read(rData);     		
    	} catch (Exception e) { 
    		Log.w(TAG, "zz Socket read data failed!"); 
    	}		
    }
    
    /**
     * Writes the first len bytes and flushes. When not connected it returns silently, so the
     * caller cannot tell the data was dropped.
     */
    public void SendMessage(byte[] message, int len) throws IOException { 
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            	r = mReadWriteThread;
        } 
        r.write(message, len);        
        
    }
	/**
	 * Stops the helper and resets the state, then closes the input stream, the output stream and
	 * the socket in that order; a failed close is printed and the remaining closes still run.
	 */
	private void CloseRes() {
		if (mReadWriteThread != null) {
			mReadWriteThread.cancel();
			mReadWriteThread = null;
		}
        mState = STATE_NONE;
		if ( inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if ( outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if ( mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
		
    private class ReadWriteThread extends Thread {    	
        public ReadWriteThread(BluetoothSocket socket) {          
            mState = STATE_CONNECTED;
        }
        
        public void cancel() {

        }

        /**
         * Does not block: returns -1 with no stream, 0 when nothing is buffered, otherwise the
         * count from one read.
         */
        public int read(byte[] buffer) throws IOException{
            int bytes = 0;
      
            if (inStream == null) bytes = -1;
            else {
            	if(inStream.available() > 0) {
                	Log.w(TAG, "in read 0");      
                	bytes+= inStream.read(buffer);
    			}	
            }
            
            return bytes;
        }
        
        /**
         * Reads an 11-byte header, then a body whose length comes from that header. Each step gets
         * its own timeout, so the whole read can take up to twice timeOut. Returns the combined
         * count, 0 if the header was short or the body would not fit, and -1 with no stream.
         */
        public int read(byte[] buffer, int timeOut) throws IOException{
            int bytes = 0;
            byte[] tmpBuff = new byte[1024*5];
            int nReadBytes1 = 0,nReadBytes2 = 0;
            if (inStream == null) {
            	bytes = -1;
            } else {
				// 11-byte header; bytes 9 (low) and 10 (high) hold the body length
				nReadBytes1= r.read(tmpBuff, 11, timeOut);	                
				if(nReadBytes1 == 11) 
				{
					// Bytes are signed, so adding 256 restores 0..255. For example, byte 10 = 1
					// and byte 9 = -32 (224) give rLen = 1*256 + 224 + 1 = 481, one more than the
					// stored length.
					int shiwei = (int)tmpBuff[10];
					int gewei  = (int)tmpBuff[9];
					if(shiwei < 0) shiwei += 256;
					if(gewei < 0) gewei += 256; 
					int rLen = shiwei * 256 + gewei +1;							
					// The body must fit both the 5120-byte temp buffer and the space left after
					// the header; with rData (5120 bytes) the largest accepted rLen is 5109.
					if (buffer.length >= nReadBytes1 && rLen <= tmpBuff.length
							&& rLen <= buffer.length - nReadBytes1) {
						System.arraycopy(tmpBuff, 0, buffer, 0, nReadBytes1);
						nReadBytes2 = r.read(tmpBuff, rLen, timeOut);
						System.arraycopy(tmpBuff, 0, buffer, nReadBytes1, nReadBytes2);
						bytes =  nReadBytes1+nReadBytes2;
					} else {
						Log.w(TAG, "In read body length " + rLen + " exceeds buffer");
					}
				}
				Log.w(TAG, "In read alllen is:"+(nReadBytes1+nReadBytes2));
            }   
        	return bytes;
        }        
        
        /**
         * Polls every 10 ms, reading only what available() reports, until len bytes have arrived
         * or timeOut ms have passed. The result can be less than len, and an interrupt is only
         * logged while polling goes on.
         */
        public int read(byte[] buffer, int len, int timeOut) throws IOException{
            int bytes = 0;

            if (inStream == null) {
            	bytes = -1;
            } else {
            	 long start = System.currentTimeMillis();
            	 while (bytes != len && (System.currentTimeMillis() - start) < timeOut )
                	 {
                	    if(inStream.available() > 0) 
                		{
                     	   bytes+= inStream.read(buffer, bytes, len-bytes);
                     	}	
                	    try{
                	    	Thread.sleep(10);
                	    }catch (InterruptedException e) {
							e.printStackTrace();
						}
                     }   
            	    Log.w(TAG, "in read 2,readbytes is:"+bytes);
            	}    
            	return bytes;
       }

		public void write(byte[] buffer, int len) throws IOException {
            if (outStream == null) return;
            
            outStream.write(buffer, 0, len);
            outStream.flush();  
        }      
    }
}
