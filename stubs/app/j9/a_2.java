// Stand-in for the HTTP helper's entry point (obfuscated name as the app calls it; not served), over OkHttp.
package j9;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    final OkHttpClient client = new OkHttpClient();

    /** A new GET request. */
    public static b_2 b() {
        return new b_2();
    }

    public static a_2 d() {
        return INSTANCE;
    }

    /** Runs on the main thread. */
    public Executor c() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
