/*
 * Reads the device locale through ApiProxy and returns lowercase language, country or full locale
 * strings. If the lookup throws, it falls back to English or US values. Only the language result
 * is normalised through a static table of legacy codes.
 */
package com.gallarix.core.common.utils;

import android.content.Context;

import com.gallarix.core.common.logging.LogFacade;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LocalizationUtils {

    /**
     * Keyed by lowercase language code. A miss returns null, which isNotEmpty treats as no
     * replacement.
     */
    private static final HashMap<String, String> sOldNewLocale = new HashMap<>();

    static {
        // Legacy language codes mapped to their current equivalents
        sOldNewLocale.put("iw", "he");
        sOldNewLocale.put("in", "id");
        sOldNewLocale.put("ji", "yi");
    }

    /**
     * Package-private so the members injector can assign it. The no-arg constructor leaves it null
     * until it is injected.
     */
    Context mContext;

    public LocalizationUtils() {
    }

    public LocalizationUtils(Context context) {
        mContext = context;
    }

    public String getDeviceLanguage() {
        String language;
        try {
            language = ApiProxy.getLocale(mContext).getLanguage().toLowerCase();
            // Example: iw maps to he and the swap is logged. en has no entry, so get returns null
            // and en is kept.
            String newLang = sOldNewLocale.get(language);
            if (StringUtils.isNotEmpty(newLang)) {
                LogFacade.logInfo(String.format("[%s] is old replacing with: [%s] ", language, newLang));
                language = newLang;
            }
        } catch (Exception ex) {
            // Catches every exception from the lookup or the mapping, returns en, and logs only at
            // debug level.
            language = Locale.ENGLISH.getLanguage().toLowerCase();
            LogFacade.logDebug("Error retrieving language");
        }

        return language;
    }

    public String getDeviceCountry() {
        String country;
        try {
            country = ApiProxy.getLocale(mContext).getCountry().toLowerCase();
        } catch (Exception ex) {
            country = Locale.US.getCountry().toLowerCase();
            LogFacade.logDebug("Error retrieving country");
        }

        return country;
    }

    public String getDeviceLanguageWithCountry() {
        String languageFull;
        try {
            // Locale.toString joins language and country with an underscore, so en_US becomes
            // en_us. The legacy table is not applied here, and the fallback is en_us.
            languageFull = ApiProxy.getLocale(mContext).toString().toLowerCase();
        } catch (Exception ex) {
            languageFull = Locale.US.toString().toLowerCase();
            LogFacade.logDebug("Error retrieving full language");
        }

        return languageFull;
    }
}
