/*
 * Ends a card read with the card's details, an abort, or an error.
 */
package io.mpos.accessories.components.card;

import io.mpos.errors.MposError;
import io.mpos.transactions.CardDetails;

public interface ReadCardListener {

    void success(CardDetails cardDetails);

    void aborted();

    void failure(MposError error);
}
