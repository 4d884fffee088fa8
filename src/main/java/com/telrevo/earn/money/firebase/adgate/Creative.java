package com.telrevo.earn.money.firebase.adgate;

import com.google.a.a.c_2;

/**
 * Holds only the icon string. It is a different class from the lead Creative.
 */
public class Creative {
    private static final String FIELD_ICON = "icon";
    @c_2(a = FIELD_ICON)
    private String mIcon;

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }
}
