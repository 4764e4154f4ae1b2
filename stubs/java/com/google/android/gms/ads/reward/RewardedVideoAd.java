// Stand-in for the Google Mobile Ads SDK, which is not served here and is not rebuilt:
// only the members the app calls; no ad ever loads.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();

    void resume(Context context);

    void pause(Context context);

    void destroy(Context context);

    /** What MobileAds hands out here: no video ever loads. */
    class NoFill implements RewardedVideoAd {
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        }

        public void loadAd(String adUnitId, AdRequest adRequest) {
        }

        public boolean isLoaded() {
            return false;
        }

        public void show() {
        }

        public void resume(Context context) {
        }

        public void pause(Context context) {
        }

        public void destroy(Context context) {
        }
    }
}
