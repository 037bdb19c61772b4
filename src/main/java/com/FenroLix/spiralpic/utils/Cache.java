/*
 * Saves a bitmap as a PNG in a new temporary file and returns a file Uri, or null if writing
 * fails.
 */
package com.FenroLix.spiralpic.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cache {
    // Writes the bitmap as PNG to a temporary file
    public Uri saveToCacheAndGetUri(Bitmap bitmap) {
        try {
            // Creates a uniquely named file in the JVM's temporary directory, so one call never
            // overwrites another.
            File file = File.createTempFile("spiralpic", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
