/*
 * Stand-in for hoscockpit.vehicleservice.control.TransmissionManager of a car cockpit's vehicle service SDK: reads
 * the car's gear.
 */
package hoscockpit.vehicleservice.control;

import ohos.rpc.RemoteException;

/**
 * The car's transmission. The app does not run in a car here: there is no vehicle service, so reading the gear
 * fails with a RemoteException.
 */
public final class TransmissionManager {
    private static final TransmissionManager INSTANCE = new TransmissionManager();

    private TransmissionManager() {
    }

    /**
     * Returns the manager.
     *
     * @return the manager
     */
    public static TransmissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the gear.
     *
     * @return the gear
     * @throws RemoteException always: no vehicle service
     */
    public int getTransmissionGear() throws RemoteException {
        throw new RemoteException("no vehicle service");
    }
}
