// Stand-in for the HTTP helper's callback (obfuscated name as the app calls it; not served): f reads the answer on
// OkHttp's thread; the others are heard on the main thread.
package l9;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class a_2<T> {
    /** Before the request is sent. */
    public void c(Request request, int id) {
    }

    /** Progress of the answer's body. */
    public void a(float progress, long total, int id) {
    }

    public abstract T f(Response response, int id) throws Exception;

    public abstract void e(T response, int id);

    public abstract void d(Call call, Exception e, int id);
}
