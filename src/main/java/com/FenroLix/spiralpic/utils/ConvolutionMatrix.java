/*
 * Applies a 3×3 kernel to a bitmap's colour channels. The kernel weights live in Matrix, and each
 * weighted sum is divided by Factor and shifted by Offset before it is clamped to 0–255.
 */
package com.FenroLix.spiralpic.utils;

import android.graphics.Bitmap;

import java.util.Arrays;

public class ConvolutionMatrix {
    public static final int SIZE = 3;
    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 1;

    public ConvolutionMatrix(int size) {
        // The convolution always reads a 3×3 window, so size must be at least 3.
        Matrix = new double[size][size];
    }

    public void setAll(double value) {
        for (double[] row : Matrix) Arrays.fill(row, value);
    }

    // R, G, B convolved; alpha from the centre pixel; border pixels unchanged
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        // Results go to a copy while only the input is read, so a changed pixel never feeds into
        // its neighbours. The clone also leaves the one-pixel border as it was.
        int[] out = in.clone();
        // A bitmap under 3 pixels wide or high has no interior, so it comes back unchanged.
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int p = in[y * w + x] & 0xFF000000;
                // Shifts of 16, 8 and 0 pick red, green and blue in turn.
                for (int shift = 16; shift >= 0; shift -= 8) {
                    double sum = 0;
                    for (int i = 0; i < SIZE; i++)
                        for (int j = 0; j < SIZE; j++)
                            sum += (in[(y + i - 1) * w + x + j - 1] >> shift & 255) * matrix.Matrix[i][j];
                    // With every weight 1, Factor 9 and the default Offset 1, a flat area of value
                    // 100 gives 900/9 + 1 = 101. Results below 0 or above 255 are clamped.
                    p |= (int) Math.min(255, Math.max(0, sum / matrix.Factor + matrix.Offset)) << shift;
                }
                out[y * w + x] = p;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
