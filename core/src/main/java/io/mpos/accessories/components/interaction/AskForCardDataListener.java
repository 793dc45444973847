/*
 * Ends a keyed card-data entry with the data, an abort and its reason, or an error.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;
import io.mpos.errors.MposError;

public interface AskForCardDataListener extends ErrorListener {

    void success(CardData cardData);

    void aborted(AbortReason reason);

    void failure(MposError error);
}
