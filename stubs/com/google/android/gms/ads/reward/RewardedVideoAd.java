// Stand-in for Google Mobile Ads (not served here): no ad ever loads, so the app's no-ad paths run.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null)
            listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public void show() {
    }
}
