/*
 * Sends the one transaction command that follows the DCC step. The command is picked from four
 * variants by two things: whether conversion was applied, and whether the transaction is flagged
 * to be overwritten as a refund. The module expects no responses, and its response, error and
 * failure callbacks do nothing, so it is finished once start has sent its command.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.TransactionMode;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;

public final class VipaDccOutcomeHandler implements VipaCommandModule {
    private DefaultTransaction transaction;
    private VipaAccessoryIo accessoryIo;

    public VipaDccOutcomeHandler(DefaultTransaction transaction, VipaAccessoryIo accessoryIo) {
        this.transaction = transaction;
        this.accessoryIo = accessoryIo;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.emptyList();
    }

    @Override
    public final void start() {
        // Worked out once and passed to all four command factories, so each variant carries the
        // offline mode.
        boolean offline = this.transaction.getMode() == TransactionMode.OFFLINE;
        // Any status other than APPLIED takes the unconverted branch, including a null status.
        // getDccDetails must not return null here, because it is dereferenced with no check.
        if (this.transaction.getDccDetails().getStatus() != DccStatus.APPLIED) {
            if (this.transaction.isOverwriteTypeToRefund()) {
                // The refund type comes from the accessory, not from the transaction.
                this.accessoryIo.send(TransactionCommand.fromTransactionType(offline, this.accessoryIo.getAccessory().getRefundType()));
                return;
            } else {
                this.accessoryIo.send(TransactionCommand.offlineOnly(offline));
                return;
            }
        } else {
            // When DCC is applied, the amount and currency sent are the converted ones from the
            // DCC details, not the transaction's own.
            BigDecimal convertedAmount = this.transaction.getDccDetails().getConvertedAmount();
            CurrencyWrapper wrapper = new CurrencyWrapper(this.transaction.getDccDetails().getConvertedCurrency());
            if (this.transaction.isOverwriteTypeToRefund()) {
                this.accessoryIo.send(TransactionCommand.forAmount(convertedAmount, wrapper, offline));
                return;
            } else {
                this.accessoryIo.send(TransactionCommand.forAmountOnline(convertedAmount, wrapper, offline));
                return;
            }
        }
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        return;
    }

    @Override
    public final void handleError(VipaResponse response) {
        return;
    }

    @Override
    public final void onFailure(MposError error) {
        return;
    }
}
