package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

public interface AskForNumberListener {

    void success(String number);

    void aborted();

    /**
     * The interaction was aborted for the reason; by default as {@link #aborted()}.
     */
    default void aborted(AbortReason reason) {
        aborted();
    }

    void failure(MposError error);
}
