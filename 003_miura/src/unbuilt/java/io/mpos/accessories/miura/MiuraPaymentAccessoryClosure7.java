/*
 * Forwards a command's outcome to handleResult on the accessory. It passes the result with a null
 * error on success, and a null result with the error on failure, so one method handles both
 * outcomes.
 */
package io.mpos.accessories.miura;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraPaymentAccessoryClosure7
    implements SuccessFailureListener
{

    public final void onSuccess(Object obj)
    {
        accessory.handleResult(obj, null);
    }

    public final void onFailure(MposError mposerror)
    {
        accessory.handleResult(null, mposerror);
    }

    private MiuraPaymentAccessory accessory;

    MiuraPaymentAccessoryClosure7(MiuraPaymentAccessory miurapaymentaccessory)
    {
        accessory = miurapaymentaccessory;
    }
}
