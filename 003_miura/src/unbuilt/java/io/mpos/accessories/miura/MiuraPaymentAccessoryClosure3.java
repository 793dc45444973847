/*
 * Turns PIN-entry callbacks from the accessory into workflow state changes and display events.
 * Success is handed to a payment-accessory method together with the stored listener, and failure
 * goes straight to the listener. Each PIN update other than completion or error marks a nested NFC
 * charge workflow as awaiting PIN. It then posts a PIN display-update event on the shared bus.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentNfcChargeWorkflow;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionState;

final class MiuraPaymentAccessoryClosure3 implements AccessoryPinUpdateListener {
   private SuccessFailureListener listener;
   private MiuraPaymentAccessory accessory;

   MiuraPaymentAccessoryClosure3(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
      this.accessory = accessory;
      this.listener = listener;
   }

   @Override
   public final void success(Accessory source) {
      // Completion goes through the payment accessory with the listener rather than calling the
      // listener directly.
      MiuraPaymentAccessory.access$2800(this.accessory, this.listener);
   }

   @Override
   public final void failure(Accessory source, MposError error) {
      this.listener.onFailure(error);
   }

   @Override
   public final void update(Accessory source, AccessoryPinEvent event, int pinDigits) {
      // ENTRY_COMPLETED and ENTRY_ERROR fall through with no workflow change and no display event;
      // every other event is handled.
      if(!AccessoryPinEvent.ENTRY_COMPLETED.equals(event) && !AccessoryPinEvent.ENTRY_ERROR.equals(event)) {
         WorkflowInteraction workflowInteraction;
         // Both the outer workflow and its inner interaction are type-checked, so the state change
         // happens only when an NFC charge workflow sits inside a transaction workflow; otherwise
         // only the display event is posted.
         if((workflowInteraction = this.accessory.getWorkflowInteraction()) != null && workflowInteraction instanceof DefaultTransactionWorkflow) {
            DefaultTransactionWorkflow transactionWorkflow;
            WorkflowInteraction innerInteraction;
            if((innerInteraction = (transactionWorkflow = (DefaultTransactionWorkflow)workflowInteraction).getWorkflowInteraction()) != null && innerInteraction instanceof PaymentNfcChargeWorkflow) {
               PaymentNfcChargeWorkflow chargeWorkflow;
               (chargeWorkflow = (PaymentNfcChargeWorkflow)innerInteraction).updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT, TransactionState.AWAITING_PIN);
            }
         }

         // The accessory builds the PIN information from the event and the current digit count,
         // for example 4 digits entered, and the display update carries it to bus subscribers.
         PinInformation information = MiuraPaymentAccessory.access$2900(this.accessory, event, pinDigits);
         // The bus event's own source is null; the accessory that raised the update travels inside
         // the display support object instead.
         BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(source, information)));
         return;
      }

   }
}
