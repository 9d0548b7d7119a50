// Stand-in for the HTTP helper's request call (not served): OkHttp sends it, the callback reads the answer on
// OkHttp's thread, and hears of the start, the result or the error on the main one.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(Callback<T> callback) {
        Executor mainThread = OkHttpUtils.getInstance().getDelivery();
        mainThread.execute(() -> callback.onBefore(request, 0));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.execute(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response, 0);
                    mainThread.execute(() -> callback.onResponse(result, 0));
                } catch (Exception e) {
                    mainThread.execute(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
