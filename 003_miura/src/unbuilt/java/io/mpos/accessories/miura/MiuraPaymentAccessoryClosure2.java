/*
 * Handles registration for key updates. Success continues through access$2700 with the same
 * listener, and failure passes the error to that listener. Each later key event is posted on the
 * shared event bus for subscribers.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;

final class MiuraPaymentAccessoryClosure2
    implements AccessoryKeyUpdateListener
{

    public final void success(Accessory accessory1)
    {
        MiuraPaymentAccessory.access$2700(accessory, listener);
    }

    public final void failure(Accessory accessory1, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    public final void update(Accessory accessory1, AccessoryKeyEvent accessorykeyevent)
    {
        // No state is stored for key presses; the bus event carries the source and the key event
        // exactly as reported.
        BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(accessory1, accessorykeyevent));
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure2(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
