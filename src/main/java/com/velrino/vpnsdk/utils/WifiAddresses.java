/*
 * Reads the device's Wi-Fi IPv4 address from WifiManager and the hardware address of the interface
 * named wlan0, returning both as text. For the IP, a missing service, an exception, a null
 * WifiInfo or address 0 all give an empty string. The MAC lookup returns an empty string when
 * wlan0 has no hardware address, and a fixed default when wlan0 is absent or the lookup throws.
 */
package com.velrino.vpnsdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

public class WifiAddresses {
	private static final String TAG = "g";

	private WifiAddresses() {}

	@SuppressWarnings("SameReturnValue")
	public static String getWifiAddress(Context context) {
		InetAddress ipAddr = null;
		String ipString = "";
		WifiInfo wifiInfo;

		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm == null) {
				return ipString;
			}

			wifiInfo = wm.getConnectionInfo();
		}
		catch (RuntimeException rex) {
			UrlReputationSdk.LogE(TAG, "In getWifiAddress(): got exception " + rex.getMessage());
			return ipString;
		}

		if (wifiInfo != null) {
			int ip = wifiInfo.getIpAddress();

			// 0 means no address is assigned, so an empty string is returned.
			if (ip == 0) {
				return ipString;
			}

			byte[] byteAdd = {(byte) (ip >> 24),
					(byte) (ip >> 16),
					(byte) (ip >> 8),
					(byte) ip};

			// getIpAddress holds the first octet in its low byte, so the two swaps reverse the
			// split above: 0x0101A8C0 becomes 192.168.1.1.
			byte temp = byteAdd[3];
			byteAdd[3] = byteAdd[0];
			// noinspection SuspiciousNameCombination
			byteAdd[0] = temp;

			temp = byteAdd[2];
			byteAdd[2] = byteAdd[1];
			// noinspection SuspiciousNameCombination
			byteAdd[1] = temp;

			try {
				ipAddr = InetAddress.getByAddress(byteAdd);

				return ipAddr.getHostAddress();
			}
			catch (UnknownHostException ex) {
				return ipString;
			}
		}
		return ipString;
	}

	private static final String DEFAULT_NIC_NAME = "wlan0";
	public static String getMacAddress() {
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nic.getName().equalsIgnoreCase(DEFAULT_NIC_NAME)){
					continue;
				}
				byte[] macBytes = nic.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}
				StringBuilder builder = new StringBuilder();
				for (byte b : macBytes) {
					// b & 0xFF maps negative bytes to 0..255; toHexString adds no leading zero, so
					// 0x0A appears as "a".
					builder.append(Integer.toHexString(b & 0xFF)).append(":");
				}
				if (builder.length() > 0) {
					// Removes the trailing colon; an empty hardware address gives an empty string.
					builder.deleteCharAt(builder.length() - 1);
				}
				return builder.toString();
			}
		} catch (Exception ignore) {
			UrlReputationSdk.LogE(TAG, "Failed to get wifi mac address");
		}
		// Reached when no interface is named wlan0 or when enumerating the interfaces throws.
		return "02:00:00:00:00:00";
	}
}
