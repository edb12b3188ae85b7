package modemapping;

import com.huawei.camera2.ability.HwPostStorageInterface;

/**
 * Listener told the number of pictures the post-processing camera can still take.
 */
public interface SnapshotNumListener extends HwPostStorageInterface.AvailableSnapshotNumCallback {
}
