/*
 * Holds a single url string, mapped by its public field name.
 */
package com.telrevo.earn.money.firebase;

public class GameValues {
    public String url;
}
