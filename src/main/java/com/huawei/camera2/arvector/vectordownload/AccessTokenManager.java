/*
 * Lazily created singleton that fetches a client-credentials access token over Retrofit and caches
 * it in mTokenBean. refreshAccessToken builds the Retrofit client on first use, posts the grant
 * form, stores the returned bean stamped with the local time and emits an AccessTokenResponse.
 * getTokenString requests a token only when none is cached and falls back to a placeholder, while
 * getTokenLocked refreshes when the cached token is within five minutes of expiry. Both getters
 * are synchronized on the same instance because they share mTokenBean.
 */
package com.huawei.camera2.arvector.vectordownload;

import ssl.SecureSslSocketFactory;

import com.huawei.camera2.arvector.adapter.AdapterFactory;
import com.huawei.camera2.arvector.bean.AccessTokenBean;
import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.response.AccessTokenResponse;
import com.huawei.camera2.arvector.service.ApiGwServiceInterface;
import com.huawei.camera2.utils.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

import loader.ArResourceLoader;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

class AccessTokenManager {

    private static final String TAG = "arvector" + AccessTokenManager.class.getSimpleName();
    /**
     * Margin of five minutes (300000 ms) before expiry inside which the cached token already
     * counts as due for refresh.
     */
    private static final long AHEAD_OF_TIME = 300000L;
    private static final String CLIENT_ID_STRING = "client_id";
    private static final String CLIENT_SECRET_STRING = "client_secret";
    private static final String GRANT_TYPE_STRING = "grant_type";
    private static final String GRANT_TYPE_VALUE = "client_credentials";
    /**
     * Placeholder values installed when the first refresh leaves no token; expiry 0 and timestamp
     * 0 make shouldRefreshToken report it as due.
     */
    private static final String ACCESS_TOKEN_DEFAULT_VALUE = "invalidToken";
    private static final long ACCESS_TOKEN_LAST_REQUEST_TIMESTAMP_DEFAULT = 0L;
    private static final int ACCESS_TOKEN_EXPIRE_IN_DEFAULT = 0;
    private static final int DEFAULT_MAP_SIZE = 3;
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Kept so the base URL can be applied on the first refresh rather than at construction;
     * mRetrofitClient is built from it once and then reused.
     */
    private Retrofit.Builder mRetrofitBuilder;
    private Retrofit mRetrofitClient;
    /**
     * Set to the response body on every successful HTTP response, so a successful call with a null
     * body clears it.
     */
    private AccessTokenBean mTokenBean;

    /**
     * The holder class is initialised on the first getInstance call, so the manager is built
     * lazily and only once.
     */
    private static class InstanceHolder {
        private static final AccessTokenManager HOLDER = new AccessTokenManager();
    }

    /**
     * The SSL factory and trust manager are read from VectorInstance here, once, so values it sets
     * after this point are not picked up.
     */
    private AccessTokenManager() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        VectorInstance info = VectorInstance.getInstance();
        okHttpBuilder.sslSocketFactory(info.mSecureSslSocketFactory, info.mSecureX509TrustManager);
        okHttpBuilder.hostnameVerifier(SecureSslSocketFactory.HOSTNAME_VERIFIER);
        OkHttpClient okHttpClient = okHttpBuilder.build();
        mRetrofitBuilder = new Retrofit.Builder();
        mRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        mRetrofitBuilder.addCallAdapterFactory(AdapterFactory.init());
        mRetrofitBuilder.client(okHttpClient);
    }

    static AccessTokenManager getInstance() {
        return InstanceHolder.HOLDER;
    }

    /**
     * Cold observable: nothing is sent until subscription, and with no scheduler given the request
     * runs on the subscribing thread, blocking in execute().
     */
    private Observable<AccessTokenResponse> refreshAccessToken() {
        return Observable.create((ObservableOnSubscribe<AccessTokenResponse>) emitter -> {
            if (emitter == null) {
                return;
            }
            Log.info(TAG, "Will refresh token.");
            if (mRetrofitClient == null) {
                // The base URL is read from ArResourceLoader only when the client is first built.
                mRetrofitBuilder.baseUrl(ArResourceLoader.getInstance().getBaseUrl());
                mRetrofitClient = mRetrofitBuilder.build();
            }
            // Form body: the client_credentials grant type plus two values taken from
            // VectorDownloadConst.
            Map<String, String> map = new HashMap<>(DEFAULT_MAP_SIZE);
            map.put(GRANT_TYPE_STRING, GRANT_TYPE_VALUE);
            map.put(CLIENT_ID_STRING, VectorDownloadConst.getApplicationTitle());
            map.put(CLIENT_SECRET_STRING, VectorDownloadConst.getApplicationName());
            Response<AccessTokenBean> response =
                    mRetrofitClient.create(ApiGwServiceInterface.class).getAccessToken(map).execute();
            Log.debug(TAG, "token response :" + response.message());
            AccessTokenResponse oneResponse = new AccessTokenResponse();
            // The HTTP code is always recorded; a token is set only when the call succeeded with a
            // non-null body.
            oneResponse.setResultCode(response.code());
            Log.debug(TAG, "token response :" + response.code());
            if (response.isSuccessful()) {
                Log.debug(TAG, "token response isSuccessful,cunrrent time:" + System.currentTimeMillis());
                mTokenBean = response.body();
                if (mTokenBean != null) {
                    // The local clock at receipt, not a server time, anchors the expiry
                    // calculation in shouldRefreshToken.
                    mTokenBean.setLastRequestTimeStamp(System.currentTimeMillis());
                    oneResponse.setToken(mTokenBean.getAccessToken());
                } else {
                    Log.warn(TAG, "tokenBean is null.");
                }
            } else {
                Log.warn(TAG, "Refresh token failed with http code " + response.code());
            }
            // A response object is emitted for both success and HTTP failure, so subscribers tell
            // them apart by its result code and token.
            emitter.onNext(oneResponse);
            emitter.onComplete();
        });
    }

    /**
     * Example: expiresIn 3600 s with timestamp T gives expiry T + 3,600,000 ms, so this returns
     * true once now reaches T + 3,300,000 ms; a null bean always needs a refresh.
     */
    private boolean shouldRefreshToken() {
        if (mTokenBean == null) {
            return true;
        }
        long nowTime = System.currentTimeMillis();
        long expiresIn = mTokenBean.getExpiresIn() * MILLIS_PER_SECOND;
        return !(mTokenBean.getLastRequestTimeStamp() + expiresIn > nowTime + AHEAD_OF_TIME);
    }

    /**
     * Refreshes only when the token is missing or inside the margin, with the request running on
     * the calling thread while the lock is held; the emitted 1 carries no data and serves
     * TokenRefreshProxy's retry as a go-ahead signal.
     */
    synchronized Observable<?> getTokenLocked() {
        Log.debug(TAG, "getTokenLocked");
        if (shouldRefreshToken()) {
            PublishSubject<AccessTokenResponse> subject = PublishSubject.create();
            refreshAccessToken()
                    .subscribe(subject);
        }
        return Observable.just(1);
    }

    /**
     * Returns the cached token without checking its age; because the refresh runs on subscription,
     * mTokenBean is already updated when the null check after it runs.
     */
    synchronized String getTokenString() {
        if (mTokenBean == null) {
            PublishSubject<AccessTokenResponse> subject = PublishSubject.create();
            refreshAccessToken().subscribe(subject);
            if (mTokenBean == null) {
                Log.warn(TAG, "First refresh token failed, set to default value.");
                // Once the placeholder is set this method stops requesting, while its zero expiry
                // makes getTokenLocked refresh it.
                mTokenBean = new AccessTokenBean();
                mTokenBean.setAccessToken(ACCESS_TOKEN_DEFAULT_VALUE);
                mTokenBean.setExpiresIn(ACCESS_TOKEN_EXPIRE_IN_DEFAULT);
                mTokenBean.setLastRequestTimeStamp(ACCESS_TOKEN_LAST_REQUEST_TIMESTAMP_DEFAULT);
            }
        }
        return mTokenBean.getAccessToken();
    }

}
