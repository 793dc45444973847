/*
 * Watches for unsolicited card-status and key-press events from the accessory after start sends a
 * parameter command, and reports relevant events to a CardReadListener. A card event is classified
 * as EMV, ICC or magstripe. It is reported only when the matching interface is in
 * activeInterfaces; otherwise it is ignored and the operation keeps waiting. The cancel key gives
 * a cancel callback, and enter counts as an opt-out only when allowOptOut is set. A non-OK event
 * fails through failWithAccessoryError, which leads to onError and the listener's onFailure.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardReadListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetParameterCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;

import java.util.EnumSet;

public final class CardStatusOperation extends AbstractMiuraHandler {

	private final CardReadListener listener;
	/**
	 * When false, enter presses are swallowed, so the cancel key is the only way for the user to
	 * stop the read.
	 */
	private boolean allowOptOut;
	/**
	 * Holds ActiveInterface values and is dereferenced for every card event that reports a chip or
	 * stripe, so it must not be null.
	 */
	private EnumSet activeInterfaces;

	public CardStatusOperation(MiuraPaymentAccessory accessory, CardReadListener listener, EnumSet activeInterfaces, boolean allowOptOut) {
		super(accessory, null);
		this.listener = listener;
		this.activeInterfaces = activeInterfaces;
		this.allowOptOut = allowOptOut;
	}
	
	@Override
	public final Class[] getResponseClasses() {
		return new Class[] { MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class };
	}

	@Override
	public final void start() {
		SetParameterCommand command = new SetParameterCommand((byte)29);
		CommandBlockFrame commandFrame = command.toFrame();
		this.accessory.sendData(commandFrame.serialize());
	}

	@Override
	public final void processResponse(MiuraResponse response) {
		if (response instanceof MiuraUnsolicitedCardStatusChanged) {
			if (!isOkResponse(response)) {
				response.serialize();
				failWithAccessoryError();
				return;
			}

            final MiuraUnsolicitedCardStatusChanged miuraUnsolicitedCardStatusChanged = (MiuraUnsolicitedCardStatusChanged) response;
            AbstractCardProcessingModule.CardType cardType = AbstractCardProcessingModule.CardType.UNKNOWN;

            // Chip checks come before the magstripe check, so a card reported with both chip and
            // stripe counts as a chip card. For example, isIccPresent true and isEmvCompatible
            // true with ICC active yields EMV.
            if (miuraUnsolicitedCardStatusChanged.isIccPresent() && miuraUnsolicitedCardStatusChanged.isEmvCompatible()) {
                if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    cardType = AbstractCardProcessingModule.CardType.EMV;
                } else {
                    return;
                }
            } else if (miuraUnsolicitedCardStatusChanged.isIccPresent() && !miuraUnsolicitedCardStatusChanged.isEmvCompatible()) {
                if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    cardType = AbstractCardProcessingModule.CardType.ICC;
                } else {
                    return;
                }
            } else if (miuraUnsolicitedCardStatusChanged.isMagstripePresent()) {
                if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    cardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
                } else {
                    return;
                }
            } else {
                // When neither chip nor stripe is reported, the event produces no callback.
                return;
            }

			// Magstripe details are filled only for MAGSTRIPE cards; chip cards reach the listener
			// with null information.
			MagstripeInformation magstripeInformation = null;
			if(cardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
				magstripeInformation = new MagstripeInformation(miuraUnsolicitedCardStatusChanged.getMaskedTrack2());
				magstripeInformation.setRawTrack2(miuraUnsolicitedCardStatusChanged.getRawTrack2());
                magstripeInformation.setUnencryptedTrack1(miuraUnsolicitedCardStatusChanged.getUnencryptedTrack1());
				magstripeInformation.setUnencryptedTrack2(miuraUnsolicitedCardStatusChanged.getUnencryptedTrack2());
                magstripeInformation.setUnencryptedTrack3(miuraUnsolicitedCardStatusChanged.getUnencryptedTrack3());

                magstripeInformation.setSredData(miuraUnsolicitedCardStatusChanged.getSredData());
                magstripeInformation.setSredKSN(miuraUnsolicitedCardStatusChanged.getSredKsn());

                magstripeInformation.toString();
			}

            if (listener != null) {
                listener.onCardRead(this, cardType, magstripeInformation);
			}
		} else if (response instanceof MiuraUnsolicitedKeyPressed) {
			if (!isOkResponse(response)) {
				response.serialize();
				failWithAccessoryError();
				return;
			}
			
			// Only the cancel and enter keys lead to callbacks; any other key code is ignored.
			MiuraUnsolicitedKeyPressed miuraUnsolicitedKeyPressed = (MiuraUnsolicitedKeyPressed)response;
			
			// key code 27 is the cancel key, 13 the enter key
			if (miuraUnsolicitedKeyPressed.getKeyCode() == 27) {
				if (listener != null) {
					listener.onCancel(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
				}
			} else if (miuraUnsolicitedKeyPressed.getKeyCode() == 13) {
                // Enter without opt-out permission is ignored rather than reported, so the read
                // keeps waiting.
                if (!allowOptOut) {
                    return;
                }

                if (listener != null) {
                    listener.onCancel(this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                }
			}
		}
	}

	/**
	 * Sends no command to the accessory and changes no state.
	 */
	@Override
	public final void cancel() {
	}

	@Override
	public final void onError(DefaultMposError error) {
		if (listener != null) {
			listener.onFailure(this, error);
		}
	}

}
