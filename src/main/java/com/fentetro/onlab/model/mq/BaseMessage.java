/*
 * Outer envelope of a queue message, mapped by Gson to JSON keys; its data string is parsed again
 * to get the command.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * MQ로 주고받는 메시지의 바깥 층
 * data에는 MessageData가 JSON 문자열로 들어 있습니다.
 */
public class BaseMessage {

    @SerializedName("data")
    private String data;

    /**
     * The sender and receiver are text here, unlike the int from in MessageData.
     */
    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("isGroup")
    private boolean isGroup;

    @SerializedName("type")
    private int type;

    /**
     * version and sendTimeStamp have setters but no getters, so they only matter when an envelope
     * is serialized to be sent.
     */
    @SerializedName("version")
    private int version;

    @SerializedName("sendTimeStamp")
    private long sendTimeStamp;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSendTimeStamp(long sendTimeStamp) {
        this.sendTimeStamp = sendTimeStamp;
    }
}
