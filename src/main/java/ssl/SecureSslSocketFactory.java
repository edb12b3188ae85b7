package ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS socket factory of the app's connections, whose servers are checked by a {@link SecureX509TrustManager}.
 */
public final class SecureSslSocketFactory extends SSLSocketFactory {
    /**
     * The strict host name check used with this factory.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The generic TLS name lets the provider pick which protocol versions it supports.
     */
    private static final String PROTOCOL = "TLS";

    /**
     * Volatile is needed for the double-checked lock in getInstance, so no thread sees a partly
     * built factory.
     */
    private static volatile SecureSslSocketFactory instance;

    private final SSLSocketFactory delegate;

    private SecureSslSocketFactory(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException,
            KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
        // Null key managers offer no client certificate, and a null random uses the default
        // source. Only this trust manager decides which servers are accepted.
        sslContext.init(null, new TrustManager[] {new SecureX509TrustManager(context)}, null);
        // Every socket method below forwards here, so all sockets use the context set up above.
        this.delegate = sslContext.getSocketFactory();
    }

    /**
     * Returns the app's shared factory, made on first use.
     *
     * @param context the context
     * @return the factory
     * @throws IOException when the trust store cannot be read
     * @throws NoSuchAlgorithmException when TLS or the trust algorithm is missing
     * @throws CertificateException when a trusted certificate cannot be read
     * @throws KeyStoreException when the trust store cannot be opened
     * @throws IllegalAccessException never here; kept for the callers' handling
     * @throws KeyManagementException when the TLS context cannot be set up
     */
    public static SecureSslSocketFactory getInstance(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException,
            IllegalAccessException, KeyManagementException {
        // The first check skips the lock once the factory exists. The second check, inside the
        // lock, keeps two racing threads from building two.
        if (instance == null) {
            synchronized (SecureSslSocketFactory.class) {
                if (instance == null) {
                    // The context of the first successful call is kept and later contexts are
                    // ignored. If the constructor throws, the instance stays null and the next
                    // call tries again.
                    instance = new SecureSslSocketFactory(context);
                }
            }
        }
        return instance;
    }

    /**
     * Makes a new factory.
     *
     * @param context the context
     * @return the factory
     * @throws IOException when the trust store cannot be read
     * @throws NoSuchAlgorithmException when TLS or the trust algorithm is missing
     * @throws CertificateException when a trusted certificate cannot be read
     * @throws KeyStoreException when the trust store cannot be opened
     * @throws IllegalAccessException never here; kept for the callers' handling
     * @throws KeyManagementException when the TLS context cannot be set up
     */
    public static SecureSslSocketFactory create(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException,
            IllegalAccessException, KeyManagementException {
        // Builds a fresh factory on every call, apart from the shared one, so each has its own TLS
        // context.
        return new SecureSslSocketFactory(context);
    }

    /**
     * The overrides below only forward to the delegate and add no checks of their own.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
