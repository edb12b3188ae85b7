/*
 * Holds one process-wide Android context and BKS archive path, and uses them to refresh
 * certificate trust in four SSL socket factories. updateSecuritCertificate checks the zip path,
 * unzips it through BksFileManager, then passes the resulting BKS path to each factory's
 * updateX509TrustManager in turn. The context must be set, through getInstance or setContext,
 * before updating, because the unzip and every factory lookup read it.
 */
package com.huawei.secure.android.common.external;

import outlined.helper.log.util.LogHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.ssl.BksFileManager;
import com.huawei.secure.android.common.ssl.SASFCompatiableSystemCA;
import com.huawei.secure.android.common.ssl.SSFCompatiableSystemCA;
import com.huawei.secure.android.common.ssl.SecureApacheSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecurityCommonException;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class SecurityCertificateManager {

    private static final String TAG = "SecurityCertificate";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private static volatile SecurityCertificateManager instance = null;

    private Context context;

    private String bksZipPath;

    private SecurityCertificateManager() { }

    private SecurityCertificateManager(Context context) {
        setContext(context);
    }

    /**
     * <p>
     * 单例模式, 获取对象
     * </p>
     *
     * @param context 上下文
     */
    public static SecurityCertificateManager getInstance(Context context) {
        // Only the first call's context is stored; later calls ignore their argument and return
        // the same instance, so setContext is the way to change it.
        if (instance == null) {
            synchronized (SecurityCertificateManager.class) {
                if (instance == null) {
                    instance = new SecurityCertificateManager(context);
                }
            }
        }
        return instance;
    }

    public String getBksPath() {
        return BksFileManager.getBksPath(context);
    }

    public String getBksZipPath() {
        return bksZipPath;
    }

    public Context getContext() {
        return context;
    }

    public void setBksZipPath(String bksZipPath) {
        this.bksZipPath = bksZipPath;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 传入zip路径，解压得到bks，尝试更新
     *
     * @param bksZipPath String
     */
    public boolean updateSecuritCertificate(String bksZipPath) {
        setContext(context);

        if (TextUtils.isEmpty(bksZipPath)) {
            Log.e(TAG, "updateSecuritCertificate: bks path is null");

            return false;
        } else {
            File file = new File(bksZipPath);
            if (!file.exists()) {
                Log.e(TAG, "updateSecuritCertificate: file not exists");

                return false;
            }
            // Only the file name is checked, and the check is case-sensitive: "certs.ZIP" is
            // rejected and the archive contents are not inspected here.
            if (!file.getName().endsWith(".zip")) {
                Log.e(TAG, "updateSecuritCertificate: not zip");

                return false;
            }
        }

        Log.i(TAG, "updateSecuritCertificate: has new bks");

        // Stored only after every check passes, so a rejected path leaves the previously recorded
        // zip path in place.
        this.bksZipPath = bksZipPath;

        try {
            // 解压
            if (BksFileManager.unzipBks(context, this.bksZipPath)) {
                // The trust managers load the BKS from the context's location given by
                // BksFileManager, not from the zip path.
                String bksPath = getBksPath();
                // 尝试进行更新
                SecureSSLSocketFactory.getInstance(context).updateX509TrustManager(bksPath);
                // Updates run in sequence; if one throws, the factories already updated keep the
                // new trust while the later ones do not, and false is returned.
                SSFCompatiableSystemCA.getInstance(context).updateX509TrustManager(bksPath);
                SecureApacheSSLSocketFactory.getInstance(null, context).updateX509TrustManager(bksPath);
                SASFCompatiableSystemCA.getInstance(null, context).updateX509TrustManager(bksPath);

                return true;
            }
        } catch (SecurityCommonException e) {
            Log.e(TAG, "updateSecuritCertificate: unzip exception : SecurityCommonException");
        } catch (KeyManagementException | CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | IllegalAccessException | UnrecoverableKeyException e) {
            LogHelper.appendAndLogError(e, LogHelper.startMessage("updateSecuritCertificate: updateX509TrustManager Exception"), TAG);
        }

        // Reached when unzipping reports failure or when any of the caught exceptions occurs.
        return false;
    }
}
