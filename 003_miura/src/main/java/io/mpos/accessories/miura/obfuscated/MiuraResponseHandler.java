/*
 * Base class for handlers that send one request to a Miura payment accessory and interpret the
 * messages that come back. matches reports whether any class from getResponseClasses can wrap a
 * raw MiuraResponse. dispatch wraps the response the same way and hands the typed result to
 * handleResponse. Subclasses send their command in sendRequest and report either through the
 * optional CompletionListener or through their own listener. notifyError routes an accessory error
 * into onError. The state, result, cancel, fallback and EMV fields start as NORMAL, RESULT_OK and
 * UNKNOWN.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public abstract class MiuraResponseHandler {
	/**
	 * May be null, so subclasses check it before each callback.
	 */
	@Nullable
	protected final CompletionListener listener;
	protected final MiuraPaymentAccessory accessory;
	/**
	 * Starts as NORMAL. abort and requestAbort both move it to AWAITING_TRANSACTION_ABORT.
	 */
	protected ProcessingState handlerState;
	protected InteractionResult2 resultCode;
	protected AbstractCardProcessingModule.CancelReason cancelReason;
	protected AbstractCardProcessingModule.FallbackStatus fallbackStatus;
	protected AbstractCardProcessingModule.EmvErrorType emvErrorType;

	protected MiuraResponseHandler(MiuraPaymentAccessory accessory, @Nullable CompletionListener listener) {
		this.accessory = accessory;
		this.listener = listener;
		this.handlerState = ProcessingState.NORMAL;
		this.resultCode = InteractionResult2.RESULT_OK;
		this.cancelReason = AbstractCardProcessingModule.CancelReason.UNKNOWN;
		this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
		this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
	}

	protected MiuraResponseHandler(MiuraPaymentAccessory accessory) {
		this(accessory, null);
	}

	/**
	 * If no response class accepts the message, handleResponse receives null. The handlers shown
	 * here then do nothing, because all of their instanceof tests fail.
	 */
	public final void dispatch(MiuraResponse response) {
		response = this.unwrap(response);
		this.handleResponse(response);
	}

	public abstract void handleResponse(MiuraResponse response);

	/**
	 * Uses the same wrapping as dispatch, so a true result means dispatch will pass on a non-null
	 * typed response.
	 */
	public final boolean matches(@Nullable MiuraResponse response) {
        return this.unwrap(response) != null;
	}

	// Tries the static wrap(MiuraResponse) factory of each handled response class; the first one that succeeds wins.
	@Nullable
	private MiuraResponse unwrap(@Nullable MiuraResponse response) {
		if(response == null) {
			return null;
		} else {
			Class[] responseClasses = this.getResponseClasses();
			// A handler that lists no classes matches nothing.
			if(responseClasses.length == 0) {
				return null;
			} else {
				Class[] classes = responseClasses;
				int count = responseClasses.length;

				for(int index = 0; index < count; ++index) {
					Class caz = classes[index];

					try {
						// Each class needs a public static wrap(MiuraResponse), and invoke gets a
						// null receiver because the method is static. Classes are tried in array
						// order, so when several accept the same message, the order from
						// getResponseClasses decides which type wins.
						Method e = caz.getMethod("wrap", new Class[]{MiuraResponse.class});
						MiuraResponse wrapped = (MiuraResponse)e.invoke(null, new Object[]{response});
						if(wrapped != null) {
							return wrapped;
						}
					} catch (Exception exception) {
						String node = exception.getLocalizedMessage();
						if(node != null) {
							String msg = "Internal reflection exception=" + node;
						}
					}
				}

				return null;
			}
		}
	}

	public abstract void sendRequest();

	/**
	 * The default marks the handler as aborting and reports an accessory error at once. The
	 * handlers shown here override it to do nothing.
	 */
	public void abort() {
		this.handlerState = ProcessingState.AWAITING_TRANSACTION_ABORT;
		this.notifyError();
	}

	/**
	 * Only sets the aborting state and returns true. No error is raised and nothing is sent.
	 */
	public boolean requestAbort() {
		this.handlerState = ProcessingState.AWAITING_TRANSACTION_ABORT;
		return true;
	}

	protected final void notifyError() {
		this.onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
	}

	protected abstract void onError(DefaultMposError error);

	/**
	 * Only a non-null response whose SW code equals 0x10 counts as success. Any other code,
	 * including 0, fails.
	 */
	protected static boolean isSuccessful(MiuraResponse response) {
		return (response == null || response.getSWCode() != 0x10)?false:true;
	}

	public abstract Class<?>[] getResponseClasses();
}
