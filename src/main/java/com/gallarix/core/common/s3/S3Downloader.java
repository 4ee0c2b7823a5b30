package com.gallarix.core.common.s3;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.SSECustomerKey;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.exceptions.S3DownloadException;

import java.io.IOException;
import java.io.StringWriter;

public class S3Downloader {

    private S3ClientFactory client = new S3ClientFactory();

    /**
     * Synchronized, so one instance runs one download at a time.
     */
    public synchronized S3Result downloadFile(String accessKey,
                                 String secretKey,
                                 String region,
                                 String bucketName,
                                 String keyName,
                                 String uploadFileName,
                                 long lastModified) {
        S3Object object = null;
        S3ObjectInputStream in = null;
        try {
            AmazonS3Client s3Client = client.createClient(accessKey, secretKey, region);

            SSECustomerKey encryptionKey =
                    new SSECustomerKey(uploadFileName.getBytes());

            object = s3Client.getObject(new GetObjectRequest(
                    bucketName,
                    keyName).withSSECustomerKey(encryptionKey));
            ObjectMetadata metadata = object.getObjectMetadata();
            long lastModifiedTime = metadata.getLastModified().getTime();
            LogFacade.logInfo(String.format("S3DownloadUtils: downloadFile: filePath: %s, Last modified time: %s. Prev: %s, Last: %s",
                    keyName, metadata.getLastModified().toString(), lastModified, lastModifiedTime));
            // An unchanged timestamp skips the body. The result then carries the caller's own
            // timestamp and null content, so callers must treat null as "keep what you have".
            if (lastModified != lastModifiedTime) {
                LogFacade.logInfo("Starting download file: " + keyName);
                in = object.getObjectContent();
                String output = readStreamToString(in);
                return new S3Result(lastModifiedTime, output);
            } else {
                LogFacade.logInfo("No need to download file: " + keyName);
                return new S3Result(lastModified, null);
            }
        } catch (Exception ex) {
            LogFacade.logError("Error in downloading file: " + keyName, ex);
            throw new S3DownloadException(ex);
        } finally {
            try {
                if (object != null) {
                    object.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    public String readStreamToString(S3ObjectInputStream in) throws IOException {
        StringWriter stringWriter = new StringWriter();
        org.apache.commons.io.IOUtils.copy(in, stringWriter, org.apache.commons.io.Charsets.UTF_8);
        return stringWriter.toString();
    }
}
