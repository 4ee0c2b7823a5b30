/*
 * Collects one indicator about a given app and its device from each of five generators. The
 * constructor fixes the generator order. buildIndicators reads the client version once, passes it
 * with the app info to each generator's generate, and returns the results in that same order.
 */
package com.gallarix.core.indicators;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.indicators.generator.AppSetupTimesIndicatorGenerator;
import com.gallarix.core.indicators.generator.BasicIndicatorGenerator;
import com.gallarix.core.indicators.generator.DeviceLocaleIndicatorGenerator;
import com.gallarix.core.indicators.generator.DevicePropertiesIndicatorGenerator;
import com.gallarix.core.indicators.generator.InstallationPathIndicatorGenerator;
import com.gallarix.core.indicators.generator.InstallationSourceIndicatorGenerator;
import com.gallarix.core.indicators.model.Indicator;
import com.gallarix.core.shared.model.AppBasicInfo;

import java.util.ArrayList;
import java.util.List;

public class IndicatorListBuilder {

    private final CommonUtils commonUtils;
    /**
     * Filled once in the constructor and never changed afterwards, so its order is the order of
     * the returned indicators.
     */
    private final List<BasicIndicatorGenerator> generators;

    public IndicatorListBuilder(CommonUtils commonUtils,
                                AppSetupTimesIndicatorGenerator appSetupTimesIndicatorGenerator,
                                InstallationPathIndicatorGenerator installationPathIndicatorGenerator,
                                InstallationSourceIndicatorGenerator installationSourceIndicatorGenerator,
                                DeviceLocaleIndicatorGenerator deviceLocaleIndicatorGenerator,
                                DevicePropertiesIndicatorGenerator devicePropertiesIndicatorGenerator) {
        this.commonUtils = commonUtils;
        generators = new ArrayList<>();
        generators.add(appSetupTimesIndicatorGenerator);
        generators.add(installationPathIndicatorGenerator);
        generators.add(installationSourceIndicatorGenerator);
        generators.add(deviceLocaleIndicatorGenerator);
        generators.add(devicePropertiesIndicatorGenerator);
    }

    public List<Indicator> buildIndicators(AppBasicInfo appBasicInfo) {
        List<Indicator> list = new ArrayList<>();
        // Read once per call, so every indicator in one list carries the same client version.
        String appVer = commonUtils.getApplicationVersion();
        for (BasicIndicatorGenerator indicatorGenerator : generators) {
            // No exception is caught here, so a generator that throws aborts the whole build and
            // no partial list is returned.
            list.add(indicatorGenerator.generate(appVer, appBasicInfo));
        }

        return list;
    }
}
