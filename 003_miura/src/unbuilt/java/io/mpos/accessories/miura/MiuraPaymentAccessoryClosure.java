/*
 * Receives the result of accessory setup. On success it tells the communication module that setup
 * is complete, calls access$100 with a null error, and then calls access$200 with the connection
 * state given at construction. On failure only access$100 runs, with the error.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraPaymentAccessoryClosure
    implements SuccessFailureListener
{

    public final void onSuccess(Object obj)
    {
        accessory.mCommunicationModule.accessorySetupCompleted();
        MiuraPaymentAccessory.access$100(accessory, null);
        MiuraPaymentAccessory.access$200(accessory, connectionState);
    }

    public final void onFailure(MposError mposerror)
    {
        MiuraPaymentAccessory.access$100(accessory, mposerror);
    }

    private MiuraPaymentAccessory accessory;
    private AccessoryConnectionState connectionState;

    MiuraPaymentAccessoryClosure(MiuraPaymentAccessory miurapaymentaccessory, AccessoryConnectionState accessoryconnectionstate)
    {
        accessory = miurapaymentaccessory;
        connectionState = accessoryconnectionstate;
    }
}
