/*
 * Shows a box-blurred copy of a bitmap and remembers the unblurred source, so repeated calls blur
 * from the source again instead of blurring the blur. setBlur shrinks the image to at most 600 px
 * a side and scales the radius to match. It then runs two passes of a sliding-window blur, each
 * transposing its output so the second pass covers the other axis.
 */
package com.FenroLix.spiralpic.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BlurImageView extends AppCompatImageView {
    private Bitmap original, blurred;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows source (null: the current picture, unblurred) blurred by radius
    public void setBlur(int radius, Bitmap source) {
        if (source == null) {
            // Assumes the current drawable is a BitmapDrawable.
            Bitmap current = ((BitmapDrawable) getDrawable()).getBitmap();
            // If the shown bitmap is this view's own blurred result, the blur starts again from
            // the stored original; any other picture becomes the new original.
            source = current == blurred ? original : current;
        }
        original = source;
        // work on at most 600 px a side
        float f = Math.min(1f, 600f / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * f)), h = Math.max(1, Math.round(source.getHeight() * f));
        // The radius is capped at the longest side.
        int r = Math.min(Math.round(radius * f), Math.max(w, h));
        int[] p = new int[w * h], t = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(p, 0, w, 0, 0, w, h);
        pass(p, t, w, h, r);
        // The second pass swaps w and h, so it blurs the columns and transposes the result back
        // into p at w × h.
        pass(t, p, h, w, r);
        blurred = Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
        setImageBitmap(blurred);
    }

    // Box-blurs each row of in (w x h) and writes it transposed into out (h x w)
    private static void pass(int[] in, int[] out, int w, int h, int r) {
        // Window width: r = 2 gives a 5-pixel window.
        int d = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int o = y * w;
            int[] s = new int[4];
            // Builds the starting window for x = 0, with positions off the left edge clamped to
            // the first pixel.
            for (int i = -r; i <= r; i++) add(s, in[o + Math.min(Math.max(i, 0), w - 1)], 1);
            for (int x = 0; x < w; x++) {
                // Each channel sum is divided by the window size and repacked as alpha, red,
                // green, blue.
                out[x * h + y] = s[0] / d << 24 | s[1] / d << 16 | s[2] / d << 8 | s[3] / d;
                // Slides the window: adds the pixel entering on the right and drops the one
                // leaving on the left, both clamped to the row.
                add(s, in[o + Math.min(x + r + 1, w - 1)], 1);
                add(s, in[o + Math.max(x - r, 0)], -1);
            }
        }
    }

    private static void add(int[] s, int p, int k) {
        // c = 0 takes alpha through an unsigned shift so it is not sign-extended; k is +1 or −1.
        for (int c = 0; c < 4; c++) s[c] += k * (p >>> (24 - 8 * c) & 255);
    }
}
