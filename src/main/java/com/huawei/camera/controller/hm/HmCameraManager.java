/*
 * Holds the state of one camera connection: the chosen facing and device type, the remote device
 * and the service in use, a progress state reported to a listener, a cache of services keyed by
 * device id, and the facing types seen so far. Services are added with updateService and later
 * picked by getServiceByCurrentFacingType, which compares each cached service's derived facing
 * with the current one. State moves through setManagerState, and the declaration order of the
 * ManagerState constants drives the rollback and streaming checks. Instance fields are read and
 * written under the instance monitor.
 */
package com.huawei.camera.controller.hm;

import com.huawei.dmsdpsdk.DMSDPDevice;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HmCameraManager.
 */
class HmCameraManager {

    /**
     * Declaration order matters: isStateRollback and isStateNotStream compare ordinals, so
     * inserting or reordering constants changes which transitions count as rollbacks and which
     * states count as non-streaming.
     */
    enum ManagerState {

        CONNECT_NONE,

        CONNECTING,

        CONNECTED,

        REQUESTING_SERVICE,

        REQUESTED_SERVICE,

        STARTING_SERVICE,

        STARTED_SERVICE,

        IMAGE_SHOWN
    }

    /**
     * Called from setManagerState while the manager's monitor is held, once per call, even when
     * the old and new states are equal.
     */
    interface OnManagerStateChangeListener {

        void onStateChange(ManagerState oldState, ManagerState newState);
    }

    private HmCameraFacingType hmCameraFacingType;

    private HmCameraDeviceType hmCameraDeviceType;

    private DMSDPDevice dorvotixDevice;

    private DMSDPDeviceService dorvotixDeviceService;

    private OnManagerStateChangeListener onManagerStateChangeListener = null;

    /**
     * Starts at CONNECT_NONE and is written only by setManagerState, so the listener sees every
     * transition.
     */
    private ManagerState managerState = ManagerState.CONNECT_NONE;

    /**
     * Keyed by device id, so updateService replaces any earlier entry for the same id. As a
     * ConcurrentHashMap it rejects null keys and values with a NullPointerException.
     */
    private Map<String, DMSDPDeviceService> currentServices = new ConcurrentHashMap<>();

    /**
     * Grows through updateCurrentSupportedFacingType; nothing in this class removes entries.
     */
    private HashSet<HmCameraFacingType> currentSupportCameraFacingType = new HashSet<>();

    /**
     * The device service stays null here, so currentIsLocalDevice returns true until
     * setDorvotixDeviceService supplies one.
     */
    HmCameraManager(HmCameraFacingType hmCameraFacingType, HmCameraDeviceType hmCameraDeviceType,
                    DMSDPDevice dorvotixDevice) {
        this.hmCameraFacingType = hmCameraFacingType;
        this.hmCameraDeviceType = hmCameraDeviceType;
        this.dorvotixDevice = dorvotixDevice;
    }

    /**
     * isStateRollback.
     *
     * @param oldState old ManagerState.
     * @param newState new ManagerState.
     * @return return is rollback.
     */
    static synchronized boolean isStateRollback(ManagerState oldState, ManagerState newState) {
        // Only strictly backward moves count. For example, STARTED_SERVICE (ordinal 6) to
        // CONNECTED (2) is a rollback, while staying in the same state or moving forward is not.
        return newState.ordinal() < oldState.ordinal();
    }

    public synchronized void clearCachedService() {
        this.currentServices.clear();
    }

    /**
     * A SELF device type always counts as local; any other type counts as local only while no
     * device service is set.
     */
    public synchronized boolean currentIsLocalDevice() {
        if (this.hmCameraDeviceType == HmCameraDeviceType.SELF) {
            return true;
        }

        return this.dorvotixDeviceService == null;
    }

    String getCurrentDeviceId() {
        // Returns null when no device is held; the synchronized getter supplies the locking.
        return Optional.ofNullable(this.getDorvotixDevice()).map(DMSDPDevice::getDeviceId).orElse(null);
    }

    public synchronized HmCameraFacingType[] getCurrentSupportedCameraFacingType() {
        // Returns a fresh array snapshot whose order follows HashSet iteration and is not defined.
        return currentSupportCameraFacingType.toArray(new HmCameraFacingType[0]);
    }

    public synchronized DMSDPDevice getDorvotixDevice() {
        return this.dorvotixDevice;
    }

    public synchronized DMSDPDeviceService getDorvotixDeviceService() {
        return this.dorvotixDeviceService;
    }

    public synchronized HmCameraDeviceType getHmCameraDeviceType() {
        return this.hmCameraDeviceType;
    }

    public synchronized HmCameraFacingType getHmCameraFacingType() {
        return this.hmCameraFacingType;
    }

    public synchronized ManagerState getManagerState() {
        return this.managerState;
    }

    /**
     * Returns the first cached service whose derived facing type equals the current one, or null
     * when the cache is empty or nothing matches. If several services match, which one wins
     * depends on map iteration order.
     */
    public synchronized DMSDPDeviceService getServiceByCurrentFacingType() {
        if (this.currentServices.isEmpty()) {
            return null;
        }

        for (DMSDPDeviceService deviceService : this.currentServices.values()) {
            HmCameraFacingType facingType = HmCameraFacingType.getFacingType(deviceService);
            if (this.getHmCameraFacingType() == facingType) {
                return deviceService;
            }
        }

        return null;
    }

    public synchronized boolean isCachedServiceEmpty() {
        return this.currentServices.isEmpty();
    }

    /**
     * isStateNotStream.
     *
     * @return return is not stream state.
     */
    public synchronized boolean isStateNotStream() {
        // True for CONNECT_NONE through REQUESTED_SERVICE (ordinals 0 to 4); STARTING_SERVICE and
        // every later state give false.
        return managerState.ordinal() <= ManagerState.REQUESTED_SERVICE.ordinal();
    }

    /**
     * isStateSynchronizingOrConnected.
     *
     * @return return is synchronizing or connected
     */
    public boolean isStateSynchronizingOrConnected() {
        synchronized (this) {
            // Only these four states give true. CONNECT_NONE, REQUESTED_SERVICE, STARTED_SERVICE
            // and IMAGE_SHOWN reach the default branch and yield false.
            switch (managerState) {
                case CONNECTING:
                case CONNECTED:
                case REQUESTING_SERVICE:
                case STARTING_SERVICE:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public synchronized void setDorvotixDeviceService(DMSDPDeviceService deviceService) {
        this.dorvotixDeviceService = deviceService;
    }

    public synchronized void setHmCameraDeviceType(HmCameraDeviceType hmCameraDeviceType) {
        this.hmCameraDeviceType = hmCameraDeviceType;
    }

    public synchronized void setHmCameraFacingType(HmCameraFacingType hmCameraFacingType) {
        this.hmCameraFacingType = hmCameraFacingType;
    }

    /**
     * The listener runs synchronously inside this monitor, so other threads calling into the
     * manager wait until it returns. A listener that calls back in on the same thread does not
     * block, because the lock is reentrant.
     */
    public synchronized void setManagerState(ManagerState managerState) {
        ManagerState oldState = this.managerState;
        this.managerState = managerState;

        if (this.onManagerStateChangeListener != null) {
            onManagerStateChangeListener.onStateChange(oldState, managerState);
        }
    }

    public synchronized void setOnManagerStateChangeListener(OnManagerStateChangeListener onManagerStateChangeListener) {
        this.onManagerStateChangeListener = onManagerStateChangeListener;
    }

    public synchronized boolean updateCurrentSupportedFacingType(HmCameraFacingType hmCameraFacingType) {
        // Returns true only when the facing type was not already recorded.
        return this.currentSupportCameraFacingType.add(hmCameraFacingType);
    }

    public synchronized void updateService(String deviceId, DMSDPDeviceService deviceService) {

        this.currentServices.put(deviceId, deviceService);
    }
}
