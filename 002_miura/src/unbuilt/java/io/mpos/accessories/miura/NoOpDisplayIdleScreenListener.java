/*
 * Listener for idle-screen display requests whose result is not needed; success and failure are
 * both dropped without logging.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public class NoOpDisplayIdleScreenListener implements DisplayIdleScreenListener {

	@Override
	public void success(Accessory acc) {
		// ignore
	}

	@Override
	public void failure(Accessory acc, MposError err) {
		// ignore
	}

}
