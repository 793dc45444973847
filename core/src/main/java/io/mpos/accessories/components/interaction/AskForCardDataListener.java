package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

public interface AskForCardDataListener {

    void success(CardData cardData);

    void aborted(AbortReason reason);

    void failure(MposError error);
}
