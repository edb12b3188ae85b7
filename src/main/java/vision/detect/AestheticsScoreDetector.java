/*
 * Fills its base class's three hooks with fixed answers: a() logs and returns a constant, c()
 * returns 0 and b() returns no configuration.
 */
package vision.detect;

import vision.log.LogUtil;

import app.config.ClientConfig;

public final class AestheticsScoreDetector extends com.huawei.hiai.vision.common.a {

    @Override
    protected int a() {
        LogUtil.debug("AestheticsScoreDetector", "case4: getAPIID is 656385");
        return 656385;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public ClientConfig b() {
        return null;
    }

}
