/*
 * Function whose mapping is chosen by kind: 0 turns a List of ModeInfo into a stream, 1 calls d on
 * a DMSDPDeviceService, 2 returns a ModeInfo's mode group name, and any other kind returns a
 * View's layout params.
 */
package app.camera.halffold;

import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.List;
import java.util.function.Function;

public final class ModeGroupMapper implements Function {
    public ModeGroupMapper(int type) {
        super();
        this.kind = type;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind){
            case 0:{
                List<ModeInfo> list = (List<ModeInfo>)value;
                // Returning a stream lets a stream of such lists be flattened with flatMap into
                // one stream of ModeInfo.
                return list.stream();
            }
            case 1:{
                DMSDPDeviceService service = (DMSDPDeviceService)value;
                return service.d();
            }
            case 2:{
                ModeInfo info = (ModeInfo)value;
                return info.getModeGroupName();
            }
            default:{
                View view = (View)value;
                return view.getLayoutParams();
            }
        }
    }
    public final int kind;
}
