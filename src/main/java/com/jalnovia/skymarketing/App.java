/*
 * Application class with one helper that copies a resource into an app folder, choosing download,
 * file copy or asset copy by the form of the path.
 */
package com.jalnovia.skymarketing;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.IpuBasicApplication;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 蜂行动应用
 */
public class App extends IpuBasicApplication {

    /**
     * 把资源复制为本地文件：网络地址下载，本地文件复制，其余按assets中的资源复制
     *
     * @param path 资源地址
     * @param name 本地文件名
     * @param type 0图片，其他为缓存文件
     * @return 本地文件，失败时为null
     */
    public File copyResurces(String path, String name, int type) {
        DirectionUtil direction = DirectionUtil.getInstance(ApplicationManager.getContext());
        // type 0 picks the image folder; any other value picks the cache folder from
        // DirectionUtil.
        String dir = type == 0 ? direction.getImageDirection(true) : direction.getDirectionInSdcard("cache");
        File file = new File(dir, name);
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpTool.httpDownload(path, file.getAbsolutePath());
            } else if (new File(path).isFile()) {
                FileUtil.copyFile(path, file.getAbsolutePath());
            } else {
                InputStream in = ApplicationManager.getContext().getAssets().open(path);
                try {
                    FileUtil.writeFile(in, file.getAbsolutePath());
                } finally {
                    in.close();
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
