/*
 * Turns the SDK's threat-factor details into app results and a network result. Both SDK-backed
 * entry points fetch details from GallarixSdkManager, convert them with ThreatFactorConverter and
 * filter each entry by its metadata type string. "app" entries whose first finding is in the
 * malware group become AppScanResult objects. "network" entries with a MITM-group finding set
 * three flags that feed CheckResult.create. getThreatFactorList is a separate helper that flattens
 * findings into one list.
 */
package com.velrino.zonealarm.mobilesecurity.Model.threatfactor;

import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class ThreatFactorUtils {

    public static List<AppScanResult> getThreatApplicationsFromTFDetails() {
        List<ThreatFactorDetails> threatFactorDetails = ThreatFactorConverter.toThreatFactorDetails(GallarixSdkManager.getInstance().getDetails());
        return getThreatApplicationsFromTFDetails(threatFactorDetails);
    }

    /**
     * Results keep the order of detailsList. Each entry's findings must be non-empty, since get(0)
     * is read both in the check and for the factor list. Only that first finding is examined, so a
     * malware group in a later finding is not reported.
     */
    public static List<AppScanResult> getThreatApplicationsFromTFDetails(List<ThreatFactorDetails> detailsList) {
        List<AppScanResult> appScanResults = new ArrayList<>();
        List<String> threatFactorList;
        ThreatFactorAppDetailsMetadata appDetailsMetadata;
        for (ThreatFactorDetails factorDetails : detailsList) {
            List<ThreatFactorFindings> findings = factorDetails.getFindings();
            ThreatFactorMetadata metadata = factorDetails.getMetadata();
            if (isMalwareAppFound(metadata, findings)) {
                // The cast depends on "app"-typed metadata being a ThreatFactorAppDetailsMetadata,
                // and isMalwareAppFound has just confirmed the type.
                appDetailsMetadata = (ThreatFactorAppDetailsMetadata) metadata;
                threatFactorList = findings.get(0).getThreatFactors();
                appScanResults.add(AppScanResult.createLocal(appDetailsMetadata.getPackageName(), appDetailsMetadata.getAppId(), threatFactorList));
            }
        }
        return appScanResults;
    }

    private static boolean isMalwareAppFound(ThreatFactorMetadata metadata, List<ThreatFactorFindings> findings) {
        return "app".equals(metadata.getType()) && ThreatFactorFindings.APPLICATION_MALWARE_GROUP.equals(findings.get(0).getGroup());
    }

    /**
     * A null findings list gives an empty list rather than null. Factors from every finding are
     * appended in order with duplicates kept, e.g. [[A],[B,A]] gives [A,B,A].
     */
    public static List<String> getThreatFactorList(List<ThreatFactorFindings> findings) {
        List<String> threatFactorList = new ArrayList<>();
        if (findings != null) {
            for (ThreatFactorFindings f : findings) {
                List<String> threatFactors = f.getThreatFactors();
                threatFactorList.addAll(threatFactors);
            }
        }
        return threatFactorList;
    }

    public static CheckResult getThreatNetworkFromTFDetails(Context context) {
        List<ThreatFactorDetails> threatFactorDetails = ThreatFactorConverter.toThreatFactorDetails(GallarixSdkManager.getInstance().getDetails());
        boolean isCertificateThreatFound = false;
        boolean isStrippingEnabled = false;
        boolean isArpPoisonThreatFound = false;
        // The flags only ever move from false to true, so the result is the union over all network
        // entries. For example, one entry with MITM_INVALID_CERT and another with
        // MITM_ARP_POISONING give certificate=true, stripping=false, arp=true.
        for (ThreatFactorDetails details : threatFactorDetails) {
            ThreatFactorMetadata metadata = details.getMetadata();
            if ("network".equals(metadata.getType())) {
                List<ThreatFactorFindings> findings = details.getFindings();
                List<String> threatFactorsList = new ArrayList<>();
                if (isMitmFound(findings, threatFactorsList)) {
                    for (String s : threatFactorsList) {
                        // Factor strings not listed here, such as RANSOMWARE, match no case and
                        // have no effect.
                        switch (s) {
                            case ThreatFactorFindings.ARP_POISONING:
                                isArpPoisonThreatFound = true;
                                break;
                            case ThreatFactorFindings.INVALID_CERT:
                            case ThreatFactorFindings.PINNING:
                                isCertificateThreatFound = true;
                                break;
                            case ThreatFactorFindings.STRIPPING:
                                isStrippingEnabled = true;
                                break;
                        }
                    }
                }
            }
        }
        return CheckResult.create(isCertificateThreatFound, isStrippingEnabled, isArpPoisonThreatFound, AppUtils.getInstance().getWifiRank(), context);
    }

    /**
     * Copies the factors of the first MITM-group finding into the caller's list and returns at
     * once, so later MITM-group findings in the same entry are not read.
     */
    private static boolean isMitmFound(List<ThreatFactorFindings> findings, List<String> threatFactorsList) {
        for (ThreatFactorFindings findingDetails : findings) {
            String group = findingDetails.getGroup();
            if (ThreatFactorFindings.MITM_GROUP.equals(group)) {
                threatFactorsList.addAll(findingDetails.getThreatFactors());
                return true;
            }
        }
        return false;
    }
}
