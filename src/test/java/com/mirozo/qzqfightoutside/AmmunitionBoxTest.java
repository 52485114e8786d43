/*
 * Runs the referee's ammunition-box screens against Robolectric's Bluetooth shadows. The test
 * turns on BLE, opens the scan screen and hands scan results to the callbacks the app registered.
 * It taps a device to connect, then acts as the box by setting the UART characteristic value and
 * calling the app's GATT callback. Frames the app wrote are read back from the shadow GATT. The
 * shared uart characteristic and the gatt captured at connect time link box(), notifyFromBox() and
 * the write checks, so a box must be built and connected before any frame is sent.
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.me.ammunition.ModifyAmmunitionBoxActivity;
import com.mirozo.qzqfightoutside.me.ammunition.RBleService;
import com.mirozo.qzqfightoutside.me.ammunition.RefereeBleConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referee finds an ammunition box over BLE and reads and writes its settings. */
@RunWith(RobolectricTestRunner.class)
public class AmmunitionBoxTest {
    /**
     * As a rule it finishes every screen the test started once the test ends.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    private BluetoothAdapter adapter;
    /**
     * This stays null until the app connects to a box built by box(), whose interceptor stores the
     * handle.
     */
    private BluetoothGatt gatt;
    /**
     * One characteristic serves both ways: the app writes commands to it, and notifyFromBox pushes
     * the box's frames through it.
     */
    private final BluetoothGattCharacteristic uart = new BluetoothGattCharacteristic(
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);

    @Before
    public void bluetoothOn() {
        Context context = RuntimeEnvironment.getApplication();
        // The device reports BLE support and coarse location is granted before any screen opens.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is switched on so the scan screen finds Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void forgetTheBox() {
        // Runs after each test, so the next test starts with RBleService cleared.
        RBleService.clearInstance();
    }

    @Test
    public void refereeFindsABoxByItsNameAndConnects() {
        BluetoothDevice box = box("AH-0001", "00:11:22:33:44:01", true);
        openScan();
        // a gun and a second device with the same name are left out
        scan(box, device("QZQ-R1", "00:11:22:33:44:02"), device("AH-0001", "00:11:22:33:44:03"));
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        // Only one of the three scanned devices becomes a row.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        connect(list);
        app.waitForActivity(ModifyAmmunitionBoxActivity.class);
        assertEquals("已连接，战甲名：AH-0001", app.text("ble_name"));
        // the screen asks the box for its settings
        assertArrayEquals(new byte[]{0x02, '1', '?', 0x03}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void refereeReadsAndWritesTheBoxSettings() {
        BluetoothDevice box = box("AH-0002", "00:11:22:33:44:11", true);
        openScan();
        scan(box);
        connect((RecyclerView) app.find("recyclerView"));
        app.waitForActivity(ModifyAmmunitionBoxActivity.class);
        // the box answers: rifle, burst, 90 dB, start voice on, ..., box 50 rounds, gun 30 rounds
        notifyFromBox(new byte[]{0x02, 0x3B, '0', '3', '2', '3', '1', '1', '2', '1', '1', '2', '2', 0x10 + 50, 0x10 + 30, 0, 0, 0x03});
        // The frame is handled through the callback and the main looper, so the test polls. The
        // checks tie the byte 0x10 + 30 to the shown gun count "30" and 0x10 + 50 to the box count
        // "50".
        assertTrue(app.waitFor(() -> app.text("gun_bullet_count").equals("30"), 3000));
        assertEquals("50", app.text("ammunition_bullet_count"));
        // a pistol presets 14 rounds, single shot; the box no longer regenerates (不使用 is type 2)
        clickItem("gun_type_recycler", 5);
        // Position 2 of the restore list is picked.
        clickItem("box_restore_recycler", 2);
        app.click("set_ammunition");
        // The whole frame is compared: the box count byte stays 0x10 + 50 from the read, and the
        // gun count becomes 0x10 + 14 from the pistol preset.
        assertArrayEquals(new byte[]{0x02, ':', 0, '5', '1', '3', '1', '1', '2', '1', '2', '2', '2', 0x10 + 50, 0x10 + 14, 0, 0, 0x03},
                shadowOf(gatt).getLatestWrittenBytes());
        // The box answers the write, and the screen then shows its success dialog.
        notifyFromBox(new byte[]{0x02, 0x3A, '0', '5', '1', '3', '1', '1', '2', '1', '2', '2', '2', 0x10 + 50, 0x10 + 14, 0, 0, 0x03});
        assertTrue(app.waitFor(() -> app.dialog() != null, 3000));
        app.find("修改成功");
        app.click("确定");
        // Confirming the dialog closes the settings screen.
        assertTrue(app.waitFor(() -> !(app.current() instanceof ModifyAmmunitionBoxActivity), 3000));
    }

    @Test
    public void aBoxThatDoesNotAnswerTimesOut() {
        // This box gets no UART service and is never reported connected, so the app waits in vain.
        BluetoothDevice box = box("AH-0003", "00:11:22:33:44:21", false);
        openScan();
        scan(box);
        connect((RecyclerView) app.find("recyclerView"));
        // The looper clock jumps 9 s at once; app.idle follows real time and would need 9 real
        // seconds to pass the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("蓝牙连接超时，请重试", AppDriver.lastToast());
        // After the timeout the app stays on the scan screen.
        assertTrue(app.current() instanceof RefereeBleConnectActivity);
    }

    private void openScan() {
        app.consentAndLogin("referee");
        app.click("ammunition_box");
        app.waitForActivity(RefereeBleConnectActivity.class);
        // The test waits until the app has started a scan, that is, until a callback is registered
        // with the shadow scanner.
        assertTrue(app.waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 3000));
    }

    /** The devices the radio hears, handed to the app's running scans. */
    private void scan(BluetoothDevice... devices) {
        // The callbacks are copied, so a callback that stops or restarts the scan cannot change
        // the list being iterated.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            for (BluetoothDevice d : devices) {
                // The result has RSSI -50, timestamp 0 and no scan record; the name comes from the
                // shadow device.
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, null, -50, 0));
            }
        }
        app.idle(50);
    }

    private void connect(RecyclerView list) {
        FightHistoryTest.showRow(list, 0);
        app.click(app.row(list, 0));
        app.idle(50);
        // Connecting asks for confirmation first.
        app.click("确定");
    }

    private static BluetoothDevice device(String name, String address) {
        // A shadow device at the given address, with only its name set.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** A box: its GATT offers the UART service (ffe0/ffe1) only when it answers. */
    private BluetoothDevice box(String name, String address, boolean answers) {
        BluetoothDevice d = device(name, address);
        BluetoothGattService uartService = new BluetoothGattService(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uartService.addCharacteristic(uart);
        // The interceptor runs when the app connects, and it keeps the GATT handle for later
        // notifications and write checks.
        shadowOf(d).setGattConnectionInterceptor(g -> {
            gatt = g;
            if (answers) {
                // Only an answering box offers the service and shows up as connected in the
                // manager; otherwise the app hears nothing back.
                shadowOf(g).addDiscoverableService(uartService);
                shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, d);
            }
        });
        return d;
    }

    private void notifyFromBox(byte[] frame) {
        uart.setValue(frame);
        // The frame is delivered through the app's own GATT callback, just as a notification from
        // the box would be.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, uart);
        app.idle(50);
    }

    private void clickItem(String recycler, int position) {
        RecyclerView rv = (RecyclerView) app.find(recycler);
        // The row is brought into view before it is tapped.
        FightHistoryTest.showRow(rv, position);
        app.click(app.row(rv, position));
        app.idle(50);
    }
}
