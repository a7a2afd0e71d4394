/*
 * Wraps Glide to download a URI into a local file and to clear Glide's disk cache; getFile blocks
 * its caller until the download completes or fails.
 */
package com.ai.ipu.mobile.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Glide 自定义工具包
 *
 */
public class GlideUtil {
    public static File getFile(Context context, String p_uri) throws Exception {
        RequestManager requestManager;
        // Glide.with runs under the class lock, so concurrent callers obtain their request manager
        // one at a time.
        synchronized (GlideUtil.class) {
            requestManager = Glide.with(context);
        }
        // submit().get() waits for the download and rethrows a failed load as an exception.
        return requestManager.downloadOnly().load(p_uri).submit().get();
    }

    public static void clearCache(Context context) {
        Glide.get(context).clearDiskCache();// 清理磁盘缓存 需要在子线程中执行
    }
}
