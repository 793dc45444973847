/*
 * Turns the digit entered on the terminal into a credit or debit choice for
 * MiuraInteractionModule.requestCreditDebitSelection, and passes abort and failure through as they
 * arrive. Each call to the listener is skipped when it is null.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;

final class MiuraInteractionModule$2 implements AskForNumberListener {

    MiuraInteractionModule$2(MiuraInteractionModule module, InteractionCreditDebitSelectionListener listener) {
        this.module = module;
        this.listener = listener;
    }

    private MiuraInteractionModule module;
    private InteractionCreditDebitSelectionListener listener;

    /**
     * Only the exact strings "1" (credit) and "2" (debit) are accepted. For example, "3" or "12"
     * starts a fresh prompt through the module, which also stores the listener again, so the
     * prompt repeats until a valid digit, an abort or a failure.
     */
    @Override
    public final void success(String number) {
        if (number.equals("1")) {
            if (this.listener != null) {
                this.listener.success((MiuraPaymentAccessory) this.module.mAccessory, TransactionActionCreditDebitSelectionResponse.Type.CREDIT);
            }
            return;
        }
        if (number.equals("2")) {
            if (this.listener != null) {
                this.listener.success((MiuraPaymentAccessory) this.module.mAccessory, TransactionActionCreditDebitSelectionResponse.Type.DEBIT);
            }
            return;
        }
        // Any other input: ask again
        this.module.requestCreditDebitSelection(this.listener);
    }

    @Override
    public final void aborted() {
        if (this.listener != null) {
            this.listener.aborted((MiuraPaymentAccessory) this.module.mAccessory);
        }
    }

    @Override
    public final void failure(MposError error) {
        if (this.listener != null) {
            this.listener.failure((MiuraPaymentAccessory) this.module.mAccessory, error);
        }
    }
}
