/*
 * Implements the idle-screen display callback with both outcomes ignored, for callers that must
 * supply a listener but need no result.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public final class NoOpIdleScreenListener implements DisplayIdleScreenListener {

	@Override
    public final void success(Accessory accessory) {
		// no operation
	}

	@Override
    public final void failure(Accessory accessory, MposError error) {
		// no operation
	}

}
