/*
 * Keeps app-wide mutable state in static fields and reads the stored purchase state from a private
 * preferences file. Nothing here writes those preferences; a missing key reads as false or as an
 * empty string.
 */
package com.FenroLix.spiralpic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {
    public static Drawable selectedBackground;
    public static Drawable selectedDrip;
    // spiral positions that need an ad or the purchase
    public static ArrayList<Integer> lockItems = new ArrayList<>(Arrays.asList(2, 3, 5));

    // the purchase state onProductPurchased writes
    public static boolean getisAppPurchase(Context context) {
        // Whatever records the purchase must use the same file name and key, or this stays false.
        return prefs(context).getBoolean("PrefrenceBoolean", false);
    }

    public static String getisAppPurchaseQuery(Context context) {
        return prefs(context).getString("PrefrenceString", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Prefrence", Context.MODE_PRIVATE);
    }
}
