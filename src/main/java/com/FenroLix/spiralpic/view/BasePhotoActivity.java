/*
 * Base activity that saves a bitmap as a PNG into the app's external pictures directory on a
 * background thread. An optional toast reports either the saved path or the error.
 */
package com.FenroLix.spiralpic.view;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BasePhotoActivity extends AppCompatActivity {

    // Writes the picture as a PNG to the pictures folder off the main thread; tells the user when notify is set
    protected void asyncSave(Bitmap bitmap, final boolean notify) {
        // The copy is taken on the calling thread, so the caller may change or recycle its bitmap
        // while the write runs.
        final Bitmap picture = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(() -> {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // A millisecond timestamp in the name keeps successive saves apart.
            File file = new File(dir, "spiralpic_" + System.currentTimeMillis() + ".png");
            String message;
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                message = "Saved to " + file.getAbsolutePath();
            } catch (IOException e) {
                message = "save failed: " + e.getMessage();
            }
            final String text = message;
            // A toast must be shown on the UI thread, hence runOnUiThread.
            if (notify)
                runOnUiThread(() -> Toast.makeText(BasePhotoActivity.this, text, Toast.LENGTH_LONG).show());
        }).start();
    }
}
