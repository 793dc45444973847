/*
 * Connects security-module requests for encryption status and a two-part authentication challenge
 * to Verifone E105 operation objects, which run immediately on the base class's accessory. The
 * accessory is cast to VerifoneE105PaymentAccessory on every call. The module keeps no state
 * between the start and complete challenge calls, so the caller decides their order and pairing.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.AuthenticationChallengeOperation;
import io.mpos.accessories.verifone.flows.steps.EncryptionGetStatusOperation;
import io.mpos.accessories.verifone.flows.steps.KsnAuthenticationChallengeOperation;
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
            // The status operation receives only the accessory and the listener.
            new EncryptionGetStatusOperation((VerifoneE105PaymentAccessory) mAccessory, encryptionGetStatusListener).run();
        }

        @Override
        public void initializeEncryption(EncryptionInitializeListener encryptionInitializeListener) {

        }

        @Override
        public void activateEncryption(AccessoryKeys accessoryKeys, EncryptionActivateListener encryptionActivateListener) {

        }

        @Override
        public void startAuthenticationChallenge(byte[] serverRandom, GenericOperationSuccessFailureListener genericOperationSuccessFailureListener) {
            // The server's random bytes go to the KSN-based challenge operation, together with the
            // listener that receives its outcome.
            new KsnAuthenticationChallengeOperation((VerifoneE105PaymentAccessory) mAccessory, genericOperationSuccessFailureListener, serverRandom).run();
        }

        @Override
        public void completeAuthenticationChallenge(byte[] serverData, GenericOperationSuccessFailureListener genericOperationSuccessFailureListener) {
            // The server's reply bytes go to a separate operation. Nothing from the start call is
            // carried over by this module.
            new AuthenticationChallengeOperation((VerifoneE105PaymentAccessory) mAccessory, genericOperationSuccessFailureListener, serverData).run();
        }
    }
