// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads SDK, kept out by the
// rules): the reward type the app's rewarded-video listener takes; none is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
