// Stand-in for TensorFlow Lite's Interpreter: its native library does not load on the JVM and the
// DeepLab weights cannot be had. run() labels a 257x257x3 float input itself: pixels that differ
// clearly from the picture's average border colour are person (label 15), the rest background (0).
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {

    private static final int SIZE = 257, LABELS = 21, PERSON = 15;

    public Interpreter(ByteBuffer model) {
    }

    public void run(Object input, Object output) {
        ByteBuffer in = (ByteBuffer) input, out = (ByteBuffer) output;
        float[] border = new float[3];
        int n = 0;
        for (int i = 0; i < SIZE * SIZE; i++) {
            int x = i % SIZE, y = i / SIZE;
            if (x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1) {
                for (int c = 0; c < 3; c++)
                    border[c] += in.getFloat((i * 3 + c) * 4);
                n++;
            }
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            float d = 0;
            for (int c = 0; c < 3; c++)
                d += Math.abs(in.getFloat((i * 3 + c) * 4) - border[c] / n);
            int label = d > 0.4f ? PERSON : 0;
            for (int l = 0; l < LABELS; l++)
                out.putFloat(l == label ? 1f : 0f);
        }
    }
}
