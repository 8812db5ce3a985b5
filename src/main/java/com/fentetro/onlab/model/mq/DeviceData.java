/*
 * Device description that can be built with setters and serialized, or parsed back by Gson, using
 * the JSON keys in @SerializedName.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 디바이스 정보 (Command 1, 로그인)
 */
public class DeviceData {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * type is a string, not a number, so any value the sender uses passes through unchecked.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("sticker")
    private String sticker;

    /**
     * IP address is held as plain text with no format check.
     */
    @SerializedName("ipAddress")
    private String ipAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
