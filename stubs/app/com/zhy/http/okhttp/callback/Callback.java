// Stand-in for the HTTP helper's callback (not served): parseNetworkResponse reads the answer on OkHttp's thread;
// the others are heard on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Progress of the answer's body. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(T response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
