/*
 * Requests the encryption status from the accessory's security module, with a listener bound to
 * this step.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

public class EncryptionStatusSetup extends SetupStep {

    @Override
    public void execute() {
        //Gets the encryption details
        accessory.getSecurityModule().getEncryptionStatus(new EncryptionStatusListener(this));
    }

}
