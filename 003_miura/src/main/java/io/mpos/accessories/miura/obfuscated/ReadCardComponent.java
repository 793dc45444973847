/*
 * Reads a magstripe card on a Miura accessory as a card component. readCard shows a centered swipe
 * prompt and then chains a MiuraCardStatusChainHandler2 limited to the magstripe interface, whose
 * results arrive through ReadCardProcessingListener. Every ending goes through finish, which marks
 * the run aborted and may restore the idle screen. deliver then reports to the listener and reset
 * clears all per-run state; busy allows one read at a time.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactions.CardDetails;

import java.util.EnumSet;

public final class ReadCardComponent implements CardComponent {
    private ReadCardListener listener;
    private boolean busy;
    private boolean aborted;
    private ReadCardParameters parameters;
    MiuraPaymentAccessory accessory;
    private MiuraCardStatusChainHandler2 handler;

    public ReadCardComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    public final void readCard(ReadCardParameters parameters, ReadCardListener listener) {
        // A second request while busy fails on its own listener and leaves the running read
        // untouched.
        if (this.busy) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A read card task is ongoing"));
        } else {
            this.busy = true;
            this.listener = listener;
            this.parameters = parameters;
            LocalizationServer localizationServer = LocalizationServer.getInstance();
            // The prompt is localized for this accessory and centered; the variant used carries no
            // amount.
            String[] displayTextContent = localizationServer.getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT).initFromPaymentAccessory(this.accessory).build());
            this.accessory.getDisplayModule().displayText(displayTextContent, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, text) -> {
                // Callbacks compare the captured listener with the current one and check aborted,
                // so a late display result from an earlier or ended read is dropped.
                if (this.listener != listener || this.aborted) {
                    return;
                }
                // Only the magstripe interface is enabled for this read.
                this.handler = new MiuraCardStatusChainHandler2(this.accessory, new ReadCardProcessingListener(this), EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), true);
                this.accessory.addAndSetupChainHandler(this.handler);
            }, (accessory, error) -> {
                if (this.listener != listener || this.aborted) {
                    return;
                }
                this.finish(false, null, error);
            }));
        }
    }

    final void finish(boolean aborted, CardDetails details, MposError error) {
        // Setting aborted here makes pending display callbacks and abort ignore anything after the
        // outcome is decided, including while the idle screen is being shown.
        this.aborted = true;
        // The idle-screen result never changes the outcome: both callbacks deliver the same
        // values.
        if (!this.parameters.isShowIdleScreen()) {
            this.deliver(aborted, details, error);
        } else {
            this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                    ReadCardComponent.this.deliver(aborted, details, error);
                }

                @Override
                public final void failure(Accessory accessory, MposError reason) {
                    ReadCardComponent.this.deliver(aborted, details, error);
                }
            });
        }

    }

    private void deliver(boolean aborted, CardDetails details, MposError error) {
        // An error wins over an abort, and an abort wins over details. If none of them is set, the
        // listener gets no call.
        if (this.listener != null) {
            if (error != null) {
                this.listener.failure(error);
            } else if (aborted) {
                this.listener.aborted();
            } else if (details != null) {
                this.listener.success(details);
            }
        }

        // reset runs after the listener, so busy is still true inside the callback and a readCard
        // made from there fails as busy.
        this.reset();
    }

    private void reset() {
        this.busy = false;
        this.aborted = false;
        this.listener = null;
        this.parameters = null;
        this.handler = null;
    }

    @Override
    public final void abort() {
        // Only a busy read whose outcome is not yet decided can be aborted.
        if (this.busy && !this.aborted) {
            this.aborted = true;
            // Both branches report an abort; the handler is removed first only once the swipe step
            // has been chained.
            if (this.handler != null) {
                this.accessory.removeChainHandler(this.handler);
                this.finish(true, null, null);
            } else {
                this.finish(true, null, null);
            }
        }
    }

    @Override
    public final AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public final boolean isBusy() {
        return this.busy;
    }
}
