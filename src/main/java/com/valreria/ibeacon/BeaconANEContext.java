/*
 * Exposes the beacon scanner to ActionScript. getFunctions maps five names to inner FREFunction
 * classes. Each class forwards to the BeaconANEManager singleton and wraps any result as an
 * FREObject. Ranging needs a successful init, because that call creates the region and binds the
 * service; start before init only sets the running flag. Disposing unbinds the manager and clears
 * the shared context in AIR, so later events are dropped.
 */
package com.valreria.ibeacon;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Map;

public class BeaconANEContext extends FREContext {
    private static final String TAG = "BeaconANEContext";

    public BeaconANEContext() {
    }

    /**
     * Unbinds first so that no further range callbacks reach AIR, and only then clears the
     * context.
     */
    @Override
    public void dispose() {
        BeaconANEManager.getInstance().dispose();
        AIR.setFREContext(null);
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("init", new initConfig());
        functionMap.put("getRunning", new getRunning());
        functionMap.put("getBluetoothEnabled", new getBluetoothEnabled());
        functionMap.put("start", new startScanning());
        functionMap.put("stop", new stopScanning());
        return functionMap;

    }

    /**
     * The manager ignores this call when it is not running.
     */
    public class stopScanning implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            BeaconANEManager.getInstance().stop();
            Log.e(TAG, "stopScanning: ");
            return null;
        }
    }

    public class startScanning implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            BeaconANEManager.getInstance().start();
            Log.e(TAG, "startScanning: ");
            return null;
        }
    }

    /**
     * Reads the UUID from the first argument; if that read fails the UUID stays empty and the
     * manager returns false. The caller's activity is passed along, and the manager casts it to
     * Activity for permission requests and the Bluetooth dialog.
     */
    public class initConfig implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject uuid = args[0];
            String iBeaconUUID = "";
            try {
                iBeaconUUID = uuid.getAsString();
            } catch (FRETypeMismatchException e) {
                e.printStackTrace();
            } catch (FREInvalidObjectException e) {
                e.printStackTrace();
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }
            boolean r = BeaconANEManager.getInstance().initConfig(context.getActivity(), iBeaconUUID);
            // Stays null, and null is returned to ActionScript, if wrapping the boolean fails.
            FREObject fre_r = null;
            try {
                fre_r = FREObject.newObject(r);
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }
            return fre_r;
        }
    }

    /**
     * Asks BluetoothUtil directly and does not go through the manager, so it works before init.
     */
    public class getBluetoothEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject fre_r = null;
            try {
                fre_r = FREObject.newObject(BluetoothUtil.isBluetoothEnabled());
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }
            return fre_r;
        }
    }

    /**
     * Reports the manager's flag, which start sets before the service has connected, so true does
     * not guarantee ranging has begun.
     */
    public class getRunning implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject fre_r = null;
            try {
                fre_r = FREObject.newObject(BeaconANEManager.getInstance().getRunning());
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }
            return fre_r;
        }
    }
}
