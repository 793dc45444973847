/*
 * Handles the reply to a system information request during accessory setup, copying the reported
 * details and type onto the owning accessory before setup continues.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

class MiuraPaymentAccessoryClosure11 implements SystemGetInformationListener {

	final MiuraPaymentAccessory owner;
	final SuccessFailureListener listener;

	MiuraPaymentAccessoryClosure11(MiuraPaymentAccessory owner, SuccessFailureListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void success(
			Accessory acc,
			AccessoryDetails details,
			AccessoryType accessoryType) {
		// Details are replaced unconditionally, even when the type is kept.
		owner.mAccessoryDetails = details;
		// keep the previously known type if the accessory reports an unknown one
		if (!AccessoryType.UNKNOWN.equals(accessoryType)) {
			owner.mAccessoryType = accessoryType;
		}
		// Details are applied before continuing, so later setup steps see them.
		owner.applyAccessoryDetails();

		owner.continueSetupAfterInformation(listener);
	}

	@Override
	public void failure(Accessory acc, MposError err) {
		// On failure setup stops here and the owner's fields keep their previous values.
		listener.onFailure(err);
	}

}
