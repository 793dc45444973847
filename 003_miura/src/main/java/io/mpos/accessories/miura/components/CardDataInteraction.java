package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardDataChainCallback;
import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.chain.AbortHandler;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.SecureDataChainHandler;
import io.mpos.accessories.miura.messages.commands.CardField;
import io.mpos.accessories.miura.messages.commands.CardFieldRequest;
import io.mpos.accessories.miura.progress.DisplayLine;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public class CardDataInteraction implements CardDataChainCallback, ChainInteraction, InteractionTask {
    private final MiuraPaymentAccessory accessory;
    private final AskForCardDataParameters parameters;
    private final AskForCardDataListener listener;
    private boolean started;
    private boolean aborting;
    private SecureDataChainHandler handler;

    public CardDataInteraction(MiuraPaymentAccessory accessory, AskForCardDataParameters parameters, AskForCardDataListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        started = true;
        CardFieldRequest[] requests = new CardFieldRequest[]{
                new CardFieldRequest(CardField.PAN, new int[]{DisplayLine.CARD_NUMBER_FIRST_LINE.getId(), DisplayLine.CARD_NUMBER_SECOND_LINE.getId()}, false),
                new CardFieldRequest(CardField.EXPIRY_DATE_MMYY, new int[]{DisplayLine.EXPIRY_DATE_MMYY.getId()}, false),
                new CardFieldRequest(CardField.CVV, new int[]{DisplayLine.CVV.getId()}, true)
        };
        handler = new SecureDataChainHandler(accessory, requests, this);
        accessory.addAndSetupChainHandler(handler);
    }

    @Override
    public final void cancel() {
        if (!started || aborting) {
            return;
        }

        aborting = true;
        if (handler != null) {
            AbortHandler abortHandler = new AbortHandler(accessory, this);
            accessory.addAndSetupChainHandler(abortHandler);
        } else {
            if (!parameters.isShowIdleScreen()) {
                fail(null);
            } else {
                accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                    @Override
                    public final void success(Accessory accessory) {
                        fail(null);
                    }

                    @Override
                    public final void failure(Accessory accessory, MposError mposError) {
                        fail(null);
                    }
                });
            }
        }
    }

    @Override
    public final boolean isRunning() {
        return started;
    }

    final void fail(MposError error) {
        reset();
        listener.failure(error);
    }

    private void reset() {
        started = false;
        aborting = false;
        handler = null;
    }

    @Override
    public void onCardData(String pan, String expiryDateMmyy, String cvv) {
        DefaultCardData cardData = new DefaultCardData(pan, expiryDateMmyy, cvv);
        reset();
        listener.success(cardData);
    }

    @Override
    public void onAborted() {
        reset();
        listener.aborted(AbortReason.USER_ABORTED);
    }

    @Override
    public void onError(MposError error) {
        fail(error);
    }

    @Override
    public void onChainHandlerRemoved(ChainHandler chainHandler) {
        accessory.removeChainHandler(chainHandler);
    }

    @Override
    public void onChainHandlerFailed(ChainHandler chainHandler, MposError error) {
        accessory.removeChainHandler(chainHandler);
    }
}
