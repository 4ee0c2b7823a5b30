/*
 * Holds one indicator in the shape Gson serializes: a name, a data map, the client version, and a
 * fixed confidence and source. equals, hashCode and toString use only name, data and
 * clientVersion. As a result, two indicators that differ only in those constant fields cannot
 * differ at all.
 */
package com.gallarix.core.indicators.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class Indicator {
    @SerializedName("name")
    private final String name;

    @SerializedName("data")
    private final Map<String, Object> data;

    /**
     * Serialized under the JSON key sourceVersion, not clientVersion.
     */
    @SerializedName("sourceVersion")
    private final String clientVersion;

    /**
     * The same value on every instance. It is written out as confidence 1 but ignored by equals
     * and hashCode.
     */
    @SerializedName("confidence")
    private final int confidence = 1;

    @SerializedName("source")
    private final String source = "device";

    public Indicator(String name, Map<String, ? extends Object> data, String clientVersion) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkParameterIsNotNull(clientVersion, "clientVersion");
        this.name = name;
        // The caller's map is kept by reference; nothing here copies it.
        this.data = (Map<String, Object>) data;
        this.clientVersion = clientVersion;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Indicator) {
                Indicator that = (Indicator) other;
                if (Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.data, that.data) && Intrinsics.areEqual(this.clientVersion, that.clientVersion)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.name;
        int versionHash = 0;
        int result = (value != null ? value.hashCode() : 0) * 31;
        Map dataMap = this.data;
        // The hash is (h(name) * 31 + h(data)) * 31 + h(clientVersion), where a null field
        // contributes 0. With all three fields null, the result is 0.
        result = (result + (dataMap != null ? dataMap.hashCode() : 0)) * 31;
        value = this.clientVersion;
        if (value != null) {
            versionHash = value.hashCode();
        }

        return result + versionHash;
    }

    @Override
    public String toString() {
        return "Indicator(name=" + this.name + ", data=" + this.data + ", clientVersion=" + this.clientVersion + ")";
    }
}
