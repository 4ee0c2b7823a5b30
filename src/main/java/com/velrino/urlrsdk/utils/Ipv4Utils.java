/*
 * Converts dotted IPv4 addresses to and from unsigned 32-bit values held in a long, in the range
 * 0..4294967295. CidrBlock derives network and broadcast addresses from an address and a prefix
 * length. summarizeRange walks an inclusive range from its low end and emits the largest aligned
 * block that fits each time, so its blocks come out in ascending order.
 */
package com.velrino.urlrsdk.utils;

import java.util.ArrayList;
import java.util.List;

public class Ipv4Utils {
    public static class CidrBlock implements Comparable {
        final public int prefixLength;
        final long adress;

        @Override
        public int compareTo(Object a) {
            return this.compareAddress((CidrBlock) a);
        }

        public CidrBlock(String cidr) {
            String[] cidrParts = cidr.split("/");
            this.adress = ipToLong(cidrParts[0]);
            this.prefixLength = Integer.parseInt(cidrParts[1]);
        }

        public CidrBlock(String address, int prefixLength) {
            this.prefixLength = prefixLength;
            this.adress = ipToLong(address);
        }

        public CidrBlock(long address, int prefixLength) {
            this.prefixLength = prefixLength;
            this.adress = address;
        }

        public String getAddressString() {
            return longToIp(this.adress);
        }

        public long getNetworkAddress() {
            return this.adress & prefixToMask((long) this.prefixLength);
        }

        public long getBroadcastAddress() {
            return getNetworkAddress() + (4294967295L & (prefixToMask((long) this.prefixLength) ^ -1));
        }

        public long getPreviousAddress() {
            return previousAddress(getNetworkAddress());
        }

        public long getNextAddress() {
            return nextAddress(getBroadcastAddress());
        }

        public String toString() {
            return getAddressString() + "/" + this.prefixLength + "=" + longToIp(getNetworkAddress()) + "..." + longToIp(getBroadcastAddress());
        }

        public int compareAddress(CidrBlock other) {
            return Long.valueOf(this.adress).compareTo(other.adress);
        }
    }

    public static boolean isValidCidr(String input) {
        try {
            String[] cidrParts = input.split("/");
            int prefix = Integer.valueOf(cidrParts[1]);
            // Prefix 0 is rejected here even though CidrBlock accepts it. Address 0, which
            // includes any string without four parts, is also invalid, and parse errors land in
            // the catch.
            if (prefix < 1 || prefix > 32) {
                return false;
            }
            return ipToLong(cidrParts[0]) != 0;
        } catch (Throwable th) {
            return false;
        }
    }

    public static long ipToLong(String ipAddress) {
        String[] ipAddressInArray = ipAddress.split("\\.");
        if (ipAddressInArray.length != 4) {
            return 0;
        }
        long result = 0;
        for (int i = 3; i >= 0; i--) {
            result |= Long.parseLong(ipAddressInArray[3 - i]) << (i << 3);
        }
        return result;
    }

    public static String longToIp(long val) {
        return String.valueOf(val >>> 24) + "." + String.valueOf((16777215 & val) >>> 16) + "." + String.valueOf((65535 & val) >>> 8) + "." + String.valueOf(255 & val);
    }

    /**
     * Splits the address range [range, range2] into the smallest list of CIDR blocks covering it.
     */
    @SuppressWarnings("MagicNumber")
    public static List<CidrBlock> summarizeRange(long range, long range2) {
        List<CidrBlock> result = new ArrayList<>();
        long currentCidr = range;
        while (currentCidr <= range2) {
            int prefix;
            // find the largest block size the current address is aligned to
            for (prefix = 0; prefix < 32; prefix++) {
                long op = (prefix + 1 < 32) ? (((long) ((1 << (prefix + 1)) - 1)) ^ 4294967295L) : 0;
                if ((op & currentCidr) != currentCidr) {
                    break;
                }
            }
            // shrink the block until it fits into the remaining range
            for (; prefix >= 0; prefix--) {
                long end;
                if (prefix < 32) {
                    // The candidate end sets the low prefix bits; from 8, prefix 3 ends at 15, and
                    // with range2 = 12 the loop retries prefix 2.
                    long hostMask = (1 << prefix) - 1;
                    end = hostMask | ((hostMask ^ 4294967295L) & currentCidr);
                } else {
                    end = 4294967295L;
                }
                if (end <= range2) {
                    result.add(new CidrBlock(currentCidr, 32 - prefix));
                    currentCidr = nextAddress(end);
                    break;
                }
            }
            if (0 == currentCidr) {
                return result;
            }
        }
        return result;
    }

    @SuppressWarnings("MagicNumber")
    static long prefixToMask(long prefix) {
        // Arithmetic shift of 0xFFFFFFFF00000000 leaves prefix ones in the low 32 bits: /24 gives
        // 0xFFFFFF00, /0 gives 0, /32 gives 0xFFFFFFFF.
        return ((-4294967296L >> ((int) prefix)) & 0xFFFFFFFFL);
    }

    public static long nextAddress(long a) {
        return ++a;
    }

    public static long previousAddress(long a) {
        return --a;
    }
}
