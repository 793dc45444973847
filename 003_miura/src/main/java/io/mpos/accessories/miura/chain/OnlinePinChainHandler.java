package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.commands.OnlinePinCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

public final class OnlinePinChainHandler extends ChainHandler {

    private GenericOperationSuccessCancelBypassFailureListener listener;
    private DefaultTransaction transaction;
    private boolean pinRequired;

    public OnlinePinChainHandler(final MiuraPaymentAccessory sender, final DefaultTransaction transaction, final boolean pinRequired, final GenericOperationSuccessCancelBypassFailureListener listener) {
        super(sender, null);
        this.listener = listener;
        this.transaction = transaction;
        this.pinRequired = pinRequired;
    }

    @Override
    public final Class[] responseClasses() {
        return new Class[]{
                MiuraResponseOnlinePIN.class
        };
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseOnlinePIN) {
            if (isResponseValid(response)) {
                final MiuraResponseOnlinePIN pinResponse = (MiuraResponseOnlinePIN) response;
                final OnlinePinData data = new OnlinePinData();
                data.setPinBlock(pinResponse.getPinBlock());
                data.setPinKsn(pinResponse.getPinKsn());
                data.setPinMac(pinResponse.getPinMac());
                data.setPinAuxData(pinResponse.getPinAuxData());

                if (response.getData() != null && response.getData().length == 1 && response.getData()[0] == (byte) 0x08) {
                    this.listener.onOperationCancel(this);

                } else if (response.getData() != null && response.getData().length == 1 && response.getData()[0] == (byte) 0x0C) {
                    this.listener.onOperationBypass(this);

                } else {
                    this.listener.onOperationSuccess(this, data);
                }
            } else {
                handleFailure();
            }
        }
    }

    @Override
    public final void start() {

        final CurrencyWrapper currencyWrapper = new CurrencyWrapper(this.transaction.getCurrency(), this.sender.getLocale());
        final String amount = currencyWrapper.formatAmountAndCurrency(this.transaction.getAmount());
        final String currencyCode = String.format("%d", currencyWrapper.getIsoNumber());
        final String currencyExponent = String.format("%d", currencyWrapper.getExponent());

        byte[] secondTrack = null;
        String scheme = null;
        switch (this.transaction.getPaymentDetails().getSource()) {

        case MAGNETIC_STRIPE:
        case MAGNETIC_STRIPE_FALLBACK:
            final PaymentDetailsMagstripeWrapper msWrapper = new PaymentDetailsMagstripeWrapper(this.transaction.getPaymentDetails());
            secondTrack = msWrapper.getMagstripeInformation().getRawTrack2();
            scheme = msWrapper.getSchemeName();
            break;

        default:
            Log.w("MiuraOnlinePINChainHandler", "source doesn't support online pin: " + this.transaction.getPaymentDetails().getSource());
            break;
        }

        final OnlinePinCommand command = new OnlinePinCommand(amount, currencyCode, currencyExponent, this.pinRequired, scheme, secondTrack);
        final MiuraMessage pinCmd = command.buildMessage();
        this.sender.sendData(pinCmd.serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onOperationFailure(this, error);
        }
    }
}
