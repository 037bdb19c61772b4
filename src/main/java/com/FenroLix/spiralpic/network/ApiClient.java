/*
 * Builds the shared Retrofit instance with Gson conversion, creating it lazily when first needed.
 */
package com.FenroLix.spiralpic.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    // Content server; defaults to the stand-in (stubs/contentserver) on this machine, tests may reassign
    public static String BASE_URL = System.getProperty("spiralpic.server", "http://localhost:8080/");
    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        // The client is rebuilt whenever BASE_URL no longer matches its base, because a Retrofit
        // base URL is fixed once built. Retrofit rejects a base URL that does not end in a slash.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL))
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        return retrofit;
    }
}
