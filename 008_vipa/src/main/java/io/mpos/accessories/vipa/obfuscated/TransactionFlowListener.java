/*
 * Callbacks through which a VIPA transaction reports its progress. Final outcomes name the handler
 * that produced them, so the receiver can detach it, while intermediate events do not.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.List;
import java.util.Locale;

public interface TransactionFlowListener {
    void onCardRead(VipaNfcTransactionHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation information);

    void onApproved(VipaCommandModule source, DefaultTransaction transaction);

    /**
     * additionalInfo may be null; TransactionFlowHandler then continues at once.
     */
    void onAdditionalInfo(DefaultTransaction transaction, AdditionalInfo additionalInfo);

    void onPinRequested(DefaultTransaction transaction);

    /**
     * Returns the receiver's choice synchronously, so the caller can branch on it without waiting
     * for a callback.
     */
    boolean shouldContinueAfterIdentification(DefaultTransaction transaction);

    void onIdentified(VipaCommandModule source, DefaultTransaction transaction);

    boolean shouldShowDccSelection(DefaultTransaction transaction);

    /**
     * A decline can carry additional info to show first; TransactionFlowHandler accepts null here
     * too.
     */
    void onDeclined(VipaCommandModule source, DefaultTransaction transaction, AdditionalInfo additionalInfo);

    void onCancelled(VipaCommandModule source, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason);

    void onEmvError(VipaCommandModule source, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void onFailure(VipaCommandModule source, DefaultTransaction transaction, MposError error);

    void onManualApplicationSelection(VipaNfcTransactionHandler source, DefaultTransaction transaction);

    void onSwitchToShopperLanguage(final List<Locale> availableLocales, final List<Locale> preferredLocales, final Runnable onOk);
}
