/*
 * Turns on the card interfaces it is given, then waits for the terminal to report a card or a key
 * press, and tells a CardReadListener the outcome. start sends one ActiveInterfaceCommand. Card
 * status responses go through the CardInfoParser, and a present card goes to onCardRead with its
 * type and magstripe data. A key press can end detection with a cancel reason that depends on the
 * key and on the processing traits supplied. Error status words and failures are passed on as
 * failures.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public final class VipaDetectCardHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private CardInfoParser cardDataExtractionHandler;
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    /**
     * These traits decide which keys other than CANCEL can end detection. With an empty set, only
     * CANCEL has any effect.
     */
    private EnumSet<AbstractCardProcessingModule.CardProcessingTrait> cardProcessingTraits;
    private CardReadListener listener;

    /**
     * The sets arrive as raw EnumSets and are stored into typed fields unchecked, so callers must
     * pass ActiveInterface and CardProcessingTrait values respectively.
     */
    public VipaDetectCardHandler(VipaAccessoryIo accessoryIo, CardInfoParser cardDataExtractionHandler, EnumSet activeInterfaces, EnumSet cardProcessingTraits, CardReadListener listener) {
        this.accessoryIo = accessoryIo;
        this.cardDataExtractionHandler = cardDataExtractionHandler;
        this.activeInterfaces = activeInterfaces;
        this.cardProcessingTraits = cardProcessingTraits;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new ExpectedResponse[]{new CardStatusMessage(), new UserInputMessage()});
    }

    @Override
    public final void start() {
        // Only the interfaces passed in are enabled. Detection then depends entirely on responses
        // that the dispatcher routes to handleResponse.
        this.accessoryIo.send(new ActiveInterfaceCommand(this.activeInterfaces));
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        VipaDetectCardHandler handler;
        if (expected instanceof CardStatusMessage) {
            CardReadResult cardReadResult;
            // An error result is logged and dropped. Detection keeps running, so a later card
            // status can still produce a read.
            if ((cardReadResult = this.cardDataExtractionHandler.parseCardInfo(response.getTlv(), (CardStatusMessage)expected)).isError()) {
                Log.i("VipaDetectCardHandler", "received incomplete swipe, ignoring it");
                return;
            }

            // A valid result with no card present is also ignored. No callback fires until a card
            // is actually read.
            if (cardReadResult.isCardPresent()) {
                this.listener.onCardRead(this, cardReadResult.getCardType(), cardReadResult.getMagstripeInformation());
                return;
            }
        } else if (expected instanceof UserInputMessage) {
            UserInputMessage.Action action;
            // CANCEL always ends detection, whatever the traits are.
            if ((action = UserInputMessage.parseAction(response.getTlv())) == UserInputMessage.Action.CANCEL) {
                handler = this;
                this.listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                return;
            }

            // ENTER opts out only when OPT_OUT_AVAILABLE was supplied. Otherwise the key press is
            // ignored and detection continues.
            if (action == UserInputMessage.Action.ENTER && this.cardProcessingTraits.contains(AbstractCardProcessingModule.CardProcessingTrait.OPT_OUT_AVAILABLE)) {
                this.listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                return;
            }

            // BACKSPACE selects consumer choice only when CONSUMER_CHOICE_AVAILABLE was supplied.
            // Any other action, or a gated key without its trait, produces no callback.
            if (action == UserInputMessage.Action.BACKSPACE && this.cardProcessingTraits.contains(AbstractCardProcessingModule.CardProcessingTrait.CONSUMER_CHOICE_AVAILABLE)) {
                this.listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.CONSUMER_CHOICE_SELECTED);
            }
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // Any error status word counts as a failure here; no pair is treated as completion.
        this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }

    @Override
    public final String toString() {
        return "VipaDetectCardHandler{accessoryIo=" + this.accessoryIo + ", cardDataExtractionHandler=" + this.cardDataExtractionHandler + ", activeInterfaces=" + this.activeInterfaces + ", cardProcessingTraits=" + this.cardProcessingTraits + "}";
    }
}
