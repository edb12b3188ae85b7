package ssl;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the app's TLS connections: it checks servers against the platform's trusted certificates, or
 * against the certificates of a BKS trust store given to it.
 */
public final class SecureX509TrustManager implements X509TrustManager {
    /**
     * A stream given to this class must hold a store of this type. If no provider offers the type,
     * the constructor fails with an IOException.
     */
    private static final String TRUST_STORE_TYPE = "BKS";

    private final X509TrustManager delegate;

    /**
     * Creates a trust manager that trusts the platform's certificates.
     *
     * @param context the context
     * @throws IOException never for the platform store; kept for callers that read a store
     * @throws NoSuchAlgorithmException when the default trust algorithm is missing
     * @throws CertificateException when a trusted certificate cannot be read
     * @throws KeyStoreException when the platform store cannot be opened
     */
    public SecureX509TrustManager(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        // A null key store makes the factory fall back to the platform's trusted certificates.
        this.delegate = fromKeyStore(null);
    }

    /**
     * Creates a trust manager that trusts the certificates of a BKS trust store; the stream is closed.
     *
     * @param trustStore the store's content
     * @throws IOException when the store cannot be read or opened
     * @throws NoSuchAlgorithmException when the default trust algorithm is missing
     */
    public SecureX509TrustManager(InputStream trustStore) throws IOException, NoSuchAlgorithmException {
        // Try-with-resources closes the caller's stream on success and on every failure.
        try (InputStream in = trustStore) {
            KeyStore keyStore = KeyStore.getInstance(TRUST_STORE_TYPE);
            // No password is passed, so the certificates are read without one.
            keyStore.load(in, null);
            this.delegate = fromKeyStore(keyStore);
        } catch (KeyStoreException | CertificateException e) {
            // Rewraps these as IOException, keeping the cause, so this constructor declares only
            // two exceptions.
            throw new IOException("cannot open the trust store", e);
        }
    }

    /**
     * Null picks the platform's trusted certificates. Otherwise only the given store's
     * certificates are trusted.
     */
    private static X509TrustManager fromKeyStore(KeyStore keyStore) throws NoSuchAlgorithmException,
            KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The factory may return several managers, and only the first X509 one is used. None at
        // all fails with KeyStoreException.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyStoreException("no X509 trust manager");
    }

    /**
     * All checks are forwarded, so trust decisions are exactly those of the platform manager for
     * the chosen store.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
