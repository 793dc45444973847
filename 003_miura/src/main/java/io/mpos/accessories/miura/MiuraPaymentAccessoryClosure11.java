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

    public final void success(Accessory accessory1)
    {
        accessory.registerBatteryStatusUpdates(listener);
    }

    public final void failure(Accessory accessory1, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    public final void update(Accessory accessory1, AccessoryState accessorystate)
    {
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(accessory1, accessorystate));
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure11(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
