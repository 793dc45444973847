/*
 * Sends a reset command to the accessory and reports the outcome to a VoidListener only through
 * the error path. A reply with status words 9F 41 becomes the start signal. Any other error
 * status, and any transport failure, becomes an onFailure call. Matched responses are accepted but
 * produce no callback.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collection;

public final class AbortScannerModule implements VipaCommandModule {

	private VipaAccessoryIo accessory;
	private VoidListener callback;
	
	public AbortScannerModule(VipaAccessoryIo accessory, VoidListener callback) {
		this.accessory = accessory;
		this.callback = callback;
	}

	@Override
	public Collection<? extends ExpectedResponse> getResponseTypes() {
		return Arrays.asList(new SolicitedEmptyMessage(), new UnsolicitedTagMessage());
	}

	@Override
	public void start() {
		ResetCommand resetCommand = new ResetCommand();
		accessory.send(resetCommand);
	}

	/**
	 * Matched empty or unsolicited-tag messages end here without any callback, so the listener
	 * hears nothing from them.
	 */
	@Override
	public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
		
	}

	@Override
	public void handleError(VipaResponse response) {
		boolean isAbortInProgressError = response.getSw1() ==  (byte) 0x9F && response.getSw2() ==  (byte) 0x41;
		if (isAbortInProgressError) {			
			callback.onStart();
		} else {
			// The error text gives both status bytes in hex, right after "SW:" and with nothing
			// between them.
			DefaultMposError abortInProgressFailure = new DefaultMposError(
					ErrorType.ACCESSORY_ERROR, String.format("Reason: '%s', Vipa message SW:%s%s", "Abort scanner failed", ByteHelper.toHexString(response.getSw1()), ByteHelper.toHexString(response.getSw2())));
			callback.onFailure(abortInProgressFailure);
		}
		
	}

	@Override
	public void onFailure(MposError error) {
		callback.onFailure(error);		
	}

}
