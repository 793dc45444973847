/*
 * Drives on-device prompts for a payment transaction: a confirmation request and a credit or debit
 * choice, plus answers that come back through continueWithAction. A confirmation registers a
 * MiuraInteractionChainHandler on the accessory and removes it before reporting. The credit or
 * debit choice runs an AskForNumberComponent and maps the number entered to a selection type. The
 * listener of the latest credit or debit request is kept in a field so that a later
 * CREDIT_DEBIT_SELECTION action can complete it. DCC and surcharge requests are refused at once.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryInteractionListener;
import io.mpos.accessories.miura.obfuscated.AskForNumberComponent;
import io.mpos.accessories.miura.obfuscated.MiuraInteractionChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.SurchargeSelectionRequestListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MiuraInteractionModule extends AbstractInteractionModule {

    /**
     * Set by each requestCreditDebitSelection call and read by continueWithAction; a newer request
     * replaces the older listener.
     */
    private InteractionCreditDebitSelectionListener creditDebitListener;

    public MiuraInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    private MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory) mAccessory);
    }


    /**
     * The listener is called without a null check on both result and error, so it must not be
     * null.
     */
    public void requestConfirmation(final InteractionConfirmationListener listener) {
        MiuraInteractionChainHandler handler = new MiuraInteractionChainHandler((MiuraPaymentAccessory)mAccessory, new AccessoryInteractionListener() {
            @Override
            public void onInteractionResult(MiuraInteractionChainHandler handler, InteractionResult result) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.success(mAccessory, result);
            }

            @Override
            public void onError(MiuraInteractionChainHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, mposError);

            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    public void requestApplicationSelection(List<ApplicationInformation> list, String[] strings, InteractionApplicationSelectionListener interactionApplicationSelectionListener) {
    }

    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener interactionCheckingSavingsSelectionListener) {
    }

    /**
     * Asks for one number with auto confirm on. '1' becomes CREDIT and '2' becomes DEBIT. Any
     * other input, such as '3', calls this method again, which builds a new component and stores
     * the same listener once more.
     */
    public void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener) {
        this.creditDebitListener = listener;
        AskForNumberInteractionParameters parameters = new AskForNumberInteractionParameters.Builder(new int[]{
                57,
                58,
                59
        }).autoConfirm(true).numberFormat(1, 0).build();

        AskForNumberComponent numberComponent = new AskForNumberComponent((MiuraPaymentAccessory) mAccessory, parameters, new AskForNumberListener() {
            @Override
            public void success(String result) {
                if (result.equals("1")) {
                    notifyCreditDebitSelected(TransactionActionCreditDebitSelectionResponse.Type.CREDIT, listener);
                } else if (result.equals("2")) {
                    notifyCreditDebitSelected(TransactionActionCreditDebitSelectionResponse.Type.DEBIT, listener);
                } else {
                    requestCreditDebitSelection(listener);
                }
            }

            @Override
            public void aborted(AbortReason abortReason) {
                notifyCreditDebitAborted(listener);
            }

            @Override
            public void failure(MposError error) {
                notifyCreditDebitFailed(error, listener);
            }

            // A skip is logged as an error and then handled as a user abort, so the listener
            // receives aborted.
            public void skip() {
                Log.e("MiuraInteractionModule", "Skip not implemented");

                aborted(AbortReason.USER_ABORTED);
            }
        });
        numberComponent.start();
    }

    /**
     * This helper and the two after it drop the notice when the listener is null.
     */
    private void notifyCreditDebitSelected(TransactionActionCreditDebitSelectionResponse.Type type, InteractionCreditDebitSelectionListener listener) {
        if (listener != null) {
            listener.success((MiuraPaymentAccessory) mAccessory, type);
        }
    }

    private void notifyCreditDebitAborted(InteractionCreditDebitSelectionListener listener) {
        if (listener != null) {
            listener.aborted((MiuraPaymentAccessory) mAccessory);
        }
    }

    private void notifyCreditDebitFailed(MposError error, InteractionCreditDebitSelectionListener listener) {
        if (listener != null) {
            listener.failure((MiuraPaymentAccessory) mAccessory, error);
        }
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // For this action the response must be a TransactionActionCreditDebitSelectionResponse, or
        // the cast throws. Its type goes to the stored listener, and every other action is left to
        // the base class.
        if(action == TransactionAction.CREDIT_DEBIT_SELECTION) {
            TransactionActionCreditDebitSelectionResponse creditDebitResponse = (TransactionActionCreditDebitSelectionResponse) response;
            if (creditDebitListener != null) {
                creditDebitListener.success(mAccessory, creditDebitResponse.getType());
            }
        } else {
            super.continueWithAction(action, response);
        }
    }


    /**
     * DCC selection is not offered here; the call throws UnsupportedOperationException instead of
     * reporting through the listener.
     */
    public void requestDccSelection(BaseTransaction baseTransaction, DccSelectionRequestListener dccSelectionRequestListener) {
        throw new UnsupportedOperationException("Not able to request DCC selection on unsupported device.");
    }

    /**
     * Surcharge selection fails at once with an UNKNOWN error against the origin transaction, and
     * no prompt is shown.
     */
    public void requestSurchargeSelection(BaseTransaction originTransactionParent, SurchargeSelectionRequestListener listener) {
        listener.failure(originTransactionParent, new DefaultMposError(ErrorType.UNKNOWN));
    }
}
