/*
 * Keeps the stored threat list used during threat processing. Reads, adds, updates and deletes go
 * through the injected threat utilities, most of them under this object's monitor, while app
 * analysis levels and the count of removed malicious apps go to device settings. Listeners are
 * called under a separate lock object. getActiveMalware filters the stored list and can drop app
 * threats whose package the package manager no longer knows. The root and MiTM helpers choose
 * PROPERTY threats by the key lists that Utils supplies.
 */
package com.gallarix.core.threats;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.GsonBuilder;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.BasicThreatUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.json.ThreatActionAdapter;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ThreatManager {

	/**
	 * Passed as the first argument to both settings calls in reportApps and reportAppChanges.
	 */
	private static final String TAG = "c";
	private static GsonBuilder gsonBuilder = new GsonBuilder();

	// region Members

	BasicThreatUtils threatUtils;
	com.gallarix.core.common.preferences.DeviceSettings counter;
	Utils utils;
	Context context;
	ScannedAppsUtils scannedAppsUtils;
	PackageManager packageManager;

	/**
	 * Guards iteration over listeners; it is a different monitor from the one the synchronized
	 * methods use, so notifying does not wait on list reads or writes.
	 */
	private final Object lock = new Object();
	private List<Listener> listeners = new ArrayList<>();

	// endregion

	public interface Listener {
		void onChanged();
	}

	public ThreatManager(com.gallarix.core.common.preferences.DeviceSettings counter, Utils utils, BasicThreatUtils threatUtils,
	                     Context context, PackageManager packageManager, ScannedAppsUtils scannedAppsUtils) {
		this.counter = counter;
		this.utils = utils;
		this.threatUtils = threatUtils;
		this.context = context;
		this.packageManager = packageManager;
		this.scannedAppsUtils = scannedAppsUtils;
	}

	static {
		// Runs once when the class loads, so the shared builder knows how to handle ThreatAction
		// values.
		gsonBuilder.registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());
	}

	/**
	 * Does nothing for a null or empty map; otherwise the whole map and its key set go to the
	 * settings store.
	 */
	public void reportApps(Map<String, com.gallarix.core.app_manager.AnalysisLevel> apps) {
		if (apps != null && apps.size() > 0) {
			Set<String> packages = apps.keySet();
			if (CollectionUtils.isNotEmpty(packages))
				counter.setAppAnalyzeTypesFromMap(TAG, apps, packages);
		}

	}

	public void reportAppChanges(Set<String> packages, com.gallarix.core.app_manager.AnalysisLevel analysisLevel) {
		if (CollectionUtils.isNotEmpty(packages))
			counter.setAppAnalyzeTypeForIds(TAG, packages, analysisLevel);
	}

	/**
	 * Calls each listener in list order while holding lock; an exception from one listener is
	 * caught and ignored, so the later ones still run.
	 */
	public void notifyListeners() {
		synchronized (lock) {
			for (Listener listener : listeners) {
				try {
					listener.onChanged();
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Each synchronized read and write below holds this object's monitor, so these calls never
	 * overlap one another.
	 */
	public synchronized List<BasicThreatModel> getMalwareList() {
		return threatUtils.getMalwareList();
	}

	public synchronized List<BasicThreatModel> getMalwareListByType(ThreatType type, boolean isOnServer) {
		return threatUtils.getMalwareListByType(type.name(), isOnServer);
	}

	public synchronized List<BasicThreatModel> getDDAMalwareListByType(String type) {
		return threatUtils.getDDAMalwareListByType(type);
	}

	/**
	 * True when the utilities find a stored threat with this id.
	 */
	public synchronized boolean containsMalware(String threatId) {
		BasicThreatModel threat = threatUtils.getFromMalwareListById(threatId);
		return threat != null;
	}

	/**
	 * Keeps threats that are active, are not marked removed and, when checkUninstalledApps is set,
	 * whose app is still installed; the result is a new list.
	 */
	public ArrayList<BasicThreatModel> getActiveMalware(boolean checkUninstalledApps) {
		ArrayList<BasicThreatModel> activeMalwareList = new ArrayList<>();
		List<BasicThreatModel> malwares = getMalwareList();
		for (BasicThreatModel threat : malwares)
			if (isAppInstalled(checkUninstalledApps, threat) && threat.isActive() && !threat.isRemoved())
				activeMalwareList.add(threat);

		return activeMalwareList;
	}

	/**
	 * Returns false only when the check is requested, the threat is a MalwareInfo and
	 * getApplicationInfo throws NameNotFoundException for its package. Other threat types, a null
	 * package manager or a found package all give true.
	 */
	private boolean isAppInstalled(boolean checkUninstalledApps, BasicThreatModel threat) {
		if (checkUninstalledApps && (threat instanceof MalwareInfo)) {
			try {

				LogFacade.logVerbose("get package info");
				if (packageManager != null) {
					packageManager.getApplicationInfo(((MalwareInfo) threat).getPackageName(), 0);
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				LogFacade.logVerbose("isAppInstalled failed:", threat);
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the threat only if its id is not listed yet; a duplicate returns false, and so does
	 * any exception, which is logged.
	 */
	public synchronized boolean addMalware(BasicThreatModel newMalwareInfo) {
		boolean added = false;

		try {
			added = threatUtils.addToMalwareListIfNotExist(newMalwareInfo);

			if (added)
				LogFacade.logVerbose("Adding malware to list", newMalwareInfo);
			else
				LogFacade.logInfo("Malware already exist, skipping " + newMalwareInfo.getThreatId());
		}
		catch (Exception e) {
			LogFacade.logError("Could not add malware to malware list", e);
		}

		return added;
	}

	/**
	 * Replaces the stored model with the given one, based on its threat id.
	 *
	 * @return true if the stored model was updated, false otherwise.
	 */
	public synchronized boolean updateMalware(BasicThreatModel malwareInfo) {
		boolean updated = false;

		try {
			updated = threatUtils.updateInMalwareListIfExist(malwareInfo);

			if (updated) {
				LogFacade.logInfo("Updating malware: " + malwareInfo.getThreatId());
				LogFacade.logVerbose("Updating malware:", malwareInfo);
			}
			else
				LogFacade.logWarning("Couldn't update malware: " + malwareInfo.getThreatId());
		}
		catch (Exception e) {
			LogFacade.logError("Failed to updateDetectedMalware", e);
		}
		return updated;
	}

	/**
	 * deleteFromMalwareList returns the deleted threat's type. Only APPLICATION raises the
	 * removed-apps counter by one (4 becomes 5); an empty result leaves the counter unchanged, and
	 * failures are only logged.
	 */
	public synchronized void removeMalware(String malwareID) {
		try {
			String threatType = threatUtils.deleteFromMalwareList(malwareID);

			if (StringUtils.isNotEmpty(threatType)) {
				if (ThreatType.APPLICATION.name().equals(threatType)) {
					int malwareAppsRemovedCount = counter.getMalwareAppsRemovedCount();
					int newCount = malwareAppsRemovedCount + 1;

					LogFacade.logVerbose("old malware removed count", malwareAppsRemovedCount, ", current malware removed count", newCount);
					counter.setMalwareAppsRemovedCount(newCount);
				}
			}
		}
		catch (Exception e) {
			LogFacade.logError("Could not remove malware", e);
		}
	}

	/**
	 * Remove malware by type.
	 *
	 * @param type - type to remove from malware list
	 */
	public synchronized void removeMalwareByType(ThreatType type) {
		try {
			threatUtils.deleteFromMalwareListByType(type.name());
		}
		catch (Exception e) {
			LogFacade.logError("Could not remove malware", e);
		}
	}

	/**
	 * Deletes PROPERTY threats selected by the MiTM key list from Utils; errors are logged.
	 */
	public void removeMitmMalware() {
		try {
			List<String> keys = utils.getMiTMKeys();
			threatUtils.deleteByTypeAndKeys(ThreatType.PROPERTY.name(), keys);
		}
		catch (Exception e) {
			LogFacade.logError("Could not remove malware", e);
		}
	}

	/**
	 * Joins the root and MiTM keys into one list and passes it as the excluded keys for deleting
	 * PROPERTY threats.
	 */
	public void removePropertiesExcludingRoot() {
		try {
			List<String> keys = utils.getRootKeys();
			keys.addAll(utils.getMiTMKeys());
			threatUtils.deleteByTypeAndExcludedKeys(ThreatType.PROPERTY.name(), keys);
		}
		catch (Exception e) {
			LogFacade.logError("Could not remove malware", e);
		}
	}

	/**
	 * Remove malware by ID.
	 *
	 * @param malwares - malwares to remove from malware list
	 */
	public void removeMalwareByIds(ArrayList<BasicThreatModel> malwares) {
		// Ids are collected in list order. An empty input makes no delete call, and errors from
		// the delete are not caught here.
		List<String> ids = new ArrayList<>();
		for (BasicThreatModel model : malwares)
			ids.add(model.getThreatId());

		if (CollectionUtils.isNotEmpty(ids))
			threatUtils.deleteByThreatIds(ids);
	}

	/**
	 * Deletes PROPERTY threats selected by the root key list from Utils; errors are logged.
	 */
	public void removeRootMalware() {
		try {
			List<String> keys = utils.getRootKeys();
			threatUtils.deleteByTypeAndKeys(ThreatType.PROPERTY.name(), keys);
		}
		catch (Exception e) {
			LogFacade.logError("Could not remove malware", e);
		}
	}
}
