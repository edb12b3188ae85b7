/*
 * Computes the SHA-256 fingerprint of the signing certificate of the package named by the given
 * context and renders it as lowercase hex. getCertificateSha256Fingerprint reads the package's
 * signing info, parses the first signer as an X.509 certificate, digests its encoded form and
 * hands the digest bytes to byteToHexFormatted. Each failure path, from a null context to a parse
 * or digest exception, returns an empty Optional instead of throwing.
 */
package com.huawei.camera2.arvector.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Optional;

/**
 * Helps to get package information.
 */
public class PackageUtils {
    private static final String TAG = PackageUtils.class.getCanonicalName();
    private static final String SHA_256 = "SHA-256";
    private static final String X509 = "X509";
    private static final String ALIGN_ZERO = "0";
    private static final int DOUBLE_EXPANSION = 2;
    private static final int OX_FF = 0xff;

    /**
     * Constructor of PackageUtils.
     */
    private PackageUtils() {
    }

    /**
     * Hex-encodes two lowercase digits per byte, so the output is twice the input length; a null
     * array gives empty and an empty array gives an empty string.
     */
    private static Optional<String> byteToHexFormatted(byte[] in) {
        if (in == null) {
            return Optional.empty();
        }
        StringBuilder sb = new StringBuilder(in.length * DOUBLE_EXPANSION);
        for (byte element : in) {
            // Masking with 0xff drops the sign extension of negative bytes: byte -1 becomes 255
            // and prints as ff rather than ffffffff.
            String tmp = Integer.toHexString(element & OX_FF);
            // Single-digit values get a leading zero so each byte takes exactly two characters,
            // e.g. 10 prints as 0a.
            if (tmp.length() == 1) {
                sb.append(ALIGN_ZERO);
            }
            sb.append(tmp);
        }
        return Optional.of(sb.toString());
    }

    /**
     * Use certification to get sign information of the App package.
     *
     * @param context the context object.
     * @return the sign information.
     * */
    public static Optional<String> getCertificateSha256Fingerprint(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return Optional.empty();
        }
        PackageInfo packageInfo;
        try {
            // GET_SIGNING_CERTIFICATES is what fills packageInfo.signingInfo, which is read below.
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn(TAG, "Required package is not found.");
            return Optional.empty();
        }

        // Only the first APK contents signer is fingerprinted.
        byte[] certificateByte = packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray();
        InputStream certificateBis = new ByteArrayInputStream(certificateByte);
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance(X509);
            Certificate certificate = certFactory.generateCertificate(certificateBis);
            byte[] encode = certificate.getEncoded();
            // A SHA-256 digest is 32 bytes, so a successful result is a 64-character hex string.
            return byteToHexFormatted(MessageDigest.getInstance(SHA_256).digest(encode));
        } catch (CertificateException | NoSuchAlgorithmException e) {
            Log.warn(TAG, "Error happens when get apk finger print.");
        } finally {
            // The stream is closed on success and on failure alike.
            FileUtil.closeSilently(certificateBis);
        }
        // Reached only after a certificate or digest exception.
        return Optional.empty();

    }
}
