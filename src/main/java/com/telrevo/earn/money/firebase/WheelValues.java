/*
 * One wheel entry; only value has a getter.
 */
package com.telrevo.earn.money.firebase;

public class WheelValues {
    public int value;
    public int p;

    public int getValue() {
        return value;
    }
}
