/*
 * Attaches a listener for PIN entry updates to the accessory's status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class PinSetup extends SetupStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToPinUpdates(new PinListener(this));
    }

}
