// Stand-in for the Flutter engine's Dart side (a host, not served). Calls that "Dart" makes are delivered to the
// handler registered on their channel (an exception becomes an error reply, as the engine does); everything the
// app sends back is recorded, in order, in `sent`.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DartExecutor {
    /** What the app sent to Dart: "channel method arguments", one entry a message. */
    public final List<String> sent = new ArrayList<>();
    private final Map<String, Object> handlers = new HashMap<>();

    public void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, String method, Object arguments) {
        sent.add(channel + " " + method + (arguments == null ? "" : " " + format(arguments)));
    }

    /** Dart invokes a method on a channel. */
    public void call(String channel, String method, Object arguments) {
        // An unregistered channel gives a null handler, and the NullPointerException becomes an
        // error reply. Flutter instead sends an empty reply, which Dart reports as a missing
        // plugin.
        Object handler = handlers.get(channel);
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            });
        } catch (RuntimeException e) {
            send(channel, method, "error: " + e);
        }
    }

    /** Dart listens on an event channel; what the app emits is recorded as "channel event …". */
    public void listen(String channel) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(null, event -> send(channel, "event", event));
    }

    /** JSON-like text of a message: maps with sorted keys, lists and arrays as lists. */
    public static String format(Object value) {
        StringBuilder text = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                text.append(text.length() == 0 ? "{" : ", ").append('"').append(entry.getKey()).append("\": ").append(format(entry.getValue()));
            }
            return text.length() == 0 ? "{}" : text + "}";
        }
        if (value instanceof List) {
            value = ((List<?>) value).toArray();
        }
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                text.append(i == 0 ? "" : ", ").append(format(Array.get(value, i)));
            }
            return "[" + text + "]";
        }
        if (value instanceof Byte) {
            return String.valueOf((Byte) value & 0xff); // Dart gets byte[] as a Uint8List
        }
        return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
    }
}
