/*
 * Holds one offer as Gson parses it from JSON. Gson fills the private fields directly from the key
 * names in @SerializedName, so parsing never calls the setters. A key missing from the input
 * leaves a string or list field null and a number or the flag at zero or false. Equality and
 * hashing look only at the id, so offers compare by id alone and sets and maps collapse them by
 * id, whatever their other fields hold.
 */
package com.telrevo.earn.money.firebase.adgate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdgOffers {
    /**
     * The JSON key names sit in constants because annotation values must be compile-time
     * constants. The constant's text, not its name, decides which key Gson reads and writes for
     * each field.
     */
    private static final String FIELD_PREVIEW_URL = "preview_url";
    private static final String FIELD_REQUIREMENTS = "requirements";
    private static final String FIELD_CREATIVES = "creatives";
    private static final String FIELD_USER_AGENT = "user_agent";
    private static final String FIELD_PAYOUT = "payout";
    private static final String FIELD_ID = "id";
    private static final String FIELD_ANCHOR = "anchor";
    private static final String FIELD_ADGATE_REWARDS = "adgate_rewards";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_CATEGORIES = "categories";
    private static final String FIELD_CLICK_URL = "click_url";
    private static final String FIELD_COUNTRIES = "countries";
    private static final String FIELD_EPC = "epc";
    private static final String FIELD_TOOLS = "tools";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_MOBILE_ONLY = "mobile_only";
    @SerializedName(value = FIELD_PREVIEW_URL)
    private String mPreviewUrl;
    @SerializedName(value = FIELD_REQUIREMENTS)
    private String mRequirement;
    /**
     * The "creatives" key holds a single nested object here, read into this package's Creative
     * type, which carries only an icon.
     */
    @SerializedName(value = FIELD_CREATIVES)
    private Creative mCreative;
    @SerializedName(value = FIELD_USER_AGENT)
    private List<String> mUserAgents;
    @SerializedName(value = FIELD_PAYOUT)
    private double mPayout;
    /**
     * The id is the only field that equals and hashCode read. An entry without an "id" key gets 0,
     * so it equals every other entry that lacks one.
     */
    @SerializedName(value = FIELD_ID)
    private long mId;
    @SerializedName(value = FIELD_ANCHOR)
    private String mAnchor;
    /**
     * The "adgate_rewards" key holds one object, read into AdgateReward, not an array.
     */
    @SerializedName(value = FIELD_ADGATE_REWARDS)
    private AdgateReward mAdgateReward;
    @SerializedName(value = FIELD_TYPE)
    private String mType;
    @SerializedName(value = FIELD_CATEGORIES)
    private List<String> mCategories;
    @SerializedName(value = FIELD_CLICK_URL)
    private String mClickUrl;
    @SerializedName(value = FIELD_COUNTRIES)
    private List<String> mCountries;
    @SerializedName(value = FIELD_EPC)
    private double mEpc;
    @SerializedName(value = FIELD_TOOLS)
    private List<String> mTools;
    @SerializedName(value = FIELD_NAME)
    private String mName;
    @SerializedName(value = FIELD_MOBILE_ONLY)
    private boolean mMobileOnly;

    public void setPreviewUrl(String previewUrl) {
        this.mPreviewUrl = previewUrl;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setRequirement(String requirement) {
        this.mRequirement = requirement;
    }

    public String getRequirement() {
        return mRequirement;
    }

    public void setCreative(Creative creative) {
        this.mCreative = creative;
    }

    public Creative getCreative() {
        return mCreative;
    }

    public void setUserAgents(List<String> userAgents) {
        this.mUserAgents = userAgents;
    }

    /**
     * List getters in this class return the stored list itself, so a caller that edits it changes
     * this offer.
     */
    public List<String> getUserAgents() {
        return mUserAgents;
    }

    public void setPayout(double payout) {
        this.mPayout = payout;
    }

    public double getPayout() {
        return mPayout;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setAnchor(String anchor) {
        this.mAnchor = anchor;
    }

    public String getAnchor() {
        return mAnchor;
    }

    public void setAdgateReward(AdgateReward adgateReward) {
        this.mAdgateReward = adgateReward;
    }

    public AdgateReward getAdgateReward() {
        return mAdgateReward;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setCategories(List<String> categories) {
        this.mCategories = categories;
    }

    public List<String> getCategories() {
        return mCategories;
    }

    public void setClickUrl(String clickUrl) {
        this.mClickUrl = clickUrl;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public void setCountries(List<String> countries) {
        this.mCountries = countries;
    }

    public List<String> getCountries() {
        return mCountries;
    }

    public void setEpc(double epc) {
        this.mEpc = epc;
    }

    public double getEpc() {
        return mEpc;
    }

    public void setTools(List<String> tools) {
        this.mTools = tools;
    }

    public List<String> getTools() {
        return mTools;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setMobileOnly(boolean mobileOnly) {
        this.mMobileOnly = mobileOnly;
    }

    public boolean isMobileOnly() {
        return mMobileOnly;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test makes a null argument or an object of another type give false. For
        // two offers only the ids are compared, so two offers with id 42 but different names count
        // as equal.
        if (obj instanceof AdgOffers) {
            return ((AdgOffers) obj).getId() == this.mId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the id so that it matches equals. Long's hash folds the high half into the
        // low half, so id 4294967296 gives 4294967296 ^ 1, which truncates to the int 1, the same
        // hash as id 1; equals then tells the two apart.
        return Long.valueOf(mId).hashCode();
    }
}
