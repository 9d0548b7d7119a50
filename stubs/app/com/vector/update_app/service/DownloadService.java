// Stand-in for the update library's download service (not served): only the callback type the app implements.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {
    public interface DownloadCallback {
        void onStart();

        /** progress of this request (0..1) of totalSize bytes. */
        void onProgress(float progress, long totalSize);

        boolean onFinish(File file);

        boolean onInstallAppAndAppOnForeground(File file);

        void setMax(long totalSize);
    }
}
