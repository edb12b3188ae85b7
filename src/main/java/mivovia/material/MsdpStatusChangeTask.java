/*
 * Recomputes the flat state from one MSDP change event on the controller's executor and notifies
 * listeners when it changes. The loop starts from the controller's current isFlat and lets each
 * screen-down or screen-up detection event overwrite it: value 1 means flat and 2 means not flat,
 * so the last valid event wins. A null event, a null event list, or any event of another type or
 * value logs an error and returns before isFlat is touched.
 */
package mivovia.material;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangeEvent;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MsdpStatusChangeTask implements Runnable
{
    public final HwMSDPDeviceStatusChangeEvent event;
    public final MsdpFlatStateController callbackHolder;
    
    public MsdpStatusChangeTask(final MsdpFlatStateController callbackHolder, final HwMSDPDeviceStatusChangeEvent event) {
        this.callbackHolder = callbackHolder;
        this.event = event;
    }
    
    @Override
    public final void run() {
        final MsdpFlatStateController callbackHolder = this.callbackHolder;
        callbackHolder.getClass();
        if (this.event == null) {
            final int flag = MsdpFlatStateController.DEFAULT_FLAG;
            Log.error("E", "hwMsdpDeviceStatusChangeEvent is null");
            return;
        }
        final Iterable events = this.event.a();
        if (events == null) {
            final int flag = MsdpFlatStateController.DEFAULT_FLAG;
            Log.error("E", "eventIterable is null");
            return;
        }
        // Example: events [down 1, up 2] with isFlat true end with flat false, so listeners get
        // false; [up 1] with isFlat true changes nothing and notifies no one.
        boolean flat = callbackHolder.isFlat;
        for (final HwMSDPDeviceStatusEvent statusEvent : (Iterable<HwMSDPDeviceStatusEvent>) events) {
            Label_0123: {
                if (!"screen_down_level_detection".equals(statusEvent.a())) {
                    if (!"screen_up_level_detection".equals(statusEvent.a())) {
                        break Label_0123;
                    }
                }
                if (statusEvent.b() == 1) {
                    flat = true;
                    continue;
                }
            }
            // Reached for a detection event whose value is not 1, or for an event of another type.
            if ("screen_down_level_detection".equals(statusEvent.a()) || "screen_up_level_detection".equals(statusEvent.a())) {
                if (statusEvent.b() == 2) {
                    flat = false;
                    continue;
                }
            }
            // One bad event discards the whole batch, including valid events read before it.
            final int flag = MsdpFlatStateController.DEFAULT_FLAG;
            Log.error("E", "MSDP info error");
            return;
        }
        if (callbackHolder.isFlat == flat) {
            return;
        }
        callbackHolder.isFlat = flat;
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("MSDP flat status change to: "), callbackHolder.isFlat, "E");
        if (CollectionUtil.isEmptyCollection(callbackHolder.flatStateCallbacks)) {
            return;
        }
        for (final MsdpFlatStateService.MsdpFlatStateCallback msdpFlatStateCallback : (CopyOnWriteArrayList<MsdpFlatStateService.MsdpFlatStateCallback>) callbackHolder.flatStateCallbacks) {
            msdpFlatStateCallback.onMsdpFlatStateChanged(callbackHolder.isFlat);
        }
    }
}
