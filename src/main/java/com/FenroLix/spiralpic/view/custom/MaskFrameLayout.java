/*
 * Draws the children into an offscreen layer, then composites a stretched mask over them so the
 * mask's alpha cuts them out. With no mask set it draws normally; setting a mask installs the
 * DST_IN paint and redraws.
 */
package com.FenroLix.spiralpic.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Draws its children only where the mask is opaque
public class MaskFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private Drawable mask;

    public MaskFrameLayout(Context context) {
        super(context);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        // DST_IN keeps the children's pixels scaled by the mask's alpha and discards the mask's
        // colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int w = getWidth(), h = getHeight();
        // Isolating the children in their own layer means DST_IN cuts only them, not whatever is
        // behind this view.
        int count = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        // the mask's layer is composited onto the children with DST_IN
        canvas.saveLayer(0, 0, w, h, paint);
        // The mask is stretched to fill the whole view.
        mask.setBounds(0, 0, w, h);
        mask.draw(canvas);
        // Pops both layers: the mask layer composites through the paint, then the result goes onto
        // the canvas.
        canvas.restoreToCount(count);
    }
}
