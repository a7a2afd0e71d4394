/*
 * Polls a map for the byte array under one key while holding the owner's monitor, sleeping 12 ms
 * per check and giving up after the fourth counted sleep. An entry shorter than two bytes is
 * returned as found, and a missing entry throws.
 */
package cn.com.ralvivan.sdkdefault.mediator.card;

import java.util.Map;
import java.util.concurrent.Callable;

public final class ResultWaitTask implements Callable {
    private Map dataMap;
    private int key;
    private IdentityStore owner;
    private int retryCount = 0;

    /**
     * The second IdentityStore is the lock, and responses is the map polled for fileIndex.
     */
    ResultWaitTask(IdentityStore identityStore, IdentityStore identityStore2, Map responses, int fileIndex) {
        this.dataMap = responses;
        this.key = fileIndex;
        this.owner = identityStore2;
    }

    @Override
    public final Object call() throws Exception {
        synchronized (this.owner) {
            while (this.dataMap.get(this.key) == null || ((byte[]) this.dataMap.get(this.key)).length < 2) {
                try {
                    Thread.sleep(12);
                    // An interrupted sleep skips this increment, so it does not count toward the
                    // limit of four.
                    this.retryCount++;
                    if (this.retryCount >= 4) {
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait just polls again
                    LogHelper.error("VENDOR.NFC_CARD_LOG", "Interrupted!");
                }
            }
            // The loop can end by the break with the entry still absent, which is reported as a
            // failed read.
            if (this.dataMap.get(this.key) == null) {
                throw new Exception("NFC卡读取失败!");
            }
        }
        return this.dataMap.get(this.key);
    }
}
