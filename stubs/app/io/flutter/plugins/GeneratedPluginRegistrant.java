// Stand-in for Flutter's generated plug-in registrant (a host, not served): this app registers no plug-ins.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
