package ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A loaded trust store: its trust manager and the TLS socket factory that checks servers with it.
 */
public final class TrustStoreHolder {
    /**
     * The trust manager.
     */
    public final SecureX509TrustManager trustManager;

    /**
     * The TLS socket factory that checks servers with the trust manager.
     */
    public final SSLSocketFactory socketFactory;

    /**
     * Sets up the TLS socket factory of a trust manager.
     *
     * @param trustManager the trust manager
     * @throws NoSuchAlgorithmException when TLS is missing
     * @throws KeyManagementException when the TLS context cannot be set up
     */
    public TrustStoreHolder(SecureX509TrustManager trustManager)
            throws NoSuchAlgorithmException, KeyManagementException {
        this.trustManager = trustManager;
        // Makes a new context per holder, separate from the shared SecureSslSocketFactory, so each
        // store keeps its own factory.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers and the default random source; only the given trust manager decides
        // which servers are accepted.
        sslContext.init(null, new TrustManager[] {trustManager}, null);
        this.socketFactory = sslContext.getSocketFactory();
    }
}
