/*
 * Connects Android's X509TrustManagerExtensions to OkHttp's chain-cleaning step. clean passes the
 * peer chain and hostname to checkServerTrusted and returns the chain it verifies. Any
 * CertificateException is rethrown as SSLPeerUnverifiedException, so the failure shows up as an
 * unverified peer. Equality depends only on the identity of the wrapped trust manager.
 */
package net.evvavel

import android.net.http.X509TrustManagerExtensions

import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

import okhttp3.internal.tls.CertificateChainCleaner as ChainCleaner

import okhttp3.internal.SuppressSignatureCheck

/**
 * Cleans a server certificate chain by validating it with the platform trust manager extensions.
 */
class TrustChainCleaner(private val trustManager: X509TrustManager, private val trustManagerExtensions: X509TrustManagerExtensions) : ChainCleaner() {

    @SuppressSignatureCheck
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        try {
            // The chain is treated as X509 certificates, and "RSA" is passed as the auth type
            // whatever the connection uses.
            val certificates = (chain as List<X509Certificate>).toTypedArray()
            return trustManagerExtensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (e: CertificateException) {
            // The original exception is kept as the cause, so its detail survives the change of
            // type.
            val peerUnverifiedException = SSLPeerUnverifiedException(e.message);
            peerUnverifiedException.initCause(e)
            throw peerUnverifiedException;
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two cleaners are equal when they wrap the same trust manager instance; the extensions
        // object is not compared.
        return other is TrustChainCleaner && other.trustManager === trustManager
    }

    override fun hashCode(): Int {
        // Identity hash of the same trust manager, which keeps hashCode consistent with equals.
        return System.identityHashCode(trustManager)
    }
}
