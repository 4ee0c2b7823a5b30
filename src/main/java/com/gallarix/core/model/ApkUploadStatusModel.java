package com.gallarix.core.model;

/** Row of table apk_upload_status. */
public class ApkUploadStatusModel {
    public Long id;
    public String appId;
    public String status;

    public ApkUploadStatusModel() {
    }
}
