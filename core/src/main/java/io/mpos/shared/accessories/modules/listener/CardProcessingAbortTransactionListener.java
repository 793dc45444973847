/*
 * Reports the end of an abort request; both callbacks pass the DefaultTransaction back, and
 * failure adds the MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingAbortTransactionListener {

    void success(Accessory accessory, DefaultTransaction transaction);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);
}
