/*
 * Progress of a DCC selection handler's transaction: started, identified, authorized, completed,
 * or failed with an error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionListener {

    void onStarted(VipaDccSelectionHandler source, BaseTransaction transaction);

    void onIdentified(VipaDccSelectionHandler source, BaseTransaction transaction);

    void onAuthorized(VipaDccSelectionHandler source, BaseTransaction transaction);

    void onCompleted(VipaDccSelectionHandler source, BaseTransaction transaction);

    void onFailure(VipaDccSelectionHandler vipaDccSelectionHandler, MposError error);
}
