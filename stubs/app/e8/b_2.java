// Stand-in for the update library's error handler holder (obfuscated name as the app calls it; not served):
// errors are logged.
package e8;

import android.util.Log;

public class b_2 {
    public static a_2 a() {
        return e -> Log.e("update", "install failed", e);
    }
}
