/*
 * Reconciles each batch of detection results with the stored threat list and reports the outcome.
 * Each of the four result callbacks fixes a threat type and flags, then calls processThreats. That
 * method first stores new signatures and then compares every relevant stored threat with the
 * batch: missing threats are removed and their off actions collected, changed ones are replaced,
 * and ones whose description or risk level differs are updated. reportChanges then notifies
 * ThreatManager listeners, passes active threats, new threats and off actions to the reporter and,
 * for app installation results, sends the installation status. Callbacks and processThreats share
 * this object's monitor, so batches run one at a time.
 */
package com.gallarix.core.threats;

import android.content.Context;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.core.shared.model.PropertyInfo;
import com.gallarix.core.threats.reporting.ThreatReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ThreatProcessor implements ThreatResultsListener {
	protected final Context context;
	private final DevicePropertyDao deviceProperties;
	private final com.gallarix.core.app_manager.AppListManager appsManager;
	protected final ThreatManager threatManager;
	private final Utils utils;
	private final com.gallarix.core.common.preferences.DeviceSettings stats;
	private final ThreatReporter reporter;
	private INotificationHelperUtil notificationHelper;

	public ThreatProcessor(Context context, ThreatManager threatManager, DevicePropertyDao deviceProperties,
	                       com.gallarix.core.app_manager.AppListManager appsManager, Utils utils,
	                       com.gallarix.core.common.preferences.DeviceSettings stats, ThreatReporter reporter,
	                       INotificationHelperUtil notificationHelper) {
		this.context = context;
		this.threatManager = threatManager;
		this.deviceProperties = deviceProperties;
		this.appsManager = appsManager;
		this.utils = utils;
		this.stats = stats;
		this.reporter = reporter;
		this.notificationHelper = notificationHelper;
	}

	/**
	 * App scan results: the stored app threats compared are the locally detected ones (fromServer
	 * false). installedApps goes to the reporter and, when non-null, also triggers the
	 * installation status.
	 */
	@Override
	public synchronized void onApplicationsResults(List<BasicThreatModel> signaturesFromServer,
	                                               boolean installationPhase, boolean isFastAnalysis,
	                                               AndroidAppsWrapper installedApps) {
		LogFacade.logInfo("onApplicationsResults start, FA: " + isFastAnalysis);

		processThreats(signaturesFromServer, ThreatType.APPLICATION, false, installationPhase, isFastAnalysis, null,
				installedApps);
	}

	/**
	 * Runs as a fast analysis in the installation phase, so only stored threats named in the batch
	 * are compared, and the installation status is always sent.
	 */
	@Override
	public synchronized void onAppsSyncResult(List<BasicThreatModel> signaturesFromServer) {
		LogFacade.logInfo("onAppsSyncResult start");

		processThreats(signaturesFromServer, ThreatType.APPLICATION, false, true, true, null, null);
	}

	/**
	 * A subType makes the comparison use the stored list for that subType instead of the whole
	 * attribute type.
	 */
	@Override
	public synchronized void onAttributesResults(List<BasicThreatModel> signaturesFromServer, String subType) {
		LogFacade.logInfo("onAttributesResults start");

		processThreats(signaturesFromServer, ThreatType.DEVICE_DETECTED_ATTRIBUTE, false,
				false, false, subType, null);
	}

	@Override
	public synchronized void onPropertiesResults(List<BasicThreatModel> signaturesFromServer, boolean fromServer) {
		LogFacade.logInfo("onPropertiesResults start");

		processThreats(signaturesFromServer, ThreatType.PROPERTY, fromServer, false, false, null, null);
	}

	/**
	 * Processes all the threats of the same category, a category can be: app, property or attribute.
	 * Adds all new threats into the malware list of the current category, removes the old ones
	 * and updates the malware list in case of a signature change.
	 *
	 * @param signaturesFromServer - a list of signatures from the server
	 * @param threatType           - {@link ThreatType}
	 * @param fromServer           the list to process is from server
	 * @param installationPhase    - passed on to the reporter
	 */
	protected synchronized void processThreats(List<BasicThreatModel> signaturesFromServer,
	                                           ThreatType threatType,
	                                           boolean fromServer, boolean installationPhase,
	                                           boolean isFastAnalysis, String subType,
	                                           AndroidAppsWrapper installedApps) {

		// Threats stored for the first time in this batch, passed on to the reporter.
		List<BasicThreatModel> addedThreats = new ArrayList<>();

		// Off actions of stored threats that were removed or replaced in this batch.
		List<ThreatAction> offActions = new ArrayList<>();
		// Starts as true; once an alert is to be shown, each further threat's approval flag is combined into it.
		boolean shouldApprove = true;
		// Becomes true at the first newly stored threat whose on actions include
		// SHOW_MALWARE_ALERT, and then stays true for the rest of the batch.
		boolean isAlertVisible = false;

		// Batch indexed by threat id; a later duplicate id overwrites the earlier entry.
		Map<String, BasicThreatModel> signaturesMap = new HashMap<>();
		boolean hasSignatureFromServer = CollectionUtils.isNotEmpty(signaturesFromServer);

		LogFacade.logVerbose("Processing signatures [", signaturesFromServer.size(), "], type: ", threatType, ", fromServer:", fromServer);
		if (hasSignatureFromServer) {
			for (BasicThreatModel threat : signaturesFromServer) {
				signaturesMap.put(threat.getThreatId(), threat);

				List<ThreatAction> threatsOn = threat.getThreatOn();
				List<ThreatAction> threatOff = threat.getThreatOff();
				// When both action lists pass the CollectionUtils.isEmpty check, the signature is stored as
				// inactive.
				if (CollectionUtils.isEmpty(threatsOn) && CollectionUtils.isEmpty(threatOff)) {
					threat.setActive(false);
					LogFacade.logVerbose("signature whitelisted:", threat);
				}

				// addMalware returns false for an id that is already stored, so known threats are
				// not re-added here; their changes are handled in the comparison loop below.
				boolean added = threatManager.addMalware(threat);
				if (added)
					addedThreats.add(threat);

				if ((added && threatsOn != null && threatsOn.contains(ThreatAction.SHOW_MALWARE_ALERT)) || isAlertVisible)
					isAlertVisible = true;

				// From the triggering threat onward, every threat in this loop feeds its approval
				// flag into shouldApprove and is checked for a MiTM key. E.g. for A (no alert), B
				// (new with alert, approve true) and C (approve false), shouldApprove ends false
				// and A is neither combined nor counted.
				if (isAlertVisible) {
					shouldApprove = shouldApprove && threat.shouldApprove();

					countMitmProperty(threat);
				}
			}
		}

		// Filled only for PROPERTY batches; for other types it stays empty.
		Map<String, DevicePropertyModel> deviceProps = new HashMap<>();
		if (threatType.equals(ThreatType.PROPERTY)) {
			// Load all the props from db into a map to check for removed props
			LogFacade.logVerbose("Loading all props on device");
			List<DevicePropertyModel> all = deviceProperties.getAll();
			for (DevicePropertyModel prop : all)
				deviceProps.put(prop.threatId, prop);
		}

		// Check if there is any signature that has been removed since our last detection test
		// and remove it from the threats list
		List<BasicThreatModel> oldList = new ArrayList<>();
		// Fast analysis compares only stored threats whose ids appear in the batch, so a threat
		// absent from the batch is not removed; an empty batch compares nothing.
		if (isFastAnalysis) {
			if (hasSignatureFromServer) {
				List<BasicThreatModel> fullOldList = threatManager.getMalwareListByType(threatType, fromServer);
				for (BasicThreatModel old : fullOldList) {
					if (signaturesMap.containsKey(old.getThreatId()))
						oldList.add(old);
				}
			}
		}
		else if (subType == null)
			oldList = threatManager.getMalwareListByType(threatType, fromServer);
		else
			oldList = threatManager.getDDAMalwareListByType(subType);

		LogFacade.logVerbose("Comparing signatures (", threatType, ") new list [", signaturesFromServer.size(), "] " +
				"to old list [", oldList.size(), "]");
		for (BasicThreatModel old : oldList) {
			BasicThreatModel newSig = signaturesMap.get(old.getThreatId());
			List<ThreatAction> threatOffs = old.getThreatOff();

			// Apps count as present only with an installed package and a signature in the batch.
			// Locally detected properties only need a row in the device property table. Everything
			// else only needs a signature in the batch.
			boolean exists = true;
			if (old instanceof MalwareInfo) {
				MalwareInfo malwareInfo = (MalwareInfo) old;
				exists = appsManager.isAppInstalled(malwareInfo.getPackageName()) && newSig != null;

				LogFacade.logVerbose("App newSig: ", newSig != null, " isApproved: ", old.isApproved(), ", id:", old.getThreatId());
			}
			else if (old.getThreatType().equals(ThreatType.PROPERTY) && !old.isDetectedOnServer()) {
				exists = deviceProps.containsKey(old.getThreatId());
			}
			else {
				// All we need to know here is that the signature did not go missing
				exists = newSig != null;
			}

			// A removed threat adds its stored off actions before it is deleted.
			if (!exists) {
				LogFacade.logVerbose("removing malwareInfo:", old);
				LogFacade.logInfo("Threat: " + old.getThreatId() + " was removed.");

				if (CollectionUtils.isNotEmpty(threatOffs)) {
					LogFacade.logInfo("Adding threat off actions: " + threatOffs);
					offActions.addAll(threatOffs);
				}
				threatManager.removeMalware(old.getThreatId());
			}
			else if (newSig != null) {
				// Reached only when the batch has a signature; a local property that is still on
				// the device but absent from the batch skips both branches and stays as stored.
				boolean sameSignature = isSameThreat(old, newSig);
				if (!sameSignature) {
					// Replace the stored signature with the new one
					LogFacade.logInfo("Signature changed for threat: " + old.getThreatId());
					// The old entry is deleted first because addMalware skips ids that are already
					// stored. The new signature then gets the same inactive marking and alert
					// handling as in the first loop, but no MiTM count.
					threatManager.removeMalware(newSig.getThreatId());
					List<ThreatAction> threatsOn = newSig.getThreatOn();
					if (CollectionUtils.isEmpty(threatsOn) && CollectionUtils.isEmpty(newSig.getThreatOff())) {
						newSig.setActive(false);
					}

					boolean added = threatManager.addMalware(newSig);
					if (added)
						addedThreats.add(newSig);

					if ((added && threatsOn != null && threatsOn.contains(ThreatAction.SHOW_MALWARE_ALERT)) ||
							isAlertVisible)
						isAlertVisible = true;

					if (isAlertVisible) {
						shouldApprove = shouldApprove && newSig.shouldApprove();
					}

					// Process threatOff actions
					if (CollectionUtils.isNotEmpty(threatOffs)) {
						// Off actions come from the stored signature, not the new one.
						LogFacade.logInfo("Adding threat off actions: " + threatOffs);
						offActions.addAll(threatOffs);
					}
				}
				else {
					// Actions, parameters and flags match here, but the text or risk level may
					// still differ; the update keeps the stored active flag instead of the one set
					// on the new signature.
					boolean shouldUpdate = hasDescriptionChanged(old, newSig) || hasRiskLevelChanged(old, newSig);

					if (shouldUpdate) {
						newSig.setActive(old.isActive());
						threatManager.updateMalware(newSig);
					}
				}
			}

		}

		reportChanges(addedThreats, shouldApprove, offActions, installationPhase, installedApps);
	}

	private boolean hasRiskLevelChanged(BasicThreatModel oldSig, BasicThreatModel newSig) {
		String oldRiskLevel = oldSig.getRiskLevel();
		String newRiskLevel = newSig.getRiskLevel();

		boolean changed = isDifferent(oldRiskLevel, newRiskLevel);
		if (changed)
			LogFacade.logInfo(String.format("Risk Level has changed from %s to %s", oldRiskLevel, newRiskLevel));

		return changed;
	}

	private boolean hasDescriptionChanged(BasicThreatModel oldSig, BasicThreatModel newSig) {
		String oldDescription = oldSig.getDescription();
		String newDescription = newSig.getDescription();

		boolean changed = isDifferent(oldDescription, newDescription);
		if (changed)
			LogFacade.logInfo(String.format("Description has changed from %s to %s", oldDescription, newDescription));

		return changed;
	}

	/**
	 * Equal when both values pass the StringUtils.isEmpty check, compared with equals when both fail. One
	 * passing and one failing always counts as a change.
	 */
	private boolean isDifferent(String oldStr, String newStr) {
		// E.g. null and null give false, null and "High" give true, and "High" and "Low" give
		// true.
		boolean changed = true;

		if (StringUtils.isEmpty(oldStr) && StringUtils.isEmpty(newStr))
			changed = false;
		else if (!StringUtils.isEmpty(oldStr) && !StringUtils.isEmpty(newStr))
			changed = !oldStr.equals(newStr);

		return changed;
	}

	/**
	 * Adds one to the Wi-Fi attack counter when a PROPERTY threat's key is a MiTM key. A PROPERTY
	 * threat must be a PropertyInfo, or the cast throws.
	 */
	private void countMitmProperty(BasicThreatModel threat) {
		if (ThreatType.PROPERTY.equals(threat.getThreatType())) {
			PropertyInfo mitmInfo = (PropertyInfo) threat;
			String propertyKey = mitmInfo.getKey();
			if (utils.isMITMProperty(propertyKey)) {
				int wifiNetworkAttackCount = stats.getWifiNetworkAttackCount() + 1;
				stats.setWifiNetworkAttackCount(wifiNetworkAttackCount);
			}
		}
	}

	/**
	 * Checks id, type, on actions, off actions, action parameters, server detection and, for two
	 * properties, title, in that order; the first difference decides. Parameters are compared by
	 * their toString text, and only when both maps exist, so null on one side is not a change. Any
	 * exception, such as from a null id, counts as different and leads to replacement.
	 */
	private boolean isSameThreat(BasicThreatModel oldSig, BasicThreatModel newSig) {

		boolean isSame = true;

		try {
			if (!oldSig.getThreatId().equals(newSig.getThreatId()))
				isSame = false;

			else if (!oldSig.getThreatType().equals(newSig.getThreatType()))
				isSame = false;

			else if (!hasSameActions(oldSig.getThreatOn(), newSig.getThreatOn()))
				isSame = false;

			else if (!hasSameActions(oldSig.getThreatOff(), newSig.getThreatOff()))
				isSame = false;

			else {
				Map<String, Map<String, String>> oldParameters = oldSig.getActionsParameters();
				Map<String, Map<String, String>> newParameters = newSig.getActionsParameters();
				boolean bothNotNull = oldParameters != null && newParameters != null;
				if (bothNotNull && !oldParameters.toString().equals(newParameters.toString())) {
					isSame = false;
				}
				else if ((oldSig.isDetectedOnServer() && !newSig.isDetectedOnServer()) ||
						(!oldSig.isDetectedOnServer() && newSig.isDetectedOnServer())) {
					isSame = false;
				}
				else if (oldSig instanceof PropertyInfo && newSig instanceof PropertyInfo) {
					PropertyInfo oldProp = (PropertyInfo) oldSig;
					PropertyInfo newProp = (PropertyInfo) newSig;

					isSame = StringUtils.equals(oldProp.getTitle(), newProp.getTitle());
				}
			}
		}
		catch (Exception ex) {
			LogFacade.logWarningWithThrowable("Bad signature comparison", ex);
			isSame = false;
		}

		return isSame;
	}

	/**
	 * Null on both sides matches, null on only one does not. Both lists are sorted in place, so
	 * the models' own lists are reordered and order alone never makes a difference: [B, A] matches
	 * [A, B].
	 */
	private boolean hasSameActions(List<ThreatAction> actions1, List<ThreatAction> actions2) {
		if (actions1 == null && actions2 == null)
			return true;

		if (actions1 == null || actions2 == null)
			return false;

		if (actions1.size() != actions2.size())
			return false;

		Collections.sort(actions1);
		Collections.sort(actions2);
		return actions1.equals(actions2);
	}

	private void reportChanges(List<BasicThreatModel> addedThreats, boolean shouldApprove, List<ThreatAction> offActions,
	                           boolean installationPhase, AndroidAppsWrapper installedApps) {
		// Listeners are told of the change before the reporter is called.
		threatManager.notifyListeners();

		// Passing true drops app threats whose package is no longer installed.
		ArrayList<BasicThreatModel> activeMalwares = threatManager.getActiveMalware(true);
		reporter.reportThreats(activeMalwares, installationPhase, installedApps, addedThreats, offActions);

		// Installation changes go out with the apps' own results (threat list or fast analysis),
		// once the apps have been analysed, not with another type's.
		if (installationPhase || installedApps != null)
			notifyInstallationStatus(shouldApprove, offActions, addedThreats);
	}

	public void notifyInstallationStatus(boolean shouldApprove, List<ThreatAction> offActions,
	                                     List<BasicThreatModel> addedThreats) {

		// Sends the apps installation status through the notification helper.
		notificationHelper.sendAppsInstallationStatus();
	}
}
