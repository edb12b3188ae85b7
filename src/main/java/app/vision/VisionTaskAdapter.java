/*
 * Subclass of a vision library base class whose int hooks a() and c() always throw
 * NullPointerException and whose b() returns no ClientConfig.
 */
package app.vision;

import app.config.ClientConfig;

/**
 * VisionTaskAdapter
 */
public final class VisionTaskAdapter extends com.huawei.hiai.vision.common.a
{
    @Override
    protected int a()
    {
        throw new NullPointerException();
    }

    @Override
    public ClientConfig b()
    {
        return null;
    }

    @Override
    protected int c()
    {
        throw new NullPointerException();
    }
}
