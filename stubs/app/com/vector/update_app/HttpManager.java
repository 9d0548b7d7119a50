// Stand-in for the update library's HTTP manager interface (not served).
package com.vector.update_app;

import java.io.File;

public interface HttpManager {
    /** Downloads url into directory + fileName, reporting to callback on the main thread. */
    void download(String url, String directory, String fileName, FileCallback callback);

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        /** The file is complete. */
        void onResponse(File file);

        /** The download failed. */
        void onError(Exception e);
    }
}
