/*
 * Maps the SecureDataHandler outcome to the caller's listener for AskForCardDataComponent. Entered
 * values become DefaultCardData on success, a finish without data becomes a user abort, and an
 * error goes through the component's fail.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.errors.MposError;

final class AskForCardDataInitializationListener
    implements InitializationListener {
    private AskForCardDataComponent owner;

    AskForCardDataInitializationListener(AskForCardDataComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onInitialized(String pan, String expirationDate, String cvv) {
        DefaultCardData cardData = new DefaultCardData(pan, expirationDate, cvv);
        // reset runs before the listener is called, so the component is already idle and startable
        // again inside the success callback.
        this.owner.reset();
        this.owner.listener.success(cardData);
    }

    @Override
    public final void onFinished() {
        this.owner.reset();
        this.owner.listener.aborted(AbortReason.USER_ABORTED);
    }

    @Override
    public final void onError(MposError error) {
        this.owner.fail(error);
    }
}
