package com.telrevo.earn.money.firebase.lead;

import com.google.a.a.c_2;
import com.google.firebase.a.i;

/**
 * One creative of a lead offer. LeadOffers holds these in a list.
 */
@i
public class Creative {

    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_SRC_URL = "src_url";
    private static final String FIELD_CREATIVE_TYPE = "creative_type";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_LANGUAGE_CODE = "language_code";
    private static final String FIELD_DESCRIPTION = "description";
    /**
     * Height and width are plain ints, so they read 0 until set. A 0 cannot be told apart from a
     * size that was never given.
     */
    @c_2(a = FIELD_HEIGHT)
    private int mHeight;
    @c_2(a = FIELD_WIDTH)
    private int mWidth;
    @c_2(a = FIELD_SRC_URL)
    private String mSrcUrl;
    /**
     * The text fields, type, title, language code and description, stay null until set. Callers
     * reading them need to expect null.
     */
    @c_2(a = FIELD_CREATIVE_TYPE)
    private String mCreativeType;
    @c_2(a = FIELD_TITLE)
    private String mTitle;
    @c_2(a = FIELD_LANGUAGE_CODE)
    private String mLanguageCode;
    @c_2(a = FIELD_DESCRIPTION)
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
