// Stand-in for the update library's error handler type (not served).
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
