// Stand-in for the update library's download starter (not served): it hands the download to the configured HTTP
// manager, into the target folder under the URL's file name (the file the app measured before), and reports to the
// app's callback; a failed download is shown in a toast.
package com.vector.update_app;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.vector.update_app.service.DownloadService;

import java.io.File;

public class UpdateAppManager {
    public static void download(Context context, UpdateAppBean config, DownloadService.DownloadCallback callback) {
        Log.d("DownloadService", "downloading " + config.apkName);
        String fileName = config.apkFileUrl.substring(config.apkFileUrl.lastIndexOf('/') + 1);
        config.httpManager.download(config.apkFileUrl, config.targetPath + File.separator, fileName,
                new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                callback.onProgress(progress, total);
            }

            @Override
            public void onResponse(File file) {
                callback.onFinish(file);
            }

            @Override
            public void onError(Exception e) {
                Log.e("DownloadService", "download failed", e);
                Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
