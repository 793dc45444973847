/*
 * Handles registration for accessory status updates. Success continues the setup chain by
 * registering for battery updates with the same listener. Failure reports the error to that
 * listener and ends the chain. Every later state change is posted on the shared event bus.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;

final class MiuraPaymentAccessoryClosure11
    implements AccessoryStatusUpdateListener
{

    public final void success(Accessory source)
    {
        accessory.registerBatteryStatusUpdates(listener);
    }

    public final void failure(Accessory source, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    public final void update(Accessory source, AccessoryState accessorystate)
    {
        // The event uses the source passed into this callback rather than the stored accessory, so
        // it names whichever accessory reported the change.
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(source, accessorystate));
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure11(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
