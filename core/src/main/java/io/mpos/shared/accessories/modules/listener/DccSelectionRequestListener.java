/*
 * Reports how a DCC selection ended through one of five callbacks, each keyed by the
 * BaseTransaction rather than the accessory; only failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface DccSelectionRequestListener {

    void originalSelected(BaseTransaction transaction);

    void convertedSelected(BaseTransaction transaction);

    void timeout(BaseTransaction transaction);

    void aborted(BaseTransaction transaction);

    void failure(BaseTransaction transaction, MposError error);
}
