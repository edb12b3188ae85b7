/*
 * Function that ignores its String input and always returns the ZoomBean given at construction; a
 * non-null, non-String argument throws ClassCastException.
 */
package zoom;

import com.huawei.camera2.function.zoom.ZoomBean;

import java.util.function.Function;

public final class ZoomBeanProvider implements Function {
    public final ZoomBean zoomBean;

    public ZoomBeanProvider(ZoomBean zoomBean) {
        this.zoomBean = zoomBean;
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        return this.zoomBean;
    }
}
