package com.FenroLix.spiralpic.model;

// A drip mask image
public class DripModel {
    private String drip;

    public String getDrip() { return drip; }
}
