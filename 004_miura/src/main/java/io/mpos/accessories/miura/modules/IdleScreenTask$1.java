/*
 * Implements the display module's idle-screen listener, but the constructor and both the success
 * and failure callbacks are empty, so the outcome of showing the idle screen is ignored.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

final class IdleScreenTask$1 implements DisplayIdleScreenListener {
    IdleScreenTask$1(IdleScreenTask task) {
    }

    @Override
    public final void success(Accessory accessory) {
    }

    @Override
    public final void failure(Accessory accessory, MposError error) {
    }
}
