/*
 * Holds one entry of a lead offer's "creatives" array: size, source, type and text fields that
 * Gson fills by their serialized key names. The Firebase @IgnoreExtraProperties mark lets a
 * database snapshot that has extra keys map into this class without complaint.
 */
package com.telrevo.earn.money.firebase.lead;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Creative {

    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_SRC_URL = "src_url";
    private static final String FIELD_CREATIVE_TYPE = "creative_type";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_LANGUAGE_CODE = "language_code";
    private static final String FIELD_DESCRIPTION = "description";
    /**
     * Height and width are ints. An absent key leaves 0, and a fractional value such as 50.5 makes
     * Gson throw instead of rounding.
     */
    @SerializedName(value = FIELD_HEIGHT)
    private int mHeight;
    @SerializedName(value = FIELD_WIDTH)
    private int mWidth;
    @SerializedName(value = FIELD_SRC_URL)
    private String mSrcUrl;
    /**
     * The creative type is kept as free text; nothing here checks it against a fixed set of
     * values.
     */
    @SerializedName(value = FIELD_CREATIVE_TYPE)
    private String mCreativeType;
    @SerializedName(value = FIELD_TITLE)
    private String mTitle;
    /**
     * The language code is stored as given, with no case change or validation.
     */
    @SerializedName(value = FIELD_LANGUAGE_CODE)
    private String mLanguageCode;
    @SerializedName(value = FIELD_DESCRIPTION)
    private String mDescription;

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setSrcUrl(String srcUrl) {
        this.mSrcUrl = srcUrl;
    }

    public String getSrcUrl() {
        return mSrcUrl;
    }

    public void setCreativeType(String creativeType) {
        this.mCreativeType = creativeType;
    }

    public String getCreativeType() {
        return mCreativeType;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setLanguageCode(String languageCode) {
        this.mLanguageCode = languageCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
