// Stand-in for the phone and the Dart side (the hosts): starts MainActivity under Robolectric with the Flutter
// stand-in and runs steps, one a line, as README.md lists them. After each step the main looper is run and
// background work awaited; then everything the app sent to Dart, started, asked for or showed is printed, in order.
// Robolectric's Bluetooth shadows stand in for the radio and the headband.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnotix.doctor.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import valnotix.sdk.core.bleDeviceSdk.sdklib.ble.BleEEGService;

public class Host {
    private final Consumer<String> print;
    private final List<String> printed = new ArrayList<>();
    private final ActivityController<MainActivity> controller;
    private final MainActivity activity;
    private final DartExecutor dart;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /** The headbands in range, by MAC, and the link each accepted. */
    private final Map<String, BluetoothDevice> devices = new HashMap<>();
    private final Map<BluetoothGatt, byte[]> links = new HashMap<>();
    private Server server;
    private int sentSeen;
    private int toastsSeen;
    private int dialogsSeen;
    private ShadowActivity.PermissionsRequest permissionsSeen;

    public Host(Consumer<String> print) {
        this.print = print;
        // the phone's package installer
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(installer);
        // Robolectric's package manager has no installer of its own, so without this filter an
        // intent to view an APK would resolve to no activity.
        packages.addIntentFilterForActivity(installer, IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        settle();
    }

    /** Runs the steps; answers what they printed. */
    public List<String> run(String... steps) throws Exception {
        int from = printed.size();
        for (String line : steps) {
            if (!line.isBlank() && !line.startsWith("#")) {
                line = server == null ? line : line.replace("${server}", server.url());
                print.accept("> " + line);
                step(line);
                settle();
            }
        }
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    private void step(String line) throws Exception {
        String[] word = line.trim().split("\\s+", 3);
        switch (word[0]) {
            case "listen":
                dart.listen(word[1]);
                break;
            case "device": // a headband advertising: device NAME MAC
                BluetoothDevice device = adapter.getRemoteDevice(word[2]);
                shadowOf(device).setName(word[1]);
                devices.put(word[2], device);
                // The result carries no scan record and a fixed signal of -50 dBm, where a real
                // advertisement brings its record and a varying signal.
                ScanResult result = new ScanResult(device, null, -50, 0);
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    // The callbacks are called directly, so any filters or settings the app gave
                    // the scanner are not applied and every callback sees every headband.
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                break;
            case "notify": // the headband notifies bytes: notify MAC b0 b1 …
                for (BluetoothGatt gatt : links.keySet()) {
                    if (gatt.getDevice().getAddress().equals(word[1]) && shadowOf(gatt).isConnected()) {
                        BluetoothGattCharacteristic notify = gatt.getServices().get(0).getCharacteristic(BleEEGService.UUID_NOTIFY_CHARACTERISTIC);
                        notify.setValue(bytes(word[2]));
                        // The change reaches the app's callback at once, on this thread, whether
                        // or not the app has enabled notifications on the characteristic first.
                        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
                    }
                }
                break;
            case "bluetooth": // bluetooth on|off
                int state = word[1].equals("on") ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
                shadowOf(adapter).setState(state);
                activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
                break;
            case "grant":
                shadowOf(activity.getApplication()).grantPermissions(word[1]);
                break;
            case "allow": // the user allows every permission of the last request
                shadowOf(activity.getApplication()).grantPermissions(permissionsSeen.requestedPermissions);
                activity.onRequestPermissionsResult(permissionsSeen.requestCode, permissionsSeen.requestedPermissions,
                        new int[permissionsSeen.requestedPermissions.length]); // all PERMISSION_GRANTED
                break;
            case "result": // a system activity's result: result REQUEST RESULT
                shadowOf(activity).callOnActivityResult(Integer.parseInt(word[1]), Integer.parseInt(word[2]), null);
                break;
            case "tap": // a view of the dialog on screen, by id
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(activity.getResources().getIdentifier(word[1], "id", activity.getPackageName())).performClick();
                break;
            case "wifi": // wifi [SSID]: the network the phone is on
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                if (word.length > 1) {
                    shadowOf(wifi).setSSID(word[1]);
                }
                shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "server": // server FOLDER: serve it; ${server} in later steps is its address
                server = new Server(Path.of(word[1]));
                out("server: " + server.url() + " serves " + word[1] + "; uploads are kept in " + server.uploads);
                break;
            case "cached": // cached FILE BYTES: the app's download folder holds the first BYTES of the served FILE
                byte[] served = Files.readAllBytes(server.folder.resolve(word[1]));
                Files.write(downloaded(word[1]), Arrays.copyOf(served, Integer.parseInt(word[2])));
                break;
            case "check": // check FILE: the downloaded FILE against the served one
                byte[] mine = Files.readAllBytes(downloaded(word[1]));
                boolean same = Arrays.equals(mine, Files.readAllBytes(server.folder.resolve(word[1])));
                out("check: " + word[1] + (same ? " is the served file, " : " differs from the served file, ") + mine.length + " bytes");
                break;
            default: // a call from Dart: CHANNEL METHOD [JSON arguments]
                dart.call(word[0], word[1], word.length > 2 ? json(new JSONTokener(word[2]).nextValue()) : null);
        }
    }

    private Path downloaded(String name) {
        return new File(activity.getExternalCacheDir(), name).toPath();
    }

    private static byte[] bytes(String numbers) {
        String[] each = numbers.trim().split("\\s+");
        byte[] bytes = new byte[each.length];
        for (int i = 0; i < each.length; i++) {
            bytes[i] = (byte) Integer.parseInt(each[i]);
        }
        return bytes;
    }

    /** JSON as Flutter's codec hands it to Java: HashMap, ArrayList, String, Integer … */
    private static Object json(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(json(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }

    /** Runs the main looper until the app and its background work are quiet. */
    private void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0, quiet = 0; quiet < 5 && round < 1500; round++) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (!main.getNextScheduledTaskTime().isZero()) { // one task at a time: what each does is printed in order
                // runOneTask moves the looper's clock forward to the task's time, so delays the
                // app posts pass at once rather than in real time.
                main.runOneTask();
                acceptLinks();
                report();
            }
            main.idle();
            acceptLinks();
            report();
            boolean busy = tasks.getTaskCount() != tasks.getCompletedTaskCount()
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A headband in range accepts the app's connection and offers its notify and write characteristics. */
    private void acceptLinks() {
        for (BluetoothDevice device : devices.values()) {
            for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
                if (links.containsKey(gatt)) {
                    continue;
                }
                BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleEEGService.UUID_NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleEEGService.DATA_CHANNEL_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notify);
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleEEGService.NOTIFY_WRITE_CHARACTERISTIC), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(notify);
                links.put(gatt, null);
                // The link comes up as soon as the app asks, with no radio delay and no failure,
                // for every headband that a device step has named.
                shadowOf(gatt).notifyConnection(device.getAddress());
            }
        }
    }

    /** Prints what the app did since the last report. */
    private void report() {
        while (sentSeen < dart.sent.size()) {
            out("dart: " + dart.sent.get(sentSeen++));
        }
        for (Map.Entry<BluetoothGatt, byte[]> link : links.entrySet()) {
            byte[] written = shadowOf(link.getKey()).getLatestWrittenBytes();
            if (written != link.getValue()) {
                link.setValue(written);
                out("device: " + link.getKey().getDevice().getAddress() + " got " + DartExecutor.format(written));
            }
        }
        ShadowActivity.PermissionsRequest permissions = shadowOf(activity).getLastRequestedPermission();
        if (permissions != null && permissions != permissionsSeen) {
            permissionsSeen = permissions;
            out("permissions: request " + permissions.requestCode + " " + Arrays.toString(permissions.requestedPermissions));
        }
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                continue; // printed as "permissions:" above
            }
            out("activity: " + (started.requestCode < 0 ? "" : "request " + started.requestCode + " ") + started.intent.toUri(0));
            runOwn(started);
        }
        List<android.widget.Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) {
            List<CharSequence> texts = new ArrayList<>();
            texts(dialogs.get(dialogsSeen++).getWindow().getDecorView(), texts);
            out("dialog: " + texts);
        }
    }

    /** An activity the app declares, started for a result, runs; its result goes back as Android hands it. */
    private void runOwn(ShadowActivity.IntentForResult started) {
        ComponentName component = started.intent.getComponent();
        if (started.requestCode < 0 || component == null || !component.getPackageName().equals(activity.getPackageName())
                || activity.getPackageManager().resolveActivity(started.intent, 0) == null) {
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // The page is only set up, and its result is handed back at once whether or not it
            // finished, where Android delivers a result only once the page finishes.
            Activity page = Robolectric.buildActivity(type, started.intent).setup().get();
            out("result: request " + started.requestCode + " code " + shadowOf(page).getResultCode());
            shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void texts(View view, List<CharSequence> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void out(String line) {
        printed.add(line);
        print.accept(line);
    }
}
