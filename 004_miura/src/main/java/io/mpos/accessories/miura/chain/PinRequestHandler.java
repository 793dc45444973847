/*
 * Asks the terminal for an online PIN. start builds an application label command from the
 * transaction's amount, currency and card data. The single online PIN response is then mapped to
 * cancel, bypass, success or failure on the operation listener. The transaction and the PIN flag
 * are fixed at construction.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.commands.ApplicationLabelCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

public final class PinRequestHandler extends AbstractMiuraHandler {

    private GenericOperationSuccessCancelBypassFailureListener operationListener;
    private DefaultTransaction transaction;
    private boolean pinRequired;

    public PinRequestHandler(final MiuraPaymentAccessory sender, final DefaultTransaction transaction, final boolean pinRequired, final GenericOperationSuccessCancelBypassFailureListener listener) {
        // The base listener is null, so every outcome goes through operationListener.
        super(sender, null);
        this.operationListener = listener;
        this.transaction = transaction;
        this.pinRequired = pinRequired;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseOnlinePIN.class
        };
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseOnlinePIN) {
            if (isOkResponse(response)) {
                final MiuraResponseOnlinePIN pinResponse = (MiuraResponseOnlinePIN) response;

                // Only a one-byte data field can mean cancel or bypass: 0x08 cancels and 0x0C
                // bypasses. Any other OK data counts as a PIN entry.
                if (response.getData() != null && response.getData().length == 1 && response.getData()[0] == (byte) 0x08) {
                    this.operationListener.onOperationCancel(this);

                } else if (response.getData() != null && response.getData().length == 1 && response.getData()[0] == (byte) 0x0C) {
                    this.operationListener.onOperationBypass(this);

                } else {
                    // The PIN block and key serial number are returned as a pair, in that order.
                    this.operationListener.onOperationSuccess(this, new TwoValueHolder<String, String>(pinResponse.getPinData(), pinResponse.getPinKeySerial()));
                }
            } else {
                // A response that is not OK fails the handler through the base class error path.
                failWithAccessoryError();
            }
        }
    }

    @Override
    public final void start() {

        // The currency code and exponent are sent as decimal strings. For example, ISO number 978
        // becomes "978" and exponent 2 becomes "2".
        final CurrencyWrapper currencyWrapper = new CurrencyWrapper(this.transaction.getCurrency());
        final String amount = currencyWrapper.formatAmountWithSymbol(this.transaction.getAmount());
        final String currencyCode = String.format("%d", currencyWrapper.getIsoNumber());
        final String currencyExponent = String.format("%d", currencyWrapper.getExponent());

        byte[] secondTrack = null;
        String scheme = null;
        // Only magnetic stripe sources, including fallback, supply the raw track 2 and the scheme
        // name.
        switch (this.transaction.getPaymentDetails().getSource()) {

        case MAGNETIC_STRIPE:
        case MAGNETIC_STRIPE_FALLBACK:
            final PaymentDetailsMagstripeWrapper msWrapper = new PaymentDetailsMagstripeWrapper(this.transaction.getPaymentDetails());
            secondTrack = msWrapper.getMagstripeInformation().getRawTrack2();
            scheme = msWrapper.getSchemeName();
            break;

        default:
            // Other sources are only logged; the command is still sent, with a null scheme and
            // track.
            Log.w("MiuraOnlinePINChainHandler", "source doesn't support online pin: " + this.transaction.getPaymentDetails().getSource());
            break;
        }

        // The pinRequired flag from the constructor is passed to the terminal unchanged.
        final ApplicationLabelCommand command = new ApplicationLabelCommand(amount, currencyCode, currencyExponent, this.pinRequired, scheme, secondTrack);
        this.accessory.sendData(command.toFrame().serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        // Failures are dropped when no listener was given.
        if (this.operationListener != null) {
            this.operationListener.onOperationFailure(this, error);
        }
    }
}
