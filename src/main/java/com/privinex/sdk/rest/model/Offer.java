/*
 * Gson reads this from the offers response through the annotated keys. The private fields are
 * reached through getters. is_watch is never part of the JSON.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * An offer of the wall. is_watch is kept on the device only: true once the offer's video was
 * watched.
 */
public class Offer implements Data {
    @SerializedName("offer_id")
    private String offerId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("currency_count")
    private String currencyCount;
    @SerializedName("image_url")
    public String imageURL;
    @SerializedName("click_url")
    public String clickURL;
    /**
     * Null when the JSON has no rewarded_video key, which is how other offers are told apart from
     * video offers.
     */
    @SerializedName("rewarded_video")
    private RewardedVideo rewardedVideo;

    /**
     * Gson skips transient fields, so this is never read from a response nor written to JSON. It
     * starts false and only setVideoWatch changes it.
     */
    public transient boolean is_watch;

    public String getOfferId() {
        return offerId;
    }

    public String getCurrencyCount() {
        return currencyCount;
    }

    /**
     * @return the video of a video offer, or null for any other offer
     */
    public RewardedVideo getRewardedVideo() {
        return rewardedVideo;
    }

    public void setVideoWatch(boolean watched) {
        is_watch = watched;
    }

    /**
     * The video a video offer plays, and the link it opens once the video was watched.
     */
    public static class RewardedVideo {
        /**
         * Both fields are null when their keys are missing.
         */
        @SerializedName("video_url")
        public String video_url;
        @SerializedName("app_click_url")
        public String app_click_url;
    }
}
