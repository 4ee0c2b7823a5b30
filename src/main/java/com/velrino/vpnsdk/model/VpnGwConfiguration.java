package com.velrino.vpnsdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

/**
 * Parcelable gateway settings. Fields are public and final, and the Builder is the only way to
 * create one in code.
 */
public class VpnGwConfiguration implements Parcelable {
    public final String GW;
    public final int port;
    public final String CN;
    public final String fingerprint;
    public final String user;

    private VpnGwConfiguration(String GW, int port, String CN, String fingerprint, String user) {
        this.GW = GW;
        this.port = port;
        this.CN = CN;
        this.fingerprint = fingerprint;
        this.user = user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: GW, port, CN,
        // fingerprint, user.
        dest.writeString(GW);
        dest.writeInt(port);
        dest.writeString(CN);
        dest.writeString(fingerprint);
        dest.writeString(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public VpnGwConfiguration createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, so the reads follow the same order
            // writeToParcel used.
            return new VpnGwConfiguration(in.readString(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        public VpnGwConfiguration[] newArray(int size) {
            return new VpnGwConfiguration[size];
        }
    };

    public static class Builder {
        private String GW;
        /**
         * -1 means unset. build() replaces it with 443.
         */
        private int port = -1;
        private String CN;
        private String fingerprint;
        private String user;

        public Builder setGW(String GW) {
            // 253 characters is the longest DNS host name. A null GW throws NullPointerException
            // here.
            if (GW.length() > 253) {
                throw new IllegalArgumentException("length must not be greater than 253");
            }

            boolean isIp = Patterns.IP_ADDRESS.matcher(GW).matches();
            if (isIp || Patterns.DOMAIN_NAME.matcher(GW).matches()) {
                this.GW = GW;
            } else {
                throw new IllegalArgumentException("doesn't match IP or domain name");
            }


            return this;
        }

        public Builder setPort(int port) {
            // port keeps its previous value when this throws.
            if ((1 <= port) && (port <= 65535)) {
                this.port = port;
            } else {
                throw new IllegalArgumentException("port must be between 1 and 65535");
            }

            return this;
        }

        public Builder setCn(String CN) {
            this.CN = CN;

            return this;
        }

        public Builder setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;

            return this;
        }

        public Builder setUser(String user) {
            this.user = user;

            return this;
        }

        public VpnGwConfiguration build() {
            // port is not checked because an unset port falls back to 443.
            if (GW != null && CN != null && fingerprint != null && user != null) {
                VpnGwConfiguration vpnGwConfiguration = new VpnGwConfiguration(GW, port == -1 ? 443 : port, CN, fingerprint, user);
                return vpnGwConfiguration;
            } else {
                throw new IllegalStateException("must set all parameters");
            }
        }
    }
}
