/*
 * Polls a map for the byte array stored under one key while holding the mediator's monitor,
 * sleeping 12 ms between checks. It gives up after the second sleep, about 24 ms. An entry shorter
 * than two bytes is returned as found. A missing entry or an interrupted sleep throws.
 */
package cn.com.ralvivan.sdkdefault.mediator.card;

import java.util.Map;
import java.util.concurrent.Callable;

final class PendingReadTask implements Callable {
    private Map dataMap;
    private int key;
    private CardMediator mediator;
    /**
     * Counts sleeps for this one call; readFile builds a new task each time, so every call starts
     * from zero.
     */
    private int retryCount = 0;

    /**
     * The second mediator is the lock, and responses is the map polled for fileIndex.
     */
    PendingReadTask(CardMediator mediator, CardMediator mediator2, Map responses, int fileIndex) {
        this.dataMap = responses;
        this.key = fileIndex;
        this.mediator = mediator2;
    }

    @Override
    public final Object call() throws Exception {
        synchronized (this.mediator) {
            while (this.dataMap.get(this.key) == null || ((byte[]) this.dataMap.get(this.key)).length < 2) {
                try {
                    LogHelper.error("VENDOR.NFC_CARD_LOG", "没拿到数据 等待12ms 次数" + String.valueOf(this.key));
                    // The monitor stays held through the sleep, so code synchronized on the same
                    // mediator cannot run until this call ends.
                    Thread.sleep(12);
                    this.retryCount++;
                    if (this.retryCount >= 2) {
                        LogHelper.error("VENDOR.NFC_CARD_LOG", "没拿到数据  超2次退出" + String.valueOf(this.key));
                        break;
                    }
                } catch (InterruptedException e) {
                    LogHelper.error("VENDOR.NFC_CARD_LOG", "Interrupted!");
                    // The interrupt becomes a plain Exception, which FutureTask.get reports as
                    // ExecutionException.
                    throw new Exception("NFC卡读取失败!");
                }
            }
            // The loop can end by the break with the entry still absent.
            if (this.dataMap.get(this.key) == null) {
                throw new Exception("NFC卡读取失败!");
            }
        }
        return this.dataMap.get(this.key);
    }
}
