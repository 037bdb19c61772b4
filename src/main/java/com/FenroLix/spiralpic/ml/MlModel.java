/*
 * Runs a DeepLab segmentation model from the app's assets to label every pixel of a 257×257
 * version of a bitmap. A single shared instance holds the interpreter, and initialize must succeed
 * before segment is called. segment scales the bitmap, normalises its colours into a float buffer,
 * runs the model and picks the highest-scoring of the 21 labels for each pixel. Every method locks
 * the instance, so concurrent callers run one at a time.
 */
package com.FenroLix.spiralpic.ml;

import android.content.Context;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// DeepLab v3 person segmentation through TensorFlow Lite
public class MlModel {

    /**
     * Input side length the model expects; segment stretches any bitmap to this square and ignores
     * its aspect ratio.
     */
    public static final int SIZE = 257;
    public static final int LABELS = 21;
    /**
     * The label index that SegmentsLoader keeps as the person.
     */
    public static final int PERSON = 15;
    private static final String MODEL_FILE = "deeplabv3_257_mv_gpu.tflite";
    private static MlModel instance;
    private Interpreter interpreter;

    public static synchronized MlModel getInstance() {
        if (instance == null)
            instance = new MlModel();
        return instance;
    }

    /**
     * Idempotent: once the model is loaded this returns true at once. It returns false when the
     * asset cannot be read, and the interpreter then stays null.
     */
    public synchronized boolean initialize(Context context) {
        if (interpreter != null)
            return true;
        try (InputStream in = context.getAssets().open(MODEL_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies the asset in 8 KB chunks; read returns -1 at the end of the stream, which
            // ends the loop.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            // The interpreter is given a direct buffer in native byte order, rewound to its start.
            ByteBuffer model = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.nativeOrder());
            model.put(out.toByteArray()).rewind();
            interpreter = new Interpreter(model);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean isInitialized() {
        return interpreter != null;
    }

    // Label of each pixel of the SIZE x SIZE model input (row by row)
    public synchronized int[] segment(Bitmap bitmap) {
        int[] px = new int[SIZE * SIZE];
        Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true).getPixels(px, 0, SIZE, 0, 0, SIZE, SIZE);
        // Three float channels of 4 bytes each make 12 bytes a pixel, so 257×257×12 bytes in all.
        ByteBuffer input = ByteBuffer.allocateDirect(px.length * 12).order(ByteOrder.nativeOrder());
        for (int p : px) {
            // Maps each 0–255 channel onto −1 to 1: 0 gives −1 and 255 gives 1. The channels are
            // written in red, green, blue order.
            input.putFloat(((p >> 16 & 0xFF) - 127.5f) / 127.5f);
            input.putFloat(((p >> 8 & 0xFF) - 127.5f) / 127.5f);
            input.putFloat(((p & 0xFF) - 127.5f) / 127.5f);
        }
        // Rewinding makes the interpreter read from the first float.
        input.rewind();
        // Holds one float score per label per pixel, in pixel order.
        ByteBuffer output = ByteBuffer.allocateDirect(px.length * LABELS * 4).order(ByteOrder.nativeOrder());
        interpreter.run(input, output);
        output.rewind();
        int[] labels = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            // Takes the argmax over the 21 scores. Label 0 stays when nothing beats the first
            // score, and a tie keeps the lower label because the test is strictly greater.
            float max = output.getFloat();
            for (int l = 1; l < LABELS; l++) {
                float s = output.getFloat();
                if (s > max) {
                    max = s;
                    labels[i] = l;
                }
            }
        }
        return labels;
    }
}
