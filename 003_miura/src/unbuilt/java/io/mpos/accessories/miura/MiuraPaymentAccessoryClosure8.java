/*
 * Handles the reply to system initialization. Success continues the sequence through access$500
 * with the same listener, while failure hands the error to that listener and goes no further.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraPaymentAccessoryClosure8
    implements SystemInitializeListener
{

    public final void success(Accessory accessory1)
    {
        // The listener is not told of success here; it is handed on together with the accessory.
        MiuraPaymentAccessory.access$500(accessory, listener);
    }

    public final void failure(Accessory accessory1, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure8(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
