/*
 * Init chain step that reads the encryption status from the security module and stores it on the
 * accessory before running the next step. A failure ends initialization with the error.
 */
package io.mpos.accessories.verifone.support.initsteps;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

public class EncryptionStatusStep extends InitStep {
    @Override
    public void run() {
        accessory.getSecurityModule().getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
                // Stored before next.run, so every later step can read the encryption details.
                EncryptionStatusStep.this.accessory.setEncryptionDetails(encryptionDetails);
                next.run();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.onFailure(error);
            }
        });
    }
}
