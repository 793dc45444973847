/*
 * Requests the accessory's system information, with a listener bound to this step handling the
 * reply.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class AccessoryInformationSetup extends SetupStep {

    @Override
    public void execute() {
        //Gets the accessory details
        accessory.getSystemModule().getInformation(new AccessoryInformationListener(this));
    }

}
