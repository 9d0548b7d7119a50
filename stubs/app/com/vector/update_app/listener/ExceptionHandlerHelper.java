// Stand-in for the update library's error handler holder (not served): errors are logged.
package com.vector.update_app.listener;

import android.util.Log;

public class ExceptionHandlerHelper {
    public static ExceptionHandler getInstance() {
        return e -> Log.e("update", "install failed", e);
    }
}
