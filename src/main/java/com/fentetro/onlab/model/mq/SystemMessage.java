/*
 * System notice payload filled only by Gson, since it has getters and no setters.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 시스템 메시지
 */
public class SystemMessage {

    @SerializedName("action")
    private String action;

    @SerializedName("message")
    private String message;

    /**
     * level is free text, not an enum.
     */
    @SerializedName("level")
    private String level;

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getLevel() {
        return level;
    }
}
