/*
 * Derives a hardware identifier from the Wi-Fi and Bluetooth MAC addresses and returns it to
 * ActionScript. getHID first asks WifiManager and falls back to scanning network interfaces for
 * wlan0. It then hashes the joined addresses with MD5 and formats eight digest bytes as hex after
 * a fixed prefix.
 */
package m2.license;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class GetHardwareID implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String hid = getHID(context.getActivity());
		FREObject re = null;
		try {
			re = FREObject.newObject(hid);
		} catch (Exception e) {
			
		}
		return re;
	}
	
	/**
	 * Returns the wlan0 hardware address as colon-separated uppercase hex, or an empty string when
	 * there is no such interface, no address, or an error.
	 */
	private static String getMacAddr() {
	    try {
	        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        
	        for (NetworkInterface networkInterface : all) {
	            if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
	        	
	            byte[] macBytes = networkInterface.getHardwareAddress();
	            if (macBytes == null) {
	                return "";
	            }
	            
	            StringBuilder res1 = new StringBuilder();
	            for (byte b : macBytes) {
	                res1.append(String.format("%02X:",b));
	            }         

	            if (res1.length() > 0) {
	                // Drops the trailing colon left by the loop.
	                res1.deleteCharAt(res1.length() - 1);
	            }
	            return res1.toString();
	        }        
	    } catch (Exception ex) {
	        
	    }
	    return "";
	 }

	
	public static String getHID(Context context) {
		String wifiMac = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiMac = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			
		}
		String blueMac = null;
		try {
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			blueMac = bt.getAddress();
		} catch (Exception e) {
			
		}
		// This fixed address counts as no address, so it is cleared and does not feed the hash.
		if ("02:00:00:00:00:00".equals(wifiMac)) {
			wifiMac = null;
		}
		if ("02:00:00:00:00:00".equals(blueMac)) {
			blueMac = null;
		}
		if (wifiMac == null) {
			wifiMac = getMacAddr();
			if ("".equals(wifiMac) || "02:00:00:00:00:00".equals(wifiMac)) {
				wifiMac = null;
			}
		}
		if (wifiMac == null && blueMac == null) {
			return null;
		}
		// If one address is null, string concatenation inserts the text "null" in its place.
		String str = wifiMac + blueMac;
		int len = str.length();
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md5.update(str.getBytes(), 0, len);
		byte b[] = md5.digest();
		// Uses digest bytes 4 to 11, giving the prefix, eight hex digits, a dash, then eight more.
		return "414E44" + hex(b[4]) + hex(b[5]) + hex(b[6]) + hex(b[7]) + "-" + hex(b[8]) + hex(b[9]) + hex(b[10]) + hex(b[11]);
	}
	
	private static String hex(byte b) {
		// Masks to 0-255 and pads to two digits, so byte -1 gives "FF" and 10 gives "0A".
		int i = b & 0xff;
		if (i <= 0xf) {
			return "0" + Integer.toHexString(i).toUpperCase();
		} else {
			return Integer.toHexString(i).toUpperCase();
		}
	}

}
