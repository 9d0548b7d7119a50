// Stand-in for Flutter's MethodChannel (a host, not served): registers its handler with the Dart side stand-in and
// hands what the app invokes to it.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final DartExecutor messenger;
    private final String name;

    /**
     * Flutter's constructor accepts any BinaryMessenger; this stub accepts only a DartExecutor and
     * takes no codec.
     */
    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to Dart's call; the app never sends one. */
    public interface Result {
    }
}
