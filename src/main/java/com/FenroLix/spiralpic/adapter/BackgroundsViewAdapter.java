/*
 * Shows a grid of background thumbnails loaded by URL from a caller-owned list and reports which
 * one was tapped. ItemAdapter builds the rows and loads the images; this class supplies the count
 * and each URL, and forwards taps to the listener with both position and URL.
 */
package com.FenroLix.spiralpic.adapter;

import android.content.Context;

import java.util.ArrayList;

// Background image thumbnails
public class BackgroundsViewAdapter extends ItemAdapter {
    public interface BackgroundSelectorListener {
        void onBackgroundItemSelected(int position, String url);
    }

    /**
     * Held by reference, not copied; when the caller changes it, a notify call is needed before
     * rows update.
     */
    private final ArrayList<String> urls;
    private BackgroundSelectorListener listener;

    public BackgroundsViewAdapter(Context context, ArrayList<String> urls) {
        super(context);
        this.urls = urls;
    }

    public void setBackgroundSelectedListener(BackgroundSelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    String url(int position) {
        return urls.get(position);
    }

    @Override
    void click(int position) {
        // The listener is dereferenced without a check, so setBackgroundSelectedListener must run
        // before any row can be tapped.
        listener.onBackgroundItemSelected(position, url(position));
    }
}
