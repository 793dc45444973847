/*
 * Shared base for Miura chain handlers, each of which sends commands to the accessory and reacts
 * to its responses. A caller checks canHandle and then passes the response to onResponse. Both use
 * wrapResponse, which turns the raw response into a subclass-specific type by calling, through
 * reflection, a static wrap method on each class from getResponseClasses. Subclasses implement
 * start, processResponse and notifyError, and report back through the shared listener. The state
 * field holds per-chain status that abort and requestAbort update.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Base class for chain handlers.
 */
public abstract class AbstractMiuraChainHandler {

    protected MiuraPaymentAccessory accessory;
    protected ChainCompletionListener listener;
    protected ChainState state;
    protected ChainResult result;
    protected AbstractCardProcessingModule.CancelReason cancelReason;
    protected AbstractCardProcessingModule.FallbackStatus fallbackStatus;
    protected AbstractCardProcessingModule.EmvErrorType emvErrorType;

    protected AbstractMiuraChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener) {
        this.accessory = accessory;
        this.listener = listener;
        this.state = ChainState.NORMAL;
        this.result = ChainResult.RESULT_OK;
        this.cancelReason = AbstractCardProcessingModule.CancelReason.UNKNOWN;
        this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
    }

    public abstract Class[] getResponseClasses();

    /**
     * Subclasses receive the wrapped form, or null when no response class produced one.
     */
    public void onResponse(MiuraResponse tlvObject) {
        processResponse(wrapResponse(tlvObject));
    }

    public abstract void processResponse(MiuraResponse response);

    /**
     * A null or empty class list returns false before the null check, so a handler that expects no
     * responses never throws here.
     */
    public boolean canHandle(MiuraResponse tlvObject) {
        if (getResponseClasses() == null || getResponseClasses().length == 0) {
            return false;
        }
        if (tlvObject == null) {
            throw new IllegalArgumentException("tlvObject must not be null");
        }

        return wrapResponse(tlvObject) != null;
    }

    protected MiuraResponse wrapResponse(MiuraResponse tlvObject) {

        // cycle through all possible classes
        if (getResponseClasses() == null || getResponseClasses().length == 0) {
            return null;
        }

        // Classes are tried in order. A reflection failure is logged and the next class is tried,
        // while the first wrap call that returns normally decides the result.
        for (Class responseClass :
                getResponseClasses()) {

            try {
                return (MiuraResponse) responseClass.getMethod("wrap", MiuraResponse.class)
                        .invoke(null, tlvObject);
            } catch (NoSuchMethodException e) {
                Log.t(AbstractMiuraChainHandler.class.getSimpleName(), "Internal reflection exception (this is probably okay): " + e.getLocalizedMessage());
            } catch (InvocationTargetException e) {
                Log.t(AbstractMiuraChainHandler.class.getSimpleName(), "Internal reflection exception (this is probably okay): " + e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                Log.t(AbstractMiuraChainHandler.class.getSimpleName(), "Internal reflection exception (this is probably okay): " + e.getLocalizedMessage());
            } catch (IllegalArgumentException e) {
                Log.t(AbstractMiuraChainHandler.class.getSimpleName(), "Internal reflection exception (this is probably okay): " + e.getLocalizedMessage());
            }

        }

        return null;
    }

    public abstract void start();

    /**
     * Marks the chain as aborting and then reports it as failed with an accessory error, unlike
     * requestAbort, which only changes state.
     */
    public void abort() {
        state = ChainState.AWAITING_TRANSACTION_ABORT;


        fail();
    }

    public boolean requestAbort() {
        state = ChainState.AWAITING_TRANSACTION_ABORT;
        return true;
    }


    /**
     * Lets the current chain fail with a generic 'accessory error' message.
     */
    protected void fail() {
        notifyError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
    }

    /**
     * Let this chain fail when an error occured.
     */
    protected abstract void notifyError(DefaultMposError error);


    /**
     * Null counts as not acknowledged; otherwise only a status word code of 0x10 does.
     */
    protected boolean isAcknowledged(MiuraResponse response) {

        return response != null && (response.getSWCode() == 0x10);
    }

}
