package com.huawei.camera2.arvector.adapter;

import io.reactivex.rxjava3.core.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Call adapter factory for the vector service: a method declared to return Observable&lt;Response&lt;T&gt;&gt;
 * gets an Observable that runs the call on subscription (on the subscribing thread) and emits its
 * response; any other return type is left to Retrofit's own adapters.
 */
public final class AdapterFactory extends CallAdapter.Factory {
    private AdapterFactory() {
    }

    /**
     * Creates the factory.
     *
     * @return a new factory
     */
    public static AdapterFactory init() {
        return new AdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Response<T>>");
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) != Response.class || !(observableType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Response<T>>");
        }
        return new ResponseCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) observableType));
    }

    /**
     * Adapts a call into an Observable of its response.
     *
     * @param <R> the body type
     */
    private static final class ResponseCallAdapter<R> implements CallAdapter<R, Observable<Response<R>>> {
        private final Type responseType;

        ResponseCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<Response<R>> adapt(Call<R> call) {
            return Observable.create(emitter -> {
                // Each subscription runs its own copy of the call, so a retry sends the request again.
                Call<R> oneCall = call.clone();
                emitter.setCancellable(oneCall::cancel);
                Response<R> response = oneCall.execute();
                if (!emitter.isDisposed()) {
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            });
        }
    }
}
