/*
 * Lists the YARA rule files: each has the numeric id sent to native code, its asset file name, and
 * whether initialization loads it.
 */
package com.velrino.odd;

public enum YaraRuleSet {
    BASE(0, "base.v2.yara", true),
    MANIFEST(1, "manifest.v2.yara", false),
    DEX(2, "dex.v2.yara", true),
    APK(3, "apk.v2.yara", false);

    /**
     * The value sent to updateYaraRules; it is stored explicitly rather than derived from
     * ordinal().
     */
    private final int value;
    private final String filename;
    /**
     * Only BASE and DEX are true, so loadAllRules skips MANIFEST and APK; loadRuleFile can still
     * load them directly.
     */
    private final boolean inUse;

    YaraRuleSet(int v, String f, boolean use) {
        this.value = v;
        this.filename = f;
        this.inUse = use;
    }

    public int getValue() {
        return this.value;
    }

    public String getFilename() {
        return this.filename;
    }

    public boolean isInUse() {
        return this.inUse;
    }
}
