// Stand-in for Google Mobile Ads (not served here): no ad ever loads, so the app's no-ad paths run.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
