// Stand-in for com.facebook.accountkit.ui.LoginType (Facebook Account Kit, kept out by the rules).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
