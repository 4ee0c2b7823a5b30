package com.gallarix.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.injection.CoreGraph;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.shared.model.CertDetails;
import com.gallarix.core.shared.model.MalwareInfo;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

/** The policy from the gateway: stored by PolicyUtils, then apps checked against it. */
@RunWith(RobolectricTestRunner.class)
public class PolicyUtilsTest {
    private static final String POLICY = "{"
            + "\"groups\":[{\"MALWARE\":{\"summary\":\"Malicious apps\"}}],"
            + "\"mitigation\":[{\"BLACK_LIST\":{\"risk_level\":\"HI\",\"group\":\"MALWARE\","
            + "\"actions_on\":[\"SHOW_MALWARE_ALERT\"],\"actions_off\":[\"REMOVE_MALWARE_ALERT\"]}}],"
            + "\"black_list\":[{\"type\":\"application\",\"package_name\":\"com.bad.app\",\"certificates\":[\"AB12\"]},"
            + "{\"type\":\"binary\",\"sha\":\"sha-of-bad-apk\"}],"
            + "\"white_listed_certificate\":[{\"type\":\"network_certificate\",\"id\":\"cert-1\"}]}";

    private final CoreGraph graph = new CoreGraph();

    private static AppRecord app(String packageName, String sha, String certificate) {
        return new AppRecord("App", "1.0", sha, packageName, null, "com.android.vending", false, 0L, 100L,
                Collections.singletonList(new CertDetails(certificate, "CN=a", "CN=a", null, null, "1", 3)), 10001);
    }

    @Test
    public void blackListedAppsAreThreatsOfTheirMitigation() {
        graph.policyUtils.parseData(JsonParser.parseString(POLICY).getAsJsonObject());

        MalwareInfo threat = graph.policyUtils.checkInPolicySingleApp(app("com.bad.app", "sha-x", "AB12"));
        assertNotNull(threat);
        assertEquals("sha-x", threat.getThreatId());
        assertEquals(Collections.singletonList(ThreatAction.SHOW_MALWARE_ALERT), threat.getThreatOn());
        assertEquals("HI", threat.getRiskLevel());
        assertEquals("Malicious apps", threat.getGroups().get("MALWARE"));
        assertNotNull(graph.policyUtils.checkInPolicySingleApp(app("com.other", "sha-of-bad-apk", "CD34")));
        assertTrue(graph.db.getThreatDao().hasCertificateThreat("cert-1"));
    }

    @Test
    public void aSectionWithoutItsMitigationIsNoThreatAndLookupsIgnoreTheLocale() {
        graph.policyUtils.parseData(JsonParser.parseString(POLICY.replace("\"white_listed_certificate\"",
                "\"white_list\":[{\"type\":\"binary\",\"sha\":\"sha-of-good-apk\"}],\"white_listed_certificate\""))
                .getAsJsonObject());

        assertNull(graph.policyUtils.checkInPolicySingleApp(app("com.good", "sha-of-good-apk", "CD34")));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            MalwareInfo threat = graph.policyUtils.checkInPolicySingleApp(app("com.bad.app", "sha-x", "AB12"));
            assertNotNull(threat);
            assertEquals("HI", threat.getRiskLevel());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void aListedPackageMatchesOnlyWithAListedCertificate() {
        graph.policyUtils.parseData(JsonParser.parseString(POLICY).getAsJsonObject());

        assertNull(graph.policyUtils.checkInPolicySingleApp(app("com.bad.app", "sha-y", "CD34")));
        assertNull(graph.policyUtils.checkInPolicySingleApp(app("com.good.app", "sha-z", "AB12")));
    }

    @Test
    public void aPolicyThreatIsKeptInTheMalwareList() {
        graph.policyUtils.parseData(JsonParser.parseString(POLICY).getAsJsonObject());
        MalwareInfo threat = graph.policyUtils.checkInPolicySingleApp(app("com.bad.app", "sha-x", "AB12"));

        assertTrue(graph.basicThreatUtils.addToMalwareListIfNotExist(threat));
        MalwareInfo stored = (MalwareInfo) graph.basicThreatUtils.getFromMalwareListById("sha-x");
        assertEquals("com.bad.app", stored.getPackageName());
        assertEquals(threat.getThreatOn(), stored.getThreatOn());
        assertEquals(threat.getThreatOff(), stored.getThreatOff());
        assertEquals("HI", stored.getRiskLevel());
        assertEquals(threat.getGroups(), stored.getGroups());

        assertTrue(graph.basicThreatUtils.markRemoveMalware("com.bad.app"));
        assertEquals(1, graph.basicThreatUtils.getMalwareListByType("APPLICATION", true).size());
    }
}
