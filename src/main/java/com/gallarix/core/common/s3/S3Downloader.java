package com.gallarix.core.common.s3;

import com.a.g.a.b.b_2;
import com.a.g.a.b.c_2;
import com.a.g.a.b.e_2;
import com.a.g.a.b.g_2;
import com.a.g.a.b.i_2;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.exceptions.S3DownloadException;

import java.io.IOException;
import java.io.StringWriter;

public class S3Downloader {

    private S3ClientFactory client;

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
        e_2 object = null;
        g_2 in = null;
        try {
            com.a.g.a.a_2 s3Client = client.createClient(accessKey, secretKey, region);

            i_2 encryptionKey =
                    new i_2(uploadFileName.getBytes());

            object = s3Client.a(new b_2(
                    bucketName,
                    keyName).b(encryptionKey));
            c_2 metadata = object.a();
            long lastModifiedTime = metadata.a().getTime();
            LogFacade.logInfo(String.format("S3DownloadUtils: downloadFile: filePath: %s, Last modified time: %s. Prev: %s, Last: %s",
                    keyName, metadata.a().toString(), lastModified, lastModifiedTime));
            // An unchanged timestamp skips the body. The result then carries the caller's own
            // timestamp and null content, so callers must treat null as "keep what you have".
            if (lastModified != lastModifiedTime) {
                LogFacade.logInfo("Starting download file: " + keyName);
                in = object.b();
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

    public String readStreamToString(g_2 in) throws IOException {
        StringWriter stringWriter = new StringWriter();
        org.apache.commons.io.IOUtils.copy(in, stringWriter, org.apache.commons.io.Charsets.UTF_8);
        return stringWriter.toString();
    }
}
