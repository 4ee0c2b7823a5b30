/*
 * Reports the device's language and country as an indicator. getData uses the app info only for
 * its null check. It reads both values from LocalizationUtils on every call.
 */
package com.gallarix.core.indicators.generator;

import com.gallarix.core.common.utils.LocalizationUtils;
import com.gallarix.core.shared.model.AppBasicInfo;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

import java.util.Map;

public final class DeviceLocaleIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "DEVICE_LOCALE";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_COUNTRY = "country";

    public static final Companion Companion = new Companion(null);
    private final LocalizationUtils localizationUtils;

    public DeviceLocaleIndicatorGenerator(LocalizationUtils localizationUtils) {
        Intrinsics.checkParameterIsNotNull(localizationUtils, "localizationUtils");

        this.localizationUtils = localizationUtils;
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        Intrinsics.checkParameterIsNotNull(appBasicInfo, "appBasicInfo");
        // Each value is null-checked right after reading, so a null language or country throws
        // instead of reaching the map.
        String deviceLanguage = localizationUtils.getDeviceLanguage();
        Intrinsics.checkExpressionValueIsNotNull(deviceLanguage, "localizationUtils.deviceLanguage");
        String deviceCountry = localizationUtils.getDeviceCountry();
        Intrinsics.checkExpressionValueIsNotNull(deviceCountry, "localizationUtils.deviceCountry");
        // Keys match PARAM_LANGUAGE and PARAM_COUNTRY. The values are passed on exactly as
        // LocalizationUtils returns them. There is no blank substitution, unlike the installation
        // generators.
        return MapsKt.mapOf(TuplesKt.to("language", deviceLanguage), TuplesKt.to("country", deviceCountry));
    }

    @Override
    public String getName() {
        return "DEVICE_LOCALE";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
