/*
 * Runs online PIN entry for a transaction. start sends a SetTransactionDataCommand with the
 * formatted amount, the numeric currency code, the decimal places, an application or scheme name
 * and the masked track 2. processResponse reads the MiuraResponseOnlinePIN reply. An acknowledged
 * reply is reported as cancelled when its data is the single byte 0x08; otherwise the PIN block
 * and key serial go to onOperationSuccess as a pair. An unacknowledged reply calls fail().
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.SetTransactionDataCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

public class OnlinePinChainHandler extends AbstractMiuraChainHandler {

	DefaultTransaction transaction;
	GenericOperationSuccessCancelFailureListener operationListener;

	public OnlinePinChainHandler(
			MiuraPaymentAccessory accessory,
			DefaultTransaction transaction,
			GenericOperationSuccessCancelFailureListener operationListener) {
		// No completion listener is passed; success, cancel and failure go through
		// operationListener.
		super(accessory, null);
		this.operationListener = operationListener;
		this.transaction = transaction;
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseOnlinePIN.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseOnlinePIN) {
			if (isAcknowledged(response)) {
				MiuraResponseOnlinePIN msg = (MiuraResponseOnlinePIN) response;
				String pinBlock = msg.getPinData();
				String pinKsn = msg.getPinKeySerial();
				
				//a response carrying only the single byte 0x08 is treated as a cancelled PIN entry
				if(msg.getData() != null && msg.getData().length == 1 && msg.getData()[0] == (byte)0x08)
					this.operationListener.onOperationCancel(this);
				else {
					// The pair holds the PIN block first and the PIN key serial second, so readers
					// of the holder depend on this order.
					TwoValueHolder<String, String> holder = new TwoValueHolder<String, String>(
							pinBlock, pinKsn);

					operationListener.onOperationSuccess(this, holder);
				}
					} else {
			fail();
		}
		}
	}

	@Override
	public void start() {

		// CurrencyWrapper supplies the amount formatted with its symbol, the ISO numeric code and
		// the exponent used for decimal places.
		CurrencyWrapper cw = new CurrencyWrapper(transaction.getCurrency());

		String amountString = cw.formatAmountWithSymbol(transaction.getAmount());
		// Both numbers are sent as plain decimal strings; for example, an ISO number of 978
		// becomes "978" and an exponent of 2 becomes "2".
		String currencyString = String.format("%d", cw.getIsoNumber());
		String decimalPlacesString = String.format("%d", cw.getExponent());
		String maskedTrack2 = null;
		String aid = null;

		// Both magstripe sources share one branch. For magstripe, aid carries the scheme name; for
		// ICC, it carries the application name.
		switch (transaction.getPaymentDetails().getSource()) {
		case MAGNETIC_STRIPE: {
			/* FALL THROUGH */
		}
		case MAGNETIC_STRIPE_FALLBACK: {
			PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(
					transaction.getPaymentDetails());
			maskedTrack2 = wrapper.getMagstripeInformation().getMaskedTrack2();
			aid = wrapper.getSchemeName();
			break;
		}
		case ICC: {
			PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(
					transaction.getPaymentDetails());
			IccInformation info = wrapper.getIccInformation();
			aid = wrapper.getApplicationName();
			maskedTrack2 = info.getMaskedTrack2();
			break;
		}
		// Other sources only log a warning. The command is still sent, with aid and maskedTrack2
		// left null.
		default:
			Log.w("MiuraOnlinePINChainHandler",
					"source doesn't support online pin: "
							+ transaction.getPaymentDetails().getSource());
			break;
		}
		SetTransactionDataCommand command = new SetTransactionDataCommand(
				amountString, currencyString, decimalPlacesString, aid,
				maskedTrack2);
		MiuraMessage message = command.toMessage();
		accessory.sendData(message.serialize());
	}

	@Override
	protected void notifyError(DefaultMposError error) {
		if (operationListener != null) {
			operationListener.onOperationFailure(this, error);
		}
	}

}
