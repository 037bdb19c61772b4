/*
 * Lists drip mask thumbnails from DripModel entries, loading each drip image URL through
 * ItemAdapter. Taps go to the drip listener with both the position and that URL.
 */
package com.FenroLix.spiralpic.adapter;

import android.content.Context;

import com.FenroLix.spiralpic.model.DripModel;

import java.util.ArrayList;

// Drip mask thumbnails
public class DripsAdapter extends ItemAdapter {
    public interface OnDripItemClickListener {
        void onDripItemClick(int position, String url);
    }

    private final ArrayList<DripModel> drips;
    private OnDripItemClickListener listener;

    public DripsAdapter(Context context, ArrayList<DripModel> drips) {
        super(context);
        this.drips = drips;
    }

    public void setOnDripItemClickListener(OnDripItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return drips.size();
    }

    @Override
    String url(int position) {
        // The same URL serves as the thumbnail and as the value handed to the listener on a tap.
        return drips.get(position).getDrip();
    }

    @Override
    void click(int position) {
        // The listener must be set first; there is no null check.
        listener.onDripItemClick(position, url(position));
    }
}
