/*
 * Part of the stand-in for the maker's secure SDK (com.huawei.secure.android.common.ssl): builds the TLS contexts
 * that its socket factories use.
 */
package com.huawei.secure.android.common.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a TLS context that trusts the certificates of a bks file, and also the system's when asked.
 */
final class TrustContexts {
    private static final String BKS_TYPE = "BKS";

    private TrustContexts() {
    }

    /**
     * Builds the context.
     *
     * @param bksPath the bks file (its store has no password)
     * @param withSystemCa whether the system's certificate authorities are trusted too
     * @return the context
     */
    static SSLContext create(String bksPath, boolean withSystemCa) throws KeyStoreException, IOException,
            CertificateException, NoSuchAlgorithmException, KeyManagementException {
        KeyStore trusted = KeyStore.getInstance(BKS_TYPE);
        try (InputStream in = new FileInputStream(bksPath)) {
            trusted.load(in, null);
        }
        if (withSystemCa) {
            TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            system.init((KeyStore) null);
            for (javax.net.ssl.TrustManager manager : system.getTrustManagers()) {
                if (manager instanceof javax.net.ssl.X509TrustManager) {
                    int index = 0;
                    for (Certificate cert : ((javax.net.ssl.X509TrustManager) manager).getAcceptedIssuers()) {
                        trusted.setCertificateEntry("system-" + index++, cert);
                    }
                }
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }
}
