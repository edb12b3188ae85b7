package com.huawei.camera2.arvector.adapter;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Call adapter factory of the vector service's Retrofit clients: service methods return RxJava 3 Observables.
 */
public final class AdapterFactory {
    private AdapterFactory() {
    }

    /**
     * Creates the factory.
     *
     * @return Retrofit's RxJava 3 call adapter factory
     */
    public static CallAdapter.Factory init() {
        // Returns a new factory on each call. Retrofit needs one added to its builder before
        // service methods may return RxJava 3 types.
        return RxJava3CallAdapterFactory.create();
    }
}
