package com.gallarix.core.common.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

public class S3ClientFactory {

    /**
     * A new client is built on every call, and nothing is cached between downloads.
     */
    public AmazonS3Client createClient(String accessKey, String secretKey, String region) {
        AmazonS3Client s3Client =
                new AmazonS3Client(
                        new BasicAWSCredentials(accessKey, secretKey));
        s3Client.setRegion(Region.getRegion(Regions.fromName(region)));
        return s3Client;
    }

}
