/*
 * Reads every card file listed in CardFiles into the static IdentityStore.files map, keyed by file
 * index, while holding the owner's monitor. When all files are read it notifies one waiter on the
 * owner. When CardFiles.selectByFileId is set, each file comes back from a single command and its
 * data is taken from byte 2 onward. Otherwise each file is selected and then read in chunks with
 * retries. A failure returns false without notifying, and entries already stored stay in the map.
 */
package cn.com.ralvivan.sdkdefault.mediator.card;

import cn.com.ralvivan.helper.ByteUtil2;
import cn.com.ralvivan.sdkdefault.helper.CardFiles;
import java.util.Arrays;
import java.util.concurrent.Callable;

final class FileReadTask implements Callable {
    /**
     * Supplies transceive and is the monitor held for the whole read and notified at its end.
     */
    private IdentityStore owner;

    FileReadTask(IdentityStore identityStore) {
        this.owner = identityStore;
    }

    /**
     * Returns true only after every file index has been stored, and false on the first reply that
     * fails its check.
     */
    public final Boolean readFiles() {
        int i = 0;
        int offset;
        int startIndex;
        // The monitor is needed for notify() at the end, which otherwise throws
        // IllegalMonitorStateException, and it keeps other code synchronized on the owner out
        // until all files are read.
        synchronized (this.owner) {
            // With this flag set, each file is fetched with one framed command built from its file
            // id.
            if (CardFiles.selectByFileId) {
                int len = CardFiles.fileLengths.length;
                while (i < len) {
                    int fileLength = CardFiles.fileLengths[i];
                    LogHelper.error("VENDOR.DEVICE_LOG", "请求文件:" + String.format("%d", new Object[]{Integer.valueOf(i)}) + "---" + ByteUtil2.toHex(CardFiles.selectCommands[i]));
                    byte[] response = this.owner.transceive(CardFiles.frame(CardFiles.fileIds[i]));
                    // copyOfRange throws if its start index 2 exceeds the reply length, so replies
                    // under two bytes are rejected here; this branch does not retry.
                    if (response == null || response.length < 2) {
                        return Boolean.valueOf(false);
                    }
                    // copyOfRange pads with zeros, so the stored file always has fileLength bytes;
                    // e.g. fileLength 256 with a 100-byte reply stores 98 data bytes followed by
                    // 158 zeros.
                    IdentityStore.files.put(i, Arrays.copyOfRange(response, 2, fileLength + 2));
                    LogHelper.error("VENDOR.DEVICE_LOG", "整合文件:" + ByteUtil2.toHex(Arrays.copyOfRange(response, 2, fileLength + 2)) + String.format("%d", new Object[]{Integer.valueOf(response.length)}));
                    i++;
                }
                this.owner.notify();
                return Boolean.valueOf(true);
            }
            // Otherwise select each file and read it in chunks of CardFiles.chunkSize bytes
            int len = CardFiles.fileLengths.length;
            // This is the CardFiles.readCommand array itself, not a copy, so the offset and length
            // bytes written below remain in it after this method returns.
            byte[] cmd = CardFiles.readCommand;
            for (int currentFile = 0; currentFile < len; currentFile++) {
                LogHelper.error("VENDOR.DEVICE_LOG", "请求文件:" + String.format("%d", new Object[]{Integer.valueOf(currentFile)}) + "---" + ByteUtil2.toHex(CardFiles.selectCommands[currentFile]));
                // The select reply is only logged; its content does not stop the read.
                byte[] response2 = this.owner.transceive(CardFiles.frame(CardFiles.selectCommands[currentFile]));
                LogHelper.error("VENDOR.DEVICE_LOG", "请求文件:" + String.format("%d", new Object[]{Integer.valueOf(currentFile)}) + "---" + ByteUtil2.toHex(response2));
                LogHelper.error("VENDOR.DEVICE_LOG", "返回:" + ByteUtil2.toHex(response2));
                int fileLength = CardFiles.fileLengths[currentFile];
                byte[] fileData = new byte[fileLength];
                LogHelper.error("VENDOR.DEVICE_LOG", "文件长度:" + fileLength);
                // offset is where the next request starts and moves ahead as soon as the request
                // is built; startIndex is where the pending chunk lands in fileData and moves only
                // when its reply is accepted.
                offset = 0;
                int retryCount = 0;
                startIndex = 0;
                while (offset < fileLength) {
                    LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("重试读身份证开始") + String.format("%d", new Object[]{Integer.valueOf(startIndex)}));
                    int chunkLength;
                    // Command bytes 2 and 3 take the two offset bytes in reversed order.
                    byte[] offsetBytes = ByteUtil2.offsetBytes(offset);
                    cmd[2] = offsetBytes[1];
                    cmd[3] = offsetBytes[0];
                    // For a 600-byte file with chunkSize 250, requests start at 0, 250 and 500,
                    // and the last one asks for 100 bytes; a short final length always fits the
                    // length byte because it is below chunkSize.
                    if (CardFiles.chunkSize + offset > fileLength) {
                        chunkLength = fileLength - offset;
                        cmd[4] = (byte) (fileLength - offset);
                        offset = fileLength;
                    } else {
                        if (CardFiles.chunkSize == 250) {
                            // (byte) -6 is 0xFA, which is 250 when read as an unsigned length
                            // byte.
                            cmd[4] = (byte) -6;
                        } else {
                            cmd[4] = (byte) 80;
                        }
                        offset += CardFiles.chunkSize;
                        chunkLength = CardFiles.chunkSize;
                    }
                    LogHelper.error("VENDOR.DEVICE_LOG", "请求:" + ByteUtil2.toHex(cmd));
                    byte[] respnse = this.owner.transceive(CardFiles.frame(cmd));
                    LogHelper.error("VENDOR.DEVICE_LOG", "请求返回:" + ByteUtil2.toHex(respnse));
                    // The copy starts at byte 2, so a response must hold the chunk plus those two
                    // bytes.
                    if (respnse == null || respnse.length < chunkLength + 2) {
                        // retryCount is reset per file, not per chunk: failures seen with counts
                        // 0, 1 and 2 retry, and the fourth failure in one file returns false.
                        if (retryCount > 2) {
                            LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("写卡返回失败"));
                            return Boolean.valueOf(false);
                        }
                        LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("重试读身份证") + String.format("%d", new Object[]{Integer.valueOf(retryCount)}));
                        retryCount++;
                        // The retry asks again for the chunk that failed, which starts at startIndex.
                        offset = startIndex;
                    } else {
                        LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("start = %d,j_len = %d", new Object[]{Integer.valueOf(startIndex), Integer.valueOf(chunkLength)}));
                        // Here startIndex is the destination offset in fileData and chunkLength is
                        // the chunk length.
                        System.arraycopy(respnse, 2, fileData, startIndex, chunkLength);
                        LogHelper.error("VENDOR.DEVICE_LOG", "请求返回3:" + ByteUtil2.toHex(Arrays.copyOfRange(fileData, startIndex, chunkLength + startIndex)));
                        int start;
                        // start is the next destination offset, clamped to fileLength; for the
                        // 600-byte file it steps through 250, 500 and 600.
                        if (CardFiles.chunkSize + startIndex > fileLength) {
                            start = fileLength;
                        } else {
                            start = CardFiles.chunkSize + startIndex;
                        }
                        LogHelper.error("VENDOR.NFC_CARD_LOG", String.format("j=%d", new Object[]{Integer.valueOf(offset)}));
                        // offset reaches fileLength only after the last chunk is accepted, so each
                        // file is stored once, complete.
                        if (offset == fileLength) {
                            IdentityStore.files.put(currentFile, fileData);
                            LogHelper.error("VENDOR.DEVICE_LOG", "整合文件:" + ByteUtil2.toHex(fileData) + String.format("%d", new Object[]{Integer.valueOf(fileData.length)}));
                        }
                        startIndex = start;
                    }
                }
            }
            // Runs with the monitor still held, so a woken waiter continues only after this method
            // leaves the synchronized block.
            this.owner.notify();
            return Boolean.valueOf(true);
        }
    }

    @Override
    public final Object call() {
        return readFiles();
    }
}
