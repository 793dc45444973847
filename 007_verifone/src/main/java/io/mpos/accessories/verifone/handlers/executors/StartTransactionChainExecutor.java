/*
 * Starts an EMV card transaction by chaining these steps: card receipt, smartcard enable,
 * smartcard detect, an optional activate, then the start-transaction command. The outcome is
 * either an application selection request to the listener, or the selected application written to
 * the payment details and a hand-off to OfflineTransactionChainExecutor. A new chain is built on
 * each send, and every step reports back to this executor. Errors go to the executor returned by
 * createStepExecutor.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.CardReceiptHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDetectHandler;
import io.mpos.accessories.verifone.handlers.SmartcardActivateHandler;
import io.mpos.accessories.verifone.handlers.SmartcardEnableHandler;
import io.mpos.accessories.verifone.handlers.TransactionCommandHandler;
import io.mpos.accessories.verifone.messages.callbacks.commands.ApplicationSelectionCallback;
import io.mpos.accessories.verifone.messages.commands.StartTransactionCommand;
import io.mpos.accessories.verifone.messages.params.AidSelectionMode;
import io.mpos.accessories.verifone.messages.params.FiveByteBlock;
import io.mpos.accessories.verifone.messages.responses.EmvApplicationSelectionResponse;
import io.mpos.accessories.verifone.messages.responses.FlaggedOkResponse;
import io.mpos.accessories.verifone.messages.responses.SimpleOkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneAckResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneStatusResponse;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;

public class StartTransactionChainExecutor extends AbstractStartExecutor {

  /**
   * Passed unchanged into StartTransactionCommand, which defines how it is used.
   */
  private Integer index;

  public StartTransactionChainExecutor(VerifoneE105PaymentAccessory accessory, CardProcessingStartTransactionListener listener, DefaultTransaction transaction, Integer index){
    super(accessory, transaction, listener);
    this.index = index;
  }

  @Override
  public void send() {
    Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor", "executing now");
    // 1. Define the handlers
    CardReceiptHandler card = new CardReceiptHandler(accessory, this);
    SmartcardEnableHandler status = new SmartcardEnableHandler(accessory, this);
    SmartcardDetectHandler mms = new SmartcardDetectHandler(accessory, this);
    SmartcardActivateHandler termination = new SmartcardActivateHandler(accessory, this);

    // 2. Now register the links.
    StartTransactionCommand stc = new StartTransactionCommand(transaction, index);
    // The command is set to BUILD_NEW AID selection and a one-byte PIN parameter block before the
    // handler takes it.
    stc.setPosParam(AidSelectionMode.BUILD_NEW);
    stc.setPinParam(new FiveByteBlock((byte) 1));
    TransactionCommandHandler tch = new TransactionCommandHandler(accessory, this, transaction);
    // The detect step branches: a plain ok response goes through activation first, while a flagged
    // ok goes straight to this command handler. Both routes end at tch.
    tch.setCommand(stc);
    // 2.1 card -> status
    card.registerHandler(SimpleOkResponse.ok(), status);
    // 2.2 status -> pin
    status.registerHandler(VerifoneStatusResponse.createDefault(), mms);
    // 2.3 pin -> termination
    mms.registerHandler(FlaggedOkResponse.ok(), termination);
    // 2.4 pin -> start transaction command
    mms.registerHandler(FlaggedOkResponse.okFlagged(), tch);
    // 2.5 termination -> start transaction command
    termination.registerHandler(VerifoneAckResponse.createDefault(), tch);

    // Only the first handler is sent here; the others run as their registered responses come back.
    card.send();

  }

  @Override
  public void setCommand(VerifoneResponse result) {
    // Possible responses here: error, application selection or completion of the start transaction phase.

    if(result.isSuccessful()) {
      Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "got an expected response");
      // A selection request is recognized by comparing the result with a newly created
      // ApplicationSelectionCallback, before it is cast.
      if(ApplicationSelectionCallback.create().equals(result)) {
        Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "response is an application selection request");
        ApplicationSelectionCallback asc = (ApplicationSelectionCallback) result;
        listener.appSelection(accessory, transaction, asc.getApplicationInformation());
      } else {
        // success: extract source, scheme, aid and application name from the response,
        // the rest is done in the offline transaction phase
        Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "response is a completion of the start transaction phase, now applying details");
        // Any other successful response is cast to EmvApplicationSelectionResponse; another type
        // throws ClassCastException.
        EmvApplicationSelectionResponse esr = (EmvApplicationSelectionResponse) result;
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) (transaction.getPaymentDetails());
        paymentDetails.setSource(PaymentDetailsSource.ICC);

        // The dedicated file name serves as the AID both for the scheme lookup and for the stored
        // application identifier.
        paymentDetails.setScheme(CardHelper.schemeForAid(esr.getDedicatedFileName()));

        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        iccWrapper.setApplicationIdentifier(esr.getDedicatedFileName());
        // The application name is chosen in order. With raw data present and status code 1, the
        // masked PAN string is used. Otherwise a non-null application name is used. Otherwise
        // CardHelper's name for the AID is used. Example: raw data present, status code 0 and a
        // null application name falls through to the AID lookup.
        if (!(esr.getRawData() == null) && esr.getStatusCode() == 1) {
          Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor",
              "setting application name to match preferred name " + esr.getMaskedPanString());
          iccWrapper.setApplicationName(esr.getMaskedPanString());
        } else if (!(esr.getApplicationName() == null)) {
          Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor",
              "setting application name to match app name " + esr.getApplicationName());
          iccWrapper.setApplicationName(esr.getApplicationName());
        } else {
          Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor",
              "setting application name to match default one " + CardHelper.nameForAID(iccWrapper.getApplicationIdentifier()));
          iccWrapper.setApplicationName(CardHelper.nameForAID(iccWrapper.getApplicationIdentifier()));
        }
        // The offline executor gets the same accessory, transaction and listener, so it works on
        // the details written above.
        Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "extracted details, now starting offline transaction phase");
        // Next step: offline transaction phase
        new OfflineTransactionChainExecutor(accessory, transaction, listener).send();
      }
    } else {
      createStepExecutor(result).send();
    }
  }

}
