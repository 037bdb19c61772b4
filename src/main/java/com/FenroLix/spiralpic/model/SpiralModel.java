package com.FenroLix.spiralpic.model;

// A spiral: front half (over the person), back half (behind); same = back image alone is the whole spiral
public class SpiralModel {
    private String spiral_front;
    private String spiral_back;
    private boolean same;

    public String getSpiral_front() { return spiral_front; }

    public String getSpiral_back() { return spiral_back; }

    public boolean isSame() { return same; }
}
