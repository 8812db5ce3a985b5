/*
 * Quiz payload filled only by Gson, since it has getters and no setters.
 */
package com.fentetro.onlab.model.mq;

import com.google.gson.annotations.SerializedName;

/**
 * 퀴즈 메시지
 */
public class QuizMessage {

    @SerializedName("question")
    private String question;

    /**
     * The options come as one string, not a list.
     */
    @SerializedName("options")
    private String options;

    /**
     * The correct answer and the time limit are plain ints; nothing here checks their range.
     */
    @SerializedName("correctAnswer")
    private int correctAnswer;

    @SerializedName("timeLimit")
    private int timeLimit;

    public String getQuestion() {
        return question;
    }

    public String getOptions() {
        return options;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public int getTimeLimit() {
        return timeLimit;
    }
}
