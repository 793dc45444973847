/*
 * Drives the amount-display and PIN step of a payment on the terminal. start chooses the amount
 * and currency, using the DCC-converted pair when DCC is applied, and a label from the payment
 * details. It then sends either a pre-entered-PIN command or an amount-template command. Replies
 * and error status words become SessionListener callbacks, and online PIN data with its key serial
 * number is delivered through onResponse.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.util.CurrencyWrapperFactory;
import io.mpos.accessories.vipa.util.DefaultCurrencyWrapperFactory;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.accessories.vipa.util.VipaSoftwareVersion;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.transactions.DccStatus;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

public final class VipaPaymentHandler implements VipaCommandModule {

    private DefaultTransaction transaction;
    /**
     * Passed unchanged into whichever command start sends.
     */
    private boolean onlineCapable;
    private CurrencyWrapperFactory currencyWrapperFactory;
    private VipaAccessoryIo accessory;
    private EmptyHolder callbacks;
    private SessionListener listener;

    /**
     * Terminals at or above this software version may take the pre-entered-PIN path.
     */
    private static final VipaSoftwareVersion MIN_SOFTWARE_VERSION = new VipaSoftwareVersion("6.6.1.3");

    public VipaPaymentHandler(DefaultTransaction transaction, boolean onlineCapable, DefaultCurrencyWrapperFactory currencyWrapperFactory, VipaAccessoryIo accessory, EmptyHolder callbacks, SessionListener listener) {
        this.transaction = transaction;
        this.onlineCapable = onlineCapable;
        this.currencyWrapperFactory = currencyWrapperFactory;
        this.accessory = accessory;
        this.callbacks = callbacks;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        // Three reply kinds are awaited: card data carrying online PIN, a solicited status, and
        // card status messages.
        return Arrays.asList(new CardDataRequestRule(),
                new SolicitedStatusMessage(),
                new CardStatusMessage());
    }

    @Override
    public final void start() {
        BigDecimal amount = this.transaction.getAmount();
        CurrencyWrapper currency = this.currencyWrapperFactory.create(this.transaction.getCurrency());
        // When DCC is applied, amount and currency are replaced together, so a converted amount is
        // never paired with the original currency.
        if (this.transaction.getDccDetails().getStatus() == DccStatus.APPLIED) {
            amount = this.transaction.getDccDetails().getConvertedAmount();
            currency = this.currencyWrapperFactory.create(this.transaction.getDccDetails().getConvertedCurrency());
        }

        String s = null;
        // Contact and contactless sources label the prompt with the application name, and
        // magstripe sources with the scheme name. Any other source leaves the label null.
        switch (this.transaction.getPaymentDetails().getSource()) {
            case ICC:
            case NFC_ICC:
            case NFC_MAGSTRIPE: {
                final PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((PaymentDetails) this.transaction.getPaymentDetails());
                s = paymentDetailsIccWrapper.getApplicationName();
                break;
            }
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK: {
                final PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(this.transaction.getPaymentDetails());
                s = paymentDetailsMagstripeWrapper.getSchemeName();
                break;
            }
            default:
                break;
        }
        String extractedbla = s;
        CurrencyWrapper currencyWrapper = currency;
        BigDecimal bigDecimal = amount;
        VipaPaymentHandler localN = this;
        // Whether the UI_CHANGES_Q3_2021 terminal feature is enabled is passed to both command
        // types.
        boolean localBf = localN.accessory.getAccessory().isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021);

        VipaPaymentAccessory paymentAccessory = localN.accessory.getAccessory();
        VipaPaymentHandler vipaModuleS = localN;

        VipaSoftwareVersion currentSoftwareVersion = new VipaSoftwareVersion(localN.accessory.getAccessory().getAccessoryDetails().getSoftwareVersion());
        boolean b = vipaModuleS.transaction.getPaymentDetails().getSource() == PaymentDetailsSource.ICC &&
                currentSoftwareVersion.isGreaterThanOrEqualTo(MIN_SOFTWARE_VERSION) &&
                paymentAccessory.getCardAppConfiguration().isOnlinePinPartOfEmvTrans();
        localN = vipaModuleS;
        if (b) {
            PreEnteredPinCommand preEnteredPinCommand = new PreEnteredPinCommand(bigDecimal, currencyWrapper, onlineCapable, localBf, extractedbla);
            localN.accessory.send(preEnteredPinCommand);
        } else {
            AmountTemplateCommand amountTemplateCommand = new AmountTemplateCommand(bigDecimal, currencyWrapper, onlineCapable, localBf, extractedbla);
            localN.accessory.send(amountTemplateCommand);
        }
    }

    @Override
    public final void handleResponse(VipaResponse vipaResponse, ExpectedResponse responseType) {
        VipaResponse response = vipaResponse;
        ExpectedResponse type = responseType;
        if (type instanceof CardDataRequestRule) {
            // The PIN block and its key serial number are both taken from the same response, are
            // assumed present, and reach the listener as raw bytes.
            this.listener.onResponse(this, OnlinePinData.fromTlv(TagExtractor.extractFirstPrimitive(OnlinePinData.tag, response.getTlv())).getValue(), OnlinePinKsn.fromTlv(TagExtractor.extractFirstPrimitive(OnlinePinKsn.tag, response.getTlv())).getValue());
        }
        else if (type instanceof SolicitedStatusMessage) {
            this.listener.onStarted(this);
        }
        else if (type instanceof CardStatusMessage) {
            CardStatusMessage.CardStatusFlags cardStatusFlags = CardStatusMessage.parseCardStatus(response.getTlv());
            // A card status message matters only when it reports no card present, which is
            // signalled through onCommand. A status with a card present is ignored.
            if (!cardStatusFlags.isCardPresent()) {
                this.listener.onCommand(this);
            }
        }
    }

    @Override
    public final void handleError(VipaResponse vipaResponse) {

        VipaResponse response = vipaResponse;

        // status word 9F 41 carries a PIN return code
        if (response.getSw1() == -97 && response.getSw2() == 65) {
            // Status bytes are signed, so the 0x9F test above compares against -97 and 0x41
            // against 65. On a match, the PIN return code tag decides the outcome.
            PrimitiveTlv tlv = TagExtractor.extractFirstPrimitive(PinDataTag.tag, response.getTlv());
            if (tlv != null && tlv.getValue() != null) {
                // Only the first byte of the return code is read: 2 calls onCompleted, 20 calls
                // onEnded and 21 calls onStarted. Any other value reports an accessory error.
                switch (tlv.getValue()[0]) {
                    case 2: {
                        this.listener.onCompleted(this);
                        break;
                    }
                    case 20: {
                        this.listener.onEnded(this);
                        break;
                    }
                    case 21: {
                        this.listener.onStarted(this);
                        break;
                    }
                    default: {
                        this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "PIN return code tag data unknown"));
                        return;
                    }
                }
            }
            else {
                this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "PIN return code tag data not even found"));
            }
        }
        else {
            // Any other status word is reported with both bytes in hex.
            this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
        }
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }
}
