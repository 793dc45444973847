/*
 * Runs a card payment on a Miura accessory and records the card's EMV data in the transaction's
 * payment details. start() sends an amount-authorize command built from the transaction's amount,
 * currency and the subclass's type code. The protected handlers handleIccData, handleArqcData and
 * handleTcData each run at most once per instance. Each one fills in the application identifier
 * and name, stores the stripped TLV list, and tells the CardProcessingDelegate.
 * handleTransactionFailed only records a result and its reason and then asks for status. A later
 * notifyFinalResult call turns that recorded result into one delegate callback or a restart of the
 * transaction.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.AmountAuthorizeCommand;
import io.mpos.accessories.miura.messages.commands.GetStatusCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Date;

public abstract class MiuraTransactionChainHandler extends AbstractMiuraHandler {
	
	/**
	 * Read only by handleArqcData: true stores the data as ARQC and reports identified, false
	 * stores it as AAC and reports declined.
	 */
	boolean online;
	/**
	 * Starts as OK; handleTransactionFailed overwrites it and notifyFinalResult dispatches on it.
	 */
	HandlerResult result = HandlerResult.OK;
	DefaultTransaction transaction;
	/**
	 * One-shot guards for the three data handlers; being private and never reset here, they also
	 * stay set across a restart through sendStartTransaction.
	 */
	private boolean iccProcessed;
	private boolean tcProcessed;
	private boolean arqcProcessed;
	
	/**
	 * May be null; every notification below checks it before calling.
	 */
	final CardProcessingDelegate cardProcessingDelegate;

	public MiuraTransactionChainHandler(final MiuraPaymentAccessory accessory, final ResultListener listener, final DefaultTransaction transaction, final CardProcessingDelegate cardProcessingDelegate) {
		super(accessory, listener);
		
		this.transaction = transaction;
		this.cardProcessingDelegate = cardProcessingDelegate;
	}
	
	@Override
	public void start() {
		sendStartTransaction();
	}

	/**
	 * Passed as the last argument of AmountAuthorizeCommand, so each subclass decides which
	 * transaction type the terminal starts.
	 */
	protected abstract int getTransactionTypeCode();
	
	
	/**
	 * Also used by notifyFinalResult for RESTART_TRANSACTION, so a restart rebuilds the command
	 * from the current transaction, with a fresh timestamp.
	 */
	private void sendStartTransaction() {
		Currency currency = transaction.getCurrency();
		
		CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, accessory.getLocale());
		String amountStringWithSymbol = currencyWrapper.formatAmountWithSymbol(transaction.getAmount());
		// ISO number and exponent are sent as plain decimal strings, e.g. an exponent of 2 becomes
		// "2".
		String isoNumber = String.format("%d", currencyWrapper.getIsoNumber());
		String exponent = String.format("%d", currencyWrapper.getExponent());
		
		boolean refund = transaction.getType().isRefund();
		
		Date requestedDate = new Date();
		boolean showOptionalMenu = true;
		boolean showCardProcessingInfo = true;
		String setTone = null;
		
		// Optional menu and card-processing info are always enabled and no tone is set.
		AmountAuthorizeCommand amountAuthorizeCommand = new AmountAuthorizeCommand(
				amountStringWithSymbol, 
				refund,
				isoNumber, 
				exponent, 
				requestedDate, 
				showOptionalMenu, 
				showCardProcessingInfo, 
				setTone, 
				getTransactionTypeCode());
		
		CommandBlockFrame amountAuthorizeFrame = amountAuthorizeCommand.toFrame();
		
		accessory.sendData(amountAuthorizeFrame.serialize());
	}
	
	/**
	 * Handles ICC data for online authorization: sets application info and ICC information, sets
	 * customer verification, stores the ARQC list and notifies notifyOnlineAuthorization.
	 */
	protected void handleIccData(ArrayList arqcIccData) {
		if(iccProcessed) {
			return;
		}
		iccProcessed = true;

		extractApplicationInfo(arqcIccData);

		// The wrapper writes into the transaction's DefaultPaymentDetails, so the cast requires
		// payment details of that type.
		PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(((DefaultPaymentDetails) transaction.getPaymentDetails()));

		IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(arqcIccData);

		// Contactless sources (NFC_ICC, NFC_MAGSTRIPE) read verification through the accessory,
		// all others read it from the ARQC data; an UNKNOWN result falls back to SIGNATURE.
		PaymentDetailsCustomerVerificationDetailed verification = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
		if(transaction.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_ICC || transaction.getPaymentDetails().getSource()==PaymentDetailsSource.NFC_MAGSTRIPE) {
			verification = accessory.extractNfcCustomerVerificationDetailedFromIccData(arqcIccData);
		}
		else {
			verification = EmvHelper.getCustomerVerificationDetailedFromArqc(arqcIccData);
		}

		if(verification == PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
			verification = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
		}
		((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(verification);
		TlvObject[] primitiveTlvObjectsWithoutContainerTlvs = TLVHelper.stripAllTagsWithClass(arqcIccData, (byte) 0x03);
		PrimitiveTlv tagTransactionTypeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, primitiveTlvObjectsWithoutContainerTlvs);
		// Only a REFUND transaction whose data holds a transaction-type tag is rewritten; entries
		// are matched with equals against the first tag found.
		if (tagTransactionTypeTlv != null && TransactionType.REFUND.equals(transaction.getType())) {
			for(int i = 0 ; i<primitiveTlvObjectsWithoutContainerTlvs.length; i++) {
				if(primitiveTlvObjectsWithoutContainerTlvs[i].equals(tagTransactionTypeTlv)) {
					// replace the transaction type with the refund type
					primitiveTlvObjectsWithoutContainerTlvs[i] = TagTransactionType.create("20");
				}
			}
		}

		wrapper.setIccInformation(iccInformation);
		wrapper.setDataArqc(primitiveTlvObjectsWithoutContainerTlvs);

		if(cardProcessingDelegate != null) {
			cardProcessingDelegate.notifyOnlineAuthorization(this.transaction);
		}
	}


	/**
	 * Called by each data handler before its own work. It picks the label in this order: preferred
	 * ISO Latin-1 name when the issuer code table index is "1", else the application label, else a
	 * name from CardHelper built from the AID, masked PAN and masked track 2.
	 */
	protected void extractApplicationInfo(ArrayList arqcIccData) {
		DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails) transaction.getPaymentDetails());
		PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
		IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(arqcIccData);
		wrapper.setIccInformation(iccInformation);

		// Stays an empty array when the AID tag is missing or empty, and that empty AID is still
		// stored and passed to nameForAID.
		byte[] appId = new byte[0];
		String label = null;
		PrimitiveTlv applicationIdentifierTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, arqcIccData);
		PrimitiveTlv applicationLabelTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabel.TAG_BYTES, arqcIccData);
		PrimitiveTlv preferredApplicationNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, arqcIccData);
		PrimitiveTlv issuerCodeTableIndexTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, arqcIccData);

		if (TLVHelper.isTlvNotNullAndContainsValue(applicationIdentifierTlv)) {
			appId = applicationIdentifierTlv.getValue();
		}

		if (TLVHelper.isTlvNotNullAndContainsValue(preferredApplicationNameTlv) &&
				TLVHelper.isTlvNotNullAndContainsValue(issuerCodeTableIndexTlv) &&
				"1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerCodeTableIndexTlv).getValueAsString())
		) {
			label = TagPreferredApplicationNameISOLatin1.wrap(preferredApplicationNameTlv).getValueAsString();
		} else if (TLVHelper.isTlvNotNullAndContainsValue(applicationLabelTlv)) {
			label = TagApplicationLabel.wrap(applicationLabelTlv).getValueAsString();
		} else {
			label = CardHelper.nameForAID(
					appId,
					iccInformation.getMaskedAccountNumber(),
					iccInformation.getMaskedTrack2());
		}

		new StringBuilder("got applicationId: ").append(ByteHelper.toHexShortString(appId));
		new StringBuilder("label: ").append(label);


		wrapper.setApplicationIdentifier(appId);
		wrapper.setApplicationName(label);
	}

	/**
	 * Stores the TC data after the application info and reports approval; a second call is
	 * ignored.
	 */
	protected void handleTcData(ArrayList emvData) {
		if(tcProcessed) {
			return;
		}
		tcProcessed = true;

		extractApplicationInfo(emvData);
		DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails) transaction.getPaymentDetails());
		PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
		wrapper.setDataTc(TLVHelper.stripAllTagsWithClass(emvData, (byte) 0x03));
		if(cardProcessingDelegate != null) {
			cardProcessingDelegate.notifyApproved(this, this.transaction);
		}
	}

	/**
	 * Runs once and, as the online flag says, either forwards the stripped data as an ARQC or
	 * stores it as an AAC and reports a decline.
	 */
	protected void handleArqcData(final ArrayList arqcIccData) {
		if(arqcProcessed) {
			return;
		}

		arqcProcessed = true;

		extractApplicationInfo(arqcIccData);

		DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails) transaction.getPaymentDetails());
		PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);

		// This same array is changed in place by applyRefundTagOverride and then stored, so the
		// refund rewrite ends up in the ARQC data.
		TlvObject[] primitiveTlvObjectsWithoutContainerTlvs = TLVHelper.stripAllTagsWithClass(arqcIccData, (byte) 0x03);

		if(online) {
			applyRefundTagOverride(primitiveTlvObjectsWithoutContainerTlvs);

			wrapper.setDataArqc(primitiveTlvObjectsWithoutContainerTlvs);

			//INFORM LISTENER ABOUT SUCCESSFUL ARQC

			if(cardProcessingDelegate != null) {
				cardProcessingDelegate.notifyIdentified(this, this.transaction);
			}
		}
		else {

			wrapper.setDataAac(primitiveTlvObjectsWithoutContainerTlvs);
			if(cardProcessingDelegate != null) {
				cardProcessingDelegate.notifyDeclined(this, transaction);
			}
		}
	}

	/**
	 * Finds the transaction-type tag in a further stripped copy but replaces the matching entries
	 * in the array it was given. This works because equals matches the same tag object or an equal
	 * one.
	 */
	private void applyRefundTagOverride(TlvObject[] primitiveTlvObjectsWithoutContainerTlvs) {
		TlvObject[] tlvArrayWithoutContainerTags = TLVHelper.stripAllTagsWithClass(primitiveTlvObjectsWithoutContainerTlvs, (byte) 0x03);
		TLVHelper.serializeFlatTlvObjects(tlvArrayWithoutContainerTags);

		PrimitiveTlv tagTransactionTypeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, tlvArrayWithoutContainerTags);
		if (tagTransactionTypeTlv != null && TransactionType.REFUND.equals(transaction.getType())) {
			for(int i = 0 ; i<primitiveTlvObjectsWithoutContainerTlvs.length; i++) {
				if(primitiveTlvObjectsWithoutContainerTlvs[i].equals(tagTransactionTypeTlv)) {
					// replace the transaction type with the refund type
					primitiveTlvObjectsWithoutContainerTlvs[i] = TagTransactionType.create("20");
				}
			}
		}
	}

	/**
	 * Maps the failure reason to a result. Card removal and user cancel become CANCELED.
	 * Unsupported card and ICC read errors become EMV errors with fallback allowed, a
	 * non-responding card allows no fallback, and any other reason becomes ACCESSORY_ERROR.
	 */
	protected void handleTransactionFailed(MiuraResponseTransactionFailed transactionFailed) {
		switch (transactionFailed.getReason()) {
			case NoSmartCard:
				result = HandlerResult.CANCELED;
				cancelReason = AbstractCardProcessingModule.CancelReason.CARD_REMOVED;
				break;
			case UserCanceled:
				result = HandlerResult.CANCELED;
				cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
				break;
			case UnsupportedCard:
				result = HandlerResult.EMV_ERROR;
				emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
				fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
				break;
			case ICCReadError:
				result = HandlerResult.EMV_ERROR;
				emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
				fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
				break;
			case InvalidCardOrNoCardResponse:
				result = HandlerResult.EMV_ERROR;
				emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING;
				fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
				break;
			default:
				result = HandlerResult.ACCESSORY_ERROR;
				break;
		}

		// Nothing is reported to the delegate here; the state is moved to awaiting abort and a
		// status request is sent, and the outcome reaches the delegate later through
		// notifyFinalResult.
		state = HandlerState.AWAITING_TRANSACTION_ABORT;
		GetStatusCommand getStatusCommand = new GetStatusCommand();
		CommandBlockFrame getStatusFrame = getStatusCommand.toFrame();

		accessory.sendData(getStatusFrame.serialize());
	}
	
	protected final void notifyCancelled() {
		if (cardProcessingDelegate != null) {
			cardProcessingDelegate.notifyCancel(this, transaction, cancelReason);
		}
	}

	protected final void notifyEmvError() {
		if (cardProcessingDelegate != null) {
			cardProcessingDelegate.notifyEmvError(this, transaction, emvErrorType, fallbackStatus);
		}
	}

	protected final void notifyAccessoryError() {
		if (cardProcessingDelegate != null) {
			cardProcessingDelegate.notifyFailure(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}
	}
	
	/**
	 * Sends exactly one outcome for the recorded result; OK only logs an error, since reaching
	 * abort with an OK result is not expected.
	 */
	protected final void notifyFinalResult() {
		if (result == HandlerResult.OK) {
			Log.e("MiuraTransactionChainHandler", "Abort transaction reached with handler result ok!");
		}
		else if (result == HandlerResult.CANCELED) {
			notifyCancelled();
		}
		else if (result == HandlerResult.EMV_ERROR) {
			notifyEmvError();
		}
		else if (result == HandlerResult.ACCESSORY_ERROR) {
			notifyAccessoryError();
		}
		else if (result == HandlerResult.RESTART_TRANSACTION) {
			sendStartTransaction();
		}
	}

	/**
	 * Errors go to the ResultListener, not to the card-processing delegate.
	 */
	@Override
	public final void onError(DefaultMposError error) {
		if (listener != null) {
			listener.onError(this, error);
		}
	}
	
	/**
	 * Replaces the transaction used by later commands and by all payment-detail writes, for
	 * example before a restart.
	 */
	public final void setTransaction(DefaultTransaction transaction) {
		this.transaction = transaction;
	}
	
}
