/*
 * Announcement payload with only getters, so Gson fills its fields from the JSON keys named in
 * @SerializedName.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 공지사항 메시지
 */
public class AnnouncementMessage {

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    /**
     * Priority is kept as free text, not a number or enum.
     */
    @SerializedName("priority")
    private String priority;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPriority() {
        return priority;
    }
}
