/*
 * Base that each driver extends; every operation is abstract and answers through its listener, so
 * results arrive by callback rather than as return values.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * The accessory's encryption (P2PE): its state, the key set-up and the key injection.
 */
public abstract class AbstractSecurityModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractSecurityModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public abstract void getEncryptionStatus(EncryptionGetStatusListener listener);

    public abstract void initializeEncryption(EncryptionInitializeListener listener);

    public abstract void activateEncryption(AccessoryKeys accessoryKeys, EncryptionActivateListener listener);

    /**
     * Starts the two-step authentication: the server's random bytes go to the accessory, whose
     * answer comes back to the listener as an AuthenticationChallenge holding the raw bytes, their
     * Base64 form and the KSN.
     */
    public abstract void startAuthenticationChallenge(byte[] serverRandom, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);

    /**
     * Second step, following startAuthenticationChallenge: hands the server's data to the
     * accessory; the listener again gets an AuthenticationChallenge.
     */
    public abstract void completeAuthenticationChallenge(byte[] serverData, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener);
}
