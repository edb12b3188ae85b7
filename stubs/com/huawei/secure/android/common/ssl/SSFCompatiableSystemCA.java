/*
 * Stand-in for com.huawei.secure.android.common.ssl.SSFCompatiableSystemCA of the maker's secure SDK: the TLS socket factory that trusts the app's bks certificates and the system's.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

/**
 * Holds the TLS context of the TLS socket factory that trusts the app's bks certificates and the system's; the app refreshes it from a new bks file.
 */
public final class SSFCompatiableSystemCA {
    private static volatile SSFCompatiableSystemCA instance;

    private volatile SSLContext sslContext;

    private SSFCompatiableSystemCA() {
    }

    /**
     * Returns the single instance.
     *
     * @param context the context
     * @return the instance
     */
    public static SSFCompatiableSystemCA getInstance(Context context) {
        if (instance == null) {
            synchronized (SSFCompatiableSystemCA.class) {
                if (instance == null) {
                    instance = new SSFCompatiableSystemCA();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the TLS context from the given bks file.
     *
     * @param bksPath the bks file
     */
    public void updateX509TrustManager(String bksPath) throws CertificateException, IOException,
            NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException,
            IllegalAccessException {
        sslContext = TrustContexts.create(bksPath, true);
    }
}
