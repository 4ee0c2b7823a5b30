package com.gallarix.core.common.s3;

import kotlin.jvm.internal.Intrinsics;

/**
 * downloadedFile is null when the remote object was unchanged.
 */
public final class S3Result {

    private final long lastModifiedTime;

    private final String downloadedFile;

    public S3Result(long lastModifiedTime, String downloadedFile) {
        this.lastModifiedTime = lastModifiedTime;
        this.downloadedFile = downloadedFile;
    }

    public final long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    public final String getDownloadedFile() {
        return this.downloadedFile;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof S3Result) {
                S3Result that = (S3Result) other;
                if (this.lastModifiedTime == that.lastModifiedTime && Intrinsics.areEqual(this.downloadedFile, that.downloadedFile)) {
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
        long time = this.lastModifiedTime;
        // Folds the 64-bit time into an int. For example 0x1_0000_0002 gives 0x1_0000_0003, whose
        // low int is 3.
        int timeHash = (int) (time ^ time >>> 32);
        String file = this.downloadedFile;
        // A null file contributes 0, the same as an unchanged result.
        return timeHash * 31 + (file != null ? file.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "S3Result(LastModifiedTime=" + this.lastModifiedTime + ", downloadedFile=" + this.downloadedFile + ")";
    }
}
