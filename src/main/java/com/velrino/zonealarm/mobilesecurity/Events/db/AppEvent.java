/*
 * Holds one stored app record: a composite key of hash and path plus name, type and timestamp,
 * matching the columns AppEventDaoImpl binds and reads. The public constructor copies the given
 * key's fields into a new AppEventKey. AppEventKey's equals and hashCode use both fields so keys
 * can serve in hash-based collections.
 */
package com.velrino.zonealarm.mobilesecurity.Events.db;

import android.os.Build;

import java.util.Objects;

public class AppEvent {
    private AppEventKey key;
    private String name;
    private int type;
    private long timestamp;

    public AppEvent(AppEventKey key, String name, int type, long timestamp) {
        this(key.getHash(), key.getPath(), name, type, timestamp);
    }

    AppEvent(String hash, String path, String name, int type, long timestamp) {
        this.key = new AppEventKey(hash, path);
        this.name = name;
        this.type = type;
        this.timestamp = timestamp;
    }

    public AppEventKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static class AppEventKey {
        private String hash;
        private String path;

        public AppEventKey(String hash, String path) {
            this.hash = hash;
            this.path = path;
        }

        public String getHash() {
            return hash;
        }

        public String getPath() {
            return path;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof AppEventKey)) {
                return false;
            }

            AppEventKey key = (AppEventKey) obj;

            // On API 19 and later two null fields count as equal; the older branch returns false
            // whenever this key's hash or path is null.
            if (Build.VERSION.SDK_INT >= 19) {
                return Objects.equals(hash, key.hash) &&
                        Objects.equals(path, key.path);
            } else {
                return getHash() != null &&
                        getHash().equals(key.getHash()) &&
                        getPath() != null &&
                        getPath().equals(key.getPath());
            }
        }

        @Override
        public int hashCode() {
            if (Build.VERSION.SDK_INT >= 19) {
                return Objects.hash(getHash(), getPath());
            } else {
                // Throws NullPointerException if either field is null; the int sum wraps on
                // overflow before it is widened to long and hashed.
                return (Long.valueOf(getHash().hashCode() + getPath().hashCode())).hashCode();
            }
        }
    }
}
