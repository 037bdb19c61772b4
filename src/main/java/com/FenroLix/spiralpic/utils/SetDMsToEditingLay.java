/*
 * Gives a RelativeLayout child fixed pixel dimensions and centres it, replacing any layout params
 * it had. The constructor ignores its context.
 */
package com.FenroLix.spiralpic.utils;

import android.content.Context;
import android.widget.RelativeLayout;

// Sizes SpiralActivity's editing area, centred in its parent
public class SetDMsToEditingLay {
    public SetDMsToEditingLay(Context context) {
    }

    public void getDefaultDisplay(RelativeLayout layout, int width, int height) {
        // The parent must be a RelativeLayout for these params and the centring rule to take
        // effect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(params);
    }
}
