/*
 * Registers a listener for key presses on the accessory's status module.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class KeyPressSetup extends SetupStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToKeyPressedUpdates(new KeyPressListener(this));
    }

}
