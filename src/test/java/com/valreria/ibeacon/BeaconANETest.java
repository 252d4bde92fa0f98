/*
 * Tests the beacon extension under Robolectric by calling its functions by name through Host. The
 * tests cover init's permission request and Bluetooth prompt, refusal of an empty UUID, the
 * Bluetooth flag, ranging results sent as didRange status events carrying JSON, bucketing of
 * distance into proximity names, and the red/blue swap of bitmap data. Ranging is driven by
 * calling the registered RangeNotifier directly, not by scanning. Each test loads a fresh Host,
 * and teardown resets shared state before disposing.
 */
package com.valreria.ibeacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.adobe.fre.FREBitmapData;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BeaconANETest {
    /**
     * One fixed proximity UUID is used. Tests compare it with the ranged region and with the JSON
     * that is sent.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private Host air;

    @Before
    public void load() {
        air = new Host(new BeaconANEExtension());
    }

    @After
    public void unload() throws Exception {
        // The distance calculator is static on Beacon, so a test's lambda would otherwise carry
        // over into the next test.
        Beacon.setDistanceCalculator(null);
        // stop runs before dispose so no region stays ranged on the shared BeaconManager.
        air.call("stop");
        air.dispose();
    }

    @Test
    public void initAsksForLocationAndPromptsWhileBluetoothIsOff() throws Exception {
        // init returns true for a valid UUID even while Bluetooth is off. It reports the off
        // adapter through the dialog checked below.
        assertTrue(air.call("init", UUID).getAsBool());

        // both in one request, as a second would replace the first while it is pending
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(air.activity).getLastRequestedPermission().requestedPermissions);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Turn on Bluetooth on Your Phone.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void initRefusesAnEmptyUuidAndStopAndDisposeStillWork() throws Exception {
        // the manager is a process-wide singleton: forget the beacon manager of an earlier test's init
        Field beaconManager = BeaconANEManager.class.getDeclaredField("_beaconManager");
        beaconManager.setAccessible(true);
        // The field is private and set through reflection, since the singleton instance outlives
        // each Host.
        beaconManager.set(BeaconANEManager.getInstance(), null);

        // An empty UUID makes init return false. start, stop and dispose after that must still not
        // throw, and the extension stays not running.
        assertFalse(air.call("init", "").getAsBool());
        air.call("start");
        air.call("stop");
        assertFalse(air.call("getRunning").getAsBool());
        air.context.dispose();
    }

    @Test
    public void bluetoothEnabledFollowsTheAdapter() throws Exception {
        // Robolectric's default adapter starts disabled, so the flag reads false until the shadow
        // enables it.
        assertFalse(air.call("getBluetoothEnabled").getAsBool());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(air.call("getBluetoothEnabled").getAsBool());
    }

    @Test
    public void rangingSendsEachResultWhileRunning() throws Exception {
        // This test sets both the BLE feature and an enabled adapter before start is expected to
        // range.
        shadowOf(air.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(air.call("init", UUID).getAsBool());

        air.call("start");
        assertTrue(air.call("getRunning").getAsBool());
        BeaconManager manager = BeaconManager.getInstanceForApplication(air.activity);
        // start ranges one region whose first identifier is the UUID passed to init.
        assertEquals(UUID, manager.getRangedRegions().iterator().next().getId1().toString());

        // A fixed distance of 2.5 m makes the accuracy field predictable and falls in the Near
        // bucket.
        Beacon.setDistanceCalculator((txPower, rssi) -> 2.5);
        rangeNotifier(manager).didRangeBeaconsInRegion(
                Collections.singletonList(beacon(-60)), new Region(UUID, null, null, null));
        // The event level is the JSON array after the "didRange " prefix. Each beacon object
        // carries the UUID, major and minor as ints, proximity, accuracy, txPower and rssi.
        JSONObject sent = new JSONArray(air.events.get(0).substring("didRange ".length())).getJSONObject(0);
        assertEquals(UUID, sent.getString("proximityUUID"));
        // Major 7 and minor 9 come from the builder's id2 "7" and id3 "9".
        assertEquals(7, sent.getInt("major"));
        assertEquals(9, sent.getInt("minor"));
        assertEquals("Near", sent.getString("proximity"));
        assertEquals(2.5, sent.getDouble("accuracy"), 0);
        assertEquals(-59, sent.getInt("txPower"));
        assertEquals(-60, sent.getInt("rssi"));

        // An empty list, even with a null region, still sends an event with an empty array.
        rangeNotifier(manager).didRangeBeaconsInRegion(Collections.emptyList(), null);
        assertEquals("didRange []", air.events.get(1));

        air.call("stop");
        assertFalse(air.call("getRunning").getAsBool());
        // stop takes the region out of ranging but keeps the manager bound. Only dispose of the
        // context unbinds it.
        assertTrue(manager.getRangedRegions().isEmpty());

        assertTrue(manager.isBound(BeaconANEManager.getInstance()));
        air.context.dispose();
        assertFalse(manager.isBound(BeaconANEManager.getInstance()));
    }

    @Test
    public void proximityIsBucketedByDistance() throws Exception {
        shadowOf(air.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        air.call("init", UUID);
        // the calculator turns each beacon's rssi into its distance: -rssi / 100 metres
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 100);
        rangeNotifier(BeaconManager.getInstanceForApplication(air.activity)).didRangeBeaconsInRegion(
                Arrays.asList(beacon(100), beacon(-49), beacon(-50), beacon(-400), beacon(-401)), null);

        JSONArray sent = new JSONArray(air.events.get(0).substring("didRange ".length()));
        // The rssi values give distances of -1, 0.49, 0.5, 4 and 4.01 m. So a negative distance
        // reads Unknown, under 0.5 reads Immediate, 0.5 through 4 reads Near, and over 4 reads
        // Far.
        String[] expected = {"Unknown", "Immediate", "Near", "Near", "Far"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], sent.getJSONObject(i).getString("proximity"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapDataComesWithRedAndBlueSwapped() throws Exception {
        // A single pixel, written between acquire and release as FREBitmapData requires.
        FREBitmapData data = new FREBitmapData(1, 1);
        data.acquire();
        // one half-transparent pixel, its bytes premultiplied: blue from AIR's side is red here
        data.getBits().put(new byte[]{0, 0, (byte) 0x80, (byte) 0x80});
        data.release();
        ByteBuffer pixel = ByteBuffer.allocate(4);
        FREObjectUtils.toBitmap(data).copyPixelsToBuffer(pixel);
        // copyPixelsToBuffer writes bytes in R, G, B, A order, so the 0x80 put at index 2 shows at
        // index 0 and alpha stays last.
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, (byte) 0x80}, pixel.array());
    }

    private static RangeNotifier rangeNotifier(BeaconManager manager) {
        // Exactly one notifier must be registered, the one init installs, because the proximity
        // test ranges after init alone. This helper fails otherwise.
        assertEquals(1, manager.getRangingNotifiers().size());
        return manager.getRangingNotifiers().iterator().next();
    }

    private static Beacon beacon(int rssi) {
        // Every beacon here has the same UUID, major 7, minor 9 and txPower -59. Only rssi varies.
        return new Beacon.Builder().setId1(UUID).setId2("7").setId3("9").setTxPower(-59).setRssi(rssi).build();
    }
}
