package com.gallarix.core.exceptions;

/**
 * A download from S3 failed.
 */
public class S3DownloadException extends RuntimeException {
    public S3DownloadException(Exception cause) {
        super(cause);
    }
}
