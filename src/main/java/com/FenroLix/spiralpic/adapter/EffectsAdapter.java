/*
 * Lists effect thumbnails and marks some of them as locked. Each row loads the effect's full
 * overlay image, and its lock mark depends on the position, the caller's unlocked list and the
 * stored purchase flag. Taps are reported with the type "effects" whether or not the row is
 * locked.
 */
package com.FenroLix.spiralpic.adapter;

import android.content.Context;

import com.FenroLix.spiralpic.model.EffectModel;
import com.FenroLix.spiralpic.utils.Constants;

import java.util.ArrayList;

// Effect thumbnails (full image); positions > 3 are locked until unlocked or bought
public class EffectsAdapter extends ItemAdapter {
    private final ArrayList<EffectModel> effects;
    /**
     * Shared with the caller by reference, so unlocks added there show once the rows are rebound.
     */
    private final ArrayList<Integer> itemsUnlocked;
    private SpiralListAdapter.OnSpiralItemSelectListener listener;

    public EffectsAdapter(Context context, ArrayList<EffectModel> effects, ArrayList<Integer> itemsUnlocked) {
        super(context);
        this.effects = effects;
        this.itemsUnlocked = itemsUnlocked;
    }

    public void setOnSpiralItemSelectListener(SpiralListAdapter.OnSpiralItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    String url(int position) {
        return effects.get(position).getEffect_full();
    }

    @Override
    boolean locked(int position) {
        // Positions 0 to 3 are never locked. Position 4, for example, shows the lock unless 4 is
        // in itemsUnlocked or a purchase is stored. The preference is read again on every bind.
        return position > 3 && !itemsUnlocked.contains(position) && !Constants.getisAppPurchase(context);
    }

    @Override
    void click(int position) {
        listener.onSpiralItemSelect(position, "effects");
    }
}
