/*
 * Poll payload filled only by Gson, since it has getters and no setters.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 설문조사 메시지
 */
public class PollMessage {

    @SerializedName("question")
    private String question;

    /**
     * The options come as one string, so the reader must split them.
     */
    @SerializedName("options")
    private String options;

    @SerializedName("pollId")
    private int pollId;

    public String getQuestion() {
        return question;
    }

    public String getOptions() {
        return options;
    }

    public int getPollId() {
        return pollId;
    }
}
