/*
 * Fills the item grid with plain colour swatches instead of downloaded images and reports the
 * tapped index to a spiral-item listener with the type "color". The colours come from a resource
 * array read once at construction.
 */
package com.FenroLix.spiralpic.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.FenroLix.spiralpic.R;

// One swatch per entry of R.array.colors
public class ColorsAdapter extends ItemAdapter {
    private final int[] colors;
    private SpiralListAdapter.OnSpiralItemSelectListener listener;

    public ColorsAdapter(Context context) {
        super(context);
        colors = context.getResources().getIntArray(R.array.colors);
    }

    public void setOnSpiralItemSelectListener(SpiralListAdapter.OnSpiralItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    void bind(ImageView image, int position) {
        // Overrides the Glide-based bind, so url is never consulted and swatches need no network
        // load.
        image.setImageDrawable(new ColorDrawable(colors[position]));
    }

    @Override
    void click(int position) {
        // Only the index is reported, so the receiver must look the colour up in the same resource
        // array; there is no null check on the listener.
        listener.onSpiralItemSelect(position, "color");
    }
}
