package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.errors.DefaultMposError;

import java.util.List;

/**
 * The interaction module of an accessory that asks the cardholder through its components and the app's own screens
 * (an integrated terminal): the module's questions are answered with an error that names the way to ask.
 */
public class GenericInteractionModule extends AbstractInteractionModule {

    public GenericInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    private DefaultMposError notHere(String question) {
        return new DefaultMposError(ErrorType.ACCESSORY_ERROR, question + ": the accessory asks through its interaction component");
    }

    @Override
    public void requestConfirmation(InteractionConfirmationListener listener) {
        listener.failure(mAccessory, notHere("confirmation"));
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> applications, String[] acceptedApplicationIdentifiers, InteractionApplicationSelectionListener listener) {
        listener.failure(mAccessory, notHere("application selection"));
    }

    @Override
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener) {
        listener.failure(mAccessory, notHere("credit or debit selection"));
    }
}
