package vision.hiai;

import app.config.ClientConfig;

/**
 * Provides the three members the vision base class requires: a and c throw when called, and b
 * returns null.
 */
public final class HiaiAdapter extends com.huawei.hiai.vision.common.a {
    @Override
    protected final int a() {
        throw null;
    }

    @Override
    protected final ClientConfig b() {
        return null;
    }

    @Override
    public final int c() {
        throw null;
    }
}
