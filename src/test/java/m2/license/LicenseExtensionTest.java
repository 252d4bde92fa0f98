/*
 * Robolectric tests that load the license extension into a Host, call its functions by name, and
 * check both the returned FREObject and the effects on the activity, its window and Android
 * services. The load and unload hooks around each test give it a fresh Host and dispose of it
 * afterwards, so nothing the extension keeps carries from one test to the next. Calls that depend
 * on the hardware need setAddresses first, which plants the Wi‑Fi and Bluetooth MAC addresses that
 * the hardware id is derived from. Restart runs under a SecurityManager that refuses System.exit,
 * and the alarm it leaves behind is then read back from the AlarmManager shadow.
 */
package m2.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.KeyPairGenerator;
import java.security.Permission;
import java.security.Signature;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LicenseExtensionTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the nested folders
     * used by the cache test always start out absent.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host air;

    @Before
    public void load() {
        air = new Host(new Extension());
    }

    @After
    public void unload() {
        air.dispose();
    }

    /**
     * Must run before GetHardwareID or Verify, because the id they use changes with these two
     * addresses. The Wi‑Fi address reaches the extension as the connection info of the application
     * context's WifiManager; the Bluetooth address goes onto the default adapter.
     */
    private void setAddresses(String wifi, String bluetooth) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(wifi);
        shadowOf((WifiManager) air.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(bluetooth);
    }

    @Test
    public void verifyRefusesMissingEmptyMalformedAndForgedLicences() throws Exception {
        setAddresses("01:23:45:67:89:AB", "CD:EF:01:23:45:67");
        // Each call must return false: no argument, an empty string and text that is not Base64. A
        // null result would fail here with a NullPointerException rather than pass.
        assertFalse(air.call("Verify").getAsBool());
        assertFalse(air.call("Verify", "").getAsBool());
        assertFalse(air.call("Verify", "%%% not base64 %%%").getAsBool());

        // signed over this very hardware id, but with a key that is not the vendor's
        Signature forger = Signature.getInstance("SHA256withRSA");
        // A fresh RSA key pair is made on every run, so the signature is valid over the right
        // bytes, but under a key that the extension cannot accept.
        forger.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        // Signs the UTF-8 bytes of the extension's own hardware id, so the key alone is what
        // Verify has to reject.
        forger.update(air.call("GetHardwareID").getAsString().getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        String forged = Base64.encodeToString(forger.sign(), Base64.NO_WRAP);
        assertFalse(air.call("Verify", forged).getAsBool());
    }

    @Test
    public void hardwareIdComesFromTheWifiAndBluetoothAddresses() throws Exception {
        setAddresses("01:23:45:67:89:AB", "CD:EF:01:23:45:67");
        // The exact id is pinned, so any change to how the addresses are turned into an id fails
        // this line.
        assertEquals("414E44B46CDA75-BA19F465", air.call("GetHardwareID").getAsString());

        // the placeholder address counts as unknown
        setAddresses("02:00:00:00:00:00", "CD:EF:01:23:45:67");
        // With only the Wi‑Fi address unknown, an id is still produced, and it differs from the
        // one above.
        assertEquals("414E448043E248-2D4BD56C", air.call("GetHardwareID").getAsString());

        setAddresses("02:00:00:00:00:00", "02:00:00:00:00:00");
        // With both addresses unknown, the result is a null string, not an empty one.
        assertNull(air.call("GetHardwareID").getAsString());
    }

    @Test
    public void cacheWritesReadsAndDeletesFiles() throws Exception {
        // Neither "new" nor "nested" exists yet, so a write must create the parent folders itself.
        String path = tmp.getRoot() + "/new/nested/licence.txt";
        assertTrue(air.call("CacheIO", 2, "file://" + path, "signed text").getAsBool());
        assertEquals("signed text", air.call("CacheIO", 1, path).getAsString());
        assertEquals("signed text", air.call("CacheIO", 1, "file:" + path).getAsString());

        assertTrue(air.call("CacheIO", 3, path).getAsBool());
        // Reading after the delete (operation 3) gives an empty string, not null.
        assertEquals("", air.call("CacheIO", 1, path).getAsString());

        // Operation 65280 takes no path and returns the fixed name of the cache file.
        assertEquals("WayTouchMobile.license", air.call("CacheIO", 65280).getAsString());
        // An operation code with no meaning here, 4, makes call return null instead of an
        // FREObject.
        assertNull(air.call("CacheIO", 4, path));
    }

    @Test
    public void underSystemUiLaysOutBehindTranslucentBars() throws Exception {
        assertTrue(air.call("UnderSystemUI").getAsBool());
        Window window = air.activity.getWindow();
        int translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Masking with both flags checks that each one is set and ignores whatever other flags the
        // window has.
        assertEquals(translucent, window.getAttributes().flags & translucent);
        // The visibility must equal exactly these three layout flags, so no flag that hides a bar
        // may be set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                window.getDecorView().getSystemUiVisibility());
    }

    @Test
    public void softInputModeIsSetAndNavigationHiddenOnRequest() throws Exception {
        Window window = air.activity.getWindow();
        int resize = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        assertEquals(resize, air.call("SetSoftInputMode", resize, false).getAsInt());
        assertEquals(resize, window.getAttributes().softInputMode);
        // With false as the second argument, the hide-navigation bit stays clear.
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        int pan = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // With true, the returned int has 0xff0000 ORed onto the mode, while the window's
        // softInputMode stays the plain pan value.
        assertEquals(pan | 0xff0000, air.call("SetSoftInputMode", pan, true).getAsInt());
        assertEquals(pan, window.getAttributes().softInputMode);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Without arguments, call returns null.
        assertNull(air.call("SetSoftInputMode"));
    }

    @Test
    public void shutdownFinishesTheActivityWithResultOk() throws Exception {
        assertEquals(1, air.call("Shutdown").getAsInt());
        assertTrue(air.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(air.activity).getResultCode());
    }

    @Test
    public void setupDoesNothing() throws Exception {
        assertNull(air.call("Setup"));
    }

    @Test
    public void restartSchedulesTheLaunchIntentThenEndsTheProcess() throws Exception {
        // Kept so that the finally block can put it back and later tests in this JVM run without
        // the exit guard.
        SecurityManager previous = System.getSecurityManager();
        // keeps this JVM alive: the exit that Restart asks for is refused
        System.setSecurityManager(new SecurityManager() {
            // Lets every other permission through; otherwise the default checks of an installed
            // SecurityManager could refuse ordinary test actions.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Restart still yields null even though its exit is refused, so the SecurityException
            // does not escape call.
            assertNull(air.call("Restart"));
        } finally {
            System.setSecurityManager(previous);
        }

        ShadowAlarmManager alarms = shadowOf((AlarmManager) air.activity.getSystemService(Context.ALARM_SERVICE));
        // The alarm is read after the manager has been restored; getNextScheduledAlarm gives the
        // earliest pending one, or null.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC means a wall-clock trigger time that does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The PendingIntent must target the same component as the package's launch intent, so the
        // alarm relaunches the app's entry activity.
        assertEquals(air.activity.getPackageManager().getLaunchIntentForPackage(air.activity.getPackageName()).getComponent(),
                shadowOf(alarm.operation).getSavedIntent().getComponent());
    }
}
