/*
 * Holds the single "icon" string of an offer's "creatives" object, which Gson fills by that key
 * name.
 */
package com.telrevo.earn.money.firebase.adgate;

import com.google.gson.annotations.SerializedName;

public class Creative {
    private static final String FIELD_ICON = "icon";
    @SerializedName(value = FIELD_ICON)
    private String mIcon;

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }
}
