package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Locale;

/**
 * A display that may show styled screens and switch the terminal's language. A display without them shows the
 * styled screen's text lines, and answers a language switch with a failure.
 */
public abstract class AbstractDisplayModule extends GenericNotificationDisplayModule {

    public AbstractDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public void displayText(DisplayHtmlData data, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        displayText(data.getText(), listener);
    }

    public void setTerminalLanguage(Locale locale, LanguageSwitchListener listener) {
        listener.onOperationFailure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The terminal's language can't be switched"));
    }

    public void switchTerminalAndPromptsLanguage(Locale locale, LanguageSwitchListener listener) {
        setTerminalLanguage(locale, listener);
    }
}
