/*
 * Converts the result of an EncryptionStatusOperation into an EncryptionDetails for
 * MiuraSecurityModule.getEncryptionStatus. On both success and failure it removes the operation
 * from the accessory's handler chain before reporting.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.EncryptionDetailsListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

final class MiuraSecurityModule$1 implements EncryptionDetailsListener {

    MiuraSecurityModule$1(MiuraSecurityModule module, EncryptionGetStatusListener listener) {
        this.module = module;
        this.listener = listener;
    }

    private MiuraSecurityModule module;
    private EncryptionGetStatusListener listener;

    @Override
    public final void onEncryptionDetails(AbstractMiuraHandler source, EncryptionDetailsState sredState, EncryptionDetailsState pinState) {
        ((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(source);
        // The SRED and PIN states come from the device. The generic state is fixed to
        // NOT_AVAILABLE because this callback receives no value for it.
        EncryptionDetails encryptionDetails = new EncryptionDetails();
        encryptionDetails.setGenericState(EncryptionDetailsState.NOT_AVAILABLE);
        encryptionDetails.setPinState(pinState);
        encryptionDetails.setSredState(sredState);
        // With a null listener the details are dropped, but the handler has already been removed
        // from the chain.
        if (this.listener != null) {
            this.listener.success(this.module.mAccessory, encryptionDetails);
        }
    }

    @Override
    public final void onFailure(AbstractMiuraHandler source, MposError mposError) {
        ((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(source);
        if (this.listener != null) {
            this.listener.failure(this.module.mAccessory, mposError);
        }
    }
}
