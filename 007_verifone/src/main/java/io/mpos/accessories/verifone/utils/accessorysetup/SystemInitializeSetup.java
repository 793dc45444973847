/*
 * Starts initializing the accessory's system module, with a listener bound to this step.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class SystemInitializeSetup extends SetupStep {

    @Override
    public void execute() {
        accessory.getSystemModule().initialize(new InitializeStepListener(this));
    }

}
