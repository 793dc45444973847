/*
 * Fills the security module slot for the PAX accessory by extending AbstractSecurityModule,
 * passing a possibly null accessory to the base class. Every override has an empty body, so
 * callers of the encryption and authentication-challenge methods must not wait for a result from
 * this module.
 */
package io.mpos.accessories.pax.modules

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.shared.accessories.AuthenticationChallenge
import io.mpos.shared.accessories.modules.AbstractSecurityModule
import io.mpos.shared.accessories.modules.AccessoryKeys
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener

/**
 * PAX accessories do not support emv encryption.
 * All methods return immediately without notifying the listeners.
 */
internal class PaxSecurityModule(accessory: PaymentAccessory?) : AbstractSecurityModule(accessory) {

    /**
     * Empty companion object; it adds no shared state or constants.
     */
    companion object {

    }

    /**
     * Nothing about the encryption state is read or reported.
     */
    override fun getEncryptionStatus(listener: EncryptionGetStatusListener?) {

    }

    override fun initializeEncryption(listener: EncryptionInitializeListener?) {

    }

    /**
     * The supplied keys are ignored and never reach the device.
     */
    override fun activateEncryption(encryptionData: AccessoryKeys?, listener: EncryptionActivateListener?) {

    }

    /**
     * The challenge bytes are not sent anywhere, so no AuthenticationChallenge is ever produced
     * for the listener.
     */
    override fun startAuthenticationChallenge(challenge: ByteArray?, listener: GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge>?) {

    }

    override fun completeAuthenticationChallenge(data: ByteArray?, listener: GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge>?) {

    }

}
