package app.camera.device;

import com.huawei.camera2.ability.GlobalCameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the camera ids that a twins device may open. It runs from the DualCameraDevice
 * constructor, before the subclass fields are set, so it reads only GlobalCameraManager.
 */
final class TwinsCameraIds {
    private TwinsCameraIds() {
    }

    /**
     * Returns the distinct non-empty ids of the camera id types from first to last, in type order.
     *
     * @param first the first camera id type
     * @param last the last camera id type
     * @return the ids
     */
    static List<String> collect(int first, int last) {
        GlobalCameraManager manager = GlobalCameraManager.getInstance();
        // The capacity is only a sizing hint: first 0 and last 3 give 7. If last is more than four
        // below first, the capacity is negative and ArrayList throws IllegalArgumentException.
        List<String> ids = new ArrayList<>(last - first + 4);
        // Both ends are inclusive. If last is below first, the loop never runs and the list is
        // empty.
        for (int type = first; type <= last; type++) {
            addDistinct(ids, manager.getCameraIdByType(type));
        }
        return ids;
    }

    /**
     * Adds the id unless it is null, empty or already listed.
     *
     * @param ids the list
     * @param cameraId the id
     */
    static void addDistinct(List<String> ids, String cameraId) {
        // The first occurrence is kept, so an id shared by two types stays at the earlier type's
        // position.
        if (cameraId != null && !cameraId.isEmpty() && !ids.contains(cameraId)) {
            ids.add(cameraId);
        }
    }
}
