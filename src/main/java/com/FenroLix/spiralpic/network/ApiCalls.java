/*
 * Declares the JSON lists the content server serves, each path resolved against ApiClient's base
 * URL. Gson maps each array element onto its model class by field name, and both background lists
 * use BackgroundModel.
 */
package com.FenroLix.spiralpic.network;

import com.FenroLix.spiralpic.model.BackgroundModel;
import com.FenroLix.spiralpic.model.DripModel;
import com.FenroLix.spiralpic.model.EffectModel;
import com.FenroLix.spiralpic.model.SpiralModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

// The content server's lists
public interface ApiCalls {
    @GET("spirals.json")
    Call<ArrayList<SpiralModel>> getSpirals();

    @GET("spiral_backgrounds.json")
    Call<ArrayList<BackgroundModel>> getSpiralBackgrounds();

    @GET("drips.json")
    Call<ArrayList<DripModel>> getDrips();

    @GET("drip_backgrounds.json")
    Call<ArrayList<BackgroundModel>> getDripBackgrounds();

    @GET("effects.json")
    Call<ArrayList<EffectModel>> getEffects();
}
