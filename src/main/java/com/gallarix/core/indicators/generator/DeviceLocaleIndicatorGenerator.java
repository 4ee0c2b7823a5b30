package com.gallarix.core.indicators.generator;

import com.gallarix.core.common.utils.LocalizationUtils;
import com.gallarix.core.shared.model.AppBasicInfo;

import g.a.w;
import g.c.b.e_2;
import g.c.b.g_2;
import g.k;

import java.util.Map;

/**
 * Reports the device language and country under "language" and "country". The app info passed in
 * plays no part in the values.
 */
public final class DeviceLocaleIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "DEVICE_LOCALE";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_COUNTRY = "country";

    public static final Companion Companion = new Companion(null);
    private final LocalizationUtils localizationUtils;

    public DeviceLocaleIndicatorGenerator(LocalizationUtils localizationUtils) {
        g_2.b(localizationUtils, "localizationUtils");

        this.localizationUtils = localizationUtils;
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        g_2.b(appBasicInfo, "appBasicInfo");
        // Both values are read on every call, so a locale change shows up in the next list that is
        // built.
        String deviceLanguage = localizationUtils.getDeviceLanguage();
        g_2.a(deviceLanguage, "localizationUtils.deviceLanguage");
        String deviceCountry = localizationUtils.getDeviceCountry();
        g_2.a(deviceCountry, "localizationUtils.deviceCountry");
        return w.a(k.a("language", deviceLanguage), k.a("country", deviceCountry));
    }

    @Override
    public String getName() {
        return "DEVICE_LOCALE";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }
    }

}
