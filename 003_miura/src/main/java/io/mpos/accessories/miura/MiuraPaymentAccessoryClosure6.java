/*
 * Starts the connection of the accessory's communication module as a Callable task that always
 * returns null. Results arrive only through the listener: success does nothing here. Any failure
 * goes to the static failPending helper with this accessory, whether the module reports it or the
 * connect call throws it.
 */
package io.mpos.accessories.miura;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.util.concurrent.Callable;

final class MiuraPaymentAccessoryClosure6
    implements Callable
{

    MiuraPaymentAccessoryClosure6(MiuraPaymentAccessory miurapaymentaccessory)
    {
        accessory = miurapaymentaccessory;
    }

    public final Object call()
    {
        try
        {
            accessory.mCommunicationModule.connect(accessory, new SuccessFailureListener() {

                public final void onSuccess(Object obj)
                {
                }

                public final void onFailure(MposError mposerror)
                {
                    MiuraPaymentAccessory.failPending(accessory, mposerror);
                }
            });
            return null;
        }
        catch (Exception exception)
        {
            // Exceptions thrown by connect itself are wrapped here, so they take the same
            // failPending path as errors reported to the listener.
            DefaultMposError defaultmposerror = new DefaultMposError(exception);
            MiuraPaymentAccessory.failPending(accessory, defaultmposerror);
            return null;
        }
    }

    private final MiuraPaymentAccessory accessory;
}
