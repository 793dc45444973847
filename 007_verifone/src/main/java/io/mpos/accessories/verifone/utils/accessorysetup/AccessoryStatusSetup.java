/*
 * Attaches a listener for accessory state updates; the result of that attach decides whether the
 * chain continues.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class AccessoryStatusSetup extends SetupStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToAccessoryStatusUpdates(new AccessoryStatusListener(this));
    }

}
