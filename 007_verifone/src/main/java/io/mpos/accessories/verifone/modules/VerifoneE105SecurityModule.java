/*
 * Routes encryption status and the two steps of the authentication challenge on a Verifone E105
 * accessory to executors. Each executor carries the caller's listener and is started with send().
 * The module holds no state of its own, so the order of challenge start and completion is left to
 * the caller and the executors. Encryption initialization and activation do nothing on this
 * accessory.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.AuthenticationChallengeExecutor;
import io.mpos.accessories.verifone.handlers.executors.EncryptionStatusExecutor;
import io.mpos.accessories.verifone.handlers.executors.KsnChallengeExecutor;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class VerifoneE105SecurityModule extends AbstractSecurityModule {

    public VerifoneE105SecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void getEncryptionStatus(EncryptionGetStatusListener encryptionGetStatusListener) {
        // The cast throws ClassCastException if the module was built with a different
        // PaymentAccessory type.
        new EncryptionStatusExecutor((VerifoneE105PaymentAccessory) mAccessory, encryptionGetStatusListener).send();
    }

    /**
     * Neither this method nor activateEncryption creates an executor, so nothing is sent to the
     * accessory.
     */
    @Override
    public void initializeEncryption(EncryptionInitializeListener encryptionInitializeListener) {
        //intentionally left empty, the listener is not called
    }

    @Override
    public void activateEncryption(AccessoryKeys accessoryKeys, EncryptionActivateListener encryptionActivateListener) {
        //intentionally left empty, the listener is not called
    }

    @Override
    public void startAuthenticationChallenge(byte[] authenticationChallengeBytes, GenericOperationSuccessFailureListener genericOperationSuccessFailureListener) {
        // The start step uses the KSN executor, and the challenge bytes are passed to it as given.
        new KsnChallengeExecutor((VerifoneE105PaymentAccessory)mAccessory, genericOperationSuccessFailureListener, authenticationChallengeBytes).send();
    }

    @Override
    public void completeAuthenticationChallenge(byte[] authenticationChallengeBytes, GenericOperationSuccessFailureListener genericOperationSuccessFailureListener) {
        // Completion uses a different executor from the start step, with the same listener type
        // and the bytes passed through as given.
        new AuthenticationChallengeExecutor((VerifoneE105PaymentAccessory)mAccessory, genericOperationSuccessFailureListener, authenticationChallengeBytes).send();
    }

}
