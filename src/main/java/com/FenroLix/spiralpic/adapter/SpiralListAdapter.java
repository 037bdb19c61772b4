/*
 * Lists spiral thumbnails using each spiral's front image, with locks taken from the shared
 * Constants.lockItems positions. The type string given at construction is handed back unchanged
 * with every tapped position.
 */
package com.FenroLix.spiralpic.adapter;

import android.content.Context;

import com.FenroLix.spiralpic.model.SpiralModel;
import com.FenroLix.spiralpic.utils.Constants;

import java.util.ArrayList;

// Spiral thumbnails (front image); Constants.lockItems are locked until unlocked or bought
public class SpiralListAdapter extends ItemAdapter {
    public interface OnSpiralItemSelectListener {
        void onSpiralItemSelect(int position, String type);
    }

    private final ArrayList<SpiralModel> spirals;
    /**
     * The adapter never interprets this value; it only echoes it to the listener.
     */
    private final String type;
    /**
     * Held by reference, so the caller's later unlocks appear after a rebind.
     */
    private final ArrayList<Integer> itemsUnlocked;
    private OnSpiralItemSelectListener listener;

    public SpiralListAdapter(Context context, ArrayList<SpiralModel> spirals, String type, ArrayList<Integer> itemsUnlocked) {
        super(context);
        this.spirals = spirals;
        this.type = type;
        this.itemsUnlocked = itemsUnlocked;
    }

    public void setOnSpiralItemSelectListener(OnSpiralItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return spirals.size();
    }

    @Override
    String url(int position) {
        return spirals.get(position).getSpiral_front();
    }

    @Override
    boolean locked(int position) {
        // With lockItems holding 2, 3 and 5, positions 0, 1 and 4 are never locked. Position 3 is
        // locked unless 3 is in itemsUnlocked or the purchase flag is stored. Both lists are
        // searched by value through Integer equals.
        return Constants.lockItems.contains(position) && !itemsUnlocked.contains(position)
                && !Constants.getisAppPurchase(context);
    }

    @Override
    void click(int position) {
        // There is no null check, so the listener must be set before any tap.
        listener.onSpiralItemSelect(position, type);
    }
}
