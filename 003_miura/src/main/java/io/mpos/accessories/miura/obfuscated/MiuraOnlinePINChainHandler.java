/*
 * Builds a start-transaction command from the transaction's amount, currency and card data, sends
 * it to the Miura accessory, then turns the MiuraResponseOnlinePIN answer into a MiuraPinData.
 * sendRequest and handleResponse share the transaction, the pinRequired flag and the listener
 * given at construction. A successful answer is reported to the listener as cancel, bypass or
 * success, decided by a one-byte data payload. Unsuccessful answers go to notifyError, and onError
 * forwards any error to the listener's failure callback.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraOnlinePINChainHandler extends MiuraResponseHandler {

    /**
     * Gets this handler on every callback, and also the PIN data on success; handleResponse calls
     * it without a null check, and onError does check for null.
     */
    private GenericOperationSuccessCancelBypassFailureListener<MiuraOnlinePINChainHandler, MiuraPinData> listener;
    private DefaultTransaction transaction;
    /**
     * Passed unchanged into StartTransactionCommand; nothing else in this class reads it.
     */
    private boolean pinRequired;

    public MiuraOnlinePINChainHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, boolean pinRequired, GenericOperationSuccessCancelBypassFailureListener<MiuraOnlinePINChainHandler, MiuraPinData> listener) {
        super(accessory);
        this.listener = listener;
        this.transaction = transaction;
        this.pinRequired = pinRequired;
    }

    @Override
    public Class[] getResponseClasses() {
        // Only this response class is handled; handleResponse ignores any other type without
        // calling the listener.
        return new Class[]{MiuraResponseOnlinePIN.class};
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseOnlinePIN) {
            if (isSuccessful(response)) {
                MiuraResponseOnlinePIN responseOnlinePIN = (MiuraResponseOnlinePIN) response;

                MiuraPinData data = new MiuraPinData();
                // The hex strings are decoded to bytes; a null string stays null through fromHex
                // and is stored as null.
                data.setPinBlock(fromHex(responseOnlinePIN.getPinData()));

                data.setKeySerialNumber(fromHex(responseOnlinePIN.getPinKeySerial()));

                // The random data comes from the item tagged MacDataTlv.tag, and the check value
                // from the item tagged SredKeySerialNumberTlv.tag; each is null when its item is
                // absent.
                data.setRandomData(optionalValue(responseOnlinePIN, MacDataTlv.tag));

                data.setCheckValue(optionalValue(responseOnlinePIN, SredKeySerialNumberTlv.tag));

                // The data is built before this check but used only on success. Example: payload
                // {0x08} cancels, {0x0C} bypasses, and {0x08, 0x00} or a null payload goes to
                // success, even if every PinData field is null.
                if (responseOnlinePIN.getData() != null && responseOnlinePIN.getData().length == 1 && responseOnlinePIN.getData()[0] == 8) {
                    // user aborted
                    listener.onOperationCancel(this);

                } else if (responseOnlinePIN.getData() != null && responseOnlinePIN.getData().length == 1 && responseOnlinePIN.getData()[0] == 12) {
                    // pin bypassed
                    listener.onOperationBypass(this);

                } else {
                    listener.onOperationSuccess(this, data);
                }
            } else {
                // An unsuccessful answer produces no success, cancel or bypass callback.
                notifyError();
            }
        }
    }

    // The optional items of the response template: MAC data and SRED key serial number
    private static byte[] optionalValue(MiuraResponse response, byte[] tag) {
        // A null TLV fails the instanceof test just as a primitive one does, and both give null
        // without searching; otherwise the helper's first matching item among the template's items
        // is used.
        PrimitiveTlv tlv = response.getTlv() instanceof ConstructedTlv ? TLVHelper.findFirstPrimitiveItemInArray(tag, ((ConstructedTlv) response.getTlv()).getItems()) : null;
        return tlv != null ? tlv.getValue() : null;
    }

    // The 004 response gives the PIN block and its KSN as hex; none when the answer carries no template (cancel, bypass)
    private static byte[] fromHex(String hex) {
        // Null is checked here so that ByteHelper is never called with it.
        return hex != null ? ByteHelper.fromHexString(hex) : null;
    }

    @Override
    public void sendRequest() {
        // The amount text is formatted with the accessory's locale.
        CurrencyWrapper currency = new CurrencyWrapper(transaction.getCurrency(), this.accessory.getLocale());
        String formattedAmount = currency.formatAmountAndCurrency(transaction.getAmount());

        // Both values are sent as decimal strings, e.g. ISO number 978 becomes "978" and exponent
        // 2 becomes "2".
        String isoNumber = String.format("%d", currency.getIsoNumber());
        String exponent = String.format("%d", currency.getExponent());

        // These defaults are kept for sources without online PIN support.
        String applicationName = null;
        byte[] rawTrack2Data = null;
        boolean isIcc = false;

        switch (transaction.getPaymentDetails().getSource()) {
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                // Magstripe and magstripe fallback both use the raw track 2 and the scheme name.
                PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails());
                rawTrack2Data = magstripeWrapper.getMagstripeInformation().getRawTrack2();
                applicationName = magstripeWrapper.getSchemeName();
                break;
            case NFC_ICC:
                PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
                // NFC ICC uses the masked track 2 equivalent and the application name, and is the
                // only source that sets isIcc.
                rawTrack2Data = iccWrapper.getIccInformation().getRawMaskedTrack2Equivalent();
                applicationName = iccWrapper.getApplicationName();
                isIcc = true;
                break;
            default:
                // This only logs; the command is still sent, with null name and track data and
                // isIcc false.
                Log.w("MiuraOnlinePINChainHandler", "source doesn't support online pin: " + transaction.getPaymentDetails().getSource());
        }
        StartTransactionCommand startTransactionCommand = new StartTransactionCommand(formattedAmount, isoNumber, exponent, pinRequired, applicationName, rawTrack2Data, isIcc);
        MiuraIsoPacket packet = startTransactionCommand.toPacket();
        // Nothing is returned; the device's answer is handled in handleResponse.
        this.accessory.sendData(packet.serialize());
    }

    @Override
    protected void onError(DefaultMposError miuraError) {
        // Errors reach the failure callback only when a listener was given.
        if (listener != null) {
            listener.onOperationFailure(this, miuraError);
        }
    }
}
