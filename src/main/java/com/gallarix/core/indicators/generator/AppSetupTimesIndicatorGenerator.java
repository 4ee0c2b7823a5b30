/*
 * Reports when an app was installed and when it was last updated, as UTC date strings. getData
 * takes the install time from the app info and the update time from AppListManager by package
 * name. Both times are formatted through the companion's toDateFormat, which uses the one static
 * formatter.
 */
package com.gallarix.core.indicators.generator;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.shared.model.AppBasicInfo;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

import java.util.Map;

public final class AppSetupTimesIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "APP__SETUP_TIMES";
    public static final String PARAM_INSTALLED = "installed";
    public static final String PARAM_UPDATED = "updated";

    public static final Companion Companion = new Companion(null);
    /**
     * Built once in the static initializer and shared by every instance.
     */
    private static final DateTimeFormatter formatter;
    private final AppListManager appList;


    public AppSetupTimesIndicatorGenerator(AppListManager appList) {
        Intrinsics.checkParameterIsNotNull(appList, "appList");
        this.appList = appList;
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        Intrinsics.checkParameterIsNotNull(appBasicInfo, "appBasicInfo");
        long updateTime = appList.getLastUpdateTime(appBasicInfo.getPackageName());
        String installed = Companion.toDateFormat(appBasicInfo.getInstallTime());
        String updated = Companion.toDateFormat(updateTime);
        // Keys match PARAM_INSTALLED and PARAM_UPDATED. Each value is either a formatted date or
        // the text "error" if formatting that value failed.
        return MapsKt.mapOf(TuplesKt.to("installed", installed), TuplesKt.to("updated", updated));
    }

    @Override
    public String getName() {
        return "APP__SETUP_TIMES";
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Joda's print(long) treats time as milliseconds since the epoch, so 0 prints as
         * 1970-01-01 00:00:00+00:00. Any exception is logged and replaced by "error", so a
         * formatting failure yields a value instead of propagating out of getData.
         */
        public final String toDateFormat(long time) {
            String formatted;
            try {
                formatted = AppSetupTimesIndicatorGenerator.formatter.print(time);
                Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.print(time)");
            } catch (Exception exception) {
                LogFacade.logError("error in datetime format", (Throwable) exception);
                formatted = "error";
            }

            return formatted;
        }
    }

    static {
        // The +00:00 is literal text in the pattern, not a printed offset. withZoneUTC makes the
        // printed fields UTC, which keeps that suffix correct.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss+00:00").withZoneUTC();
        Intrinsics.checkExpressionValueIsNotNull(dateTimeFormatter, "DateTimeFormat.forPatter\u2026yy-MM-dd HH:mm:ss+00:00\")");
        formatter = dateTimeFormatter;
    }
}
