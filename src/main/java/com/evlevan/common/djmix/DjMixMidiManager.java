/*
 * Connects one USB MIDI controller to the DJ session. The constructor can refresh mapping files on
 * a background thread, and it installs a USB broadcast handler. chooseMidiDevice selects the first
 * detected MIDI device and asks for permission, and the permission callback then opens it. Bytes
 * from the first input of the first interface go through midiReceiver to the session's MIDI
 * object. Outgoing messages from that object reach midiMessageForOutput, which writes to the first
 * output. The callbacks share the midiDevice and midiOut fields, and closeMidiDevice clears both
 * together.
 */
package com.evlevan.common.djmix;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.cyrero.music5.R;
import com.evlevan.common.djmix.api.DjMixMidi;
import com.evlevan.common.utils.MemoryUtils;
import com.noisepages.nettoyeur.common.RawByteReceiver;
import com.noisepages.nettoyeur.midi.util.SystemMessageDecoder;
import com.noisepages.nettoyeur.midi.util.SystemMessageReceiver;
import com.noisepages.nettoyeur.usb.ConnectionFailedException;
import com.noisepages.nettoyeur.usb.DeviceNotConnectedException;
import com.noisepages.nettoyeur.usb.InterfaceNotAvailableException;
import com.noisepages.nettoyeur.usb.UsbBroadcastHandler;
import com.noisepages.nettoyeur.usb.midi.UsbMidiDevice;
import com.noisepages.nettoyeur.usb.util.AsyncDeviceInfoLookup;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.util.List;

public class DjMixMidiManager {

    /**
     * Receiver for outgoing bytes on the device's first output. It is set in onPermissionGranted
     * just before this object is registered as the output listener, and closeMidiDevice clears it.
     */
    private RawByteReceiver midiOut = null;

    private final Context context;

    public DjMixMidiManager(final String _mappingsDir, boolean updateMappingsFromApk, Context _context) {

        context = _context;
        if (updateMappingsFromApk) {
            final String mMappingsDir = _mappingsDir;
            // Copying the bundled mappings runs on its own thread, so the constructor returns
            // without waiting. Nothing joins this thread, so mapping files may still be updating
            // when a device connects.
            Thread updater = new Thread(new Runnable() {
                @Override
                public void run() {
                    MemoryUtils.updateFilesFromApk(context, "mappings", new File(mMappingsDir));
                }
            });
            updater.start();
        }

        // The handler's callbacks fire for any USB device, so each one first checks that the event
        // concerns the midiDevice chosen in chooseMidiDevice.
        UsbMidiDevice.installBroadcastHandler(context, new UsbBroadcastHandler() {

            @Override
            public void onPermissionGranted(UsbDevice device) {

                boolean success = false;

                // Permission granted for any other device is ignored.
                if (midiDevice != null && midiDevice.matches(device)) {

                    try {
                        midiDevice.open(DjMixMidiManager.this.context);
                    } catch (ConnectionFailedException e) {
                        NLog.i("Cross MidiManager", "Connection failed.");
                        // Dropping the reference after a failed open means a later detach or exit
                        // will not try to close this device.
                        midiDevice = null;
                        return;
                    }


                    // Only the first interface's first input is used. A device without inputs
                    // stays open with success left false, so manageDevice is not called and the
                    // user sees no message.
                    if (midiDevice.getInterfaces().size() > 0 && midiDevice.getInterfaces().get(0).getInputs().size() > 0) {
                        UsbMidiDevice.UsbMidiInput input = midiDevice.getInterfaces().get(0).getInputs().get(0);
                        input.setRawReceiver(midiReceiver);
                        // A failed start is only logged, and the code still goes on to look for an
                        // output.
                        try {
                            input.start();
                        } catch (DeviceNotConnectedException e) {
                            NLog.i("Cross MidiManager", "MIDI device has been disconnected.");
                        } catch (InterfaceNotAvailableException e) {
                            NLog.i("Cross MidiManager", "MIDI interface is unavailable.");
                        }

                        if (midiDevice.getInterfaces().size() > 0 && midiDevice.getInterfaces().get(0).getOutputs().size() > 0) {
                            UsbMidiDevice.UsbMidiOutput output = midiDevice.getInterfaces().get(0).getOutputs().get(0);
                            try {
                                midiOut = output.getMidiOutRawReceiver();
                                // The session's MIDI object calls midiMessageForOutput by this
                                // name for each message it has to send, so renaming that method
                                // stops output without a compile error.
                                DjMixSession.instance.midi().registerListener(DjMixMidi.ListenableParam.MSG_TO_SEND, "midiMessageForOutput", DjMixMidiManager.this);
                                success = true;
                            } catch (DeviceNotConnectedException e) {
                                NLog.i("Cross MidiManager", "MIDI device has been disconnected");
                            } catch (InterfaceNotAvailableException e) {
                                NLog.i("Cross MidiManager", "MIDI interface is unavailable");
                            }
                        }
                    }

                    // Success requires both an input and an output; only then is the device
                    // identified and the user told.
                    if (success) {
                        manageDevice(device);
                    }

                }
            }

            @Override
            public void onPermissionDenied(UsbDevice device) {
                // The device was never opened at this point, so it is just dropped rather than
                // closed.
                if (midiDevice != null && midiDevice.matches(device)) {
                    NLog.i("Cross MidiManager", "Permission denied for device " + midiDevice.getCurrentDeviceInfo() + ".");
                    midiDevice = null;
                }
            }

            @Override
            public void onDeviceDetached(UsbDevice device) {
                NLog.i("Cross MidiManager", "USB MIDI device detached.");

                // Detach is logged for every device, but only the selected device is closed.
                if (midiDevice != null && midiDevice.matches(device)) {
                    closeMidiDevice();
                }
            }

        });

    }

    public void exit() {
        closeMidiDevice();
        UsbMidiDevice.uninstallBroadcastHandler(context);
    }

    /**
     * Does nothing when no device is selected, so a second call has no effect. It unregisters this
     * object from the MIDI listeners before closing, so no outgoing message is delivered after
     * midiOut is cleared.
     */
    private void closeMidiDevice() {
        if (midiDevice != null) {
            DjMixSession.instance.midi().unRegisterListener(this);
            midiDevice.close();
            midiDevice = null;
            midiOut = null;
            NLog.i("Cross MidiManager", "USB MIDI connection closed.");
        }
    }


    /**
     * Needs a current activity with a fragment manager; without one it returns without looking for
     * devices. When the asynchronous lookup completes, any current device is closed and the first
     * listed one is selected, so with two controllers attached the second is never picked here.
     */
    public void chooseMidiDevice() {
        Activity currentActivity = DjMixSession.instance.juce().getCurrentActivity();
        FragmentManager fm = null;
        if(currentActivity != null) {
            fm = currentActivity.getFragmentManager();
        }
        if (fm != null) {

            final List<UsbMidiDevice> devices = UsbMidiDevice.getMidiDevices(context);
            new AsyncDeviceInfoLookup() {
                @Override
                protected void onLookupComplete() {
                    if (devices.size() > 0) {
                        closeMidiDevice();
                        midiDevice = devices.get(0);
                        NLog.i("Cross MidiManager", "Selected device: " + midiDevice.getCurrentDeviceInfo());
                        midiDevice.requestPermission(context);
                    } else {
                        DjMixSession.instance.juce().showMessage(context.getString(R.string.usb_connection_failure),
                                context.getString(R.string.no_device_detected));
                    }

                }
            }.execute(devices.toArray(new UsbMidiDevice[devices.size()]));
        }
    }


    /**
     * Device currently selected. It is set before permission is granted, so it can be selected but
     * not yet open.
     */
    private UsbMidiDevice midiDevice = null;

    private final RawByteReceiver midiReceiver = new RawByteReceiver() {

        // Decodes system messages into a dummy receiver, so their contents are discarded.
        private SystemMessageDecoder sysexDecoder = new SystemMessageDecoder(new SystemMessageReceiver.DummyReceiver());

        @Override
        public boolean beginBlock() {
            return false;
        }

        @Override
        public void endBlock() {

        }

        @Override
        public void onBytesReceived(int nBytes, byte[] buffer) {
            // The first byte decides the route. If the decoder takes it as the start of a system
            // message, the rest of the block goes to the decoder too. Otherwise the whole block of
            // nBytes is passed to the session as one MIDI message.
            if (sysexDecoder.decodeByte(buffer[0])) {
                for (int i = 1; i < nBytes; i++) {
                    sysexDecoder.decodeByte(buffer[i]);
                }
            } else {
                DjMixSession.instance.midi().midiMessageReceived(nBytes, buffer);
            }
        }
    };

    /**
     * Invoked through the listener registered for MSG_TO_SEND. The arguments arrive as (data,
     * size) and are passed on in the receiver's (size, data) order.
     */
    public void midiMessageForOutput(byte[] midiData, int dataSize) {
        midiOut.onBytesReceived(dataSize, midiData);
    }

    /**
     * Maps the USB vendor and product id pair to a display name. Several pairs share one name; for
     * example vendor 0x4446 with product 0x3200 and vendor 0x8087 with product 0x8000 give the
     * same name. Any unlisted pair leaves dev_name null.
     */
    private void manageDevice(UsbDevice device) {
        String dev_name = null;

        switch (device.getVendorId()) {
            case 0x200C:  // vendor id U-MIX CONTROL
                switch (device.getProductId()) {
                    case 0x0D: // Product id U-MIX CONTROL
                        dev_name = "EvleVan U-MIX CONTROL";
                        break;
                    default:
                        break;
                }
                break;
            case 0x4446: // vendor id U-MIX CONTROL 2
                switch (device.getProductId()) {
                    case 0x0001: // Product ids U-MIX CONTROL PRO 2 USB midi mode
                    case 0x3200:
                        dev_name = "EvleVan U-MIX CONTROL PRO 2";
                        break;
                    case 0x0:
                        dev_name = "EvleVan U-MIX CONTROL 2";
                        break;
                    default:
                        break;
                }
                break;

            case 0x8087:

                switch (device.getProductId()) {
                    case 0x8000: // Product U-MIX CONTROL PRO 2 USB midi mode
                        dev_name = "EvleVan U-MIX CONTROL PRO 2";
                        break;
                    default:
                        break;
                }
                break;
            case 0x08E4: // vendor id Pioneer
                switch (device.getProductId()) {
                    case 0x185:
                        dev_name = "PIONEER DDJ-WeGO";
                        break;
                    case 0x190:
                        dev_name = "PIONEER DDJ-SB";
                        break;
                    case 0x1A0:
                        dev_name = "PIONEER DDJ-WeGO";
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Only a named device is reported to the session, and midiDeviceDetected receives the
        // display name rather than the USB ids. An unknown device stays open but gets only the
        // failure message.
        if (dev_name != null) {

            DjMixSession.instance.midi().midiDeviceDetected(dev_name);
            String message = context.getResources().getString(R.string.connection_to_device_succeed, dev_name);
            DjMixSession.instance.juce().showMessage(context.getString(R.string.usb_device), message);
        } else {
            DjMixSession.instance.juce().showMessage(context.getString(R.string.usb_connection_failure),
                    context.getString(R.string.the_connected_device_is_unknown));
        }
    }

}
