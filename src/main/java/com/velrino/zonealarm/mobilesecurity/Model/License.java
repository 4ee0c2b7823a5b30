/*
 * Holds a license's descriptive fields and timestamps, and stores each field under its own key in
 * the app's shared preferences file. save and clear write or remove the whole set in one commit.
 * load rebuilds an instance only when a licenseState value is stored, filling missing numbers with
 * -1 and missing strings or the feature set with null. isValid compares the state with VALID.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import java.util.Set;

public class License {

	private String description;
	private long creationDate;
	private String sku;
	private Set<String> featureIds;
	private long expirationDate;
	private String licenseType;
	private String statusMessage;
	private String licenseState;
	private String remediationAction;
	private long lastUpdated;
	private String licenseKey;
	

	@Override
	public String toString() {
		// featureIds is left out of this text.
		return "License [description=" + description + ", creationDate=" + creationDate + ", sku=" + sku
				+ ", expirationDate=" + expirationDate + ", licenseType=" + licenseType + ", statusMessage="
				+ statusMessage + ", licenseState=" + licenseState + ", remediationAction=" + remediationAction
				+ ", lastUpdated=" + lastUpdated + ", licenseKey=" + licenseKey + "]";
	}

	public License(String description, long creationDate, String sku, Set<String> featureIds, long expirationDate, String licenseType,
			String statusMessage, String licenseState, String remediationAction, long lastUpdated, String licenseKey) {
		super();
		this.description = description;
		this.creationDate = creationDate;
		this.sku = sku;
		this.featureIds = featureIds;
		this.expirationDate = expirationDate;
		this.licenseType = licenseType;
		this.statusMessage = statusMessage;
		this.licenseState = licenseState;
		this.remediationAction = remediationAction;
		this.lastUpdated = lastUpdated;
		this.licenseKey = licenseKey;
	}
	
	public void save(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("description", description);
		editor.putLong("creationDate", creationDate);
		editor.putString("sku", sku);
		// The feature set is stored under the key featureID, and load and clear use the same key.
		editor.putStringSet("featureID", featureIds);
		editor.putLong("expirationDate", expirationDate);
		editor.putString("licenseType", licenseType);
		editor.putString("statusMessage", statusMessage);
		editor.putString("licenseState", licenseState);
		editor.putString("remediationAction", remediationAction);
		editor.putLong("lastUpdated", lastUpdated);
		editor.putString("licenseKey", licenseKey);
	
		// commit writes synchronously, so a load right after this call sees the new values.
		editor.commit();
	}

	/**
	 * The preferences file is shared with other data, such as the saved CheckResult, so only these
	 * keys are removed instead of clearing the whole file.
	 */
	public static void clear(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove("description");
		editor.remove("creationDate");
		editor.remove("sku");
		editor.remove("featureID");
		editor.remove("expirationDate");
		editor.remove("licenseType");
		editor.remove("statusMessage");
		editor.remove("licenseState");
		editor.remove("remediationAction");
		editor.remove("lastUpdated");
		editor.remove("licenseKey");
		editor.commit();
	}
	
	public static License load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		
		// licenseState marks whether a license is stored at all. A license saved with a null state
		// leaves no state key, so load returns null for it.
		String licenseState = prefs.getString("licenseState", null);
		if (licenseState == null)
			return null;

		
		String description = prefs.getString("description", null);
		// -1 marks a missing date. Stored dates are handed back unchanged.
		long creationDate = prefs.getLong("creationDate", -1);
		String sku = prefs.getString("sku", null);
		Set<String> featureIDs = prefs.getStringSet("featureID", null);
		long expirationDate = prefs.getLong("expirationDate", -1);
		String licenseType = prefs.getString("licenseType", null);

		String statusMessage = prefs.getString("statusMessage", null);

		String remediationAction = prefs.getString("remediationAction", null);
		long lastUpdated = prefs.getLong("lastUpdated",-1);
		
		String licenseKey = prefs.getString("licenseKey", null);
		
		return new License(description, creationDate, sku, featureIDs, expirationDate, licenseType,
				statusMessage, licenseState, remediationAction, lastUpdated, licenseKey);
	}


	/**
	 * The match is exact and case-sensitive, so a state like valid does not count.
	 */
	public boolean isValid() {	
		return licenseState.equals("VALID");
	}
}
