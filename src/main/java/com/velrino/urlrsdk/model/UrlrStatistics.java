/*
 * Models one stored URL reputation event: the resource, app, block reason, risk and classification
 * data, and two category sets. Records arrive as JSON text, for example from the native
 * getUrlrBlockByID used by getById. fromJson decodes them, reading text fields as Base64 and using
 * -1 defaults for missing numbers. toString renders a record as display text and toJson writes it
 * into a JSON object. BlockReason maps numeric codes and descriptions to constants and falls back
 * to Unknown.
 */
package com.velrino.urlrsdk.model;

import android.text.TextUtils;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.manager.URLFInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlrStatistics {
    /**
     * Each constant pairs the numeric code found in stored records with a display description;
     * code -1 is Unknown.
     */
    public static enum BlockReason {
        Unknown(-1, "Unknown"),
        CorporateBlock(0, "Corporate Block"),
        DomainBlacklisted(1, "Domain blacklisted"),
        NoInfoReceived(2, "No info received"),
        HighRisk(3, "High risk"),
        InvalidSSLCertificate(4, "Invalid SSL certificate"),
        DisabledCategory(5, "Disabled category"),
        DomainWhitelisted(6, "Domain whitelisted"),
        AllowedByPolicy(7, "Allowed by policy"),
        OpenPhishDomain(8, "Suspected phishing"),
        ApplicationDownloadBlocked(9, "Application download blocked"),
        ProvisioningProfileDownloadBlocked(10, "Provisioning profile download blocked"),
        ZeroPhishingBlocked(11, "Zero Phishing blocked"),
        CertificateRemovedByUser(12, "Certificate removed by user"),
        ApplicationDownloaded(13, "Application downloaded"),
        ProvisioningProfileDownloaded(14, "Provisioning profile downloaded"),
        SSLDomainBlocked(15, "Certificate Serial Number blocked")
        ;

        private final int value;
        private final String description;
        private BlockReason(int value, String description) {
            this.value = value;
            this.description = description;
        }
        public String description() {
            return description;
        }

        public int value() {
            return value;
        }


        /**
         * Matches the description ignoring case, so "high risk" gives HighRisk; no match gives
         * Unknown.
         */
        static BlockReason fromString(String description) {
            for (BlockReason br: BlockReason.values()) {
                if (br.description.equalsIgnoreCase(description))
                    return br;
            }
            return Unknown;
        }

        /**
         * A linear scan by code: 8 gives OpenPhishDomain, and an unlisted code such as 42 gives
         * Unknown, so fromJson never leaves reason null.
         */
        static BlockReason fromInt(int val) {
            for (BlockReason br: BlockReason.values()) {
                if (br.value == val)
                    return br;
            }
            return Unknown;
        }

    }


    public String resource;
    public String packageName;
    /**
     * fromJson sets this to 1, or to 0 for download events, and toString renders it through
     * DomainAction.getActionString.
     */
    public int verdict;
    public BlockReason reason;
    public String extraInfo1;
    public String extraInfo2;
    public long creationTime;
    /**
     * -1 means no risk value, and toString and toJson then leave it out.
     */
    public int risk;
    public URLFInfo.ThreatType classification;
    public URLFInfo.ReputationLevel confidence;
    public URLFInfo.RiskLevel severity;
    public Set<Integer> categories = new HashSet<Integer>();
    public Set<Integer> disabledCategories = new HashSet<Integer>();


    /**
     * Instances are built by fromJson; being protected, the constructor can still be called from
     * this package or from subclasses.
     */
    protected UrlrStatistics() {}

    /**
     * Shared formatter with a medium date and a short time in the default locale, used only by
     * toString.
     */
    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.SHORT);


    private static boolean isIpv4(String host) {
        if (host == null || host.length() < 7 || host.length() > 15)
            return false;
        try {

            int i = host.indexOf('.');
            if (i == -1 || host.charAt(0) == '-' || Integer.parseInt(host.substring(0, i)) > 255)
                return false;

            int j = host.indexOf('.', i + 1);
            if (j == -1 || host.charAt(i + 1) == '-' || Integer.parseInt(host.substring(i + 1, j)) > 255)
                return false;

            i = host.indexOf('.', j + 1);
            if (i == -1 || host.charAt(j + 1) == '-' || Integer.parseInt(host.substring(j + 1, i)) > 255)
                return false;

            // i now points at the third dot, so everything after it must form the fourth part.
            return host.charAt(i + 1) != '-' &&
                    Integer.parseInt(host.substring(i + 1, host.length())) <= 255 &&
                    host.charAt(host.length() - 1) != '.';
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds a report with CRLF line breaks: the date, then the resource and app, the verdict, the
     * reason with detail lines specific to that reason, and then each scoring field that is not at
     * its -1 default.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Date: ").append(dateFormat.format(new Date(creationTime))).append("\r\n");

        // The report for a removed certificate holds only the date and the reason.
        if (reason == BlockReason.CertificateRemovedByUser) {
            sb.append("Reason: ").append(reason.description());
            return sb.toString();
        }

        sb.append("Resource: ").append(resource).append("\r\n");
        if (!TextUtils.isEmpty(packageName)) {
            sb.append("App: ").append(packageName).append("\r\n");
        }
        sb.append("\r\n");

        // Download events get no verdict line, and their reason is labelled Event instead of
        // Reason below.
        if (reason != BlockReason.ApplicationDownloaded && reason != BlockReason.ProvisioningProfileDownloaded) {
            sb.append("Verdict: ").append(DomainAction.getActionString(verdict)).append("\r\n");
        }


        if (null != reason) {
            if (reason == BlockReason.ApplicationDownloaded || reason == BlockReason.ProvisioningProfileDownloaded) {
                sb.append("Event: ");
            }
            else {
                sb.append("Reason: ");
            }
            sb.append(reason.description()).append("\r\n");

            switch (reason) {
              case CorporateBlock:
                  if (!TextUtils.isEmpty(extraInfo1) && !TextUtils.isEmpty(extraInfo1)) {
                      // extraInfo1 holds either an IP, printed with extraInfo2 as its CIDR, or a
                      // domain, printed with extraInfo2 as its mask.
                      if (isIpv4(extraInfo1)) {
                          sb.append("IP: ").append(extraInfo1).append("\r\n");
                          sb.append("CIDR: ").append(extraInfo2).append("\r\n");
                      }
                      else {
                          sb.append("Domain: ").append(extraInfo1).append("\r\n");
                          sb.append("Domain mask: ").append(extraInfo2).append("\r\n");
                      }
                  }
                  break;

              case DisabledCategory:
                  // For this reason, extraInfo2 is shown as the pretended target and extraInfo1 as
                  // the indications.
                  sb.append("Disabled categories: ").append(URLFInfo.describeCategories(disabledCategories)).append("\r\n");
                  if (!TextUtils.isEmpty(extraInfo2)) {
                      sb.append("Trying to pretend: ").append(extraInfo2).append("\r\n");
                  }
                  if (!TextUtils.isEmpty(extraInfo1)) {
                      sb.append("Indications: ").append(extraInfo1).append("\r\n");
                  }
                  break;

              case ZeroPhishingBlocked:
                  if (!TextUtils.isEmpty(extraInfo2)) {
                      sb.append("Trying to pretend: ").append(extraInfo2).append("\r\n");
                  }
                  break;

              case ApplicationDownloadBlocked:
              case ProvisioningProfileDownloadBlocked:
              case ApplicationDownloaded:
              case ProvisioningProfileDownloaded:
                  // For all four download reasons, extraInfo1 is printed as the file.
                  sb.append("File: ").append(extraInfo1).append("\r\n");
                  break;
            }
        }
        sb.append("\r\n");


        if (-1 != risk) {
            sb.append("Risk: ").append(risk).append("\r\n");
        }
        // A value() of -1 marks an unset classification, severity or confidence, which matches the
        // -1 default that fromJson passes to the lookups.
        if (classification.value() != -1) {
            sb.append("Classification: ").append(classification.description()).append("\r\n");
        }
        if (severity.value() != -1) {
            sb.append("Severity: ").append(severity.description()).append("\r\n");
        }
        if (confidence.value() != -1) {
            sb.append("Confidence: ").append(confidence.description()).append("\r\n");
        }
        if (!categories.isEmpty()) {
            sb.append("Categories: ").append(URLFInfo.describeCategories(categories)).append("\r\n");
        }
        return sb.toString();
    }


    /**
     * Clears result first, so a missing key leaves it empty. Array items that are not integers
     * become 0 through optInt, and a value that is not an array is logged and leaves the set
     * empty.
     */
    private static void readIntSet(JSONObject o, String name, Set<Integer> result) {
        result.clear();
        if (o.has(name)) {
            try {
                JSONArray array = o.getJSONArray(name);
                int n = array.length();
                for (int i = 0; i < n; ++i) {
                    result.add(array.optInt(i, 0));
                }
            } catch (Throwable e) {
                UrlReputationSdk.LogW("UrlrStatistics", "getSet:" + e.toString());
            }
        }
    }

    /**
     * Returns the UTF-8 text of a Base64 field. A missing or empty field gives "", and a decode
     * failure is logged and also gives "", so text fields are never null after fromJson.
     */
    private static String readBase64String(JSONObject o, String name) {
        try {
            String s = o.optString(name, null);
            if (TextUtils.isEmpty(s))
                return "";

            byte[] decoded = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
            return new String(decoded, "UTF-8");

        } catch (Throwable e) {
            UrlReputationSdk.LogW("UrlrStatistics", "getBase64Str:" + e.toString());
        }
        return "";
    }


    /**
     * Every field has a fallback, so a record with missing keys still yields an object: text
     * fields become "", numbers become -1 (creationTime becomes 0), reason becomes Unknown, and
     * the sets stay empty.
     */
    public static UrlrStatistics fromJson(JSONObject obj) {
        final UrlrStatistics stats = new UrlrStatistics();

        stats.resource = readBase64String(obj, "resource");
        stats.reason = BlockReason.fromInt(obj.optInt("reason", -1));
        stats.creationTime = obj.optLong("creationTime", 0);
        stats.packageName = readBase64String(obj, "packageName");
        stats.extraInfo1 = readBase64String(obj, "extraInfo1");
        stats.extraInfo2 = readBase64String(obj, "extraInfo2");
        stats.risk = obj.optInt("risk", -1);
        stats.classification = URLFInfo.ThreatType.fromInt(obj.optInt("classification", -1));
        stats.confidence = URLFInfo.ReputationLevel.fromInt(obj.optInt("confidence", -1));
        stats.severity = URLFInfo.RiskLevel.fromInt(obj.optInt("severity", -1));

        UrlrStatistics.readIntSet(obj, "categories", stats.categories);
        UrlrStatistics.readIntSet(obj, "disabledCategories", stats.disabledCategories);
        // The verdict is not read from the JSON: it is 1 for every record except download events,
        // which get 0.
        stats.verdict = 1;
        if (stats.reason == BlockReason.ApplicationDownloaded || stats.reason == BlockReason.ProvisioningProfileDownloaded) {
            stats.verdict = 0;
        }
        return stats;
    }

    /**
     * Parses an array of records in order. If an element fails, parsing stops, the error is logged
     * and the records read before it are returned, so the result is never null.
     */
    public static List<UrlrStatistics> fromJsonArray(String s) {
        List<UrlrStatistics> result = new ArrayList<UrlrStatistics>();
        try {
            JSONArray array = new JSONArray(s);
            int n = array.length();
            for (int i = 0; i < n; ++i) {
                result.add(UrlrStatistics.fromJson(array.getJSONObject(i)));
            }
        } catch (Throwable e) {
            UrlReputationSdk.LogW("UrlrStatistics", "fromJson:" + e.toString());
        }
        return result;
    }

    /**
     * Fetches one record's JSON from native code and parses it; text that does not parse as a JSON
     * object is logged and gives null.
     */
    public static UrlrStatistics getById(long id) {
        String s = UrlrStatistics.getUrlrBlockByID(id);
        try {
            return UrlrStatistics.fromJson(new JSONObject(s));
        } catch (Throwable e) {
            UrlReputationSdk.LogW("UrlrStatistics", "getByID:" + e.toString());
        }
        return null;
    }

    /**
     * Passes hoursAgo straight through to the native counter.
     */
    public static long countBlocks(long hoursAgo) {
        return UrlrStatistics.getUrlrBlocksCount(hoursAgo);
    }

    public static void clearBlocks(long beforeTimeMs) {
        UrlrStatistics.cleanUrlrBlocks(beforeTimeMs);
    }

    private static native void cleanUrlrBlocks(long beforeTime);
    public static native String getUrlrBlockByID(long id);
    private static native long getUrlrBlocksCount(long hours_ago);

    public static native String getUrlrBlocks(long hours_ago);
    public static native void setQuietPeriod(long quietUntil);

    /**
     * Copies the set into a JSON array of ints. Elements are read as Object, so both String and
     * Integer values are converted.
     */
    private static JSONArray toJsonArray(Set<Integer> categories) {
        JSONArray result = new JSONArray();
        for (Object v: categories) {
            int val = 1;
            if (v instanceof String)
                val = Integer.parseInt((String)v);

            if (v instanceof Integer)
                val = ((Integer)v).intValue();

            result.put(val);
        }
        return result;
    }

    /**
     * Writes the record into the caller-supplied object and returns that same object, or null if a
     * put throws. The resource goes under "url", the reason as its numeric code, and
     * disabledCategories under "blocked_categories". Optional fields are written only when they
     * are non-empty or not -1.
     */
    public JSONObject toJson(boolean addDatetime, JSONObject o) {

        try {
            o.put("url", resource);
            o.put("reason", (int) reason.value());
            if (!TextUtils.isEmpty(extraInfo1)) {
                o.put("extraInfo1", extraInfo1);
            }
            if (!TextUtils.isEmpty(extraInfo2)) {
                o.put("extraInfo2", extraInfo2);
            }

            if (addDatetime) {
                // With addDatetime, the stamp is the current UTC time rather than creationTime,
                // formatted as the ISO date, a 'T', hours and minutes, and a literal Z.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Z"));
                o.put("datetime", String.format("%tFT%<tRZ", cal));
            }

            if (-1 != risk) {
                o.put("Risk", risk);
            }
            if (classification.value() != -1) {
                o.put("classification", classification.description());
            }
            if (confidence.value() != -1) {
                o.put("confidence", confidence.description());
            }
            if (severity.value() != -1) {
                o.put("severity", severity.description());
            }
            if (!categories.isEmpty()) {
                o.put("categories", toJsonArray(categories));
            }
            if (!disabledCategories.isEmpty()) {
                o.put("blocked_categories", toJsonArray(disabledCategories));
            }

            return o;

        } catch (Throwable e) {
            return null;
        }
    }
}
