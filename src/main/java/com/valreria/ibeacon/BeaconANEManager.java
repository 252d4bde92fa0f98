/*
 * Singleton that ranges iBeacons with the AltBeacon library and reports them to ActionScript
 * through AIR. initConfig stores the activity, requests location permission, warns if Bluetooth is
 * off, builds a region for the UUID and binds the beacon service. onBeaconServiceConnect then
 * installs a notifier that sends each scan result as a JSON array in a didRange event. Binding is
 * asynchronous, so whichever runs second, start or the connect callback, is the one that starts
 * ranging.
 */
package com.valreria.ibeacon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconANEManager implements BeaconConsumer {

    private static final BeaconANEManager singleton = new BeaconANEManager();
    private static final String TAG = "BeaconANEManager";
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 2;
    private String _uuid;
    private Region _region;
    private BeaconManager _beaconManager;
    private Context context;
    private Activity activity;
    /**
     * Written in onBeaconServiceConnect and read in start; volatile makes that write visible to
     * whichever thread calls start.
     */
    private volatile boolean isBeaconServiceConnected = false;
    private boolean _running = false;
    private boolean isOK;

    public static BeaconANEManager getInstance() {
        return singleton;
    }

    public boolean getRunning() {
        return _running;
    }

    /**
     * c must be an Activity or the cast throws. The permission request and the Bluetooth alert
     * happen before the UUID check, so they run even when the call returns false for a null or
     * empty UUID.
     */
    public boolean initConfig(Context c, String uuid) {
        activity = (Activity) c;
        context = c.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("Permission ", String.valueOf(Build.VERSION.SDK_INT));
            Log.e("Permission", String.valueOf(c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)));
            // Both go in one request: only one request may be pending at a time.
            if (c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
            }
        }

        if (!BluetoothUtil.isBluetoothEnabled()) {
            new AlertDialog.Builder(activity).setTitle("Alert").setMessage("Turn on Bluetooth on Your Phone.").setPositiveButton("OK", null).show();
        }

        if (null == uuid || uuid.isEmpty()) return false;


        isOK = false;
        _uuid = uuid;
        // Matches beacons whose first identifier equals the UUID, with any major and minor; a
        // string Identifier.parse cannot read makes it throw.
        _region = new Region(_uuid,  Identifier.parse(_uuid),null, null);
        _beaconManager = BeaconManager.getInstanceForApplication(context);
        // The manager is shared per application, so each initConfig call appends another parser to
        // its list.
        _beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // The service connects later and calls back onBeaconServiceConnect on this object.
        _beaconManager.bind(this);
        Log.e(TAG, "initConfig: " + _uuid + ", " + (context != null));
        return true;
    }

    /**
     * Repeated calls do nothing. If the service is not connected yet, only the flag is set, and
     * onBeaconServiceConnect starts ranging when it sees it.
     */
    public void start() {
        if (_running) return;
        _running = true;
        Log.e(TAG, "isOK: " + isOK);
        if (isBeaconServiceConnected) {
            try {
                Log.e(TAG, "startRangingBeaconsInRegion: " + _running);
                _beaconManager.startRangingBeaconsInRegion(_region);
            } catch (RemoteException e) {
                Log.e(TAG, "startRangingBeaconsInRegion err: " + e.toString());
            }
        }
    }

    public void stop() {
        if (!_running) return;
        _running = false;
        // Before a successful init there is no manager and nothing is ranging.
        if (_beaconManager == null) return;
        // A RemoteException is ignored; the flag is already cleared either way.
        try {
            _beaconManager.stopRangingBeaconsInRegion(_region);
        } catch (RemoteException e) {
        }
    }

    /**
     * Only unbinds when initConfig has created a manager; the running flag is left as it is.
     */
    public void dispose() {
        if (_beaconManager != null) _beaconManager.unbind(this);
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.e(TAG, "onBeaconServiceConnect: ");
        isBeaconServiceConnected = true;
        // Clearing first keeps a single notifier after reconnects or repeated init, so each scan
        // cycle produces one event.
        _beaconManager.removeAllRangeNotifiers();
        _beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                // An empty scan still sends didRange with "[]", so the listener can tell that no
                // beacon is in range.
                if (collection.size() > 0) {
                    JSONArray beacons = new JSONArray();
                    for (Beacon beacon : collection) {
                        JSONObject object = new JSONObject();
                        // A JSONException leaves a partly filled object, which is still added to
                        // the array.
                        try {
                            object.put("proximityUUID", beacon.getId1().toString());
                            object.put("major", beacon.getId2().toInt());
                            object.put("minor", beacon.getId3().toInt());
                            object.put("proximity", nameOfProximity(beacon.getDistance()));
                            object.put("accuracy", beacon.getDistance());
                            object.put("txPower", beacon.getTxPower());
                            object.put("rssi", beacon.getRssi());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        beacons.put(object);
                    }
                    AIR.dispatchEvent("didRange", beacons.toString());
                } else {
                    AIR.dispatchEvent("didRange", "[]");
                }
            }

        });
        // Handles start having been called before the service connected.
        if (_running) {
            try {
                _beaconManager.startRangingBeaconsInRegion(_region);
                Log.e(TAG, "startRangingBeaconsInRegion: ");
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * The library binds and unbinds its service through these two methods, using the application
     * context stored by initConfig.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return context.bindService(intent,serviceConnection,i);
    }

    /**
     * Buckets the estimated distance: -1 gives Unknown, 0.3 gives Immediate, 4.0 gives Near
     * because that bound is inclusive, and 4.1 gives Far.
     */
    private String nameOfProximity(double distance) {
        if (distance < 0) {
            return "Unknown";
        } else if (distance < 0.5d) {
            return "Immediate";
        } else if (distance <= 4.0d) {
            return "Near";
        }
        return "Far";
    }


}
