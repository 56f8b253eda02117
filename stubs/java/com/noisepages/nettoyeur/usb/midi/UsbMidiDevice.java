/*
 * Stand-in for the USB-MIDI library com.noisepages.nettoyeur (not served by any registry): only
 * the members that com.evlevan.common.djmix.DjMixMidiManager calls, written from that caller.
 * No USB-MIDI device is offered here: getMidiDevices finds none, so no device is ever made, and
 * the broadcast handler has nothing to be told of.
 */
package com.noisepages.nettoyeur.usb.midi;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.noisepages.nettoyeur.common.RawByteReceiver;
import com.noisepages.nettoyeur.usb.ConnectionFailedException;
import com.noisepages.nettoyeur.usb.DeviceNotConnectedException;
import com.noisepages.nettoyeur.usb.InterfaceNotAvailableException;
import com.noisepages.nettoyeur.usb.UsbBroadcastHandler;

import java.util.ArrayList;
import java.util.List;

public class UsbMidiDevice {

    private UsbMidiDevice() {
    }

    public static void installBroadcastHandler(Context context, UsbBroadcastHandler handler) {
    }

    public static void uninstallBroadcastHandler(Context context) {
    }

    /** None: no device is offered. */
    public static List<UsbMidiDevice> getMidiDevices(Context context) {
        return new ArrayList<UsbMidiDevice>();
    }

    public boolean matches(UsbDevice other) {
        return false;
    }

    public void requestPermission(Context context) {
    }

    public void open(Context context) throws ConnectionFailedException {
        throw new ConnectionFailedException();
    }

    public void close() {
    }

    public String getCurrentDeviceInfo() {
        return "";
    }

    public List<UsbMidiInterface> getInterfaces() {
        return new ArrayList<UsbMidiInterface>();
    }

    public class UsbMidiInterface {
        public List<UsbMidiInput> getInputs() {
            return new ArrayList<UsbMidiInput>();
        }

        public List<UsbMidiOutput> getOutputs() {
            return new ArrayList<UsbMidiOutput>();
        }
    }

    public class UsbMidiInput {
        public void setRawReceiver(RawByteReceiver receiver) {
        }

        public void start() throws DeviceNotConnectedException, InterfaceNotAvailableException {
            throw new DeviceNotConnectedException();
        }
    }

    public class UsbMidiOutput {
        public RawByteReceiver getMidiOutRawReceiver() throws DeviceNotConnectedException, InterfaceNotAvailableException {
            throw new DeviceNotConnectedException();
        }
    }
}
