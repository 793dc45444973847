package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;
import io.mpos.errors.MposError;

public interface AskForNumberListener extends ErrorListener {

    void success(String number);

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

    /**
     * The cardholder skipped the entry; by default as aborted by the user.
     */
    default void skip() {
        aborted(AbortReason.USER_ABORTED);
    }

    void failure(MposError error);
}
