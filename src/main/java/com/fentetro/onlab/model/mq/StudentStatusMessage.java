/*
 * Student status update filled only by Gson from the keys in @SerializedName.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 학생 상태 업데이트 메시지
 */
public class StudentStatusMessage {

    @SerializedName("studentId")
    private String studentId;

    @SerializedName("status")
    private String status;

    /**
     * The timestamp is a string, unlike the long sendTimeStamp in BaseMessage.
     */
    @SerializedName("timestamp")
    private String timestamp;

    public String getStudentId() {
        return studentId;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
