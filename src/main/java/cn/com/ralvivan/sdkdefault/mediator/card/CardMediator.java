/*
 * Wraps the NFC card channel with a synchronized send, a reset of the cached results, and two
 * blocking reads. Each read runs a Callable on a new thread and waits on its FutureTask.
 * readIdentity runs IdentityReadTask, which fills the static fileCache keyed by file index.
 * readFile then polls that map for one index through PendingReadTask, so it finds data only after
 * a read has stored that entry.
 */
package cn.com.ralvivan.sdkdefault.mediator.card;

import cn.com.ralvivan.sdkdefault.transport.NfcCardChannel;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final public class CardMediator extends NfcCardChannel {

    /**
     * Static, so all instances share it, and each constructor call replaces it with a new empty
     * map; keys are file indexes and values are file bytes.
     */
    volatile static HashMap fileCache;
    private volatile HashMap responses = new HashMap();

    public CardMediator() {
        fileCache = new HashMap();
    }

    /**
     * Locks the same mediator monitor the read tasks hold, which the reentrant lock allows from
     * inside them; the transceive result is returned unchanged, so a null reply reaches the
     * caller.
     */
    public final synchronized byte[] sendCommand(byte[] command) {
        byte[] data = null;
        data = transceive(command);
        if (data != null) {
            LogHelper.error("VENDOR.DEVICE_LOG", "卡返回正常");
        } else {
            LogHelper.error("VENDOR.DEVICE_LOG", "卡返回失败");
            ReadStatus status = ReadStatus.CARD_LOST;
        }
        return data;
    }

    public final void clean() {
        LogHelper.error("VENDOR.STAGE_LOG", "clean");
        responses.clear();
        fileCache.clear();
        LogHelper.error("VENDOR.STAGE_LOG", "clean ok");
    }

    /**
     * Blocks until the task ends; false means a chunk kept failing, and an exception inside the
     * task surfaces from get() as ExecutionException.
     */
    public final boolean readIdentity() throws InterruptedException, ExecutionException {
        FutureTask task = new FutureTask(new IdentityReadTask(this));
        Thread thread = new Thread(task);
        thread.start();
        return (Boolean) task.get();
    }

    // Waits on a worker thread until the file at the given index is cached
    public final byte[] readFile(int fileIndex) throws InterruptedException, ExecutionException {
        // The mediator is passed in both positions; the task polls fileCache under its monitor.
        FutureTask task = new FutureTask(new PendingReadTask(this, this, fileCache, fileIndex));
        Thread thread = new Thread(task);
        thread.start();
        return (byte[]) task.get();
    }
}
