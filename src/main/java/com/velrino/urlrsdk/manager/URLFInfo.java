/*
 * Holds the lookup data for URL reputation results and the device country. Three enums map integer
 * codes and display text for threat type, risk level and reputation level, and each falls back to
 * Unknown. A shared SparseArray turns category ids into names for readable text.
 * loadCountryFromMcc reads the mobile country code from the system configuration, finds it in a
 * JSON table in the assets and passes the ISO code and locale languages to UrlReputationSdk.
 * setReputationKey is native and public, while cleanUrlr forwards to a private native method.
 */
package com.velrino.urlrsdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.util.Collection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class URLFInfo {

    @SuppressWarnings("unused")
    public enum ThreatType {
        /**
         * Each constant pairs the code used by fromInt with the text used by fromString; for
         * example "hosting" maps to HostingDeprecated and "web hosting" to WebHosting.
         */
        Unknown(-1, "Unknown"),
        Unclassified(0,  "Unclassified"),
        Adware(1, "Adware"),
        VolatileWebsite(2, "Volatile Website"),
        Benign(3, "Benign"),
        CnCServer(4, "CnC Server"),
        CompromisedWebsite(5, "Compromised Website"),
        Phishing(6, "Phishing"),
        InfectingWebsite(7, "Infecting Website"),
        HostingDeprecated(8, "Hosting"),
        Parked(9, "Parked"),
        InfectingURL(10, "Infecting URL"),
        Spam(11, "Spam"),
        Cryptominer(12, "Cryptominer"),
        WebHosting(13,"Web Hosting"),
        FileHosting(14,"File Hosting");

        private final int value;
        private final String description;

        ThreatType(int v, String descr) {
            this.value = v;
            this.description = descr;
        }

        public String description() {
            return this.description;
        }

        public int value() {
            return this.value;
        }

        /**
         * Matches the description, not the constant name, ignoring case: "volatile website" gives
         * VolatileWebsite, while "VolatileWebsite", null or unlisted text give Unknown.
         */
        public static ThreatType fromString(String text) {
            for (ThreatType b : ThreatType.values()) {
                if (b.description.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return Unknown;
        }

        /**
         * Linear scan over all constants; a code with no constant, such as 15 or -2, gives
         * Unknown.
         */
        public static ThreatType fromInt(int rc) {
            for (ThreatType b : ThreatType.values()) {
                if (b.value == rc) {
                    return b;
                }
            }
            return Unknown;
        }
    }

    @SuppressWarnings("unused")
    public enum RiskLevel {
        /**
         * Codes rise with severity from NA at 0 to Critical at 4, and -1 marks an unmatched value.
         */
        Unknown(-1, "Unknown"),
        NA(0, "N/A"),
        Low(1, "Low"),
        Medium(2, "Medium"),
        High(3, "High"),
        Critical(4, "Critical");

        private final int value;
        private final String description;

        RiskLevel(int v, String descr) {
            this.value = v;
            this.description = descr;
        }

        public String description() {
            return this.description;
        }

        public int value() {
            return this.value;
        }

        /**
         * Same rules as ThreatType.fromString; the text for NA is "N/A", so "NA" gives Unknown.
         */
        public static RiskLevel fromString(String text) {
            for (RiskLevel b : RiskLevel.values()) {
                if (b.description.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return Unknown;
        }

        public static RiskLevel fromInt(int rc) {
            for (RiskLevel b : RiskLevel.values()) {
                if (b.value == rc) {
                    return b;
                }
            }
            return Unknown;
        }
    }

    @SuppressWarnings("unused")
    public enum ReputationLevel {
        /**
         * Same code scheme as RiskLevel but stops at High, so code 4 gives Unknown here.
         */
        Unknown(-1, "Unknown"),
        NA(0, "N/A"),
        Low(1, "Low"),
        Medium(2, "Medium"),
        High(3, "High");

        private final int value;
        private final String description;

        ReputationLevel(int v, String descr) {
            this.value = v;
            this.description = descr;
        }

        public String description() {
            return this.description;
        }

        public int value() {
            return this.value;
        }

        public static ReputationLevel fromString(String text) {
            for (ReputationLevel b : ReputationLevel.values()) {
                if (b.description.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return Unknown;
        }

        public static ReputationLevel fromInt(int rc) {
            for (ReputationLevel b : ReputationLevel.values()) {
                if (b.value == rc) {
                    return b;
                }
            }
            return Unknown;
        }
    }

    /**
     * mccCode holds the last MCC found in the table and lets loadCountryFromMcc skip repeated
     * work; countryCode holds the matching ISO code, and is empty during a lookup or after one
     * finds nothing.
     */
    private static volatile String countryCode = "";
    private static volatile String mccCode = "";

    @SuppressWarnings("unused")
    static public native void setReputationKey(String k);
    static private native void cleanUrlrInfo(long id);

    /**
     * Filled in an instance initializer of an anonymous subclass; the keys are appended in
     * ascending order, which lets SparseArray.append add each one at the end without searching.
     */
    public static final SparseArray<String> categoryNames = new SparseArray<String>() {{
        append(0, "Uncategorized");
        append(1, "Computers / Internet");
        append(3, "Education");
        append(5, "Entertainment");
        append(7, "Financial Services");
        append(9, "Gambling");
        append(11, "Government / Military");
        append(12, "Greeting Cards");
        append(13, "Hacking");
        append(14, "Hate / Racism");
        append(15, "Health");
        append(17, "Illegal / Questionable");
        append(18, "Illegal Drugs");
        append(21, "Job Search / Careers");
        append(23, "Media Streams");
        append(24, "News / Media");
        append(25, "Newsgroups / Forums");
        append(26, "Nudity");
        append(30, "Personals / Dating");
        append(31, "Phishing");
        append(32, "Political / Legal");
        append(33, "Pornography");
        append(34, "Real Estate");
        append(35, "Recreation");
        append(37, "Religion");
        append(39, "Restaurants / Dining / Food");
        append(41, "Sex Education");
        append(42, "Shopping");
        append(45, "Alcohol");
        append(47, "Art / Culture");
        append(49, "Blogs / Personal Pages");
        append(51, "Business / Economy");
        append(53, "Software Downloads");
        append(54, "Sports");
        append(55, "Spyware / Malicious Sites");
        append(56, "Tasteless");
        append(58, "Translation");
        append(59, "Travel");
        append(60, "Vehicles");
        append(61, "Violence");
        append(62, "Weapons");
        append(65, "Botnets");
        append(66, "Spam");
        append(67, "Inactive Sites");
        append(68, "Fashion");
        append(69, "Non-profits & NGOs");
        append(70, "Sex");
        append(71, "General");
        append(72, "Nature / Conservation");
        append(73, "Child Abuse");
        append(74, "URL Filtering");
        append(75, "Lifestyle");
        append(76, "Lingerie and Swimsuit / Suggestive");
        append(77, "Suspicious Content");
        append(50000032, "Web Advertisements");
        append(50000086, "Instant Chat");
        append(51000001, "Very Low Risk");
        append(51000002, "Low Risk");
        append(51000003, "Medium Risk");
        append(51000004, "High Risk");
        append(51000005, "Critical Risk");
        append(52000038, "Anonymizer");
        append(52000046, "P2P File Sharing");
        append(52000047, "Instant Messaging");
        append(52000051, "Media Sharing");
        append(52000058, "Games");
        append(52000069, "Social Networking");
        append(52000130, "Email");
        append(52000132, "Search Engines / Portals");
        append(52000136, "File Storage and Sharing");
    }};

    /**
     * Locks the shared map while reading it. For example, [5, "999"] gives 'Entertainment(5)',
     * '999' because 999 has no name.
     */
    static public String describeCategories(Collection<?> c) {
        StringBuilder sb = new StringBuilder();
        synchronized (categoryNames) {
            for (Object ico : c) {
                // Elements that are neither a String nor an Integer keep the default 1; a
                // non-numeric String throws NumberFormatException to the caller.
                int cat = 1;
                if (ico instanceof String) {
                    String scat = (String) ico;
                    cat = Integer.parseInt(scat);
                }
                if (ico instanceof Integer) {
                    Integer s = (Integer) ico;
                    cat = s;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                String s = categoryNames.get(cat);
                sb.append("'");
                sb.append(TextUtils.isEmpty(s) ? (cat) : (s + "(" + cat + ")"));
                sb.append("'");
            }
        }
        return sb.toString();
    }

    /**
     * Passes the value unchanged to the native method.
     */
    static public void cleanUrlr(long ts) {
        cleanUrlrInfo(ts);
    }

    static public void loadCountryFromMcc(Context ctx) {
        Configuration config = Resources.getSystem().getConfiguration();
        // Pads to three digits, so mcc 1 becomes "001" to match the table's text form; the value
        // comes from the system configuration, not from ctx.
        String mcc = String.format(Locale.ENGLISH, "%03d", config.mcc);
        // Returns early only after a successful lookup has stored this same code, so an unmatched
        // code is looked up again on every call.
        if (mccCode.equalsIgnoreCase(mcc)) {
            return;
        }
        String language = "";
        // LocaleList exists from Android N; older versions leave the language empty. Two locales
        // give, for example, 'English','French'.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = config.getLocales();
            int l = list.size();
            for (int i = 0; i < l; ++i) {
                Locale locale = list.get(i);
                if (!TextUtils.isEmpty(language)) {
                    language += ",";
                }
                language += "'" + locale.getDisplayLanguage(Locale.ENGLISH) + "'";
            }
        }
        // Cleared before the lookup so a failed or unmatched lookup leaves no stale country.
        countryCode = "";
        try {
            String jsonMccTable = UrlReputationSdk.loadAssetTextAsString(ctx, "mcc-mnc-table.json");
            JSONArray mccTable = new JSONArray(jsonMccTable);
            int l = mccTable.length();
            for (int i = 0; i < l; i++) {
                JSONObject o = mccTable.getJSONObject(i);
                // Takes the first row whose mcc matches; setCountryInfo is called only on a match.
                if (o.getString("mcc").equalsIgnoreCase(mcc)) {
                    String country = o.getString("country");
                    String iso = o.getString("iso");
                    UrlReputationSdk.LogD("URLFInfo", "location from MCC <" + mcc + ">: <" + country + "> <" + iso + "> <" + language + ">");
                    mccCode = mcc;
                    countryCode = iso;
                    UrlReputationSdk.setCountryInfo(countryCode, language);
                    break;
                }
            }
        } catch (Throwable t) {
            // Unreadable assets and malformed JSON are logged and swallowed; mccCode stays
            // unchanged, so the next call retries.
            UrlReputationSdk.LogE("URLFInfo", "loadMCC: " + t.toString());
        }
    }
}
