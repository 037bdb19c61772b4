/*
 * Loads a picked image, runs person segmentation on it in the background and delivers the original
 * plus a copy whose non-person pixels are transparent. The image is first measured, then decoded
 * at a power-of-two reduction no larger than 1024 px a side, and the 257×257 label grid is
 * stretched back over that size. The result, or null, reaches the listener on the main thread.
 */
package com.FenroLix.spiralpic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.FenroLix.spiralpic.R;
import com.FenroLix.spiralpic.ml.MlModel;
import com.dailystudio.development.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

// Reads the photo and cuts the person out of it: [original, cut-out], null on failure
public class SegmentsLoader extends AsyncTask<String, Void, List<SegmentBitmap>> {

    /**
     * The longest side allowed after decoding.
     */
    private static final int MAX_SIZE = 1024;
    private final Context context;
    private final Uri uri;
    private final OnLoadSegments listener;

    public interface OnLoadSegments {
        void onSegmentLoad(List<SegmentBitmap> segments);
    }

    public SegmentsLoader(Context context, Uri uri, OnLoadSegments listener) {
        // Using the application context means the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    protected List<SegmentBitmap> doInBackground(String... params) {
        MlModel model = MlModel.getInstance();
        // A failed model load gives a null result rather than an exception.
        if (!model.initialize(context))
            return null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            decode(opts);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Example: for 4000×3000 the longest side divides to 4000, then 2000, then 1000, so
            // inSampleSize ends at 4. If the bounds pass failed, outWidth is −1 and the loop does
            // not run.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIZE)
                opts.inSampleSize *= 2;
            // This opens the Uri a second time, so each decode reads a fresh stream.
            Bitmap original = decode(opts);
            if (original == null)
                return null;
            int w = original.getWidth(), h = original.getHeight(), s = MlModel.SIZE;
            int[] labels = model.segment(original);
            int[] px = new int[w * h];
            original.getPixels(px, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (labels[y * s / h * s + x * s / w] != MlModel.PERSON)
                        px[y * w + x] = 0;
            Bitmap cropped = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
            // The order is fixed: the original comes first and the cut-out second.
            return Arrays.asList(new SegmentBitmap(R.string.label_original, original),
                    new SegmentBitmap(R.string.label_cropped, cropped));
        } catch (Exception e) {
            // Any exception is logged and turns into a null result.
            Logger.debug("segmentation failed: %s", e);
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options opts) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    @Override
    protected void onPostExecute(List<SegmentBitmap> segments) {
        // Runs on the main thread; segments is null on any failure, so the listener must handle
        // null.
        listener.onSegmentLoad(segments);
    }
}
