/*
 * Manages one GATT connection to a BLE device, finds its ffe0 service and ffe1 characteristic, and
 * reports connect, disconnect and incoming data to a BleStateCallBack. The object is itself the
 * GATT callback: connect opens the link, onConnectionStateChange starts service discovery,
 * onServicesDiscovered enables notifications and stores the characteristic, and
 * onCharacteristicChanged forwards each update. GATT callbacks are turned into messages for
 * handler, so BleStateCallBack runs on the looper of the thread that built this object. sendMsg
 * can write only after discovery has stored the characteristic. Static helpers convert between
 * bytes, hex text and longs.
 */
package com.mirozo.app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * Passed as the GATT callback in connect, so the platform calls the on* methods below for that
 * connection.
 */
public class BleConnector extends BluetoothGattCallback {
    /**
     * bleConnectResult fires only after the ffe1 characteristic is found, not when the link first
     * comes up.
     */
    public interface BleStateCallBack{
        void bleConnectResult(BluetoothDevice device);
        void bleDisConnect();
        void onGetBleMsg(byte[] bytes);
    }

    private static final String TAG = BleConnector.class.getSimpleName();


    /**
     * Values of msg.what for handler: CONNECTED carries the device, NOTIFY the bytes, DISCONNECTED
     * nothing.
     */
    public static final int CONNECTED = 0;
    public static final int NOTIFY = 1;
    public static final int DISCONNECTED = 2;

    private BluetoothGatt mBluetoothGatt;

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs
     * BleConnector; every BleStateCallBack call runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECTED:
                    if (bleStateCallBack != null) {
                        bleStateCallBack.bleConnectResult((BluetoothDevice) msg.obj);
                    }
                    break;

                case DISCONNECTED:
                    if (bleStateCallBack != null) {
                        bleStateCallBack.bleDisConnect();
                    }
                    break;
                case NOTIFY:
                    byte[] bytes = (byte[]) msg.obj;
                    if (bleStateCallBack != null) {
                        bleStateCallBack.onGetBleMsg(bytes);
                    }
                    break;
            }
        }
    };
    private BleStateCallBack bleStateCallBack;

    public BleConnector(BleStateCallBack blecb) {
        bleStateCallBack = blecb;
    }

    /**
     * Closes any earlier GATT first, so only one is held. Returns the result of the extra
     * connect() call, or false when connectGatt returns null.
     */
    public boolean connect(Context context, BluetoothDevice device) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        BluetoothGatt bluetoothGatt = device.connectGatt(context, false, this);
        boolean connected = false;
        mBluetoothGatt = bluetoothGatt;
        if (bluetoothGatt != null) {
            connected = mBluetoothGatt.connect();
        }
        Log.w(TAG, "================== Connector connect ================== " + connected + "    " + device.getName());
        return connected;
    }

    /**
     * Starts a disconnect but keeps the GATT object; onConnectionStateChange closes it when the
     * disconnected state arrives.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            Log.w(TAG, "================== Connector disconnect ================== ");
        }
    }

    /**
     * Closes at once without waiting for a disconnected callback; after this, every sendMsg
     * returns false.
     */
    public void release() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            Log.w(TAG, "================== Connector close ================== ");
        }
    }

    /**
     * Asks the system BluetoothManager for the device's GATT state instead of looking at
     * mBluetoothGatt.
     */
    public boolean isConnect(Context context, BluetoothDevice device) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(
                Context.BLUETOOTH_SERVICE);
        int status = manager.getConnectionState(device, BluetoothProfile.GATT);
        return status == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.w(TAG, "================== onConnectionStateChange: " + ((newState == BluetoothProfile.STATE_DISCONNECTED) ? "disconnect" : "connect") + "      newState:" + newState);
        // Other states, such as connecting, are only logged. Both branches act on the stored GATT
        // object rather than the gatt argument.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                mBluetoothGatt.discoverServices();
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // Closing and clearing here lets a later connect start fresh; the owner then hears
                // bleDisConnect through handler.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                Message msg = Message.obtain();
                msg.what = DISCONNECTED;
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.w(TAG, "================== onServicesDiscovered status: " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> serviceList = gatt.getServices();
            for (BluetoothGattService service : serviceList
            ) {
                // Services and characteristics are matched by the prefix of their UUID string. The
                // first ffe1 under an ffe0 service ends the search, and if none matches, no
                // CONNECTED message is sent.
                if (service.getUuid().toString().startsWith("0000ffe0-")) {
                    List<BluetoothGattCharacteristic> cl = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : cl) {
                        if (characteristic.getUuid().toString().startsWith("0000ffe1-")) {
                            // Enables notifications so updates reach onCharacteristicChanged, and
                            // keeps the characteristic for sendMsg.
                            gatt.setCharacteristicNotification(characteristic, true);
                            this.characteristic = characteristic;
                            Log.w(TAG, "================== find service: " + service.getUuid().toString());
                            Log.w(TAG, "================== find characteristic: " + characteristic.getUuid().toString());
                            Log.w(TAG, "================== characteristic value: " + byte2HexStr(characteristic.getValue()));
                            Message msg = Message.obtain();
                            msg.what = CONNECTED;
                            msg.obj = gatt.getDevice();
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }
            }
        }
    }

    private BluetoothGattCharacteristic characteristic;

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = characteristic.getValue();
        Message msg = Message.obtain();
        msg.what = NOTIFY;
        // The characteristic's current value becomes the NOTIFY payload passed to onGetBleMsg.
        msg.obj = characteristic.getValue();
        if (handler != null) {
            handler.sendMessage(msg);
        }
        Log.w(TAG, "================== notification value: " + byte2HexStr(characteristic.getValue()));
    }


    /**
     * Two uppercase hex digits per byte, separated by spaces, with the trailing space trimmed:
     * {0x0A, (byte)0xFF} gives "0A FF". A null array gives "NULL" and an empty one "".
     */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) return "NULL";
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02X ", b));
        }
        return hexString.toString().toUpperCase().trim();
    }

    /**
     * Reads big-endian in chunks: first a partial chunk of length % 4 bytes, then 4-byte chunks,
     * each shifting earlier bits left. Example {0x01,0x02,0x03,0x04,0x05}: the first chunk gives
     * 0x01, the next 0x02030405, so the result is 0x0102030405. A null array returns 0.
     */
    public static long byte2long(byte[] bytes) {
        if (bytes == null) return 0;
        long studentId = 0;
        int len = bytes.length;
        int offect = 0;
        while (len > 0) {
            int mLen;
            if (len % 4 == 0) {
                mLen = 4;
            } else {
                mLen = len % 4;
            }
            studentId <<= (8 * mLen);
            for (int i = 0; i < mLen; i++) {
                studentId |= (long) (bytes[offect + i] & 0xff) << (8 * (mLen - i - 1));
            }
            len -= mLen;
            offect += mLen;
        }
        return studentId;
    }

    /**
     * Big-endian, eight bytes when num >> 32 is positive, else four. Example: 5 gives {0,0,0,5}
     * and 0x100000002 gives {0,0,0,1,0,0,0,2}. A negative value has num >> 32 below zero, so only
     * its low four bytes are kept.
     */
    public static byte[] long2byte(long num) {
        byte[] result = new byte[(num >> 32 > 0) ? 8 : 4];
        for (int i = 0; i < result.length; i++) {
            int offect = (result.length - i - 1) * 8;
            result[i] = (byte) (num >> offect & 0xff);
        }
        return result;
    }


    /**
     * Every sendMsg overload needs both a GATT object and the discovered characteristic. It
     * returns the writeCharacteristic result, or false when either is missing.
     */
    public boolean sendMsg(long geroupMa) {
        if (mBluetoothGatt != null) {
            if (characteristic != null) {
                Log.w(TAG, "sendMsglong:" + geroupMa);
                characteristic.setValue(long2byte(geroupMa));
                return mBluetoothGatt.writeCharacteristic(characteristic);
            }
        }
        return false;
    }

    public boolean sendMsg(byte[] geroupMa) {
        if (mBluetoothGatt != null) {
            if (characteristic != null) {
                Log.w(TAG, "sendMsgbyte:" + byte2HexStr(geroupMa));
                characteristic.setValue(geroupMa);
                return mBluetoothGatt.writeCharacteristic(characteristic);
            }
        }
        return false;
    }

    public boolean sendMsg(String geroupMa) {
        if (mBluetoothGatt != null) {
            if (characteristic != null) {
                Log.w(TAG, "sendMsgstring:" + geroupMa);
                // getBytes() uses the platform default charset.
                characteristic.setValue(geroupMa.getBytes());
                return mBluetoothGatt.writeCharacteristic(characteristic);
            }
        }
        return false;
    }

}
