package com.huawei.camera2.arvector.vectordownload;

import ssl.SecureSslSocketFactory;
import ssl.SecureX509TrustManager;

import android.content.Context;

import com.huawei.camera2.arvector.adapter.AdapterFactory;
import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.request.BaseRequest;
import com.huawei.camera2.arvector.response.GetCosplayContentListResponse;
import com.huawei.camera2.arvector.response.GetCosplayZipUrlResponse;
import com.huawei.camera2.arvector.response.GetQmojiContentListResponse;
import com.huawei.camera2.arvector.response.GetQmojiZipUrlResponse;
import com.huawei.camera2.arvector.service.VectorServiceInterface;
import com.huawei.camera2.arvector.utils.PackageUtils;
import com.huawei.camera2.utils.Log;

import loader.ArResourceLoader;

import stringcodec.StringScrambler;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VectorInstance {

    String mSignature = "NotValid";
    private static final String TAG = "arvector" + VectorInstance.class.getSimpleName();
    protected SecureX509TrustManager mSecureX509TrustManager;
    protected SecureSslSocketFactory mSecureSslSocketFactory;
    private VectorServiceInterface mVectorService;

    private static class InstanceHolder {
        private static final VectorInstance HOLDER = new VectorInstance();
    }

    private VectorInstance(){}

    public static VectorInstance getInstance() {
        return InstanceHolder.HOLDER;
    }

    /**
     * Order matters: the security objects must exist before AccessTokenManager's first use reads
     * them. getVectorInfo sets the client credentials that the token refresh sends.
     */
    public void init(Context context) {
        initSecurity(context);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectionPool(new okhttp3.ConnectionPool());
        okHttpBuilder.sslSocketFactory(mSecureSslSocketFactory, mSecureX509TrustManager);
        okHttpBuilder.hostnameVerifier(SecureSslSocketFactory.HOSTNAME_VERIFIER);
        okHttpBuilder.build();
        // mSignature keeps "NotValid" if no fingerprint can be computed.
        PackageUtils.getCertificateSha256Fingerprint(context).ifPresent(s -> mSignature = s);
        ArResourceLoader.getInstance().init(context);
        getVectorInfo(context);
    }

    private void getVectorInfo(Context context) {
        VectorDownloadConst.setApplicationName(StringScrambler.unscramble(
                "313b51id2g3c115da345bc652ihd46c5`6hefeafce2fi4aiehfi`c625fdcad53"
                , context.getString(2131887575), context.getString(2131887576)));
        VectorDownloadConst.setApplicationTitle(StringScrambler.unscramble("}x|}~u}|~"
                , context.getString(2131887577), context.getString(2131887578)));
        VectorDownloadConst.setQmojiContentListInterface(context.getString(2131887574));
        VectorDownloadConst.setQmojiZipUrlInterface(context.getString(2131887579));
        VectorDownloadConst.setCosplayContentInterface(context.getString(2131886753));
        VectorDownloadConst.setCosplayZipUrlInterface(context.getString(2131886754));
    }

    /**
     * On failure, the fields stay null or partly set, and init continues with them.
     */
    private void initSecurity(Context context) {
        try {
            mSecureSslSocketFactory = SecureSslSocketFactory.getInstance(context.getApplicationContext());
            mSecureX509TrustManager = new SecureX509TrustManager(context);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException
                | IllegalAccessException | KeyManagementException e) {
            Log.warn(TAG, "security ssl factory is init failed, will use non ssl factory");
        }
    }

    /**
     * Gets the vector service. It is built on first use against the base url that the resource loader
     * configures, with the same secure client as the token requests, and wrapped in a TokenRefreshProxy so
     * that every call carries the newest token and is retried after a token or service failure.
     *
     * @return the vector service
     * @throws UnknownHostException when the service's host is not known
     */
    synchronized VectorServiceInterface getVectorService() throws UnknownHostException {
        if (mVectorService == null) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.sslSocketFactory(mSecureSslSocketFactory, mSecureX509TrustManager);
            okHttpBuilder.hostnameVerifier(SecureSslSocketFactory.HOSTNAME_VERIFIER);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ArResourceLoader.getInstance().getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(AdapterFactory.init())
                    .client(okHttpBuilder.build())
                    .build();
            VectorServiceInterface service = retrofit.create(VectorServiceInterface.class);
            mVectorService = (VectorServiceInterface) Proxy.newProxyInstance(
                    VectorServiceInterface.class.getClassLoader(), new Class<?>[] {VectorServiceInterface.class},
                    new TokenRefreshProxy(service));
            Log.info(TAG, "vector service created");
        }
        return mVectorService;
    }

    /**
     * Queries the list of cosplay contents.
     *
     * @param request the page to query
     * @return the response, emitted once on subscription
     */
    public Observable<GetCosplayContentListResponse> getCosplayContentList(BaseRequest request) {
        return new GetCosplayContentListHandler().run(request);
    }

    /**
     * Queries the zip location of one cosplay content.
     *
     * @param request the request naming the scene content
     * @return the response, emitted once on subscription
     */
    public Observable<GetCosplayZipUrlResponse> getCosplayZipUrl(BaseRequest request) {
        return new GetCosplayZipUrlHandler().run(request);
    }

    /**
     * Queries the list of qmoji contents.
     *
     * @param request the page to query
     * @return the response, emitted once on subscription
     */
    public Observable<GetQmojiContentListResponse> getQmojiContentList(BaseRequest request) {
        return new GetQmojiContentListHandler().run(request);
    }

    /**
     * Queries the zip location of one qmoji content.
     *
     * @param request the request naming the content
     * @return the response, emitted once on subscription
     */
    public Observable<GetQmojiZipUrlResponse> getQmojiZipUrl(BaseRequest request) {
        return new GetQmojiZipUrlHandler().run(request);
    }
}
