/*
 * Pairs a bitmap with the string resource that names it; SegmentsLoader returns its results in
 * this form.
 */
package com.FenroLix.spiralpic.utils;

import android.graphics.Bitmap;

public class SegmentBitmap {

    public final int labelResId;
    public final Bitmap bitmap;

    public SegmentBitmap(int labelResId, Bitmap bitmap) {
        this.labelResId = labelResId;
        this.bitmap = bitmap;
    }
}
