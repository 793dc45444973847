/*
 * Declares only a failure callback, which gets the BaseTransaction and its MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface SurchargeSelectionRequestListener {

    void failure(BaseTransaction transaction, MposError error);
}
