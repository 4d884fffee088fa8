/*
 * Holds a parsed server reply for a question-based game: a result code and a Data object with the
 * current question, its number, the total question count, a win flag, a status, a message and a
 * value string.
 */
package com.telrevo.earn.money.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameResponse {

    @Expose
    @SerializedName("result")
    private int result;
    @SerializedName("data")
    @Expose
    public Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    /**
     * Several JSON keys differ from the field names: number fills questionNumber, isWin fills
     * gameStatus, total fills totalQuestions and value fills code.
     */
    public class Data {
        @SerializedName("message")
        String message;
        @SerializedName("status")
        int status;
        @SerializedName("question")
        String question;
        @SerializedName("number")
        int questionNumber;
        @SerializedName("isWin")
        boolean gameStatus;
        @SerializedName("total")
        int totalQuestions;
        @SerializedName("value")
        String code;

        public String getMessage() {
            return message;
        }

        public String getQuestion() {
            return question;
        }

        public int getQuestionNumber() {
            return questionNumber;
        }

        public boolean isGameStatus() {
            return gameStatus;
        }

        public int getTotalQuestions() {
            return totalQuestions;
        }

        public String getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }
    }
}
