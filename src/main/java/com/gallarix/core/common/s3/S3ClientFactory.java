package com.gallarix.core.common.s3;

import com.a.a.h_2;
import com.a.e.d_2;

public class S3ClientFactory {

    /**
     * A new client is built on every call, and nothing is cached between downloads.
     */
    public com.a.g.a.a_2 createClient(String accessKey, String secretKey, String region) {
        com.a.g.a.a_2 s3Client =
                new com.a.g.a.a_2(
                        new h_2(accessKey, secretKey));
        s3Client.a(com.a.e.a_2.a(d_2.fromName(region)));
        return s3Client;
    }

}
