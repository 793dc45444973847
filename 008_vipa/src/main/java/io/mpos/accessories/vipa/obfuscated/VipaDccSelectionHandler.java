/*
 * Asks the terminal to show a DCC choice built from the original and converted amounts, then
 * reports the result through a TransactionListener. start sends one VipaDccCommand. handleResponse
 * acts only on DccSelectionMessage responses and turns each parsed status into one listener
 * callback. UserInputMessage and SolicitedEmptyMessage responses are accepted but produce nothing.
 * Error status words and failures go to onFailure, except one status word pair, which is reported
 * as completion.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.DccDetails;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public final class VipaDccSelectionHandler implements VipaCommandModule {
    private final String terminalCurrency;
    private DefaultTransaction transaction;
    private VipaAccessoryIo accessoryIo;
    private Locale locale;
    private TransactionListener listener;

    public VipaDccSelectionHandler(String terminalCurrency, BaseTransaction transaction, VipaAccessoryIo accessoryIo, Locale locale, TransactionListener listener) {
        // The cast throws ClassCastException at construction if the transaction is not a
        // DefaultTransaction. A null still passes the cast and is rejected later by start.
        this.transaction = (DefaultTransaction)transaction;
        this.accessoryIo = accessoryIo;
        this.locale = locale;
        this.listener = listener;
        this.terminalCurrency = terminalCurrency;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        // The terminal may send all three types while the choice is on screen, but only the first
        // one leads to a callback.
        return Arrays.asList(new ExpectedResponse[]{new DccSelectionMessage(), new UserInputMessage(), new SolicitedEmptyMessage()});
    }

    @Override
    public final void start() {
        // These checks run before anything is sent, so a missing transaction or missing DCC
        // details throws from start instead of reaching the listener.
        if (this.transaction == null) {
            throw new IllegalArgumentException("Transaction cannot be null");
        } else if (this.transaction.getDccDetails() == null) {
            throw new IllegalArgumentException("DCC details cannot be null");
        } else {
            DccDetails dccDetails = this.transaction.getDccDetails();
            // The command is built from the terminal currency, the transaction's original currency
            // and amount, and the converted currency, amount and conversion hint from the DCC
            // details, shown in the given locale.
            VipaDccCommand command = new VipaDccCommand(this.terminalCurrency, this.transaction.getCurrency(), this.transaction.getAmount(), dccDetails.getConvertedCurrency(), dccDetails.getConvertedAmount(), -1, dccDetails.getConversionHint(), this.locale);
            this.accessoryIo.send(command);
        }
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        // Responses of the other accepted types arrive here and are dropped without any callback.
        if (expected instanceof DccSelectionMessage) {
            DccSelectionMessage message = (DccSelectionMessage)expected;
            DccSelectionMessage.Status status;
            // A status that cannot be parsed is reported as an ACCESSORY_ERROR, not ignored.
            if ((status = DccSelectionMessage.parseStatus(response.getTlv())) == null) {
                this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Handle message aborted as extracted status is null"));
                return;
            } else {
                // Each status has its own callback: ORIGINAL_SELECTED goes to onStarted,
                // CONVERSION_SELECTED to onIdentified, TIMEOUT_OCCURRED to onAuthorized and
                // USER_ABORTED to onCompleted. The listener has to read the outcome from which
                // callback fires, not from the callback's name.
                switch(status) {
                    case ORIGINAL_SELECTED:
                        this.listener.onStarted(this, this.transaction);
                        return;
                    case CONVERSION_SELECTED:
                        this.listener.onIdentified(this, this.transaction);
                        return;
                    case TIMEOUT_OCCURRED:
                        this.listener.onAuthorized(this, this.transaction);
                        return;
                    case USER_ABORTED:
                        this.listener.onCompleted(this, this.transaction);
                        return;
                    default:
                        this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Status not found"));
                }
            }
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // sw1 and sw2 are compared as signed bytes, so -97 matches the byte 0x9F. Only this exact
        // pair is routed to onCompleted, the same callback used for USER_ABORTED.
        if (response.getSw1() == -97 && response.getSw2() == 67) {
            this.listener.onCompleted(this, this.transaction);
        } else {
            // Every other pair becomes an ACCESSORY_ERROR whose text ends with the hex of sw1
            // followed directly by the hex of sw2.
            this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
        }
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }
}
