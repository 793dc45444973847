/*
 * Relays a VIPA transaction's flow events to the start-transaction listener. Final outcomes (card
 * read, approval, identification, decline, cancel, EMV error, failure, manual application
 * selection) first remove the reporting handler from the handler chain and then notify the
 * listener. Intermediate events such as the PIN request, additional info, DCC and language
 * questions leave the chain untouched. Additional info screens are shown through the progress
 * reporter before the follow-up callback runs.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.displayupdate.TransactionProgressReporter;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.modules.VipaCardProcessingModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.EmptySuccessListener;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

import java.util.List;
import java.util.Locale;

public final class TransactionFlowHandler implements TransactionFlowListener {
    /**
     * One reporter per flow handler, used only to show additional info before continuing.
     */
    private final TransactionProgressReporter progressReporter = new TransactionProgressReporter();
    private CardProcessingStartTransactionListener startListener;
    /**
     * Held as the generic card module; used here only to request the PIN.
     */
    private AbstractCardProcessingModule cardModule;
    private VipaAccessoryHandlerChain connection;

    private VipaPaymentAccessory accessory;
    private VipaDisplayUpdater displayUpdater;

    public TransactionFlowHandler(VipaCardProcessingModule cardModule, CardProcessingStartTransactionListener listener, VipaPaymentAccessory accessory, VipaAccessoryHandlerChain connection, VipaDisplayUpdater displayUpdater) {
        this.cardModule = cardModule;
        this.startListener = listener;
        this.accessory = accessory;
        this.connection = connection;
        this.displayUpdater = displayUpdater;
    }

    @Override
    public void onCardRead(VipaNfcTransactionHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType,
                           MagstripeInformation data) {
        // Removing first means the chain no longer holds the finished handler by the time the
        // listener reacts.
        connection.removeHandler(handler);
        startListener.alternativeCard(accessory, transaction, cardType, data, false);
    }

    @Override
    public void onApproved(VipaCommandModule source, DefaultTransaction transaction) {
        connection.removeHandler(source);
        startListener.approved(accessory, transaction);
    }

    @Override
    public void onAdditionalInfo(final DefaultTransaction transaction, AdditionalInfo additionalInfo) {
        // The handler stays in the chain here; online authorization is requested only after every
        // additional info screen has been shown, or at once if there is none.
        notifyAdditionalInfo(additionalInfo, transaction, new EmptySuccessListener() {
            @Override
            public void onOperationSuccess() {
                startListener.onlineAuthorization(accessory, transaction);
            }
        });
    }

    @Override
    public void onPinRequested(final DefaultTransaction transaction) {
        // The transaction moves to AWAITING_PIN and the PIN display starts before the card module
        // is asked for the PIN.
        displayUpdater.startPinEntry(transaction);
        cardModule.requestPIN(transaction, false, new CardProcessingRequestPINListener() {
            @Override
            public void success(PaymentAccessory aAccessory, DefaultTransaction transaction, byte[] pinData,
                                byte[] pinKsn, byte[] macData, byte[] macKsn) {
                // The PIN block and its KSN are stored as hex in the card's ICC information, and
                // MAC data and MAC KSN only when present. Online authorization then names the
                // accessory given by the callback.
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((PaymentDetails) transaction.getPaymentDetails());
                IccInformation iccInformation = wrapper.getIccInformation();
                iccInformation.setPinData(ByteHelper.toHexShortString(pinData));
                iccInformation.setPinKSN(ByteHelper.toHexShortString(pinKsn));
                if (macData != null) iccInformation.setMacData(ByteHelper.toHexShortString(macData));
                if (macKsn != null) iccInformation.setMacKSN(ByteHelper.toHexShortString(macKsn));
                startListener.onlineAuthorization(aAccessory, transaction);
            }

            // Each non-success outcome becomes a cancel with its own reason: user cancel, card
            // removed, bypass as opt-out, and timeout as PIN timeout.
            @Override
            public void cancel(PaymentAccessory aAccessory, DefaultTransaction transaction) {
                startListener.cancel(aAccessory, transaction, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
            }

            @Override
            public void cardRemoved(PaymentAccessory aAccessory, DefaultTransaction transaction) {
                startListener.cancel(aAccessory, transaction, AbstractCardProcessingModule.CancelReason.CARD_REMOVED);
            }

            @Override
            public void bypass(PaymentAccessory aAccessory, DefaultTransaction transaction) {
                startListener.cancel(aAccessory, transaction, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
            }

            @Override
            public void timeout(PaymentAccessory aAccessory, DefaultTransaction transaction) {
                startListener.cancel(aAccessory, transaction, AbstractCardProcessingModule.CancelReason.PIN_TIMED_OUT);
            }

            // A PIN failure is passed on with its error, not turned into a cancel.
            @Override
            public void failure(PaymentAccessory aAccessory, DefaultTransaction transaction, MposError error) {
                startListener.failure(aAccessory, transaction, error);
            }
        });
    }

    @Override
    public boolean shouldContinueAfterIdentification(DefaultTransaction transaction) {
        // The listener decides synchronously, and its answer is returned as is.
        return startListener.continueAfterIdentification(accessory, transaction);
    }

    @Override
    public void onIdentified(VipaCommandModule source, DefaultTransaction transaction) {
        connection.removeHandler(source);
        startListener.identified(accessory, transaction);
    }

    @Override
    public boolean shouldShowDccSelection(DefaultTransaction transaction) {
        return startListener.dccSelection(accessory, transaction);
    }

    @Override
    public void onDeclined(VipaCommandModule source, final DefaultTransaction transaction, AdditionalInfo additionalInfo) {
        // Unlike onAdditionalInfo, the handler is removed at once, before any info screen; the
        // decline is reported only after those screens.
        connection.removeHandler(source);
        notifyAdditionalInfo(additionalInfo, transaction, new EmptySuccessListener() {
            @Override
            public void onOperationSuccess() {
                startListener.declined(accessory, transaction);
            }
        });
    }

    @Override
    public void onCancelled(VipaCommandModule source, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {
        connection.removeHandler(source);
        startListener.cancel(accessory, transaction, reason);
    }

    @Override
    public void onEmvError(VipaCommandModule source, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        connection.removeHandler(source);
        startListener.emvError(accessory, transaction, emvErrorType, fallbackStatus);
    }

    @Override
    public void onFailure(VipaCommandModule source, DefaultTransaction transaction, MposError error) {
        connection.removeHandler(source);
        startListener.failure(accessory, transaction, error);
    }

    @Override
    public void onManualApplicationSelection(VipaNfcTransactionHandler source, DefaultTransaction transaction) {
        connection.removeHandler(source);
        // Reports with the accessory stored on the transaction, not the one passed to the
        // constructor.
        startListener.manualApplicationSelection(transaction.getAccessory(), transaction);
    }

    @Override
    public void onSwitchToShopperLanguage(List<Locale> availableLocales, List<Locale> preferredLocales, final Runnable onOk) {
        // onOk is passed on unchanged, and running it is left to the listener.
        startListener.switchToShopperLanguage(availableLocales, preferredLocales, onOk);
    }

    private void notifyAdditionalInfo(AdditionalInfo additionalInfo, DefaultTransaction transaction, final EmptySuccessListener performAfterInfoDisplay) {
        // With no info, or info with nothing to show, the continuation runs at once on the
        // caller's thread; otherwise it runs when the reporter calls back.
        if (additionalInfo != null && additionalInfo.hasNext()) {
            progressReporter.reportAdditionalInfo(accessory, transaction, additionalInfo, () -> performAfterInfoDisplay.onOperationSuccess());
        } else {
            performAfterInfoDisplay.onOperationSuccess();
        }
    }

}
