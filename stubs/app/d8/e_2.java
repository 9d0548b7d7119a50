// Stand-in for the update library's download service starter (obfuscated name as the app calls it; not served):
// it hands the download to the configured HTTP manager, into the target folder under the URL's file name (the file
// the app measured before), and reports to the app's callback; a failed download is shown in a toast.
package d8;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.vector.update_app.service.DownloadService;

import java.io.File;

public class e_2 {
    public static void a(Context context, d_2 config, DownloadService.b_2 callback) {
        Log.d("DownloadService", "downloading " + config.appName);
        String fileName = config.apkUrl.substring(config.apkUrl.lastIndexOf('/') + 1);
        config.httpManager.p(config.apkUrl, config.targetPath + File.separator, fileName, new a_2.a_3() {
            @Override
            public void c() {
                callback.onStart();
            }

            @Override
            public void a(float progress, long total) {
                callback.a(progress, total);
            }

            @Override
            public void b(File file) {
                callback.c(file);
            }

            @Override
            public void d(Exception e) {
                Log.e("DownloadService", "download failed", e);
                Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
