// Stand-in for Flutter's EventChannel (a host, not served): registers its stream handler with the Dart side stand-in.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class EventChannel {
    private final DartExecutor messenger;
    private final String name;

    public EventChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }

    /**
     * Flutter's StreamHandler also has onCancel, but this stub's has only onListen.
     */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);
    }

    public interface EventSink {
        void success(Object event);
    }
}
