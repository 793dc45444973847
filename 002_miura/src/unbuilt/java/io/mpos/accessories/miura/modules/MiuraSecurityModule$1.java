/*
 * Relays the outcome of a P2PE status query from a chain handler back to the caller's status
 * listener. On either outcome it first removes the finished handler from the accessory, then hands
 * the SRED and PIN states, or the error, to the module, which builds the result or forwards the
 * failure.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.callbacks.EncryptionStateListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

class MiuraSecurityModule$1 implements EncryptionStateListener {
    MiuraSecurityModule$1(MiuraSecurityModule miuraSecurityModule,
                          EncryptionGetStatusListener encryptionGetStatusListener) {
       module = miuraSecurityModule;
       listener = encryptionGetStatusListener;
    }

    final MiuraSecurityModule module;
    final EncryptionGetStatusListener listener;

    @Override
    public void onStatusSuccess(AbstractMiuraChainHandler handler, EncryptionDetailsState sredDetails,
                                EncryptionDetailsState pinDetails) {
        // important: cleanup
        module.getAccessory().removeChainHandler(handler);
        // The module skips the callback when the listener is null, so a null listener is tolerated
        // on this path.
        module.notifyEncryptionStatus(listener, sredDetails, pinDetails);
    }

    @Override
    public void onStatusFailure(AbstractMiuraChainHandler handler, MposError mposError) {
        module.getAccessory().removeChainHandler(handler);
        module.notifyEncryptionStatusFailure(listener, mposError);
    }
}
