/*
 * Runs a contactless card transaction on a Miura reader while also watching for swipes and inserts
 * on the other card interfaces. start writes a set-parameter command and then hands over to the
 * base chain, and processResponse routes each reply by its type. Contactless results (online
 * authorisation, approval, decline) are processed only while nfcState is not an alternative-card
 * state, and the first one fixes nfcState at NFC. A swipe or insert and a failure saying another
 * interface was used can arrive in either order. Whichever comes second calls
 * notifyAlternativeCard, using the card data stored when the card status event arrived.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.AuthorizationMode;
import io.mpos.accessories.miura.messages.commands.SetParameterCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.tlv.ContactlessTransactionType;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.EnumSet;

public final class NfcTransactionChainHandler
        extends MiuraTransactionChainHandler {

    /**
     * Set on the first extractApplicationInfo call, so the payment source is read from the TLV
     * list only once per handler.
     */
    private boolean paymentDetailsRead = false;
    /**
     * Starts as UNKNOWN. It moves to NFC on the first contactless result, or to one of the two
     * alternative-card states depending on whether the card status event or the other-interface
     * failure comes first.
     */
    private NfcState nfcState;
    /**
     * Raw set of ActiveInterface values. A swipe is ignored unless MAGSTRIPE is in it, and an
     * insert is refused with an EMV error unless ICC is in it.
     */
    private EnumSet activeInterfaces;
    /**
     * Technology from the last accepted card status event, kept so that a later other-interface
     * failure can report it.
     */
    private CardType cardType;
    /**
     * Magstripe data from the last accepted swipe; it is forwarded only when cardType is
     * MAGSTRIPE.
     */
    private MagstripeInformation swipedMagstripeInformation;

    public NfcTransactionChainHandler(final MiuraPaymentAccessory sender, final DefaultTransaction transaction,
                                      final EnumSet activeInterfaces, final CardProcessingDelegate callback) {
        super(sender, null, transaction, callback);
        this.nfcState = NfcState.UNKNOWN;
        this.activeInterfaces = activeInterfaces;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public final void start() {

        // The command is written straight to the accessory before the base class start runs, so it
        // goes out ahead of anything that start sends.
        final SetParameterCommand tra = new SetParameterCommand((byte) 29);
        final CommandBlockFrame traCmd = tra.toFrame();
        this.accessory.sendData(traCmd.serialize());

        super.start();
    }

    @Override
    public final void processResponse(final MiuraResponse response) {

        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            handleIccData(((MiuraResponseTransactionOnlineAuthorisation) response).getItems());

        } else if (response instanceof MiuraUnsolicitedCardStatusChanged) {

            final MiuraUnsolicitedCardStatusChanged cardEvent = (MiuraUnsolicitedCardStatusChanged) response;
            // Once a contactless result has fixed the state at NFC, swipes and inserts no longer
            // change anything.
            if (this.nfcState == NfcState.NFC) {
                return;
            }

            if (isOkResponse(cardEvent)) {

                CardType technology = CardType.UNKNOWN;
                MagstripeInformation magstripeInformation = null;

                // Example: a card that is both swiped and inserted, with both interfaces active,
                // ends as EMV or ICC, because the insert check runs second and overwrites
                // technology. With ICC inactive, the insert branch raises INTERFACE_DISABLED and
                // returns even after an accepted swipe.
                if (cardEvent.isSwiped()) {
                    // A swipe while magstripe is disabled is dropped silently, before the insert
                    // flag is even checked.
                    if (!this.activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                        return;
                    }
                    technology = CardType.MAGSTRIPE;
                    this.cardType = technology;
                }

                if (cardEvent.isCardInserted()) {
                    if (this.activeInterfaces.contains(ActiveInterface.ICC)) {
                        technology = cardEvent.isEmvCompatible() ? CardType.EMV : CardType.ICC;
                        this.cardType = technology;

                    } else {
                        this.cardProcessingDelegate.notifyEmvError(this, this.transaction,
                                EmvErrorType.INTERFACE_DISABLED, FallbackStatus.ALLOWED);
                        return;
                    }
                }

                // An event with neither the swipe nor the insert flag leaves the state and the
                // stored card data unchanged.
                if (technology != CardType.UNKNOWN) {
                    // From UNKNOWN the handler waits for the other-interface failure. If that
                    // failure already came (ALTERNATIVE_CARD), the card is reported just below
                    // instead.
                    if (this.nfcState == NfcState.UNKNOWN) {
                        this.nfcState = NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED;
                    }

                    if (technology == CardType.MAGSTRIPE) {
                        magstripeInformation = new MagstripeInformation(cardEvent.getMaskedTrack2());
                        magstripeInformation.setRawTrack2(cardEvent.getRawTrack2());
                        magstripeInformation.setUnencryptedTrack3(cardEvent.getUnencryptedTrack3());
                        magstripeInformation.setSredData(cardEvent.getSredData());
                        magstripeInformation.setSredKSN(cardEvent.getSredKsn());
                        this.swipedMagstripeInformation = magstripeInformation;
                    }

                    if (this.nfcState == NfcState.ALTERNATIVE_CARD) {
                        notifyAlternativeCard(technology, magstripeInformation);
                    }
                }

            } else {
                // A card status event that is not OK ends the transaction with an accessory error.
                Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(cardEvent.serialize()));
                this.cardProcessingDelegate.notifyFailure(this, this.transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        } else if (response instanceof MiuraResponseTransactionApproved) {
            handleTcData(((MiuraResponseTransactionApproved) response).getItems());

        } else if (response instanceof MiuraResponseTransactionDeclined) {
            // Declined replies go to handleArqcData, which applies the same alternative-card gate
            // as the other contactless handlers.
            handleArqcData(((MiuraResponseTransactionDeclined) response).getItems());

        } else if (this.state == HandlerState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            notifyFinalResult();

        } else {
            // Only transaction-failed replies that are not OK are acted on; every other unmatched
            // reply is ignored.
            if (!isOkResponse(response)) {
                if (response instanceof MiuraResponseTransactionFailed) {
                    handleTransactionFailed((MiuraResponseTransactionFailed) response);
                }
            }
        }
    }

    @Override
    protected final void extractApplicationInfo(final ArrayList responseTlvList) {
        // The base class runs first, and this override then adds the payment source and scheme to
        // the same payment details.
        super.extractApplicationInfo(responseTlvList);
        final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
        final PaymentDetailsIccWrapper iccData = new PaymentDetailsIccWrapper(paymentDetails);

        if (!this.paymentDetailsRead) {
            final ArrayList value = responseTlvList;

            PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
            // The source tag is looked up by its stripped byte form; if it is absent, the source
            // stays UNKNOWN.
            final PrimitiveTlv sourceTlv = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(ContactlessTransactionType.tagValue), value);

            if (sourceTlv != null) {
                final ContactlessTransactionType emvTagSource = ContactlessTransactionType.fromPrimitive(sourceTlv);
                source = emvTagSource.getSource();
            }
            paymentDetails.setSource(source);
            this.paymentDetailsRead = true;
        }
        // Unlike the source, the scheme is recomputed on every call from the AID, the masked
        // account number and the masked track 2.
        paymentDetails.setScheme(CardHelper.schemeForAid(iccData.getApplicationIdentifier(), iccData.getIccInformation().getMaskedAccountNumber(), iccData.getIccInformation().getMaskedTrack2()));
    }

    @Override
    protected final int getTransactionTypeCode() {
        return AuthorizationMode.ALTERNATE_TYPE;
    }

    @Override
    protected final void handleIccData(final ArrayList tlvData) {
        if (this.nfcState == NfcState.ALTERNATIVE_CARD || this.nfcState == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // contactless data is ignored while another interface is in use
            return;
        }
        // The first contactless result fixes the state at NFC, so later card status events are
        // ignored.
        this.nfcState = NfcState.NFC;
        super.handleIccData(tlvData);
    }

    @Override
    protected final void handleTcData(final ArrayList tlvData) {
        if (this.nfcState == NfcState.ALTERNATIVE_CARD || this.nfcState == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // contactless data is ignored while another interface is in use
            return;
        }
        this.nfcState = NfcState.NFC;
        super.handleTcData(tlvData);
    }

    @Override
    protected final void handleArqcData(final ArrayList tlvData) {
        // contactless data is ignored while another interface is in use
        if (this.nfcState != NfcState.ALTERNATIVE_CARD && this.nfcState != NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            this.nfcState = NfcState.NFC;
            super.handleArqcData(tlvData);
        }
    }

    @Override
    protected final void handleTransactionFailed(final MiuraResponseTransactionFailed response) {
        // Once the alternative card has been seen, every failure reply is ignored, including
        // timeouts and user cancels.
        if (this.nfcState == NfcState.ALTERNATIVE_CARD) {
            return;
        }
        switch (response.getReason()) {
        case NFCTimedOut:
            this.result = HandlerResult.TIMED_OUT;
            this.cancelReason = CancelReason.NFC_TIMED_OUT;
            notifyCancelled();
            break;

        case UserCanceled:
            this.result = HandlerResult.CANCELED;
            this.cancelReason = CancelReason.USER_CANCELED;
            notifyCancelled();
            break;

        case NFCOtherInterfaceMagstripeUsed:
        case NFCOtherInterfaceIccUsed:
            // before any card status: wait for it; after one: report the card read on the other interface
            if (this.nfcState == NfcState.UNKNOWN) {
                this.nfcState = NfcState.ALTERNATIVE_CARD;
            } else if (this.nfcState == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
                // Uses the card type and swipe data stored by the earlier card status event;
                // non-magstripe cards pass null. A failure that arrives in NFC state has no effect
                // here.
                notifyAlternativeCard(this.cardType, this.cardType == CardType.MAGSTRIPE ? this.swipedMagstripeInformation : null);
            }
            break;

        case NFCFallbackToICCorMSR:
            // Each EMV-error case fills in result, error type and fallback status before calling
            // notifyEmvError.
            this.result = HandlerResult.EMV_ERROR;
            this.emvErrorType = EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            notifyEmvError();
            break;

        case NFCFallbackToICCOnly:
            this.result = HandlerResult.EMV_ERROR;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            this.emvErrorType = EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED;
            notifyEmvError();
            break;

        // NFCRestartNFC and NFCError both map to CARD_NOT_SUPPORTED with fallback allowed.
        case NFCRestartNFC:
            this.result = HandlerResult.EMV_ERROR;
            this.emvErrorType = EmvErrorType.CARD_NOT_SUPPORTED;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            notifyEmvError();
            break;

        case NFCError:
            this.result = HandlerResult.EMV_ERROR;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            this.emvErrorType = EmvErrorType.CARD_NOT_SUPPORTED;
            notifyEmvError();
            break;

        default:
            // Any reason not listed above is treated as an accessory failure.
            this.result = HandlerResult.FAILED;
            notifyAccessoryError();
            break;
        }
    }

    /**
     * Skips the callback when no delegate is set.
     */
    private void notifyAlternativeCard(final CardType technology, final MagstripeInformation magstripeInformation) {
        if (this.cardProcessingDelegate != null) {
            this.cardProcessingDelegate.notifyAlternativeCard(this, this.transaction, technology, magstripeInformation);
        }
    }
}
