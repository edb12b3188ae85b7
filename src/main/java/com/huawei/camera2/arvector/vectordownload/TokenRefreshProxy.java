/*
 * Dynamic-proxy handler that wraps each VectorServiceInterface call in an observable that injects
 * the newest access token, validates the response and retries. Before each attempt the token in
 * the call's first argument map is compared with AccessTokenManager's and replaced if it differs;
 * the real service method is then invoked and its response checked by HTTP code and the nsp_status
 * header. Any error is retried after 500, 1000 and 2000 ms, each wait followed by getTokenLocked
 * so an expiring token is renewed, and the fourth error is passed on.
 */
package com.huawei.camera2.arvector.vectordownload;

import android.text.TextUtils;

import com.huawei.camera2.arvector.exception.ServiceUnavailableException;
import com.huawei.camera2.arvector.exception.TokenInvalidException;
import com.huawei.camera2.arvector.service.VectorServiceInterface;
import com.huawei.camera2.utils.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

class TokenRefreshProxy implements InvocationHandler{

    private static final String TAG = "arvector" + TokenRefreshProxy.class.getSimpleName();
    /**
     * Waits before retries one to three; the array length also bounds the number of retries.
     */
    private static final int[] TIME_DELAYS = {500, 1000, 2000};
    private VectorServiceInterface mVectorService;
    /**
     * nsp_status 6 gives TokenInvalidException, statuses rejected by isNspStatusSuccessful and any
     * non-2xx HTTP code give ServiceUnavailableException, and a missing header counts as success.
     */
    private Function<Response<?>, Observable<Response<?>>> checkResponse = response -> {
            Log.debug(TAG, "checkResponse message:" + response.message() + " oneResponse code:" + response.code());
            if (response.isSuccessful()) {
                Log.debug(TAG, "response is Successful");
                String nspStatus = response.headers().get("nsp_status");
                Log.debug(TAG, "nspStatus :" + nspStatus);
                if ("6".equals(nspStatus)) {
                    Log.info(TAG, "Token time out.");
                    return Observable.error(new TokenInvalidException());
                } else if (!isNspStatusSuccessful(nspStatus)) {
                    Log.warn(TAG, "Access vector failed with nsp status" + nspStatus);
                    return Observable.error(new ServiceUnavailableException());
                } else {
                    return Observable.just(response);
                }
            } else {
                Log.warn(TAG, "Access vector failed with http code " + response.code());
                return Observable.error(new ServiceUnavailableException());
            }
        };

    TokenRefreshProxy(VectorServiceInterface vectorService) {
        mVectorService = vectorService;
    }

    @Override
    public Object invoke(Object proxy, final Method method, Object[] args) {
        // Deferred so each retry resubscription re-reads both tokens and can rewrite the argument
        // map again.
        return Observable.defer((Supplier<ObservableSource<? extends TokenWrapper>>) () -> {
            String declareToken = getDeclareToken(args).orElse(null);
            String newestToken = AccessTokenManager.getInstance().getTokenString();
            // Replacement is skipped when the manager's token is empty or already equal to the
            // declared one.
            return !TextUtils.isEmpty(newestToken) && !TextUtils.equals(declareToken, newestToken)
                    ? Observable.just(new TokenWrapper(true, newestToken))
                    : Observable.just(new TokenWrapper(false, null));
        })
                .flatMap(tokenWrapper -> {
                    if (tokenWrapper.isNeedRefresh) {
                        // The same args array is used by every attempt, so updating the map in
                        // place carries the new token into this and later calls.
                        updateMethodToken(args, tokenWrapper.newestToken);
                    }
                    Log.debug(TAG, "Call IVectorService." + method.getName());
                    // Only Observable results are chained through checkResponse.
                    Observable<Response<?>> observer = method.invoke(mVectorService, args) instanceof Observable
                            ? (Observable<Response<?>>) method.invoke(mVectorService, args) : null;
                    return observer != null
                            ? observer.flatMap(response -> checkResponse.apply(response))
                            : observer;
                })
                .retryWhen(observable -> observable.zipWith(Observable.range(1, TIME_DELAYS.length + 1),
                        ThrowableWrapper::new)
                        .concatMap(new Function<ThrowableWrapper, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(ThrowableWrapper throwableWrapper) {
                                int retryTime = throwableWrapper.currentTryCount;
                                Log.warn(TAG, "throwableWrapper.");
                                // Example: the first error gets count 1 and waits TIME_DELAYS[0] =
                                // 500 ms; the fourth gets count 4, which exceeds 3, so it is
                                // rethrown and the stream ends.
                                if (retryTime > TIME_DELAYS.length) {
                                    Log.warn(TAG, "Failed with retried count " + retryTime);
                                    return Observable.error(throwableWrapper.throwable);
                                } else {
                                    Log.info(TAG, "Will retry");
                                    return Observable.timer(TIME_DELAYS[retryTime - 1], TimeUnit.MILLISECONDS)
                                            .flatMap(time -> AccessTokenManager.getInstance().getTokenLocked());
                                }
                            }
                        }));
    }

    /**
     * Reads the token the caller put under access_token in a Map first argument; any other shape
     * yields empty.
     */
    private Optional<String> getDeclareToken(Object[] args) {
        if (args.length > 0 && args[0] instanceof Map) {
            Object encrypt = ((Map<String, Object>) args[0]).get("access_token");
            if (encrypt instanceof String) {
                return Optional.of((String) encrypt);
            }
        }
        return Optional.empty();
    }

    private void updateMethodToken(Object[] args, final String token) {
        if (args.length > 0 && args[0] instanceof Map) {
            ((Map<String, Object>) args[0]).put("access_token", token);
            Log.info(TAG, "Update method token.");
        }
    }

    /**
     * A null status means the header was absent and counts as success; the listed codes fail and
     * all other values pass, with status 6 handled before this is reached.
     */
    private boolean isNspStatusSuccessful(String nspStatus) {
        if (nspStatus == null) {
            return true;
        }
        Log.info(TAG, "nsp status is " + nspStatus);
        switch (nspStatus) {
            case "3":
            case "102":
            case "105":
            case "111":
            case "112":
            case "113":
            case "114":
            case "199":
            case "403":
                return false;
            default:
                return true;
        }
    }

    /**
     * Result of the token comparison: whether the argument map must be rewritten, and with which
     * token.
     */
    static class TokenWrapper {
        boolean isNeedRefresh;
        String newestToken;

        TokenWrapper(boolean isNeedRefresh, String newestToken) {
            this.isNeedRefresh = isNeedRefresh;
            this.newestToken = newestToken;
        }
    }

    /**
     * One retry signal: the error and its attempt number.
     */
    static class ThrowableWrapper {
        Throwable throwable;
        int currentTryCount;

        ThrowableWrapper(Throwable throwable, int currentTryCount) {
            this.throwable = throwable;
            this.currentTryCount = currentTryCount;
        }
    }
}
