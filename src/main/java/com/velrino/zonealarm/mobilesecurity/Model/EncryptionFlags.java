/*
 * Holds the wep, wpa and wpa2 flags, copied from CheckResultOptions or unpacked from an int, and
 * packs them back with toBits as bit 0, bit 1 and bit 2. For example, wep plus wpa2 gives 5.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

public class EncryptionFlags {
    boolean wep;
    boolean wpa;
    boolean wpa2;

    public EncryptionFlags(CheckResult.CheckResultOptions options) {
        wep = options.getWep();
        wpa = options.getWpa();
        wpa2 = options.getWpa2();
    }

    public EncryptionFlags(int flagsBitset) {
        this.wep = (flagsBitset & 1) == 1;
        this.wpa = (flagsBitset & 2) == 2;
        this.wpa2 = (flagsBitset & 4) == 4;
    }

    public int toBits() {
        int ret = 0;

        if (wep)
            ret += 1;

        if (wpa)
            ret += 2;

        if (wpa2)
            ret += 4;

        return ret;
    }
}
