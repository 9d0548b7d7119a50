/*
 * Holds, in one shared object reached through getInstance, the BLE objects of the headband link:
 * adapter, scanner, device, gatt and the notify and write characteristics. Every field starts null
 * and changes only through its setter. writeData is the one method that acts on them, and it needs
 * the gatt and the write characteristic set first.
 */
package valnotix.sdk.core.bleDeviceSdk.sdklib.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.UUID;

/**
 * The Bluetooth LE link to the headband, one for the whole app: adapter, scanner, device, gatt and the
 * characteristics the headband notifies on and takes commands through.
 */
public class BleEEGService {
    /** The characteristic the headband notifies its data on (compared with getUuid().toString()). */
    public static final String NOTIFY_CHARACTERISTIC = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /** The characteristic commands are written to. */
    public static final String NOTIFY_WRITE_CHARACTERISTIC = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * UUID.toString() gives lowercase text, so NOTIFY_CHARACTERISTIC must stay lowercase for the
     * string comparison to match. This UUID form is for Android calls that take a UUID.
     */
    public static final UUID UUID_NOTIFY_CHARACTERISTIC = UUID.fromString(NOTIFY_CHARACTERISTIC);
    /** The client characteristic configuration descriptor, which switches notifications on. */
    public static final String DATA_CHANNEL_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Built when the class loads, and getInstance always returns this one object.
     */
    private static final BleEEGService INSTANCE = new BleEEGService();

    private BluetoothAdapter bleAdapter;
    private BluetoothLeScanner mScanner;
    private BluetoothDevice device;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic notifyGattCharacteristic;
    private BluetoothGattCharacteristic notifyWriteGattCharacteristic;

    public static BleEEGService getInstance() {
        return INSTANCE;
    }

    /** Writes a command to the headband; false when no link is open. */
    @SuppressLint("MissingPermission")
    public boolean writeData(byte[] data) {
        if (mBluetoothGatt == null || notifyWriteGattCharacteristic == null) {
            return false;
        }
        // setValue followed by writeCharacteristic is the two-step form of the Android API. The
        // bytes stay on the characteristic object until the next write replaces them.
        notifyWriteGattCharacteristic.setValue(data);
        // true only means Android accepted the request. The call gives false while another GATT
        // operation is still pending, and the outcome of the write arrives in the gatt callback.
        return mBluetoothGatt.writeCharacteristic(notifyWriteGattCharacteristic);
    }

    public BluetoothAdapter getBleAdapter() {
        return bleAdapter;
    }

    public void setBleAdapter(BluetoothAdapter bleAdapter) {
        this.bleAdapter = bleAdapter;
    }

    public BluetoothLeScanner getmScanner() {
        return mScanner;
    }

    public void setmScanner(BluetoothLeScanner mScanner) {
        this.mScanner = mScanner;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void setmBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    public BluetoothGattCharacteristic getNotifyGattCharacteristic() {
        return notifyGattCharacteristic;
    }

    public void setNotifyGattCharacteristic(BluetoothGattCharacteristic notifyGattCharacteristic) {
        this.notifyGattCharacteristic = notifyGattCharacteristic;
    }

    public void setNotifyWriteGattCharacteristic(BluetoothGattCharacteristic notifyWriteGattCharacteristic) {
        this.notifyWriteGattCharacteristic = notifyWriteGattCharacteristic;
    }
}
