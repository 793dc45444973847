/*
 * Handles the reply to a system information request. Success stores the reported details and type
 * on the accessory, then calls access$1000 and access$1100 in that order, the latter with the same
 * listener. Failure hands the error to that listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraPaymentAccessoryClosure9
    implements SystemGetInformationListener
{

    public final void success(Accessory accessory1, AccessoryDetails accessorydetails, AccessoryType accessorytype)
    {
        accessory.mAccessoryDetails = accessorydetails;
        // An UNKNOWN type in the reply keeps whatever type the accessory already had.
        if (!AccessoryType.UNKNOWN.equals(accessorytype))
        {
            accessory.mAccessoryType = accessorytype;
        }
        ((DefaultAccessoryDetails)accessory.mAccessoryDetails).setAccessoryType(accessory.mAccessoryType);
        MiuraPaymentAccessory.access$1000(accessory);
        MiuraPaymentAccessory.access$1100(accessory, listener);
    }

    public final void failure(Accessory accessory1, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure9(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
