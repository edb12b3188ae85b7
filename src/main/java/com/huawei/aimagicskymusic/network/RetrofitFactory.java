package com.huawei.aimagicskymusic.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit instances of the music service.
 */
public final class RetrofitFactory {
    private static final String TAG = "RetrofitFactory";

    private RetrofitFactory() {
    }

    /**
     * Creates a Retrofit for the given base url whose responses are parsed from JSON by Gson.
     *
     * @param baseUrl base url of the music service
     * @return the Retrofit instance
     */
    public static Retrofit createCompatibleRetrofit(String baseUrl) {
        // Each call builds a new instance. Retrofit rejects a base url whose path does not end
        // with a slash, and it rejects a malformed url.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
