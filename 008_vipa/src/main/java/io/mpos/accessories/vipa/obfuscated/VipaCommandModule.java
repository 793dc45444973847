package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

import java.util.Collection;

/**
 * Implementations map the device's replies, status words and failures onto their own listener;
 * onComplete is optional.
 */
public interface VipaCommandModule {
	
	/**
	 * @return A collection of all expected responses
	 */
	public Collection<? extends ExpectedResponse> getResponseTypes();
	
	/**
	 * Called when the command module should start its work
	 */
	public void start();
	
	/**
	 * @param response The response from the device
	 * @param expectedResponse The matched {@link ExpectedResponse}
	 */
	public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse);

	/**
	 * Called if the device returned an error
	 * @param vipaResponse The response from the device
	 */
	public void handleError(VipaResponse vipaResponse);
	
	/**
	 * Completion hook; does nothing by default.
	 */
	public default void onComplete() {
	
	}
	
	/**
	 * Called if a failure occurred
	 * @param mposError The error that occurred
	 */
	public void onFailure(MposError mposError);
}
