/*
 * Carries a status code and a message, read through status() and message().
 */
package com.telrevo.earn.money.firebase;

public class StatusError {
    private int statusCode;
    private String message;

    public int status() {
        return statusCode;
    }

    public String message() {
        return message;
    }
}
