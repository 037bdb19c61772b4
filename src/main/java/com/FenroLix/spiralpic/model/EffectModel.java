package com.FenroLix.spiralpic.model;

// An effect: background, full overlay (also the thumbnail) and lower overlay
public class EffectModel {
    private String effect_back;
    private String effect_full;
    private String effect_down;

    public String getEffect_back() { return effect_back; }

    public String getEffect_full() { return effect_full; }

    public String getEffect_down() { return effect_down; }
}
