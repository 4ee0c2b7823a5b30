package com.gallarix.core.shared.model;

import java.util.Date;

/**
 * One signing certificate of an app: its SHA-1 thumbprint (upper-case hex) and the X.509 fields
 * reported with the app list.
 */
public class CertDetails {

    private String sha1Thumbprint;
    private String issuerDN;
    private String subjectDN;
    private Date notBefore;
    private Date notAfter;
    private String serialNumber;
    private int version;

    public CertDetails(String sha1Thumbprint, String issuerDN, String subjectDN, Date notBefore,
                       Date notAfter, String serialNumber, int version) {
        this.sha1Thumbprint = sha1Thumbprint;
        this.issuerDN = issuerDN;
        this.subjectDN = subjectDN;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.serialNumber = serialNumber;
        this.version = version;
    }

    public String getSha1Thumbprint() {
        return sha1Thumbprint;
    }
}
