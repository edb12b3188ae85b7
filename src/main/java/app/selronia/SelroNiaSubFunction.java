/*
 * Keeps its parent's capture hooks, but hint type 1 lets click-down presses proceed and shows
 * their hint once the capture is confirmed.
 */
package app.selronia;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public final class SelroNiaSubFunction extends SelroNiaFunction {
    /**
     * Constructor
     *
     * @param configurations the configuration object
     */
    public SelroNiaSubFunction(FunctionConfiguration configurations) {
        super(configurations);
    }

    @Override
    protected final int getHintType() {
        return 1;
    }
}
