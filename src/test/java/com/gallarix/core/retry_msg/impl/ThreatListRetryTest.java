package com.gallarix.core.retry_msg.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.exceptions.RuntimeIOException;
import com.gallarix.core.injection.CoreGraph;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatResultsListener;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A THREAT_LIST message (as AppListProcessorJobHandler queues it) while the gateway's answer for an app fails
 * once: the app is not recorded as scanned, so the next list asks for it again and its threat is found.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatListRetryTest {
    private final CoreGraph graph = new CoreGraph();
    private final List<List<BasicThreatModel>> reported = new ArrayList<>();
    private int requests;

    @Test
    public void anAppWhoseRequestFailedIsAskedForAgain() {
        graph.policyUtils.parseData(JsonParser.parseString("{\"groups\":[{\"MALWARE\":{\"summary\":\"Malicious apps\"}}],"
                + "\"mitigation\":[{\"TROJAN\":{\"risk_level\":\"HI\",\"group\":\"MALWARE\"}}]}").getAsJsonObject());
        AppThreatFactorsDetails trojan = graph.json.fromJson("{\"hash\":\"trojan-hash\",\"threatFactors\":[\"TROJAN\"],"
                + "\"state\":\"analyzed\"}", AppThreatFactorsDetails.class);
        PolicyApiHandler gateway = new PolicyApiHandler(graph.json, graph.settings, null, null, null) {
            @Override
            public AppThreatFactorsDetails getThreatFactors(AppBasicInfo app) {
                if (++requests == 1) {
                    throw new RuntimeIOException("Got 500 from server", null);
                }
                return trojan;
            }
        };
        ThreatListRetrySendMsgHandler handler = new ThreatListRetrySendMsgHandler(graph.context, graph.utils, null, null,
                graph.settings, null, graph.policyUtils, gateway, new AppThreatFactorsCache(graph.db.getAppThreatFactorsDao()),
                new StatusNotifier(), new ScannedAppsUtils(graph.db), null, null, listener(), graph.json);
        AppRecord app = new AppRecord("Trojan", "1.0", "trojan-hash", "com.example.trojan", null, "", false, 0, 0, null, 0);
        RetryMsg message = new RetryMsg("", RetryMsgType.THREAT_LIST.name(), "", graph.json.toJson(new AndroidAppsWrapper(app)),
                "", 1, 0L, true);

        assertTrue(handler.handleMsg(message));
        assertTrue(handler.handleMsg(message));

        assertEquals(2, requests);
        assertEquals(0, reported.get(0).size());
        assertEquals(1, reported.get(1).size());
    }

    private ThreatResultsListener listener() {
        return new ThreatResultsListener() {
            @Override
            public void onApplicationsResults(List<BasicThreatModel> threats, boolean installationPhase,
                                              boolean isFastAnalysis, AndroidAppsWrapper installedApps) {
                reported.add(threats);
            }

            @Override
            public void onAppsSyncResult(List<BasicThreatModel> threats) {
            }

            @Override
            public void onAttributesResults(List<BasicThreatModel> threats, String subType) {
            }

            @Override
            public void onPropertiesResults(List<BasicThreatModel> threats, boolean fromServer) {
            }
        };
    }
}
