/*
 * Middle layer of a message, so the JSON nests three deep: BaseMessage.data, then this object,
 * then its own data string.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * BaseMessage.data 안의 명령 메시지
 * data는 명령별 내용을 담은 JSON 문자열입니다.
 */
public class MessageData {

    @SerializedName("command")
    private int command;

    /**
     * from is an int here, unlike the string from in BaseMessage.
     */
    @SerializedName("from")
    private int from;

    @SerializedName("data")
    private String data;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
