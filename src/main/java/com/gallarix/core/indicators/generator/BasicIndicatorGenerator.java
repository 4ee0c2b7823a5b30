/*
 * Base for the indicator generators. generate null-checks both arguments, then wraps the
 * subclass's getName and getData results, together with the client version, into an Indicator.
 * Subclasses supply only the name and the data map.
 */
package com.gallarix.core.indicators.generator;

import com.gallarix.core.indicators.model.Indicator;
import com.gallarix.core.shared.model.AppBasicInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public abstract class BasicIndicatorGenerator {

    public static final String UNKNOWN = "";
    public static final Companion Companion = new Companion(null);

    public final Indicator generate(String clientVersion, AppBasicInfo appBasicInfo) {
        Intrinsics.checkParameterIsNotNull(clientVersion, "clientVersion");
        Intrinsics.checkParameterIsNotNull(appBasicInfo, "appBasicInfo");

        // getName is evaluated before getData. Nothing is cached, so each generate call runs
        // getData afresh.
        return new Indicator(this.getName(), this.getData(appBasicInfo), clientVersion);
    }

    public abstract Map<String, Object> getData(AppBasicInfo appBasicInfo);

    public abstract String getName();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
