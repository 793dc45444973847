/*
 * Idle-screen callback used when AskForCardDataComponent is cancelled before any handler exists.
 * Whether showing the idle screen succeeds or fails, it fails the component with the error it was
 * built with and ignores the display's own failure reason.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;

final class AskForCardDataIdleScreenListener
    implements DisplayIdleScreenListener {
    private AskForCardDataComponent owner;
    private DefaultMposError error;

    AskForCardDataIdleScreenListener(AskForCardDataComponent owner, DefaultMposError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void success(Accessory accessory) {
        this.owner.fail(this.error);
    }

    @Override
    public final void failure(Accessory accessory, MposError reason) {
        this.owner.fail(this.error);
    }
}
