/*
 * Base for handlers that each drive one command/response exchange with the accessory. A caller
 * asks accepts() whether a response belongs to the handler, then calls process(). process()
 * converts the raw MiuraResponse into one of the subclass's handledMessages() types through that
 * type's static wrap method and passes the result to handleResponse. start() sends the first
 * command, and failures flow through fail() into the subclass's onError. The state, result and
 * card-processing reason fields are shared with subclasses and start at NORMAL, RESULT_OK and
 * UNKNOWN.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.lang.reflect.Method;

public abstract class AbstractMiuraChainHandler {

    protected final MiuraPaymentAccessory accessory;
    protected final ChainHandlerCallback listener;

    protected HandlerState state;
    protected HandlerResult result;

    protected AbstractCardProcessingModule.CancelReason cancelReason;
    protected AbstractCardProcessingModule.FallbackStatus fallbackStatus;
    protected AbstractCardProcessingModule.EmvErrorType emvErrorType;

    protected AbstractMiuraChainHandler(final MiuraPaymentAccessory accessory,
                                        final ChainHandlerCallback listener) {
        this.accessory = accessory;
        this.listener = listener;
        state = HandlerState.NORMAL;
        result = HandlerResult.RESULT_OK;
        cancelReason = AbstractCardProcessingModule.CancelReason.UNKNOWN;
        fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
    }

    public abstract Class[] handledMessages();

    /**
     * handleResponse receives null when no handled type wraps the response, so every subclass must
     * tolerate a null argument.
     */
    public void process(MiuraResponse response) {
        MiuraResponse resolved = resolveMessage(response);
        handleResponse(resolved);
    }

    public abstract void handleResponse(MiuraResponse response);

    /**
     * Runs the same reflection as process(), so a response that is checked and then processed is
     * wrapped twice.
     */
    public boolean accepts(MiuraResponse response) {
        return resolveMessage(response) != null;
    }

    // wraps the response into the first handled message class whose static "wrap" accepts it
    protected MiuraResponse resolveMessage(MiuraResponse response) {
        // handledMessages() may be called up to three times per call; the subclasses shown build a
        // new array each time.
        if (response == null)
            return null;
        if (handledMessages() == null || handledMessages().length == 0) {
            return null;
        }
        for (Class c : handledMessages()) {
            try {
                // wrap must be a public static method taking a MiuraResponse. A class without one
                // throws NoSuchMethodException, which is caught and logged, and the next class is
                // tried. The first non-null result wins, so the array order decides between
                // classes that would all accept the response.
                Method m = c.getMethod("wrap", new Class[]{MiuraResponse.class});
                Object result = m.invoke(null, response);
                if (result != null)
                    return (MiuraResponse) result;
            } catch (Exception e) {
                if (e.getLocalizedMessage() != null) {
                    Log.t("AbstractMiuraChainHandler", "Internal reflection exception=" + e.getLocalizedMessage());
                }
            }
        }
        return null;
    }

    /**
     * Start the handler so it can process info
     */
    public abstract void start();

    /**
     * The state is set before failing, so onError implementations and later responses already see
     * AWAITING_TRANSACTION_ABORT.
     */
    public void abort() {
        state = HandlerState.AWAITING_TRANSACTION_ABORT;
        fail();
    }

    /**
     * Only marks the state and sends nothing; the return value is always true.
     */
    public boolean requestAbort() {
        state = HandlerState.AWAITING_TRANSACTION_ABORT;
        return true;
    }

    protected void fail() {
        DefaultMposError mposError = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
        onError(mposError);
    }

    protected abstract void onError(DefaultMposError error);

    /**
     * Null-safe; any SW code other than 16 counts as not OK.
     */
    protected boolean hasSwCode16(MiuraResponse response) {
        return response != null && response.getSWCode() == 16;
    }

}
