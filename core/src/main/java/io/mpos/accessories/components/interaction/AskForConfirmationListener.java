package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;
import io.mpos.errors.MposError;

public interface AskForConfirmationListener extends ErrorListener {

    void success(ConfirmationKey confirmationKey);

    /**
     * The interaction was aborted. Two generations: aborted() and aborted(reason); a listener implements one,
     * and each call reaches it through the other.
     */
    default void aborted() {
        aborted(AbortReason.USER_ABORTED);
    }

    default void aborted(AbortReason reason) {
        aborted();
    }

    void failure(MposError error);
}
