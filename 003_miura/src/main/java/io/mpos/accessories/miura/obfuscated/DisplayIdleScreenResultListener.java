/*
 * Idle-screen callback for DisplayIdleScreenComponent. It clears the owner's running flag first,
 * so isRunning is false inside the listener call, and then forwards success or the display error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

final class DisplayIdleScreenResultListener
    implements DisplayIdleScreenListener {
    private DisplayIdleScreenComponent owner;

    DisplayIdleScreenResultListener(DisplayIdleScreenComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void success(Accessory accessory) {
        this.owner.running = false;
        this.owner.listener.success();
    }

    @Override
    public final void failure(Accessory accessory, MposError error) {
        this.owner.running = false;
        this.owner.listener.failure(error);
    }
}
