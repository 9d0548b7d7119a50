/*
 * Installs the one-key login channel's handler: a call named eventOneKeyLogin starts
 * OneKeyLoginActivity for a result from the held activity, and any other method is ignored.
 */
package bridge;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import onekey.OneKeyLoginActivity;

/**
 * The "…/oneKeyLogin" channel: Dart's eventOneKeyLogin opens the one-key login page for a result (request 1);
 * MainActivity.onActivityResult hands its token back to Dart.
 */
public class ChannelRegistrar {
    private final Activity activity;

    public ChannelRegistrar(Activity activity) {
        this.activity = activity;
    }

    public void setChannel(MethodChannel channel) {
        channel.setMethodCallHandler((call, result) -> {
            if (call.method.equals("eventOneKeyLogin")) {
                // Only an Activity can start another for a result, which is why an Activity is
                // held rather than a Context.
                activity.startActivityForResult(new Intent(activity, OneKeyLoginActivity.class), 1);
            }
        });
    }
}
