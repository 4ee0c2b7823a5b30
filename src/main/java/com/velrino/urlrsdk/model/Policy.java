/*
 * Holds a mutable set of filtering settings: port sets, category ids, domain whitelists and
 * blacklists, corporate networks, cache and TTL values, and nested SSL and app-download
 * sub-policies. It also declares static native entry points that take those settings as flat
 * arrays. Getters turn each internal set into a fresh array or a read-only view, in the shapes the
 * native setters accept. Each collection is guarded by its own lock, and copy() builds a detached
 * Policy that equals() reports as equal to the source.
 */
package com.velrino.urlrsdk.model;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * An instance of this class can be used to configure URLR policies used by the SDK
 */
public class Policy {


    /**
     * Six hours in milliseconds: 6 × 3,600,000 = 21,600,000.
     */
    public static final long SIX_HOURS_MILLIS = TimeUnit.HOURS.toMillis(6);
    private static final Pattern ipv4Pattern = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])(\\/(\\d|[1-2]\\d|3[0-2]))?$");

    /**
     * Copies the HTTP port set into a new array while holding the set's lock, so the caller can
     * keep the array while the set changes. Order follows HashSet iteration, so the defaults 80,
     * 8080, 8008 and 8000 come back in an unspecified order.
     */
    public int[] getHttpPorts() {
        synchronized (httpPorts) {
            int[] ports = new int[httpPorts.size()];
            int i = 0;
            for (Integer port : httpPorts) {
                ports[i++] = port.intValue();
            }
            return ports;
        }
    }

    /**
     * Same snapshot as getHttpPorts, taken from the HTTPS port set, which starts as 443 and 8443.
     */
    public int[] getHttpsPorts() {
        synchronized (httpsPorts) {
            int[] ports = new int[httpsPorts.size()];
            int i = 0;
            for (Integer port : httpsPorts) {
                ports[i++] = port.intValue();
            }
            return ports;
        }
    }

    /**
     * Unboxes each element into a new array. The caller must hold the set's lock, as each caller
     * here does, because iterating while another thread adds can throw
     * ConcurrentModificationException.
     */
    private static int[] toIntArray(Set<Integer> set) {
        int[] array = new int[set.size()];
        int i = 0;
        for (int category : set) {
            array[i++] = category;
        }
        return array;
    }

    public int[] getCategoryArray() {
        synchronized (categories) {
            return toIntArray(categories);
        }
    }

    /**
     * Returns a copy rather than the live set, so the caller may iterate or change it without
     * locking.
     */
    public Set<Integer> getCategorySet() {
        synchronized (categories) {
            return new HashSet<>(categories);
        }
    }

    /**
     * Adding an id that is already present leaves the set unchanged. Returns this so calls can
     * chain, for example policy.addCategory(3).addCategory(7).
     */
    public Policy addCategory(int category) {
        synchronized (categories) {
            categories.add(category);
        }
        return this;
    }


    /**
     * Pairs a set of domain names with a name-to-value map, both guarded by the domains set's
     * monitor. matches, isEmpty and toString read only the set, while toArray reads only the map.
     */
    static class DomainList {

        private final Set<String> domains = new HashSet<>();

        // key/value domain pairs returned flattened by toArray()
        private final Map<String, String> domainPairs = new HashMap<>();

        /**
         * Clears both collections under one lock, so no reader sees the map emptied while the set
         * is still full.
         */
        void clear() {
            synchronized (domains) {
                domainPairs.clear();
                domains.clear();
            }
        }

        /**
         * Replaces other's contents with this list's: other is cleared first, so entries that only
         * other had are dropped. Locks are taken in the order this list, then other.
         */
        void copyTo(DomainList other) {
            synchronized (domains) {
                synchronized (other.domains) {

                    other.clear();
                    other.domains.addAll(domains);
                    other.domainPairs.putAll(domainPairs);
                }
            }
        }

        /**
         * True when both domain sets hold the same names. The pair maps are not compared, so lists
         * that differ only in pair values count as matching.
         */
        boolean matches(DomainList other) {
            synchronized (domains) {
                synchronized (other.domains) {

                    return (setsEqual(other.domains, domains));
                }
            }
        }

        boolean isEmpty() {
            synchronized (domains) {
                return domains.isEmpty();
            }
        }

        @Override
        public String toString() {
            synchronized (domains) {
                return "<" + TextUtils.join(",", domains) + ">";
            }
        }

        /**
         * Flattens each map entry into two adjacent slots, key then value, so n pairs give 2n
         * strings. For example, a.com mapped to x gives [a.com, x]. Pair order follows HashMap
         * iteration.
         */
        public String[] toArray() {
            synchronized (domains) {
                // This local array shadows the field named domains for the rest of the block; the
                // lock above was taken on the field set.
                String[] domains = new String[domainPairs.size() * 2];
                int i = 0;
                for (Map.Entry<String, String> entry : domainPairs.entrySet()) {
                    String domain = entry.getKey();
                    String wildcard = entry.getValue();

                    domains[i] = domain;
                    domains[i + 1] = wildcard;
                    i += 2;
                }
                return domains;
            }
        }
    }

    /**
     * Combines a set of network range strings with a DomainList. The networks set's monitor guards
     * the set, and the DomainList keeps its own lock.
     */
    static class NetworkSet {

        private final Set<String> networks = new HashSet<>();
        private final DomainList domains = new DomainList();

        /**
         * Empty only when both the network set and the domain list are empty.
         */
        boolean isEmpty() {
            synchronized (networks) {
                return domains.isEmpty() && networks.isEmpty();
            }
        }

        /**
         * Returns a read-only view backed by the live set, not a copy. Later changes show through,
         * and iterating the view happens outside the lock.
         */
        public Set<String> getNetworks() {
            synchronized (networks) {
                return Collections.unmodifiableSet(networks);
            }
        }

        /**
         * Gives the flattened key/value pairs of the domain list, not the network ranges.
         */
        public String[] getDomainArray() {
            return domains.toArray();
        }

        /**
         * The network set and the domain list are cleared under separate locks, one after the
         * other.
         */
        void clear() {
            synchronized (networks) {
                networks.clear();
            }
            domains.clear();
        }

        /**
         * Holds both network-set locks while clearing other, copying the ranges and then copying
         * the domain list. DomainList.copyTo also clears other's list first.
         */
        void copyTo(NetworkSet other) {
            synchronized (networks) {
                synchronized (other.networks) {
                    other.clear();
                    other.networks.addAll(networks);
                    domains.copyTo(other.domains);
                }
            }
        }

        /**
         * Compares the network ranges while holding both locks, then releases them before
         * comparing the domain lists, which take their own locks.
         */
        boolean matches(NetworkSet other) {
            synchronized (networks) {
                synchronized (other.networks) {
                    if (!setsEqual(other.networks, networks)) {
                        return false;
                    }
                }
            }
            return domains.matches(other.domains);
        }

        @Override
        public String toString() {
            synchronized (networks) {
                String s = "";
                if (!networks.isEmpty()) {
                    s = "networks: <" + TextUtils.join(",", networks) + ">";
                }
                if (!domains.isEmpty()) {
                    if (!TextUtils.isEmpty(s)) {
                        s += " domains: ";
                    }
                    s += domains.toString();
                }
                return s;
            }
        }
    }

    /**
     * Double-brace initialisation: an anonymous HashSet subclass whose initialiser adds the
     * default HTTP ports. The set also serves as its own lock in getHttpPorts.
     */
    private final Set<Integer> httpPorts = new HashSet<Integer>() {{
        add(80);
        add(8080);
        add(8008);
        add(8000);
    }};

    private final Set<Integer> httpsPorts = new HashSet<Integer>() {{
        add(443);
        add(8443);
    }};

    /**
     * Category ids. The set is its own lock for reads, adds, copy and equals.
     */
    private final Set<Integer> categories = new HashSet<>();
    private final DomainList whitelist = new DomainList();
    private final DomainList blacklist = new DomainList();
    private final NetworkSet corporateNetworks = new NetworkSet();
    /**
     * Defaults to two days: 2 × 86,400,000 = 172,800,000 ms.
     */
    private long reputationCacheMaxAge = TimeUnit.DAYS.toMillis(2);

    /**
     * Default 30. The field is volatile, so a write on one thread is seen by readers on other
     * threads.
     */
    private volatile int allowedResponseTtl = 30;
    private volatile boolean zeroPhishingEnabled = false;
    private volatile boolean googleSafeBrowsingEnabled = true;

    private final AppDownloadPolicy appDownloadControl = new AppDownloadPolicy();
    private final SslPolicy sslPolicy = new SslPolicy();

    public String[] getWhitelist() {
        return whitelist.toArray();
    }

    public String[] getBlacklist() {
        return blacklist.toArray();
    }

    public Set<String> getCorporateNetworks() {
        return corporateNetworks.getNetworks();
    }

    /**
     * Returns the corporate set's domain pairs flattened as key, value, key, value. The network
     * ranges come from getCorporateNetworks instead.
     */
    public String[] getCorporateNetworkArray() {
        return corporateNetworks.getDomainArray();
    }

    public long getReputationCacheMaxAge() {
        return reputationCacheMaxAge;
    }

    public int getAllowedResponseTtl() {
        return allowedResponseTtl;
    }

    public boolean isZeroPhishingEnabled() {
        return zeroPhishingEnabled;
    }

    public boolean isGoogleSafeBrowsingEnabled() {
        return googleSafeBrowsingEnabled;
    }


    // parses CIDR network ranges into (address, mask) int pairs and the matching range strings
    public static Pair<int[], String[]> parseNetworkRanges(Set<String> cidrNetworkRanges) {
        // Two ints per range, address then mask, so the string for pair k sits at
        // networkStrings[k].
        int[] networks = new int[cidrNetworkRanges.size() * 2];
        String[] networkStrings = new String[cidrNetworkRanges.size()];
        int i = 0;
        for (String networkRange : cidrNetworkRanges) {
            String[] networkAndMask = networkRange.split("/");
            String network;
            int maskString;
            if (networkAndMask.length == 2) {
                network = networkAndMask[0];
                // Integer.decode throws NumberFormatException on a non-numeric prefix. For prefix
                // p, the mask is 0xffffffff shifted left by 32 − p, so /8 gives 0xff000000 and /24
                // gives 0xffffff00.
                maskString = Integer.decode(networkAndMask[1]);
            } else {
                network = networkRange;
                maskString = 32;
            }
            // a shift by 32 is a no-op in Java, so a /0 prefix needs an explicit empty mask
            int mask = maskString == 0 ? 0 : 0xffffffff << (32 - maskString);

            String[] ipOctets = network.split("\\.");
            int networkInt = (Integer.decode(ipOctets[0]) << 24)
                    + (Integer.decode(ipOctets[1]) << 16)
                    + (Integer.decode(ipOctets[2]) << 8)
                    + Integer.decode(ipOctets[3]);

            // After these two writes i is even, so i / 2 − 1 is this range's index. The first
            // range ends with i = 2 and lands at 0, and the second ends with i = 4 and lands at 1.
            networks[i++] = networkInt;
            networks[i++] = mask;
            networkStrings[i / 2 - 1] = networkRange;
        }

        return new Pair<>(networks, networkStrings);

    }

    /**
     * Passes the flattened settings to native code. As with any native method, calling it before
     * its library is loaded throws UnsatisfiedLinkError.
     */
    public static native void setPolicy(int[] safeHttpPorts,
                                        String[] safeDomains,
                                        String[] threatDomains,
                                        int[] httpsPorts,
                                        String[] corporateDomains,
                                        String[] corporateNetworks,
                                        long reputationCacheMaxAge,
                                        boolean ipReputationEnabled,
                                        boolean googleSafeBrowsingEnabled,
                                        int[] urlrCategories,
                                        int[] safeHttpsPorts);

    public static native void setDownloadMaxRisk(int maxRisk);

    public static native void setSSLPolicy(boolean sslInspectionOn,
                                           boolean blockUntrusted,
                                           boolean blockExpired,
                                           boolean blockRevoked,
                                           boolean blockOnError,
                                           int[] excludedCategories,
                                           String[] excludedNetworks,
                                           String[] serialsWhitelist,
                                           int[] includedCategories,
                                           int[] categorizationExceptions,
                                           String[] serialsBlacklist,
                                           String[] httpsExceptions,
                                           String certificateAuthorityPEM,
                                           String privateKeyPEM);

    public static native void setAppDownloadPolicy(int zeroPhishingMode,
                                                   String[] whitelistDomains,
                                                   String[] blacklistDomains);

    /**
     * Returns the live sub-policy, not a copy, so changes made through it alter this Policy.
     */
    public AppDownloadPolicy getAppDownloadControl() {
        return appDownloadControl;
    }

    /**
     * Builds a fresh Policy and copies every list, set and scalar into it. The port sets are not
     * copied, so the copy keeps the default ports. The nested copyTo calls rely on the target's
     * fields being newly created.
     */
    public Policy copy() {
        Policy policy = new Policy();
        whitelist.copyTo(policy.whitelist);
        blacklist.copyTo(policy.blacklist);
        corporateNetworks.copyTo(policy.corporateNetworks);
        synchronized (categories) {
            policy.categories.addAll(categories);
        }

        policy.allowedResponseTtl = this.allowedResponseTtl;
        policy.reputationCacheMaxAge = this.reputationCacheMaxAge;
        policy.zeroPhishingEnabled = this.zeroPhishingEnabled;
        policy.googleSafeBrowsingEnabled = this.googleSafeBrowsingEnabled;
        appDownloadControl.copyTo(policy.appDownloadControl);
        sslPolicy.copyTo(policy.sslPolicy);
        return policy;
    }

    /**
     * Set equality by mutual containment. For example, {1,2} and {2,1} match, while {1} and {1,2}
     * do not, because {1} lacks 2.
     */
    private static boolean setsEqual(Set<?> set1, Set<?> set2) {
        return set1.containsAll(set2) && set2.containsAll(set1);
    }

    /**
     * With default values this gives "allowedResponseTtl: 30 reputationCacheMaxAge: 172800000
     * ZeroPhishingEnabled: false GoogleSafeBrowsingEnabled: true appDownloadControl: <Off> <SSL
     * sslInspectionOn: false>". Empty lists and sets are left out.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("allowedResponseTtl: ").append(allowedResponseTtl)
                .append(" reputationCacheMaxAge: ").append(reputationCacheMaxAge)
                .append(" ZeroPhishingEnabled: ").append(zeroPhishingEnabled)
                .append(" GoogleSafeBrowsingEnabled: ").append(googleSafeBrowsingEnabled);

        if (!whitelist.isEmpty()) {
            b.append(" whitelist: ").append(whitelist.toString());
        }

        if (!blacklist.isEmpty()) {
            b.append(" blacklist: ").append(blacklist.toString());
        }

        if (!corporateNetworks.isEmpty()) {
            b.append(" corporateBlockNetworks: <").append(corporateNetworks.toString()).append(">");
        }

        if (!categories.isEmpty()) {
            b.append(" categories: <").append(TextUtils.join(",", categories)).append(">");
        }

        b.append(" appDownloadControl: <").append(appDownloadControl.toString()).append(">");

        b.append(sslPolicy.toString());

        return b.toString();
    }

    /**
     * Compares field by field and returns false at the first difference, locking each collection
     * only while it is compared. The HTTP and HTTPS port sets take no part, so policies that
     * differ only in ports compare equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof Policy)) {
            return false;
        }
        Policy otherPolicy = (Policy) other;

        // The DomainList object is locked here, while matches itself takes the two inner
        // domain-set locks, other's first.
        synchronized (whitelist) {
            if (!otherPolicy.whitelist.matches(whitelist)) {
                return false;
            }
        }


        synchronized (corporateNetworks) {
            if (!otherPolicy.corporateNetworks.matches(corporateNetworks)) {
                return false;
            }
        }

        synchronized (blacklist) {
            if (!otherPolicy.blacklist.matches(blacklist)) {
                return false;
            }
        }

        synchronized (categories) {
            if (!setsEqual(otherPolicy.categories, categories)) {
                return false;
            }
        }

        if (zeroPhishingEnabled != otherPolicy.zeroPhishingEnabled) {
            return false;
        }

        if (googleSafeBrowsingEnabled != otherPolicy.googleSafeBrowsingEnabled) {
            return false;
        }

        if (!appDownloadControl.matches(otherPolicy.appDownloadControl)) {
            return false;
        }

        if (otherPolicy.allowedResponseTtl != allowedResponseTtl) {
            return false;
        }

        if (otherPolicy.reputationCacheMaxAge != reputationCacheMaxAge) {
            return false;
        }

        return sslPolicy.matches(otherPolicy.sslPolicy);
    }

    public SslPolicy getSslPolicy() {
        return sslPolicy;
    }

    /**
     * Inner, non-static class, so each instance belongs to the Policy that created it. Defaults:
     * inspection off; untrusted, expired and revoked certificates blocked; errors not blocked;
     * device certificates not used; both PEM strings empty.
     */
    public class SslPolicy {

        private boolean sslInspectionOn = false;
        private boolean blockUntrusted = true;
        private boolean blockExpired = true;
        private boolean blockRevoked = true;
        private boolean blockOnError = false;
        private boolean useDeviceCertificates = false;

        private final NetworkSet excludedNetworks = new NetworkSet();
        private final Set<Integer> excludedCategories = new HashSet<>();
        private final Set<Integer> includedCategories = new HashSet<>();
        private final Set<String> serialsWhitelist = new HashSet<>();
        private final Set<String> serialsBlacklist = new HashSet<>();

        private String certificateAuthorityPem = "";
        private String privateKeyPem = "";


        /**
         * toArray(new String[0]) allocates a correctly sized new array, so the result is a
         * snapshot the caller owns.
         */
        public String[] getSerialsWhitelist() {
            synchronized (serialsWhitelist) {
                return serialsWhitelist.toArray(new String[0]);
            }
        }

        public String[] getSerialsBlacklist() {
            synchronized (serialsBlacklist) {
                return serialsBlacklist.toArray(new String[0]);
            }
        }

        /**
         * Read-only view backed by the live network set, not a copy.
         */
        public Set<String> getExcludedNetworks() {
            return excludedNetworks.getNetworks();
        }

        public String[] getExcludedNetworkArray() {
            return excludedNetworks.getDomainArray();
        }

        public int[] getExcludedCategories() {
            synchronized (excludedCategories) {
                return toIntArray(excludedCategories);
            }
        }

        public int[] getIncludedCategories() {
            synchronized (includedCategories) {
                return toIntArray(includedCategories);
            }
        }

        /**
         * The set fields are merged with addAll rather than replaced, so the result equals this
         * policy only when the target sets start empty, as they do for the fresh Policy built by
         * copy(). excludedNetworks is replaced outright because NetworkSet.copyTo clears first.
         * Scalars and PEM strings are assigned without locking.
         */
        void copyTo(SslPolicy other) {
            excludedNetworks.copyTo(other.excludedNetworks);
            synchronized (excludedCategories) {
                other.excludedCategories.addAll(excludedCategories);
            }
            synchronized (includedCategories) {
                other.includedCategories.addAll(includedCategories);
            }
            synchronized (serialsWhitelist) {
                other.serialsWhitelist.addAll(serialsWhitelist);
            }
            synchronized (serialsBlacklist) {
                other.serialsBlacklist.addAll(serialsBlacklist);
            }

            other.sslInspectionOn = sslInspectionOn;
            other.blockUntrusted = blockUntrusted;
            other.blockExpired = blockExpired;
            other.blockRevoked = blockRevoked;
            other.blockOnError = blockOnError;
            other.useDeviceCertificates = useDeviceCertificates;
            other.certificateAuthorityPem = certificateAuthorityPem;
            other.privateKeyPem = privateKeyPem;
        }

        /**
         * Returns false at the first differing field. PEM strings are compared with String.equals,
         * so their contents must match exactly.
         */
        boolean matches(SslPolicy other) {
            synchronized (excludedNetworks) {
                if (!other.excludedNetworks.matches(excludedNetworks)) {
                    return false;
                }
            }
            synchronized (excludedCategories) {
                if (!setsEqual(other.excludedCategories, excludedCategories)) {
                    return false;
                }
            }

            synchronized (includedCategories) {
                if (!setsEqual(other.includedCategories, includedCategories)) {
                    return false;
                }
            }

            synchronized (serialsBlacklist) {
                if (!setsEqual(other.serialsBlacklist, serialsBlacklist)) {
                    return false;
                }
            }

            synchronized (serialsWhitelist) {
                if (!setsEqual(other.serialsWhitelist, serialsWhitelist)) {
                    return false;
                }
            }

            if (!certificateAuthorityPem.equals(other.certificateAuthorityPem)) {
                return false;
            }

            if (!privateKeyPem.equals(other.privateKeyPem)) {
                return false;
            }

            if (sslInspectionOn != other.sslInspectionOn) {
                return false;
            }

            if (blockUntrusted != other.blockUntrusted) {
                return false;
            }

            if (blockExpired != other.blockExpired) {
                return false;
            }

            if (blockRevoked != other.blockRevoked) {
                return false;
            }

            if (blockOnError != other.blockOnError) {
                return false;
            }

            if (useDeviceCertificates != other.useDeviceCertificates) {
                return false;
            }

            return true;
        }

        /**
         * Prints the certificate settings only while inspection is on. PEM contents are never
         * printed, only "..." when set or "<not set>" when null or empty. With defaults the result
         * is " <SSL sslInspectionOn: false>".
         */
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();

            b.append(" <SSL ");
            b.append("sslInspectionOn: ").append(sslInspectionOn);
            if (sslInspectionOn) {
                b.append(" blockUntrusted: ").append(blockUntrusted)
                        .append(" blockExpired: ").append(blockExpired)
                        .append(" blockRevoked: ").append(blockRevoked)
                        .append(" blockOnError: ").append(blockOnError);
                if (!excludedNetworks.isEmpty()) {
                    b.append(" excludedNetworks: ").append(excludedNetworks.toString());
                }
                if (!excludedCategories.isEmpty()) {
                    b.append(" excludedCategories: <").append(TextUtils.join(",", excludedCategories)).append(">");
                }
                if (!includedCategories.isEmpty()) {
                    b.append(" includedCategories: <").append(TextUtils.join(",", includedCategories)).append(">");
                }
                if (!serialsWhitelist.isEmpty()) {
                    b.append(" serialsWhitelist: <").append(TextUtils.join(",", serialsWhitelist)).append(">");
                }
                if (!serialsBlacklist.isEmpty()) {
                    b.append(" serialsBlacklist: <").append(TextUtils.join(",", serialsBlacklist)).append(">");
                }
                if (TextUtils.isEmpty(certificateAuthorityPem)) {
                    b.append(" certificateAuthorityPEM: <not set>");
                } else {
                    b.append(" certificateAuthorityPEM: ...");
                }
                if (TextUtils.isEmpty(privateKeyPem)) {
                    b.append(" privateKeyPEM: <not set>");
                } else {
                    b.append(" privateKeyPEM: ...");
                }
                b.append(" useDeviceCertificates: ").append(useDeviceCertificates);
            }
            b.append(">");
            return b.toString();
        }

        public String getCertificateAuthorityPem() {
            return certificateAuthorityPem;
        }

        public String getPrivateKeyPem() {
            return privateKeyPem;
        }

        public boolean isSslInspectionOn() {
            return sslInspectionOn;
        }

        public boolean isBlockUntrusted() {
            return blockUntrusted;
        }

        public boolean isBlockExpired() {
            return blockExpired;
        }

        public boolean isBlockRevoked() {
            return blockRevoked;
        }

        public boolean isBlockOnError() {
            return blockOnError;
        }

        public boolean isUseDeviceCertificates() {
            return useDeviceCertificates;
        }
    }

    /**
     * Inner class that pairs a ZeroPhishingMode with allow and block domain lists, defaulting to
     * Off with both lists empty. The mode is guarded by the whitelistDomains object's monitor,
     * which is separate from the inner set lock that DomainList methods take.
     */
    public class AppDownloadPolicy {

        private ZeroPhishingMode mode = ZeroPhishingMode.Off;
        private final DomainList whitelistDomains = new DomainList();
        private final DomainList blacklistDomains = new DomainList();

        /**
         * Restores the defaults: mode Off and both lists cleared.
         */
        void reset() {
            synchronized (whitelistDomains) {
                mode = ZeroPhishingMode.Off;
            }
            whitelistDomains.clear();
            blacklistDomains.clear();
        }

        /**
         * Resets other first, then writes the mode while holding both whitelist objects' locks.
         * Each list is then copied, which clears and refills other's list.
         */
        void copyTo(AppDownloadPolicy other) {
            other.reset();
            synchronized (whitelistDomains) {
                synchronized (other.whitelistDomains) {
                    other.mode = mode;
                }
            }
            whitelistDomains.copyTo(other.whitelistDomains);
            blacklistDomains.copyTo(other.blacklistDomains);
        }

        /**
         * Reads both modes without a lock. Lists are compared by domain names only, as
         * DomainList.matches does.
         */
        boolean matches(AppDownloadPolicy other) {
            return other.mode == mode &&
                    whitelistDomains.matches(other.whitelistDomains) &&
                    blacklistDomains.matches(other.blacklistDomains);
        }

        /**
         * In Off mode only the description is returned ("Off"), whatever the lists hold. Otherwise
         * the result looks like "Mode: Block whitelistDomains: <a.com>", with empty lists omitted.
         */
        @Override
        public String toString() {
            synchronized (whitelistDomains) {
                if (mode == ZeroPhishingMode.Off) {
                    return mode.description();
                } else {
                    String s = "Mode: " + mode.description();
                    if (!whitelistDomains.isEmpty()) {
                        s += " whitelistDomains: " + whitelistDomains.toString();
                    }
                    if (!blacklistDomains.isEmpty()) {
                        s += " blacklistDomains: " + blacklistDomains.toString();
                    }
                    return s;
                }
            }
        }

        /**
         * Numeric code of the current mode; for example, Off gives 0 and Block gives 2.
         */
        public int getModeValue() {
            synchronized (whitelistDomains) {
                return this.mode.value();
            }
        }

        public String[] getWhitelistDomainArray() {
            synchronized (whitelistDomains) {
                return whitelistDomains.toArray();
            }
        }

        public String[] getBlacklistDomainArray() {
            synchronized (blacklistDomains) {
                return blacklistDomains.toArray();
            }
        }
    }

    /**
     * Each mode carries an int code and a display name. Both lookups below fall back to Unknown
     * (-1) when nothing matches.
     */
    public enum ZeroPhishingMode {
        Unknown(-1, "Unknown"),
        Off(0, "Off"),
        Risky(1, "Risky"),
        Block(2, "Block");

        private final int value;

        private final String description;

        private ZeroPhishingMode(int value, String description) {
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
         * Case-insensitive match on the display name. For example, "block" gives Block, while
         * "Blocked" or null give Unknown, because equalsIgnoreCase(null) is false.
         */
        static ZeroPhishingMode fromString(String text) {
            for (ZeroPhishingMode b : ZeroPhishingMode.values()) {
                if (b.description.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return Unknown;
        }

        /**
         * Match on the int code. For example, 1 gives Risky and 7 gives Unknown; -1 also gives
         * Unknown, by matching it directly.
         */
        static ZeroPhishingMode fromInt(int i) {
            for (ZeroPhishingMode b : ZeroPhishingMode.values()) {
                if (b.value == i) {
                    return b;
                }
            }
            return Unknown;
        }
    }
}
