/*
 * Base class for the Miura chain handlers. Each subclass lists the response classes it expects,
 * sends its first command in start, and interprets typed responses in processResponse. A
 * dispatcher can call matchesResponse to test whether a raw response belongs to this handler, then
 * call handleResponse to feed it in. Both run the same reflective wrapping. Results go to the
 * shared ResultListener, and errors funnel through failWithAccessoryError into the subclass's
 * onError. The state, mode, cancel reason, fallback status and EMV error type fields are shared
 * with subclasses and start at fixed defaults.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.errors.DefaultMposError;

import java.lang.reflect.Method;

public abstract class AbstractMiuraHandler {

    protected final MiuraPaymentAccessory accessory;

    protected final ResultListener listener;

    /**
     * Starts at NORMAL and is switched to AWAITING_TRANSACTION_ABORT by cancel or prepareAbort;
     * subclasses can branch on it, as TransactionResponseHandler does for abort responses.
     */
    protected HandlerState state;

    /**
     * mode holds the set mode of the miura terminal
     */
    protected int mode;

    /**
     * cancelReason holds the reason why the cancel flow has been triggered, UNKNOWN by default
     */
    protected CancelReason cancelReason;

    /**
     * fallbackStatus holds the fallback status, UNKNOWN by default
     */
    protected FallbackStatus fallbackStatus;

    /**
     * emvErrorType holds the EMV error type, UNKNOWN by default
     */
    protected EmvErrorType emvErrorType;

    protected AbstractMiuraHandler(MiuraPaymentAccessory accessory, ResultListener listener) {
        this.accessory = accessory;
        this.listener = listener;
        this.state = HandlerState.NORMAL;
        this.mode = TerminalMode.DEFAULT;
        this.cancelReason = CancelReason.UNKNOWN;
        this.fallbackStatus = FallbackStatus.UNKNOWN;
        this.emvErrorType = EmvErrorType.UNKNOWN;
    }

    /**
     * Every listed class must expose a public static wrap(MiuraResponse) method, because
     * wrapResponse looks it up by reflection.
     */
    public abstract Class[] getResponseClasses();

    /**
     * Wrapping turns the raw response into the first matching subclass, so the instanceof checks
     * in processResponse work. If nothing wraps, processResponse receives null.
     */
    public final void handleResponse(final MiuraResponse response) {
        final MiuraResponse wrappedResponse = wrapResponse(response);
        processResponse(wrappedResponse);
    }

    public abstract void processResponse(MiuraResponse response);

    /**
     * Runs the same reflective wrapping as handleResponse, so a match here means handleResponse
     * will produce a non-null typed response.
     */
    public final boolean matchesResponse(final MiuraResponse response) {
        return wrapResponse(response) != null;
    }

    /**
     * Wraps the response into the first expected response class whose static wrap method accepts it.
     */
    private MiuraResponse wrapResponse(final MiuraResponse response) {
        if (response == null) {
            return null;
        }

        // An empty class list means no response ever matches; IssuerScriptHandler relies on this
        // to receive nothing.
        if (getResponseClasses().length == 0) {
            return null;
        }

        for (final Class clazz : getResponseClasses()) {
            try {
                final Method method = clazz.getMethod("wrap", MiuraResponse.class);
                // The wrap method is static, so it is invoked with a null target. A null result
                // means the class declines the response and the next class is tried.
                final MiuraResponse wrapped = (MiuraResponse) method.invoke(null, response);
                if (wrapped != null) {
                    return wrapped;
                }
            } catch (Exception e) {
                if (e.getLocalizedMessage() != null) {
                    new StringBuilder().append("Internal reflection exception=").append(e.getLocalizedMessage());
                }
            }
        }

        return null;
    }

    public abstract void start();

    /**
     * Records the pending abort before reporting the error, so the state is already set when
     * onError runs.
     */
    public void cancel() {
        state = HandlerState.AWAITING_TRANSACTION_ABORT;
        failWithAccessoryError();
    }

    /**
     * Flags the handler as awaiting a transaction abort.
     *
     * @return always true
     */
    public boolean prepareAbort() {
        state = HandlerState.AWAITING_TRANSACTION_ABORT;
        return true;
    }

    protected final void failWithAccessoryError() {
        DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
        onError(error);
    }

    protected abstract void onError(DefaultMposError error);

    /**
     * Only a status code of 0x10 counts as OK, and a null response is never OK.
     */
    protected static boolean isOkResponse(final MiuraResponse response) {
        if (response == null || response.getSWCode() != 0x10) {
            return false;
        }
        return true;
    }

}
