package com.gallarix.core.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.utils.crash.TrackerUtils;
import com.gallarix.core.indicators.IndicatorListBuilder;
import com.gallarix.core.indicators.generator.AppSetupTimesIndicatorGenerator;
import com.gallarix.core.indicators.generator.DeviceLocaleIndicatorGenerator;
import com.gallarix.core.indicators.generator.DevicePropertiesIndicatorGenerator;
import com.gallarix.core.indicators.generator.InstallationPathIndicatorGenerator;
import com.gallarix.core.indicators.generator.InstallationSourceIndicatorGenerator;
import com.gallarix.core.injection.CoreGraph;
import com.velrino.odd.YaraRuleSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** On-device detection through ODDUtils: its rule files, kept encrypted in the SDK's storage, load into the detector. */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceDetectionRulesTest {
    private final CoreGraph graph = new CoreGraph();
    private final ODDUtils odd = new ODDUtils(graph.context, graph.settings, new TrackerUtils(), new IndicatorListBuilder(
            new CommonUtils(graph.context),
            new AppSetupTimesIndicatorGenerator(new AppListManager(graph.settings, graph.app.packageManager(),
                    graph.utils, graph.context, graph.db.getAppChangeDao(), new AppListProcessorManager(graph.jobs))),
            new InstallationPathIndicatorGenerator(), new InstallationSourceIndicatorGenerator(),
            new DeviceLocaleIndicatorGenerator(new LocalizationUtils(graph.context)),
            new DevicePropertiesIndicatorGenerator(graph.settings)));

    @Test
    public void theDetectorStartsOnceItsRuleFilesAreStored() throws Exception {
        assertFalse("no rule files yet", odd.init());

        for (YaraRuleSet set : YaraRuleSet.values()) {
            if (set.isInUse()) {
                String rules = "rule " + set.name() + " { condition: true }\n";
                assertTrue(graph.settings.saveStreamToFile(
                        new ByteArrayInputStream(rules.getBytes(StandardCharsets.UTF_8)), set.getFilename(), true));
            }
        }
        assertFalse("kept encrypted", graph.settings.readFileContent(YaraRuleSet.DEX.getFilename()).contains("rule"));
        assertTrue(odd.init());
    }
}
