package com.mirozo.qzqfightoutside.player;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The player's BLE gun/vest as Robolectric's Bluetooth shadows see it: it advertises under its name,
 * offers the 0000ffe0 service with the 0000ffe1 characteristic, records what the app writes,
 * answers the version query and echoes the hp commands ('M', 'G') as the device does, and sends
 * the frames a test gives it as notifications.
 */
public class FakeGun {
    public final BluetoothDevice device;
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    public byte[] version = BleStateBean.DEVICE_VERSION3;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private final Handler main = new Handler(Looper.getMainLooper());

    public FakeGun(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    private void onConnect(BluetoothGatt g) {
        gatt = g;
        app = shadowOf(g).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(characteristic);
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                written.add(value);
                answer(value);
            }
        });
    }

    private void answer(byte[] value) {
        if (Arrays.equals(value, BleStateBean.CHECK_DEVICE_VERSION.getBytes())) {
            send(version);
        } else if (value.length > 2 && (value[1] == 'M' || value[1] == 'G')) {
            send(value);
        }
    }

    /** Shows up in every running LE scan. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanCallback.SCAN_FAILED_ALREADY_STARTED, new ScanResult(device, null, -50, 0));
        }
    }

    /** A notification from the device, delivered as the GATT binder thread would. */
    public void send(byte[] frame) {
        main.post(() -> {
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    /** The link drops (out of range, switched off). */
    public void dropLink() {
        main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED));
    }

    public boolean wrote(byte[] frame) {
        synchronized (written) {
            for (byte[] w : written) {
                if (Arrays.equals(w, frame)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The newest written frame whose second byte is code, or null. */
    public byte[] lastWritten(int code) {
        synchronized (written) {
            for (int i = written.size() - 1; i >= 0; i--) {
                if (written.get(i).length > 1 && written.get(i)[1] == code) {
                    return written.get(i);
                }
            }
        }
        return null;
    }

    /** A 0x49 shot report: hp, helmet and armor durability, shot mode, equipment and hp counters, poison. */
    public static byte[] shot(int hp, int helmet, int armor, int mode, int equipsCount, int hpCount, int poison) {
        return new byte[]{0x02, 0x49, (byte) (hp + 16), (byte) (helmet + 16), (byte) (armor + 16), 0x01, (byte) mode,
                (byte) (equipsCount + 16), (byte) (hpCount + 16), (byte) (poison + 16), 0x03};
    }
}
