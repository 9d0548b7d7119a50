// Stand-in for the update library's HTTP manager interface (obfuscated name as the app calls it; not served).
package d8;

import java.io.File;

public interface a_2 {
    /** Downloads url into directory + fileName, reporting to callback on the main thread. */
    void p(String url, String directory, String fileName, a_3 callback);

    interface a_3 {
        /** Before the request. */
        void c();

        void a(float progress, long total);

        /** The file is complete. */
        void b(File file);

        /** The download failed. */
        void d(Exception e);
    }
}
