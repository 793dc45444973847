/*
 * Returns the chosen TransactionActionCreditDebitSelectionResponse.Type through success; aborted
 * carries only the accessory, which keeps an abort apart from a failure with an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;

public interface InteractionCreditDebitSelectionListener {

    void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type type);

    void aborted(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
