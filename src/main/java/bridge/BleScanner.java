/*
 * Feeds BLE scan results to Dart over an event stream. onListen stores the sink, and sendDevice
 * posts one {deviceName, mac} map per address, with sentAddresses as the duplicate filter.
 * onScanStopped empties that set, so the next scan reports every device again. The gatt and its
 * two characteristics are only stored here, through setters, and getGatt is the one way to read
 * any of them back.
 */
package bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The "…/aio" event stream: each device a scan finds goes to the listening Dart side, once a scan. Also holds the
 * link the app opened (gatt and characteristics) and the channel its connection state is reported on.
 */
public class BleScanner implements EventChannel.StreamHandler {
    public MethodChannel methodChannel;
    private final Activity activity;
    private final Set<String> sentAddresses = new HashSet<>();
    /**
     * Stays null until Dart listens, and only onListen sets it.
     */
    private EventChannel.EventSink events;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    public BleScanner(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
    }

    /** Sends {deviceName, mac} to Dart, on the UI thread, unless this scan has sent that device already. */
    @SuppressLint("MissingPermission")
    public void sendDevice(BluetoothDevice device) {
        // The null check runs first, so while nobody listens no address is added and the device
        // can still be reported later in the same scan. Once Dart listens, add returns false for
        // an address already sent, so a second advert from the same device is dropped.
        if (events == null || !sentAddresses.add(device.getAddress())) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("deviceName", device.getName());
        args.put("mac", device.getAddress());
        // The map is built on the calling thread and handed to the sink on the UI thread, where
        // Flutter takes channel messages.
        activity.runOnUiThread(() -> events.success(args));
    }

    /** The next scan reports every device again. */
    public void onScanStopped() {
        sentAddresses.clear();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void setNotifyCharacteristic(BluetoothGattCharacteristic notifyCharacteristic) {
        this.notifyCharacteristic = notifyCharacteristic;
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        this.writeCharacteristic = writeCharacteristic;
    }
}
