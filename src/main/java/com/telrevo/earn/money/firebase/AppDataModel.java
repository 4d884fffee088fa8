/*
 * Maps one app-wide configuration node from the Firebase Realtime Database onto public fields,
 * including nested referral, wheel, 2048 game and version settings. The database mapper fills
 * fields by their names and ignores keys it does not recognise.
 */
package com.telrevo.earn.money.firebase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class AppDataModel {
    public long videoCoins, referralAmount, offers, rateValue;
    public boolean otpVerification, videoEnabled, rateApp, adEnabled;
    public Map<String, String> games = new HashMap<>();
    /**
     * Read and written under the capitalized key ProgressiveRewardTable, with each entry mapping
     * to a LevelTracker.
     */
    @PropertyName("ProgressiveRewardTable")
    public Map<String, LevelTracker> ProgressiveRewardTable;
    public Refer refer;
    public WheelData wheelData;
    public Game2048Data game2048Data;
    public Version version;
    public long appVersion;

    @Exclude
    public Refer getRefer() {
        return refer;
    }

    @Exclude
    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    @Exclude
    public Version getVersion() {
        return version;
    }

    @Exclude
    public void setVersion(Version version) {
        this.version = version;
    }
}
