/*
 * Holds four client identity strings and can cross Android process boundaries as a Parcelable.
 * Callers build it with the nested Builder, which refuses to produce an instance until all four
 * values are set. The private constructors leave Builder and CREATOR as the only ways to get one.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.velrino.vpnsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginLogDetails implements Parcelable {
    public final String client_name;
    public final String client_version;
    public final String client_build;
    public final String device_id;

    private LoginLogDetails(String client_name, String client_version,
        String client_build, String device_id) {
        this.client_name = client_name;
        this.client_version = client_version;
        this.client_build = client_build;
        this.device_id = device_id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift values between fields.
     */
    private LoginLogDetails(Parcel source) {
        this.client_name = source.readString();
        this.client_version = source.readString();
        this.client_build = source.readString();
        this.device_id = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.client_name);
        dest.writeString(this.client_version);
        dest.writeString(this.client_build);
        dest.writeString(this.device_id);
    }

    /**
     * Android uses this static field to recreate instances from a Parcel, and it delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LoginLogDetails createFromParcel(Parcel source) {
            return new LoginLogDetails(source);
        }

        public LoginLogDetails[] newArray(int size) {
            return new LoginLogDetails[size];
        }
    };

    public static class Builder {

        private String client_name;
        private String client_version;
        private String client_build;
        private String device_id;

        public Builder() {
        }

        public Builder setClientName(String name) {
            this.client_name = name;
            return this;
        }

        public Builder setClientVersion(String version) {
            this.client_version = version;
            return this;
        }

        public Builder setClientBuild(String build) {
            this.client_build = build;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.device_id = deviceId;
            return this;
        }

        /**
         * Throws IllegalStateException if any setter was skipped or given null; for example,
         * omitting setDeviceId fails here instead of yielding a partial record.
         */
        public LoginLogDetails build() {
            if (client_name == null || client_version == null || client_build == null || device_id == null) {
                throw new IllegalStateException("all parameters must be set");
            }
            return new LoginLogDetails(client_name, client_version, client_build, device_id);
        }
    }
}
