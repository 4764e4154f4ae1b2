// Stand-in for the Google Mobile Ads SDK, which is not served here and is not rebuilt:
// only the members the app calls; no ad ever loads.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
