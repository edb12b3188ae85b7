package com.huawei.camera2.arvector.vectordownload;

import ssl.SecureSslSocketFactory;
import ssl.SecureX509TrustManager;

import android.content.Context;

import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.utils.PackageUtils;
import com.huawei.camera2.utils.Log;

import loader.ArResourceLoader;

import stringcodec.StringScrambler;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.OkHttpClient;

public class VectorInstance {

    String mSignature = "NotValid";
    private static final String TAG = "arvector" + VectorInstance.class.getSimpleName();
    protected SecureX509TrustManager mSecureX509TrustManager;
    protected SecureSslSocketFactory mSecureSslSocketFactory;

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
        okHttpBuilder.c(new okhttp3.e_2());
        okHttpBuilder.sslSocketFactory(mSecureSslSocketFactory, mSecureX509TrustManager);
        okHttpBuilder.G(SecureSslSocketFactory.HOSTNAME_VERIFIER);
        new OkHttpClient(okHttpBuilder);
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
}
