/*
 * Bridges the Flutter UI to a Bluetooth LE device and to Android services. Method channels carry
 * commands in, and results, connection states and notifications go back out, mostly through
 * scanChannel. A BLE session runs scan, then connectDevice, then a chain of GATT callbacks:
 * connect, MTU request, service discovery, characteristic registration and notification enable.
 * Callbacks from Bluetooth and broadcast threads hand their payloads to eventHandler or
 * runOnUiThread, so every channel call happens on the main thread. App upgrade runs through
 * DownloadTask, which checks for a partial file and then either offers install or resumes with a
 * ranged request. The BleEEGService singleton holds the adapter, GATT and characteristics shared
 * across these steps.
 */
package com.valnotix.doctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import valnotix.sdk.core.bleDeviceSdk.sdklib.ble.BleEEGService;

import bridge.BleScanner;
import bridge.ChannelRegistrar;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.Codec;
import util.Uploader;

/**
 * scanChannel, bleScanner and oneKeyLoginChannel stay null until configureFlutterEngine runs, so
 * every callback and channel path that touches them depends on that method having run first.
 */
public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";

    private String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private EventChannel.EventSink aioChannelHandler = null;

    private EventChannel.EventSink pushChannelHandler = null;

    private EventChannel.EventSink downloadChannelHandler = null;
    private ChannelRegistrar channelRegistrar = null;
    private BleScanner bleScanner = null;
    /**
     * Last notification payload forwarded or dropped, kept for the 500 ms duplicate check in
     * onCharacteristicChanged; starts null.
     */
    private byte[] lastCommand;
    /**
     * Wall-clock time of the last notification. It starts at 0, so the first notification always
     * passes the duplicate check, and the null lastCommand is never indexed.
     */
    private long lastCommandTime;

    //region 蓝牙搜索与连接
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The handler is built with the no-argument constructor while the activity is
            // constructed on the main thread, so it runs on that thread's looper and channel calls
            // happen there even when the message came from a GATT binder thread. The what codes
            // are 1 for connection status, 2 for device notifications, 3 for encoded user data, 4
            // for encoded Wi-Fi data and 5 for the current SSID.
            switch (msg.what) {
                case 1://蓝牙连接监听
                    // bleScanner.methodChannel is assigned scanChannel in configureFlutterEngine,
                    // so connection status goes out on the same channel as the other cases.
                    bleScanner.methodChannel.invokeMethod("eventConnectStatus", msg.obj);
                    break;
                case 2://蓝牙回调监听
                    scanChannel.invokeMethod("eventBluetooth", msg.obj);
                    break;
                case 3://发送用户信息
                    scanChannel.invokeMethod("eventEndianUser", msg.obj);
                    break;
                case 4://发送wifi信息
                    scanChannel.invokeMethod("eventEndianWifi", msg.obj);
                    break;
                case 5://发送wifi
                    Map<String, Object> args = new HashMap<>();
                    args.put("wifiName", msg.obj);
                    // Only this case wraps the payload here, because sendWifiSsid posts a bare
                    // SSID string rather than a map.
                    scanChannel.invokeMethod("eventWifi", args);
                    break;
            }
        }
    };
    /**
     * Main two-way channel "com.valnotix.sleep/aio/scan". Flutter sends commands on it, and native
     * code replies with event* method calls on it.
     */
    MethodChannel scanChannel = null;
    /**
     * 一键登录提供的token
     */
    MethodChannel oneKeyLoginChannel = null;
    /**
     * Cached adapter-on state. It is seeded in configureFlutterEngine, updated by
     * bluetoothStateReceiver and answered back to Flutter on eventBleCentralState.
     */
    private boolean bluetoothEnabled;
    /**
     * Set only by Flutter through eventOpenPushNoti and eventClosePushNoti. It controls whether
     * onResume reports the notification permission.
     */
    private boolean pushEnabled;
    /**
     * 监听蓝牙打开状态的广播接收器
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in configureFlutterEngine with a filter for this single action and
            // unregistered in onDestroy. The check still guards against any other broadcast
            // reaching it.
            if (!intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                return;
            }
            // Only the final OFF and ON states are reported. The TURNING_ON and TURNING_OFF
            // transitions fall through the switch with no event.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            final Map<String, Object> args = new HashMap<>();
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            args.put("isOpen", false);
                            scanChannel.invokeMethod("eventBleCentralState", args);
                            bluetoothEnabled = false;
                        }
                    });
                    break;
                case BluetoothAdapter.STATE_ON:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            args.put("isOpen", true);
                            scanChannel.invokeMethod("eventBleCentralState", args);
                            bluetoothEnabled = true;
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Passed to stopScan on eventStopScanAIO as the same instance, because the scanner identifies
     * a running scan by its callback object.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Advertisements without a device name are dropped, so nameless devices never reach
            // Flutter.
            if (result.getDevice().getName() != null) {
                BluetoothDevice device = result.getDevice();
                Log.d(TAG, device.getName());
                bleScanner.sendDevice(device);//推送给flutter层
            }
        }
    };

    /**
     * Order of the connection chain: a connected state requests high priority and an MTU of 512, a
     * successful onMtuChanged starts discoverServices, and a successful onServicesDiscovered
     * registers characteristics and enables notifications. If the MTU change fails, discovery is
     * never started by this code.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Refreshes bleScanner's GATT reference on every state change, so eventDisConnectAIO
            // disconnects the GATT that connectDevice stored.
            bleScanner.setGatt(BleEEGService.getInstance().getmBluetoothGatt());
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BluetoothDevice device = BleEEGService.getInstance().getmBluetoothGatt().getDevice();
                device.getAddress();
                BleEEGService.getInstance().getmBluetoothGatt().requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                BleEEGService.getInstance().getmBluetoothGatt().requestMtu(512);
                Map<String, Object> args = new HashMap<>();
                args.put("deviceName", device.getName());
                args.put("mac", device.getAddress());
                args.put("isConnected", true);
                args.put("channelName", "scan");
                args.put("code",101);
                Message message = new Message();
                message.obj = args;
                message.what = 1;
                // The status map is built now but reaches Flutter one second later. Both the
                // connect and disconnect branches use the same delay, so their relative order is
                // kept.
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventHandler.sendMessage(message);
                    }
                }, 1000);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Name and address come from the device stored by connectDevice, read before the
                // GATT is closed and cleared below.
                Map<String, Object> args = new HashMap<>();
                args.put("deviceName", BleEEGService.getInstance().getDevice().getName());
                args.put("mac", BleEEGService.getInstance().getDevice().getAddress());
                args.put("isConnected", false);
                args.put("channelName", "scan");
                args.put("code",101);
                Message message = new Message();
                message.obj = args;
                message.what = 1;
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventHandler.sendMessage(message);
                    }
                }, 1000);
                // Closing and nulling the shared GATT means getGattServices and
                // setCharacteristicNotify return early until the next connectDevice creates a new
                // one.
                BleEEGService.getInstance().getmBluetoothGatt().close();
                BleEEGService.getInstance().setmBluetoothGatt(null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Notifications are enabled only when registerCharacteristics found the notify
            // characteristic. A device without it connects, but it never sends data upward.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = getGattServices();
                registerCharacteristics(gattServices);
                if (BleEEGService.getInstance().getNotifyGattCharacteristic() != null) {
                    setCharacteristicNotify(BleEEGService.getInstance().getNotifyGattCharacteristic(), true);
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }

        }

        @SuppressLint("MissingPermission")
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // The logged boolean is discoverServices' return value, which tells whether discovery
            // was started, not whether it succeeded.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 设置成功
                Log.i(TAG, "Attempting to start service discovery:" + BleEEGService.getInstance().getmBluetoothGatt().discoverServices());
            } else {
                Log.i(TAG, "设置MTU失败");
                //设置失败
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead...");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "发送成功");
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The payload must be at least six bytes long, because the duplicate test reads index
            // 5.
            byte[] data = characteristic.getValue();
            Log.d(TAG, "onCharacteristicChanged..." + characteristic.getValue());
            Log.d(TAG, "instanceId..." + characteristic.describeContents());
            long timestamp = System.currentTimeMillis();
            // 500ms内重复的指令不再转发
            if (timestamp - lastCommandTime < 500&&data[5] == lastCommand[5]) {
                lastCommandTime = timestamp;
                lastCommand = data;
                return;
            }
            lastCommandTime = timestamp;
            lastCommand = data;
            Map<String, Object> args = new HashMap<>();
            args.put("deviceName", gatt.getDevice().getName());
            args.put("cmd", data);
            Message message = new Message();
            message.what = 2;
            message.obj = args;
            // Forwarded to Flutter as "eventBluetooth" via handler code 2 after a 100 ms delay, on
            // the main thread.
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventHandler.sendMessage(message);
                }
            }, 100);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

    };



    @SuppressLint("MissingPermission")
    private void startBleScan() {
        // Stores the adapter and its LE scanner on BleEEGService before scanning, so
        // eventStopScanAIO and connectDevice find the same adapter.
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        BleEEGService.getInstance().setBleAdapter(mBluetoothAdapter);
        BleEEGService.getInstance().setmScanner(BleEEGService.getInstance().getBleAdapter().getBluetoothLeScanner());
        List<ScanFilter> mScanFilters = new ArrayList<>();
        ScanFilter scanFilter = new ScanFilter.Builder().setDeviceName("FLEX_AIO_00011").build();
        mScanFilters.add(0, scanFilter);
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Scans with only the callback, so every advertiser is reported and scanCallback's name
        // check is the only filter applied.
        BleEEGService.getInstance().getmScanner().startScan(scanCallback);
    }

    @SuppressLint("MissingPermission")
    public boolean connectDevice(BluetoothAdapter bleAdapter, String mac, String deviceName) {
        String errMsg = "";
        // Fails fast with false when the adapter or MAC is missing or the name is empty. A null
        // name is also caught, because TextUtils.isEmpty treats null as empty.
        if (bleAdapter == null || mac == null || TextUtils.isEmpty(deviceName)) {
            errMsg = "BluetoothAdapter not initialized or unspecified address.";
            Log.w(TAG, errMsg);
            return false;
        } else {
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed MAC string,
                // which the catch below turns into false.
                final BluetoothDevice device = BleEEGService.getInstance().getBleAdapter().getRemoteDevice(mac);
                if (device == null) {
                    errMsg = "Device not found.  Unable to connect.";
                    Log.w(TAG, errMsg);
                    return false;
                }
                BleEEGService.getInstance().setDevice(device);
                // autoConnect is false and LE transport is forced. Results arrive asynchronously
                // in gattCallback, so a true return only means the attempt was started.
                BleEEGService.getInstance().setmBluetoothGatt(device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE));
                Log.d(TAG, "Trying to create a new connection.");

            } catch (IllegalArgumentException e) {
                errMsg = "Device not found with provided address.";
                Log.w(TAG, errMsg);
                return false;
            }
        }
        return true;
    }
    //endregion

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        //注册蓝牙监听
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here rather than in onCreate, and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(bluetoothStateReceiver, filter);
        // 设置网络请求
        NetworkRequest request =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
        GeneratedPluginRegistrant.registerWith(flutterEngine); //flutter初始化

        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The default adapter is stored as the shared adapter. startBleScan later replaces it with
        // the BluetoothManager's adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        BleEEGService.getInstance().setBleAdapter(mBluetoothAdapter);
        // Initial value reported to Flutter on eventBleCentralState until the receiver sees a
        // state change.
        bluetoothEnabled = BleEEGService.getInstance().getBleAdapter().isEnabled();
        // ChannelRegistrar receives oneKeyLoginChannel. onActivityResult also uses that channel to
        // deliver the token.
        channelRegistrar = new ChannelRegistrar(getActivity());
        bleScanner = new BleScanner(getActivity());
        oneKeyLoginChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.valnotix.sleep/oneKeyLogin");
        channelRegistrar.setChannel(oneKeyLoginChannel);
        MethodChannel requestPermissionChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.valnotix.sleep/requestPermission");
        MethodChannel edfChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.valnotix.sleep");
        //region 请求权限
        requestPermissionChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call,
                                     @NonNull MethodChannel.Result result) {
                // Any method other than eventOpenPermission is ignored, and result is never
                // answered on this channel.
                if (call.method.equals("eventOpenPermission")) {
                    requestBlePermissions();
                }
            }
        });
        //endregion
        //region 设备扫描通道
        new EventChannel(flutterEngine.getDartExecutor(), "com.valnotix.sleep/aio").setStreamHandler(bleScanner);
        // Flutter calls on this channel are handled below and never answered through result, so
        // callers get their data back as separate invokeMethod events.
        scanChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.valnotix.sleep/aio/scan");
        scanChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @SuppressLint("MissingPermission")
            @Override
            public void onMethodCall(@NonNull MethodCall call,
                                     @NonNull MethodChannel.Result result) {
                Log.d(TAG, "原生接收到：" + call.method);
                // 参数中含token或wifi密码时不写入日志
                if (!call.method.equals("eventEndianUser") && !call.method.equals("eventEndianWifi")) {
                    Log.d(TAG, "原生接收到：" + call.arguments);
                }
                if (call.method.equals("eventBluetooth")) {
                    // Flutter sends the command as a list of ints. byteValue keeps the low eight
                    // bits, so 255 becomes the byte -1 (0xFF) and 256 becomes 0.
                    ArrayList<Integer> dataList = (ArrayList<Integer>) call.arguments;
                    byte[] data = new byte[dataList.size()];
                    for (int i = 0; i < dataList.size(); i++) {
                        data[i] = dataList.get(i).byteValue();
                    }
                    BleEEGService.getInstance().writeData(data);
                    Log.d(TAG, "发送指令给一体机");
                } else if (call.method.equals("eventScanAIO")) {
                    startBleScan();
                } else if (call.method.equals("eventConnectAIO")) {
                    Map<String, Object> args = (Map<String, Object>) call.arguments;
                    String deviceName = (String) args.get("deviceName");
                    String mac = (String) args.get("mac");
                    connectDevice(BleEEGService.getInstance().getBleAdapter(), mac, deviceName);
                } else if (call.method.equals("eventDisConnectAIO")) {
                    // Uses the GATT that bleScanner received in onConnectionStateChange. The close
                    // and cleanup happen in the disconnected branch of gattCallback.
                    bleScanner.getGatt().disconnect();
                } else if (call.method.equals("eventAppUpgrade")) {
                    //版本升级
                    Map<String, Object> args = (Map<String, Object>) call.arguments;
                    String apkUrl = (String) args.get("apkUrl");
                    String apkName = (String) args.get("apkName");
                    downloadApk(apkUrl, apkName);
                } else if (call.method.equals("eventWifi")) {
                    sendWifiSsid();
                } else if (call.method.equals("eventStopScanAIO")) {
                    // Stops the scan started in startBleScan by matching the same scanCallback
                    // instance, then lets bleScanner report the stop.
                    BleEEGService.getInstance().getBleAdapter().getBluetoothLeScanner().stopScan(scanCallback);
                    bleScanner.onScanStopped();
                } else if (call.method.equals("eventEndianUser")) {
                    //发送用户信息
                    Map<String, Object> args = (Map<String, Object>) call.arguments;
                    String token = (String) args.get("token");
                    String userId = (String) args.get("userId");
                    String time = (String) args.get("time");
                    // Token, time and userId are converted to byte arrays and returned to Flutter
                    // in that order as the "endian" list on "eventEndianUser"; nothing is written
                    // to the device here.
                    byte[] tokenBytes = Codec.stringToBytes(token);
                    byte[] timeStamp = Codec.timeToBytes(time);
                    byte[] userIdBytes = Codec.stringToBytes(userId);
                    Message message = new Message();
                    message.what = 3;
                    List<byte[]> endian = new ArrayList<>();
                    endian.add(tokenBytes);
                    endian.add(timeStamp);
                    endian.add(userIdBytes);
                    Map<String, Object> argsToFlutter = new HashMap<>();
                    argsToFlutter.put("endian", endian);
                    message.obj = argsToFlutter;
                    eventHandler.sendMessage(message);
                } else if (call.method.equals("eventEndianWifi")) {
                    //发送wifi连接信息
                    Map<String, Object> args = (Map<String, Object>) call.arguments;
                    String wifi = (String) args.get("wifi");
                    String pass = (String) args.get("pass");
                    // The SSID and password are packed into fixed-length byte arrays and returned
                    // in the list, SSID first, on "eventEndianWifi".
                    byte[] wifiBytes = Codec.toFixedBytes(64, wifi);//名称占64位
                    byte[] passBytes = Codec.toFixedBytes(20, pass);//密码占20位
                    Message message = new Message();
                    message.what = 4;
                    List<byte[]> endian = new ArrayList<>();
                    endian.add(wifiBytes);
                    endian.add(passBytes);
                    Map<String, Object> argsToFlutter = new HashMap<>();
                    argsToFlutter.put("endian", endian);
                    message.obj = argsToFlutter;
                    eventHandler.sendMessage(message);
                } else if (call.method.equals("eventJumpAppManagerPush")) {
                    openNotificationSettings(MainActivity.this);
                } else if (call.method.equals("eventOpenPushNoti")) {
                    // Only sets the flag. The permission check itself happens on the next
                    // onResume.
                    pushEnabled = true;
                } else if (call.method.equals("eventClosePushNoti")) {
                    pushEnabled = false;
                } else if (call.method.equals("eventUploadPhoto")) {
                    ArrayList<String> args = (ArrayList<String>) call.arguments;
                    Uploader uploader = new Uploader();
                    // Hands the channel to Uploader, which can report upload progress or results
                    // back on it.
                    uploader.upload(scanChannel, MainActivity.this, args);
                } else if (call.method.equals("eventBleCentralState")) {
                    // Answers from the cached bluetoothEnabled value rather than querying the
                    // adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> args = new HashMap<>();
                            args.put("isOpen", bluetoothEnabled);
                            scanChannel.invokeMethod("eventBleCentralState", args);
                        }
                    });
                }
            }
        });
        // Must follow the scanChannel assignment above, because bleScanner and handler code 1 call
        // through this reference.
        bleScanner.methodChannel = scanChannel;
        edfChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                call.method.equals("edf");
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted is true only if at least one result exists and every result is
        // PERMISSION_GRANTED. An empty array, as given when the request is cancelled, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // Code 101 matches requestBlePermissions. If Bluetooth is still off after the grant, the
        // system enable prompt is opened with code 100.
        if (granted && requestCode == 101 && !BleEEGService.getInstance().getBleAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, 100);//去开启蓝牙
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the enable-Bluetooth prompt. A RESULT_OK with code 101 also re-opens that
        // prompt if the adapter is still off.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (!BleEEGService.getInstance().getBleAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableBtIntent, 100);//去开启蓝牙
            }
        } else if (resultCode == 3 && requestCode == 1) {
            // Result code 3 with request code 1 carries the one-key login token extra, which is
            // forwarded to Flutter as "jumpOneKeyLoginAndroid". The token itself is kept out of
            // the log.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String token = data.getStringExtra("oneKeyToken");
                    Log.w(TAG, "token received");
                    Map<String, Object> args = new HashMap<>();
                    args.put("token", token);
                    Log.e("flutter", "run: 跳转");
                    oneKeyLoginChannel.invokeMethod("jumpOneKeyLoginAndroid", args);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in configureFlutterEngine.
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While Flutter has push turned on, every resume reports whether notifications are
        // enabled. Returning from the settings screen opened by eventJumpAppManagerPush therefore
        // reports the user's new choice.
        if (!pushEnabled) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean notificationEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
                Map<String, Object> args = new HashMap<>();
                args.put("pushOpen", notificationEnabled);
                scanChannel.invokeMethod("eventOpenPushNoti", args);
            }
        });
    }

    /**
     * Compares each characteristic's UUID string with the two BleEEGService constants and stores
     * matches both on the singleton and on bleScanner. A null list, when there is no GATT, leaves
     * both unchanged.
     */
    private void registerCharacteristics(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
//边缓存变遍历
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<>();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                String uuid = gattCharacteristic.getUuid().toString();
                // If several services expose the same UUID, the last one visited wins, because
                // each match overwrites the stored characteristic.
                if (BleEEGService.NOTIFY_CHARACTERISTIC.equals(uuid)) {
                    //找到通知特征
                    BleEEGService.getInstance().setNotifyGattCharacteristic(gattCharacteristic);
                    bleScanner.setNotifyCharacteristic(gattCharacteristic);
                }
                if (BleEEGService.NOTIFY_WRITE_CHARACTERISTIC.equals(uuid)) {
                    BleEEGService.getInstance().setNotifyWriteGattCharacteristic(gattCharacteristic);
                    bleScanner.setWriteCharacteristic(gattCharacteristic);
                }
            }
        }
        Log.d(TAG, "displayGattServices...");
    }

    /**
     * Returns null when no GATT exists, which registerCharacteristics treats as nothing to
     * register.
     */
    private List<BluetoothGattService> getGattServices() {
        if (BleEEGService.getInstance().getmBluetoothGatt() == null) {
            return null;
        }
        return BleEEGService.getInstance().getmBluetoothGatt().getServices();
    }

    @SuppressLint("MissingPermission")
    private void setCharacteristicNotify(BluetoothGattCharacteristic characteristic,
                                         boolean enabled) {
        // Without a GATT there is nothing to subscribe on, so the call is skipped.
        if (BleEEGService.getInstance().getmBluetoothGatt() == null) {
            Log.w(TAG, "mBluetoothGatt not initialized");
            return;
        }
        // Enables local delivery first. For the notify characteristic, the device also needs the
        // client configuration descriptor written below before it starts sending.
        BleEEGService.getInstance().getmBluetoothGatt().setCharacteristicNotification(characteristic, enabled);
        // The descriptor write happens only for the notify UUID. Any other characteristic gets
        // local notification only.
        if (BleEEGService.UUID_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(BleEEGService.DATA_CHANNEL_CHARACTERISTIC_CONFIG));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                BleEEGService.getInstance().getmBluetoothGatt().writeDescriptor(descriptor);
            }
        }
        Log.d(TAG, "setCharacteristicNotification...");
    }

    /**
     * 更新版本
     */
    private void downloadApk(String apkUrl, String apkName) {
        UpdateAppBean build = new UpdateAppBean();
        build.setApkFileUrl(apkUrl);
        String destPath = "";
        File destFile;

        // Picks the download directory. The external cache is used when external storage is
        // mounted or not removable, public Downloads is used if that path comes back empty, and
        // internal cache is used otherwise.
        String state = Environment.getExternalStorageState();
        /**
         * check the sdcard if usable and set the storage path for the download service
         */
        if (Environment.MEDIA_MOUNTED.equals(state)
                || !Environment.isExternalStorageRemovable()) {
            try {
                // If getExternalCacheDir returns null, the exception is caught and destPath stays
                // empty, which sends the code to the Downloads fallback.
                destPath = getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(destPath)) {//如果获取不到
                destFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                destPath = destFile.getAbsolutePath();//所以 destPath 不会是 null
            }
        } else {
            destFile = getCacheDir();
            destPath = destFile.getAbsolutePath();
        }
        build.setTargetPath(destPath);
        // The arguments are positional: DownloadTask.doInBackground reads URL, path, name and bean
        // by index 0 to 3, so this order must match.
        new DownloadTask().execute(apkUrl, destPath, apkName, build);
    }

    private String getWifiSsid(Context context) {
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Reads the SSID of the current Wi-Fi connection through WifiManager.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        Log.d("wifiInfo------", wifiInfo.toString());
        Log.d("SSID------", wifiInfo.getSSID());
        String wrappedSsid = wifiInfo.getSSID();
        String ssid = wrappedSsid;
        // Android reports a UTF-8 SSID wrapped in quotes, so the first and last characters are cut
        // off: the value with quotes around Home becomes Home.
        if (ssid.contains("\"")) {
            ssid = wrappedSsid.substring(1, wrappedSsid.length() - 1);
        }
        // "<unknown ssid>" 错误处理
        if (ssid.contains("unknown")) {
            ssid = "empty";
        }
        return ssid;
    }

    /**
     * Background steps: learn the server size, measure any partial file, and report resume
     * progress. onPostExecute then either offers install when sizes match or hands off to a ranged
     * download. totalBytes and downloadedBytes carry the result between the two steps.
     */
    class DownloadTask extends AsyncTask<Object, Object, File> {
        private String apkName;
        private long downloadedBytes = 0;
        private long totalBytes = 0;
        private UpdateAppBean config;

        /**
         * Launches the installer only if some activity can handle the install intent. Any failure
         * is passed to the library's exception handler and reported as false.
         */
        private boolean installApk(File src) {
            try {
                Intent intent = AppUpdateUtils.getInstallAppIntent(MainActivity.this, src);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (MainActivity.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    MainActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                ExceptionHandler handler = ExceptionHandlerHelper.getInstance();
                if (handler != null) {
                    handler.onException(e);
                }
                return false;
            }
            return true;
        }

        @Override
        protected File doInBackground(Object... values) {
            final String apkUrl = (String) values[0];
            String destPath = (String) values[1];
            apkName = (String) values[2];
            config = (UpdateAppBean) values[3];
            // Blocking network call, allowed here because doInBackground runs off the main thread.
            // Returns 0 when the request fails.
            totalBytes = fetchContentLength(apkUrl);
            // lastIndexOf keeps the leading slash, so a URL ending in /app.apk yields "/app.apk",
            // which joins directly onto destPath.
            String fileName = apkUrl.substring(apkUrl.lastIndexOf("/")); //裁切url取出文件名，如：subway_106b.apk
            File fileDest = new File(destPath + fileName);
            // downloadedBytes stays 0 when no earlier file exists, so the resume report below is
            // skipped.
            if (fileDest.exists()) {
                downloadedBytes = fileDest.length();
            }
            if (downloadedBytes > 0) {
                // Percentage of the file already on disk: 4,000 of 10,000 bytes gives 40.
                // totalBytes is boxed as a Long, which onProgressUpdate casts back.
                publishProgress((int) ((downloadedBytes / (totalBytes * 1.0)) * 100), totalBytes);
                try {
                    // Blocks this background thread for two seconds after the resume report,
                    // before onPostExecute continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
            return fileDest;
        }

        /**
         * Issues a GET and reads only the declared length before closing the body. A failed
         * request, exception or non-2xx status returns 0, and onPostExecute then takes the
         * download branch.
         */
        private long fetchContentLength(String url) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            try {

                Response realResponse = call.execute();
                if (realResponse != null && realResponse.isSuccessful()) {
                    long contentLength = realResponse.body().contentLength();
                    realResponse.body().close();
                    return contentLength;
                }
                if (realResponse != null) realResponse.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //网络不好的情况下，返回固定值
            return 0;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            //下载进度条 更新下载量
            int percent = (Integer) values[0];
            long downloaded = (Long) values[1];
            Map<String, Object> args = new HashMap<>();
            args.put("status", "downloading");
            args.put("progress", percent);
            scanChannel.invokeMethod("eventDownloading", args);
            // The same map is reused. The first call already sent "downloading", and the next call
            // carries "resumeDownloading".
            args.put("status", "resumeDownloading");

            // Below 100 percent, a toast also tells the user the download resumes from the earlier
            // progress.
            if (percent == 100) {
                args.put("progress", percent);
                scanChannel.invokeMethod("eventDownloading", args);
            } else {
                args.put("progress", percent);
                scanChannel.invokeMethod("eventDownloading", args);
                Toast.makeText(MainActivity.this, "将从上次的下载进度继续下载", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(final File file) {
            super.onPostExecute(file);
            // A complete earlier file, with size equal to the server's non-zero length, skips
            // downloading and shows a non-cancelable install dialog.
            if (totalBytes > 0 && downloadedBytes == totalBytes) {
                AlertDialog.Builder alertDialog =
                        new AlertDialog.Builder(MainActivity.this, R.style.Theme_Dialog);
                View view = View.inflate(MainActivity.this, R.layout.dialog_latest_downloaded, null);
                alertDialog.setView(view);
                View btnAppInstall = view.findViewById(R.id.install_btn);
                btnAppInstall.setOnClickListener(new View.OnClickListener() {//点击监听
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> args = new HashMap<>();
                        args.put("status", "downloaded");
                        args.put("progress", 100);//恒定值
                        scanChannel.invokeMethod("eventDownloading", args);
                        installApk(file);
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                // Otherwise the library downloader is given a ranged HttpManager, so only bytes
                // after downloadedBytes are fetched.
                HttpManager downloadListenerImpl = new RangeDownloadListener(downloadedBytes, totalBytes);
                config.setHttpManager(downloadListenerImpl);
                config.setApkName(apkName);
                DownloadService.DownloadCallback appUpdateCallback = new DownloadService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "onStart() called");
                        Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(float progress, long totalSize) {
                        // Converts progress within the ranged response into progress over the
                        // whole file. With 4,000 of 10,000 already on disk, a 6,000-byte remainder
                        // at 0.5 gives (3,000 + 4,000) / 10,000 = 0.7, sent as 70.
                        float percent = ((progress * totalSize + downloadedBytes) / totalBytes);
                        Log.d(TAG, "onProgress() called with: progress = [" + percent + "], totalSize = [" + totalSize + "]");
                        percent = percent * 100;
                        String percentStr = "" + Math.round(percent);
                        Log.i(TAG, percentStr);
                        String count = String.format("%.1f", percent);
                        Map<String, Object> args = new HashMap<>();
                        args.put("progress", (int) percent);
                        args.put("status", "downloading");
                        scanChannel.invokeMethod("eventDownloading", args);
                    }

                    @Override
                    public boolean onFinish(File file) {
                        // Reports 100 and starts the install directly, with no dialog on this
                        // path.
                        Log.d(TAG, "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                        Map<String, Object> args = new HashMap<>();
                        args.put("status", "downloaded");
                        args.put("progress", 100);//恒定值
                        scanChannel.invokeMethod("eventDownloading", args);
                        installApk(file);
                        return false;
                    }

                    @Override
                    public boolean onInstallAppAndAppOnForeground(File file) {
                        Log.d(TAG, "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                        return false;
                    }

                    @Override
                    public void setMax(long totalSize) {
                        Log.d(TAG, "setMax() called with: totalSize = [" + totalSize + "]");
                    }
                };
                UpdateAppManager.download(MainActivity.this, config, appUpdateCallback);
            }
        }

    }

    /**
     * Writes a response body into an existing or new file, starting at startOffset, so a ranged
     * response appends where the earlier download stopped. Progress is computed over this
     * response's bytes only.
     */
    abstract class ResumableFileCallback extends Callback<RandomAccessFile> {
        private String directory, fileName;
        private long startOffset;

        public ResumableFileCallback(String directory, String fileName, long startOffset) {
            this.directory = directory;
            this.fileName = fileName;
            this.startOffset = startOffset;
        }

        @Override
        public RandomAccessFile parseNetworkResponse(Response response, final int id) throws Exception {
            return writeResponseToFile(response, id);
        }


        /**
         * directory and fileName are concatenated with no separator added, so the separator must
         * come with one of them.
         */
        public RandomAccessFile writeResponseToFile(Response response, final int id) throws IOException {
            InputStream is = null;
            final byte[] buf = new byte[2048];
            int len = 0;
            RandomAccessFile randomAccessFile = null;
            try {
                is = response.body().byteStream();
                final long total = response.body().contentLength();
                int sum = 0;
                // 从已下载的位置继续写入
                randomAccessFile = new RandomAccessFile(directory + fileName, "rw");
                // Seeking to the offset before writing overwrites any bytes past it and keeps the
                // earlier part of the file.
                randomAccessFile.seek(startOffset);
                while ((len = is.read(buf)) != -1) {
                    // sum counts only bytes of this response. Dividing by this response's content
                    // length gives the 0 to 1 fraction that the onProgress formula in DownloadTask
                    // expects.
                    sum += len;
                    randomAccessFile.write(buf, 0, len);
                    final long current = sum;
                    // Progress is posted through OkHttpUtils' delivery executor instead of being
                    // called on the reading thread.
                    OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(current * 1.0f / total, total, id);
                        }
                    });
                }

                return randomAccessFile;
            } finally {
                // The body, stream and file are closed whether the loop ends or throws. A close
                // failure is only logged.
                try {
                    response.body().close();
                    if (is != null) is.close();
                    if (randomAccessFile != null) randomAccessFile.close();
                } catch (IOException e) {
                    Log.e("SecondActivity", "exception=" + e);
                }
            }
        }
    }

    /**
     * HttpManager that resumes a download by requesting the bytes from rangeStart to the end and
     * writing them at that offset. rangeStart and totalLength come from DownloadTask's
     * measurements.
     */
    class RangeDownloadListener implements HttpManager {

        private long rangeStart, totalLength;

        public RangeDownloadListener(long rangeStart, long totalLength) {
            this.rangeStart = rangeStart;
            this.totalLength = totalLength;
        }

        @Override
        public void download(@NonNull String url, @NonNull final String directory, @NonNull final String fileName, @NonNull final HttpManager.FileCallback callback) {
            // The header for rangeStart 4,000 reads "bytes=4000-", asking the server for
            // everything from that byte onward.
            OkHttpUtils.get().url(url)
                    .addHeader("RANGE", "bytes=" + rangeStart + "-").build().execute(new ResumableFileCallback(directory, fileName, rangeStart) {

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    callback.onProgress(progress, total);
                }

                @Override
                public void onResponse(final RandomAccessFile randomAccessFile, final int id) {
                    // Completion reports the file by its path, built from the same directory and
                    // name that ResumableFileCallback wrote to.
                    callback.onResponse(new File(directory + fileName));
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    callback.onBefore();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * 请求蓝牙的相关权限，如果用户不给予权限或者拒绝，无法进行蓝牙连接
     */
    private void requestBlePermissions() {
        // Bluetooth permissions depend on the platform level: SCAN, ADVERTISE and CONNECT from
        // Android 12, and the legacy BLUETOOTH permission before that.
        List<String> requestPermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// Android 12
            requestPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            requestPermissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            requestPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            requestPermissionList.add(Manifest.permission.BLUETOOTH);
        }

        // Fine location is added only when it is missing. When it is already granted, the
        // enable-Bluetooth prompt opens right away, before the permission request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            //去开启蓝牙
            BluetoothAdapter mBluetoothAdapter = BleEEGService.getInstance().getBleAdapter();
            // From Android 12, the enable prompt needs BLUETOOTH_CONNECT, so it opens only once
            // that permission is already held.
            if (!mBluetoothAdapter.isEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableBtIntent, 100);
            }
        }
        // Always sent with code 101, even if everything is granted, so onRequestPermissionsResult
        // gets a second chance to ask for Bluetooth to be turned on.
        ActivityCompat.requestPermissions(this, requestPermissionList.toArray(new String[0]), 101);
    }

    /**
     * Reads the SSID synchronously and sends it through handler code 5, which wraps it as
     * "wifiName" on "eventWifi".
     */
    private void sendWifiSsid() {
        Message message = new Message();
        message.what = 5;
        message.obj = getWifiSsid(getContext());
        eventHandler.sendMessage(message);
    }

    /**
     * 跳转到通知设置界面
     */
    public static void openNotificationSettings(Activity activity) {
        // From Android O, opens the app's notification settings page. Older versions fall back to
        // the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            activity.startActivity(intent);
        } else {
            openAppSettings(activity);
        }
    }

    /**
     * Tries the app details page first and falls back to the general settings screen if launching
     * it throws.
     */
    public static void openAppSettings(Activity activity) {
        try {
            openAppDetailsSettings(activity);
        } catch (Exception e) {
            e.printStackTrace();
            openGeneralSettings(activity);
        }
    }

    /**
     * Launching it can throw when no activity handles the intent. openAppSettings catches that
     * case.
     */
    public static void openAppDetailsSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Last fallback. A failure here is only printed, so the user may see no screen at all.
     */
    public static void openGeneralSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
