package io.mpos.accessories.verifone.utils.accessorysetup;

/**
 * Chain step that subscribes to battery updates; continues in BatteryStatusListener.
 */
public class BatteryStatusSetup extends SetupStep {

    @Override
    public void execute() {
        //Sets the battery status update listener
        accessory.getStatusModule().attachToBatteryStatusUpdates(new BatteryStatusListener(this));
    }

}
