/*
 * Builds the single NetworkProbe from a context, its captive-network checker and the
 * ConnectivityManager. At construction it reads the platform ENOENT constant by reflection.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.mitm;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;

public class NetworkProbe {
	private static NetworkProbe instance;

	private Context context;
	private CaptiveNetworkChecker config;
	private ConnectivityManager connectivityManager;
	private Integer enoentValue = null;

	private NetworkProbe(Context context, CaptiveNetworkChecker config, ConnectivityManager connectivityManager) {
		this.context = context;
		this.config = config;
		this.connectivityManager = connectivityManager;
		try {
			Class<?> c = Class.forName("libcore.io.OsConstants");
			// Any failure, such as the class or the field being absent, is swallowed and leaves
			// enoentValue null.
			enoentValue = Integer.valueOf(c.getField("ENOENT").getInt(c));
		} catch (Exception ex) {
		}
	}

	public static void init(Context context) {
		instance = new NetworkProbe(context, CaptiveNetworkChecker.getInstance(context), (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}
}
