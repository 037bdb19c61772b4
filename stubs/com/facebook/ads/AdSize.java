// Stand-in for Facebook Audience Network (not served here): no ad ever loads, so the app's no-ad paths run.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
