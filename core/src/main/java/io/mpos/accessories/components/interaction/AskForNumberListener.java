package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

public interface AskForNumberListener {

    void success(String number);

    void aborted();

    void failure(MposError error);
}
