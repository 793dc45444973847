/*
 * Reads a magstripe card through the accessory for the card component interface. readCard()
 * rejects a second read while one is busy, shows a localized swipe prompt centered to the display
 * width, and after it is shown registers a CardStatusOperation limited to the magstripe interface.
 * Card data, a device cancel, an error or abort() all end in finish(). finish() blocks further
 * abort handling, may show the idle screen, and calls complete(). complete() reports to the
 * listener and then clears the busy state and the stored parameters, listener and handler.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.CardStatusOperation;
import io.mpos.accessories.miura.callbacks.CardReadListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;

import java.util.EnumSet;
import java.util.Locale;

public final class ReadCardComponent implements CardComponent {

    private ReadCardListener listener;

    MiuraPaymentAccessory accessory;
    /**
     * Set only between the swipe prompt being shown and complete; abort removes it from the chain
     * when present.
     */
    CardStatusOperation chainHandler;

    private ReadCardParameters parameters;
    private boolean busy;
    /**
     * Set by abort and by finish. It stops a late display callback from registering a reader and
     * turns abort into a no-op while a result is being delivered.
     */
    private boolean aborting;

    public ReadCardComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    @Override
    public void readCard(final ReadCardParameters parameters, final ReadCardListener listener) {
        // Only the caller's own listener gets the busy failure; the running read's listener and
        // parameters are left untouched.
        if (busy) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A read card task is ongoing"));
            return;
        }

        busy = true;
        this.listener = listener;
        this.parameters = parameters;

        final Locale locale = accessory.getLocale();
        final int lineWidth = accessory.getDisplayModule().getLineWidth();

        final String[] initialScreen = LocalizationServer.getInstance().getCenteredLocalizationArray(locale, lineWidth, LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT);

        accessory.getDisplayModule().displayText(initialScreen, new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationFailure(final Object data, final MposError error) {
                finish(false, null, error);
            }

            @Override
            public void onOperationSuccess(final Object data, final Object extra) {
                // Drops a display callback that arrives after its read has ended. Once an abort
                // has completed, aborting is false again but parameters is null or belongs to a
                // newer readCard, so the identity comparison still stops a second reader from
                // starting.
                if (aborting || ReadCardComponent.this.parameters != parameters) {
                    return;
                }

                // only the magstripe interface is activated for reading
                chainHandler = new CardStatusOperation(accessory, new CardReadListener() {

                    @Override
                    public void onCardRead(final AbstractMiuraHandler handler, final AbstractCardProcessingModule.CardType cardType, final MagstripeInformation magstripeInformation) {
                        accessory.removeChainHandler(handler);
                        final CardDetails cardDetails = new DefaultCardDetails(magstripeInformation);
                        finish(false, cardDetails, null);
                    }

                    @Override
                    public void onCancel(final AbstractMiuraHandler handler, final AbstractCardProcessingModule.CancelReason cancelReason) {
                        accessory.removeChainHandler(handler);
                        finish(true, null, null);

                    }

                    @Override
                    public void onFailure(final AbstractMiuraHandler handler, final MposError error) {
                        accessory.removeChainHandler(handler);
                        finish(false, null, error);
                    }
                }, EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), true);

                accessory.addAndSetupChainHandler(chainHandler);
            }
        });
    }

    final void finish(boolean aborted, CardDetails details, MposError error) {
        // Setting this here stops abort from starting a second finish while the idle screen is
        // being shown.
        aborting = true;
        if (!parameters.isShowIdleScreen()) {
            complete(aborted, details, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(final Accessory accessory) {
                    complete(aborted, details, error);
                }

                @Override
                public void failure(final Accessory accessory, final MposError idleScreenError) {
                    // the original result is reported even if the idle screen could not be shown
                    complete(aborted, details, error);
                }
            });
        }
    }

    final void complete(boolean aborted, CardDetails details, MposError error) {
        // With no error, no abort and null details, no callback is made.
        if (listener != null) {
            if (error != null) {
                listener.failure(error);
            } else if (aborted) {
                listener.aborted();
            } else if (details != null) {
                listener.success(details);
            }
        }
        // State is cleared only after the listener returns, so isBusy is still true inside the
        // callback, and a readCard made from there is rejected as busy.
        busy = false;
        aborting = false;
        listener = null;
        parameters = null;
        chainHandler = null;
    }

    @Override
    public void abort() {
        // Only a busy read that is not already finishing can be aborted; the reader is taken off
        // the chain directly, without an abort command to the device.
        if (busy && !aborting) {
            aborting = true;
            if (chainHandler != null) {
                accessory.removeChainHandler(chainHandler);
            }
            finish(true, null, null);
        }
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }
}
