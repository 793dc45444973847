package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

public interface AskForConfirmationListener {

    void success(ConfirmationKey confirmationKey);

    void aborted();

    void failure(MposError error);
}
