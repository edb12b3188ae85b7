/*
 * Runs one of two deferred actions on its target, chosen by the action code. Code 0, queued by
 * MsdpFlatStateController when its MSDP service connects, marks the controller connected and
 * registers flat detection if the last opened camera was back facing; any other code registers a
 * battery receiver on a LowBatteryController.
 */
package mivovia.material;

public final class ServiceConnectTask implements Runnable
{
    public final int action;
    public final Object target;
    
    public ServiceConnectTask(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }
    
    @Override
    public final void run() {
        final int action = this.action;
        final Object target = this.target;
        switch (action) {
            default: {
                LowBatteryController.registerBatteryReceiver((LowBatteryController)target);
                break;
            }
            case 0: {
                final MsdpFlatStateController controller = (MsdpFlatStateController) target;
                // Must be set to 0 first, since registerFlatState returns early unless the service
                // is connected.
                controller.serviceState = 0;
                if (controller.isBackFacing) {
                    controller.registerFlatState();
                    break;
                }
                break;
            }
        }
    }
}
