/*
 * Static Bluetooth helpers. Several of them call methods looked up by name at runtime. Each
 * reflective helper returns false when the lookup, the invocation or the unboxing throws, after
 * printing the stack trace. AudioFocusManager uses isDeviceConnected and isA2dpDevice to decide
 * whether an unplug broadcast should pause playback.
 */
package com.evlevan.common.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothUtils {
    /**
     * True only when Utils.hasLollipop() holds and the device reports a default Bluetooth adapter.
     */
    public static boolean isToggleEnabled() {
        return Utils.hasLollipop() && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isDeviceConnected(BluetoothDevice device) {
        boolean result = false;
        // isConnected is a hidden API, so it is called through reflection
        try {
            Method m_isConnected = device.getClass().getMethod("isConnected");
            // A null return would fail when unboxed to boolean; the catch handles that too, so the
            // result stays false.
            result = (Boolean) m_isConnected.invoke(device, new Object[]{});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up connect(BluetoothDevice) on the runtime class of a2dp and returns its Boolean
     * result, or false on any exception.
     */
    public static boolean connectA2dp(BluetoothA2dp a2dp, BluetoothDevice device) {
        boolean result = false;
        try {
            Method m_connect = a2dp.getClass().getMethod("connect", BluetoothDevice.class);
            result = (Boolean) m_connect.invoke(a2dp, device);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as connectA2dp, using disconnect instead.
     */
    public static boolean disconnectA2dp(BluetoothA2dp a2dp, BluetoothDevice device) {
        boolean result = false;
        try {
            Method m_disconnect = a2dp.getClass().getMethod("disconnect", BluetoothDevice.class);
            result = (Boolean) m_disconnect.invoke(a2dp, device);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean isA2dpDevice(BluetoothDevice device) {
        boolean result = false;
        // doesClassMatch is a hidden API, so it is called through reflection.
        try {
            // If getBluetoothClass() returns null, the getClass call throws and the catch leaves
            // the result false.
            Method m_disconnect = device.getBluetoothClass().getClass().getMethod("doesClassMatch", int.class);
            result = (Boolean) m_disconnect.invoke(device.getBluetoothClass(), 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
