/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 * It speaks class-compliant USB-MIDI (audio class 1, MIDI-streaming subclass 3) through
 * android.hardware.usb.
 */
package com.noisepages.nettoyeur.usb.midi;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.noisepages.nettoyeur.common.RawByteReceiver;
import com.noisepages.nettoyeur.usb.ConnectionFailedException;
import com.noisepages.nettoyeur.usb.DeviceNotConnectedException;
import com.noisepages.nettoyeur.usb.InterfaceNotAvailableException;
import com.noisepages.nettoyeur.usb.UsbBroadcastHandler;

import java.util.ArrayList;
import java.util.List;

public class UsbMidiDevice {

    private static final String ACTION_USB_PERMISSION = "com.noisepages.nettoyeur.usb.USB_PERMISSION";
    /** Bytes carried by a USB-MIDI event packet, by its code index number. */
    private static final int[] PACKET_SIZES = {0, 0, 2, 3, 3, 1, 2, 3, 3, 3, 3, 3, 2, 2, 3, 1};

    private static BroadcastReceiver sReceiver;

    private final UsbDevice device;
    private final List<UsbMidiInterface> interfaces = new ArrayList<UsbMidiInterface>();
    private UsbDeviceConnection connection;

    private UsbMidiDevice(UsbDevice device) {
        this.device = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO && iface.getInterfaceSubclass() == 3) {
                interfaces.add(new UsbMidiInterface(iface));
            }
        }
    }

    public static void installBroadcastHandler(Context context, final UsbBroadcastHandler handler) {
        uninstallBroadcastHandler(context);
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        handler.onPermissionGranted(device);
                    } else {
                        handler.onPermissionDenied(device);
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    handler.onDeviceDetached(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(sReceiver, filter);
    }

    public static void uninstallBroadcastHandler(Context context) {
        if (sReceiver != null) {
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    /** The attached devices that have a MIDI-streaming interface. */
    public static List<UsbMidiDevice> getMidiDevices(Context context) {
        List<UsbMidiDevice> result = new ArrayList<UsbMidiDevice>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return result;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            UsbMidiDevice midi = new UsbMidiDevice(device);
            if (!midi.interfaces.isEmpty()) {
                result.add(midi);
            }
        }
        return result;
    }

    public boolean matches(UsbDevice other) {
        return other != null && device.getDeviceName().equals(other.getDeviceName());
    }

    public void requestPermission(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0));
    }

    public void open(Context context) throws ConnectionFailedException {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        connection = manager == null ? null : manager.openDevice(device);
        if (connection == null) {
            throw new ConnectionFailedException();
        }
        for (UsbMidiInterface iface : interfaces) {
            connection.claimInterface(iface.iface, true);
        }
    }

    public void close() {
        for (UsbMidiInterface iface : interfaces) {
            for (UsbMidiInput input : iface.inputs) {
                input.stop();
            }
        }
        if (connection != null) {
            for (UsbMidiInterface iface : interfaces) {
                connection.releaseInterface(iface.iface);
            }
            connection.close();
            connection = null;
        }
    }

    public String getCurrentDeviceInfo() {
        String name = device.getProductName();
        return (name != null ? name : device.getDeviceName())
                + String.format(" (%04x:%04x)", device.getVendorId(), device.getProductId());
    }

    public List<UsbMidiInterface> getInterfaces() {
        return interfaces;
    }

    public class UsbMidiInterface {
        private final UsbInterface iface;
        private final List<UsbMidiInput> inputs = new ArrayList<UsbMidiInput>();
        private final List<UsbMidiOutput> outputs = new ArrayList<UsbMidiOutput>();

        UsbMidiInterface(UsbInterface iface) {
            this.iface = iface;
            for (int i = 0; i < iface.getEndpointCount(); i++) {
                UsbEndpoint ep = iface.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    inputs.add(new UsbMidiInput(ep));
                } else {
                    outputs.add(new UsbMidiOutput(ep));
                }
            }
        }

        public List<UsbMidiInput> getInputs() {
            return inputs;
        }

        public List<UsbMidiOutput> getOutputs() {
            return outputs;
        }
    }

    /** Reads USB-MIDI packets on a thread of its own and hands their MIDI bytes to the receiver. */
    public class UsbMidiInput {
        private final UsbEndpoint endpoint;
        private RawByteReceiver receiver;
        private volatile Thread thread;

        UsbMidiInput(UsbEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        public void setRawReceiver(RawByteReceiver receiver) {
            this.receiver = receiver;
        }

        public void start() throws DeviceNotConnectedException, InterfaceNotAvailableException {
            final UsbDeviceConnection conn = connection;
            if (conn == null) {
                throw new DeviceNotConnectedException();
            }
            if (receiver == null) {
                throw new InterfaceNotAvailableException();
            }
            thread = new Thread("usb-midi-in") {
                @Override
                public void run() {
                    byte[] buffer = new byte[endpoint.getMaxPacketSize()];
                    while (thread == this) {
                        int n = conn.bulkTransfer(endpoint, buffer, buffer.length, 200);
                        for (int i = 0; i + 3 < n; i += 4) {
                            int size = PACKET_SIZES[buffer[i] & 0x0f];
                            if (size > 0) {
                                receiver.beginBlock();
                                byte[] midi = new byte[size];
                                System.arraycopy(buffer, i + 1, midi, 0, size);
                                receiver.onBytesReceived(size, midi);
                                receiver.endBlock();
                            }
                        }
                    }
                }
            };
            thread.start();
        }

        void stop() {
            thread = null;
        }
    }

    /** Sends MIDI bytes as USB-MIDI packets (one message per packet, cable 0). */
    public class UsbMidiOutput {
        private final UsbEndpoint endpoint;

        UsbMidiOutput(UsbEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        public RawByteReceiver getMidiOutRawReceiver() throws DeviceNotConnectedException, InterfaceNotAvailableException {
            final UsbDeviceConnection conn = connection;
            if (conn == null) {
                throw new DeviceNotConnectedException();
            }
            return new RawByteReceiver() {
                @Override
                public boolean beginBlock() {
                    return false;
                }

                @Override
                public void endBlock() {
                }

                @Override
                public void onBytesReceived(int nBytes, byte[] buffer) {
                    for (int i = 0; i < nBytes; ) {
                        int status = buffer[i] & 0xff;
                        int cin = status >= 0x80 && status < 0xf0 ? status >> 4 : 0x0f;
                        int size = cin == 0x0f ? 1 : PACKET_SIZES[cin];
                        byte[] packet = new byte[4];
                        packet[0] = (byte) cin;
                        for (int k = 0; k < size && i + k < nBytes; k++) {
                            packet[1 + k] = buffer[i + k];
                        }
                        conn.bulkTransfer(endpoint, packet, 4, 200);
                        i += size;
                    }
                }
            };
        }
    }
}
