/*
 * Fills its base class's hooks: c() returns the fixed value 200, b() logs and returns no
 * configuration, and a() logs before throwing instead of returning.
 */
package vision.detect;

import vision.log.LogUtil;

import app.config.ClientConfig;

public final class LabelDetector extends com.huawei.hiai.vision.common.a
{

    @Override
    protected int a()
    {
        LogUtil.debug("LabelDetector", "label plugin with new interface is detected !");
        // always fails with a NullPointerException
        throw null;
    }

    @Override
    public int c()
    {
        return 200;
    }

    @Override
    protected ClientConfig b()
    {
        LogUtil.debug("LabelDetector", "label getConfiguration");
        return null;
    }
}
