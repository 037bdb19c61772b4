package com.FenroLix.spiralpic.facebookads;

import android.content.Context;
import android.widget.LinearLayout;

import com.FenroLix.spiralpic.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

// Puts a Facebook banner into the given layout and loads it
public class FacebookBannerAds {

    public FacebookBannerAds(Context context, LinearLayout layout) {
        AdView adView = new AdView(context, context.getString(R.string.fbBanner), AdSize.BANNER_HEIGHT_50);
        layout.addView(adView);
        adView.loadAd();
    }
}
