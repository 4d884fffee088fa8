/*
 * Gson reads this from the profile response's customization key. The screens pass it on as JSON,
 * and CustomColors applies each non-null value.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The publisher's colours (strings Color.parseColor reads, such as #RRGGBB) and background image
 * for the offer wall and its screens.
 */
public class Customization {
    /**
     * Gson takes the JSON keys from the annotations, so the Java names, in camel or snake case, do
     * not affect parsing. A missing key leaves null, which CustomColors skips and so keeps the
     * layout's colour.
     */
    @SerializedName("header_bg_color")
    public String headerBgColor;
    @SerializedName("header_text_color")
    public String headerTextColor;
    @SerializedName("header_menu_icon_color")
    public String header_menu_icon_color;
    @SerializedName("header_menu_icon_color_on_press")
    public String header_menu_icon_color_on_press;
    @SerializedName("offerwall_background_color")
    public String offerwall_background_color;
    @SerializedName("offerwall_background_image")
    public String offerwall_background_image;
    @SerializedName("row_background_color")
    public String row_background_color;
    @SerializedName("title_text_color")
    public String title_text_color;
    @SerializedName("text_color")
    public String text_color;
    @SerializedName("button_color")
    public String button_color;
    @SerializedName("button_text_color")
    public String button_text_color;
}
