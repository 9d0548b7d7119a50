// Stand-in for the update library's download service (not served): only the callback type the app implements.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {
    public interface b_2 {
        void onStart();

        /** progress of this request (0..1) of totalSize bytes. */
        void a(float progress, long totalSize);

        /** Finished. */
        boolean c(File file);

        boolean b(File file);

        void d(long totalSize);
    }
}
