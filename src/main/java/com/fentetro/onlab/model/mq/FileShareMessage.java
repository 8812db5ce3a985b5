/*
 * File-share payload that is read-only after Gson fills it from the keys in @SerializedName.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 파일 공유 메시지
 */
public class FileShareMessage {

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileUrl")
    private String fileUrl;

    @SerializedName("fileType")
    private String fileType;

    /**
     * long, so sizes beyond the int range still fit.
     */
    @SerializedName("fileSize")
    private long fileSize;

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }
}
