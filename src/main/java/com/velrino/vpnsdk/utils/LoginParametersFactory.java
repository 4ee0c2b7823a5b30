/*
 * Builds LoginParameters from the caller's credentials and host values, adding the device's
 * current Wi-Fi IPv4 address and wlan0 MAC address from WifiAddresses.
 */
package com.velrino.vpnsdk.utils;

import android.content.Context;

import com.velrino.vpnsdk.model.LoginParameters;

public class LoginParametersFactory {
	public static LoginParameters createLoginParameters(Context ctx, String loginEmail, String loginPassword, String targetHostname, String vpnPortalIpUrl) {
		String ipAddress = WifiAddresses.getWifiAddress(ctx);
		String macAddress = WifiAddresses.getMacAddress();

		return new LoginParameters(loginEmail, loginPassword, targetHostname, vpnPortalIpUrl, macAddress, ipAddress);
	}
}
