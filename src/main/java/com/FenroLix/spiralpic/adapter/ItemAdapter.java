/*
 * Base of the grid adapters: it inflates item_list rows, loads a thumbnail into each with Glide
 * and shows or hides a lock mark. Subclasses supply the count, and either url or a whole bind,
 * plus locked and click. onBindViewHolder calls bind, then locked, then wires the row's tap to
 * click. The context is kept for inflation, image loading and the preference reads that subclasses
 * make.
 */
package com.FenroLix.spiralpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenroLix.spiralpic.R;
import com.bumptech.glide.Glide;

// Base of the list adapters: item_list rows (thumbnail + lock mark), a tap reports the position
abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    final Context context;

    ItemAdapter(Context context) {
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View lock;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.itemImage);
            lock = view.findViewById(R.id.itemLock);
        }
    }

    // thumbnail URL
    String url(int position) {
        // Subclasses that load images override this; ColorsAdapter overrides bind instead and
        // never reaches it.
        return null;
    }

    void bind(ImageView image, int position) {
        Glide.with(context).load(url(position)).into(image);
    }

    /**
     * By default nothing is locked, so the lock mark stays hidden.
     */
    boolean locked(int position) {
        return false;
    }

    abstract void click(int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder.image, position);
        holder.lock.setVisibility(locked(position) ? View.VISIBLE : View.GONE);
        // The position is looked up when the tap happens rather than captured at bind time, so a
        // row that moved since binding reports its current place.
        holder.itemView.setOnClickListener(v -> click(holder.getBindingAdapterPosition()));
    }
}
