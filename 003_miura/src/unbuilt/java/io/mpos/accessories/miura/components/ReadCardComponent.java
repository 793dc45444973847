/*
 * Reads a card through the magstripe interface alone and reports its details to a
 * ReadCardListener. readCard rejects overlapping calls and shows a localized swipe prompt, whose
 * ReadCardTextListener leads to startCardRead. startCardRead queues a CardReadOperation, and its
 * results come back through ReadCardResultListener. completeRead may show the idle screen, then
 * deliverResult notifies the listener and clears all per-read state. abort detaches the operation
 * and completes the read as aborted.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.CardReadOperation;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactions.CardDetails;

import java.util.EnumSet;

public final class ReadCardComponent implements CardComponent {
    MiuraPaymentAccessory accessory;
    CardReadOperation handler;
    /**
     * True from readCard until reset; it blocks a second read and is what isBusy returns.
     */
    private boolean busy;
    /**
     * Set by both abort and completeRead, so once completion begins, a later abort or a late
     * startCardRead does nothing.
     */
    private boolean aborting;
    private ReadCardListener listener;
    private ReadCardParameters parameters;

    public ReadCardComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    public final void readCard(ReadCardParameters cardParameters, ReadCardListener listener) {
        // An overlapping call fails with ACCESSORY_BUSY and leaves the running read and its
        // listener untouched.
        if (busy) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A read card task is ongoing"));
            return;
        }
        busy = true;
        this.listener = listener;
        this.parameters = cardParameters;
        // The prompt is the swipe text without an amount, localized from the accessory's settings
        // and centered.
        String[] lines = LocalizationServer.getInstance()
                .getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT)
                        .initFromPaymentAccessory(accessory)
                        .build());
        accessory.getDisplayModule().displayText(lines, new ReadCardTextListener(this));
    }

    final void completeRead(final boolean aborted, final CardDetails cardDetails, final MposError error) {
        aborting = true;
        // The idle screen comes first when requested, and the result is delivered whether that
        // display call succeeds or fails.
        if (!parameters.isShowIdleScreen()) {
            deliverResult(aborted, cardDetails, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                    deliverResult(aborted, cardDetails, error);
                }

                @Override
                public final void failure(Accessory accessory, MposError mposError) {
                    deliverResult(aborted, cardDetails, error);
                }
            });
        }
    }

    final void deliverResult(boolean aborted, CardDetails cardDetails, MposError error) {
        // listener is null after reset has run, so a repeated delivery does nothing.
        if (listener != null) {
            // An error outranks an abort, and an abort outranks card details; if none is set, no
            // callback is made.
            if (error != null) {
                listener.failure(error);
            } else if (aborted) {
                listener.aborted();
            } else if (cardDetails != null) {
                listener.success(cardDetails);
            }
        }
        // Reset runs after the listener is called, so the component still reads as busy inside
        // those callbacks.
        reset();
    }

    private void reset() {
        busy = false;
        aborting = false;
        listener = null;
        parameters = null;
        handler = null;
    }

    public final void abort() {
        if (!busy || aborting) {
            return;
        }

        aborting = true;
        if (handler != null) {
            accessory.removeChainHandler(handler);
        }
        completeRead(true, null, null);
    }

    public final AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    public final boolean isBusy() {
        return busy;
    }

    // Called once the swipe prompt is shown; starts reading the magstripe
    void startCardRead() {
        // Skips the read if the component was aborted or completed while the prompt was being
        // shown.
        if (!busy || aborting) {
            return;
        }
        // Only the magstripe interface is enabled for this read.
        handler = new CardReadOperation(accessory, new ReadCardResultListener(this), EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), true);
        accessory.addAndSetupChainHandler(handler);
    }
}
