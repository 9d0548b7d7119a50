/*
 * Robolectric tests that drive the app through host.Host. run takes command lines, such as a Dart
 * call on a channel, a device advert, a permission grant, a broadcast or a tap, and gives back a
 * list of output lines, which each test compares with what the app should produce. Commands and
 * expected lines are built from the prefixes below.
 */
package com.valnotix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job of the app, run through MainActivity as the start command runs it (see host.Host for the steps). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of a Dart call on the scan method channel; the method name and its JSON arguments
     * follow.
     */
    private static final String SCAN = "com.valnotix.sleep/aio/scan ";
    private static final String TO_DART = "dart: com.valnotix.sleep/aio/scan ";
    private static final String HEADBAND = "device FLEX_AIO_00011 00:11:22:33:44:55";
    private static final String CONNECT = SCAN + "eventConnectAIO {\"deviceName\": \"FLEX_AIO_00011\", \"mac\": \"00:11:22:33:44:55\"}";
    /**
     * Opening of the eventConnectStatus reply, cut before the isConnected value so that a test
     * appends true or false and the mac.
     */
    private static final String STATUS = TO_DART + "eventConnectStatus {\"channelName\": \"scan\", \"code\": 101, \"deviceName\": \"FLEX_AIO_00011\", \"isConnected\": ";

    /**
     * A new Host per test, since JUnit 4 creates a fresh test-class instance for each test method.
     * The lambda does nothing with its argument.
     */
    private final Host host = new Host(line -> { });

    @Test
    public void startRegistersChannelsAndBluetoothReceiver() throws Exception {
        // Expects a receiver for Bluetooth state changes once the app starts, and isOpen false
        // when asked before any "bluetooth on".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        assertEquals(List.of(TO_DART + "eventBleCentralState {\"isOpen\": false}"), host.run(SCAN + "eventBleCentralState"));
    }

    @Test
    public void permissionsAskForLocationUntilGrantedThenEnableBluetoothOnceAllowed() throws Exception {
        String ble = "android.permission.BLUETOOTH_SCAN, android.permission.BLUETOOTH_ADVERTISE, android.permission.BLUETOOTH_CONNECT";
        // Request code 101 asks for the three Bluetooth permissions plus fine location while
        // location is missing. After "grant", only the Bluetooth three are asked for.
        assertEquals(List.of("permissions: request 101 [" + ble + ", android.permission.ACCESS_FINE_LOCATION]"),
                host.run("com.valnotix.sleep/requestPermission eventOpenPermission"));
        assertEquals(List.of("permissions: request 101 [" + ble + "]"),
                host.run("grant android.permission.ACCESS_FINE_LOCATION", "com.valnotix.sleep/requestPermission eventOpenPermission"));
        // Once the permissions are allowed, the app asks to enable Bluetooth with request code
        // 100. A result of -1, which is Activity.RESULT_OK, gives a toast.
        assertEquals(List.of("activity: request 100 #Intent;action=android.bluetooth.adapter.action.REQUEST_ENABLE;end", "toast: 蓝牙已开启"),
                host.run("allow", "result 100 -1"));
    }

    @Test
    public void bluetoothStateIsSentWhenItChangesAndWhenAsked() throws Exception {
        // Each adapter broadcast is forwarded as it comes, and an explicit eventBleCentralState
        // reports the latest state, false after "bluetooth off".
        assertEquals(List.of(TO_DART + "eventBleCentralState {\"isOpen\": true}", TO_DART + "eventBleCentralState {\"isOpen\": false}",
                        TO_DART + "eventBleCentralState {\"isOpen\": false}"),
                host.run("bluetooth on", "bluetooth off", SCAN + "eventBleCentralState"));
    }

    @Test
    public void scanSendsEachNamedDeviceUntilStopped() throws Exception {
        // Two adverts from 00:11:22:33:44:55 give one event, and after eventStopScanAIO the third
        // device is not reported.
        assertEquals(List.of("dart: com.valnotix.sleep/aio event {\"deviceName\": \"FLEX_AIO_00011\", \"mac\": \"00:11:22:33:44:55\"}",
                        "dart: com.valnotix.sleep/aio event {\"deviceName\": \"FLEX_AIO_00012\", \"mac\": \"00:11:22:33:44:66\"}"),
                host.run("listen com.valnotix.sleep/aio", SCAN + "eventScanAIO", HEADBAND, HEADBAND, "device FLEX_AIO_00012 00:11:22:33:44:66",
                        SCAN + "eventStopScanAIO", "device FLEX_AIO_00013 00:11:22:33:44:77"));
    }

    @Test
    public void connectSwitchesNotificationsOnAndDisconnectReportsTheConnectedDevice() throws Exception {
        // A connect request with an empty deviceName is expected to produce nothing: no write and
        // no status.
        assertEquals(List.of(), host.run(SCAN + "eventScanAIO", HEADBAND, "device FLEX_AIO_00012 00:11:22:33:44:66",
                SCAN + "eventConnectAIO {\"deviceName\": \"\", \"mac\": \"00:11:22:33:44:55\"}"));
        // Connecting writes [1, 0], the notification-enable value of the config descriptor, then
        // reports isConnected true with code 101. The later advert gives nothing, because no one
        // listens on the event stream, and disconnect reports false for the connected mac.
        assertEquals(List.of("device: 00:11:22:33:44:55 got [1, 0]", STATUS + "true, \"mac\": \"00:11:22:33:44:55\"}",
                        STATUS + "false, \"mac\": \"00:11:22:33:44:55\"}"),
                host.run(CONNECT, "device FLEX_AIO_00012 00:11:22:33:44:66", SCAN + "eventDisConnectAIO"));
    }

    @Test
    public void commandIsWrittenToTheDevice() throws Exception {
        // Leaves a connected headband, which these tests need before writing or notifying; the
        // output of this run is not checked.
        host.run(HEADBAND, CONNECT);
        assertEquals(List.of("device: 00:11:22:33:44:55 got [170, 1, 255]"), host.run(SCAN + "eventBluetooth [170, 1, 255]"));
    }

    @Test
    public void notifiedDataReachesDartButNotItsQuickRepeat() throws Exception {
        // The same payload notified twice in a row reaches Dart once, and a changed last byte
        // passes again. Bytes go out unsigned, as 170 and not -86.
        host.run(HEADBAND, CONNECT);
        String data = TO_DART + "eventBluetooth {\"cmd\": [170, 85, 6, 0, 1, ";
        assertEquals(List.of(data + "7], \"deviceName\": \"FLEX_AIO_00011\"}", data + "8], \"deviceName\": \"FLEX_AIO_00011\"}"),
                host.run("notify 00:11:22:33:44:55 170 85 6 0 1 7", "notify 00:11:22:33:44:55 170 85 6 0 1 7", "notify 00:11:22:33:44:55 170 85 6 0 1 8"));
    }

    @Test
    public void userInfoBecomesTokenTimeAndUserIdBytes() throws Exception {
        // The expected bytes follow from Codec. "tké" is UTF-8 116, 107, 195, 169. "1700000000" is
        // 0x6553F100, which little-endian is 0, 241, 83, 101. "42" is 52, 50.
        assertEquals(List.of(TO_DART + "eventEndianUser {\"endian\": [[116, 107, 195, 169], [0, 241, 83, 101], [52, 50]]}"),
                host.run(SCAN + "eventEndianUser {\"token\": \"tké\", \"userId\": \"42\", \"time\": \"1700000000\"}"));
    }

    @Test
    public void wifiNameAndPasswordBecomeFixedFieldsCutToSize() throws Exception {
        // A 70-byte name is cut to a 64-byte field, and "pw" fills a 20-byte field as 112, 119 and
        // 18 zeros.
        String name = "n".repeat(70);
        String wifi = host.run(SCAN + "eventEndianWifi {\"wifi\": \"" + name + "\", \"pass\": \"pw\"}").get(0);
        assertEquals(TO_DART + "eventEndianWifi {\"endian\": [[" + "110, ".repeat(63) + "110], [112, 119" + ", 0".repeat(18) + "]]}", wifi);
    }

    @Test
    public void wifiNameIsSentWithoutQuotesOrAsEmpty() throws Exception {
        // With no wifi name known, the reply carries the text "empty". After "wifi HomeNet", the
        // name arrives without the quotes Android puts around an SSID.
        assertEquals(List.of(TO_DART + "eventWifi {\"wifiName\": \"empty\"}", TO_DART + "eventWifi {\"wifiName\": \"HomeNet\"}"),
                host.run(SCAN + "eventWifi", "wifi HomeNet", SCAN + "eventWifi"));
    }

    @Test
    public void upgradeDownloadsResumesAndOffersTheInstall() throws Exception {
        Path served = Files.createTempDirectory("served");
        byte[] apk = new byte[9000];
        new Random(1).nextBytes(apk);
        Files.write(served.resolve("app.apk"), apk);
        String upgrade = SCAN + "eventAppUpgrade {\"apkUrl\": \"${server}/app.apk\", \"apkName\": \"app.apk\"}";
        host.run("server " + served);
        // On a first download the first two lines are the start toast and progress 22. The last
        // three lines are the 100% downloaded event, the install intent for the file, and the
        // check that the saved file equals the 9000 served bytes.
        List<String> fresh = host.run(upgrade, "check app.apk");
        assertEquals(List.of("toast: 开始下载", TO_DART + "eventDownloading {\"progress\": 22, \"status\": \"downloading\"}"), fresh.subList(0, 2));
        assertTrue(fresh.get(fresh.size() - 3), fresh.get(fresh.size() - 3).endsWith("{\"progress\": 100, \"status\": \"downloaded\"}"));
        assertTrue(fresh.get(fresh.size() - 2).matches("activity: file:.*/app.apk#Intent;type=application/vnd.android.package-archive;.*"));
        assertEquals("check: app.apk is the served file, 9000 bytes", fresh.get(fresh.size() - 1));

        // With the complete file already there, the request reports 100 at once and shows the
        // Install dialog. Tapping install_btn then offers the same install intent.
        assertEquals(List.of(TO_DART + "eventDownloading {\"progress\": 100, \"status\": \"downloading\"}",
                TO_DART + "eventDownloading {\"progress\": 100, \"status\": \"resumeDownloading\"}", "dialog: [Install]",
                TO_DART + "eventDownloading {\"progress\": 100, \"status\": \"downloaded\"}", fresh.get(fresh.size() - 2)), host.run(upgrade, "tap install_btn"));

        // 4500 cached bytes out of 9000 make the resumed download start at 50. The download then
        // continues, and the saved file must still equal the served one.
        List<String> resumed = host.run("cached app.apk 4500", upgrade, "check app.apk");
        assertEquals(List.of(TO_DART + "eventDownloading {\"progress\": 50, \"status\": \"downloading\"}",
                TO_DART + "eventDownloading {\"progress\": 50, \"status\": \"resumeDownloading\"}", "toast: 将从上次的下载进度继续下载", "toast: 开始下载",
                TO_DART + "eventDownloading {\"progress\": 72, \"status\": \"downloading\"}"), resumed.subList(0, 5));
        assertEquals("check: app.apk is the served file, 9000 bytes", resumed.get(resumed.size() - 1));

        // A file the server lacks ends in the start toast and then the failure toast from
        // UpdateAppManager's onError.
        assertEquals(List.of("toast: 开始下载", "toast: 下载失败"), host.run(SCAN + "eventAppUpgrade {\"apkUrl\": \"${server}/missing.apk\", \"apkName\": \"missing.apk\"}"));
    }

    @Test
    public void notificationSettingsOpenAndResumeReportsWhileSwitchedOn() throws Exception {
        // eventJumpAppManagerPush opens the app's notification settings, with the app's uid as an
        // int CHANNEL_ID extra. After eventOpenPushNoti, resume reports pushOpen true.
        assertEquals(List.of("activity: #Intent;action=android.settings.APP_NOTIFICATION_SETTINGS;i.android.provider.extra.CHANNEL_ID="
                        + RuntimeEnvironment.getApplication().getApplicationInfo().uid + ";S.android.provider.extra.APP_PACKAGE=com.valnotix.doctor;end",
                TO_DART + "eventOpenPushNoti {\"pushOpen\": true}"), host.run(SCAN + "eventJumpAppManagerPush", SCAN + "eventOpenPushNoti", "pause", "resume"));
        assertEquals(List.of(), host.run(SCAN + "eventClosePushNoti", "pause", "resume"));
    }

    @Test
    public void photosAreUploadedAndAFailureAnswersMinusOne() throws Exception {
        Path photos = Files.createTempDirectory("photos");
        Files.write(photos.resolve("a.jpg"), new byte[1234]);
        Files.write(photos.resolve("b.jpg"), new byte[56]);
        host.run("server " + photos);
        // The test server answers with each part's name and size and code 200. The missing c.jpg
        // fails while the body is written, which gives code -1 and the file error's message.
        assertEquals(List.of(TO_DART + "eventUploadPhoto {\"body\": \"[{\"name\": \"a.jpg\", \"size\": 1234}, {\"name\": \"b.jpg\", \"size\": 56}]\", \"code\": 200}",
                        TO_DART + "eventUploadPhoto {\"body\": \"" + photos + "/c.jpg (No such file or directory)\", \"code\": -1}"),
                host.run(SCAN + "eventUploadPhoto [\"${server}/upload\", \"" + photos + "/a.jpg\", \"" + photos + "/b.jpg\"]",
                        SCAN + "eventUploadPhoto [\"${server}/upload\", \"" + photos + "/c.jpg\"]"));
    }

    @Test
    public void oneKeyLoginHandsThePageTokenToDart() throws Exception {
        List<String> login = host.run("com.valnotix.sleep/oneKeyLogin eventOneKeyLogin");
        // Request code 1 starts the login page, the page's result code 3 is passed on, and Dart
        // then gets a 36-character token.
        assertEquals(List.of("activity: request 1 #Intent;component=com.valnotix.doctor/onekey.OneKeyLoginActivity;end", "result: request 1 code 3"),
                login.subList(0, 2));
        assertTrue(login.get(2), login.get(2).matches("dart: com.valnotix.sleep/oneKeyLogin jumpOneKeyLoginAndroid \\{\"token\": \"[-0-9a-f]{36}\"}"));
        // A result of 0, which is Activity.RESULT_CANCELED, for request 1 sends nothing to Dart.
        assertEquals(List.of(), host.run("result 1 0"));
    }
}
