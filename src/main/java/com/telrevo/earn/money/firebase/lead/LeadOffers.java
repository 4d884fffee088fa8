/*
 * Holds one lead offer as parsed from JSON: payout terms, tracking and store links, campaign and
 * app identity, creatives, and paired supported and excluded targeting lists. Gson fills the
 * private fields straight from the keys named in the FIELD_ constants, so the setters take no part
 * in parsing. The Firebase @IgnoreExtraProperties mark lets a database snapshot with extra keys
 * map into this class. Absent keys leave object fields null and numbers and the flag at zero or
 * false. Unlike AdgOffers, this type keeps the default identity-based equals and hashCode, so two
 * parses of the same campaign are distinct objects in sets and maps.
 */
package com.telrevo.earn.money.firebase.lead;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

@IgnoreExtraProperties
public class LeadOffers {
    /**
     * Each key name is a compile-time constant so that it can serve as an annotation value. The
     * text, not the constant's name, decides which JSON key maps to each field.
     */
    private static final String FIELD_PAYOUT_TYPE = "payout_type";
    private static final String FIELD_IMP_URL = "imp_url";
    private static final String FIELD_LINKOUT_URL = "linkout_url";
    private static final String FIELD_PLATFORM = "platform";
    private static final String FIELD_SECTION_ID = "section_id";
    /**
     * Targeting keys come in pairs, one supported list and one excluded list each for countries,
     * regions, cities, gender, age, device types and group ids.
     */
    private static final String FIELD_COUNTRIES_SUPPORTED = "countries_supported";
    private static final String FIELD_REGIONS_SUPPORTED = "regions_supported";
    private static final String FIELD_CITIES_SUPPORTED = "cities_supported";
    private static final String FIELD_DEMO_GENDER_SUPPORTED = "demo_gender_supported";
    private static final String FIELD_DEMO_AGE_SUPPORTED = "demo_age_supported";
    private static final String FIELD_DEVICE_TYPES_SUPPORTED = "device_types_supported";
    private static final String FIELD_GROUP_IDS_SUPPORTED = "group_ids_supported";
    private static final String FIELD_COUNTRIES_EXCLUDED = "countries_excluded";
    private static final String FIELD_REGIONS_EXCLUDED = "regions_excluded";
    private static final String FIELD_CITIES_EXCLUDED = "cities_excluded";
    private static final String FIELD_DEMO_GENDER_EXCLUDED = "demo_gender_excluded";
    private static final String FIELD_DEMO_AGE_EXCLUDED = "demo_age_excluded";
    private static final String FIELD_DEVICE_TYPES_EXCLUDED = "device_types_excluded";
    private static final String FIELD_GROUP_IDS_EXCLUDED = "group_ids_excluded";
    private static final String FIELD_CREATIVES = "creatives";
    private static final String FIELD_APP_MARKETPLACE_ID = "app_marketplace_id";
    private static final String FIELD_PAYOUT_AMT = "payout_amt";
    /**
     * The app marketplace code, id and URL are three separate keys; nothing here derives one from
     * another.
     */
    private static final String FIELD_APP_MARKETPLACE_CODE = "app_marketplace_code";
    private static final String FIELD_MIN_OS_VERSION = "min_os_version";
    private static final String FIELD_CAMPAIGN_ID = "campaign_id";
    private static final String FIELD_CAMPAIGN_NAME = "campaign_name";
    private static final String FIELD_APP_MARKETPLACE_URL = "app_marketplace_url";
    private static final String FIELD_DEVAD_ID_REQUIRED = "devad_id_required";
    private static final String FIELD_APP_NAME = "app_name";
    /**
     * The payout type is free text, kept apart from the amount in payout_amt; nothing here ties
     * the two together or checks either one.
     */
    @SerializedName(value = FIELD_PAYOUT_TYPE)
    private String mPayoutType;
    /**
     * The impression and link-out addresses are stored as given, without validation, and are null
     * when their keys are missing.
     */
    @SerializedName(value = FIELD_IMP_URL)
    private String mImpUrl;
    @SerializedName(value = FIELD_LINKOUT_URL)
    private String mLinkoutUrl;
    @SerializedName(value = FIELD_PLATFORM)
    private String mPlatform;
    /**
     * section_id is an int, so a JSON value above 2147483647, or a fraction such as 2.5, makes
     * Gson throw and abandons the whole offer parse rather than clamping.
     */
    @SerializedName(value = FIELD_SECTION_ID)
    private int mSectionId;
    /**
     * Countries are the only supported list kept as plain strings, so the text of each entry
     * survives parsing as written.
     */
    @SerializedName(value = FIELD_COUNTRIES_SUPPORTED)
    private List<String> mCountriesSupporteds;
    @SerializedName(value = FIELD_REGIONS_SUPPORTED)
    private List<RegionsSupported> mRegionsSupporteds;
    /**
     * The supported city, gender, age, device-type and group-id lists use field-less types. Gson
     * therefore needs a JSON object for each entry and throws on a bare string or number. It keeps
     * only how many entries there were, plus a null for each JSON null.
     */
    @SerializedName(value = FIELD_CITIES_SUPPORTED)
    private List<CitiesSupported> mCitiesSupporteds;
    @SerializedName(value = FIELD_DEMO_GENDER_SUPPORTED)
    private List<DemoGenderSupported> mDemoGenderSupporteds;
    @SerializedName(value = FIELD_DEMO_AGE_SUPPORTED)
    private List<DemoAgeSupported> mDemoAgeSupporteds;
    @SerializedName(value = FIELD_DEVICE_TYPES_SUPPORTED)
    private List<DeviceTypesSupported> mDeviceTypesSupporteds;
    @SerializedName(value = FIELD_GROUP_IDS_SUPPORTED)
    private List<GroupIdsSupported> mGroupIdsSupporteds;
    /**
     * countries_excluded uses a field-less type, unlike countries_supported, so excluded country
     * values are dropped and only the entry count remains. A list of bare strings here makes the
     * parse throw.
     */
    @SerializedName(value = FIELD_COUNTRIES_EXCLUDED)
    private List<CountriesExcluded> mCountriesExcludeds;
    @SerializedName(value = FIELD_REGIONS_EXCLUDED)
    private List<RegionsExcluded> mRegionsExcludeds;
    @SerializedName(value = FIELD_CITIES_EXCLUDED)
    private List<CitiesExcluded> mCitiesExcludeds;
    @SerializedName(value = FIELD_DEMO_GENDER_EXCLUDED)
    private List<DemoGenderExcluded> mDemoGenderExcludeds;
    @SerializedName(value = FIELD_DEMO_AGE_EXCLUDED)
    private List<DemoAgeExcluded> mDemoAgeExcludeds;
    @SerializedName(value = FIELD_DEVICE_TYPES_EXCLUDED)
    private List<DeviceTypesExcluded> mDeviceTypesExcludeds;
    @SerializedName(value = FIELD_GROUP_IDS_EXCLUDED)
    private List<GroupIdsExcluded> mGroupIdsExcludeds;
    /**
     * The creatives array maps to this package's Creative, not to the adgate package's Creative
     * that holds only an icon.
     */
    @SerializedName(value = FIELD_CREATIVES)
    private List<Creative> mCreatives;
    /**
     * The marketplace id and campaign id are ints under the same rule as section_id: a value
     * outside the int range or with a fraction fails the parse.
     */
    @SerializedName(value = FIELD_APP_MARKETPLACE_ID)
    private int mAppMarketplaceId;
    /**
     * The payout amount is a double, so a value like 0.1 is held in binary floating point, and
     * sums of many payouts can drift by tiny amounts.
     */
    @SerializedName(value = FIELD_PAYOUT_AMT)
    private double mPayoutAmt;
    @SerializedName(value = FIELD_APP_MARKETPLACE_CODE)
    private String mAppMarketplaceCode;
    /**
     * The minimum OS version is a double, so 4.10 and 4.1 read as the same value. A three-part
     * text value like 4.4.2 cannot be read into it and fails the parse.
     */
    @SerializedName(value = FIELD_MIN_OS_VERSION)
    private double mMinOsVersion;
    @SerializedName(value = FIELD_CAMPAIGN_ID)
    private int mCampaignId;
    @SerializedName(value = FIELD_CAMPAIGN_NAME)
    private String mCampaignName;
    @SerializedName(value = FIELD_APP_MARKETPLACE_URL)
    private String mAppMarketplaceUrl;
    /**
     * devad_id_required defaults to false when the key is absent, so a missing key reads the same
     * as an explicit false.
     */
    @SerializedName(value = FIELD_DEVAD_ID_REQUIRED)
    private boolean mDevadIdRequired;
    @SerializedName(value = FIELD_APP_NAME)
    private String mAppName;

    public void setPayoutType(String payoutType) {
        this.mPayoutType = payoutType;
    }

    public String getPayoutType() {
        return mPayoutType;
    }

    public void setImpUrl(String impUrl) {
        this.mImpUrl = impUrl;
    }

    public String getImpUrl() {
        return mImpUrl;
    }

    public void setLinkoutUrl(String linkoutUrl) {
        this.mLinkoutUrl = linkoutUrl;
    }

    public String getLinkoutUrl() {
        return mLinkoutUrl;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setSectionId(int sectionId) {
        this.mSectionId = sectionId;
    }

    public int getSectionId() {
        return mSectionId;
    }

    /**
     * Setters store the given list itself and getters return that same list, so edits through
     * either reference change this offer. A null passed in is kept as null.
     */
    public void setCountriesSupporteds(List<String> countriesSupporteds) {
        this.mCountriesSupporteds = countriesSupporteds;
    }

    public List<String> getCountriesSupporteds() {
        return mCountriesSupporteds;
    }

    public void setRegionsSupporteds(List<RegionsSupported> regionsSupporteds) {
        this.mRegionsSupporteds = regionsSupporteds;
    }

    public List<RegionsSupported> getRegionsSupporteds() {
        return mRegionsSupporteds;
    }

    public void setCitiesSupporteds(List<CitiesSupported> citiesSupporteds) {
        this.mCitiesSupporteds = citiesSupporteds;
    }

    public List<CitiesSupported> getCitiesSupporteds() {
        return mCitiesSupporteds;
    }

    public void setDemoGenderSupporteds(List<DemoGenderSupported> demoGenderSupporteds) {
        this.mDemoGenderSupporteds = demoGenderSupporteds;
    }

    public List<DemoGenderSupported> getDemoGenderSupporteds() {
        return mDemoGenderSupporteds;
    }

    public void setDemoAgeSupporteds(List<DemoAgeSupported> demoAgeSupporteds) {
        this.mDemoAgeSupporteds = demoAgeSupporteds;
    }

    public List<DemoAgeSupported> getDemoAgeSupporteds() {
        return mDemoAgeSupporteds;
    }

    public void setDeviceTypesSupporteds(List<DeviceTypesSupported> deviceTypesSupporteds) {
        this.mDeviceTypesSupporteds = deviceTypesSupporteds;
    }

    public List<DeviceTypesSupported> getDeviceTypesSupporteds() {
        return mDeviceTypesSupporteds;
    }

    public void setGroupIdsSupporteds(List<GroupIdsSupported> groupIdsSupporteds) {
        this.mGroupIdsSupporteds = groupIdsSupporteds;
    }

    public List<GroupIdsSupported> getGroupIdsSupporteds() {
        return mGroupIdsSupporteds;
    }

    public void setCountriesExcludeds(List<CountriesExcluded> countriesExcludeds) {
        this.mCountriesExcludeds = countriesExcludeds;
    }

    public List<CountriesExcluded> getCountriesExcludeds() {
        return mCountriesExcludeds;
    }

    public void setRegionsExcludeds(List<RegionsExcluded> regionsExcludeds) {
        this.mRegionsExcludeds = regionsExcludeds;
    }

    public List<RegionsExcluded> getRegionsExcludeds() {
        return mRegionsExcludeds;
    }

    public void setCitiesExcludeds(List<CitiesExcluded> citiesExcludeds) {
        this.mCitiesExcludeds = citiesExcludeds;
    }

    public List<CitiesExcluded> getCitiesExcludeds() {
        return mCitiesExcludeds;
    }

    public void setDemoGenderExcludeds(List<DemoGenderExcluded> demoGenderExcludeds) {
        this.mDemoGenderExcludeds = demoGenderExcludeds;
    }

    public List<DemoGenderExcluded> getDemoGenderExcludeds() {
        return mDemoGenderExcludeds;
    }

    public void setDemoAgeExcludeds(List<DemoAgeExcluded> demoAgeExcludeds) {
        this.mDemoAgeExcludeds = demoAgeExcludeds;
    }

    public List<DemoAgeExcluded> getDemoAgeExcludeds() {
        return mDemoAgeExcludeds;
    }

    public void setDeviceTypesExcludeds(List<DeviceTypesExcluded> deviceTypesExcludeds) {
        this.mDeviceTypesExcludeds = deviceTypesExcludeds;
    }

    public List<DeviceTypesExcluded> getDeviceTypesExcludeds() {
        return mDeviceTypesExcludeds;
    }

    public void setGroupIdsExcludeds(List<GroupIdsExcluded> groupIdsExcludeds) {
        this.mGroupIdsExcludeds = groupIdsExcludeds;
    }

    public List<GroupIdsExcluded> getGroupIdsExcludeds() {
        return mGroupIdsExcludeds;
    }

    public void setCreatives(List<Creative> creatives) {
        this.mCreatives = creatives;
    }

    /**
     * Returns the stored creatives list, which is null rather than empty when the key was absent.
     */
    public List<Creative> getCreatives() {
        return mCreatives;
    }

    public void setAppMarketplaceId(int appMarketplaceId) {
        this.mAppMarketplaceId = appMarketplaceId;
    }

    public int getAppMarketplaceId() {
        return mAppMarketplaceId;
    }

    public void setPayoutAmt(double payoutAmt) {
        this.mPayoutAmt = payoutAmt;
    }

    public double getPayoutAmt() {
        return mPayoutAmt;
    }

    public void setAppMarketplaceCode(String appMarketplaceCode) {
        this.mAppMarketplaceCode = appMarketplaceCode;
    }

    public String getAppMarketplaceCode() {
        return mAppMarketplaceCode;
    }

    public void setMinOsVersion(double minOsVersion) {
        this.mMinOsVersion = minOsVersion;
    }

    public double getMinOsVersion() {
        return mMinOsVersion;
    }

    public void setCampaignId(int campaignId) {
        this.mCampaignId = campaignId;
    }

    public int getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignName(String campaignName) {
        this.mCampaignName = campaignName;
    }

    public String getCampaignName() {
        return mCampaignName;
    }

    public void setAppMarketplaceUrl(String appMarketplaceUrl) {
        this.mAppMarketplaceUrl = appMarketplaceUrl;
    }

    public String getAppMarketplaceUrl() {
        return mAppMarketplaceUrl;
    }

    public void setDevadIdRequired(boolean devadIdRequired) {
        this.mDevadIdRequired = devadIdRequired;
    }

    public boolean isDevadIdRequired() {
        return mDevadIdRequired;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getAppName() {
        return mAppName;
    }
}
