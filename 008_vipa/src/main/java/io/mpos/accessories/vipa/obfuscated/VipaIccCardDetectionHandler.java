/*
 * Makes sure a chip card is in the reader before chip processing goes on, and reports to a
 * CancelableCardListener. start checks the shared CardPresenceState. Without a card it asks the
 * listener to prompt for one and sends nothing. With a card it enables only the ICC interface. The
 * waitRequested flag, shared by start and handleResponse, limits the prompt to one request per
 * handler instance.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.CardPresenceState;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public final class VipaIccCardDetectionHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private CardPresenceState cardReader;
    /**
     * Set once a card has been requested and never cleared, so later card-absent statuses do not
     * prompt again.
     */
    private boolean waitRequested;
    private CancelableCardListener listener;

    public VipaIccCardDetectionHandler(VipaAccessoryIo accessoryIo, CardPresenceState cardReader, CancelableCardListener listener) {
        this.accessoryIo = accessoryIo;
        this.cardReader = cardReader;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new ExpectedResponse[]{new CardStatusMessage(), new UserInputMessage()});
    }

    @Override
    public final void start() {
        ActiveInterfaceCommand command;
        // When no card is present, no command is sent on this path, so the ICC interface is not
        // enabled here.
        if (!this.cardReader.isCardPresent()) {
            this.listener.onCardPresenceRequested(this);
            this.waitRequested = true;
            return;
        }

        // The ICC interface alone is enabled, so only chip card status is expected afterwards.
        command = new ActiveInterfaceCommand(EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC));
        this.accessoryIo.send(command);
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        if (expected instanceof CardStatusMessage) {
            CardStatusMessage cardStatusMessage = (CardStatusMessage)expected;
            CardStatusMessage.CardStatusFlags flags;
            // A status showing a card present produces no callback. Only the first card-absent
            // status seen without an earlier request triggers a prompt.
            if (!(flags = CardStatusMessage.parseCardStatus(response.getTlv())).isCardPresent() && !this.waitRequested) {
                this.waitRequested = true;
                this.listener.onCardPresenceRequested(this);
            }
            return;
        }

        if (expected instanceof UserInputMessage) {
            UserInputMessage userInput = (UserInputMessage)expected;
            UserInputMessage.Action action;
            // CANCEL ends the handler with USER_CANCELED. Every other key action is ignored.
            if ((action = UserInputMessage.parseAction(response.getTlv())) == UserInputMessage.Action.CANCEL) {
                this.listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
            }
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // Any error status word is reported as an ACCESSORY_ERROR carrying both bytes in hex.
        this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }
}
