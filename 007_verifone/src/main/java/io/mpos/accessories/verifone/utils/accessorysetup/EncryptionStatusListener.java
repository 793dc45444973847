/*
 * Saves the encryption details read from the security module on the accessory, then runs the next
 * step. If reading fails, the error goes to the chain's listener and the remaining steps are
 * skipped.
 */
package io.mpos.accessories.verifone.utils.accessorysetup;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

class EncryptionStatusListener implements EncryptionGetStatusListener {

    final EncryptionStatusSetup setup;

    EncryptionStatusListener(EncryptionStatusSetup setup) {
        this.setup = setup;
    }

    @Override
    public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
        setup.accessory.setEncryptionDetails(encryptionDetails);
        setup.next.execute();
    }

    @Override
    public void failure(Accessory accessory, MposError error) {
        setup.listener.onFailure(error);
    }

}
