/*
 * Builds a TrustStoreHolder around a SecureX509TrustManager read from the grs_sp.bks asset, under
 * the folder prefix GrsApp gives for the brand. It also hands out one shared GrsConfig.
 */
package grs.ssl;

import ssl.SecureX509TrustManager;
import ssl.TrustStoreHolder;

import android.content.Context;

import config.GrsConfig;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public final class GrsTrustStore {

    public static TrustStoreHolder loadTrustStore(Context ctx) {
        InputStream grsTrustStore;
        try {
            GrsApp app = GrsApp.getInstance();
            // The trust store lives in a brand-specific asset folder
            grsTrustStore = ctx.getAssets().open(app.getBrand("/") + "grs_sp.bks");
            SecureX509TrustManager trustManager = new SecureX509TrustManager(grsTrustStore);
            return new TrustStoreHolder(trustManager);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Any I/O or key setup failure becomes an unchecked AssertionError, so callers never
            // get a checked exception and a bad asset fails hard.
            throw new AssertionError(e);
        }
    }

    private static final GrsConfig sharedConfig = new GrsConfig();
    public static GrsConfig getConfig(){
        return GrsTrustStore.sharedConfig;
    }
}
