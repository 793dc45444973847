/*
 * Handles registration for card status updates. Success records whether a card is inserted and
 * continues through access$2400 with the same listener. Failure reports the error to that
 * listener. Each later card event is passed to a helper chosen by its kind and is then posted on
 * the shared event bus.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;

final class MiuraPaymentAccessoryClosure13
    implements AccessoryCardStatusUpdateListener
{

    public final void success(Accessory accessory1, AccessoryCardEvent accessorycardevent)
    {
        // Any event other than INSERTED, including REMOVED, leaves mCardPresent false.
        accessory.mCardPresent = accessorycardevent == AccessoryCardEvent.INSERTED;
        MiuraPaymentAccessory.access$2400(accessory, listener);
    }

    public final void failure(Accessory accessory1, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    public final void update(Accessory accessory1, AccessoryCardEvent accessorycardevent)
    {
        switch (accessorycardevent)
        {
        case INSERTED:
            MiuraPaymentAccessory.access$2500(accessory, true);
            break;
        case REMOVED:
            MiuraPaymentAccessory.access$2600(accessory, false);
            break;
        // Events that are neither INSERTED nor REMOVED call no helper, but they are still posted
        // below.
        default:
            break;
        }
        BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(accessory1, accessorycardevent));
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure13(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
