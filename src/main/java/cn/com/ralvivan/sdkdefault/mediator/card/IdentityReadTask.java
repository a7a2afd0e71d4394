/*
 * Reads every card file listed in CardFiles through CardMediator.sendCommand while holding the
 * mediator's monitor. Each complete file is stored in the static CardMediator.fileCache, keyed by
 * file index. Each file is selected first and then read in chunks of up to 250 bytes, with a small
 * retry budget per file. On success it notifies one thread waiting on the mediator and returns
 * true; a chunk that keeps failing returns false without notifying.
 */
package cn.com.ralvivan.sdkdefault.mediator.card;

import cn.com.ralvivan.helper.ByteUtil2;
import cn.com.ralvivan.sdkdefault.helper.CardFiles;
import java.util.Arrays;
import java.util.concurrent.Callable;

final class IdentityReadTask implements Callable {
    /**
     * Sends every command and is the monitor held for the whole read.
     */
    private CardMediator mediator;

    IdentityReadTask(CardMediator mediator) {
        this.mediator = mediator;
    }

    private Boolean readAllFiles() {
        Boolean result;
        // While this monitor is held, sendCommand calls from other threads and PendingReadTask
        // polls on the same mediator wait until the read ends.
        synchronized (this.mediator) {
            int len = CardFiles.fileLengths.length;
            // This is the shared CardFiles.readCommand array itself, so its offset and length
            // bytes stay as last written.
            byte[] readCmd = CardFiles.readCommand;
            for (int currentFile = 0; currentFile < len; currentFile++) {
                // The select reply is only logged and does not decide whether reading continues.
                byte[] response = this.mediator.sendCommand(CardFiles.selectCommands[currentFile]);
                LogHelper.error("VENDOR.DEVICE_LOG", "请求文件:" + String.format("%d", new Object[]{Integer.valueOf(currentFile)}) + "---" + ByteUtil2.toHex(CardFiles.selectCommands[currentFile]));
                LogHelper.error("VENDOR.DEVICE_LOG", "返回:" + ByteUtil2.toHex(response));
                int fileLength = CardFiles.fileLengths[currentFile];
                byte[] fileData = new byte[fileLength];
                Arrays.fill(fileData, (byte) 0);
                LogHelper.error("VENDOR.DEVICE_LOG", "文件长度:" + fileLength);
                int offset = 0;
                int retryCount = 0;
                // offset is where the next request starts and advances when the request is built;
                // startIndex is where the pending chunk lands in fileData and advances only once
                // its reply is accepted.
                int startIndex = 0;
                // Read the file in chunks of at most 250 bytes
                while (offset < fileLength) {
                    LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("读身份证开始") + String.format("%d", new Object[]{Integer.valueOf(startIndex)}));
                    byte[] offsetBytes = ByteUtil2.offsetBytes(offset);
                    // Command bytes 2 and 3 take the two offset bytes in reversed order.
                    readCmd[2] = offsetBytes[1];
                    readCmd[3] = offsetBytes[0];
                    int j_len = 250;
                    // For a 600-byte file, requests start at 0, 250 and 500, and the last one asks
                    // for 100 bytes, so its length byte is 100.
                    if (offset + 250 > fileLength) {
                        j_len = fileLength - offset;
                        readCmd[4] = (byte) (fileLength - offset);
                        // offset moves on before the response is checked; a failed chunk sets it
                        // back to startIndex so that the chunk is asked for again.
                        offset = fileLength;
                    } else {
                        // (byte) -6 is 0xFA, which is 250 when read as an unsigned length byte.
                        readCmd[4] = (byte) -6;
                        offset += 250;
                    }
                    LogHelper.error("VENDOR.DEVICE_LOG", "请求:" + ByteUtil2.toHex(readCmd));
                    byte[] respnse = this.mediator.sendCommand(readCmd);
                    LogHelper.error("VENDOR.DEVICE_LOG", "请求返回:" + ByteUtil2.toHex(respnse));
                    // An accepted reply must hold at least j_len bytes, which are copied from its
                    // index 0.
                    if (respnse == null || respnse.length < j_len) {
                        // retryCount is reset per file: failures seen with counts 0 and 1 retry,
                        // and the third failure in one file returns false.
                        if (retryCount > 1) {
                            LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("写卡返回失败"));
                            ReadStatus status = ReadStatus.CARD_LOST;
                            return Boolean.valueOf(false);
                        }
                        LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("重试读身份证") + String.format("%d", new Object[]{Integer.valueOf(retryCount)}));
                        retryCount++;
                        offset = startIndex;
                    } else {
                        LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("start = %d,j_len = %d", new Object[]{Integer.valueOf(startIndex), Integer.valueOf(j_len)}));
                        System.arraycopy(respnse, 0, fileData, startIndex, j_len);
                        // The destination offset is clamped to fileLength; for the 600-byte file
                        // it steps through 250, 500 and 600.
                        startIndex = startIndex + 250 > fileLength ? fileLength : startIndex + 250;
                        if (currentFile == len) {
                            int i = 0;
                            while (true) {
                                if (i >= respnse.length) {
                                    break;
                                } else if (response[i] == (byte) 0 && i == 50) {
                                    CardMediator.fileCache.put(currentFile, fileData);
                                    LogHelper.error("VENDOR.DEVICE_LOG", "指纹整合文件:" + ByteUtil2.toHex(fileData));
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        } else {
                            LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("j=%d", new Object[]{Integer.valueOf(offset)}));
                            // offset equals fileLength only after the final chunk is accepted, so
                            // each file is stored once, complete.
                            if (offset == fileLength) {
                                CardMediator.fileCache.put(currentFile, fileData);
                                LogHelper.error("VENDOR.DEVICE_LOG", "整合文件:" + ByteUtil2.toHex(fileData) + String.format("%d", new Object[]{Integer.valueOf(fileData.length)}));
                            }
                        }
                    }
                }
            }
            ReadStatus status = ReadStatus.READ_OK;
            // notify() requires the monitor held since the start of the read; it wakes at most one
            // waiter, which continues only after this block exits.
            this.mediator.notify();
            result = Boolean.valueOf(true);
        }
        return result;
    }

    @Override
    public final Object call() {
        return readAllFiles();
    }
}
