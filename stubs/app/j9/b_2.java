// Stand-in for the HTTP helper's GET request (obfuscated name as the app calls it; not served): OkHttp sends it,
// the callback reads the answer on OkHttp's thread, and hears of the start, the result or the error on the main one.
package j9;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class b_2 {
    private final Request.Builder request = new Request.Builder();

    public b_2 b(String url) {
        request.url(url);
        return this;
    }

    public b_2 a(String name, String value) {
        request.header(name, value);
        return this;
    }

    public b_2 d() {
        return this;
    }

    public <T> void b(l9.a_2<T> callback) {
        Request built = request.build();
        Executor mainThread = a_2.d().c();
        mainThread.execute(() -> callback.c(built, 0));
        a_2.d().client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.execute(() -> callback.d(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = callback.f(response, 0);
                    mainThread.execute(() -> callback.e(result, 0));
                } catch (Exception e) {
                    mainThread.execute(() -> callback.d(call, e, 0));
                }
            }
        });
    }
}
