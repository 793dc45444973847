/*
 * Handles the reply to an encryption status request. On success it stores the reported encryption
 * details on the accessory and moves on to registering for status updates with the same listener.
 * On failure it passes the error straight to that listener, and no further step starts.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraPaymentAccessoryClosure10
    implements EncryptionGetStatusListener
{

    public final void success(Accessory source, EncryptionDetails encryptiondetails)
    {
        // The details are stored before the next registration step, so later steps and readers of
        // the accessory see the values reported here.
        accessory.mEncryptionDetails = encryptiondetails;
        (new StringBuilder("encryption details generic=")).append(accessory.mEncryptionDetails.getGenericState()).append(" sred=").append(accessory.mEncryptionDetails.getSredState()).append(" pin=").append(accessory.mEncryptionDetails.getPinState());
        accessory.registerStatusUpdates(listener);
    }

    public final void failure(Accessory source, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure10(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
